/*
 * Runs the phone-number sign-in screen: it checks that the number has 11 characters starting with
 * 09 and that the terms box is ticked, then sends the number to a user web service through
 * Retrofit. The returned user list drives the next step. generateDataList either calls
 * continueLogin directly, or first shows an update dialog whose buttons can download a new APK
 * through the inner AsyncTask, open a web address, or end the activity. continueLogin checks the
 * first user record, stores a preference flag, may start a city download into the local database,
 * and opens SmsCodeActivity with the user's details as extras. The fields _usersList and fileUrl
 * carry the response and the download address across the storage permission request, so the
 * permission result can resume a download that the confirm button started.
 */
package ir.elvonor.consumer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.refactor.library.SmoothCheckBox;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.City;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.CustomEditText;
import ir.elvonor.consumer.classes.Config;
import ir.elvonor.consumer.classes.FileOpen;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Users;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.DrawableClickListener;
import ir.elvonor.consumer.intefaces.GetDataCity;
import ir.elvonor.consumer.intefaces.UserOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import org.json.JSONObject;

/**
 * Activity that owns every step above; all of its callbacks, including the AsyncTask's
 * onPreExecute, onProgressUpdate and onPostExecute, run on the UI thread, so its fields are never
 * touched from the download's background thread except through the inner class's own fields.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate and handed out by getInstance; it stays null until
     * some instance has run onCreate.
     */
    private static StartActivity startActivity;
    /**
     * Request code that onRequestPermissionsResult matches before it resumes the download.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 11;
    /**
     * Both storage permissions are requested together, which is why the result handler expects
     * exactly two entries.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Target APK file from createFile or createFileOld; null when the download folder could not be
     * made.
     */
    private File file=null;
    private TextView tvError;
    /**
     * Read once in onCreate; its package name and version code go with every sign-in request.
     */
    private PackageInfo info;
    private CustomEditText inputMobileNumber;
    private RippleView btnLoginRegister;
    private SmoothCheckBox chkAcceptRule;
    /**
     * Set in onPreExecute, updated in onProgressUpdate and read in onPostExecute to decide whether
     * the download reached 100.
     */
    private ArcProgress download_progress;
    /**
     * The update dialog; every button handler checks that it exists and is showing before
     * dismissing it.
     */
    private MaterialDialog messageDialog;
    /**
     * Built by the confirm button and reused by onRequestPermissionsResult once storage permission
     * is granted.
     */
    private String fileUrl;
    /**
     * Copy of the server's user list taken when the confirm button is pressed, so the permission
     * callback and the download result can still reach the first user's version name and
     * mustDownload flag.
     */
    private List<Users> _usersList = new ArrayList<>();

    /**
     * Returns null until an instance has run onCreate.
     */
    public static StartActivity getInstance() {
        return startActivity;
    }

    @SuppressLint({"ClickableViewAccessibility", "ObsoleteSdkInt"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        View viewById = findViewById(R.id.main_layout);
        viewById.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_start));

        // Stored before any listener is set, so getInstance already sees this screen while it is
        // being built.
        startActivity = this;

        // A failed lookup is only printed, which leaves info null.
        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Navigation bar colouring is only available from API 21, so older devices keep the
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

        //اطلاعات صفحه
        boolean existCheckBox = true;
        // The page guide is built from this class name, a fixed title and the checkbox flag;
        // nothing here uses its result.
        CreatePageDetailsFile createPageDetailsFile = new CreatePageDetailsFile(this);
        JSONObject pageDetails = createPageDetailsFile.CreatePageDetails(this.getClass().getName(), "صفحه ورود شماره همراه", existCheckBox);
        new GeneratePageGuide(pageDetails, this);

        btnLoginRegister = findViewById(R.id.btn_login_register);
        LinearLayout linearLayoutMobile=findViewById(R.id.ll_mobile);

        TextInputLayout inputLayoutMobileNumber = findViewById(R.id.input_mobile_number_layout);
        inputLayoutMobileNumber.setHint(FormatHelper.toPersianNumber(getResources().getString(R.string.mobile_sample)));
        inputMobileNumber = findViewById(R.id.input_mobile_number);
        Typeface typeface = ResourcesCompat.getFont(this,  R.font.iransans_f);
        inputMobileNumber.setTypeface(typeface);
        // Focus gained draws the blue outline; focus lost restores the white one and hides the
        // keyboard.
        inputMobileNumber.setOnFocusChangeListener((v, b) -> {
            if(b)
                linearLayoutMobile.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_shape_line));
            else {
                linearLayoutMobile.setBackground(ContextCompat.getDrawable(this, R.drawable.white_shape_line));
                hideKeyboard(v);
            }
        });

        inputMobileNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any text at all shows the left drawable, and a tap on it clears the field
                    // through the drawable listener below; empty text removes the drawable.
                    if( s.toString().length()>0){
                        inputMobileNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_error,0,0,0);
                    }
                    else
                        inputMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    // The button shows only at exactly 11 characters that start with 09; any other
                    // length hides it with INVISIBLE, which keeps its space in the layout. For
                    // example, "0912345678" has 10 characters and hides the button, and one more
                    // digit runs chckvalidation. An 11-character number with another prefix shows
                    // the error and leaves the button hidden from the 10-character step.
                    if( Objects.requireNonNull(inputMobileNumber.getText()).toString().length()==11){
                        if(chckvalidation()) {
                            tvError.setVisibility(View.GONE);
                            btnLoginRegister.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        btnLoginRegister.setVisibility(View.INVISIBLE);
            }
        });

        // Returning false lets the EditText's own touch handling still place the cursor and open
        // the keyboard.
        inputMobileNumber.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                }
        );

        // Clearing the text fires onTextChanged first, which sets INVISIBLE; the GONE that follows
        // is what stays.
        inputMobileNumber.setDrawableClickListener(target -> {
                    if (target == DrawableClickListener.DrawablePosition.LEFT) {
                        inputMobileNumber.setText("");
                        btnLoginRegister.setVisibility(View.GONE);
                    }
                });


        // The text watcher above reads tvError, but it only runs on edits made after onCreate has
        // finished, when this field is already set.
        tvError = findViewById(R.id.tv_error);
        chkAcceptRule=findViewById(R.id.chk_accept_rule);
        // Starts ticked, so rulechckvalidation passes unless the user unticks it.
        chkAcceptRule.setChecked(true);

        View tvRule=findViewById(R.id.tv_rule);
        // The terms screen gets this activity's own extras; requireNonNull means the link needs
        // this activity to have been started with extras.
        tvRule.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        btnLoginRegister.setOnClickListener(v -> {
            // Blocks repeat taps for 3000 ms, so a double tap cannot send two sign-in requests.
            btnLoginRegister.setEnabled(false);
            new Handler().postDelayed(() -> btnLoginRegister.setEnabled(true), 3000);
            if (rulechckvalidation()) {
                // The progress dialog cannot be cancelled, so the screen stays blocked until one
                // of the two callbacks dismisses it.
                Dialog progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.dialog_progress);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.show();

                UserOperation mainApi = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
                // The number is trimmed and passed through FormatHelper.toEnglishNumber before it
                // is sent. Package name, version code and the starting intent's TokenKey go with
                // it, and the leading 15 and the other fixed arguments are passed as they stand.
                mainApi.sendParameters(15, 0L, FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim()),
                        "","", 0, "", "", true, 0, info.packageName, info.versionCode,
                        getIntent().getStringExtra("TokenKey"), "API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr").
                        enqueue(new Callback<List<Users>>() {
                            @Override
                            public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {
                                // Both callbacks dismiss the dialog first, so it never outlives
                                // the request.
                                progressDialog.dismiss();
                                // A null body, as with an error status, shows the red bar. A
                                // non-null body goes on even when empty, and generateDataList then
                                // does nothing.
                                if (response.body() != null)
                                    generateDataList(response.body());
                                else {
                                    ChocoBar.builder().setActivity(StartActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<Users>> call,@NonNull Throwable t) {
                                progressDialog.dismiss();
                                t.printStackTrace();
                                Toast.makeText(StartActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        });
    }

    /**
     * A finger going down outside the focused EditText clears its focus and hides the keyboard.
     * The event is always passed on, so the touched view still receives it.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The raw touch point is tested against the field's global visible rectangle;
                // touches inside keep focus and the keyboard.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the given view, so any attached view
        // of this window works.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only the first two characters are checked, after the same digit conversion used for sending.
     * The substring needs at least two characters, which holds because the watcher only calls this
     * at length 11. For example, "09121234567" yields "09" and passes, while "98912345678" shows
     * the error text.
     */
    private boolean chckvalidation() {
        String _mobileNumber = FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim().substring(0,2));
        if (!_mobileNumber.equals("09")) {
            tvError.setText(getResources().getString(R.string.mobile_number_error));
            tvError.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Unticked terms show the error line and return false, which stops the sign-in request.
     */
    private boolean rulechckvalidation() {
        if (!chkAcceptRule.isChecked()) {
            tvError.setText(" قوانین و شرایط را تأیید نمایید ");
            tvError.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Only the first record decides whether the user is active and whether a city is set. A
     * non-zero city also starts the async city download, builds the menu lists and sends the full
     * set of extras. A zero city sends only the basic fields to the SMS screen.
     */
    private void continueLogin(List<Users> usersList)
    {
        // An inactive first record shows a red bar and stays on this screen.
        if (usersList.get(0).isUserActive()) {//کاربر غیر فعال شود نمی تواند وارد بخش بعدی شود
            if (usersList.get(0).getCityId() != 0) {
                // The city download runs on its own, and its result can arrive after
                // SmsCodeActivity has already started.
                fillCity();
                Users current = usersList.get(0);
                ArrayList<String> menuTitleList = new ArrayList<>();
                ArrayList<String> menuIdList = new ArrayList<>();
                ArrayList<String> menuLogoList = new ArrayList<>();
                // Every record goes into the menu lists except those whose id is 0. For example,
                // three records whose second id is 0 give two entries in each of the three lists,
                // kept in the same order.
                for (Users users : usersList) {
                    if (users.getId() != 0) {
                        menuIdList.add(String.valueOf(users.getId()));
                        menuTitleList.add(users.getTitle());
                        menuLogoList.add(users.getLogo());
                    }

                    // The flag is written once per record, so the value saved in the end comes
                    // from the last record in the list.
                    SharedPreferences preferences = getSharedPreferences("ElvonorSara", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isElvonorSaraConsumer", users.isElvonorSaraConsumer());
                    editor.apply();
                }
                Intent intent = new Intent(this, SmsCodeActivity.class);
                intent.putExtra("UserId", current.getUserId());
                intent.putExtra("MobileNumber", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim()));
                intent.putExtra("FirstName", current.getFirstName());
                intent.putExtra("LastName", current.getLastName());
                intent.putExtra("CityId", current.getCityId());
                intent.putExtra("CityTitle", current.getCityTitle());
                intent.putExtra("AvatarLogo", current.getAvatarLogo());
                intent.putExtra("CreditAmount", current.getCreditAmount());
                intent.putStringArrayListExtra("MenuIdList", menuIdList);
                intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
                intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
                intent.putExtra("Banners", current.getBanners());
                intent.putExtra("logesticTell", current.getLogesticTell());
                intent.putExtra("newVersionFirstView", current.getNewVersionFirstView());
                startActivity(intent);
            } else {
                // Without a city there are no menu lists, banners or city extras, and no city
                // download starts.
                Users current = usersList.get(0);
                Intent intent = new Intent(this, SmsCodeActivity.class);
                intent.putExtra("MobileNumber", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim()));
                intent.putExtra("FirstName", current.getFirstName());
                intent.putExtra("LastName", current.getLastName());
                intent.putExtra("UserId", current.getUserId());
                intent.putExtra("AvatarLogo", current.getAvatarLogo());
                intent.putExtra("CreditAmount", current.getCreditAmount());
                startActivity(intent);
            }
            // The transition applies to whichever SMS-screen branch ran.
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else
            ChocoBar.builder().setActivity(this).setActionText("کاربری شما مسدود شده است. با پشتیبانی کاردون تماس بگیرید!  ۰۱۲۳۴۵۶۷").setDuration(3000).red().show();

    }

    /**
     * An empty list is ignored. A version name of "0" goes straight to continueLogin, and any
     * other value builds the update dialog first.
     */
    final void generateDataList(List<Users> usersList) {
        if (usersList.size() > 0) {
            if (usersList.get(0).getVersionName().equals("0"))
                continueLogin(usersList);
            else {
                // The layout is inflated with no parent because the MaterialDialog built below
                // hosts it as its custom view.
                View view = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                JustifiedTextView justifiedTextViewTitle = view.findViewById(R.id.tv_title);
                justifiedTextViewTitle.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));

                RippleView rippleViewClose = view.findViewById(R.id.btn_close);
                // Close continues the sign-in when the update is optional and ends the activity
                // when it is mandatory.
                rippleViewClose.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    if(!usersList.get(0).getMustDownload())
                        continueLogin(usersList);
                    else
                        finish();
                });

                RippleView rippleViewCancel = view.findViewById(R.id.btn_cancel);

                // Cancel always continues the sign-in; it is hidden further down when the update
                // is mandatory.
                rippleViewCancel.setOnClickListener(v -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    continueLogin(usersList);
                });

                ((TextView) view.findViewById(R.id.tv_confirm)).setText("بروزرسانی");
                ((TextView) view.findViewById(R.id.tv_confirm)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                ((TextView) view.findViewById(R.id.tv_cancel)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));

                RippleView rippleViewConfirm = view.findViewById(R.id.btn_confirm);
                // Confirm is blocked for 3000 ms against repeat taps. The list is copied into
                // _usersList before any branch, because the permission callback and the download
                // result read it later.
                rippleViewConfirm.setOnClickListener(v -> {
                    rippleViewConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> rippleViewConfirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();

                    _usersList.clear();
                    _usersList.addAll(usersList);
                    // Without install permission from FormatHelper.hassInstallPermission, no
                    // download happens and an ACTION_VIEW intent opens a web address built from
                    // the package name.
                    if (FormatHelper.hassInstallPermission(this)) {
                        if (isInternetOn(getApplicationContext())) {
                            // The address is Config.downloadLink() plus a fixed name prefix, the
                            // version name and ".apk"; for example, version "2.1" ends in
                            // "_2.1.apk".
                            fileUrl = Config.downloadLink() + "Elvonor_" + usersList.get(0).getVersionName() + ".apk";
                                // From API 23, storage needs a runtime grant. Without it the
                                // permissions are requested and onRequestPermissionsResult resumes
                                // from here; older devices go straight to createFileOld.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkPermission()) {
                                        file=createFile("Elvonor_" + usersList.get(0).getVersionName() + ".apk");
                                        // When the folder cannot be made, an optional update
                                        // continues the sign-in and a mandatory one ends the
                                        // activity.
                                        if (file!=null)
                                            new DownloadFileFromURL().execute(fileUrl);
                                        else
                                        {
                                            if(!usersList.get(0).getMustDownload())
                                                continueLogin(usersList);
                                            else
                                            {
                                                Log.v(getClass().getName(),"file null");
                                                finish();
                                            }
                                        }

                                    } else {
                                        ActivityCompat.requestPermissions(this,
                                                PERMISSIONS,
                                                MY_PERMISSIONS_REQUEST_STORAGE);
                                    }
                                } else {
                                    file=createFileOld("Elvonor_" + usersList.get(0).getVersionName() + ".apk");
                                    if (file!=null)
                                        new DownloadFileFromURL().execute(fileUrl);
                                    else {
                                        if(!usersList.get(0).getMustDownload())
                                            continueLogin(usersList);
                                        else
                                        {
                                            Log.v(getClass().getName(),"file null");
                                            finish();
                                        }
                                    }

                                }
                        } else
                            ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_internet_error)).setDuration(3000).red().show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://cafebazaar.ir/app/?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });

                String message;
                // An optional update gets a "later" cancel label and a suggestion message; a
                // mandatory one hides cancel, so only confirm or close remain.
                if (!usersList.get(0).getMustDownload()) {
                    ((TextView) view.findViewById(R.id.tv_cancel)).setText("بعداً");
                    message = "نسخه جدید نرم افزار آماده و در دسترس قرار گرفته است. برای استفاده از کلیه امکانات برنامه، پیشنهاد میکنیم آن را بروزرسانی نمایید.";
                } else {
                    rippleViewCancel.setVisibility(View.GONE);
                    message = "برای عملکرد بهتر برنامه لازم است آن را بروزرسانی نمایید.";
                }

                justifiedTextViewTitle.setText(message);

                // The dialog cannot be cancelled, so only its buttons close it.
                messageDialog = new MaterialDialog.Builder(this)
                        .customView(view, false)
                        .cancelable(false)
                        .build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(4098));
                messageDialog.show();
            }
        }
    }

    /**
     * Fetches the city list and stores it locally. A failure only shows a message and does not
     * stop the sign-in flow that started it.
     */
    private void fillCity() {
        GetDataCity api = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class);
        String apiUser = "API_USER_PLACEHOLDER", apiPassword = "API_PASSWORD_PLACEHOLDER", connectionName = "MainConStr";
        api.sendParameters(
                apiUser,
                apiPassword,
                connectionName).
                enqueue(new Callback<List<City>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<City>> call, @NonNull Response<List<City>> response) {
                        if (response.body() != null)
                            InsertRecords(response.body());
                        else {
                            ChocoBar.builder().setActivity(StartActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<City>> call,@NonNull Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(StartActivity.this, "خطا در بارگذاری شهر", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * An empty list opens no database. Each city is inserted through the controller, and the
     * finally block closes it on every path.
     */
    private void InsertRecords(List<City> cityList) {
        SQLController controller;
        if (cityList.size() > 0) {
            controller = new SQLController(this);
            try {
                controller.open();
                for (City data : cityList)
                    controller.insertCity(data.getId(), data.getTitle(), data.getProvinceId(), data.getModifiedDate());

            } catch (Exception ex) {
                ex.printStackTrace();
                controller.close();
            } finally {
                controller.close();
            }
        }
    }

    /**
     * Takes the APK address as its only parameter and reports progress as decimal strings. Its
     * result is null on success and the exception text on failure.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private String currentUrl = null;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Built on the UI thread before the background work starts; the bar is reset to 0 so
            // an earlier run's value cannot count as finished.
            progressDialog = new Dialog(StartActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.download_progress);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(4098));
            progressDialog.setCancelable(false);
            progressDialog.show();
            download_progress = progressDialog.findViewById(R.id.download_progress);
            download_progress.setProgress(0);
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Kept so onPostExecute can rebuild the saved file's path.
            currentUrl = f_url[0];
            int count;
            try {
                // The output path is rebuilt from the URL's last segment inside the same Downloads
                // subfolder that createFile prepares; the File from createFile is not passed in
                // here.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // When the server sends no length, this is -1, and no percentages are published
                // until the final 100.
                int fileLength = connection.getContentLength();
                // Both streams close however the copy ends.
                try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream outputStream = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Elvonor/" + f_url[0].substring(f_url[0].lastIndexOf("/") + 1))) {

                    byte[] data = new byte[1024];
                    long total = 0;

                    while ((count = inputStream.read(data)) != -1) {
                        // The percentage uses the long total before dividing; for example, 512000
                        // of 2048000 bytes gives 25.
                        total += count;
                        // the progress, when the length is known
                        if (fileLength > 0)
                            publishProgress("" + (int) ((total * 100) / fileLength));
                        outputStream.write(data, 0, count);
                    }
                    // the whole file is in
                    publishProgress("100");

                    // Flushes before the try-with-resources block closes both streams.
                    outputStream.flush();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute goes on, on the UI thread
                return e.toString();
            }
            // Null tells onPostExecute that the copy finished without an exception.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress strings are parsed back to ints for the bar.
            download_progress.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismissed first so every outcome below starts with the download dialog gone.
            progressDialog.dismiss();
            // A failed download goes on with the sign-in when the update may wait, else ends the app.
            if (file_url != null) {
                // Any exception text lands here: an optional update continues the sign-in and a
                // mandatory one ends the activity.
                if (!_usersList.get(0).getMustDownload())
                    continueLogin(_usersList);
                else
                    finish();
            } else if (download_progress.getProgress() == 100) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Elvonor/", currentUrl.substring(currentUrl.lastIndexOf("/") + 1));
                try {
                    FileOpen.openFile(getApplicationContext(), file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown when the copy ended without an exception but the bar did not reach 100;
                // its button only closes it.
                new MaterialDialog.Builder(StartActivity.this)
                        .backgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white))
                        .title("خطا")
                        .titleGravity(GravityEnum.START)
                        .content("فایلی جهت دانلود یافت نشد")
                        .contentGravity(GravityEnum.START)
                        .titleColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black))
                        .contentColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black))
                        .positiveText(R.string.agree)
                        .positiveColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black))
                        .onPositive((dialog, which) -> {

                        })
                        .show();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected. Any exception shows a
     * red bar and returns false.
     */
    private boolean isInternetOn(Context con) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                connected = true;

        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return connected;
    }

    /**
     * Only the write permission is checked, although both storage permissions are requested.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Makes the Downloads subfolder when it is missing and returns the APK path inside it. A
     * failed mkdirs returns null, and an exception is printed and also returns null, because file
     * is still unset.
     */
    private File createFile(String fileName)
    {
        File file =null;
        try {
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , "Elvonor");
            boolean doSave = true;
            if (!root.exists()) {
                doSave = root.mkdirs();
            }
            if(doSave)
               file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , "Elvonor" + File.separator + fileName);
            else
                return null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same result as createFile, but the path is built from the folder's own path string; it is
     * used below API 23.
     */
    private File createFileOld(String fileName)
    {
        File file =null;
        try {
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Elvonor");
            boolean doSave = true;
            if (!root.exists()) {
                doSave = root.mkdirs();
            }
            if (doSave)
                file = new File(root.getPath() + File.separator + fileName);
            else
                return null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Resumes the download with the saved fileUrl and _usersList once both entries come back and
     * the first one is granted. A denial only shows a toast, because the confirm handler has
     * already dismissed the update dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                file=createFile("Elvonor_" + _usersList.get(0).getVersionName() + ".apk");
                if (file!=null)
                    new DownloadFileFromURL().execute(fileUrl);
                else
                {
                    if(!_usersList.get(0).getMustDownload())
                        continueLogin(_usersList);
                    else
                    {
                        Log.v(getClass().getName(),"file null");
                        finish();
                    }
                }
            }
            else
             Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
        }
    }
}
