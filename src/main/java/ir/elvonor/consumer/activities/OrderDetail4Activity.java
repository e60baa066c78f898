/*
 * Shows the details of one order and lets the user cancel it, call the technician or send an
 * emergency request. The StatusId extra picks the layout, the status icon and text, and which
 * actions are visible. The order rows and the first technician come in as serializable extras and
 * are bound once in onCreate. Cancelling takes two network calls in order: getCancelOrderResion
 * fetches the reasons, generateDataList shows them as checkboxes, cancelOrder sends the chosen ids
 * with the stored requestNo, and generateResultList reads the outcome. On success the StatusId
 * extra is rewritten, so onBackPressed hands the same intent back to the caller with RESULT_OK.
 * The call dialog and the emergency dialog share the messageDialog field, so each new dialog
 * replaces the reference that their close handlers dismiss.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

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
import ir.elvonor.consumer.classes.Technician;
import ir.elvonor.consumer.constants.OrdersStatus;
import ir.elvonor.consumer.intefaces.CancelOrder;
import ir.elvonor.consumer.intefaces.ConsumerCancelItem;
import ir.elvonor.consumer.intefaces.RequestEmergency;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the extras StatusId, ServiceType, Price, orderList, TechnicianList, UserId, FirstName and
 * MobileNumber. ServiceType, orderList and TechnicianList are passed through requireNonNull or
 * indexed directly, so onCreate throws if any of them is absent, and TechnicianList must hold at
 * least one entry.
 */
public class OrderDetail4Activity extends AppCompatActivity {

    private long requestId;
    /**
     * Holds the last return value read by generateResultList. generateRequestDataList declares its
     * own local with the same name, so the cancel flow and the emergency flow never share this
     * value.
     */
    private long returnValue;
    /**
     * Set while the orderList rows are bound in onCreate and sent by cancelOrder. If orderList is
     * empty it stays null and the cancel request goes out without a request number.
     */
    private String requestNo;

