/*
 * Shows the details of a cancelled order from the launching intent's extras. When "StatusId" is
 * present, each Order in "orderList" rewrites the header views: service type, request number, date
 * and a status-dependent cancellation message. Every row except question type 13 goes into
 * questionAnswerList, which a PreFactorViewAdapter then lists in the RecyclerView. Without
 * "StatusId" the page shows only a red ChocoBar error and the service type. A page guide entry is
 * registered for this screen on every creation.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.PreFactorViewAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.constants.OrdersStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderDetail7Activity extends AppCompatActivity {

    /**
     * Filled once in onCreate, before the adapter is built, and handed to PreFactorViewAdapter as
     * its row data.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_7);

        View view = findViewById(R.id.main_layout);
        view.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه جزییات سفارش (لغو شده)", true), this);

        RippleView btnBack = findViewById(R.id.btn_back);
        // Disabling the button for 3000 ms before going back stops repeated taps from stacking
        // back presses.
        btnBack.setOnClickListener(view1 -> {

            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);

            onBackPressed();
        });


        TextView tvServiceType = findViewById(R.id.tv_service_type);
        // requireNonNull throws if the "ServiceType" extra is absent; the next line hides the view
        // when the extra is an empty string.
        tvServiceType.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ServiceType"))));
        tvServiceType.setVisibility(Objects.equals(getIntent().getStringExtra("ServiceType"), "") ? View.GONE : View.VISIBLE);

        if (getIntent().hasExtra("StatusId")) {

            TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);

            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);

            TextView tvDateTime = findViewById(R.id.tv_date_time);

            TextView tvRequestNo = findViewById(R.id.tv_request_no);

            ImageView imgAdd = findViewById(R.id.img_add);
            ImageView imgHide = findViewById(R.id.img_hide);
            RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);
            // The details panel starts collapsed; the show-detail button toggles it.
            expandableLayout.collapse();

            btnShowDetail.setOnClickListener(v -> {
                expandableLayout.toggle();
                // isExpanded is read after toggle, so the choice of icon follows the panel's new
                // state.
                if (expandableLayout.isExpanded()) {
                    imgAdd.setVisibility(View.VISIBLE);
                    imgHide.setVisibility(View.GONE);
                } else {
                    imgAdd.setVisibility(View.GONE);
                    imgHide.setVisibility(View.VISIBLE);
                }
            });

            // Each Order is one question row of the same request. The header views are rewritten
            // on every pass, so the last row's values remain. This throws if the extras or
            // "orderList" are missing.
            // The visit time of the question type 13 row, once found, stays shown.
            String visitTime = null;
            for (Order order : Objects.requireNonNull((ArrayList<Order>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList"))) {
                // Keeps only the text after the last "-", trimmed: "Home - Plumbing" gives
                // "Plumbing". With no "-", lastIndexOf returns -1, the substring starts at 0 and
                // the whole title is kept.
                tvRootServiceType.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tvRequestNo.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                // Until a type 13 row is found, each row overwrites the date with its own date and
                // time.
                if (visitTime == null)
                    tvDateTime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
                // PART_PENDING gets the message naming the waiting specialist, and the two
                // cancelled statuses get the plain one. For any other status the description keeps
                // its layout text. Either message puts the row's modified time before its modified
                // date.
                if (getIntent().getExtras().getInt("StatusId") == OrdersStatus.PART_PENDING)
                    tvDetailDesc.setText(String.format("سفارش شما در %s %s توسط متخصص منتظر لغو شده است.\nدر صورت نیاز می توانید نسبت به ثبت سفارش مشابه اقدام نمایید.",
                            FormatHelper.toPersianNumber(order.getModifiedTime()), FormatHelper.toPersianNumber(order.getModifiedDate())));
                else if (getIntent().getExtras().getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER || getIntent().getExtras().getInt("StatusId") == OrdersStatus.CANCELED_BY_TECHNICIAN)
                    tvDetailDesc.setText(String.format("سفارش شما در %s %s لغو شده است.\nدر صورت نیاز می توانید نسبت به ثبت سفارش مشابه اقدام نمایید.",
                            FormatHelper.toPersianNumber(order.getModifiedTime()), FormatHelper.toPersianNumber(order.getModifiedDate())));


                order.getRequestNo();

                // Question type 13 carries the visit date/time instead of a listed answer
                if (order.getQuestionTypeId() == 13) {
                    // This replaces the time set above for this row, and later rows keep it.
                    visitTime = order.getAnswer().replace("ساعت", ",");
                    tvDateTime.setText(FormatHelper.toPersianNumber(visitTime));
                } else {
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
                }
            }

            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            // The list is complete before the adapter is created, so no change notification is
            // needed afterwards.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter preFactorAdapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(preFactorAdapter);

        } else {
            // Shown when the intent has no "StatusId", in which case none of the order views are
            // filled.
            ChocoBar.builder().setActivity(this)
                    .setActionText(" اطلاعات ورودی معتبر نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
