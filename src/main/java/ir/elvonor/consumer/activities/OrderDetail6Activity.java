/*
 * Builds a screen for one finished order from the orders passed in the launching intent, filling a
 * header, a technician card and a question-and-answer list, and on request fetches the invoice
 * over Retrofit and shows it in a bottom sheet. onCreate wires the views and stores the bottom
 * sheet, its overlay and the question list in fields. getFactorDetail calls the web service and
 * hands a non-null body to generateConsumerFactorList, which fills the sheet, loads the permission
 * preferences and attaches the invoice menu. That menu calls savePDF or shareJPEG, which draw the
 * same fixed 1200 by 1800 layout; without both storage permissions it goes through
 * requestAppPermissions and onRequestPermissionsResult instead, and the latter reopens the menu
 * once every permission is granted. The invoice path only works after onCreate took its StatusId
 * branch, since that branch is the only place the bottom-sheet fields are set.
 */
package ir.elvonor.consumer.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.intefaces.ConsumerFactorView;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static ir.elvonor.consumer.classes.FormatHelper.formatAmount;
import static ir.elvonor.consumer.classes.FormatHelper.toPersianNumber;

/**
 * The callbacks share the fields below. Several are assigned only inside onCreate's StatusId
 * branch or in generateConsumerFactorList, and later methods rely on that order.
 */
public class OrderDetail6Activity extends AppCompatActivity {

