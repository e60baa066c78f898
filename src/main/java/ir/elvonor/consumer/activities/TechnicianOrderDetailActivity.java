/*
 * Shows one service request's answers and the technicians who offered to do it, and lets the
 * customer inspect, accept or reject an offer, or cancel the whole request. onCreate fills the
 * views from the "newOrderList" and "TechnicianOrderList" intent extras. showTechnicianInfo
 * fetches a profile, and technicianDataList builds a tabbed bottom sheet whose tabs load prices
 * and comments on demand. Accepting and rejecting go through confirmRequest and resultDataList;
 * cancelling goes through getCancelOrderResion, a reason-picker dialog, cancelOrder and
 * generateResultList. Outcomes that leave the screen write a "StatusId" extra into the launching
 * intent, which onBackPressed turns into the result returned to the caller.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.CheckBoxAdapter;
import ir.elvonor.consumer.adapter.PreFactorViewAdapter;
import ir.elvonor.consumer.adapter.ProficiencyAdapter;
import ir.elvonor.consumer.adapter.ServicePriceAdapter;
import ir.elvonor.consumer.adapter.TechnicianOrderAdapter;
import ir.elvonor.consumer.adapter.UserCommentAdapter;
import ir.elvonor.consumer.classes.CancelItem;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.ExpandableHeightGridView;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.MyRoundedBottomSheetDialog;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.classes.ServicePrice;
import ir.elvonor.consumer.classes.Technician;
import ir.elvonor.consumer.classes.TechnicianOrder;
import ir.elvonor.consumer.classes.UserComment;
import ir.elvonor.consumer.constants.OrdersStatus;
import ir.elvonor.consumer.intefaces.CancelOrder;
import ir.elvonor.consumer.intefaces.ConsumerCancelItem;
import ir.elvonor.consumer.intefaces.CustomerRatingsAndComments;
import ir.elvonor.consumer.intefaces.RequestOperation;
import ir.elvonor.consumer.intefaces.TechnicianProfile;
import ir.elvonor.consumer.intefaces.TechnicianServicePrice;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static ir.elvonor.consumer.classes.FormatHelper.familyName;
import static ir.elvonor.consumer.classes.FormatHelper.formatAmount;
import static ir.elvonor.consumer.classes.FormatHelper.toPersianNumber;

/**
 * Keeps the offer list, the current bottom sheet and the current confirmation dialog in fields, so
 * callbacks that arrive later can update or dismiss them.
 */
public class TechnicianOrderDetailActivity extends AppCompatActivity {

    /**
     * Backs the offer list in technician_recycler_view. showTechnicianInfo indexes into
     * technicianOrderList by row position, and resultDataList removes a rejected row and then
     * notifies this adapter.
     */
    private TechnicianOrderAdapter technicianOrderAdapter;
    private List<TechnicianOrder> technicianOrderList = new ArrayList<>();

    /**
     * Filled in onCreate from every order row whose question type id is not 13, then handed to
     * PreFactorViewAdapter; nothing adds to it afterwards.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();

    /**
     * Recreated by technicianDataList for each bottom sheet. generateCommentDataList must
     * therefore not run before a sheet has been built at least once, because until then the list
     * is null.
     */
    private UserCommentAdapter userCommentAdapter;
    private List<UserComment> userCommentList;
    /**
     * Same lifecycle as userCommentList: technicianDataList replaces it for each sheet, and
     * generateDataList refills the list in place.
     */
    private ServicePriceAdapter servicePriceAdapter;

    /**
     * Owned by the adapter of the sheet built most recently; generateDataList clears and refills
     * this same instance so the adapter keeps its reference.
     */
    private List<ServicePrice> servicePriceList;
    /**
     * The one confirmation dialog in use. Each contact, accept or reject tap replaces it, and
     * every close, cancel or confirm handler dismisses whichever instance is current.
     */
    private MaterialDialog messageDialog;
    /**
     * The technician bottom sheet shown most recently. Its own back button dismisses it, and
     * resultDataList dismisses it after a successful rejection.
     */
    private MyRoundedBottomSheetDialog dialog;

    /**
     * Taken from the last order row in newOrderList and sent with profile and price requests;
     * accept and reject read the "RequestId" extra directly instead.
     */
    private long requestId;
    /**
     * Written only by generateResultList from the cancel response; resultDataList uses a local of
     * the same name and leaves this field untouched.
     */
    private long returnValue;
    /**
     * Set by confirmRequest before its call goes out, so that resultDataList can return the
     * accepted technician's id or remove the rejected technician's row when the response arrives.
     */
    private int techId;

    /**
     * The last order row's request number; cancelOrder sends it, so it relies on onCreate having
     * read the orders.
     */
    private String requestNo;
    /**
     * Written only by showTechnicianInfo.
     */
    private int selectPosition;
    /**
     * Reason ids chosen in the cancel dialog, rebuilt from the adapter's selection on every
     * confirm tap.
     */
    private List<Integer> selectedCancelItemId;

