/*
 * Verifies the five-digit code sent by SMS to the mobile number passed in the launching intent,
 * and lets the user ask for a new code once a countdown ends. Typing fills peetSmsCode, and when
 * it reaches five characters checkSmsCode posts it to the server. checkUserIsValid then reads the
 * returned value and either shows an error or, after a short delay, opens the next screen. The
 * resend button stays disabled while countDownTimer runs; a resend request goes through
 * generateDataList, which starts a shorter countdown when an allowed user comes back. Intent
 * extras such as MobileNumber and UserId are read throughout and forwarded to the next activity.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.PinEntryEditText;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.classes.Users;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.CheckSmsCode;
import ir.elvonor.consumer.intefaces.UserOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsCodeActivity extends AppCompatActivity {

    private PinEntryEditText peetSmsCode;
    private TextView tvTimer, tvError;
    private RippleView btnResend;
    /**
     * Filled in onCreate from the package manager; its packageName and versionCode are sent with
     * every resend request.
     */
    private PackageInfo info;
    private boolean isAllowed;
    /** The countdown until resend is offered; it ends with this screen. */
    private CountDownTimer countDownTimer;
    /**
     * True only until the PIN field first gains focus, after which the focus listener sets it to
     * false and never back.
     */
    private Boolean isLoad = true;
    ProgressDialog progressDoalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);

        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(SmsCodeActivity.this, R.drawable.ic_bg_sms_code));

        TextView tvMobileNumber;
        // requireNonNull makes the screen throw at start if the launching intent has no
        // MobileNumber extra. The digits are converted for display only; the raw extra is what
        // gets sent to the server.
        String mobileNumber = FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("MobileNumber")));
        tvMobileNumber = findViewById(R.id.tv_mobile_number);
        tvMobileNumber.setText(String.format("%s  %s  %s", getResources().getString(R.string.enter_sms_code_1), mobileNumber, getResources().getString(R.string.enter_sms_code_2)));

        new GeneratePageGuide(new CreatePageDetailsFile(SmsCodeActivity.this).CreatePageDetails(getClass().getName(),
                "صفحه درخواست کد پنج رقمی", true), SmsCodeActivity.this);

        tvError = findViewById(R.id.tv_error);
        tvError.setVisibility(View.INVISIBLE);

        peetSmsCode = findViewById(R.id.peet_sms_code);

        // Returning false lets the touch continue to the field's own handling, so it still takes
        // focus and the keyboard after being made focusable here.
        peetSmsCode.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // Only the first focus gain paints the blue border and clears isLoad. After that, every
        // focus change, gained or lost, goes to the else branch and hides the keyboard.
        peetSmsCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && isLoad) {
                findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line));
                isLoad = !isLoad;
            } else
                hideKeyboard(v);
        });

        peetSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit replaces the red border left by a wrong code.
                findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line));
                // The check fires each time the text becomes exactly five characters, so deleting
                // a digit and typing another sends a new request. Shorter input keeps the blue
                // border and hides any error.
                if (Objects.requireNonNull(peetSmsCode.getText()).toString().length() == 5) {
                    checkSmsCode(peetSmsCode.getText().toString());
                } else {
                    findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line));
                    tvError.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        peetSmsCode.setTypeface(ResourcesCompat.getFont(this, R.font.iransans_f));

        tvTimer = findViewById(R.id.tv_timer);
        tvTimer.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_fat));
        // The timer uses size 24 while counting and drops to 16 when it shows the resend prompt.
        tvTimer.setTextSize(24);

        btnResend = findViewById(R.id.btn_resend);
        btnResend.setBackground(AppCompatResources.getDrawable(SmsCodeActivity.this, R.drawable.ic_sms_code_2));
        btnResend.setOnClickListener(v -> {
            // Disabled at once so repeated taps cannot send more than one request; only the
            // response handlers or a later countdown enable it again.
            btnResend.setEnabled(false);

            progressDoalog = new ProgressDialog(this);
            progressDoalog.setMessage("در حال بارگذاری، لطفا شکیبا باشید");
            progressDoalog.show();

            UserOperation retrofitClent = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
            // Besides UserId and MobileNumber, the request carries fixed values and this app's
            // package name and version code; a non-null body is handed to generateDataList.
            Call<List<Users>> call = retrofitClent.sendParameters(
                    1,
                    Objects.requireNonNull(
                            getIntent().getExtras()).getLong("UserId"),
                    getIntent().getStringExtra("MobileNumber"),
                    "", "", 0, "", "",
                    true, 0,
                    info.packageName, info.versionCode, "",
                    "YOUR_CONNECTION_ID",
                    "YOUR_CONNECTION_PASSWORD",
                    "MainConStr"
            );

            call.enqueue(new Callback<List<Users>>() {
                @Override
                public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {
                    // Dismissed before branching, so the dialog closes whichever way the response
                    // goes.
                    progressDoalog.dismiss();
                    if (response.body() != null)
                        generateDataList(response.body());
                    else {
                        // No new code was sent, so it may be asked for again.
                        btnResend.setEnabled(true);
                        ChocoBar.builder().setActivity(SmsCodeActivity.this)
                                .setActionText(" خطا در برقراری ارتباط ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<Users>> call, @NonNull Throwable t) {
                    progressDoalog.dismiss();
                    t.printStackTrace();
                    // A network failure also re-enables resend so the user can retry.
                    btnResend.setEnabled(true);
                    Toast.makeText(SmsCodeActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                }
            });
        });
        // Resend starts disabled and becomes available only when the first countdown's onFinish
        // runs.
        btnResend.setEnabled(false);

        // The border starts grey, turns blue on first focus or typing, and turns red after a wrong
        // code.
        findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_));
        // Sixty seconds, ticking each second. onTick pads single-digit seconds, so 9500 ms left
        // gives toSeconds 9, shown as 00:09, while 42000 ms gives 00:42. %S upper-cases its
        // argument, which leaves digits unchanged.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvTimer.setText(String.format("00:%S", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) >= 10 ? String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)) : "0" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
            }

            // When time runs out, the timer text becomes the resend prompt and the resend button
            // becomes usable.
            public void onFinish() {
                tvTimer.setTypeface(ResourcesCompat.getFont(SmsCodeActivity.this, R.font.yekan_bakh_bold));
                tvTimer.setText(getResources().getString(R.string.resend_code));
                tvTimer.setTextSize(16);
                btnResend.setFocusable(true);
                btnResend.setEnabled(true);
            }
        }.start();

        RippleView btnBack = findViewById(R.id.btn_back);
        // Back is disabled for three seconds so a double tap cannot call onBackPressed twice.
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        TextView tvEditMobileNumber = findViewById(R.id.tv_edit_mobile_number);
        // Editing the number simply returns to the previous screen, with the same three-second
        // guard against repeated taps.
        tvEditMobileNumber.setOnClickListener(v -> {
            tvEditMobileNumber.setEnabled(false);
            new Handler().postDelayed(() -> tvEditMobileNumber.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    /**
     * Replaces the locally stored users with this one: deleteAllUser runs before insertUser, and
     * the third argument is always an empty string. Any exception is only printed, and close runs
     * in finally whether or not open or the writes failed.
     */
    private void inserUser(String mobileNumber, String avatarLogo, String firstName, String lastName, long
            userId, int cityId, String cityTitle) {
        SQLController sqlController = new SQLController(SmsCodeActivity.this);
        try {
            sqlController.open();
            sqlController.deleteAllUser();
            sqlController.insertUser(mobileNumber, avatarLogo, "", firstName, lastName, userId, cityId, cityTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqlController.close();
        }
    }

    final void generateDataList(List<Users> items) {
        // Unless an allowed user comes back, and a new code with it, resend may be asked again.
        btnResend.setEnabled(true);
        // Every item whose isAllowed is true disables resend, hides the error and starts a
        // 30-second countdown. An empty list, or one with no allowed user, leaves resend enabled
        // and the timer text unchanged.
        for (final Users data : items) {
            if (data.isAllowed()) {
                isAllowed = data.isAllowed();

                btnResend.setFocusable(false);
                btnResend.setEnabled(false);

                tvError.setVisibility(View.GONE);

                tvTimer.setTypeface(ResourcesCompat.getFont(SmsCodeActivity.this, R.font.yekan_bakh_fat));
                tvTimer.setTextSize(24);

                // Replaces the reference that onDestroy cancels. Seconds are padded as in the
                // first countdown, so 5000 ms left shows 00:05.
                countDownTimer = new CountDownTimer(30000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        tvTimer.setText(String.format("00:%S", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) >= 10 ? String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)) : "0" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                    }

                    public void onFinish() {
                        tvTimer.setTypeface(ResourcesCompat.getFont(SmsCodeActivity.this, R.font.yekan_bakh_bold));
                        tvTimer.setText(getResources().getString(R.string.resend_code));
                        tvTimer.setTextSize(16);
                        btnResend.setFocusable(true);
                        btnResend.setEnabled(true);
                    }
                }.start();
            }
        }
    }

    private void checkSmsCode(String code) {

        // A local dialog that shadows the progressDoalog field; only the callbacks below close it.
        final Dialog progressDoalog = new Dialog(SmsCodeActivity.this);
        progressDoalog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDoalog.setContentView(R.layout.dialog_progress);
        if (progressDoalog.getWindow() != null)
            progressDoalog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the screen stays blocked until onResponse or onFailure dismisses the
        // dialog.
        progressDoalog.setCancelable(false);
        progressDoalog.show();

        CheckSmsCode retrofitClent = RetrofitClientInstance.getRetrofitInstance().create(CheckSmsCode.class);
        // Sends the entered code with the MobileNumber extra. A non-null body goes to
        // checkUserIsValid; a null body only shows a red bar and leaves the entered digits in
        // place.
        Call<List<Result>> call = retrofitClent.sendParameters(
                code, getIntent().getStringExtra("MobileNumber"),
                "YOUR_CONNECTION_ID",
                "YOUR_CONNECTION_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDoalog.dismiss();
                if (response.body() != null)
                    checkUserIsValid(response.body());
                else
                    ChocoBar.builder().setActivity(SmsCodeActivity.this)
                            .setActionText(" خطا در برقراری ارتباط 1")
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDoalog.dismiss();
                t.printStackTrace();
                Toast.makeText(SmsCodeActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void checkUserIsValid(List<Result> result) {
        ImageView imgTrueError = findViewById(R.id.img_true_error);
        // Only the last item's return value is kept, and an empty list leaves 0, which takes the
        // error branch. For results [0, 1] the code is accepted; for [1, 0] it is rejected.
        long checkUser = 0;
        for (Result finalResult : result)
            checkUser = finalResult.getReturnValue();

        // 1 is the only value treated as a correct code.
        if (checkUser == 1) {
            hideKeyboard(peetSmsCode);

            imgTrueError.setImageResource(R.drawable.ic_code_true);

            // btn_operation is clicked once on success, and the next screen opens 1.5 seconds
            // later.
            findViewById(R.id.btn_operation).performClick();

            new Handler().postDelayed(() -> {
                Intent intent;
                // A CityId extra selects MenuActivity, after the user is saved locally and the
                // city, menu and banner extras are forwarded. Without it the flow goes to
                // PersonalNameActivity. Both targets get the name, avatar, user and credit extras
                // below, and getIntExtra and getLongExtra give 0 when an extra is missing.
                if (getIntent().hasExtra("CityId")) {
                    inserUser(getIntent().getStringExtra("MobileNumber"),
                            getIntent().getStringExtra("AvatarLogo"),
                            getIntent().getStringExtra("FirstName"),
                            getIntent().getStringExtra("LastName"),
                            getIntent().getLongExtra("UserId", 0),
                            getIntent().getIntExtra("CityId", 0),
                            getIntent().getStringExtra("CityTitle"));
                    intent = new Intent(getApplicationContext(), MenuActivity.class);
                    intent.putExtra("CityId", getIntent().getIntExtra("CityId", 0));
                    intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));

                    intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
                    intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
                    intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));

                    intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                    intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
                } else
                    intent = new Intent(getApplicationContext(), PersonalNameActivity.class);
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                intent.putExtra("UserId", getIntent().getLongExtra("UserId", 0));
                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // StartActivity is finished too, if its instance exists, so Back returns neither
                // to it nor to this screen.
                if (StartActivity.getInstance() != null)
                    StartActivity.getInstance().finish();
                finish();
            }, 1500);
        } else {
            tvError.setVisibility(View.VISIBLE);
            hideKeyboard(peetSmsCode);

            imgTrueError.setImageResource(R.drawable.ic_error);
            // On a wrong code btn_operation is clicked now and once more three seconds later. The
            // error text and red border stay until the user edits the code.
            findViewById(R.id.btn_operation).performClick();

            new Handler().postDelayed(() -> {
                findViewById(R.id.btn_operation).performClick();
            }, 3000);

            findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.red_shape_line));
            peetSmsCode.setHighlightColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_500));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, which matches the global rect from
                // getGlobalVisibleRect.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            } else {
                peetSmsCode.clearFocus();
                findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_));
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard using the given view's window token; requireNonNull throws if the
     * input method service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the screen is gone. Only
        // the countdown the field currently refers to is cancelled.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
