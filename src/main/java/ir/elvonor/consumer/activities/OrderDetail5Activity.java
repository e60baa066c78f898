/*
 * Shows an order that is waiting for payment and handles its payment. It reads the order's answers
 * and the first technician from intent extras, and it offers an emergency request, cash or credit
 * payment, and an invoice preview fetched into a bottom sheet. Each server call runs through a
 * Retrofit service behind a non-cancelable progress dialog. A successful payment sets statusId to
 * DONE and opens a rating sheet whose submission is sent to RequestHCInsert. Every exit through
 * onBackPressed or the rating sheet's dismiss listener writes StatusId and isHc back into the
 * launching intent and returns RESULT_OK only when statusId is DONE. The invoice can be saved as a
 * PDF or shared as a JPEG once both storage permissions are granted.
 */
package ir.elvonor.consumer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.PreFactorViewAdapter;
import ir.elvonor.consumer.classes.ConsumerFactor;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.MyRoundedBottomSheetDialog;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.classes.Technician;
import ir.elvonor.consumer.classes.UserPaymentResult;
import ir.elvonor.consumer.constants.OrdersStatus;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.ConsumerFactorView;
import ir.elvonor.consumer.intefaces.RequestConfirmAmount;
import ir.elvonor.consumer.intefaces.RequestEmergency;
import ir.elvonor.consumer.intefaces.RequestHCInsert;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static ir.elvonor.consumer.classes.FormatHelper.familyName;
import static ir.elvonor.consumer.classes.FormatHelper.formatAmount;
import static ir.elvonor.consumer.classes.FormatHelper.toPersianNumber;

/**
 * Suppresses the lint warning about switching on resource ids, which the popup menu handler does
 * with R.id values.
 */
@SuppressLint("NonConstantResourceId")
public class OrderDetail5Activity extends AppCompatActivity {

    /**
     * Request code used when the app settings screen is opened from the permission dialog.
     * onActivityResult reacts only to WALLET_ACTIVITY, so coming back from settings changes
     * nothing here.
     */
    private static final int REQUEST_PERMISSION_SETTINGS = 101;
    /**
     * Request code for the wallet screen. On return, onActivityResult checks the stored result
     * with readResult to decide whether the order now counts as paid.
     */
    private static final int WALLET_ACTIVITY = 7;
    /**
     * Assigned in onCreate from the "orderList" extra and read again by
     * generateUserPaymentResultList, so the rating sheet can rebuild the same summary after
     * payment.
     */
    private ArrayList<Order> orderList;
    /**
     * Question and answer rows shown in the first recycler. Type 13 answers are routed to the date
     * label, so they are never added here.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * First entry of the "TechnicianList" extra, assigned inside the tv_detail_desc expression in
     * onCreate. It supplies the cost, the user's credit, the name, the picture and the score, so
     * every listener that reads it depends on that assignment running first.
     */
    private Technician technician;
    /**
     * Holds whichever confirm dialog was built most recently. Each dialog builder overwrites it,
     * so every close or cancel button dismisses the latest dialog, not necessarily the one it
     * belongs to.
     */
    private MaterialDialog messageDialog;
    /**
     * Invoice menu icon. Kept as a field so onRequestPermissionsResult can re-click it once
     * permission is granted.
     */
    private ImageView imgFactorMenu;
    /**
     * Rating bottom sheet built after payment. HappyCallCheckValidation anchors its error bar on
     * this dialog's window, so it must exist before validation runs.
     */
    private MyRoundedBottomSheetDialog dialog;
    /**
     * Sent back to the caller as "isHc". It becomes true only after the server reports a rating
     * was stored, or had already been stored, and is reset to false after a wallet payment.
     */
    private boolean isHc = false;
    /**
     * Starts as the "StatusId" extra and is set to OrdersStatus.DONE after a confirmed payment.
     * Both exit paths read it to choose between RESULT_OK and RESULT_CANCELED.
     */
    private int statusId;
    /**
     * Overlay shown behind the invoice sheet. Tapping it hides the sheet, and the sheet callback
     * hides it again whenever the sheet reaches the hidden state.
     */
    private View disableScreen;
    /**
     * Behavior of the invoice sheet. generateConsumerFactorList expands it, while the overlay and
     * a drag-to-hide close it.
     */
    private BottomSheetBehavior<?> BottomSheet1;
    private RelativeLayout rlBottomSheetFactorView;
    /**
     * Preferences file "permsStatus", which records whether storage permissions were requested
     * before. It is assigned only in generateConsumerFactorList, which runs before the popup that
     * calls requestAppPermissions can exist.
     */
    private SharedPreferences drawInvoicePermissions;
    /**
     * Replaced by a new PopupMenu on each tap of the invoice menu icon.
     */
    private PopupMenu popup;

    /**
     * Request code for the storage permission request. onRequestPermissionsResult ignores every
     * other code.
     */
    private final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Index 0 is read storage and index 1 is write storage. Index 0 also serves as the preference
     * key for "already requested".
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Builds the whole screen from intent extras. Nearly all views and listeners are set up only
     * when a "StatusId" extra is present; otherwise only an invalid-input bar is shown.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n", "ClickableViewAccessibility", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_5);

