/*
 * Lets the user top up a wallet balance through a payment screen, redeem a gift code into that
 * balance, open the transaction history and resume incomplete payments. onCreate wires the amount
 * field, two tab buttons and two save buttons. A top-up first confirms the amount in a
 * MaterialDialog. paymentOperation with type 1 then registers a payment, keeps its id in the
 * static paymentId and opens PaymentActivity; the gateway result comes back through
 * onActivityResult and is reported with type 2. On success the credit label is refreshed, and when
 * a RequestId extra is present the overload paymentOperation(long, int, String) confirms that
 * request and writes the outcome to the local database.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.ConsumerTransaction;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.CustomEditText;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Payment;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.classes.UserPaymentResult;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.DrawableClickListener;
import ir.elvonor.consumer.intefaces.GetDataConsumerTransaction;
import ir.elvonor.consumer.intefaces.PaymentOperation;
import ir.elvonor.consumer.intefaces.RequestConfirmAmount;
import ir.elvonor.consumer.intefaces.UsedGiftCode;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads its launch extras for its whole lifetime: UserId, CreditAmount, MobileNumber, FirstName,
 * LastName, CityId, CityTitle, MustPay, InCompletePayment, RequestId and FinalPrice. onCreate and
 * several calls require the extras bundle to exist, and throw a NullPointerException from
 * Objects.requireNonNull when it is missing.
 */
public class WalletActivity extends AppCompatActivity {

    /**
     * Request code for InCompletePaymentActivity, which is launched after an operation-type 9
     * call. onActivityResult uses it to read back the updated credit and whether any incomplete
     * payments remain.
     */
    private static final int INQUIRY_REQUEST = 6;
    /**
     * Request code for PaymentActivity, which is launched after a successful operation-type 1
     * call. Its result triggers the operation-type 2 report.
     */
    private static final int PAYMENT_REQUEST = 7;

    /**
     * Launch intent captured in onCreate. Later code reads extras from it and writes the refreshed
     * CreditAmount back into it.
     */
    private Intent mIntent;
    /**
     * Progress dialog of the most recent call to either paymentOperation overload. Each call
     * replaces it. PaymentResultList and onActivityResult dismiss it if it is still showing.
     */
    private Dialog progressDialog;

    /**
     * Container of the gift-code field. Its border drawable switches with the field's focus.
     */
    private LinearLayout llElvonorCard;

    private TextInputEditText inputAmount;
    private CustomEditText inputElvonorCard;

    /**
     * Server id of the payment in progress. It is static, so it belongs to the class and survives
     * across instances in the same process. It is reset to 0 before every new top-up, set from the
     * type 1 response, sent with every paymentOperation call, and cleared again after a successful
     * type 2 report.
     */
    private static long paymentId = 0;

    /**
     * The amount-confirmation dialog most recently built by either save button. The close, cancel
     * and confirm handlers dismiss it only when it is non-null and showing.
     */
    private MaterialDialog materialDialog;

    /**
     * Wallet balance shown in tv_credit. It is seeded from CreditAmount, replaced by the type 2
     * response or the inquiry result, and increased by each redeemed gift code.
     */
    private long credit = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        mIntent = getIntent();
        // Registers this screen's guide from page details built out of the class name, a fixed
        // page title and a true flag. This runs before any view is looked up.
        new GeneratePageGuide(new CreatePageDetailsFile(WalletActivity.this).CreatePageDetails(this.getClass().getName(),"صفحه کیف پول",true), WalletActivity.this);