    /**
     * Filled in onCreate with every order row except the date-time row. The same list instance is
     * handed to PreFactorViewAdapter after the loop, so it is complete when the adapter first
     * reads it.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Rebuilt on each confirm press in the cancel dialog from the adapter's checked ids, so a
     * selection from an earlier attempt never carries over.
     */
    private List<Integer> selectedCancelItemId;
    /**
     * Every dismiss checks for null and isShowing first, so pressing close after the dialog is
     * already gone does nothing.
     */
    private MaterialDialog messageDialog;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StatusId chooses the layout: ASSIGNED and 17 share activity_order_detail_4 and DOING
        // uses activity_order_detail_9. Every findViewById below expects the chosen layout to
        // contain the same ids. If the extras bundle is missing, requireNonNull throws here.
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == OrdersStatus.ASSIGNED || Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 17)//StatusId=4:تخصیص یافته
            setContentView(R.layout.activity_order_detail_4);
        else if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == OrdersStatus.DOING) {//StatusId=9:در حال انجام
            setContentView(R.layout.activity_order_detail_9);
        }

        // Set Background
        View main_layout = findViewById(R.id.main_layout);
        // The background is set in code after the layout is inflated, so both layouts get the same
        // drawable.
        main_layout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        //hide keyboard on activity start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Registers a page guide keyed by this class name. The three branches differ only in the
        // title they pass, and any other StatusId registers no guide.
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == OrdersStatus.ASSIGNED) {
            //page guide
            new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه جزییات سفارش (تخصیص یافته)", true), this);
        } else if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == OrdersStatus.DOING) {
            //page guide
            new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه جزییات سفارش (در حال انجام)", true), this);
        } else if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 17) {
            //page guide
            new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه جزییات سفارش (معلق)", true), this);
        }

        //back to last activity button
        RippleView btn_back = (RippleView) findViewById(R.id.btn_back);
        // After the first tap the button stays disabled for 3000 ms, re-enabled by a Handler on
        // the main thread, so fast repeated taps cannot run the action twice. The other buttons
        // below use the same guard.
        btn_back.setOnClickListener(view -> {
                btn_back.setEnabled(false);
                new Handler().postDelayed(() -> {btn_back.setEnabled(true);}, 3000);
            onBackPressed();
        });

        //service type (add on )
        TextView tv_service_type = (TextView) findViewById(R.id.tv_service_type);
        // requireNonNull throws when the ServiceType extra is missing. An empty value is still set
        // here and then hidden by the next line.
        tv_service_type.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ServiceType"))));
        // Only an exact empty string hides the view. A value made of spaces stays visible.
        tv_service_type.setVisibility(Objects.equals(getIntent().getStringExtra("ServiceType"), "") ? View.GONE : View.VISIBLE);

        // Without a StatusId extra nothing below is bound and the user only sees an invalid-input
        // bar. With it, every remaining view is filled from the extras.
        if (getIntent().hasExtra("StatusId")) {

            //cancel request
            RippleView btn_cancel_request = (RippleView) findViewById(R.id.btn_cancel_request);
            btn_cancel_request.setOnClickListener(view -> {
                btn_cancel_request.setEnabled(false);
                new Handler().postDelayed(()->{btn_cancel_request.setEnabled(true);},3000);
                // Connectivity is checked before the reasons are fetched, so the blocking progress
                // dialog only appears when a request is really sent.
                if (isInternetOn(getApplicationContext()))//online
                    getCancelOrderResion();
                else //offline
                    ChocoBar.builder().setActivity(this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
            });

            //icon status
            ImageView img_status = (ImageView) findViewById(R.id.img_status);
            TextView tv_detail_desc = (TextView) findViewById(R.id.tv_detail_desc);

            //emergency call
            @SuppressLint("InflateParams")  RippleView btn_emergency_call = (RippleView) findViewById(R.id.btn_emergency_call);
            // Each tap inflates a fresh dialog view, wires its buttons and stores the built dialog
            // in messageDialog, so the close and cancel handlers dismiss this instance and not an
            // older one.
            btn_emergency_call.setOnClickListener(view -> {
                btn_emergency_call.setEnabled(false);
                new Handler().postDelayed(() -> {btn_emergency_call.setEnabled(true);}, 3000);
                View view1 = getLayoutInflater().inflate(R.layout.emergency_dialog, null);
                @SuppressLint("WrongViewCast") RippleView btn_close = (RippleView) view1.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                JustifiedTextView tv_title = view1.findViewById(R.id.tv_title);
                Typeface font = ResourcesCompat.getFont(this, R.font.yekan_bakh_regular);
                tv_title.setTypeface(font);
                // The FirstName extra is placed before two string resources that surround a red
                // font tag, and Html.fromHtml turns that tag into a coloured span. If the extra is
                // missing, Java string concatenation inserts the text null.
                tv_title.setText(Html.fromHtml(getIntent().getStringExtra("FirstName") + " " + getResources().getString(R.string.emergency_title_1) + "<font color='red'> موقعیت اضطراری </font>" + getResources().getString(R.string.emergency_title_2)), TextView.BufferType.SPANNABLE);

                RippleView btn_confirm = (RippleView) view1.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(v -> {
                    btn_confirm.setEnabled(false);
                    new Handler().postDelayed(() -> {btn_confirm.setEnabled(true);}, 3000);
                    // The confirmation is dismissed before RegisterRequest runs, so the request's
                    // own progress dialog is not stacked on top of it.
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    RegisterRequest();
                });
                RippleView btn_cancel = (RippleView) view1.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });
                // The transparent window background lets the custom layout draw its own shape in
                // place of the default dialog frame.
                messageDialog = new MaterialDialog.Builder(this)
                        .customView(view1, false)
                        .build();
                //noinspection ConstantConditions
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });

            // Cancel is visible only for ASSIGNED. DOING hides it with INVISIBLE, which keeps its
            // space. Status 17 removes both the cancel and emergency buttons with GONE and sets a
            // fixed text. Any other StatusId keeps the layout's default views.
            if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == OrdersStatus.ASSIGNED) {//StatusId=4:تخصیص یافته
                img_status.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_status_4));
                btn_cancel_request.setVisibility(View.VISIBLE);
                tv_detail_desc.setText(getResources().getString(R.string.status_desc_4));
            } else if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == OrdersStatus.DOING) {//StatusId=9:در حال انجام
                img_status.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_status_9));
                btn_cancel_request.setVisibility(View.INVISIBLE);
                tv_detail_desc.setText(getResources().getString(R.string.status_desc_9));
            } else if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 17) {// StatusId = 17 :سفارش کاربر معلق شده است
                img_status.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_status_9));
                btn_cancel_request.setVisibility(View.GONE);
                btn_emergency_call.setVisibility(View.GONE);
                tv_detail_desc.setText("سفارش شما توسط متخصص معلق شده است! \n لطفا تا زمان رفع مشکل تعلیق سفارش منتظر بمانید");
            }
            //service type (main)
            TextView tv_root_service_type = (TextView) findViewById(R.id.tv_root_service_type);
            //price
            TextView tv_cost = (TextView) findViewById(R.id.tv_cost);
            // Price is shown exactly as passed, with no digit or amount formatting, unlike the
            // other numbers on this screen.
            tv_cost.setText(getIntent().getStringExtra("Price"));
            //date time
            TextView tv_date_time = (TextView) findViewById(R.id.tv_date_time);
            //request no
            TextView tv_request_no = (TextView) findViewById(R.id.tv_request_no);
            //add & hide icon
            ImageView img_add = (ImageView) findViewById(R.id.img_add);
            ImageView img_hide = (ImageView) findViewById(R.id.img_hide);
            //show/hide factor detail
            RippleView btn_show_detail = (RippleView) findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandable_layout);
            // Collapsing in code fixes the starting state, so the first toggle always expands the
            // panel and the icon swap below starts from a known state.
            expandableLayout.collapse();
            btn_show_detail.setOnClickListener(v -> {
                expandableLayout.toggle();
                // isExpanded is read right after toggle and reports the new state. When expanded,
                // img_add is shown and img_hide is removed; when collapsed, it is the reverse.
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });

            //Bind Order List Details to UI
            Bundle bundle = getIntent().getExtras();
            // Each pass overwrites the root service type, the request number and requestNo, so the
            // last order's values remain. Rows of question type 13 go only to the date field; all
            // other rows become question-answer pairs for the list.
            for (Order order : Objects.requireNonNull((ArrayList<Order>) Objects.requireNonNull(bundle).getSerializable("orderList"))) {
                // Keeps the text after the last dash. For "Home - Plumbing" it shows "Plumbing".
                // With no dash, lastIndexOf returns -1, the substring starts at 0 and the whole
                // trimmed text is shown.
                tv_root_service_type.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tv_request_no.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));//request No
                requestNo = order.getRequestNo();
                // A fixed word in the answer is replaced by a comma before the digits are
                // converted, so only the date and time parts remain.
                if (order.getQuestionTypeId() == 13)//Date Time
                    tv_date_time.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                else
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }

            //order questions and answers
            RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // Fixed size is allowed because the list is built once, before the adapter is
            // attached, and never changes afterwards.
            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter mAdapter = new PreFactorViewAdapter(questionAnswerList);

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);

            //Bind Technician Details to UI
            Technician mTechnician = Objects.requireNonNull((ArrayList<Technician>) Objects.requireNonNull(bundle).getSerializable("TechnicianList")).get(0);
            //technician name
            TextView tv_technician_name = (TextView) findViewById(R.id.tv_technician_name);
            // TechName is expected in the form name_family. Index 0 is the name and index 1 the
            // family, so a value without "_" shows no family.
            tv_technician_name.setText(mTechnician.getTechName().trim().split("_")[0]);
            //technician family
            TextView tv_technician_family = (TextView) findViewById(R.id.tv_technician_family);
            tv_technician_family.setText(FormatHelper.familyName(mTechnician.getTechName()));
            //score
            RatingBar rb_score = (RatingBar) findViewById(R.id.rb_score);
            // Casting to float before dividing keeps the fraction. A score of 75 gives 3.75 stars,
            // where integer division would give 3.
            rb_score.setRating((float) mTechnician.getTechnicianScore() / 20);
            //tech profile
            ImageView img_tech_profile = (ImageView) findViewById(R.id.img_tech_profile);
            // invalidate drops any cached copy for this URL, and the two NO_CACHE policies skip
            // the memory and disk caches, so the picture is fetched again on every screen open.
            // nopicture is shown while loading and on error.
            Picasso.get().invalidate(mTechnician.getTechPic());
            Picasso.get().load(mTechnician.getTechPic())
                    .placeholder(R.mipmap.nopicture)
                    .error(R.mipmap.nopicture)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(img_tech_profile);
            //suggested price
            TextView tv_tech_price = (TextView) findViewById(R.id.tv_tech_price);
            // A suggested cost of zero hides the price, its label and its divider. Otherwise the
            // divider becomes INVISIBLE, so it keeps its space without being drawn.
            if (mTechnician.getSuggestedCost() == 0) {
                tv_tech_price.setVisibility(View.GONE);
                findViewById(R.id.tv_devider_1).setVisibility(View.GONE);
                findViewById(R.id.tv_suggess_price).setVisibility(View.GONE);
            } else {
                tv_tech_price.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_devider_1).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_suggess_price).setVisibility(View.VISIBLE);
            }
            // The amount is formatted, converted to Persian digits and followed by the currency
            // word. This runs whether or not the price view is visible.
            tv_tech_price.setText(String.format("%s تومان",FormatHelper.toPersianNumber(FormatHelper.formatAmount(mTechnician.getSuggestedCost()))));
            //call number
            RippleView btn_call = (RippleView) findViewById(R.id.btn_call);
            btn_call.setOnClickListener(view -> {
                btn_call.setEnabled(false);
                new Handler().postDelayed(() -> {btn_call.setEnabled(true);}, 3000);
                // A new confirmation view is inflated on each tap. Its header is cleared and its
                // title shows the technician's mobile number, and the built dialog replaces
                // messageDialog.
                @SuppressLint("InflateParams")  View mView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
                TextView tv_header_text = (TextView) mView.findViewById(R.id.tv_header_text);
                tv_header_text.setText("");
                @SuppressLint("WrongViewCast")
                RippleView btn_close = (RippleView) mView.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });
                ((TextView) mView.findViewById(R.id.tv_title)).setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(mTechnician.getMoblie())));

                RippleView btn_confirm = (RippleView) mView.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(v -> {
                    btn_confirm.setEnabled(false);
                    new Handler().postDelayed(() -> {btn_confirm.setEnabled(true);}, 3000);
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, so no call permission is needed here.
                    Uri phoneNumber = Uri.parse("tel:" + mTechnician.getMoblie());
                    Intent intent = new Intent(Intent.ACTION_DIAL, phoneNumber);
                    startActivity(intent);
                });
                RippleView btn_cancel = (RippleView) mView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                messageDialog = new MaterialDialog.Builder(this)
                        .customView(mView, false)
                        .build();
                //noinspection ConstantConditions
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });

        } else {
            ChocoBar.builder().setActivity(this)
                    .setActionText(" اطلاعات ورودی معتبر نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    //get Cancel Order Item from web service
    private void getCancelOrderResion() {
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The progress dialog is not cancelable, so a back press cannot remove it while the
        // request runs. Both callbacks dismiss it before doing anything else.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The call is enqueued, so on Android Retrofit runs onResponse and onFailure later on the
        // main thread, where they can update the screen.
        RetrofitClientInstance.getRetrofitInstance().create(ConsumerCancelItem.class)
                .sendParameters("YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<CancelItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<CancelItem>> call, @NonNull Response<List<CancelItem>> response) {
                        progressDialog.dismiss();
                        // Retrofit gives a null body for non-2xx responses as well as for an empty
                        // payload, and both cases show the same connection-error bar.
                        if (response.body() != null)
                            generateDataList(response.body());
                        else
                            ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<CancelItem>> call, @NonNull Throwable t) {
                        // onFailure covers network and parsing failures. It shows a short retry
                        // toast instead of the red bar that onResponse uses.
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetail4Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //bind cancel item to ui
    private void generateDataList(List<CancelItem> response) {
        // An empty reason list shows nothing at all, so the user stays on the detail screen with
        // no message.
        if (response.size() > 0) {
            List<String> items = new ArrayList<>();
            List<Integer> itemIds = new ArrayList<>();
            // Titles and ids are built as two parallel lists, so index i in items and itemIds
            // belongs to the same reason. CheckBoxAdapter receives both lists.
            for (CancelItem cancelItem : response) {
                items.add(cancelItem.getTitle());
                itemIds.add(cancelItem.getId());
            }
            @SuppressLint("InflateParams")  View mView = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            // Because the dialog is not cancelable, outside taps and the back key cannot close it.
            // Only confirm, cancel and close do.
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .customView(mView, false)
                    .cancelable(false)
                    .build();

            TextView tv_header_text = (TextView) mView.findViewById(R.id.tv_header_text);
            tv_header_text.setText(getResources().getString(R.string.cancel_order));

            TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
            tv_title.setText(getResources().getString(R.string.cancel_item_desc));

            RecyclerView mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            CheckBoxAdapter mAdapter = new CheckBoxAdapter(items, itemIds, this);
            mRecyclerView.setHasFixedSize(true);
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(mDividerItemDecoration);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);

            RippleView btn_confirm = (RippleView) mView.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(view -> {
                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(mAdapter.getSelectedArray());
                // With nothing selected, the dialog stays open and the warning bar is attached to
                // the dialog's decor view so it appears above the dialog.
                if (selectedCancelItemId.size() > 0) {//check size
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (isInternetOn(getApplicationContext())) { //call function cancel order
                        // The selected ids are joined into one parameter: a selection of 3 and 5
                        // is sent as "3,5".
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    } else
                        ChocoBar.builder().setActivity(this)
                                .setView(Objects.requireNonNull(dialog.getWindow()).getDecorView())
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(1000)
                                .red()
                                .show();
                } else {
                    ChocoBar.builder().setActivity(this)
                            .setView(Objects.requireNonNull(dialog.getWindow()).getDecorView())
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(1000)
                            .red()
                            .show();
                }
            });

            RippleView btn_cancel = (RippleView) mView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(view -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });
            RippleView btn_close = (RippleView) mView.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(view -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    //cancel order
    private void cancelOrder(String cancelItemIds) {
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance().create(CancelOrder.class)
                .sendParameters(requestNo, cancelItemIds, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateResultList(response.body());
                        else
                            ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetail4Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //bind result to UI
    private void generateResultList(List<Result> response) {
        // An empty result list shows nothing. Otherwise only the last element's value survives the
        // loop, so results [3, 1] give 1 and count as success.
        if (response.size() > 0) {
            //get return value
            for (Result result : response)
                returnValue = result.getReturnValue();

            // Only 1 means success. Any other value is appended to an error string and shown, for
            // example an error string followed by 4.
            if ((int) returnValue == 1) {//succes return value
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green()
                        .show();
                getIntent().putExtra("StatusId", OrdersStatus.CANCELED_BY_CUSTOMER); //updating the status we after pressing the back button it disappears
                // Finishing is delayed by 1000 ms so the green bar is seen before the screen
                // closes. The StatusId rewrite above must happen first, because onBackPressed
                // reads it.
                new Handler().postDelayed(this::onBackPressed, 1000);
            } else {
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    //check status to internet connection
    private boolean isInternetOn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, and that counts
            // as offline.
            @SuppressLint("MissingPermission") NetworkInfo nInfo = cm.getActiveNetworkInfo();
            return nInfo != null && nInfo.isConnected();
        } catch (Exception e) {
            // Any exception, such as a missing permission, shows a connection-error bar and is
            // treated as offline, so no request is sent.
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }
    }
    //send emergency request
    private void RegisterRequest() {
        // Uses the same non-cancelable progress pattern as the cancel calls, and both callbacks
        // dismiss it first.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);

        progressDialog.show();
        // The subservice and payment type are both passed as 1 and the description is a fixed
        // text. Only the phone number and UserId come from the extras; a missing UserId is sent as
        // 0.
        RetrofitClientInstance.getRetrofitInstance().create(RequestEmergency.class)
                .sendParameters(1,//long subserviceId,
                        getIntent().getStringExtra("MobileNumber"),//String cunsumerPhonNumber,
                        Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),//long userId,
                        1,//int paymentTypeId,
                        "ثبت از طریق اندروید",// String userDescription,
                        "YOUR_API_USER",
                        "YOUR_API_PASSWORD",
                        "MainConStr"
                )
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                        progressDialog.dismiss();

                        if (response.body() != null)
                            generateRequestDataList(response.body());
                        else
                            ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetail4Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    //result emergency request
    private void generateRequestDataList(List<Result> response) {
        // Starts at 0, so an empty list shows nothing, and the last result's value wins. 1 shows
        // success, 2 shows the minimum-interval warning, any other positive value shows its
        // number, and zero or negative values show nothing.
        long returnValue = 0;
        for (Result result : response)
            returnValue = result.getReturnValue();
        if (returnValue > 0) {
            if (returnValue == 1)
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.action_request_success))
                        .setDuration(3000)
                        .green()
                        .show();
            else if (returnValue == 2)
                ChocoBar.builder().setActivity(this)
                        .setActionText("فاصله بین دو درخواست حداقل 10 دقیقه می باشد")
                        .setDuration(3000)
                        .red()
                        .show();
            else
                ChocoBar.builder().setActivity(this)
                        .setActionText("Error Number : " + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
        }

    }

    @Override
    public void onBackPressed() {
        // Returns the same launching intent, so the caller sees any rewritten StatusId. RESULT_OK
        // is set only after a successful cancel; otherwise RESULT_CANCELED is returned with the
        // same extras.
        Intent intent = getIntent();
        // hasExtra is checked before getExtras is read, so an intent without StatusId returns
        // RESULT_CANCELED instead of throwing.
        if (intent.hasExtra("StatusId") && Objects.requireNonNull(intent.getExtras()).getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER)//status=7 cancel request
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);
        // finish is called directly after setResult, so the result is set before the activity
        // closes.
        finish();
    }

    /**
     * Hides the navigation bar. With the IMMERSIVE flag it stays hidden until the user swipes in
     * from the screen edge.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
