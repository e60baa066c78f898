/*
 * Shows a pre-invoice screen built from a serialized list of Order rows passed in the launching
 * Intent. onCreate splits those rows into header fields (price, date/time, address) and
 * question/answer rows for a RecyclerView. A discount code can be checked remotely through
 * checkDiscountCode, whose reply is handled in generateDiscountDataList, which stores
 * discountResult and locks or clears the field. Saving calls finalRegistration, which sends
 * requestId, the checkbox state, the code and discountResult; generateFinalRegistrationDataList
 * then opens the receipt screen on a return value of 1 or shows an error. The fields carry state
 * from onCreate and the button listeners into the asynchronous Retrofit callbacks.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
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
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.intefaces.CalculateDiscounts;
import ir.elvonor.consumer.intefaces.FinalRegistration;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PreFactorViewActivity extends AppCompatActivity {

    /**
     * Filled in onCreate with each order row that is neither the date/time row nor the address
     * row, and handed to the adapter after the loop completes.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * discountResult is 0 by default until a discount check runs, then holds the last check's
     * value (for example -1 after an empty reply); finalRegistration sends it as it stands.
     */
    private int price, discountResult;
    private SmoothCheckBox sckKardoonsara;
    private TextView tvKardoonsara, tvDiscountMessage;
    private EditText inputDiscountCode;
    private LinearLayout llDiscountCode;
    private RippleView btnCheckDiscount, btnDeleteDiscount;
    /**
     * returnValue is a field, so when a registration reply has no rows it keeps the previous
     * call's value, which starts at 0 and falls into the generic error branch.
     */
    private long returnValue, requestId;
    /**
     * Rebuilt on every close tap; the dialog's own buttons reach it through this field to dismiss
     * it.
     */
    private MaterialDialog messageDialog;
    /**
     * Taken from the last order row and forwarded to the receipt screen after a successful
     * registration.
     */
    private String requestNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_factor_view);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه نمایش پیش فاکتور", true), this);

        // requireNonNull throws if the activity was started without extras; a missing "orderList"
        // key yields null, which the requireNonNull before the loop rejects.
        ArrayList<Order> tempOrderList = (ArrayList<Order>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList");

        TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
        TextView tvPrice = findViewById(R.id.tv_price);
        TextView tvDateTime = findViewById(R.id.tv_date_time);
        TextView tvAddress = findViewById(R.id.tv_address);

        ImageView imgAdd = findViewById(R.id.img_add);
        ImageView imgHide = findViewById(R.id.img_hide);

        RippleView btnShowDetail = findViewById(R.id.btn_show_detail);

        final ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);
        // Starts collapsed so the first tap on the detail button expands it.
        expandableLayout.collapse();

        btnShowDetail.setOnClickListener(v -> {
            expandableLayout.toggle();

            // After the toggle, the expanded state shows imgAdd and the collapsed state shows
            // imgHide.
            if (expandableLayout.isExpanded()) {
                imgAdd.setVisibility(View.VISIBLE);
                imgHide.setVisibility(View.GONE);
            } else {
                imgAdd.setVisibility(View.GONE);
                imgHide.setVisibility(View.VISIBLE);
            }
        });

        // requestId, requestNo, price, the price text and the root type are overwritten on every
        // row, so the last row's values are the ones kept.
        for (Order order : Objects.requireNonNull(tempOrderList)) {

            requestId = order.getRequestId();

            requestNo = order.getRequestNo();

            // A price of 3 or 4 shows fixed text instead of an amount; any other value, such as
            // 150000, goes through formatAmount and then toPersianNumber and gets the toman
            // suffix.
            if (order.getPrice() == 3 || order.getPrice() == 4) {
                tvPrice.setText("توافقی");
            } else {
                tvPrice.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()))));
            }

            price = order.getPrice();

            tvRootServiceType.setText(order.getRootServiceType());

            // Question type 13 fills the date/time view and general type 1 fills the address view;
            // a row matching both counts as date/time. Every other row becomes a question/answer
            // entry.
            if (order.getQuestionTypeId() == 13 || order.getGeneralTypeId() == 1) {
                if (order.getQuestionTypeId() == 13) {
                    tvDateTime.setText(FormatHelper.toPersianNumber(order.getAnswer()));
                } else if (order.getGeneralTypeId() == 1) {
                    tvAddress.setText(FormatHelper.toPersianNumber(order.getAnswer()));
                }
            } else {
                questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }
        }

        // Set up after the loop so the list is complete before the adapter is attached.
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        final PreFactorViewAdapter adapter = new PreFactorViewAdapter(questionAnswerList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        llDiscountCode = findViewById(R.id.ll_discount_code);
        inputDiscountCode = findViewById(R.id.input_discount_code);
        inputDiscountCode.setTypeface(ResourcesCompat.getFont(this, R.font.iransans_f));
        inputDiscountCode.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        tvDiscountMessage = findViewById(R.id.tv_discount_message);
        btnCheckDiscount = findViewById(R.id.btn_check_discount);
        btnDeleteDiscount = findViewById(R.id.btn_delete_discount);

        // Restores focusability on each touch; returning false lets the EditText still handle the
        // touch itself.
        inputDiscountCode.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // Gaining focus switches to blue styling and clears any previous message; losing focus,
        // including the clearFocus in dispatchTouchEvent, returns to grey.
        inputDiscountCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Replaces the earlier mode, dropping the hidden-state flag while the field is
                // focused.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                llDiscountCode.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent_blue_line_shape));
                btnCheckDiscount.setBackground(ContextCompat.getDrawable(this, R.drawable.start_blue_shape));
                tvDiscountMessage.setVisibility(View.INVISIBLE);
                tvDiscountMessage.setText("");
            } else {
                llDiscountCode.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent_grey_line_shape));
                btnCheckDiscount.setBackground(ContextCompat.getDrawable(this, R.drawable.start_grey_shape));
            }
        });

        // Looked up before the branch because the listener below uses it in both cases.
        sckKardoonsara = findViewById(R.id.sck_kardoonsara);

        // Only the first order decides credit mode; in it the checkbox starts checked and the
        // field is prefilled with that row's code and disabled. tvKardoonsara is only looked up on
        // this path.
        if (tempOrderList.get(0).isElvonorSaraConsumer()) {
            tvKardoonsara = findViewById(R.id.tv_kardoonsara);
            tvKardoonsara.setText(String.format("از اعتبار کاردون سرا استفاده میکنم\n(اعتبار باقیمانده:  %s  تومان)", FormatHelper.toPersianNumber(FormatHelper.formatAmount(tempOrderList.get(0).getElvonorSaraCreditAmount()))));
            sckKardoonsara.setChecked(true);
            inputDiscountCode.setText(tempOrderList.get(0).getElvonorSaraDiscountCode());
            findViewById(R.id.ll_kardoonsara).setVisibility(View.VISIBLE);
            inputDiscountCode.setEnabled(false);
        } else {
            findViewById(R.id.ll_kardoonsara).setVisibility(View.GONE);
            inputDiscountCode.setEnabled(true);
        }

        // Toggling only swaps the field's text and enabled state; no check is made here, and
        // discountResult keeps what the last check stored.
        sckKardoonsara.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (isChecked) {
                inputDiscountCode.setText(tempOrderList.get(0).getElvonorSaraDiscountCode());
                inputDiscountCode.setEnabled(false);
            } else {
                inputDiscountCode.setText("");
                inputDiscountCode.setEnabled(true);
            }
        });

        // The button is disabled for 3 seconds to absorb repeated taps; the no-argument Handler
        // posts the re-enable to the current (main) thread.
        btnCheckDiscount.setOnClickListener(v -> {
            btnCheckDiscount.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(() -> btnCheckDiscount.setEnabled(true), 3000);

            // Validation runs before the connectivity test, so an empty field shows the inline
            // message even when offline.
            if (checkValidation()) {
                if (isInternetOn(this)) {

                    checkDiscountCode();

                } else {
                    ChocoBar.builder().setActivity(this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000).red().show();
                }
            }
        });

        // Resets the discount views to their pre-check look, but discountResult is left unchanged,
        // so a later save sends the value from the last check.
        btnDeleteDiscount.setOnClickListener(v -> {
            btnDeleteDiscount.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(() -> btnDeleteDiscount.setEnabled(true), 3000);

            inputDiscountCode.setText("");
            inputDiscountCode.setEnabled(true);
            llDiscountCode.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent_grey_line_shape));
            tvDiscountMessage.setVisibility(View.INVISIBLE);
            btnCheckDiscount.setVisibility(View.VISIBLE);
            btnDeleteDiscount.setVisibility(View.GONE);
        });

        final RippleView btnSave = findViewById(R.id.btn_save);
        // Saving does not require a discount check; the trimmed field text is sent as it stands.
        btnSave.setOnClickListener(v -> {
            btnSave.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(() -> btnSave.setEnabled(true), 3000);

            if (isInternetOn(this)) {
                finalRegistration();
            } else {
                ChocoBar.builder().setActivity(this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000).red().show();
            }
        });

        RippleView btnClose = findViewById(R.id.btn_close);
        // Asks for confirmation before leaving; the dialog is built fresh on each tap.
        btnClose.setOnClickListener(v -> {
            btnClose.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(() -> btnClose.setEnabled(true), 3000);

            View promptView = getLayoutInflater().inflate(R.layout.exit_dialog, null);

            TextView tvTitle = promptView.findViewById(R.id.tv_title);
            tvTitle.setText("برای انصراف از این سفارش اطمینان دارید؟");

            TextView tvConfirm = promptView.findViewById(R.id.tv_confirm);
            tvConfirm.setText("انصراف");

            final View btnConfirm = promptView.findViewById(R.id.btn_confirm);
            // Dismisses the dialog, finishes SubMenuActivity when its static instance exists, then
            // leaves this screen through onBackPressed.
            btnConfirm.setOnClickListener(v1 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();

                if (SubMenuActivity.getInstance() != null){
                    SubMenuActivity.getInstance().finish();
                }

                onBackPressed();

            });

            TextView tvCancel = promptView.findViewById(R.id.tv_cancel);
            tvCancel.setText("بازگشت");

            final View btnCancel = promptView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(v12 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            final View btnClose1 = promptView.findViewById(R.id.btn_close);
            btnClose1.setOnClickListener(v13 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            // cancelable(false) means only the three buttons close it; the transparent window
            // background lets the custom layout's own shape show.
            messageDialog = new MaterialDialog.Builder(this).customView(promptView,false).cancelable(false).build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            messageDialog.show();
        });

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("MasterTitle"));

        // Replaces the root service type set in the loop with the "Title" extra.
        tvRootServiceType.setText(getIntent().getStringExtra("Title"));

        ImageView imgPic = findViewById(R.id.img_pic);

        // The same placeholder is used while loading and on failure.
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                .load(getIntent().getStringExtra("Pic"), imgPic);

        // Focuses the field and forces the keyboard open as the screen appears.
        inputDiscountCode.requestFocus();
        Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputDiscountCode, InputMethodManager.SHOW_FORCED);

    }

    /**
     * Shows a non-cancelable progress dialog, then enqueues the request; Retrofit delivers the
     * callbacks on the main thread, and both paths dismiss the dialog before touching the views.
     */
    private void checkDiscountCode() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        CalculateDiscounts service = retrofit.create(CalculateDiscounts.class);

        // Sends requestId and the trimmed code with fixed credential and connection-name strings.
        Call<List<Result>> call = service.sendParameters(requestId, Objects.requireNonNull(inputDiscountCode.getText()).toString().trim(), "YOUR_APP_USERNAME", "YOUR_APP_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for unsuccessful HTTP responses, so those show the
                // connection message as well.
                if (response.body() != null) {
                    generateDiscountDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                        .setActionText(" خطا در برقراری ارتباط ")
                        .setDuration(3000).red().show();
            }
        });
    }

    /**
     * Same progress-dialog and enqueue pattern as checkDiscountCode, but a failed call closes the
     * activity instead of showing a message.
     */
    private void finalRegistration() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        FinalRegistration service = retrofit.create(FinalRegistration.class);

        Log.v(getClass().getName(), requestId + "**" + Objects.requireNonNull(inputDiscountCode.getText()).toString().trim() + "**" + discountResult);

        // The checkbox is sent as 2 when checked and 1 otherwise, along with the trimmed code,
        // discountResult and a constant true.
        Call<List<Result>> call = service.sendParameters(requestId, sckKardoonsara.isChecked() ? 2 : 1, Objects.requireNonNull(inputDiscountCode.getText()).toString().trim(), discountResult, true, "YOUR_APP_USERNAME", "YOUR_APP_PASSWORD", "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateFinalRegistrationDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();

                // On a transport failure the screen closes without any message.
                finish();

            }
        });
    }

    /**
     * Only blank input fails: a code of "   " trims to empty and shows the red prompt, which the
     * focus listener hides again on the next focus.
     */
    private boolean checkValidation() {

        boolean valid = true;

        if (Objects.requireNonNull(inputDiscountCode.getText()).toString().trim().equals("")) {
            tvDiscountMessage.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            tvDiscountMessage.setText(" لطفا کد تخفیف را وارد نمایید ");
            tvDiscountMessage.setVisibility(View.VISIBLE);
            valid = false;
        }

        return valid;
    }

    /**
     * Returns false when there is no active network or when any exception occurs while querying
     * ConnectivityManager.
     */
    private boolean isInternetOn(Context context) {

        boolean isInternetOn = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isInternetOn = activeNetwork != null && activeNetwork.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInternetOn;
    }

    private void generateDiscountDataList(List<Result> results) {
        // Starts at -1 so an empty result list falls into the rejection branch, with the
        // connection error as its message. Only the last row's return value is kept, but the
        // message text is always read from the first row.
        discountResult = -1;

        for (Result result : results) {
            // Narrows the long return value to int; with rows [0] the loop leaves 0, with rows [0,
            // 5] it leaves 5.
            discountResult = (int) result.getReturnValue();
        }

        // Zero means accepted: the field is locked, the server message is shown in grey and the
        // delete button replaces the check button.
        if (discountResult == 0) {

            inputDiscountCode.setEnabled(false);

            llDiscountCode.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent_grey_dark_line_shape));

            tvDiscountMessage.setTextColor(ContextCompat.getColor(this, R.color.colorGreyDark));
            tvDiscountMessage.setText(FormatHelper.toPersianNumber(results.get(0).getStringReturnValue()));
            tvDiscountMessage.setVisibility(View.VISIBLE);
            btnCheckDiscount.setVisibility(View.GONE);
            btnDeleteDiscount.setVisibility(View.VISIBLE);

        } else {

            // Rejection clears the field and unchecks the credit checkbox; that uncheck fires its
            // listener, which clears the field again and re-enables it.
            inputDiscountCode.setText("");

            tvDiscountMessage.setVisibility(View.VISIBLE);
            tvDiscountMessage.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            tvDiscountMessage.setText(results.isEmpty() ? " خطا در برقراری ارتباط " : FormatHelper.toPersianNumber(results.get(0).getStringReturnValue()));

            if (sckKardoonsara.isChecked())
                sckKardoonsara.setChecked(false);

        }
    }

    /**
     * The last row's return value decides: 1 opens the receipt, -1 shows the server message
     * inline, and anything else, for example 5, shows the error string followed by " : 5".
     */
    private void generateFinalRegistrationDataList(List<Result> results) {
        for (Result result : results) {
            returnValue = result.getReturnValue();
        }

        if (returnValue == 1) {


            // The receipt screen gets requestNo plus the user, city and menu extras this activity
            // received, passed through unchanged.
            Intent intent = new Intent(this, RequestReceiptActivity.class);

            intent.putExtra("RequestNo", requestNo);
            // getLong and getInt give 0 when the key is missing.
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));

            startActivity(intent);

            // Must follow startActivity to apply the enter and exit animations to this transition.
            overridePendingTransition(R.anim.enter, R.anim.exit);


            // Finishes SubMenuActivity and this screen, so Back from the receipt does not return
            // to either.
            if (SubMenuActivity.getInstance() != null){
                SubMenuActivity.getInstance().finish();
            }
            finish();

        } else if (returnValue == -1) {

            // Same rejection handling as a failed discount check: the field is cleared and credit
            // mode is switched off.
            inputDiscountCode.setText("");

            tvDiscountMessage.setVisibility(View.VISIBLE);
            tvDiscountMessage.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            tvDiscountMessage.setText(FormatHelper.toPersianNumber(results.get(0).getStringReturnValue()));

            if (sckKardoonsara.isChecked())
                sckKardoonsara.setChecked(false);

        } else {
            ChocoBar.builder().setActivity(this)
                    .setActionText(getResources().getString(R.string.error) + " : " + returnValue)
                    .setDuration(3000).red().show();
        }
    }

    /**
     * Requests immersive mode with the navigation bar hidden.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    /**
     * On each finger-down outside the focused EditText's visible bounds, drops focus and hides the
     * keyboard; the event is still passed on so the tapped view handles it normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the keyboard attached to the given view's window; flag 0 applies no extra conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