        inputAmount = findViewById(R.id.input_amount);
        inputAmount.setTypeface(ResourcesCompat.getFont(this, R.font.iransans_f));
        // The field starts out holding the other_amount placeholder string in grey. Every check
        // below treats that exact string, an empty string and "0" as "no amount entered".
        inputAmount.setText(getResources().getString(R.string.other_amount));
        inputAmount.setTextColor(ContextCompat.getColor(this, R.color.material_grey_400));
        // On touch the field becomes focusable and shows its cursor, and the placeholder is
        // cleared so typing starts on an empty field. Returning false lets normal touch handling
        // still place focus and the cursor.
        inputAmount.setOnTouchListener((touchView, motionEvent) -> {
            EditText edt = (EditText) touchView;
            edt.setCursorVisible(true);
            touchView.setFocusable(true);
            touchView.setFocusableInTouchMode(true);
            // The comparison is made after trim, so surrounding spaces do not stop the placeholder
            // from being recognised.
            if (edt.getText().toString().trim().equals(getResources().getString(R.string.other_amount))) {
                inputAmount.setText("");
            }
            return false;
        });
        // Gaining focus clears an empty, "0" or placeholder value. Losing focus replaces such a
        // value with the grey placeholder, so the field never stays blank or zero while unfocused.
        inputAmount.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus){
                if (Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("0") || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("") || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount)))
                    inputAmount.setText("");
            }else{
                if (Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("0") || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("") || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount))) {
                    inputAmount.setText(getResources().getString(R.string.other_amount));
                    inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.material_grey_400));
                }
            }
        });
        // Reformats the amount on every edit. Digits go through FormatHelper.toEnglishNumber,
        // every non-digit is stripped, the number is rewritten by FormatHelper.formatAmount, and
        // the text turns black.
        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String englishNumber= FormatHelper.toEnglishNumber(charSequence.toString());
                // The watcher detaches itself before setText and reattaches afterwards. Without
                // this, its own setText would fire onTextChanged again and recurse.
                inputAmount.removeTextChangedListener(this);

                // The placeholder and an empty field are skipped, so restoring the placeholder is
                // never parsed as a number. Example: typing another 0 after a formatted 1200
                // leaves text whose digits are 12000; the separators are stripped and 12000 is
                // formatted again.
                if (englishNumber.length() > 0 && !englishNumber.equals(getResources().getString(R.string.other_amount))) {
                    inputAmount.setText(FormatHelper.formatAmount(Long.parseLong(englishNumber.replaceAll("[^0-9]", ""))));
                    inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this.getApplicationContext(), R.color.colorBlack));
                }

                // Places the cursor after the rewritten text so further typing appends digits at
                // the end.
                inputAmount.setSelection(Objects.requireNonNull(inputAmount.getText()).toString().length());
                inputAmount.addTextChangedListener(this);
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // The two tab buttons switch between the bank-card top-up panel and the gift-code panel.
        // Both save buttons compare the label these tabs put on tv_save to decide which action to
        // run, so the strings set here and those comparisons must stay in step.
        RippleView rippleBank = (RippleView) findViewById(R.id.btn_bank_card);
        RippleView rippleElvonor = (RippleView) findViewById(R.id.btn_elvonor_card);

        // Bank-card tab: shows the top-up panel, labels the save button with increse_credit, and
        // shows this tab in the dark style while greying the other tab.
        rippleBank.setOnClickListener(v -> {
            findViewById(R.id.ll_bank_card).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_elvonor_card).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_save)).setText(getResources().getString(R.string.increse_credit));
            rippleBank.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_dark));
            ((TextView) findViewById(R.id.tv_bank_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorWhite));
            rippleElvonor.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_grey));
            ((TextView) findViewById(R.id.tv_elvonor_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlueDark));
        });
        // Gift-code tab: shows the code panel and labels the save button with register. With that
        // label, the save buttons redeem the code instead of starting a payment.
        rippleElvonor.setOnClickListener(v -> {
            findViewById(R.id.ll_bank_card).setVisibility(View.GONE);
            findViewById(R.id.ll_elvonor_card).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_save)).setText(getResources().getString(R.string.register));
            rippleElvonor.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_dark));
            ((TextView) findViewById(R.id.tv_elvonor_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorWhite));
            rippleBank.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_grey));
            ((TextView) findViewById(R.id.tv_bank_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlueDark));
        });

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.ic_ft_menu));

        // Keeps the soft keyboard hidden when the screen opens, and pans the window rather than
        // resizing it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ((TextView) findViewById(R.id.tv_20)).setText(FormatHelper.toPersianNumber("20,000 تومان"));
        // Preset amount chips. Each writes its fixed amount into the field in Persian digits and
        // turns the text black; the field's watcher then normalises and reformats it.
        findViewById(R.id.tv_20).setOnClickListener(view -> {
            inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(20000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });
        ((TextView) findViewById(R.id.tv_50)).setText(FormatHelper.toPersianNumber("50,000 تومان"));
        findViewById(R.id.tv_50).setOnClickListener(view -> {
            inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(50000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });
        ((TextView) findViewById(R.id.tv_100)).setText(FormatHelper.toPersianNumber("100,000 تومان"));
        findViewById(R.id.tv_100).setOnClickListener(view -> {
            inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(100000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });

        TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
        tvRootServiceType.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_heavy));

        // The starting balance comes from the CreditAmount extra. A missing key reads as 0, while
        // a missing extras bundle throws.
        credit = Objects.requireNonNull(mIntent.getExtras()).getLong("CreditAmount");
        ((TextView) findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ", "اعتبار شما             ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(credit))));

        // The back button is disabled for 3 seconds after a press, so repeated taps do not call
        // onBackPressed again during the transition.
        findViewById(R.id.btn_back).setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 3000);
            WalletActivity.this.onBackPressed();
        });

        // Adds 5000 to the amount. An empty, "0" or placeholder field becomes 5000. Otherwise the
        // shown text is converted to English digits, stripped of separators and increased; for
        // example, a field showing 20,000 becomes 25000 before formatting.
        findViewById(R.id.img_plus).setOnClickListener(view -> {
            if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() == 0 || inputAmount.getText().toString().trim().equals("0") || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount)))
                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(5000)));
            else
                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")) + 5000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });

        // Subtracts 5000 unless the field holds the placeholder. Values of 5000 or less return to
        // the grey placeholder instead of reaching zero or below: 12000 becomes 7000, and 5000
        // becomes the placeholder. A value of 0 is left unchanged.
        findViewById(R.id.img_minus).setOnClickListener(view -> {
            if (!Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount))) {
                if (Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")) > 0) {
                    if (Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")) <= 5000) {
                        inputAmount.setText(getResources().getString(R.string.other_amount));
                        inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.material_grey_400));
                    } else
                        inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")) - 5000)));
                }
            }
        });

        llElvonorCard = findViewById(R.id.ll_elvonor_card);

        TextInputLayout inputElvonorCardLayout = (TextInputLayout)findViewById(R.id.input_elvonor_card_layout);
        // The hint is passed through toPersianNumber so any digits in it appear in Persian form.
        inputElvonorCardLayout.setHint(FormatHelper.toPersianNumber(getResources().getString(R.string.enter_elvonor_card)));

        inputElvonorCard = (CustomEditText) findViewById(R.id.input_elvonor_card);
        inputElvonorCard.setTypeface(ResourcesCompat.getFont(this, R.font.iransans_e));
        // Gaining focus highlights the code panel's border. Losing focus restores the grey border
        // and hides the keyboard.
        inputElvonorCard.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                llElvonorCard.setBackground(ContextCompat.getDrawable(WalletActivity.this, R.drawable.blue_shape_line));
            } else {
                llElvonorCard.setBackground(ContextCompat.getDrawable(WalletActivity.this, R.drawable.grey_line_shape));
                hideKeyboard(view);
            }
        });
        // Shows a left-side drawable only while the field has text. That drawable works as the
        // clear control handled by the drawable click listener below.
        inputElvonorCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0)
                    inputElvonorCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_error, 0, 0, 0);
                else
                    inputElvonorCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Makes the field focusable on touch. Returning false lets normal touch handling continue.
        inputElvonorCard.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // A tap on the left drawable clears the field, which in turn makes the text watcher remove
        // the drawable. Taps on other drawable positions are ignored.
        inputElvonorCard.setDrawableClickListener(new DrawableClickListener() {
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        inputElvonorCard.setText("");
                        break;
                    default:
                        break;
                }
            }
        });

        // Opens the transaction history only when a network is available; the fetch itself runs in
        // getConsumerTransaction.
        findViewById(R.id.btn_order_factor_view).setOnClickListener(view -> {
            if (isInternetOn(WalletActivity.this))
                getConsumerTransaction();
        });

        // The incomplete-payment button is shown only when the InCompletePayment extra is
        // positive. INVISIBLE keeps its layout space while it is hidden.
        if(mIntent.getIntExtra("InCompletePayment", 0) > 0)
            findViewById(R.id.btn_in_complete_payment).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn_in_complete_payment).setVisibility(View.INVISIBLE);
        // Requests the list of incomplete payments with operation type 9. It passes the user id,
        // an empty mobile number, a zero amount, an empty token and -1 as the result code; the
        // response opens InCompletePaymentActivity.
        findViewById(R.id.btn_in_complete_payment).setOnClickListener(view -> {
            if (isInternetOn(WalletActivity.this)){
                paymentOperation(mIntent.getExtras().getLong("UserId"), "", 0, "", -1, 9);
            }
        });

        // Primary save button. Its action follows the tv_save label set by the tabs:
        // increse_credit starts a top-up, and register redeems the gift code.
        findViewById(R.id.btn_save).setOnClickListener(view -> {
            if (isInternetOn(WalletActivity.this)) {
                if(((TextView)findViewById(R.id.tv_save)).getText().equals(getResources().getString(R.string.increse_credit))){
                    // An empty or placeholder amount is rejected with an error bar before any
                    // parsing.
                    if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() == 0 || inputAmount.getText().toString().trim().equals(getResources().getString(R.string.other_amount)))
                        ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" مبلغ را بدرستی وارد نمایید ").setDuration(3000).red().show();
                    else if (Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")) >= mIntent.getLongExtra("MustPay", 0)) {
                        // Reached only when the parsed amount is at least the MustPay extra, which
                        // defaults to 0 when absent. For example, MustPay 30000 rejects 20000 and
                        // accepts 35000. The confirmation dialog is then built from
                        // payment_dialog.
                        View dialogView = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                        ((RippleView) dialogView.findViewById(R.id.btn_close)).setOnClickListener(v -> {
                            if (materialDialog != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                        });
                        JustifiedTextView title = (JustifiedTextView) dialogView.findViewById(R.id.tv_title);
                        // The dialog title embeds the entered amount in red through Html.fromHtml,
                        // shown in Persian digits.
                        title.setText(Html.fromHtml("مبلغ <font color='red'>" + FormatHelper.toPersianNumber(inputAmount.getText().toString().trim()) + "</font> تومان را برای پرداخت تأیید می نمایید ؟"), TextView.BufferType.SPANNABLE);
                        title.setTypeface(ResourcesCompat.getFont(WalletActivity.this, R.font.yekan_bakh_regular));
                        RippleView rippleConfirm = (RippleView) dialogView.findViewById(R.id.btn_confirm);
                        ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("تأیید");
                        // Confirm disables itself for 3 seconds and shows a non-cancelable
                        // progress dialog. It also disables btn_save.
                        rippleConfirm.setOnClickListener(v -> {
                            rippleConfirm.setEnabled(false);
                            new Handler().postDelayed(() -> rippleConfirm.setEnabled(true), 3000);
                            final Dialog dialog = new Dialog(WalletActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_progress);
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }
                            dialog.setCancelable(false);
                            dialog.show();

                            findViewById(R.id.btn_save).setEnabled(false);
                            // This timer re-enables btn_save and closes the local progress dialog
                            // after 7 seconds, whatever the server reply. The request's own
                            // progressDialog is separate.
                            new Handler().postDelayed(() -> {
                                findViewById(R.id.btn_save).setEnabled(true);
                                dialog.dismiss();
                            }, 7000);

                            // The confirmation dialog is closed before the request so it does not
                            // stay on top of the progress dialogs.
                            if (materialDialog != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                            // Connectivity is checked again because it may have dropped while the
                            // dialog was open.
                            if (isInternetOn(WalletActivity.this)) {
                                // paymentId is reset so this counts as a new payment. The amount
                                // is re-read from the field and parsed from its digits only, and
                                // operation type 1 registers it.
                                paymentId = 0;
                                paymentOperation(mIntent.getExtras().getLong("UserId"), mIntent.getStringExtra("MobileNumber"), Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")), "", -1, 1);

                            } else
                                ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                        });
                        ((RippleView) dialogView.findViewById(R.id.btn_cancel)).setOnClickListener(v -> {
                            if (materialDialog != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                        });
                        // The dialog is rebuilt on every press and stored in materialDialog, so
                        // the close, cancel and confirm handlers dismiss the current instance.
                        materialDialog = new MaterialDialog.Builder(WalletActivity.this)
                                .customView(dialogView, false)
                                .build();
                        // A transparent window background leaves only the custom layout's own
                        // shape visible.
                        Objects.requireNonNull(materialDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        materialDialog.show();

                    } else
                        ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" مبلغ وارد شده برای اتمام سفارش کافی نیست ").setDuration(3000).red().show();
                }else if(((TextView)findViewById(R.id.tv_save)).getText().equals(getResources().getString(R.string.register))){
                    // Redeems the code typed in the gift-code field after converting its digits to
                    // English form.
                    usedGiftCode(FormatHelper.toEnglishNumber(((TextView)findViewById(R.id.input_elvonor_card)).getText().toString().trim()));
                }
            }
        });
        // Second save button with the same flow as btn_save, except that its confirm handler
        // disables and re-enables btn_bmp_save instead. A change to one flow has to be repeated in
        // the other.
        findViewById(R.id.btn_bmp_save).setOnClickListener(view -> {
            if (isInternetOn(WalletActivity.this)) {
                if(((TextView)findViewById(R.id.tv_save)).getText().equals(getResources().getString(R.string.increse_credit))){
                    if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() == 0 || inputAmount.getText().toString().trim().equals(getResources().getString(R.string.other_amount)))
                        ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" مبلغ را بدرستی وارد نمایید ").setDuration(3000).red().show();
                    else if (Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")) >= mIntent.getLongExtra("MustPay", 0)) {
                        View dialogView = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                        ((RippleView) dialogView.findViewById(R.id.btn_close)).setOnClickListener(v -> {
                            if (materialDialog != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                        });
                        JustifiedTextView title = (JustifiedTextView) dialogView.findViewById(R.id.tv_title);
                        title.setText(Html.fromHtml("مبلغ <font color='red'>" + FormatHelper.toPersianNumber(inputAmount.getText().toString().trim()) + "</font> تومان را برای پرداخت تأیید می نمایید ؟"), TextView.BufferType.SPANNABLE);
                        title.setTypeface(ResourcesCompat.getFont(WalletActivity.this, R.font.yekan_bakh_regular));
                        RippleView rippleConfirm = (RippleView) dialogView.findViewById(R.id.btn_confirm);
                        ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("تأیید");
                        rippleConfirm.setOnClickListener(v -> {
                            rippleConfirm.setEnabled(false);
                            new Handler().postDelayed(() -> rippleConfirm.setEnabled(true), 3000);
                            final Dialog dialog = new Dialog(WalletActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_progress);
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }
                            dialog.setCancelable(false);
                            dialog.show();

                            // Only this button is locked for the 7 seconds; btn_save stays
                            // enabled.
                            findViewById(R.id.btn_bmp_save).setEnabled(false);

                            new Handler().postDelayed(() -> {
                                findViewById(R.id.btn_bmp_save).setEnabled(true);
                                dialog.dismiss();
                            }, 7000);


                            if (materialDialog != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                            if (isInternetOn(WalletActivity.this)) {
                                // As in the primary flow, a fresh top-up always starts with
                                // paymentId set to 0.
                                paymentId = 0;
                                paymentOperation(mIntent.getExtras().getLong("UserId"), mIntent.getStringExtra("MobileNumber"), Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).trim().replaceAll("[^0-9]", "")), "", -1, 1);

                            } else
                                ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                        });
                        ((RippleView) dialogView.findViewById(R.id.btn_cancel)).setOnClickListener(v -> {
                            if (materialDialog != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                        });
                        materialDialog = new MaterialDialog.Builder(WalletActivity.this)
                                .customView(dialogView, false)
                                .build();
                        Objects.requireNonNull(materialDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        materialDialog.show();

                    } else
                        ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" مبلغ وارد شده برای اتمام سفارش کافی نیست ").setDuration(3000).red().show();
                }else if(((TextView)findViewById(R.id.tv_save)).getText().equals(getResources().getString(R.string.register))){
                    usedGiftCode(FormatHelper.toEnglishNumber(((TextView)findViewById(R.id.input_elvonor_card)).getText().toString().trim()));
                }
            }
        });
        // A MustPay extra prefills the field with the required amount as plain digits. The text
        // watcher formats it at once, and the save buttons reject any smaller amount.
        if(mIntent.hasExtra("MustPay"))
            inputAmount.setText(String.valueOf(mIntent.getLongExtra("MustPay", 0)));
    }

    /**
     * Sends one payment call for the given operation type. Type 1 registers a new top-up of
     * finalPrice; type 2 reports the gateway outcome, with token as the receipt id and resultCode
     * as the gateway status; type 9 lists incomplete payments. The current static paymentId is
     * always sent, and every call site passes the user id as customerRequestId.
     */
    private void paymentOperation(long customerRequestId, String mobileNumber, long finalPrice, String token, int resultCode, int operationType) {
        // Replaces progressDialog, so only the latest call's dialog is tracked.
        progressDialog = new Dialog(WalletActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        PaymentOperation apiService = RetrofitClientInstance.getRetrofitInstance().create(PaymentOperation.class);
        // The third argument is fixed at 0. The last three are the fixed account and
        // connection-name strings the service expects.
        Call<List<Payment>> call = apiService.sendParameters(paymentId, customerRequestId, 0, finalPrice, token, resultCode, mobileNumber, operationType, "API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Payment>>() {
            @Override
            public void onResponse(Call<List<Payment>> call, Response<List<Payment>> response) {
                // Both callbacks dismiss the progress dialog first. Retrofit delivers them on the
                // main thread on Android, so the UI work that follows is allowed.
                progressDialog.dismiss();
                // A null body shows a connection error. Otherwise the list and the original
                // arguments go to PaymentResultList, which branches on the operation type.
                if (response.body() != null)
                    PaymentResultList(response.body(), operationType, finalPrice, mobileNumber, token, resultCode);
                else
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(Call<List<Payment>> call, Throwable t) {
                progressDialog.dismiss();
                // A transport failure is logged and only a retry toast is shown; paymentId and the
                // other state are left unchanged.
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Interprets a paymentOperation response according to operationType. An empty list does
     * nothing, and only the first element is read.
     */
    private void PaymentResultList(List<Payment> list, int operationType, long finalPrice, String mobileNumber, String refId, int status) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (list.size() > 0) {
            // Type 1: a return value of 1 stores the new payment id in paymentId and opens
            // PaymentActivity with the user id, payment id, amount and mobile number. Any other
            // return value shows nothing.
            if (operationType == 1) {
                if (list.get(0).getReturnValue() == 1) {
                    paymentId = list.get(0).getPaymentId();
                    Intent intent = new Intent(WalletActivity.this, PaymentActivity.class);
                    intent.putExtra("userid", mIntent.getLongExtra("UserId", 0L));
                    intent.putExtra("paymentid", list.get(0).getPaymentId());
                    intent.putExtra("amount", finalPrice);
                    intent.putExtra("mobile", mobileNumber);
                    startActivityForResult(intent, PAYMENT_REQUEST);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            } else if (operationType == 2) {
                // Type 2: status is the gateway result code. 0 means the card payment went
                // through; any other value shows the message from getPaymetnErrorMessage.
                if (status == 0) {
                    if (list.get(0).getReturnValue() == 1) {
                        // After a successful report the payment is finished, so paymentId is
                        // cleared and the gift-code field is emptied.
                        paymentId = 0;
                        ((TextView)findViewById(R.id.input_elvonor_card)).setText("");
                        // The new balance is taken from the first element's payment-id field. It
                        // is written to both intent references, so CreditAmount holds it, and then
                        // shown in tv_credit.
                        credit = list.get(0).getPaymentId();
                        getIntent().putExtra("CreditAmount", credit);
                        mIntent.putExtra("CreditAmount", credit);
                        ((TextView) findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ", "اعتبار شما             ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(credit))));
                        // When the screen was opened for a specific request (RequestId > 0), the
                        // new balance is applied to it through the three-argument paymentOperation
                        // using the FinalPrice extra. Otherwise the receipt number is shown in a
                        // success bar.
                        if (mIntent.hasExtra("RequestId") && mIntent.getLongExtra("RequestId", 0) > 0) {
                            if (isInternetOn(WalletActivity.this))
                                paymentOperation(mIntent.getLongExtra("RequestId", 0), mIntent.getIntExtra("FinalPrice", 0), refId);
                            else
                                ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                        } else
                            ChocoBar.builder().setActivity(WalletActivity.this).setActionText("پرداخت با موفقیت ثبت شد\nشماره رسید : " + FormatHelper.toPersianNumber(refId)).setDuration(6000).green().show();
                    } else
                        ChocoBar.builder().setActivity(WalletActivity.this).setActionText("پرداخت با موفقیت ثبت شد\nشماره رسید : " + refId + "\nخطا در ثبت اطلاعات : " + list.get(0).getReturnValue()).setDuration(-2).red().show();
                } else
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" تراکنش ناموفق !!! \n" + getPaymetnErrorMessage(status)).setDuration(3000).red().show();
            }else if(operationType == 9){
                // Type 9: opens InCompletePaymentActivity with the user details, the current
                // credit and the whole response list as a Serializable extra. Its result arrives
                // under INQUIRY_REQUEST.
                Intent intent = new Intent(WalletActivity.this, InCompletePaymentActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                intent.putExtra("MobileNumber", mIntent.getStringExtra("MobileNumber"));
                intent.putExtra("FirstName",mIntent.getStringExtra("FirstName"));
                intent.putExtra("LastName", mIntent.getStringExtra("LastName"));
                intent.putExtra("CityId", mIntent.getExtras().getInt("CityId"));
                intent.putExtra("CityTitle",mIntent.getStringExtra("CityTitle"));
                intent.putExtra("Credit", credit);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PaymentList",(Serializable)list);
                intent.putExtras(bundle);

                startActivityForResult(intent,INQUIRY_REQUEST);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }

    /**
     * Clears focus when a touch starts outside the focused EditText. The cursor is hidden, an
     * empty or "0" amount field is reset to the grey placeholder, and the keyboard is closed. The
     * event always goes on to super, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a focused EditText is handled; other focused views pass through untouched.
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are compared with the view's global visible rectangle,
                // since both are in screen space.
                if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    v.clearFocus();
                    ((EditText) v).setCursorVisible(false);
                    // inputAmount is checked even when the focused field is the gift-code field,
                    // so leaving either field can restore the amount placeholder.
                    if (Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("0") || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("")) {
                        inputAmount.setText(getResources().getString(R.string.other_amount));
                        inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.material_grey_400));
                    }
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) WalletActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true only when the active network reports connected. With no active network it
     * returns false without a message; if the lookup throws, it logs, shows a connection error bar
     * and returns false. Most callers skip their action without a message when it returns false.
     */
    private boolean isInternetOn(Context context) {
        boolean state = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                state = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(WalletActivity.this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return state;
    }

    /**
     * Fetches the user's transaction history under a non-cancelable progress dialog, which both
     * callbacks dismiss. A non-null body goes to generateDataList.
     */
    private void getConsumerTransaction() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();
        GetDataConsumerTransaction apiService = RetrofitClientInstance.getRetrofitInstance().create(GetDataConsumerTransaction.class);
        // The user id comes from the extras, followed by the same fixed account and
        // connection-name strings used by the other calls.
        Call<List<ConsumerTransaction>> call = apiService.sendParameters(Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"), "API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<ConsumerTransaction>>() {
            @Override
            public void onResponse(Call<List<ConsumerTransaction>> call, Response<List<ConsumerTransaction>> response) {
                dialog.dismiss();
                if (response.body() != null)
                    generateDataList(response.body());
                else
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(Call<List<ConsumerTransaction>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this,"لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-empty history opens ConsumerTransactionActivity with the user details and the list as
     * a Serializable extra. An empty list shows the no_items_display message instead.
     */
    private void generateDataList(List<ConsumerTransaction> list) {
        if (list.size() > 0) {
            Intent intent = new Intent(WalletActivity.this, ConsumerTransactionActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", mIntent.getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName", mIntent.getStringExtra("LastName"));

            intent.putExtra("CityId", mIntent.getExtras().getInt("CityId"));
            intent.putExtra("CityTitle",mIntent.getStringExtra("CityTitle"));

            Bundle bundle = new Bundle();
            bundle.putSerializable("consumerTransactionList", (Serializable) list);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else
            ChocoBar.builder().setActivity(WalletActivity.this).setActionText(getResources().getString(R.string.no_items_display)).setDuration(3000).red().show();
    }

    /**
     * Redeems a gift code for the user and city taken from the extras, under a progress dialog.
     * The outcome goes to checkResultData, and a null body shows a connection error.
     */
    private void usedGiftCode(String giftCode) {
        final Dialog dialog = new Dialog(WalletActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        UsedGiftCode apiService = RetrofitClientInstance.getRetrofitInstance().create(UsedGiftCode.class);
        Call<List<Result>> call = apiService.sendParameters(Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"), giftCode, Objects.requireNonNull(mIntent.getExtras()).getInt("CityId"), "API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                dialog.dismiss();
                if (response.body() != null)
                    checkResultData(response.body());
                else
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the redeem result from the first element. A value of 1 adds the redeemed amount,
     * parsed from getStringReturnValue, to credit, then clears the field and updates both intents
     * and the label. 0 shows an invalid-code error, any other value a generic save error, and an
     * empty list shows nothing.
     */
    private void checkResultData(List<Result> list) {
        if (list.size() > 0) {
            if (list.get(0).getReturnValue() == 1) {
                ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" اعتبار هدیه کاردون کارت به کیف پول شما افزوده شد ").setDuration(3000).green().show();
                ((TextView)findViewById(R.id.input_elvonor_card)).setText("");
                // Example: a credit of 40000 plus a returned "10000" gives 50000, which is then
                // stored and displayed.
                credit += Long.parseLong(list.get(0).getStringReturnValue());
                getIntent().putExtra("CreditAmount", credit);
                mIntent.putExtra("CreditAmount", credit);
                ((TextView) findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ", "اعتبار شما             ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(credit))));
            }else if(list.get(0).getReturnValue() == 0)
                ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" کد کاردون کارت معتبر نمی باشد ").setDuration(3000).red().show();
            else
                ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" خطا در ثبت اطلاعات ").setDuration(3000).red().show();
        }
    }

    /**
     * Handles results from both child screens. Any progress dialog still showing is dismissed
     * first, since returning from a child can leave one open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Inquiry result: credit is replaced by the returned Credit extra (-1 if absent) and the
        // label is redrawn. InquiryResult 1 shows a success bar, and 2 shows a notice only when
        // PaymentListSize is 0. The incomplete-payment button stays visible unless PaymentListSize
        // is exactly 0.
        if(requestCode == INQUIRY_REQUEST){
            if (resultCode == RESULT_OK && data != null) {
                credit = data.getLongExtra("Credit", -1);
                ((TextView) findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ", "اعتبار شما             ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(credit))));
                if(data.getIntExtra("InquiryResult", 0) == 1 ){
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText("پرداخت با موفقیت ثبت شد").setDuration(3000).green().show();
                }else if(data.getIntExtra("InquiryResult", 0) == 2 && data.getIntExtra("PaymentListSize", -1) == 0 ){
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText("پرداخت استعلام شده، معتبر نمی باشد، مبلغی جهت تراکنش جاری از کارت شما کسر نگردیده").setDuration(3000).green().show();
                }

                if(data.getIntExtra("PaymentListSize", -1) == 0)
                    findViewById(R.id.btn_in_complete_payment).setVisibility(View.INVISIBLE);
                else
                    findViewById(R.id.btn_in_complete_payment).setVisibility(View.VISIBLE);
            }
        }else if (requestCode == PAYMENT_REQUEST) {
            // Payment result: when a result extra is present, the payamount, refid and result
            // extras are forwarded as an operation-type 2 report. result must be an integer string
            // and refid must be non-null. With no data or no result extra, nothing is reported.
            if (data!= null &&data.hasExtra("result")) {
                paymentOperation(mIntent.getLongExtra("UserId", 0), mIntent.getStringExtra("MobileNumber"), data.getLongExtra("payamount", 0), Objects.requireNonNull(data.getStringExtra("refid")), Integer.parseInt(Objects.requireNonNull(data.getStringExtra("result"))), 2);
            }
        }
    }

    /**
     * Applies a completed top-up to a pending request. It calls the confirm-amount service with
     * requestId, a fixed 2 and finalPrice, and passes token through to
     * generateUserPaymentResultList for display. It shares progressDialog with the other overload.
     */
    private void paymentOperation(long requestId, int finalPrice, String token) {
        progressDialog = new Dialog(WalletActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestConfirmAmount apiService = RetrofitClientInstance.getRetrofitInstance().create(RequestConfirmAmount.class);
        Call<List<UserPaymentResult>> call = apiService.sendParameters(requestId, 2, finalPrice, "API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<UserPaymentResult>>() {
            @Override
            public void onResponse(Call<List<UserPaymentResult>> call, Response<List<UserPaymentResult>> response) {
                progressDialog.dismiss();
                if (response.body() != null)
                    generateUserPaymentResultList(response.body(), token);
                else
                    ChocoBar.builder().setActivity(WalletActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(Call<List<UserPaymentResult>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this,"لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects a non-empty list and reads only its first element. A return value of 1 shows success
     * with the receipt number; any other value records a failure and shows the error code together
     * with the receipt number.
     */
    private void generateUserPaymentResultList(List<UserPaymentResult> list, String token) {
        UserPaymentResult userPaymentResult = list.get(0);
        if (userPaymentResult.getReturnValue() == 1) {
            ChocoBar.builder().setActivity(WalletActivity.this).setActionText("سفارش شما با پرداخت موفق تکمیل گردید\nشماره رسید : " + token).setDuration(-2).green().show();
            // The 2-second delay lets the success bar be seen before onBackPressed closes the
            // screen. The (1, "true") result row is written just before leaving.
            new Handler().postDelayed(() -> {
                inserResult(1, "true");
                WalletActivity.this.onBackPressed();
            }, 2000);

        } else {
            // The failure row (0, "false") is written immediately, and the screen stays open.
            inserResult(0, "false");
            ChocoBar.builder().setActivity(WalletActivity.this).setActionText("پرداخت با موفقیت ثبت شد\nشماره رسید : " + token + "\nخطا در ثبت اطلاعات : " + userPaymentResult.getReturnValue()).setDuration(-2).red().show();
        }
    }

    /**
     * Keeps a single result row: it opens the database, deletes existing results through
     * deleteAllResult(1) and inserts the new status and message. The finally block always closes
     * it. Failures are only logged, so callers never see them.
     */
    private void inserResult(int resultStatus, String message) {
        SQLController sqlController = new SQLController(WalletActivity.this);
        try {
            sqlController.open();
            sqlController.deleteAllResult(1);
            sqlController.insertResult(resultStatus, message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
    }

    /**
     * Maps a gateway status code to a fixed Persian message. -1 yields an empty string, 0 the
     * success text, and any unlisted code a generic unknown-error text with the number appended;
     * for example, 99 gives that text ending in 99. Every case breaks, so case order does not
     * matter.
     */
    private String getPaymetnErrorMessage(int status) {
        String errorMessage = "";
        switch (status) {
            case -1:
                errorMessage = "";
                break;
            case 0:
                errorMessage = "تراكنش با موفقيت انجام شد";
                break;
            case 11:
                errorMessage = "شماره كارت نامعتبر است";
                break;
            case 12:
                errorMessage = "موجودي كافي نيست";
                break;
            case 13:
                errorMessage = "رمز نادرست است";
                break;
            case 14:
                errorMessage = "تعداد دفعات وارد كردن رمز بيش از حد مجاز است";
                break;
            case 15:
                errorMessage = "كارت نامعتبر است";
                break;
            case 16:
                errorMessage = "دفعات برداشت وجه بيش از حد مجاز است";
                break;
            case 17:
                errorMessage = "كاربر از انجام تراكنش منصرف شده است";
                break;
            case 18:
                errorMessage = "تاريخ انقضاي كارت گذشته است";
                break;
            case 19:
                errorMessage = "مبلغ برداشت وجه بيش از حد مجاز است";
                break;
            case 111:
                errorMessage = "صادر كننده كارت نامعتبر است";
                break;
            case 112:
                errorMessage = "خطاي سوييچ صادر كننده كارت";
                break;
            case 113:
                errorMessage = "پاسخي از صادر كننده كارت دريافت نشد";
                break;
            case 114:
                errorMessage = "دارنده كارت مجاز به انجام اين تراكنش نيست";
                break;
            case 21:
                errorMessage = "پذيرنده نامعتبر است";
                break;
            case 23:
                errorMessage = "خطاي امنيتي رخ داده است";
                break;
            case 24:
                errorMessage = "اطلاعات كاربري پذيرنده نامعتبر است";
                break;
            case 25:
                errorMessage = "مبلغ نامعتبر است";
                break;
            case 31:
                errorMessage = "پاسخ نامعتبر است";
                break;
            case 32:
                errorMessage = "فرمت اطلاعات وارد شده صحيح نمي باشد";
                break;
            case 33:
                errorMessage = "حساب نامعتبر است";
                break;
            case 34:
                errorMessage = "خطاي سيستمي";
                break;
            case 35:
                errorMessage = "تاريخ نامعتبر است";
                break;
            case 41:
                errorMessage = "شماره درخواست تكراري است";
                break;
            case 42:
                errorMessage = "تراكنش Sale يافت نشد";
                break;
            case 43:
                errorMessage = "قبلا درخواست Verify داده شده است";
                break;
            case 44:
                errorMessage = "درخواست Verfiy دروازه يافت نشد";
                break;
            case 45:
                errorMessage = "تراكنش Settle شده است";
                break;
            case 46:
                errorMessage = "تراكنش Settle نشده است";
                break;
            case 47:
                errorMessage = "تراكنش Settle یافت نشد";
                break;
            case 48:
                errorMessage = "تراكنش Reverse شده است";
                break;
            case 49:
                errorMessage = "تراكنش Refund یافت نشد";
                break;
            case 412:
                errorMessage = "شناسه قبض نادرست است";
                break;
            case 413:
                errorMessage = "شناسه پرداخت نادرست است";
                break;
            case 414:
                errorMessage = "سازمان صادر كننده قبض نامعتبر است";
                break;
            case 415:
                errorMessage = "زمان جلسه كاري به پايان رسيده است";
                break;
            case 416:
                errorMessage = "خطا در ثبت اطلاعات";
                break;
            case 417:
                errorMessage = "شناسه پرداخت كننده نامعتبر است";
                break;
            case 418:
                errorMessage = "اشكال در تعريف اطلاعات مشتري";
                break;
            case 419:
                errorMessage = "تعداد دفعات ورود اطلاعات از حد مجاز گذشته است";
                break;
            case 421:
                errorMessage = "آی پی نامعتر است";
                break;
            case 54:
                errorMessage = "تراكنش مرجع موجود نيست";
                break;
            case 55:
                errorMessage = "تراكنش نامعتبر است";
                break;
            case 61:
                errorMessage = "خطا در واريز";
                break;
            case 51:
                errorMessage = "تراكنش تكراري است";
                break;
            default:
                // The default appends the numeric status so that an unmapped code still shows up
                // in the message.
                errorMessage = "خطای ناشناخته، شماره خطا : " + status;
        }
        return errorMessage;
    }

}