    /**
     * Container of the invoice bottom sheet; set in onCreate's StatusId branch and made visible
     * before each invoice fetch.
     */
    private RelativeLayout rlBottomSheetFactorView;
    /**
     * Behavior of the invoice sheet. It starts hidden with collapse skipped, so it moves only
     * between hidden and expanded: generateConsumerFactorList expands it, and the overlay or a
     * swipe hides it.
     */
    private BottomSheetBehavior<?> BottomSheet1;
    /**
     * Full-screen overlay behind the sheet. It is visible while the sheet is open, and a tap on it
     * hides both.
     */
    private View disableScreen;
    /**
     * Holds whichever permission dialog requestAppPermissions built last, so that its button
     * handlers can dismiss it; each call replaces it with a new dialog.
     */
    private MaterialDialog messageDialog;
    /**
     * Request code sent with the app-settings intent that the permission dialog opens.
     */
    private static final int REQUEST_PERMISSION_SETTINGS = 101;
    /**
     * Preferences file "permsStatus", keyed by the read-storage permission name. The flag turns
     * true after the first permission flow, which lets requestAppPermissions tell a first request
     * apart from a later one where the system shows no prompt. It is loaded in
     * generateConsumerFactorList, before the menu that needs it exists.
     */
    private SharedPreferences drawInvoicePermissions;
    /**
     * Invoice menu icon, kept so that onRequestPermissionsResult can click it again after a grant.
     */
    private ImageView imgFactorMenu;
    private PopupMenu popup;
    /**
     * One row for each order except type 13, filled in onCreate before the adapter is built on
     * this same list.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();

    /**
     * Request code for the runtime storage-permission request; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Index 0 is read storage and index 1 is write storage. Both must be granted before saving or
     * sharing, and index 0 also serves as the preference key.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Sets the layout, backgrounds and page guide, then fills the order details only when the
     * intent has a StatusId extra. Without that extra, only the back button and the service type
     * work, and a red bar is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_6);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        findViewById(R.id.rl_technician_description).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_comment));

        // Keeps the keyboard hidden on entry and pans the window, rather than resizing it, when
        // the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(
                getClass().getName(),
                "صفحه جزییات سفارش (انجام شده)",
                true), OrderDetail6Activity.this);

        RippleView btnBack = findViewById(R.id.btn_back);
        // The back button is disabled for 3 seconds after a tap, so further taps within that
        // window are ignored.
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        TextView tvServiceType = findViewById(R.id.tv_service_type);
        // requireNonNull throws NullPointerException when the ServiceType extra is missing. An
        // empty value is kept as text but hides the view on the next line.
        tvServiceType.setText(toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ServiceType"))));
        tvServiceType.setVisibility(Objects.equals(getIntent().getStringExtra("ServiceType"), "") ? View.GONE : View.VISIBLE);

        // The value of StatusId is never read; only its presence decides whether the details, the
        // list, the sheet and the invoice button are set up.
        if (getIntent().hasExtra("StatusId")) {
            TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
            TextView tvCost = findViewById(R.id.tv_cost);
            TextView tvDateTime = findViewById(R.id.tv_date_time);
            TextView tvRequestNo = findViewById(R.id.tv_request_no);
            ImageView imgAdd = findViewById(R.id.img_add);
            ImageView imgHide = findViewById(R.id.img_hide);
            RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);
            // The details start collapsed. Each tap on btnShowDetail toggles them and swaps which
            // icon shows: imgAdd when expanded, imgHide when collapsed.
            expandableLayout.collapse();
            btnShowDetail.setOnClickListener(view -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    imgAdd.setVisibility(ImageView.VISIBLE);
                    imgHide.setVisibility(ImageView.GONE);
                } else {
                    imgAdd.setVisibility(ImageView.GONE);
                    imgHide.setVisibility(ImageView.VISIBLE);
                }
            });

            TextView tvTechName = findViewById(R.id.tv_technician_name);
            TextView tvTechFamily = findViewById(R.id.tv_technician_family);
            ImageView imgTechProfile = findViewById(R.id.img_tech_profile);
            JustifiedTextView tvTechDescription = findViewById(R.id.tv_technician_description);
            tvTechDescription.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

            // The orderList extra must be present and be an ArrayList of Order. Otherwise
            // requireNonNull throws, or the cast fails with ClassCastException.
            List<Order> orders = (ArrayList<Order>) Objects.requireNonNull(Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList"));

            // Every order writes to the same header views, so the last order's values are the ones
            // shown. Each order also adds one question row unless its type is 13.
            // The visit time of the type 13 row, once found, stays shown.
            String visitTime = null;
            for (Order order : orders) {
                // Keeps the trimmed text after the last '-', so 'A - B' gives 'B'. With no '-',
                // lastIndexOf returns -1, so substring(0) keeps the whole string.
                tvRootServiceType.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tvRequestNo.setText(String.format("شماره سرویس : %s", toPersianNumber(order.getRequestNo())));
                // The cost is cast to int before formatting, which drops any fraction: 1500.75 is
                // formatted from 1500.
                tvCost.setText(String.format("هزینه : %s تومان", toPersianNumber(formatAmount((int) order.getSuggestedCost()))));
                // Until a type 13 row sets visitTime, each order overwrites the date view with its
                // own date and time.
                if (visitTime == null)
                    tvDateTime.setText(toPersianNumber(order.getDateAndTime()));
                tvDetailDesc.setText(String.format("سفارش شما در %s %s انجام شده است.\nدر صورت نیاز می توانید نسبت به ثبت سفارش مشابه اقدام نمایید.", toPersianNumber(order.getModifiedTime()), toPersianNumber(order.getModifiedDate())));

                if (order.getQuestionTypeId() == 13) {
                    // The answer of a type 13 row becomes the visit time, with each occurrence of
                    // a fixed word replaced by a comma.
                    visitTime = order.getAnswer().replace("ساعت", ",");
                    tvDateTime.setText(toPersianNumber(visitTime));
                } else {
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
                }

                // The technician name is split on "_" into a first name and a family name, which
                // is empty when there is no second part.
                StringTokenizer stringTokenizer = new StringTokenizer(order.getTechName().trim(), "_");
                // nextToken throws NoSuchElementException when the trimmed name is empty or
                // consists only of underscores, because there is then no first token.
                tvTechName.setText(stringTokenizer.nextToken());
                tvTechFamily.setText(stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "");

                RatingBar ratingBar = findViewById(R.id.rb_score);
                // The score is divided by 20: a score of 80 sets the rating to 4.0, and 90 sets it
                // to 4.5.
                ratingBar.setRating(order.getTechnicianScore() / 20.0f);

                // The cached image for this URL is dropped and both cache policies bypass the
                // caches, so the logo is downloaded again on every load. The placeholder shows
                // while it loads and also on error.
                Picasso.get().invalidate(order.getTechLogo());
                Picasso.get()
                        .load(order.getTechLogo())
                        .placeholder(R.mipmap.nopicture)
                        .error(R.mipmap.nopicture)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imgTechProfile);

                // The description box shows only when the trimmed text has more than one
                // character; null, empty or single-character text hides it.
                if (order.getDescription() != null && order.getDescription().trim().length() > 1) {
                    findViewById(R.id.rl_technician_description).setVisibility(View.VISIBLE);
                    tvTechDescription.setText(toPersianNumber(order.getDescription().trim()));
                } else {
                    findViewById(R.id.rl_technician_description).setVisibility(View.GONE);
                }
            }

            RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
            // setHasFixedSize lets the list skip re-measuring itself when its items change. The
            // adapter receives questionAnswerList only after the loop above has filled it.
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter mAdapter = new PreFactorViewAdapter(questionAnswerList);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);

            rlBottomSheetFactorView = findViewById(R.id.bottom_sheet);
            BottomSheet1 = BottomSheetBehavior.from(rlBottomSheetFactorView);
            BottomSheet1.setState(BottomSheetBehavior.STATE_HIDDEN);//Set bottomsheet hide, else the bottomsheet is automatically collapsed
            // With collapse skipped, a downward swipe from expanded goes straight to hidden.
            BottomSheet1.setSkipCollapsed(true);

            disableScreen = findViewById(R.id.bg);
            // A tap on the overlay hides the sheet if it is open, and always hides the overlay
            // itself.
            disableScreen.setOnClickListener(v -> {
                if (BottomSheet1.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    BottomSheet1.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                disableScreen.setVisibility(View.GONE);
            });

            BottomSheet1.addBottomSheetCallback(
                    new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // Keeps the overlay in step when the sheet is hidden by a swipe rather
                            // than by a tap on the overlay.
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                disableScreen.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View view, float v) {
                            // On every slide event the sheet view gets a touch listener that
                            // consumes each event except ACTION_UP, which is left to the view.
                            // Each slide sets the listener again, replacing the previous one.
                            view.setOnTouchListener((v1, event) -> event.getActionMasked() != MotionEvent.ACTION_UP);
                        }
                    }
            );


            RippleView btnOrderFactorView = findViewById(R.id.btn_order_factor_view);
            // The button is disabled for 2 seconds after a tap to absorb repeated taps. Each
            // accepted tap while online makes the sheet view visible and starts a new invoice
            // request. RequestId is read with getLong, which returns 0 when the extra is absent.
            btnOrderFactorView.setOnClickListener(v -> {
                btnOrderFactorView.setEnabled(false);
                new Handler().postDelayed(() -> btnOrderFactorView.setEnabled(true), 2000);
                if (isInternetOn(this)) {
                    rlBottomSheetFactorView.setVisibility(View.VISIBLE);
                    getFactorDetail(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"));
                } else {
                    // An offline tap only shows a red bar; no request is sent.
                    ChocoBar.builder().setActivity(OrderDetail6Activity.this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });

        } else {
            // Without StatusId the sheet fields stay null, and none of the code that uses them can
            // be reached.
            ChocoBar.builder().setActivity(OrderDetail6Activity.this)
                    .setActionText(" اطلاعات ورودی معتبر نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Returns true only when an active network exists and reports that it is connected. Any
     * exception from the lookup is printed and shown as a red bar, and the result stays false.
     */
    private boolean isInternetOn(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {

            e.printStackTrace();

            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();

        }
        return connected;
    }