    /**
     * Reads the intent extras, fills the header and both lists, and wires the back, cancel-request
     * and show-detail buttons. A missing extras bundle makes requireNonNull throw here, before
     * anything is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_order_detail);

        View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Registers the page guide for this screen, keyed by the class name, with the flag passed
        // as true.
        new GeneratePageGuide(new CreatePageDetailsFile(this)
                .CreatePageDetails(getClass().getName(),
                        "صفحه جزییات سفارش (پیشنهاد رسیده)", true), this);


        TextView tvRootServiceType = (TextView) findViewById(R.id.tv_root_service_type);
        TextView tvRequestNo = (TextView) findViewById(R.id.tv_request_no);
        TextView tvDetailDesc = (TextView) findViewById(R.id.tv_detail_desc);
        TextView tvCost = (TextView) findViewById(R.id.tv_cost);
        // The cost is shown exactly as the caller passed it in the "Price" extra; no formatting or
        // digit conversion is applied here.
        tvCost.setText(getIntent().getStringExtra("Price"));
        TextView tvDateTime = (TextView) findViewById(R.id.tv_date_time);

        RippleView btnBack = (RippleView) findViewById(R.id.btn_back);
        // The button is disabled for 3000 ms so that a double tap cannot run onBackPressed twice.
        // The delayed re-enable is posted on a Handler bound to the main thread's looper.
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        RippleView btnCancelRequest = (RippleView) findViewById(R.id.btn_cancel_request);
        btnCancelRequest.setOnClickListener(view -> {
            btnCancelRequest.setEnabled(false);
            new Handler().postDelayed(() -> btnCancelRequest.setEnabled(true), 3000);
            // Connectivity is checked first, so the cancel-reason request starts only while a
            // network is active; otherwise only a red ChocoBar appears and nothing is requested.
            if (isInternetOn(getApplicationContext()))
                getCancelOrderResion();
            else {
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red().show();
            }
        });

        ImageView imgAdd = (ImageView) findViewById(R.id.img_add);
        ImageView imgHide = (ImageView) findViewById(R.id.img_hide);
        RippleView btnShowDetail = (RippleView) findViewById(R.id.btn_show_detail);
        ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandable_layout);
        // Starts expanded, so the first tap on the detail button collapses the section.
        expandableLayout.expand();
        btnShowDetail.setOnClickListener(view -> {
            // The icons are chosen from isExpanded as read right after toggle, so exactly one icon
            // of the pair is visible and the other is gone.
            expandableLayout.toggle();
            if (expandableLayout.isExpanded()) {
                imgAdd.setVisibility(View.VISIBLE);
                imgHide.setVisibility(View.GONE);
            } else {
                imgAdd.setVisibility(View.GONE);
                imgHide.setVisibility(View.VISIBLE);
            }
        });


        Bundle data = getIntent().getExtras();
        List<Order> orderList = new ArrayList<>();
        // The extra must hold an ArrayList<Order>. If the key is missing, getSerializable returns
        // null and addAll throws.
        orderList.addAll((ArrayList<Order>) Objects.requireNonNull(data).getSerializable("newOrderList"));

        // Each pass overwrites the service type, request number, requestNo and requestId, so the
        // values of the last row are the ones kept.
        for (Order order : orderList) {
            // Keeps only the text after the last "-". For "A - B", lastIndexOf gives 2,
            // substring(3) is " B" and trim gives "B". With no "-" the index is -1, so the whole
            // string is kept and trimmed.
            tvRootServiceType.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
            tvRequestNo.setText(String.format("شماره سرویس : %s", toPersianNumber(order.getRequestNo())));
            requestNo = order.getRequestNo();
            requestId = order.getRequestId();
            // A row with question type id 13 fills the date/time view, after one word in its
            // answer is replaced by a comma and the digits are converted, instead of joining the
            // question list.
            if (order.getQuestionTypeId() == 13) {
                tvDateTime.setText(toPersianNumber(order.getAnswer().replace("ساعت", ",")));
            } else {
                questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // PreFactorViewAdapter receives questionAnswerList itself, so the list has to be complete
        // by this point; it is never refilled later.
        RecyclerView.Adapter viewAdapter = new PreFactorViewAdapter(questionAnswerList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(viewAdapter);

        Bundle extras = getIntent().getExtras();
        // Second read of the same extras bundle, under "TechnicianOrderList". The offers added
        // here set the count in the description text and make up the lower list.
        technicianOrderList.addAll((ArrayList<TechnicianOrder>) Objects.requireNonNull(extras).getSerializable("TechnicianOrderList"));

        // The count inserted is the size of the offer list just loaded, turned into Persian digits
        // by toPersianNumber.
        tvDetailDesc.setText(String.format("از میان   %s   متخصص داوطلب، مناسب ترین فرد را انتخاب نمایید\n در صورتیکه پیشنهاد متخصص مورد تایید شما نیست، با رد کردن پیشنهاد، نفرات دیگری به شما معرفی خواهد شد.", toPersianNumber(String.valueOf(technicianOrderList.size()))));
        tvDetailDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

        RecyclerView technicianRecyclerView = (RecyclerView) findViewById(R.id.technician_recycler_view);
        // The adapter receives this activity and the launching intent along with the shared offer
        // list, so a removal made in resultDataList appears after notifyDataSetChanged.
        technicianOrderAdapter = new TechnicianOrderAdapter(technicianOrderList, TechnicianOrderDetailActivity.this, getIntent());
        technicianRecyclerView.setHasFixedSize(true);
        technicianRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        technicianRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        technicianRecyclerView.setItemAnimator(new DefaultItemAnimator());
        technicianRecyclerView.setAdapter(technicianOrderAdapter);
    }

    /**
     * Returns true only when there is an active network that reports itself connected. If an
     * exception is thrown while querying the ConnectivityManager, it returns false after showing a
     * red connection-error ChocoBar.
     */
    private boolean isInternetOn(Context context) {
        boolean connected = false;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so the null check comes
            // before isConnected.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red().show();
        }
        return connected;
    }


    /**
     * show detail of technician
     */
    public void showTechnicianInfo(int position) {
        // position indexes technicianOrderList, and an index outside it makes get throw before any
        // request starts. The offer's id, its description text and its price type are passed on to
        // the profile request.
        if (isInternetOn(this)) {
            selectPosition = position;
            getTechnicianProfile(technicianOrderList.get(position).getId(), technicianOrderList.get(position).getTechnicianDesc(), technicianOrderList.get(position).getPriceType());
        } else {
            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().show();
        }
    }

    /**
     * Fetches the profile list for techId under this screen's requestId. A non-null body goes to
     * technicianDataList together with the description text and price type; a null body shows a
     * red ChocoBar; a network failure only prints the stack trace.
     */
    private void getTechnicianProfile(int techId, String price, int priceType) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The progress dialog cannot be cancelled, so the user cannot act while the request runs;
        // both callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance().create(TechnicianProfile.class)
                .sendParameters(techId, requestId, "HTTP_USER_PLACEHOLDER", "HTTP_PASSWORD_PLACEHOLDER", "MainConStr").enqueue(new Callback<List<Technician>>() {
            @Override
            public void onResponse(@NonNull Call<List<Technician>> call, @NonNull Response<List<Technician>> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for unsuccessful HTTP responses, so that case falls
                // through to the connection-error message.
                if (response.body() != null) {
                    technicianDataList(response.body(), price, priceType);
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Technician>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });

    }

    /**
     * Selects the profile tab: its label gets the blue background and white text, the other two
     * get grey backgrounds and the normal text color, and only the profile scroll view is shown.
     * No request is made, because technicianDataList has already filled the profile content.
     */
    void showTechnicianAboutTab(TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, View view) {
        tvTechnicianAbout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.blue_shape_line_up));
        tvTechnicianAbout.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        tvServicePrice.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvServicePrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        tvUserComment.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvUserComment.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        svTechnicianProfile.setVisibility(View.VISIBLE);
        // fullScroll jumps to the top, and the smooth scroll to a negative y keeps the view pinned
        // at the top.
        svTechnicianProfile.fullScroll(View.FOCUS_UP);
        svTechnicianProfile.smoothScrollTo(0, -10);
        svServicePrice.setVisibility(View.GONE);
        svUserComment.setVisibility(View.GONE);
    }

    /**
     * Selects the price tab the same way. Every time the tab is chosen, it requests prices again
     * for the first technician in technicianList, and generateDataList then replaces the contents
     * of servicePriceList.
     */
    void showServicePriceTab(TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List<Technician> technicianList, View view) {
        tvTechnicianAbout.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
        tvTechnicianAbout.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        tvServicePrice.setBackground(AppCompatResources.getDrawable(this, R.drawable.blue_shape_line_up));
        tvServicePrice.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        tvUserComment.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
        tvUserComment.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        svTechnicianProfile.setVisibility(View.GONE);
        svServicePrice.setVisibility(View.VISIBLE);
        svUserComment.setVisibility(View.GONE);
        // The tab switch happens before this check, so when offline the price pane still shows,
        // holding whatever it had before.
        if (isInternetOn(TechnicianOrderDetailActivity.this))
            getTechnicianServicePrice(technicianList.get(0).getId());
        else {
            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().show();
        }
    }

    /**
     * Selects the comments tab and, on each selection, requests the first technician's comments
     * again; the result refills userCommentList through generateCommentDataList.
     */
    void showUserCommentTab(TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List<Technician> technicianList, View view) {
        tvTechnicianAbout.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvTechnicianAbout.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        tvServicePrice.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvServicePrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        tvUserComment.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line_up));
        tvUserComment.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        svTechnicianProfile.setVisibility(View.GONE);
        svServicePrice.setVisibility(View.GONE);
        svUserComment.setVisibility(View.VISIBLE);
        if (isInternetOn(TechnicianOrderDetailActivity.this))
            searchUserComment(technicianList.get(0).getId());
        else {
            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().show();
        }
    }

    /**
     * Builds and shows the technician bottom sheet from the first element of technicianList; an
     * empty list shows nothing. It fills the header, wires the contact, accept, reject and tab
     * controls, recreates the price and comment lists with their adapters, and sizes the sheet to
     * 80 percent of the screen height.
     */
    private void technicianDataList(List<Technician> technicianList, String price, int priceType) {
        Log.v(getClass().getName(), "Size : " + technicianList.size());
        if (technicianList.size() > 0) {
            final View dialogHeaderView = getLayoutInflater().inflate(R.layout.personal_address_bottom_dialog, null);
            NestedScrollView svTechnicianProfile = (NestedScrollView) dialogHeaderView.findViewById(R.id.sv_technician_profile);
            NestedScrollView svServicePrice = (NestedScrollView) dialogHeaderView.findViewById(R.id.sv_service_price);
            NestedScrollView svUserComment = (NestedScrollView) dialogHeaderView.findViewById(R.id.sv_user_comment);

            TextView tvTechnicianAbout = (TextView) dialogHeaderView.findViewById(R.id.tv_technician_about);
            TextView tvServicePrice = (TextView) dialogHeaderView.findViewById(R.id.tv_service_price);
            TextView tvUserComment = (TextView) dialogHeaderView.findViewById(R.id.tv_user_comment);

            TextView tvTechnicianName = (TextView) dialogHeaderView.findViewById(R.id.tv_technician_name);
            // "A_B" shows "A" as the name and "B" as the family; without "_" the family is
            // empty.
            tvTechnicianName.setText(technicianList.get(0).getTechName().trim().split("_")[0]);

            TextView tvTechnicianFamily = (TextView) dialogHeaderView.findViewById(R.id.tv_technician_family);
            tvTechnicianFamily.setText(familyName(technicianList.get(0).getTechName()));

            // The cached copy for this URL is dropped and both caches are skipped, so the picture
            // is always loaded again; nopicture shows while loading and on error.
            Picasso.get().invalidate(technicianList.get(0).getTechPic());
            Picasso.get()
                    .load(technicianList.get(0).getTechPic())
                    .placeholder(R.mipmap.nopicture)
                    .error(R.mipmap.nopicture)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into((CircleImageView) dialogHeaderView.findViewById(R.id.img_tech_profile));

            // The contact button opens a confirmation that shows the technician's mobile number.
            // It gets its own 3000 ms debounce, so repeated taps cannot stack several dialogs.
            RippleView btnContactTechnician = (RippleView) dialogHeaderView.findViewById(R.id.btn_contact_technician);
            btnContactTechnician.setOnClickListener(view -> {
                btnContactTechnician.setEnabled(false);
                new Handler().postDelayed(() -> btnContactTechnician.setEnabled(true), 3000);
                final View dialogView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);

                TextView tvHeaderText = (TextView) dialogView.findViewById(R.id.tv_header_text);
                tvHeaderText.setText("");

                RippleView btnClose = (RippleView) dialogView.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(view1 -> {
                    // This handler reads messageDialog only when tapped, and by then the field
                    // holds the dialog built below.
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                // The mobile number is shown in Persian digits, but the dial URI below uses the
                // raw value from the profile.
                tvTitle.setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", toPersianNumber(technicianList.get(0).getMoblie())));

                RippleView btnConfirm = (RippleView) dialogView.findViewById(R.id.btn_confirm);
                btnConfirm.setOnClickListener(view12 -> {
                    btnConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    // ACTION_DIAL opens the dialer with the "tel:" number filled in; it does not
                    // place the call by itself.
                    Uri number = Uri.parse("tel:" + technicianList.get(0).getMoblie());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                });

                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(view13 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                // Replaces any earlier messageDialog, so the close handlers always act on the
                // dialog being shown.
                messageDialog = new MaterialDialog.Builder(TechnicianOrderDetailActivity.this)
                        .customView(dialogView, false)
                        .build();

                //noinspection ConstantConditions
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });

            RatingBar rbTechnicianScore = dialogHeaderView.findViewById(R.id.rb_score);
            // The score is divided by 20 for the rating bar: a score of 90 gives 4.5 stars and 100
            // gives 5.0. The float cast keeps the fraction.
            rbTechnicianScore.setRating((float) technicianList.get(0).getTechnicianScore() / 20);

            TextView tvCommentQty = (TextView) dialogHeaderView.findViewById(R.id.tv_comment_qty);
            // The counts are formatted by formatAmount first, and the result is then converted to
            // Persian digits.
            tvCommentQty.setText(String.format("%s نظر", toPersianNumber(formatAmount(technicianList.get(0).getCommentsQty()))));

            TextView tvSuccessTaskQty = (TextView) dialogHeaderView.findViewById(R.id.tv_success_task_qty);
            tvSuccessTaskQty.setText(String.format(" %s  کار موفق", toPersianNumber(formatAmount(technicianList.get(0).getSuccessTaskQty()))));

            TextView tvPrice = (TextView) dialogHeaderView.findViewById(R.id.tv_price);
            // The suggested cost comes from the fetched profile, not from the "Price" extra shown
            // in the screen header.
            tvPrice.setText(String.format("%s تومان", toPersianNumber(formatAmount(technicianList.get(0).getSuggestedCost()))));

            View rlTechnicianDescription = dialogHeaderView.findViewById(R.id.rl_technician_description);
            rlTechnicianDescription.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_comment));
            // A value of "---" hides the description panel; its text is still set below, so the
            // view is filled even while hidden.
            if (price.equals("---"))
                rlTechnicianDescription.setVisibility(View.GONE);
            TextView tvTechnicianDescription = (TextView) dialogHeaderView.findViewById(R.id.tv_technician_description);
            // The second argument of getTechnicianProfile, which is the offer's description text,
            // is what appears in this view.
            tvTechnicianDescription.setText(toPersianNumber(price));
            tvTechnicianDescription.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

            View rlTechnicianAbout = dialogHeaderView.findViewById(R.id.rl_technician_about);
            View tvDevider2 = dialogHeaderView.findViewById(R.id.tv_devider_2);
            // In the same way, a biography of "---" hides the about panel and the divider above
            // it.
            if (technicianList.get(0).getBiography().equals("---")) {
                tvDevider2.setVisibility(View.GONE);
                rlTechnicianAbout.setVisibility(View.GONE);
            }

            TextView tvBiography = (TextView) dialogHeaderView.findViewById(R.id.tv_biography);
            tvBiography.setText(toPersianNumber(technicianList.get(0).getBiography()));
            tvBiography.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));


            View rlFooter = dialogHeaderView.findViewById(R.id.rl_footer);
            rlFooter.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));


            ExpandableHeightGridView ehgvProficiency = (ExpandableHeightGridView) dialogHeaderView.findViewById(R.id.ehgv_proficiency);
            ehgvProficiency.setExpanded(true);
            // split drops trailing empty strings, so only a string made of nothing but commas
            // gives zero items. For example, "a,b" gives two chips and an empty string gives one
            // empty chip.
            if (technicianList.get(0).getProficiency().split(",").length > 0) {
                ehgvProficiency.setAdapter(new ProficiencyAdapter(this, Arrays.asList(technicianList.get(0).getProficiency().split(","))));
            }


            // New lists and adapters are made for each sheet, so a price or comment response
            // always fills the sheet built most recently.
            servicePriceList = new ArrayList<>();
            RecyclerView servicePriceRecyclerView = dialogHeaderView.findViewById(R.id.service_price_recycler_view);
            servicePriceAdapter = new ServicePriceAdapter(servicePriceList, TechnicianOrderDetailActivity.this, getIntent());
            servicePriceRecyclerView.setHasFixedSize(true);
            servicePriceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            servicePriceRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            servicePriceRecyclerView.setItemAnimator(new DefaultItemAnimator());
            servicePriceRecyclerView.setAdapter(servicePriceAdapter);

            userCommentList = new ArrayList<>();
            RecyclerView userCommentRecyclerView = dialogHeaderView.findViewById(R.id.user_comment_recycler_view);
            userCommentAdapter = new UserCommentAdapter(userCommentList, TechnicianOrderDetailActivity.this, getIntent());
            userCommentRecyclerView.setHasFixedSize(true);
            userCommentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            userCommentRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            userCommentRecyclerView.setItemAnimator(new DefaultItemAnimator());
            userCommentRecyclerView.setAdapter(userCommentAdapter);


            // The profile tab starts selected. Each tab label gets a listener object that holds
            // this activity and the same views; the price and comment listeners also hold
            // technicianList, so later taps work against this sheet.
            tvTechnicianAbout.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_shape_line_up));
            tvTechnicianAbout.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            tvTechnicianAbout.setOnClickListener(new TechnicianAboutTabClickListener(this, tvTechnicianAbout, tvServicePrice, tvUserComment, svTechnicianProfile, svServicePrice, svUserComment));

            tvServicePrice.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
            tvServicePrice.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            tvServicePrice.setOnClickListener(new ServicePriceTabClickListener(this, tvTechnicianAbout, tvServicePrice, tvUserComment, svTechnicianProfile, svServicePrice, svUserComment, technicianList));

            tvUserComment.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
            tvUserComment.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            tvUserComment.setOnClickListener(new UserCommentTabClickListener(this, tvTechnicianAbout, tvServicePrice, tvUserComment, svTechnicianProfile, svServicePrice, svUserComment, technicianList));
            // The other two panes start hidden, so the profile content is what appears first.
            svServicePrice.setVisibility(View.GONE);
            svUserComment.setVisibility(View.GONE);

            View tvChooseTechnician = dialogHeaderView.findViewById(R.id.tv_choose_technician);
            // Accept: the label is debounced for 2000 ms, then a confirmation opens whose message
            // names the user from the "FirstName" extra and the technician.
            tvChooseTechnician.setOnClickListener(view12 -> {
                view12.setEnabled(false);
                new Handler().postDelayed(() -> view12.setEnabled(true), 2000);
                final View dialogView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
                TextView tvHeaderText = (TextView) dialogView.findViewById(R.id.tv_header_text);
                tvHeaderText.setText("");
                // "_" in the technician name is replaced by a space, and the name is wrapped in
                // <b> so that Html.fromHtml shows it in bold.
                String message = getIntent().getStringExtra("FirstName") + " عزیز، شما درخواست متخصص <b> " + technicianList.get(0).getTechName().replace("_", " ") + " </b> را برای انجام کار قبول کرده اید. آیا مطمئن هستید؟";
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                tvTitle.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);


                dialogView.findViewById(R.id.btn_confirm).setOnClickListener(view1 -> {

                    view1.setEnabled(false);
                    new Handler().postDelayed(() -> view1.setEnabled(true), 3000);

                    // When offline, the confirmation stays open so the user can try again. When
                    // online, it closes and confirmRequest is sent with status 1.
                    if (isInternetOn(TechnicianOrderDetailActivity.this)) {
                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        // The request id comes from the "RequestId" extra rather than the
                        // requestId field. If the extras bundle is missing, requireNonNull throws.
                        confirmRequest(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), technicianList.get(0).getId(),
                                technicianList.get(0).getTechPic(), 1);
                    } else {
                        ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red().show();
                    }
                });

                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(view13 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                dialogView.findViewById(R.id.btn_close).setOnClickListener(view14 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                messageDialog = new MaterialDialog.Builder(TechnicianOrderDetailActivity.this)
                        .customView(dialogView, false)
                        .build();

                //noinspection ConstantConditions
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();

            });

            View tvRejectSuggestion = dialogHeaderView.findViewById(R.id.tv_reject_suggestion);
            // Reject works like accept but sends status 2. The offer's row is removed only in
            // resultDataList, after the server has answered.
            tvRejectSuggestion.setOnClickListener(view15 -> {
                view15.setEnabled(false);
                new Handler().postDelayed(() -> view15.setEnabled(true), 2000);

                final View dialogView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
                TextView tvHeaderText = (TextView) dialogView.findViewById(R.id.tv_header_text);
                tvHeaderText.setText("");
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                tvTitle.setText("برای رد کردن پیشنهاد متخصص اطمینان دارید؟");
                // This confirm handler also re-enables itself after 3000 ms, so a failed request
                // can be retried without reopening the dialog.
                dialogView.findViewById(R.id.btn_confirm).setOnClickListener(view1 -> {

                    view1.setEnabled(false);
                    new Handler().postDelayed(() -> view1.setEnabled(true), 3000);

                    if (isInternetOn(TechnicianOrderDetailActivity.this)) {
                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        confirmRequest(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), technicianList.get(0).getId(),
                                technicianList.get(0).getTechPic(), 2);
                    } else {
                        ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red().show();
                    }
                });

                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(view13 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                dialogView.findViewById(R.id.btn_close).setOnClickListener(view14 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                messageDialog = new MaterialDialog.Builder(TechnicianOrderDetailActivity.this)
                        .customView(dialogView, false)
                        .build();

                //noinspection ConstantConditions
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });

            // Closes only the sheet; the offer list and all fields are left unchanged.
            dialogHeaderView.findViewById(R.id.btn_back).setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });

            //Measure Screen Height
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Integer arithmetic that multiplies before dividing: a height of 2000 px gives
            // 2000*80/100 = 1600 px, and 2001 px also gives 1600.
            int height = displayMetrics.heightPixels * 80 / 100;

            // The window animation style is set before content and show, so the sheet opens with
            // the BottomSheetDialog animation.
            dialog = new MyRoundedBottomSheetDialog(TechnicianOrderDetailActivity.this, true);
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
            dialog.setContentView(dialogHeaderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // The content view's parent is the bottom-sheet container, so BottomSheetBehavior.from
            // works only after setContentView. A peek height equal to the content height makes the
            // sheet open at its full 80 percent height.
            BottomSheetBehavior<View> mBehavior = BottomSheetBehavior.from((View) dialogHeaderView.getParent());
            mBehavior.setPeekHeight(height);
            dialog.show();
            // Posted 100 ms after show(), so the profile pane is made visible and scrolled to the
            // top after the sheet has been shown.
            new Handler().postDelayed(() -> {
                svTechnicianProfile.setVisibility(View.VISIBLE);
                svTechnicianProfile.fullScroll(View.FOCUS_UP);
                svTechnicianProfile.smoothScrollTo(0, -20);
            }, 100);
        }
    }

    /**
     * Loads the price list for techId under this screen's requestId; the arguments 0 and 2 are
     * passed as they stand. A non-null body goes to generateDataList, a null body shows a red
     * ChocoBar, and a failure only prints the stack trace.
     */
    private void getTechnicianServicePrice(int techId) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance().create(TechnicianServicePrice.class)
                .sendParameters(requestId, techId, 0, 2, "HTTP_USER_PLACEHOLDER", "HTTP_PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<ServicePrice>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ServicePrice>> call, @NonNull Response<List<ServicePrice>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            generateDataList(response.body());
                        } else {
                            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red().show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ServicePrice>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Refills the current sheet's list in place and notifies its adapter. An empty response leaves
     * the earlier prices on screen and shows a red not-found message.
     */
    private void generateDataList(List<ServicePrice> servicePriceItemList) {
        if (servicePriceItemList.size() > 0) {
            servicePriceList.clear();
            servicePriceList.addAll(servicePriceItemList);
            servicePriceAdapter.notifyDataSetChanged();
        } else {
            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red().show();
        }
    }

    /**
     * Comments are requested by technician id alone; the request id is not sent.
     */
    private void searchUserComment(int techId) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance().create(CustomerRatingsAndComments.class)
                .sendParameters(techId, "HTTP_USER_PLACEHOLDER", "HTTP_PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<UserComment>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<UserComment>> call, @NonNull Response<List<UserComment>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            generateCommentDataList(response.body());
                        } else {
                            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red().show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<UserComment>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Unlike generateDataList, an empty response clears the list without any message, leaving the
     * comments pane empty.
     */
    private void generateCommentDataList(List<UserComment> userCommentItemList) {
        userCommentList.clear();
        userCommentList.addAll(userCommentItemList);
        userCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the accept (statusId 1) or reject (statusId 2) decision. techPic travels through the
     * callback so that it can be returned to the caller on acceptance. A null body and a network
     * failure both show a red connection-error ChocoBar.
     */
    public void confirmRequest(long requestId, int techId, String techPic, int statusId) {
        // Stored before the call is sent, because resultDataList reads the field rather than a
        // parameter.
        this.techId = techId;
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClientInstance.getRetrofitInstance().create(RequestOperation.class)
                .sendParameters(requestId, techId, statusId, "HTTP_USER_PLACEHOLDER", "HTTP_PASSWORD_PLACEHOLDER", "MainConStr").enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    resultDataList(response.body(), statusId, techPic);
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText(" خطا در برقراری ارتباط ")
                        .setDuration(3000)
                        .red().show();
            }
        });
    }


    /**
     * The last Result in the list decides the outcome; with an empty list the value stays 0 and
     * nothing is shown. The local returnValue hides the field of the same name.
     */
    private void resultDataList(List<Result> resultList, int statusId, String techPic) {
        long returnValue = 0;
        for (Result result : resultList) {
            returnValue = result.getReturnValue();
        }
        // Only positive values are handled: 1 means success for both decisions, 2 and 3 get their
        // own red messages, and any higher value is shown with its number. Zero and negative
        // values show nothing.
        if (returnValue > 0) {
            if (returnValue == 1) {
                if (statusId == 1) {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                            .setActionText(getResources().getString(R.string.action_allocate_technician_success))
                            .setDuration(3000)
                            .green().show();
                    // On acceptance, the ASSIGNED status, the technician id and the picture URL
                    // are written into the launching intent, and onBackPressed returns that intent
                    // with RESULT_OK.
                    getIntent().putExtra("StatusId", OrdersStatus.ASSIGNED);
                    getIntent().putExtra("TechId", techId);
                    getIntent().putExtra("TechPic", techPic);
                    // Leaving right away means the green ChocoBar may show only briefly before the
                    // activity finishes.
                    onBackPressed();
                } else if (statusId == 2) {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                            .setActionText(getResources().getString(R.string.action_abort_technician_success))
                            .setDuration(3000)
                            .green().show();
                    // The rejected technician's row (techId, from either reject button) is removed
                    // only after the server confirms the rejection.
                    for (TechnicianOrder offer : new ArrayList<>(technicianOrderList))
                        if (offer.getId() == techId) technicianOrderList.remove(offer);
                    technicianOrderAdapter.notifyDataSetChanged();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // With one offer left, rejecting it leaves the size at 0. The screen then
                    // writes StatusId 2 and finishes, and onBackPressed maps that status to
                    // RESULT_OK.
                    if (technicianOrderList.size() == 0) {
                        getIntent().putExtra("StatusId", 2);
                        onBackPressed();
                    }
                }
            } else if (returnValue == 2) {
                    /*If 1,You selection is successful.
                     *If 2,You status order has changed and is not assignable.
                     *If 3,Demand for technician is canceled*/
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText("وضعیت درخواست شما تغییر کرده و قابل تخصیص نمی باشد")
                        .setDuration(3000)
                        .red().show();
            } else if (returnValue == 3) {
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText("درخواست شما توسط متخصص لغو گردیده، لطفا متخصص دیگری را جابگزین نمایید")
                        .setDuration(3000)
                        .red().show();
            } else {
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText("Error Number : " + returnValue)
                        .setDuration(3000)
                        .red().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent itself, with every extra added along the way, is returned as the
        // result data.
        Intent returnIntent = getIntent();
        // If StatusId is ASSIGNED, 2 or CANCELED_BY_CUSTOMER, the result is RESULT_OK. If StatusId
        // holds any other value, no result is set here. If there is no StatusId, the result is
        // RESULT_CANCELED. finish runs in every case.
        if (returnIntent.hasExtra("StatusId")) {
            if (Objects.requireNonNull(returnIntent.getExtras()).getInt("StatusId") == OrdersStatus.ASSIGNED || returnIntent.getExtras().getInt("StatusId") == 2
                    || returnIntent.getExtras().getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER)
                setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }


    /**
     * Sets the hide-navigation and immersive flags on this activity's decor view. In immersive
     * mode a swipe brings the navigation bar back, and the flags then have to be set again to hide
     * it.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Hide navigation bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }


    /**
     * Same flags applied to the given window, for example a dialog's window, instead of the
     * activity's.
     */
    private void hideSystemUI(Window window) {
        // Enables regular immersive mode.
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                // Hide navigation bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * get cancel reasons from server
     */
    private void getCancelOrderResion() {
        // A non-null body goes to generateCancelOrderDataList. A null body shows a red ChocoBar,
        // and a network failure shows a short Toast asking the user to try again.
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance().create(ConsumerCancelItem.class)
                .sendParameters("HTTP_USER_PLACEHOLDER", "HTTP_PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<CancelItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<CancelItem>> call, @NonNull Response<List<CancelItem>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateCancelOrderDataList(response.body());
                        else {
                            ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red().show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<CancelItem>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(TechnicianOrderDetailActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows a checkbox dialog of cancel reasons that cannot be cancelled; an empty list shows
     * nothing. Titles and ids are built in parallel, so position i in one list matches position i
     * in the other.
     */
    private void generateCancelOrderDataList(List<CancelItem> cancelItemList) {
        if (cancelItemList.size() > 0) {
            // CheckBoxAdapter receives both lists, and getSelectedArray later provides the chosen
            // ids for cancelOrder.
            List<String> cancelItems = new ArrayList<>();
            List<Integer> cancelItemsId = new ArrayList<>();
            for (CancelItem cancelItem : cancelItemList) {
                cancelItems.add(cancelItem.getTitle());
                cancelItemsId.add(cancelItem.getId());
            }
            View dialogHeaderView = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            // This local dialog hides the bottom-sheet field of the same name. Because
            // cancelable(false) blocks back and outside taps, only the buttons below can close it.
            MaterialDialog dialog = new MaterialDialog.Builder(TechnicianOrderDetailActivity.this)
                    .customView(dialogHeaderView, false)
                    .cancelable(false)
                    .build();
            TextView tvHeaderText = (TextView) dialogHeaderView.findViewById(R.id.tv_header_text);
            tvHeaderText.setText(getResources().getString(R.string.cancel_order));
            TextView tvTitle = (TextView) dialogHeaderView.findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.cancel_item_desc));

            RecyclerView recyclerView = (RecyclerView) dialogHeaderView.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(TechnicianOrderDetailActivity.this);
            // The adapter is created once per dialog, so selections start empty each time the
            // cancel button is pressed.
            CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(cancelItems, cancelItemsId, TechnicianOrderDetailActivity.this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(TechnicianOrderDetailActivity.this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(checkBoxAdapter);

            RippleView btnConfirm = (RippleView) dialogHeaderView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(view -> {
                // The selection is copied into a new list on every tap. If nothing is checked, the
                // dialog stays open and a red prompt asks for a reason.
                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(checkBoxAdapter.getSelectedArray());
                if (selectedCancelItemId.size() > 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog closes before the connectivity check, so when offline the user
                    // has to press cancel again to get the reasons back. The ids are joined with
                    // commas: [3, 7] becomes "3,7".
                    if (isInternetOn(getApplicationContext()))
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    else {
                        ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red().show();
                    }
                } else
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(3000)
                            .red().show();
            });

            RippleView btnCancel = (RippleView) dialogHeaderView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(view -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            RippleView btnClose = (RippleView) dialogHeaderView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(view -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }


    /**
     * Sends the request number, the joined reason ids and the "UserId" extra; a missing extras
     * bundle throws before the call is made. A null body shows a red ChocoBar, and a network
     * failure shows a retry Toast.
     */
    private void cancelOrder(String query) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // requestNo is the value read from the last order row in onCreate.
        RetrofitClientInstance.getRetrofitInstance().create(CancelOrder.class)
                .sendParameters(requestNo, query, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                        "HTTP_USER_PLACEHOLDER", "HTTP_PASSWORD_PLACEHOLDER", "MainConStr").enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null)
                    generateResultList(response.body());
                else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(TechnicianOrderDetailActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The last Result's value is stored in the field, and an empty list changes nothing. Only a
     * value of 1, compared after an int cast, counts as success; any other value is shown after
     * the error_number string.
     */
    private void generateResultList(List<Result> resultList) {
        if (resultList.size() > 0) {
            for (Result result : resultList) {
                returnValue = result.getReturnValue();
            }
            //IF Value is 1 , cancellation was successful
            if ((int) returnValue == 1) {
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText(getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green().show();
                // CANCELED_BY_CUSTOMER is one of the statuses that onBackPressed returns with
                // RESULT_OK, so the caller learns that the order was cancelled.
                getIntent().putExtra("StatusId", OrdersStatus.CANCELED_BY_CUSTOMER);
                onBackPressed();
            } else {
                ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red().show();
            }
        }
    }
}
