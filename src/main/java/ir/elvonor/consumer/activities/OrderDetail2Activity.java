/*
 * Shows a registered order and lets the user cancel it. onCreate fills the views from intent
 * extras and the serialized "orderList", and lists the non-type-13 answers through
 * PreFactorViewAdapter. It also keeps the order's request number in requestNo. Cancelling runs as
 * a chain: the button checks connectivity, getCancelOrderResion fetches the reasons, and
 * generateDataList shows a checkbox dialog. Confirming passes the joined ids to cancelOrder, which
 * sends them with requestNo and the "UserId" extra, and generateResultList finishes the activity
 * with RESULT_OK when the server returns 1. Each network call shows a non-cancelable progress
 * dialog that both callbacks dismiss.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.CheckBoxAdapter;
import ir.elvonor.consumer.adapter.PreFactorViewAdapter;
import ir.elvonor.consumer.classes.CancelItem;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.intefaces.CancelOrder;
import ir.elvonor.consumer.intefaces.ConsumerCancelItem;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetail2Activity extends AppCompatActivity {
    /**
     * Filled once in onCreate and then handed to the adapter, which is built after the loop so it
     * sees every row.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Set from the order rows in onCreate and read later by cancelOrder; the cancel button is only
     * wired when it has been set.
     */
    private String requestNo;
    /**
     * Holds the last entry's value from the most recent cancel response.
     */
    private long returnValue;
    /**
     * Recreated on every confirm tap so earlier selections never carry over.
     */
    private List<Integer> selectedCancelItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_2);

        View p = findViewById(R.id.main_layout);
        p.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        new GeneratePageGuide((new CreatePageDetailsFile(OrderDetail2Activity.this)).CreatePageDetails(getClass().getName(),
                "صفحه جزییات سفارش (ثبت شده)", true), this);


        RippleView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(v -> {
            backButton.setEnabled(false);
            (new Handler()).postDelayed(() -> backButton.setEnabled(true), 3000);
            onBackPressed();
        });



        TextView tvServiceType = findViewById(R.id.tv_service_type);
        tvServiceType.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ServiceType"))));
        tvServiceType.setVisibility(Objects.equals(getIntent().getStringExtra("ServiceType"), "") ? View.GONE : View.VISIBLE);

        if (getIntent().hasExtra("StatusId")) {

            RippleView btnCancelOrder = findViewById(R.id.btn_cancel_request);
            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
            TextView tvRequestNo = findViewById(R.id.tv_request_no);

            TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
            tvDetailDesc.setText(getResources().getString(R.string.status_desc_2));
            tvDetailDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            TextView tvCost = findViewById(R.id.tv_cost);
            // The "Price" extra is shown as given, with no digit conversion, unlike the other
            // fields.
            tvCost.setText(getIntent().getStringExtra("Price"));

            TextView tvDateTime = findViewById(R.id.tv_date_time);
            ImageView imgAdd = findViewById(R.id.img_add);
            ImageView imgHide = findViewById(R.id.img_hide);

            RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout layout = findViewById(R.id.expandable_layout);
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


            ArrayList<Order> orderList = (ArrayList<Order>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList");

            // Every row overwrites the same views and requestNo, so the last row's values win.
            for (Order order : Objects.requireNonNull(orderList)) {
                tvRootServiceType.setText((order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1)).trim());
                tvRequestNo.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                requestNo = order.getRequestNo();

                if (order.getQuestionTypeId() == 13) {
                    // Type 13 answers go to the date/time view with that word replaced by a comma,
                    // and are not listed.
                    tvDateTime.setText(FormatHelper.toPersianNumber((order.getAnswer().replace("ساعت", ","))));
                } else {
                    QuestionAnswer q1 = new QuestionAnswer(order.getQuestionTitle(), order.getAnswer());
                    questionAnswerList.add(q1);
                }
            }

            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            PreFactorViewAdapter adapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(llm);
            recyclerView.addItemDecoration(new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // The 3000 ms disable keeps quick double taps from starting two reason requests.
            btnCancelOrder.setOnClickListener(v -> {
                btnCancelOrder.setEnabled(false);
                (new Handler()).postDelayed(() ->
                        btnCancelOrder.setEnabled(true), 3000);


                if (isInternetOn(getApplicationContext())) {
                    getCancelOrderResion();
                } else {

                    ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }

            });
        } else {
            // With no "StatusId" the cancel button is never wired, and only this error is shown.
            ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                    .setActionText(" اطلاعات ورودی معتبر نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }


    /**
     * Loads the cancel reasons from the server and, on a non-null body, hands them to
     * generateDataList. A null body, for example from an unsuccessful HTTP response, gives a red
     * error, and a transport failure gives a toast.
     */
    private void getCancelOrderResion() {

        Dialog Loader = new Dialog(OrderDetail2Activity.this);
        Loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Loader.setContentView(R.layout.dialog_progress);
        if (Loader.getWindow() != null) {
            Loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Because the loader is non-cancelable, only the callbacks below can close it.
        Loader.setCancelable(false);
        Loader.show();

        ConsumerCancelItem cancelItem = RetrofitClientInstance.getRetrofitInstance().create(ConsumerCancelItem.class);

        String username = "YOUR_API_USERNAME";
        String password = "YOUR_API_PASSWORD";
        String connectionString = "MainConStr";

        Call<List<CancelItem>> call = cancelItem.sendParameters(username, password, connectionString);

        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so touching views here is allowed.
        call.enqueue(new Callback<List<CancelItem>>() {

            @Override
            public void onResponse(@NonNull Call<List<CancelItem>> call, @NonNull Response<List<CancelItem>> response) {

                Loader.dismiss();
                List<CancelItem> list = response.body();
                // An empty list passes this check, but generateDataList then shows nothing.
                if (list != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<CancelItem>> call, @NonNull Throwable t) {
                Loader.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail2Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds parallel titles and ids lists, where index i of each comes from the same CancelItem,
     * and shows them in a non-cancelable checkbox dialog. Nothing is shown for an empty list.
     */
    private void generateDataList(List<CancelItem> list) {

        View modalBottomSheetView;
        if (list.size() > 0) {

            List<String> titles = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();

            for (CancelItem i : list) {
                titles.add(i.getTitle());
                ids.add(i.getId());
            }

            modalBottomSheetView = getLayoutInflater().inflate(R.layout.recycler_dialog, null);

            // The dialog is local, and the button lambdas capture it; since it is non-cancelable,
            // only confirm, cancel or close dismiss it.
            MaterialDialog messageDialog = new MaterialDialog.Builder(OrderDetail2Activity.this)
                    .customView(modalBottomSheetView, false)
                    .cancelable(false).build();

            TextView tvHeaderText = modalBottomSheetView.findViewById(R.id.tv_header_text);
            tvHeaderText.setText(getResources().getString(R.string.cancel_order));

            TextView tvTitle = modalBottomSheetView.findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.cancel_item_desc));

            RecyclerView recyclerView = modalBottomSheetView.findViewById(R.id.recycler_view);

            LinearLayoutManager llm = new LinearLayoutManager(this);
            final CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(titles, ids, OrderDetail2Activity.this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.addItemDecoration(new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(checkBoxAdapter);




            RippleView btnConfirm = modalBottomSheetView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(v -> {

                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(checkBoxAdapter.getSelectedArray());

                if (selectedCancelItemId.size() > 0) {
                    // The dialog closes before the connectivity check, so when offline the user
                    // must start again from the cancel button.
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    if (isInternetOn(getApplicationContext())) {
                        // Selected ids are sent as one comma-separated string, e.g. [3, 7] becomes
                        // "3,7".
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    } else {
                        ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();

                    }

                } else {
                    ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(3000)
                            .red()
                            .show();

                }
            });


            RippleView btnCancel = modalBottomSheetView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            RippleView btnClose = modalBottomSheetView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            // requireNonNull throws if the built dialog has no window yet.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        }
    }


    /**
     * Sends the cancellation for requestNo with the chosen reason ids and passes a non-null
     * response body to generateResultList; failures are handled like those in
     * getCancelOrderResion.
     */
    private void cancelOrder(String cancelItemTxt) {

        Dialog Loader = new Dialog(OrderDetail2Activity.this);
        Loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Loader.setContentView(R.layout.dialog_progress);
        if (Loader.getWindow() != null) {
            Loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Loader.setCancelable(false);
        Loader.show();

        CancelOrder cancelOrder = RetrofitClientInstance.getRetrofitInstance().create(CancelOrder.class);

        String username = "YOUR_API_USERNAME";
        String password = "YOUR_API_PASSWORD";
        String connectionString = "MainConStr";

        // getLong returns 0 when "UserId" is absent, and that value is sent as is.
        long userId = Objects.requireNonNull(getIntent().getExtras()).getLong("UserId");

        Call<List<Result>> call = cancelOrder.sendParameters(requestNo, cancelItemTxt, userId, username, password, connectionString);

        call.enqueue(new Callback<List<Result>>() {

            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                Loader.dismiss();
                List<Result> list = response.body();
                if (list != null) {
                    generateResultList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                Loader.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail2Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Only the last entry's return value counts, and an empty list does nothing. A value of 1
     * shows success, returns the launching intent's "TabPosition" to the caller and finishes. Any
     * other value is appended to the error text, e.g. 3 shows that message followed by 3.
     */
    private void generateResultList(List<Result> list) {
        if (list.size() > 0) {
            for (Result entry : list) {
                returnValue = entry.getReturnValue();
            }
            if ((int) returnValue == 1) {

                ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                        .setActionText(getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green()
                        .show();

                // The launching intent is reused as the result; getInt gives 0 if "TabPosition"
                // was never sent, and -1 is the value of RESULT_OK.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                intent.putExtras(bundle);
                setResult(-1, intent);
                finish();

            } else {
                ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }

        }
    }


    /**
     * Returns true only for an active, connected network; on any exception it prints the error,
     * shows a red ChocoBar and returns false.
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

            ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();

        }

        return connected;
    }

    /**
     * Hides the navigation bar, and the immersive flag keeps it hidden until the user swipes from
     * the edge.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                // Do not let system steal touches for showing the navigation bar
                View.SYSTEM_UI_FLAG_IMMERSIVE

                // Hide the nav bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