    /**
     * Shows a progress dialog, sends requestId with three fixed strings to sendParameters, and
     * handles the reply asynchronously in the callback. Both callbacks dismiss the dialog first,
     * so it closes on success, on a null body and on failure alike.
     */
    private void getFactorDetail(long requestId) {
        String token = "YOUR_API_USER_TOKEN";
        String rToken = "YOUR_API_PASSWORD_TOKEN";
        String ip = "MainConStr";
        // A new dialog is built for each request. setCancelable(false) blocks dismissal with the
        // back button, so only a callback can close it.
        final Dialog loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_progress);
        if (loadingDialog.getWindow() != null)
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // A new service proxy is created from getRetrofitInstance on each call.
        ConsumerFactorView consumerFactorView = RetrofitClientInstance.getRetrofitInstance().create(ConsumerFactorView.class);
        consumerFactorView.sendParameters(requestId, token, rToken, ip).enqueue(new Callback<List<ConsumerFactor>>() {
            @Override
            public void onResponse(@NonNull Call<List<ConsumerFactor>> call, @NonNull Response<List<ConsumerFactor>> response) {
                loadingDialog.dismiss();
                // Retrofit gives a null body when a response has no parsed body, such as on an
                // HTTP error status; that case shows a red bar. An empty list passes through, and
                // generateConsumerFactorList then does nothing with it.
                if (response.body() != null) {
                    generateConsumerFactorList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetail6Activity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ConsumerFactor>> call, @NonNull Throwable error) {
                loadingDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(OrderDetail6Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * Fills the invoice sheet from the first element only and ignores the rest. An empty list
     * leaves the sheet untouched and hidden. Each call also reloads the preferences and sets a new
     * menu handler bound to this list, so the menu always acts on the latest invoice.
     */
    private void generateConsumerFactorList(List<ConsumerFactor> consumerFactors) {
        if (consumerFactors.size() > 0) {
            TextView tv_full_name = findViewById(R.id.tv_full_name);
            tv_full_name.setText(consumerFactors.get(0).getConsumerName());

            TextView tv_mobile = findViewById(R.id.tv_mobile);
            tv_mobile.setText(toPersianNumber(consumerFactors.get(0).getMobile()));
            tv_mobile.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            TextView tv_address = findViewById(R.id.tv_address);
            // A null address hides its row, while an empty address still shows.
            if (consumerFactors.get(0).getAddressTxt() != null) {
                tv_address.setText(toPersianNumber(consumerFactors.get(0).getAddressTxt()));
                tv_address.setVisibility(View.VISIBLE);
            } else {
                tv_address.setVisibility(View.GONE);
            }

            TextView tv_root_service_type = findViewById(R.id.tv_root_service_type2);
            tv_root_service_type.setText(consumerFactors.get(0).getServiceGroupDetailTitle());

            TextView tv_request_no = findViewById(R.id.tv_request_no2);
            tv_request_no.setText(toPersianNumber(consumerFactors.get(0).getRequestNo()));
            tv_request_no.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            TextView tv_tech_name = findViewById(R.id.tv_tech_name);
            tv_tech_name.setText(consumerFactors.get(0).getTechnicianName());

            TextView tv_request_time = findViewById(R.id.tv_request_time);
            tv_request_time.setText(toPersianNumber(consumerFactors.get(0).getRequestDate()));

            // The payment-type row shows only when the value equals one fixed string. A null
            // payment type makes equals throw NullPointerException.
            if (consumerFactors.get(0).getPaymentType().equals("نقدی")) {
                findViewById(R.id.ll_payment_type).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_payment_type).setVisibility(View.GONE);
            }

            TextView tv_payment_type = findViewById(R.id.tv_payment_type);
            tv_payment_type.setText(consumerFactors.get(0).getPaymentType());

            TextView tv_factor_issuance_time = findViewById(R.id.tv_factor_issuance_time);
            tv_factor_issuance_time.setText(toPersianNumber(consumerFactors.get(0).getCreateDate()));

            TextView tv_wage = findViewById(R.id.tv_wage);
            // Each amount is formatted, passed through toPersianNumber and followed by the
            // currency word.
            tv_wage.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactors.get(0).getWage()))));

            TextView tv_consumables_price = findViewById(R.id.tv_consumables_price);
            tv_consumables_price.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactors.get(0).getConsumablesPriceInConsumerInvoice()))));

            TextView tv_transportation_cost = findViewById(R.id.tv_transportation_cost);
            tv_transportation_cost.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactors.get(0).getTransportationCost()))));

            TextView tv_other_costs = findViewById(R.id.tv_other_cost);
            // getOtherCost, getDiscountPrice and getFinalPrice return boxed numbers that are
            // reduced with intValue, so a null value throws NullPointerException here.
            tv_other_costs.setText(String.format("%s تومان ", toPersianNumber(formatAmount(consumerFactors.get(0).getOtherCost().intValue()))));

            TextView tv_technician_description = findViewById(R.id.tv_technician_description2);
            // The technician note shows only when it is longer than three characters. This test is
            // stricter than the one-character rule that onCreate applies to the order description.
            if (consumerFactors.get(0).getTechnicianDescription() != null && consumerFactors.get(0).getTechnicianDescription().length() > 3) {
                tv_technician_description.setVisibility(View.VISIBLE);
                tv_technician_description.setText(toPersianNumber(consumerFactors.get(0).getTechnicianDescription()));
            } else {
                tv_technician_description.setVisibility(View.GONE);
            }

            TextView tv_discount_price = findViewById(R.id.tv_discount_price);
            tv_discount_price.setText(String.format("%s تومان ",
                    toPersianNumber(formatAmount(consumerFactors.get(0).getDiscountPrice().intValue()))));

            TextView tv_final_price = findViewById(R.id.tv_final_price);
            tv_final_price.setText(String.format("%s تومان ",
                    toPersianNumber(formatAmount(consumerFactors.get(0).getFinalPrice().intValue()))));

            // The preferences are opened here rather than in onCreate. requestAppPermissions reads
            // them and is reached only from the menu set up below, so they are never null there.
            drawInvoicePermissions = getSharedPreferences("permsStatus", MODE_PRIVATE);

            imgFactorMenu = findViewById(R.id.img_factor_menu);
            imgFactorMenu.setOnClickListener(v -> {
                // A new popup is inflated on each tap on the icon.
                popup = new PopupMenu(this, v);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                // Force the popup menu to show item icons
                try {
                    // Reads the private mPopup field and calls its setForceShowIcon(true) by
                    // reflection. Any failure, such as a missing field or method, is printed, and
                    // the menu then shows without icons.
                    Field field = popup.getClass().getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> popupClass = Class.forName(menuPopupHelper.getClass().getName());
                    Method method = popupClass.getDeclaredMethod("setForceShowIcon", boolean.class);
                    method.invoke(menuPopupHelper, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.save_factor_PDF:
                            // Saving needs both storage permissions. Otherwise
                            // requestAppPermissions(2) runs, and any state other than 1 selects
                            // the saving text.
                            if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                                savePDF(consumerFactors.get(0).getConsumerName(),
                                        consumerFactors.get(0).getMobile(),
                                        consumerFactors.get(0).getAddressTxt(),
                                        consumerFactors.get(0).getServiceGroupDetailTitle(),
                                        consumerFactors.get(0).getRequestNo(),
                                        consumerFactors.get(0).getTechnicianName(),
                                        consumerFactors.get(0).getRequestDate(),
                                        consumerFactors.get(0).getCreateDate(),
                                        consumerFactors.get(0).getPaymentType(),
                                        consumerFactors.get(0).getWage(),
                                        consumerFactors.get(0).getConsumablesPriceInConsumerInvoice(),
                                        consumerFactors.get(0).getTransportationCost(),
                                        consumerFactors.get(0).getOtherCost(),
                                        consumerFactors.get(0).getTechnicianDescription(),
                                        consumerFactors.get(0).getDiscountPrice(),
                                        consumerFactors.get(0).getFinalPrice());
                            } else {
                                requestAppPermissions(2);
                            }
                            break;
                        case R.id.share_factor_JPEG:
                            // Sharing uses the same check, but passes state 1, which selects the
                            // sharing text.
                            if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                                shareJPEG(consumerFactors.get(0).getConsumerName(),
                                        consumerFactors.get(0).getMobile(),
                                        consumerFactors.get(0).getAddressTxt(),
                                        consumerFactors.get(0).getServiceGroupDetailTitle(),
                                        consumerFactors.get(0).getRequestNo(),
                                        consumerFactors.get(0).getTechnicianName(),
                                        consumerFactors.get(0).getRequestDate(),
                                        consumerFactors.get(0).getCreateDate(),
                                        consumerFactors.get(0).getPaymentType(),
                                        consumerFactors.get(0).getWage(),
                                        consumerFactors.get(0).getConsumablesPriceInConsumerInvoice(),
                                        consumerFactors.get(0).getTransportationCost(),
                                        consumerFactors.get(0).getOtherCost(),
                                        consumerFactors.get(0).getTechnicianDescription(),
                                        consumerFactors.get(0).getDiscountPrice(),
                                        consumerFactors.get(0).getFinalPrice());
                            } else {
                                requestAppPermissions(1);
                            }
                            break;
                    }

                    // Returning false reports that this listener did not consume the click.
                    return false;
                });

                popup.show();
            });

            // The overlay and the expansion happen only when the sheet is hidden. A fetch while
            // the sheet is open only refreshes its text.
            if (BottomSheet1.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                disableScreen.setVisibility(View.VISIBLE);
                BottomSheet1.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Chooses one of three flows from shouldShowRequestPermissionRationale and the saved flag. If
     * neither permission needs a rationale and the flag is unset, the system request is sent
     * directly. If neither needs a rationale and the flag is set, a dialog offers the app settings
     * page, since the system prompt does not appear after a permanent denial. If either needs a
     * rationale, a dialog explains the reason for the given state before requesting.
     */
    private void requestAppPermissions(int state) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1])) {

            if (drawInvoicePermissions.getBoolean(requiredPermissions[0], false)) {
                // Settings dialog: its confirm button closes it and opens this app's details
                // screen in the system settings.
                View view = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

                TextView tvHeaderText = view.findViewById(R.id.tv_header_text);
                tvHeaderText.setText("درخواست مجوز");

                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                tvTitle.setText("لطفا در قسمت Permissions در تنظیمات برنامه مجوزها را فعال کنید.");

                TextView tvYes = view.findViewById(R.id.tv_confirm);
                tvYes.setText("موافقم");

                TextView tvNo = view.findViewById(R.id.tv_cancel);
                tvNo.setText("لغو");

                RippleView btnClose = view.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });
                RippleView btnYes = view.findViewById(R.id.btn_confirm);
                // Confirm is disabled for 2 seconds to absorb repeated taps. messageDialog is
                // assigned below before the dialog shows, so it is already set when this handler
                // runs.
                btnYes.setOnClickListener(v -> {
                    btnYes.setEnabled(false);
                    new Handler().postDelayed(() -> btnYes.setEnabled(true), 2000);
                    messageDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
                });
                RippleView btnNo = view.findViewById(R.id.btn_cancel);
                btnNo.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                // Passing false to customView means the view is not wrapped in a scroll view. The
                // window background is cleared so that only the custom layout's own drawable
                // shows.
                messageDialog = new MaterialDialog.Builder(this)
                        .customView(view, false)
                        .build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            } else {
                reqPermissions();
            }
        } else {
            // Rationale dialog: state 1 selects the sharing text and any other value the saving
            // text. Confirm closes the dialog and sends the system request.
            View view = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

            TextView tvHeaderText = view.findViewById(R.id.tv_header_text);
            tvHeaderText.setText("درخواست مجوز");

            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            if (state == 1) {
                tvTitle.setText("برای اشتراک گذاری فاکتور، دسترسی کارت حافظه مورد نیاز است. لطفا مجوز را تایید کنید.");
            } else {
                tvTitle.setText("برای ذخیره فاکتور، دسترسی کارت حافظه مورد نیاز است. لطفا مجوز را تایید کنید.");
            }

            TextView tvYes = view.findViewById(R.id.tv_confirm);
            tvYes.setText("موافقم");

            TextView tvNo = view.findViewById(R.id.tv_cancel);
            tvNo.setText("لغو");

            RippleView btnClose = view.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });
            RippleView btnYes = view.findViewById(R.id.btn_confirm);
            btnYes.setOnClickListener(v -> {
                btnYes.setEnabled(false);
                new Handler().postDelayed(() -> btnYes.setEnabled(true), 2000);
                messageDialog.dismiss();
                reqPermissions();
            });
            RippleView btnNo = view.findViewById(R.id.btn_cancel);
            btnNo.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            messageDialog = new MaterialDialog.Builder(this)
                    .customView(view, false)
                    .build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        }
        // Runs on every path, including the first direct request, so the next call that needs no
        // rationale goes to the settings dialog.
        SharedPreferences.Editor editor = drawInvoicePermissions.edit();
        editor.putBoolean(requiredPermissions[0], true);
        editor.apply();
    }

    private void reqPermissions() {
        // Asks for both storage permissions in one request. The answer arrives in
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Handles only PERMISSION_REQUEST_CODE. allPermissionsGranted ends true only when every result
     * is granted: the loop stops at the first denial, and an empty array, which Android delivers
     * when a request is interrupted, leaves it false. On success the menu is opened again so the
     * user can pick save or share once more; otherwise a red bar shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allPermissionsGranted = false;

            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = true;
                } else {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                // performClick runs the icon's listener, which builds and shows a fresh popup.
                imgFactorMenu.performClick();
            } else {
                ChocoBar.builder().setActivity(this)
                        .setActionText("مجوزها تایید نشدند")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Draws the invoice onto a 1200 by 1800 bitmap, writes it as a JPEG into an Invoice folder in
     * the app's external cache, and opens a share chooser for it through a FileProvider URI. Rows
     * sit 90 pixels apart starting at y 160. Labels are right-aligned at x 1140 or 1000, and
     * values are left-aligned at x 60 or 200.
     */
    private void shareJPEG(String fullName,
                           String mobile,
                           String adress,
                           String service,
                           String reqNo,
                           String techName,
                           String date,
                           String suggestion,
                           String payType,
                           int hourlyWage,
                           int consumable,
                           int transportationCost,
                           int otherCosts,
                           String techDiscription,
                           int discountAmount,
                           int finalAmount) {
        VectorDrawableCompat mVectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_ft_menu, null);
        // ARGB_8888 uses 4 bytes per pixel, so this bitmap takes 1200 × 1800 × 4 = 8,640,000 bytes
        // of memory.
        Bitmap bmp = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();

        Canvas canvas = new Canvas(bmp);
        // A new bitmap starts transparent and JPEG stores no alpha, so the bitmap is filled white
        // before anything is drawn.
        canvas.drawColor(getResources().getColor(R.color.colorWhite));

        // The same Paint carries alignment, typeface and size from one block to the next, so each
        // block sets all three before it draws.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(40);
        canvas.drawText("رسید سفارش", 600, 60, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(30);
        // substring(1) drops the first character of the service title. An empty title throws
        // StringIndexOutOfBoundsException.
        canvas.drawText(service.substring(1), 1140, 160, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText(toPersianNumber(date), 60, 160, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("نام و نام خانوادگی: " + fullName, 1140, 250, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("شماره تلفن همراه: " + toPersianNumber(mobile), 60, 250, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("نام متخصص: " + techName, 1140, 340, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("کد پیگیری: " + toPersianNumber(reqNo), 60, 340, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("زمان صدور رسید: " + toPersianNumber(suggestion), 1140, 430, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("نحوه پرداخت: " + payType, 60, 430, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("آدرس:", 1140, 520, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(26);
        // Addresses longer than 80 characters are cut to their first 80 plus ' ...', so a
        // 100-character address draws as 80 characters and the suffix. A null address draws
        // nothing. The text ends at x 1050 so that it stays clear of the label, which ends at
        // 1140.
        if (adress != null && adress.length() > 80) {
            canvas.drawText(toPersianNumber(adress.substring(0, 80) + " ..."), 1050, 520, paint);
        } else if (adress != null) {
            canvas.drawText(toPersianNumber(adress), 1050, 520, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("دستمزد متخصص", 1000, 630, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        // A zero amount draws a dash padded with spaces instead of a formatted value. The cost
        // rows below follow the same rule.
        if (hourlyWage == 0) {
            canvas.drawText("ـ         ", 200, 630, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(hourlyWage))), 200, 630, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("هزینه لوازم استفاده شده", 1000, 720, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (consumable == 0) {
            canvas.drawText("ـ         ", 200, 720, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(consumable))), 200, 720, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("هزینه حمل و نقل (انتقال به کارگاه)", 1000, 810, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (transportationCost == 0) {
            canvas.drawText("ـ         ", 200, 810, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(transportationCost))), 200, 810, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("سایر هزینه ها", 1000, 900, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (otherCosts == 0) {
            canvas.drawText("ـ         ", 200, 900, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(otherCosts))), 200, 900, paint);
        }

        float diff = 0;
        if (techDiscription != null && !techDiscription.equals("")) {
            TextPaint otherCostDescription = new TextPaint();
            otherCostDescription.setAntiAlias(true);
            otherCostDescription.setTextSize(22);
            otherCostDescription.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
            otherCostDescription.setColor(Color.BLACK);

            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            StaticLayout staticLayout;
            canvas.translate(200, 940);
            staticLayout = new StaticLayout(techDiscription, otherCostDescription, 780, alignment, 1.0f, 0.0f, false);
            staticLayout.draw(canvas);
            canvas.translate(-200, -940);

            // diff is the wrapped height plus a 20-pixel gap, and it pushes the discount row, the
            // paid row and the border down. A 60-pixel block gives a diff of 80, which puts the
            // discount at y 1070 and the paid row at 1160.
            diff = staticLayout.getHeight() + 20;
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("تخفیف", 1000, 990 + (int) diff, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (discountAmount == 0) {
            canvas.drawText("ـ         ", 200, 990 + (int) diff, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(discountAmount))), 200, 990 + (int) diff, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(32);
        canvas.drawText("مبلغ پرداخت شده", 1000, 1080 + (int) diff, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(32);
        // A zero final amount draws a space-padded 0 without the currency word, unlike the dash
        // used for the other zero rows.
        if (finalAmount == 0) {
            canvas.drawText("         " + toPersianNumber("0"), 200, 1080 + (int) diff, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(finalAmount))), 200, 1080 + (int) diff, paint);
        }

        // The border ends at 1250 without a description and at 1140 plus diff with one. A diff of
        // 80 gives 1220, which is 60 pixels below the paid row at 1160.
        float top, bottom;
        top = 90;
        if (diff == 0) {
            bottom = 1250;
        } else {
            bottom = 1140 + diff;
        }

        RectF rect = new RectF(30, top, 1170, bottom);

        // The style and color change only after all the text is drawn, because STROKE would
        // otherwise outline the text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rect, 15, 15, paint);

        // The vector drawable fills the bottom band from y 1380 to 1800. requireNonNull throws if
        // the drawable could not be created.
        Objects.requireNonNull(mVectorDrawable).setBounds(0, 1380, 1200, 1800);
        mVectorDrawable.draw(canvas);

        File folder = new File(getExternalCacheDir(), "Invoice/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Every file already in the folder is deleted first, so at most one invoice image remains
        // in the cache. listFiles returns null when the folder is missing or unreadable, and the
        // loop is then skipped.
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }

        File file = new File(folder, "C-Inv_" + reqNo + ".jpeg");
        try {
            OutputStream os = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. An IOException is only printed, and the
            // share still goes ahead with whatever the file holds.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The authority must match a FileProvider declared in the manifest, with a path that
        // covers this cache folder, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, "ir.elvonor.consumer.provider", file);

        Intent shareFile = new Intent(Intent.ACTION_SEND);

        // NEW_TASK starts the chooser as its own task, and the read grant lets the receiving app
        // open the content URI.
        shareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareFile.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareFile.setType("image/jpeg");

        try {
            // When no app can take the image, a short error toast shows instead.
            startActivity(Intent.createChooser(shareFile, "Share Factor Via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(OrderDetail6Activity.this, "مشکلی پیش آمده، با مدیر سیستم تماس بگیرید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the same invoice layout as shareJPEG onto a single 1200 by 1800 PDF page. The page is
     * written to a ElvonorFactor folder under the public Downloads directory, and a file with the
     * same request number is replaced.
     */
    private void savePDF(String fullName,
                         String mobile,
                         String adress,
                         String service,
                         String reqNo,
                         String techName,
                         String date,
                         String suggestion,
                         String payType,
                         int hourlyWage,
                         int consumable,
                         int transportationCost,
                         int otherCosts,
                         String techDiscription,
                         int discountAmount,
                         int finalAmount) {
        PdfDocument pdfDocument = new PdfDocument();
        VectorDrawableCompat mVectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_ft_menu, null);
        Paint paint = new Paint();

        // Page number 1, sized 1200 by 1800. Its canvas stays valid only until finishPage is
        // called.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1200, 1800, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(40);
        canvas.drawText("رسید سفارش", 600, 60, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(30);
        // As in shareJPEG, an empty service title throws StringIndexOutOfBoundsException here.
        canvas.drawText(service.substring(1), 1140, 160, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText(toPersianNumber(date), 60, 160, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("نام و نام خانوادگی: " + fullName, 1140, 250, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("شماره تلفن همراه: " + toPersianNumber(mobile), 60, 250, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("نام متخصص: " + techName, 1140, 340, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("کد پیگیری: " + toPersianNumber(reqNo), 60, 340, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("زمان صدور رسید: " + toPersianNumber(suggestion), 1140, 430, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("نحوه پرداخت: " + payType, 60, 430, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("آدرس:", 1140, 520, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(26);
        if (adress != null && adress.length() > 80) {
            canvas.drawText(toPersianNumber(adress.substring(0, 80) + " ..."), 1050, 520, paint);
        } else if (adress != null) {
            canvas.drawText(toPersianNumber(adress), 1050, 520, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("دستمزد متخصص", 1000, 630, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (hourlyWage == 0) {
            canvas.drawText("ـ         ", 200, 630, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(hourlyWage))), 200, 630, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("هزینه لوازم استفاده شده", 1000, 720, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (consumable == 0) {
            canvas.drawText("ـ         ", 200, 720, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(consumable))), 200, 720, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("هزینه حمل و نقل (انتقال به کارگاه)", 1000, 810, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (transportationCost == 0) {
            canvas.drawText("ـ         ", 200, 810, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(transportationCost))), 200, 810, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("سایر هزینه ها", 1000, 900, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (otherCosts == 0) {
            canvas.drawText("ـ         ", 200, 900, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(otherCosts))), 200, 900, paint);
        }

        // This is the same wrapped-description step as in shareJPEG: the block starts at (200,
        // 940), and its height plus 20 shifts the last two rows and the border.
        float diff = 0;
        if (techDiscription != null && !techDiscription.equals("")) {
            TextPaint otherCostDescription = new TextPaint();
            otherCostDescription.setAntiAlias(true);
            otherCostDescription.setTextSize(22);
            otherCostDescription.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
            otherCostDescription.setColor(Color.BLACK);

            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            StaticLayout staticLayout;
            canvas.translate(200, 940);
            staticLayout = new StaticLayout(techDiscription, otherCostDescription, 780, alignment, 1.0f, 0.0f, false);
            staticLayout.draw(canvas);
            canvas.translate(-200, -940);

            diff = staticLayout.getHeight() + 20;
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        canvas.drawText("تخفیف", 1000, 990 + (int) diff, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(28);
        if (discountAmount == 0) {
            canvas.drawText("ـ         ", 200, 990 + (int) diff, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(discountAmount))), 200, 990 + (int) diff, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(32);
        canvas.drawText("مبلغ پرداخت شده", 1000, 1080 + (int) diff, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular), Typeface.NORMAL));
        paint.setTextSize(32);
        if (finalAmount == 0) {
            canvas.drawText("         " + toPersianNumber("0"), 200, 1080 + (int) diff, paint);
        } else {
            canvas.drawText(String.format("%s تومان ", toPersianNumber(formatAmount(finalAmount))), 200, 1080 + (int) diff, paint);
        }

        float top, bottom;
        top = 90;
        if (diff == 0) {
            bottom = 1250;
        } else {
            bottom = 1140 + diff;
        }

        RectF rect = new RectF(30, top, 1170, bottom);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rect, 15, 15, paint);

        Objects.requireNonNull(mVectorDrawable).setBounds(0, 1380, 1200, 1800);
        mVectorDrawable.draw(canvas);

        // The page must be finished before writeTo. Anything drawn after this point would not
        // reach the file.
        pdfDocument.finishPage(page);

        try {
            // If the folder cannot be created, opening the output stream throws
            // FileNotFoundException, which the IOException catch below reports with a red bar.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ElvonorFactor");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Opening the stream truncates any earlier file for the same reqNo.
            File file = new File(folder, "C-Inv_" + reqNo + ".pdf");
            // try-with-resources closes the stream even when writeTo throws, and the outer catch
            // then reports the error.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }

            // Shown only when writeTo returns without an IOException. A failure shows a red bar.
            ChocoBar.builder().setActivity(OrderDetail6Activity.this)
                    .setActionText("فاکتور با موفقیت ذخیره شد.")
                    .setDuration(3000)
                    .green()
                    .show();

        } catch (IOException e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(OrderDetail6Activity.this)
                    .setActionText(" ذخیره فاکتور انجام نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
        // Runs after both a successful write and an IOException, releasing the document's
        // resources.
        pdfDocument.close();
    }
}
