/*
 * Collects a first name, a last name and an optional introducer code, with the names prefilled
 * from the launching intent's extras. After validation it passes them to CityActivity, together
 * with the mobile number, avatar, credit and user id copied from its own intent, and then closes
 * itself. Each field shows a blue background while focused and a white one otherwise, and losing
 * focus hides the keyboard. dispatchTouchEvent clears focus when a touch lands outside the focused
 * text box, and that in turn runs the field's focus listener.
 */
package ir.elvonor.consumer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.Objects;

public class PersonalNameActivity extends AppCompatActivity {

    /**
     * Kept as fields because both checkValidation and the login handler read their text.
     */
    private TextInputEditText inputName, inputFamily, inputIntroducerCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_name);

        final View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_personal_name));

        /**لیست دکمه های آموزشی**/
        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه ثبت نام و نام خانوادگی", true), this);

        final TextInputLayout nameInputLayout = findViewById(R.id.input_name_layout);
        inputName = findViewById(R.id.input_name);
        inputName.setText(getIntent().getStringExtra("FirstName"));
        // Each touch makes the field focusable again; returning false leaves the EditText to
        // handle the touch as usual.
        inputName.setOnTouchListener((v, event) -> {

            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // Focus only switches the layout background, and losing focus also closes the keyboard for
        // this field.
        inputName.setOnFocusChangeListener((view, focused) -> {

            if (focused) {
                nameInputLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.blue_shape_line));
            } else {
                nameInputLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.white_shape_line));
                hideKeyboard(view);
            }
        });

        final TextInputLayout familyInputLayout = findViewById(R.id.input_family_layout);
        inputFamily = findViewById(R.id.input_family);
        inputFamily.setText(getIntent().getStringExtra("LastName"));
        inputFamily.setOnTouchListener((v, event) -> {

            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        inputFamily.setOnFocusChangeListener((view, focused) -> {

            if (focused) {
                familyInputLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.blue_shape_line));
            } else {
                familyInputLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.white_shape_line));
                hideKeyboard(view);
            }
        });

        final TextInputLayout introducerInputLayout = findViewById(R.id.input_introducer_code_layout);
        inputIntroducerCode = findViewById(R.id.input_introducer_code);
        // The introducer code has no prefill and is never validated, so it may be forwarded empty.
        inputIntroducerCode.setOnTouchListener((v, event) -> {

            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        inputIntroducerCode.setOnFocusChangeListener((view, focused) -> {

            if (focused) {
                introducerInputLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.blue_shape_line));
            } else {
                introducerInputLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.white_shape_line));
                hideKeyboard(view);
            }
        });

        final RippleView btnLogin = findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(view -> {

            // The button is disabled for 3 seconds, so repeated taps cannot start CityActivity
            // twice.
            btnLogin.setEnabled(false);
            new Handler().postDelayed(() -> btnLogin.setEnabled(true), 3000L);

            // On failure checkValidation has already shown its own message, and the user stays on
            // this screen.
            if (checkValidation()) {

                /**ارسال داده ها به اکتیویتی شهر**/
                Intent cityIntent = new Intent(PersonalNameActivity.this, CityActivity.class);
                cityIntent.putExtra("FirstName", Objects.requireNonNull(inputName.getText()).toString().trim());
                cityIntent.putExtra("LastName", Objects.requireNonNull(inputFamily.getText()).toString().trim());
                cityIntent.putExtra("IntroducerCode", Objects.requireNonNull(inputIntroducerCode.getText()).toString().trim());
                cityIntent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                cityIntent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                // CreditAmount falls back to 0 if absent, and the UserId line throws if the intent
                // has no extras at all.
                cityIntent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                cityIntent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                startActivity(cityIntent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Finishing removes this screen from the back stack, so going back from
                // CityActivity does not return here.
                finish();
            }
        });
    }

    /**
     * بررسی صحت داده های واردشده توسط کاربر
     *
     * @return تایید یا عدم تایید
     */
    private boolean checkValidation() {

        // Both names need at least 3 characters after trimming; for example " Al " trims to "Al",
        // which has length 2 and is rejected.
        if (Objects.requireNonNull(inputName.getText()).toString().trim().length() < 3 || Objects.requireNonNull(inputFamily.getText()).toString().trim().length() < 3) {
            ChocoBar.builder().setActivity(this).setActionText(" نام و نام خانوادگی را بدرستی وارد نمایید ").setDuration(3000).red().show();
            return false;
        } else {
            // A name equal to the anonymous string resource is refused; the first name is checked
            // before the last, so only one message is shown.
            if (inputName.getText().toString().trim().equals(getString(R.string.anonymous))) {
                ChocoBar.builder().setActivity(this).setActionText(" لطفا نام واقعی را وارد نمایید! ").setDuration(3000).red().show();
                return false;
            } else if (inputFamily.getText().toString().trim().equals(getString(R.string.anonymous))) {
                ChocoBar.builder().setActivity(this).setActionText(" لطفا نام خانوادگی واقعی را وارد نمایید! ").setDuration(3000).red().show();
                return false;
            }
        }
        return true;
    }

    /**
     * دریافت رخداد لمس صفحه جهت حذف فوکوس از تکست باکس
     *
     * @param ev رخداد لمس صفحه لمسی نمایشگر
     * @return مقدار بازگشتی
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the start of a touch gesture is checked, so moves and releases pass straight
        // through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View view = getCurrentFocus();

            if (view instanceof EditText) {

                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                // Raw screen coordinates are compared with the field's on-screen rectangle; a
                // touch anywhere else clears focus and hides the keyboard.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    hideKeyboard(view);
                }
            }
        }

        // The event is always passed on, so the tapped view, including another text box, still
        // receives it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * مخفی سازی کیبورد گوشی
     *
     * @param view لایه والد تکست باکس
     */
    public void hideKeyboard(View view) {

        // Flag 0 hides the keyboard unconditionally; requireNonNull throws if the input method
        // service is unavailable.
        Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * مخفی سازی کامل نوار منو کناری
     */
    private void hideSystemUI() {

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }
}
