/*
 * Shows the details of a sold order that arrive in the launching intent: the service type always,
 * and the rest only when a "StatusId" extra is present. In that case the serialized "orderList"
 * rows fill the service name, request number, cost, date/time and a sale description. Rows with
 * question type 13 give the visit time, and every other row is gathered into questionAnswerList.
 * The invoice button only checks connectivity through isInternetOn and shows an orange notice when
 * online or a red one when offline.
 */
package ir.elvonor.consumer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.constants.OrdersStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderDetail12Activity extends AppCompatActivity {
    private SharedPreferences drawInvoicePermissions;
    private PopupMenu popup;
    private MaterialDialog messageDialog;
    private BottomSheetBehavior<?> BottomSheet1;
    private View disableScreen;
    private ImageView imgFactorMenu;
    private RelativeLayout rlBottomSheetFactorView;
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    private final int PERMISSION_REQUEST_CODE = 100;
    private static final int REQUEST_PERMISSION_SETTINGS = 101;

    private String[] requiredPermissions =
            {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_order_detail12);

        View p = findViewById(R.id.main_layout);
        p.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // The guide object is built only for its side effects, and no reference to it is kept.
        new GeneratePageGuide((new CreatePageDetailsFile(this)).CreatePageDetails(getClass().getName(),
                "صفحه جزییات سفارش (خرید محصول)", true), this);


        RippleView backButton = findViewById(R.id.btn_back);
        // Disabling the button for 3000 ms swallows repeated taps while the back navigation runs.
        backButton.setOnClickListener(v -> {
            backButton.setEnabled(false);
            (new Handler()).postDelayed(() -> backButton.setEnabled(true), 3000);
            onBackPressed();
        });

        TextView tvServiceType = findViewById(R.id.tv_service_type);
        // requireNonNull throws if the "ServiceType" extra is missing, so onCreate fails; an empty
        // string is shown but the view is then hidden.
        tvServiceType.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ServiceType"))));
        tvServiceType.setVisibility(Objects.equals(getIntent().getStringExtra("ServiceType"), "") ? View.GONE : View.VISIBLE);

        // Without "StatusId" the detail views keep whatever their layout defines.
        if (getIntent().hasExtra("StatusId")) {

            TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
            TextView tvCost = findViewById(R.id.tv_cost);
            TextView tvDateTime = findViewById(R.id.tv_date_time);
            TextView tvRequestNo = findViewById(R.id.tv_request_no);
            ImageView imgAdd = findViewById(R.id.img_add);
            ImageView imgHide = findViewById(R.id.img_hide);

            RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout layout = findViewById(R.id.expandable_layout);
            // The panel starts collapsed, and each tap toggles it before the icons are swapped to
            // match the new state.
            layout.collapse();
            btnShowDetail.setOnClickListener(v -> {
                layout.toggle();
                if (layout.isExpanded()) {
                    imgAdd.setVisibility(View.VISIBLE);
                    imgHide.setVisibility(View.GONE);
                } else {
                    imgAdd.setVisibility(View.GONE);
                    imgHide.setVisibility(View.VISIBLE);
                }
            });


            // The cast is unchecked; requireNonNull on the loop below throws if the "orderList"
            // key is absent.
            ArrayList<Order> orderList = (ArrayList<Order>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList");


            // Each pass overwrites the same views, so with several rows the last order's values
            // are the ones shown.
            // The visit time of the question type 13 row, once found, stays shown.
            String visitTime = null;
            for (Order order : Objects.requireNonNull(orderList)) {
                // Keeps the trimmed text after the last '-': "A - B" gives "B", and with no '-'
                // lastIndexOf returns -1, so substring(0) keeps the whole string.
                tvRootServiceType.setText((order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1)).trim());
                tvRequestNo.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));

                // getExtras() is known to be non-null here because the requireNonNull check above
                // passed.
                if (getIntent().getExtras().getInt("StatusId") == OrdersStatus.PURCHASE_ORDER) {
                    // Casting to int drops any fraction before formatting, e.g. 1500.9 becomes
                    // 1500.
                    tvCost.setText(String.format("مبلغ فروش : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(((int) order.getPurchasePrice())))));
                } else {
                    tvCost.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(((int) order.getSuggestedCost())))));
                }

                // Until a type 13 row has been seen, each row's own date and time is written here.
                if (visitTime == null)
                    tvDateTime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
                tvDetailDesc.setText(String.format("دستگاه شما در %s %s به متخصص کاردون فروخته شده است.",
                        FormatHelper.toPersianNumber(order.getModifiedTime()),
                        FormatHelper.toPersianNumber(order.getModifiedDate())));

                // The type 13 row's answer becomes the shown time and is kept out of
                // questionAnswerList.
                if (order.getQuestionTypeId() == 13) {
                    visitTime = order.getAnswer().replace("ساعت", ",");
                    tvDateTime.setText(FormatHelper.toPersianNumber(visitTime));
                } else {
                    QuestionAnswer q1 = new QuestionAnswer(order.getQuestionTitle(), order.getAnswer());
                    questionAnswerList.add(q1);
                }
            }

        }


        RippleView btnFactorView = findViewById(R.id.btn_order_factor_view);

        btnFactorView.setOnClickListener(v -> {

            btnFactorView.setEnabled(false);
            (new Handler()).postDelayed(() -> btnFactorView.setEnabled(true), 2000);
            // The 2000 ms disable above limits this to one notice per tap burst.
            if (isInternetOn(OrderDetail12Activity.this)) {

                ChocoBar.builder().setActivity(OrderDetail12Activity.this)
                        .setActionText("در دست راه اندازی")
                        .setDuration(3000)
                        .orange()
                        .show();


            } else {
                ChocoBar.builder().setActivity(OrderDetail12Activity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }

        });

    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * is printed, announced with a red ChocoBar, and gives false.
     */
    private boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        boolean connected = false;
        try {
            ConnectivityManager connec =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            connected = (activeNetwork != null) && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();

            ChocoBar.builder().setActivity(OrderDetail12Activity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();

        }

        return connected;
    }
}