        // Draws the drawable as the root layout background; the same drawable is drawn at the foot
        // of the exported invoice.
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        // Keeps the keyboard hidden on entry and pans the window instead of resizing the layout
        // when the keyboard does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Registers this screen with the page guide under its class name and a Persian page title.
        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(this.getClass().getName(), "صفحه جزییات سفارش (منتظر پرداخت)", true), this);
        // Custom back control. It routes through onBackPressed, so the status and rating flag are
        // returned to the caller.
        final RippleView btn_back = (RippleView) findViewById(R.id.btn_back);  //Back Button
        btn_back.setOnClickListener(view -> {
            // Disabled for 3 seconds so a double tap cannot call onBackPressed twice.
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            onBackPressed();
        });

        //Initialize Views
        final TextView tv_service_type = findViewById(R.id.tv_service_type);
        final TextView tv_root_service_type;
        final TextView tv_detail_desc;

        final TextView tv_cost;
        final TextView tv_date_time;
        final TextView tv_request_no;

        // requireNonNull makes a missing "ServiceType" extra throw here, before any other setup.
        // The next line hides the label when the extra is an empty string.
        tv_service_type.setText(toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ServiceType"))));
        tv_service_type.setVisibility(Objects.equals(getIntent().getStringExtra("ServiceType"), "") ? View.GONE : View.VISIBLE);

        // Every view below is wired only when the launcher passed "StatusId". getInt returns 0 if
        // the stored value is not an int.
        if (getIntent().hasExtra("StatusId")) {
            statusId = Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId");
            tv_detail_desc = findViewById(R.id.tv_detail_desc);
            tv_root_service_type = findViewById(R.id.tv_root_service_type);
            tv_cost = findViewById(R.id.tv_cost);
            tv_date_time = findViewById(R.id.tv_date_time);
            tv_request_no = findViewById(R.id.tv_request_no);

            final ImageView img_add = findViewById(R.id.img_add);
            final ImageView img_hide = findViewById(R.id.img_hide);
            final RippleView btn_show_detail = findViewById(R.id.btn_show_detail);
            final ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);

            // Shows the price string from the "Price" extra exactly as given, without formatting.
            // The description below formats the technician's suggested cost instead.
            tv_cost.setText(getIntent().getStringExtra("Price"));

            // The details start collapsed. The toggle shows img_add while expanded and img_hide
            // while collapsed.
            expandableLayout.collapse();
            btn_show_detail.setOnClickListener(view -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });

            // Both the order list and the technician list come from this same bundle, so both must
            // be Serializable extras of the launching intent.
            Bundle bundle = getIntent().getExtras();
            // Stores the list in orderList while iterating it. Each order overwrites the service
            // type and request number labels, so the last order's values are the ones shown.
            for (Order order : Objects.requireNonNull(orderList = (ArrayList<Order>) Objects.requireNonNull(bundle).getSerializable("orderList"))) {
                // Keeps the text after the last "-". For "Home - Plumbing" lastIndexOf returns 5,
                // so the label shows "Plumbing"; with no "-" lastIndexOf is -1 and substring(0)
                // keeps the whole string.
                tv_root_service_type.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tv_request_no.setText(String.format("شماره سفارش : %s", toPersianNumber(order.getRequestNo())));
                // Type 13 answers fill the date and time label, with the word "ساعت" replaced by a
                // comma. Every other answer becomes a row in the recycler.
                if (order.getQuestionTypeId() == 13) { //زمان
                    tv_date_time.setText(toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                } else {
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
                }
            }

            //initialize recyclerView
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            // The list's size does not change after the adapter is set, so fixed size spares
            // layout passes on item updates.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            // The adapter receives the list after the loop has filled it, so no change
            // notification is needed.
            PreFactorViewAdapter mAdapter = new PreFactorViewAdapter(questionAnswerList);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            // Also assigns the technician field as the first element of "TechnicianList". A
            // missing extra throws at requireNonNull, and an empty list throws at get(0).
            tv_detail_desc.setText(String.format("سفارش درخواستی با مبلغ قابل پرداخت %s تومان انجام شده است.\nلطفا نسبت به پرداخت آن اقدام نمایید.", toPersianNumber(formatAmount((technician = (Technician) ((ArrayList<?>) Objects.requireNonNull(bundle).getSerializable("TechnicianList")).get(0)).getSuggestedCost()))));

            //BottomSheetFactorView
            rlBottomSheetFactorView = findViewById(R.id.bottom_sheet);
            // The sheet starts hidden, and skipCollapsed makes it move straight between expanded
            // and hidden.
            BottomSheet1 = BottomSheetBehavior.from(rlBottomSheetFactorView);
            BottomSheet1.setState(BottomSheetBehavior.STATE_HIDDEN);
            BottomSheet1.setSkipCollapsed(true);
            disableScreen = findViewById(R.id.bg);
            // Tapping the dimmed overlay closes the sheet if it is open and always hides the
            // overlay.
            disableScreen.setOnClickListener(view -> {
                if (BottomSheet1.getState() != BottomSheetBehavior.STATE_HIDDEN)
                    BottomSheet1.setState(BottomSheetBehavior.STATE_HIDDEN);
                disableScreen.setVisibility(View.GONE);
            });
            // Keeps the overlay in step when the user drags the sheet away instead of tapping the
            // overlay.
            BottomSheet1.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        disableScreen.setVisibility(View.GONE);
                    }
                }

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // Installed again on every slide step. It returns true, consuming the event,
                    // for every action except ACTION_UP, so only the release reaches the sheet's
                    // own touch handling.
                    bottomSheet.setOnTouchListener((view, motionEvent) -> {
                        return motionEvent.getActionMasked() != MotionEvent.ACTION_UP;
                    });
                }
            });
            //end BottomSheetFactorView

            //مشاهده پیش فاکتور
            final RippleView btn_order_factor_view = findViewById(R.id.btn_order_factor_view);
            // Disabled for 2 seconds to avoid duplicate invoice requests. The sheet is made
            // visible at once but expands only when generateConsumerFactorList receives a
            // non-empty reply.
            btn_order_factor_view.setOnClickListener(view -> {
                btn_order_factor_view.setEnabled(false);
                new Handler().postDelayed(() -> btn_order_factor_view.setEnabled(true), 2000);
                if (isInternetOn(OrderDetail5Activity.this)) {
                    rlBottomSheetFactorView.setVisibility(View.VISIBLE);
                    // Bundle.getLong returns 0 when "RequestId" is absent, so a missing id is sent
                    // to the server as 0.
                    getFactorDetail(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"));
                } else {
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                }
            });

            // Technician card, filled from the technician field assigned above.
            final TextView tv_technician_name = findViewById(R.id.tv_technician_name);
            final TextView tv_technician_family = findViewById(R.id.tv_technician_family);
            final RatingBar rb_score = findViewById(R.id.rb_score);
            final ImageView img_tech_profile = findViewById(R.id.img_tech_profile);

            // The part of the technician name before "_" is shown as the first name and the part
            // after as the family name, which is empty when there is no "_".
            tv_technician_name.setText(technician.getTechName().trim().split("_")[0]);
            // familyName receives the untrimmed full name, while the first name above is taken
            // from the trimmed name.
            tv_technician_family.setText(familyName(technician.getTechName()));
            // The score is divided by 20 to fit the rating bar, so a score of 80 shows as 4.0
            // stars. The inverse factor is applied when a rating is sent.
            rb_score.setRating(technician.getTechnicianScore() / 20.0F);

            // Evicts the cached image and loads with NO_CACHE on both memory and network, so a
            // replaced profile picture is fetched again each time. The nopicture image covers both
            // loading and failure.
            Picasso.get().invalidate(technician.getTechPic());
            Picasso.get().load(technician.getTechPic()).placeholder(R.mipmap.nopicture)
                    .error(R.mipmap.nopicture)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(img_tech_profile);

            final TextView tv_tech_price = findViewById(R.id.tv_tech_price);
            // Formats the suggested cost with grouping and Persian digits and appends the toman
            // unit.
            tv_tech_price.setText(String.format("%s تومان", toPersianNumber(formatAmount(technician.getSuggestedCost()))));

            //EmergencyLayout
            final RippleView btn_emergency_call = findViewById(R.id.btn_emergency_call);
            // Opens a confirmation dialog before sending an emergency request. Unlike the payment
            // buttons, no connectivity check is done before RegisterRequest.
            btn_emergency_call.setOnClickListener(view -> {

                // Disabled for 3 seconds so a double tap cannot stack two dialogs.
                btn_emergency_call.setEnabled(false);
                new Handler().postDelayed(() -> btn_emergency_call.setEnabled(true), 3000);

                View dialogView = getLayoutInflater().inflate(R.layout.emergency_dialog, null);

                final JustifiedTextView tv_title = dialogView.findViewById(R.id.tv_title);
                tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

                // The user's first name and two string resources surround a phrase coloured red
                // through Html markup. SPANNABLE keeps the styled spans.
                tv_title.setText(Html.fromHtml(getIntent().getStringExtra("FirstName")
                        + " " + getResources().getString(R.string.emergency_title_1) + "<font color='red'>" + " موقعیت اضطراری " + "</font>"
                        + getResources().getString(R.string.emergency_title_2)), TextView.BufferType.SPANNABLE);

                final RippleView btn_close = dialogView.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                final RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
                // Dismisses the dialog before starting the request, so only the progress dialog
                // from RegisterRequest stays on screen.
                btn_confirm.setOnClickListener(v -> {
                    btn_confirm.setEnabled(false);

                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();

                    RegisterRequest();
                });

                final RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                // Each dialog wraps the inflated layout in a MaterialDialog whose window
                // background is transparent, so only the layout's own shape shows.
                MaterialDialog.Builder messageDialogBuilder = new MaterialDialog.Builder(this).customView(dialogView, false);
                messageDialog = messageDialogBuilder.build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
            //end EmergencyLayout

            //پرداخت نقدی
            final RippleView btn_cash_payment = findViewById(R.id.btn_cash_payment);
            // Cash payment asks for confirmation first. The payment goes through paymentOperation
            // with the suggested cost as the amount.
            btn_cash_payment.setOnClickListener(view -> {

                View dialogView = getLayoutInflater().inflate(R.layout.payment_dialog, null);

                final RippleView btn_close = dialogView.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                final JustifiedTextView tv_title = dialogView.findViewById(R.id.tv_title);
                tv_title.setText(Html.fromHtml(getIntent().getStringExtra("FirstName")
                        + " " + getResources().getString(R.string.payment_title_1) + "<font color='red'>" + " پرداخت مبلغ " + "</font>"
                        + getResources().getString(R.string.payment_title_2)), TextView.BufferType.SPANNABLE);
                tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

                final RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(v -> {
                    btn_confirm.setEnabled(false);

                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();

                    // Connectivity is checked when the user confirms, not when the dialog opens.
                    // getExtras is not null-checked here because onCreate has already required it.
                    if (isInternetOn(this))
                        paymentOperation(getIntent().getExtras().getLong("RequestId"), technician.getSuggestedCost(), 1);//1 ==> نقدی
                    else
                        ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                });

                final RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                MaterialDialog.Builder messageDialogBuilder = new MaterialDialog.Builder(this).customView(dialogView, false);
                messageDialog = messageDialogBuilder.build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
            //end پرداخت نقدی

            //پرداخت اعتباری
            final RippleView btn_credit_payment = findViewById(R.id.btn_credit_payment);
            // Credit payment compares the suggested cost with the user's credit held on the
            // technician record, and picks between a confirm dialog and a top-up dialog.
            btn_credit_payment.setOnClickListener(view -> {

                // A cost of zero or less skips both dialogs and shows that payment is not
                // possible.
                if (technician.getSuggestedCost() > 0) {

                    // Enough credit when cost <= credit. For example, a cost of 150000 with a
                    // credit of 150000 qualifies and sends payment method 2.
                    if (technician.getSuggestedCost() <= technician.getUserCreditAmount()) {//مبلغ کافی است

                        View dialogView = getLayoutInflater().inflate(R.layout.payment_dialog, null);

                        final RippleView btn_close = dialogView.findViewById(R.id.btn_close);
                        btn_close.setOnClickListener(v -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });

                        final JustifiedTextView tv_title = dialogView.findViewById(R.id.tv_title);
                        // Builds the title from three string resources with the formatted cost
                        // between the second and third, spaced with three blanks on each side.
                        tv_title.setText(Html.fromHtml(getIntent().getStringExtra("FirstName")
                                        + " " + getResources().getString(R.string.credit_payment_title_1)
                                        + "<font color='red'>" + " اتمام کار " + "</font>"
                                        + getResources().getString(R.string.credit_payment_title_2)
                                        + "   " + toPersianNumber(formatAmount(technician.getSuggestedCost())) + "   "
                                        + getResources().getString(R.string.credit_payment_title_3)),
                                TextView.BufferType.SPANNABLE);
                        tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

                        final RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
                        btn_confirm.setOnClickListener(v -> {
                            btn_confirm.setEnabled(false);

                            new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();

                            if (isInternetOn(this))
                                paymentOperation(getIntent().getExtras().getLong("RequestId"), technician.getSuggestedCost(), 2);//2 ==> اعتباری
                            else
                                ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                        });

                        final RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(v -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });

                        MaterialDialog.Builder messageDialogBuilder = new MaterialDialog.Builder(this).customView(dialogView, false);
                        messageDialog = messageDialogBuilder.build();
                        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        messageDialog.show();

                    } else {//مبلغ کافی نیست

                        // Shortfall case: the dialog states cost minus credit. For a cost of
                        // 150000 and a credit of 100000 it shows 50000.
                        View dialogView = getLayoutInflater().inflate(R.layout.payment_dialog, null);

                        final RippleView btn_close = dialogView.findViewById(R.id.btn_close);
                        btn_close.setOnClickListener(v -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });

                        final JustifiedTextView tv_title = dialogView.findViewById(R.id.tv_title);
                        tv_title.setText(Html.fromHtml(getIntent().getStringExtra("FirstName")
                                        + " " + getResources().getString(R.string.credit_payment_error_title_1) + "  "
                                        + toPersianNumber(formatAmount(technician.getSuggestedCost() - technician.getUserCreditAmount()))
                                        + "  " + getResources().getString(R.string.credit_payment_error_title_2)),
                                TextView.BufferType.SPANNABLE);
                        tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

                        ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("افزایش اعتبار");

                        // Instead of paying, confirm opens the wallet screen to top up credit.
                        final RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
                        btn_confirm.setOnClickListener(v -> {
                            btn_confirm.setEnabled(false);

                            new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();

                            // Passes the user's identity and city fields through from this
                            // activity's own extras. getInt returns 0 if "CityId" is missing.
                            Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));

                            // MustPay is the same difference shown in the dialog, and FinalPrice
                            // is the full suggested cost. With 150000 and 100000 these are 50000
                            // and 150000.
                            intent.putExtra("CreditAmount", technician.getUserCreditAmount());
                            intent.putExtra("MustPay", technician.getSuggestedCost() - technician.getUserCreditAmount());
                            intent.putExtra("FinalPrice", technician.getSuggestedCost());

                            intent.putExtra("RequestId", getIntent().getExtras().getLong("RequestId"));
                            // Started for a result with WALLET_ACTIVITY, so onActivityResult can
                            // check payment when the wallet screen closes.
                            startActivityForResult(intent, WALLET_ACTIVITY);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            // Clears stored result 1 as soon as the wallet is launched, so a value
                            // left from an earlier run is not read as a fresh payment on return.
                            deleteResult();
                        });

                        final RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(v -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });

                        MaterialDialog.Builder messageDialogBuilder = new MaterialDialog.Builder(this).customView(dialogView, false);
                        messageDialog = messageDialogBuilder.build();
                        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        messageDialog.show();
                    }
                } else
                    ChocoBar.builder().setActivity(this).setActionText(" امکان پرداخت وجود ندارد ").setDuration(3000).red().show();
            });
            //end پرداخت اعتباری
        } else
            ChocoBar.builder().setActivity(this).setActionText(" اطلاعات ورودی معتبر نمی باشد ").setDuration(3000).red().show();
    }

    // メソッド: ネットワーク接続状態の確認
    private boolean isInternetOn(Context context) {
        // Reports true only when an active network exists and is connected. A null NetworkInfo
        // gives false, and any exception gives false and also shows a connection-error bar.
        boolean isInternetOn;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isInternetOn = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            isInternetOn = false;
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return isInternetOn;
    }

    //ثبت درخواست اضطراری
    private void RegisterRequest() {
        // A full-screen progress dialog that the user cannot cancel. Both callbacks dismiss it
        // first, so it never outlives the call.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The Retrofit instance is shared; create builds a proxy for the RequestEmergency
        // interface on every call.
        RequestEmergency service = RetrofitClientInstance.getRetrofitInstance().create(RequestEmergency.class);
        // Sends the user's mobile number and id from the intent extras together with fixed values;
        // getLong yields 0 if "UserId" is missing.
        Call<List<Result>> call = service.sendParameters(
                1, getIntent().getStringExtra("MobileNumber"),
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                1, "ثبت از طریق اندروید", "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can touch views.
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                // A null body, for example on an error HTTP status, shows a connection error and
                // does not reach generateRequestDataList.
                if (response.body() != null)
                    generateRequestDataList(response.body());
                else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                // Network or conversion failures end here and show only a short retry toast.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }//end ثبت درخواست اضطراری

    /**
     * Reads the emergency result. When the list has several entries, only the last return value
     * counts; an empty list leaves 0.
     */
    private void generateRequestDataList(List<Result> requestDataArray) {
        long reqId = 0;
        for (Result myOrder : requestDataArray) {
            reqId = myOrder.getReturnValue();
        }

        // Zero and negative values show nothing. 1 is success, 2 means the previous request was
        // under ten minutes ago, and any other positive value is shown as an error number.
        if (reqId > 0) {
            if (reqId == 1) {
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_request_success)).setDuration(3000).green().show();
            } else if (reqId == 2)
                ChocoBar.builder().setActivity(this).setActionText("فاصله بین دو درخواست حداقل 10 دقیقه می باشد").setDuration(3000).red().show();
            else
                ChocoBar.builder().setActivity(this).setActionText("Error Number : " + reqId).setDuration(3000).red().show();
        }
    }

    //دریافت اطلاعات فاکتور
    private void getFactorDetail(long requestId) {
        // Same progress dialog pattern as RegisterRequest, dismissed in both callbacks.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ConsumerFactorView service = RetrofitClientInstance.getRetrofitInstance().create(ConsumerFactorView.class);
        // Only the request id is order-specific; the other arguments are fixed values passed with
        // every invoice call.
        Call<List<ConsumerFactor>> call = service.sendParameters(
                requestId, "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        // The reply is handed to generateConsumerFactorList, which expands the sheet that the
        // button already made visible.
        call.enqueue(new Callback<List<ConsumerFactor>>() {
            @Override
            public void onResponse(@NonNull Call<List<ConsumerFactor>> call, @NonNull Response<List<ConsumerFactor>> response) {
                progressDialog.dismiss();
                // A null body leaves the sheet visible but still hidden, with no content change.
                if (response.body() != null)
                    generateConsumerFactorList(response.body());
                else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<ConsumerFactor>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }//end دریافت اطلاعات فاکتور

    //generate ConsumerFactorList
    @SuppressLint({"UseCompatLoadingForDrawables", "InflateParams"})
    private void generateConsumerFactorList(List<ConsumerFactor> consumerFactorArray) {
        // An empty reply changes nothing and the sheet stays hidden. Otherwise only the first
        // invoice entry is read, both for display and for export.
        if (consumerFactorArray.size() > 0) {
            final TextView tv_full_name = this.findViewById(R.id.tv_full_name);
            final TextView tv_mobile = this.findViewById(R.id.tv_mobile);
            final TextView tv_address = this.findViewById(R.id.tv_address);
            final TextView tv_root_service_type2 = this.findViewById(R.id.tv_root_service_type2);
            final TextView tv_request_no2 = this.findViewById(R.id.tv_request_no2);
            final TextView tv_tech_name = this.findViewById(R.id.tv_tech_name);
            final TextView tv_factor_issuance_time = this.findViewById(R.id.tv_factor_issuance_time);
            final TextView tv_wage = this.findViewById(R.id.tv_wage);
            final TextView tv_consumables_price = this.findViewById(R.id.tv_consumables_price);
            final TextView tv_transportation_cost = this.findViewById(R.id.tv_transportation_cost);
            final TextView tv_other_cost = this.findViewById(R.id.tv_other_cost);
            final TextView tv_technician_description2 = this.findViewById(R.id.tv_technician_description2);
            final TextView tv_discount_price = this.findViewById(R.id.tv_discount_price);
            final TextView tv_final_price = this.findViewById(R.id.tv_final_price);
            final TextView tv_payment_type = this.findViewById(R.id.tv_payment_type);
            final TextView tv_request_time = this.findViewById(R.id.tv_request_time);

            tv_full_name.setText(consumerFactorArray.get(0).getConsumerName());
            tv_mobile.setText(toPersianNumber(consumerFactorArray.get(0).getMobile()));
            // Right-aligned and vertically centred, like the request number below.
            tv_mobile.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            // A null address hides the row entirely instead of showing an empty line.
            if (consumerFactorArray.get(0).getAddressTxt() != null) {
                tv_address.setText(toPersianNumber(consumerFactorArray.get(0).getAddressTxt()));
                tv_address.setVisibility(View.VISIBLE);
            } else {
                tv_address.setVisibility(View.GONE);
            }

            tv_root_service_type2.setText(consumerFactorArray.get(0).getServiceGroupDetailTitle());
            tv_request_no2.setText(toPersianNumber(consumerFactorArray.get(0).getRequestNo()));
            tv_request_no2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            tv_tech_name.setText(consumerFactorArray.get(0).getTechnicianName());
            tv_request_time.setText(toPersianNumber(consumerFactorArray.get(0).getRequestDate()));

            // The payment-type row is visible only when the type text equals the cash label. The
            // text is set either way.
            if (consumerFactorArray.get(0).getPaymentType().equals("نقدی")) {
                findViewById(R.id.ll_payment_type).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_payment_type).setVisibility(View.GONE);
            }
            tv_payment_type.setText(consumerFactorArray.get(0).getPaymentType());

            tv_factor_issuance_time.setText(toPersianNumber(consumerFactorArray.get(0).getCreateDate()));
            // Each amount is formatted with grouping, converted to Persian digits and followed by
            // the toman unit.
            tv_wage.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactorArray.get(0).getWage()))));
            tv_consumables_price.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactorArray.get(0).getConsumablesPriceInConsumerInvoice()))));
            tv_transportation_cost.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactorArray.get(0).getTransportationCost()))));
            // otherCost, discount and final price are read as boxed numbers and converted with
            // intValue before formatting.
            tv_other_cost.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactorArray.get(0).getOtherCost().intValue()))));

            // Descriptions of three characters or fewer are hidden, as is a null one.
            if (consumerFactorArray.get(0).getTechnicianDescription() != null && consumerFactorArray.get(0).getTechnicianDescription().length() > 3) {
                tv_technician_description2.setVisibility(View.VISIBLE);
                tv_technician_description2.setText(toPersianNumber(consumerFactorArray.get(0).getTechnicianDescription()));
            } else {
                tv_technician_description2.setVisibility(View.GONE);
            }

            tv_discount_price.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactorArray.get(0).getDiscountPrice().intValue()))));
            tv_final_price.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactorArray.get(0).getFinalPrice().intValue()))));

            // Assigned here because requestAppPermissions reads it, and that method is reachable
            // only through the popup created below.
            drawInvoicePermissions = getSharedPreferences("permsStatus", MODE_PRIVATE);
            imgFactorMenu = findViewById(R.id.img_factor_menu);  //FactorMenu
            // Each tap builds a new popup, so onRequestPermissionsResult can reopen the menu
            // simply by re-clicking the icon.
            imgFactorMenu.setOnClickListener(v -> {
                popup = new PopupMenu(this, v);

                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                try {
                    // Reaches the popup's internal helper through reflection to force menu icons
                    // to show. Any failure is only logged and the menu then shows without icons.
                    Field field = PopupMenu.class.getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.save_factor_PDF:
                            if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                                // Passes the first invoice entry's fields. The boxed amounts are
                                // unboxed into the int parameters, so a null amount would throw
                                // here.
                                savePDF(consumerFactorArray.get(0).getConsumerName(), consumerFactorArray.get(0).getMobile(), consumerFactorArray.get(0).getAddressTxt(), consumerFactorArray.get(0).getServiceGroupDetailTitle(), consumerFactorArray.get(0).getRequestNo(), consumerFactorArray.get(0).getTechnicianName(), consumerFactorArray.get(0).getRequestDate(), consumerFactorArray.get(0).getCreateDate(), consumerFactorArray.get(0).getWage(), consumerFactorArray.get(0).getConsumablesPriceInConsumerInvoice(), consumerFactorArray.get(0).getTransportationCost(), consumerFactorArray.get(0).getOtherCost(), consumerFactorArray.get(0).getTechnicianDescription(), consumerFactorArray.get(0).getDiscountPrice(), consumerFactorArray.get(0).getFinalPrice());
                            } else
                                requestAppPermissions(2);//1:Share, 2:Save
                            break;
                        case R.id.share_factor_JPEG:
                            if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                                shareJPEG(consumerFactorArray.get(0).getConsumerName(), consumerFactorArray.get(0).getMobile(), consumerFactorArray.get(0).getAddressTxt(), consumerFactorArray.get(0).getServiceGroupDetailTitle(), consumerFactorArray.get(0).getRequestNo(), consumerFactorArray.get(0).getTechnicianName(), consumerFactorArray.get(0).getRequestDate(), consumerFactorArray.get(0).getCreateDate(), consumerFactorArray.get(0).getWage(), consumerFactorArray.get(0).getConsumablesPriceInConsumerInvoice(), consumerFactorArray.get(0).getTransportationCost(), consumerFactorArray.get(0).getOtherCost(), consumerFactorArray.get(0).getTechnicianDescription(), consumerFactorArray.get(0).getDiscountPrice(), consumerFactorArray.get(0).getFinalPrice());
                            } else
                                requestAppPermissions(1);//1:Share, 2:Save
                            break;
                    }
                    // Returning false leaves the item click unconsumed, which does not affect the
                    // action already started.
                    return false;
                });
                popup.show();//showing popup menu
            });

            // Expands the sheet and shows the overlay only if it is hidden. A repeat fetch while
            // it is open just refreshes the fields.
            if (BottomSheet1.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                disableScreen.setVisibility(View.VISIBLE);
                BottomSheet1.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }//end ConsumerFactorList

    //عملیات پرداخت
    private void paymentOperation(long reqId, int amount, int payMethod) {
        // Progress dialog shown while the payment is confirmed and dismissed in both callbacks.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestConfirmAmount service = RetrofitClientInstance.getRetrofitInstance().create(RequestConfirmAmount.class);
        // Sends request id, payment method and amount in that order, followed by fixed connection
        // arguments.
        Call<List<UserPaymentResult>> call = service.sendParameters(
                reqId, payMethod, amount,
                "SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER",
                "MainConStr");
        call.enqueue(new Callback<List<UserPaymentResult>>() {
            @Override
            public void onResponse(@NonNull Call<List<UserPaymentResult>> call, @NonNull Response<List<UserPaymentResult>> response) {
                progressDialog.dismiss();
                // Only the first entry's return value decides the outcome. 1 opens the rating
                // sheet at once, and 0 means the order was already completed.
                if (response.body() != null) {
                    if (response.body().get(0).getReturnValue() == 1)
                        generateUserPaymentResultList(response.body());
                    else if (response.body().get(0).getReturnValue() == 0) { //قبلا ثبت شده
                        ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText("سفارش قبلا تکمیل شده است، به کاردون امتیاز دهید").setDuration(3000).green().show();
                        // The 1.5 second delay lets the green "already completed" bar be seen
                        // before the rating sheet covers the screen.
                        new Handler().postDelayed(() -> generateUserPaymentResultList(response.body()), 1500);
                    } else {
                        ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText("خطای شماره :  " + response.body().get(0).getReturnValue()).setDuration(3000).red().show();
                        // Any other code finishes after 1.5 seconds with RESULT_CANCELED on the
                        // unchanged launching intent. This skips onBackPressed, so no StatusId or
                        // isHc extra is added.
                        new Handler().postDelayed(() -> {
                            Intent intent = OrderDetail5Activity.this.getIntent();
                            OrderDetail5Activity.this.setResult(RESULT_CANCELED, intent);
                            OrderDetail5Activity.this.finish();
                        }, 1500);
                    }
                } else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<UserPaymentResult>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }//end عملیات پرداخت

    //generate UserPaymentResultList
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n", "ClickableViewAccessibility", "InflateParams"})
    private void generateUserPaymentResultList(List<UserPaymentResult> paymentResultArray) {
        // Accepts return values 0 and 1 as paid; any other value only shows an error number.
        UserPaymentResult result = paymentResultArray.get(0);
        if (result.getReturnValue() == 0 || result.getReturnValue() == 1) {
            // Set before the sheet is built, so both the dismiss listener and onBackPressed report
            // RESULT_OK from here on.
            statusId = OrdersStatus.DONE;

            // The rating sheet repeats the order summary, the technician card and a comment field.
            // Its footer uses a separate background drawable.
            View dialogView = getLayoutInflater().inflate(R.layout.happy_call_bottom_dialog, null);
            dialogView.findViewById(R.id.rl_footer).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));

            final TextView tv_root_service_type = dialogView.findViewById(R.id.tv_root_service_type);
            final TextView tv_cost = dialogView.findViewById(R.id.tv_cost);
            final TextView tv_date_time = dialogView.findViewById(R.id.tv_date_time);
            final TextView tv_request_no = dialogView.findViewById(R.id.tv_request_no);

            final ImageView img_add = dialogView.findViewById(R.id.img_add);
            final ImageView img_hide = dialogView.findViewById(R.id.img_hide);
            final ExpandableRelativeLayout expandableLayout = dialogView.findViewById(R.id.expandable_layout);

            expandableLayout.collapse();

            // A new local list that hides the field of the same name. It is rebuilt from
            // orderList, so the sheet lists the same non-time answers as the main screen.
            List<QuestionAnswer> questionAnswerList = new ArrayList<>();

            for (Order order : Objects.requireNonNull(orderList)) {
                // As in onCreate, the last order's service type and request number are the ones
                // shown. The cost label uses the technician's cost, not the order.
                tv_root_service_type.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tv_request_no.setText(String.format("شماره سرویس : %s", toPersianNumber(order.getRequestNo())));
                tv_cost.setText(String.format("هزینه : %s تومان", toPersianNumber(formatAmount(technician.getSuggestedCost()))));
                if (order.getQuestionTypeId() == 13) { //زمان
                    tv_date_time.setText(toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                } else
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }

            //initialize recyclerView
            RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter mAdapter = new PreFactorViewAdapter(questionAnswerList);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            final TextView tv_technician_name = dialogView.findViewById(R.id.tv_technician_name);
            final TextView tv_technician_family = dialogView.findViewById(R.id.tv_technician_family);
            final ImageView img_tech_profile = dialogView.findViewById(R.id.img_tech_profile);

            // Same split as the main card: the part before "_" is the first name and familyName
            // gives the rest.
            tv_technician_name.setText(technician.getTechName().trim().split("_")[0]);
            tv_technician_family.setText(familyName(technician.getTechName()));

            // Reloads the picture without cache, as on the main card.
            Picasso.get().invalidate(technician.getTechPic());
            Picasso.get().load(technician.getTechPic()).placeholder(R.mipmap.nopicture)
                    .error(R.mipmap.nopicture)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(img_tech_profile);

            final RatingBar rb_score = dialogView.findViewById(R.id.rb_score);

            final TextInputEditText input_comment = dialogView.findViewById(R.id.input_comment);

            // Makes the field focusable on the first touch. Returning false lets the normal touch
            // handling still place the cursor.
            input_comment.setOnTouchListener((v, motionEvent) -> {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            });

            input_comment.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
            // Hides the keyboard once the comment field loses focus.
            input_comment.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            });

            // img_add, img_hide, tv_show and btn_show_detail all run the same toggle. Whichever is
            // tapped, the icons then show img_add when expanded and img_hide when collapsed.
            img_add.setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });

            img_hide.setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });

            dialogView.findViewById(R.id.tv_show).setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });

            dialogView.findViewById(R.id.btn_show_detail).setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });

            // A rating of zero is rejected. The rating times 20 is sent, so 3.5 stars becomes 70,
            // the inverse of the score/20 used for display.
            dialogView.findViewById(R.id.tv_register_hc).setOnClickListener(v -> {
                if (HappyCallCheckValidation(rb_score.getRating()))
                    registerHappyCall(Objects.requireNonNull(input_comment.getText()).toString().trim(), rb_score.getRating() * 20);
            });

            // The back control stays wired to dismiss the sheet but is hidden, so the user closes
            // the sheet by dismissing it or by submitting a rating.
            dialogView.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
            dialogView.findViewById(R.id.btn_back).setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });

            // Resolves to the two-argument dispatchTouchEvent below, because OnTouchListener
            // receives a View and a MotionEvent. It hides the keyboard on touches outside the
            // comment field.
            dialogView.setOnTouchListener(OrderDetail5Activity.this::dispatchTouchEvent);

            // Reads the display height in pixels to size the sheet.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            OrderDetail5Activity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            dialog = new MyRoundedBottomSheetDialog(this, true);
            // Window animations come from the BottomSheetDialog style.
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;

            // 95 percent of the screen height, with integer division: a 2000 pixel display gives
            // 1900.
            int peekHeight = (displayMetrics.heightPixels * 95) / 100;
            dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, peekHeight));

            // Any dismissal finishes the activity and returns the current statusId and isHc, the
            // same way onBackPressed does.
            dialog.setOnDismissListener(dialog -> {
                Intent intent = OrderDetail5Activity.this.getIntent();
                intent.putExtra("StatusId", statusId);
                intent.putExtra("isHc", isHc);
                if (statusId == OrdersStatus.DONE)
                    OrderDetail5Activity.this.setResult(RESULT_OK, intent);
                else
                    OrderDetail5Activity.this.setResult(RESULT_CANCELED, intent);
                OrderDetail5Activity.this.finish();
            });

            // The parent only exists after setContentView, so this must follow it. Setting the
            // peek height makes the sheet open at the 95 percent height.
            BottomSheetBehavior.from((View) dialogView.getParent()).setPeekHeight(peekHeight);
            dialog.show();
        } else {
            // Error number for a result other than 0 or 1.
            ChocoBar.builder().setActivity(this).setActionText("Error Number : " + result.getReturnValue()).setDuration(3000).red().show();
        }
    }//end generate UserPaymentResultList

    //ثبت اطلاعات هپی کال
    private void registerHappyCall(String dsc, float rate) {
        // Progress dialog covering the rating call and dismissed in both callbacks.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestHCInsert service = RetrofitClientInstance.getRetrofitInstance().create(RequestHCInsert.class);
        // Sends the request id, a fixed 1, the 0 to 100 rating and the trimmed comment, which may
        // be empty.
        Call<List<Result>> call = service.sendParameters(
                Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"),
                1, rate, dsc, "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                // A null body leaves the rating sheet open so the user can try again.
                if (response.body() != null)
                    generateHappyCallDataList(response.body());
                else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }//end ثبت اطلاعات هپی کال

    /**
     * As in generateRequestDataList, the last entry's return value wins and an empty list yields
     * 0.
     */
    private void generateHappyCallDataList(List<Result> happyCallDataArray) {
        long result = 0;
        for (Result insertHC : happyCallDataArray) {
            result = insertHC.getReturnValue();
        }
        // Negative results show nothing. Zero and above first dismiss any open confirm dialog.
        if (result >= 0) {
            if (messageDialog != null && messageDialog.isShowing())
                messageDialog.dismiss();

            if (result == 1) { //رکورد درج شده است
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_insert_success)).setDuration(3000).green().show();
                // 1 means stored and 0 means a rating already existed. Both set isHc and leave
                // through onBackPressed with statusId still DONE, so the caller gets RESULT_OK.
                isHc = true;
                onBackPressed();
            } else if (result == 0) {
                ChocoBar.builder().setActivity(this).setActionText("برای درخواست جاری قبلا نظر سنجی ثبت گردیده").setDuration(3000).red().show();
                isHc = true;
                onBackPressed();
            } else
                ChocoBar.builder().setActivity(this).setActionText("Error Number : " + result).setDuration(3000).red().show();
        }
    }

    /**
     * Returns false only for a zero rating. The error bar is drawn on the rating sheet's window so
     * it appears above the sheet and not behind it.
     */
    private boolean HappyCallCheckValidation(float rate) {
        boolean valid = true;
        if (rate == 0) {
            valid = false;
            ChocoBar.builder().setActivity(this).setView(Objects.requireNonNull(dialog.getWindow()).getDecorView()).setActionText("برای ثبت نظر خود، به متخصص امتیاز دهید").setDuration(3000).red().show();
        }
        return valid;
    }

    /**
     * Handles only the wallet request code. A stored result of 1 marks the order DONE, clears isHc
     * and exits with RESULT_OK through onBackPressed.
     */
    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == WALLET_ACTIVITY && readResult() == 1) {
            statusId = OrdersStatus.DONE;// پرداخت شده
            isHc = false;
            onBackPressed();
        }
    }

    private int readResult() {

        // Returns 0 when the cursor is null or any exception occurs, so failure counts as unpaid.
        int return_value = 0;
        SQLController sqlController = new SQLController(this);
        // The controller must be opened before reading and is closed in the finally block on every
        // path.
        sqlController.open();

        // Try-with-resources closes the cursor before the finally block closes the controller.
        try (Cursor cursor = sqlController.readResult(1)) {
            if (cursor != null) {
                // Looks up the "ResultValue" column by name on the cursor as returned by
                // readResult(1).
                return_value = cursor.getInt(cursor.getColumnIndex("ResultValue"));
            }
        } catch (Exception e) {
        } finally {
            sqlController.close();
        }
        return return_value;
    }

    /**
     * Removes stored results under key 1 so the next readResult does not see an old value.
     */
    private void deleteResult() {

        SQLController sqlController = new SQLController(this);
        sqlController.open();

        try {
            // A failed delete is only logged; the controller is still closed below.
            sqlController.deleteAllResult(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
    }

    /**
     * Every exit path except the payment-error branch ends here or in the sheet's dismiss
     * listener, so StatusId and isHc are always written before finishing.
     */
    @Override
    public void onBackPressed() {
        // Writes the extras into the launching intent itself and returns it as the result data.
        Intent intent = getIntent();
        intent.putExtra("StatusId", statusId);
        intent.putExtra("isHc", isHc);
        if (statusId == OrdersStatus.DONE)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);
        finish();
    }


    //Keyboard
    public boolean dispatchTouchEvent(View v, MotionEvent event) {
        // Only the down event is checked. Touching any view whose tag is not "input_comment" hides
        // the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!v.getTag().toString().equals("input_comment"))
                hideKeyboard(v);
        }
        // The event is then passed to the activity's normal dispatch, so touch handling is not
        // blocked.
        return super.dispatchTouchEvent(event);
    }

    public void hideKeyboard(View v) {
        // Hides the keyboard using the token of the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //PopupMenuItemSelected
    private void requestAppPermissions(final int thisPurpose) {
        // Chooses one of three paths. With a rationale it explains and then asks. After an earlier
        // request without a rationale it sends the user to settings. Otherwise it asks directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale
                (this, requiredPermissions[0]) ||
                ActivityCompat.shouldShowRequestPermissionRationale
                        (this, requiredPermissions[1])) {

            View dialogView = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

            ((TextView) dialogView.findViewById(R.id.tv_header_text)).setText("درخواست مجوز");

            final TextView tv_title = dialogView.findViewById(R.id.tv_title);
            tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            // Purpose 1 shows the share wording, and any other value shows the save wording.
            if (thisPurpose == 1)
                tv_title.setText("برای اشتراک گذاری فاکتور، دسترسی کارت حافظه مورد نیاز است. لطفا مجوز را تایید کنید.");
            else
                tv_title.setText("برای ذخیره فاکتور، دسترسی کارت حافظه مورد نیاز است. لطفا مجوز را تایید کنید.");

            ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("موافقم");
            ((TextView) dialogView.findViewById(R.id.tv_cancel)).setText("لغو");

            final RippleView btn_close = dialogView.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(view -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            final RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
            // Confirm is disabled for 2 seconds, closes this dialog and starts the system
            // permission request.
            btn_confirm.setOnClickListener(view -> {
                btn_confirm.setEnabled(false);
                new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 2000);

                messageDialog.dismiss();

                reqPermissions();
            });

            final RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(view -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            MaterialDialog.Builder messageDialogBuilder = new MaterialDialog.Builder(this).customView(dialogView, false);
            messageDialog = messageDialogBuilder.build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        } else {
            //Check if the permissions were already requested in a previous session
            if (drawInvoicePermissions.getBoolean(requiredPermissions[0], false)) {

                // The system will not show its own prompt here, so the dialog points the user to
                // the app's permission settings instead.
                View dialogView = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

                ((TextView) dialogView.findViewById(R.id.tv_header_text)).setText("درخواست مجوز");

                final TextView tv_title = dialogView.findViewById(R.id.tv_title);
                tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                tv_title.setText("لطفا در قسمت Permissions در تنظیمات برنامه مجوزها را فعال کنید.");

                ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("موافقم");
                ((TextView) dialogView.findViewById(R.id.tv_cancel)).setText("لغو");


                final RippleView btn_close = dialogView.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                final RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(view -> {
                    btn_confirm.setEnabled(false);

                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 2000);

                    messageDialog.dismiss();

                    // Opens this package's detail page in system settings, built from a "package"
                    // URI.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // The result comes back under REQUEST_PERMISSION_SETTINGS, which
                    // onActivityResult ignores, so the user has to tap the menu again afterwards.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
                });

                final RippleView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                MaterialDialog.Builder messageDialogBuilder = new MaterialDialog.Builder(this).customView(dialogView, false);
                messageDialog = messageDialogBuilder.build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            } else {
                //Simply Request for permission and if user denies, we handle it on callback
                reqPermissions();
            }
        }
        //Update the preference and set the value to true
        SharedPreferences.Editor editor = drawInvoicePermissions.edit();
        // Set after every call, whichever branch ran. The first time the flag is false, so the
        // plain request is sent; later calls without a rationale take the settings path.
        editor.putBoolean(requiredPermissions[0], true);
        editor.apply();
    }

    /**
     * Asks for both storage permissions together under PERMISSION_REQUEST_CODE.
     */
    private void reqPermissions() {
        ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stays false unless every result is granted. An empty results array, as for a cancelled
        // request, also leaves it false.
        boolean granted = false;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                // Re-clicking the icon reopens the popup menu. The user picks save or share again,
                // since the chosen action is not remembered.
                imgFactorMenu.performClick();
            } else {
                ChocoBar.builder().setActivity(this).setActionText("مجوزها تایید نشدند").setDuration(3000).red().show();
            }
        }
    }

    /**
     * Draws the invoice onto a 1200 by 1800 bitmap with the same coordinates savePDF uses, writes
     * it as a JPEG in the app's external cache and hands it to a share chooser.
     */
    private void shareJPEG(String consumerName, String mobile, String address, String serviceTitle, String requestNo, String technicianName, String requestDate, String createDate, int wage, int consumablesPrice, int transportationCost, int otherCost, String technicianDesc, int discountPrice, int finalPrice) {
        VectorDrawableCompat vECTORDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_ft_menu, null);

        // The page size matches savePDF's 1200 by 1800 PDF page, so both exports share one layout.
        int h = 1800; // Height of Canvas
        int w = 1200; // Width of Canvas

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint myPaint = new Paint();
        Canvas myCanvas = new Canvas(bitmap);

        // A new ARGB bitmap is transparent, and JPEG has no alpha, so the page is filled white
        // first.
        myCanvas.drawColor(getResources().getColor(R.color.colorWhite));

        // Half of the 1200 pixel width, used with CENTER alignment for the title.
        int CANVAS_CENTER = 600;
        myPaint.setTextAlign(Paint.Align.CENTER);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(40);
        myCanvas.drawText("رسید سفارش", CANVAS_CENTER, 60, myPaint);

        //Right
        int PAGE_WIDTH = 1140;
        // Right-aligned text ends at x 1140, mirroring the 60 pixel left margin used by
        // left-aligned text at x 60.
        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(30);
        // Drops the first character of the service title before drawing it.
        myCanvas.drawText(serviceTitle.substring(1), PAGE_WIDTH, 160, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText(toPersianNumber(requestDate), 60, 160, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        // Rows of paired text sit at baselines 160, 260, 360 and 460, with right-aligned labels on
        // the right and left-aligned values on the left.
        myCanvas.drawText("نام و نام خانوادگی: " + consumerName, PAGE_WIDTH, 260, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("شماره تلفن همراه: " + toPersianNumber(mobile), 60, 260, myPaint);

        //Right
        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("نام متخصص: " + technicianName, PAGE_WIDTH, 360, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("کد پیگیری: " + toPersianNumber(requestNo), 60, 360, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("آدرس:", PAGE_WIDTH, 460, myPaint);

        //Right
        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(26);
        // Addresses longer than 80 characters are cut to the first 80 and followed by " ...". The
        // text is not wrapped, so a longer line would run past the frame. A null address leaves
        // the space after the label empty.
        if (address != null && address.length() > 80)
            myCanvas.drawText(toPersianNumber(address.substring(0, 80) + " ..."), 1050, 460, myPaint);
        else if (address != null)
            myCanvas.drawText(toPersianNumber(address), 1050, 460, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        // Cost labels end at x 1000 and their amounts start at x 200, at baselines 570, 660, 750
        // and 840, 90 apart except the first gap.
        myCanvas.drawText("دستمزد متخصص", 1000, 570, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        // A zero amount is drawn as a dash followed by spaces instead of "0 toman".
        if (wage == 0) {
            myCanvas.drawText("ـ         ", 200, 570, myPaint);
        } else
            myCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(wage))), 200, 570, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("هزینه لوازم استفاده شده", 1000, 660, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        if (consumablesPrice == 0) {
            myCanvas.drawText("ـ         ", 200, 660, myPaint);
        } else
            myCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(consumablesPrice))), 200, 660, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("هزینه حمل و نقل (انتقال به کارگاه)", 1000, 750, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        if (transportationCost == 0) {
            myCanvas.drawText("ـ         ", 200, 750, myPaint);
        } else
            myCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(transportationCost))), 200, 750, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        myCanvas.drawText("سایر هزینه ها", 1000, 840, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        if (otherCost == 0) {
            myCanvas.drawText("ـ         ", 200, 840, myPaint);
        } else
            myCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(otherCost))), 200, 840, myPaint);

        // Stays 0 without a description. With one it becomes the wrapped text height plus 20,
        // which pushes the discount, total and frame down.
        float currentY = 0;
        if (technicianDesc != null && !technicianDesc.equals("")) {

            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(22);
            textPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
            textPaint.setColor(Color.BLACK);

            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // StaticLayout draws at the canvas origin, so the canvas is moved to (200, 880) for
            // the text and moved back right after.
            myCanvas.translate(200, 880);
            // Wraps the description to 780 pixels at text size 22. If the layout is 90 pixels
            // high, currentY becomes 110, so the discount sits at 1040, the total at 1130 and the
            // frame ends at 1190.
            StaticLayout staticLayout = new StaticLayout(technicianDesc, textPaint, 780, alignment, 1.0f, 0.0f, false);
            staticLayout.draw(myCanvas);
            currentY = staticLayout.getHeight();
            myCanvas.translate(-200, -880);
            currentY += 20;
        }

        //right
        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        // The discount and total baselines are offset by currentY, so they start at 930 and 1020
        // when there is no description.
        myCanvas.drawText("تخفیف", 1000, currentY + 930, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(28);
        if (discountPrice == 0) {
            myCanvas.drawText("ـ         ", 200, currentY + 930, myPaint);
        } else
            myCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(discountPrice))), 200, currentY + 930, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(32);
        myCanvas.drawText("مبلغ قابل پرداخت", 1000, currentY + 1020, myPaint);

        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        myPaint.setTextSize(32);
        if (finalPrice == 0) {
            // A zero total shows the digit zero in Persian after leading spaces, unlike the dash
            // used for other zero amounts.
            myCanvas.drawText("         " + toPersianNumber("0"), 200, currentY + 1020, myPaint);
        } else
            myCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(finalPrice))), 200, currentY + 1020, myPaint);

        float rectMax;
        // The frame bottom is fixed at 1250 without a description, or currentY plus 1080 with one,
        // which is 60 below the total's baseline.
        if (currentY == 0) {
            rectMax = 1250;
        } else
            rectMax = currentY + 1080;

        // The frame is inset 30 pixels from the sides and starts at y 90, below the title drawn at
        // 60.
        RectF myRect = new RectF(30f, 90f, 1170f, rectMax);
        // The paint switches to stroke here. Every text draw is already done, so only the frame
        // uses the outline style.
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(2);
        myPaint.setColor(Color.BLACK);
        myCanvas.drawRoundRect(myRect, 15f, 15f, myPaint);

        //draw background icon
        Objects.requireNonNull(vECTORDrawableCompat).setBounds(0, 1380, 1200, 1800);
        // The icon fills the bottom band from y 1380 to 1800 across the full width.
        vECTORDrawableCompat.draw(myCanvas);

        // Storage Directory
        File tempDir = new File(getExternalCacheDir(), "Invoice/");
        // Files are kept in an "Invoice" folder under the app's external cache, which mkdirs
        // creates on first use.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Deletes every earlier file in the folder, so only the invoice being shared remains.
        File[] tempFiles = tempDir.listFiles();
        if (tempFiles != null) {
            for (File mFile : tempFiles) {
                mFile.delete();
            }
        }

        // The file name carries the request number, so sharing the same order again writes to the
        // same name.
        File file = new File(tempDir, "C-inv_" + requestNo + ".jpeg");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. The stream is closed by try-with-resources.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or partial image is not shared.
            Toast.makeText(this, "مشکلی پیش آمده، با مدیر سیستم تماس بگیرید", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority string must match the FileProvider declared for this app, or getUriForFile
        // throws.
        Uri photoURI = FileProvider.getUriForFile(this, "ir.elvonor.consumer.provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The grant flag gives the receiving app read access to this one content URI.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//Read Permission for app which you share to
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        shareIntent.setType("image/jpeg");//Share the factor image (JPEG)
        try {
            // Wrapped in a chooser so the user picks the target app. A missing handler shows the
            // same error toast as a write failure.
            startActivity(Intent.createChooser(shareIntent, "Share Factor Via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "مشکلی پیش آمده، با مدیر سیستم تماس بگیرید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the same layout as shareJPEG onto a single 1200 by 1800 PDF page and writes it to a
     * folder under the public Downloads directory. Success shows a green bar.
     */
    private void savePDF(String consumerName, String mobile, String address, String serviceTitle, String requestNo, String technicianName, String requestDate, String createDate, int wage, int consumablesPrice, int transportationCost, int otherCost, String technicianDesc, int discountPrice, int finalPrice) {

        PdfDocument pdfDocument = new PdfDocument();
        VectorDrawableCompat vECTORDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_ft_menu, null);

        Paint pdfPaint = new Paint();
        // One page of 1200 by 1800 units, numbered 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1200, 1800, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        // No white fill here; the PDF page has no bitmap background to clear.
        Canvas pdfCanvas = page.getCanvas();

        int CANVAS_CENTER = 600;
        pdfPaint.setTextAlign(Paint.Align.CENTER);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(40);
        pdfCanvas.drawText("رسید سفارش", CANVAS_CENTER, 60, pdfPaint);

        //Right
        int PAGE_WIDTH = 1140;
        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(30);
        // Same first-character trim of the service title as in shareJPEG.
        pdfCanvas.drawText(serviceTitle.substring(1), PAGE_WIDTH, 160, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText(toPersianNumber(requestDate), 60, 160, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("نام و نام خانوادگی: " + consumerName, PAGE_WIDTH, 260, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("شماره تلفن همراه: " + toPersianNumber(mobile), 60, 260, pdfPaint);

        //Right
        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("نام متخصص: " + technicianName, PAGE_WIDTH, 360, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("کد پیگیری: " + toPersianNumber(requestNo), 60, 360, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("آدرس:", PAGE_WIDTH, 460, pdfPaint);

        //Right
        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(26);
        // The address is cut at 80 characters as in shareJPEG, and a null address draws nothing.
        if (address != null && address.length() > 80)
            pdfCanvas.drawText(toPersianNumber(address.substring(0, 80) + " ..."), 1050, 460, pdfPaint);
        else if (address != null)
            pdfCanvas.drawText(toPersianNumber(address), 1050, 460, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("دستمزد متخصص", 1000, 570, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        if (wage == 0) {
            pdfCanvas.drawText("ـ         ", 200, 570, pdfPaint);
        } else
            pdfCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(wage))), 200, 570, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("هزینه لوازم استفاده شده", 1000, 660, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        if (consumablesPrice == 0) {
            pdfCanvas.drawText("ـ         ", 200, 660, pdfPaint);
        } else
            pdfCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(consumablesPrice))), 200, 660, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("هزینه حمل و نقل (انتقال به کارگاه)", 1000, 750, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        if (transportationCost == 0) {
            pdfCanvas.drawText("ـ         ", 200, 750, pdfPaint);
        } else
            pdfCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(transportationCost))), 200, 750, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("سایر هزینه ها", 1000, 840, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        if (otherCost == 0) {
            pdfCanvas.drawText("ـ         ", 200, 840, pdfPaint);
        } else
            pdfCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(otherCost))), 200, 840, pdfPaint);

        float currentY = 0;
        // The description block wraps the same way as in shareJPEG and shifts the rows below it by
        // currentY.
        if (technicianDesc != null && !technicianDesc.equals("")) {

            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(22);
            textPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
            textPaint.setColor(Color.BLACK);

            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // The canvas is moved for the StaticLayout and moved back before later rows are drawn.
            pdfCanvas.translate(200, 880);
            StaticLayout staticLayout = new StaticLayout(technicianDesc, textPaint, 780, alignment, 1.0f, 0.0f, false);
            staticLayout.draw(pdfCanvas);
            currentY = staticLayout.getHeight();
            pdfCanvas.translate(-200, -880);
            currentY += 20;
        }

        //right
        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        pdfCanvas.drawText("تخفیف", 1000, currentY + 930, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(28);
        if (discountPrice == 0) {
            pdfCanvas.drawText("ـ         ", 200, currentY + 930, pdfPaint);
        } else
            pdfCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(discountPrice))), 200, currentY + 930, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.RIGHT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(32);
        pdfCanvas.drawText("مبلغ قابل پرداخت", 1000, currentY + 1020, pdfPaint);

        pdfPaint.setTextAlign(Paint.Align.LEFT);
        pdfPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        pdfPaint.setTextSize(32);
        if (finalPrice == 0) {
            pdfCanvas.drawText("         " + toPersianNumber("0"), 200, currentY + 1020, pdfPaint);
        } else
            pdfCanvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(finalPrice))), 200, currentY + 1020, pdfPaint);

        float rectMax;
        // Same frame rule as the image: bottom at 1250 without a description, otherwise currentY
        // plus 1080.
        if (currentY == 0) {
            rectMax = 1250;
        } else
            rectMax = currentY + 1080;

        RectF myRect = new RectF(30f, 90f, 1170f, rectMax);
        pdfPaint.setStyle(Paint.Style.STROKE);
        pdfPaint.setStrokeWidth(2);
        pdfPaint.setColor(Color.BLACK);
        pdfCanvas.drawRoundRect(myRect, 15f, 15f, pdfPaint);

        //draw background icon
        Objects.requireNonNull(vECTORDrawableCompat).setBounds(0, 1380, 1200, 1800);
        // The icon is drawn last, so it sits above the frame's bottom edge area.
        vECTORDrawableCompat.draw(pdfCanvas);

        // The page must be finished before writeTo, which only writes finished pages.
        pdfDocument.finishPage(page);

        try {
            // A folder under the public Downloads directory, created on first save.
            File factorFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ElvonorFactor");
            if (!factorFolder.exists())
                factorFolder.mkdirs();

            // Saving the same order again overwrites the earlier PDF of that request number.
            File factor = new File(factorFolder, "C-Inv_" + requestNo + ".pdf");
            // The output stream is closed by try-with-resources before the success bar is shown.
            try (FileOutputStream out = new FileOutputStream(factor)) {
                pdfDocument.writeTo(out);
            }
            // Only reached after writeTo returns without an IOException.
            ChocoBar.builder().setActivity(this).setActionText("فاکتور با موفقیت ذخیره شد.").setDuration(3000).green().show();
        } catch (IOException e) {
            // A write failure is only logged and the user sees no message.
            e.printStackTrace();
        }
        // Closes the document on both the success and the failure path, releasing the page data.
        pdfDocument.close();
    }
}
