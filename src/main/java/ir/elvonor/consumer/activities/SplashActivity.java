/*
 * Runs the app's launch screen. It scales and plays a two-step logo animation, then after a short
 * pause either asks the user to remove an older, separately installed package or calls loginCheck.
 * loginCheck uses the user that getUserName loaded from the local database: with a stored user it
 * requests the menu over Retrofit, and setMenu then forwards through continueLogin, shows a
 * blocked-user dialog, or offers an update. Accepting the update downloads an APK with
 * DownloadFileFromURL into the public Downloads folder, asking for storage permission first where
 * needed, and opens it when the download succeeds. The fields username, info, currentToken,
 * _menuList, fileUrl and messageDialog carry state between these callbacks, so onCreate must fill
 * them before any dialog button or network reply can run.
 */
package ir.elvonor.consumer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Config;
import ir.elvonor.consumer.classes.FileOpen;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.Menu;
import ir.elvonor.consumer.classes.Users;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.GetDataMenu;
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

/**
 * Everything here runs on the main thread except DownloadFileFromURL.doInBackground. Animation
 * ends, Handler posts, Retrofit replies and dialog buttons all come back as main-thread callbacks
 * that read and write the same fields.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Shown while the menu request is pending. Every error path hides it and shows tryAgain
     * instead.
     */
    private ProgressBar pbLoad;
    /**
     * Tapping it plays a rotation. The end of that rotation, not the tap, repeats the old-package
     * check and loginCheck.
     */
    private AppCompatImageView tryAgain;
    /**
     * Copy of the server menu, stored when the update button is pressed.
     * onRequestPermissionsResult and onPostExecute get no menu argument, so they read the first
     * entry's version and mustDownload flag from here.
     */
    private List<Menu> _menuList = new ArrayList<>();

    /**
     * Filled asynchronously from the messaging token task: "" on failure, the token on success. It
     * is still null if loginCheck runs before that task finishes.
     */
    private String currentToken;

    /**
     * Holds whichever custom dialog was built last; each new dialog overwrites it. Buttons check
     * isShowing before dismissing so that a second tap does nothing.
     */
    private MaterialDialog messageDialog;

    /**
     * Progress arc inside the download dialog. onProgressUpdate sets it from 0 to 100, and
     * onPostExecute reads it to decide whether the download completed.
     */
    private ArcProgress download_progress;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 11;
    /**
     * Set by createFile or createFileOld. Here it is only tested for null before a download
     * starts; the download builds its own output path.
     */
    private File file = null;
    /**
     * Built when the update button is pressed and reused after a permission grant, since the
     * download must start from that later callback.
     */
    private String fileUrl;
    /**
     * An empty string means no stored user, which sends loginCheck to StartActivity. getUserName
     * sets it.
     */
    private String username;
    private String firstname;
    private String lastname;
    /**
     * Read together with firstname and lastname by getUserName and forwarded unchanged to the next
     * screen.
     */
    private long userid;
    /**
     * cityid and citytitle are overwritten by every non-zero menu entry in continueLogin, so the
     * last such entry wins.
     */
    private int cityid;
    private String citytitle;
    /**
     * This app's own package info. Its packageName and versionCode go out with every request. It
     * stays null if the lookup in onCreate fails.
     */
    private PackageInfo info;

    /**
     * All three are requested together when write storage is not granted.
     * onRequestPermissionsResult only looks at the first result.
     */
    private static String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.REQUEST_INSTALL_PACKAGES"
    };


    /**
     * Order matters here: immersive flags, layout, package info, size factors, the stored user,
     * the token request, then the animations. getUserName must finish before the second animation
     * can end, because loginCheck reads username.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar. Every dialog below re-applies the same flags from its
        // listener, because showing a dialog can bring the bars back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splashh);

        // Looks up this app's own package. If that fails, info stays null and the stack trace is
        // printed.
        PackageManager packageManager = getPackageManager();
        try {
            info = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /**
         * svg1 and svg2 are the two Elvonor logo images that are animated one after the other
         */
        AppCompatImageView svg1 = findViewById(R.id.svg2);
        // svg2 stays hidden until svg1's animation ends.
        final AppCompatImageView svg2 = findViewById(R.id.svg3);
        pbLoad = findViewById(R.id.pb_load);
        tryAgain = findViewById(R.id.try_again);

        // Tints the spinner's indeterminate drawable with the app colour. SRC_IN keeps the
        // drawable's shape.
        pbLoad.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.app_color1), PorterDuff.Mode.SRC_IN);

        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Scale factors against a 1080x1920 reference screen. On a 720x1280 screen both are 0.667,
        // so the 147 px reference width becomes 98 px.
        float density = displaymetrics.widthPixels / 1080f;
        float density_h = displaymetrics.heightPixels / 1920f;
        // Stored so that other screens can reuse the same factors. apply writes in the background
        // and does not block onCreate.
        SharedPreferences preferences = getSharedPreferences("DimensionPrefs", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("withPixel", density);
        editor.putFloat("heightPixel", density_h);
        editor.apply();

        /**
         * we control the position of two svg images  according to the density and density_h
         */
        ViewGroup.LayoutParams layoutParams = svg1.getLayoutParams();
        // Width uses the width factor and height uses the height factor, so the image stretches
        // when the screen is not 9:16. On 1080x2400, density_h is 1.25: the height grows from 102
        // to 127 while the width stays 147.
        layoutParams.width = (int) (density * 147);
        layoutParams.height = (int) (density_h * 102);
        svg1.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) svg1.getLayoutParams();
        // These margins change the params object the view already holds. This runs before the
        // first layout pass, so that pass uses them.
        relativeParams.setMargins(0, 0, (int) (density * 180), (int) (density_h * 610)); // left,top,right,bottom

        ViewGroup.LayoutParams layoutParams1 = svg2.getLayoutParams();
        layoutParams1.width = (int) (density * 130);
        layoutParams1.height = (int) (density_h * 319);
        svg2.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) svg2.getLayoutParams();
        // svg2 gets a left margin, whereas svg1 got a right margin, so the two images sit on
        // opposite sides of the centre line.
        relativeParams1.setMargins((int) (density * 250), 0, 0, (int) (density_h * 285)); // left,top,right,bottom


        // Must run before either path can reach loginCheck, which reads username.
        getUserName();

        // If anything in this block throws, a red error bar is shown and the remaining setup steps
        // do not run.
        try {

            // The token request is not awaited. The animations start right away and may finish
            // first.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // Reset before the success check, so a failed task leaves an empty
                            // string rather than null.
                            currentToken = "";
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new FCM registration token
                            currentToken = Objects.requireNonNull(task.getResult());


                        }
                    });


            /**
             * moving_up1 : animation of svg1
             * moving_up2 : animation of svg2, started when moving_up1 ends
             */
            final Animation moveSVG1 = AnimationUtils.loadAnimation(this, R.anim.moving_up1);
            final Animation moveSVG2 = AnimationUtils.loadAnimation(this, R.anim.moving_up2);


            // Chains the two animations: svg2 becomes visible and starts moving only when svg1's
            // animation ends.
            moveSVG1.setAnimationListener(new android.view.animation.Animation.AnimationListener() {


                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {

                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {

                    svg2.setVisibility(View.VISIBLE);
                    svg2.startAnimation(moveSVG2);
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {

                }
            });

            moveSVG2.setAnimationListener(new android.view.animation.Animation.AnimationListener() {


                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {
                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    // A 500 ms pause after the last animation before deciding. The Handler posts
                    // to the main looper because this callback runs on the UI thread.
                    new Handler().postDelayed(() -> {

                        // While the old package is present, the user must deal with the dialog.
                        // Otherwise the flow goes straight to loginCheck.
                        if (oldAppIsInstalled()) {
                            View layoutDialog = getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                            TextView tvHeaderText = layoutDialog.findViewById(R.id.tv_header_text);
                            tvHeaderText.setText("حذف نسخه قدیمی");
                            TextView tvDialogTitle = layoutDialog.findViewById(R.id.tv_title);
                            // The message is right-to-left text, so the view's text direction is
                            // set to match.
                            tvDialogTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            tvDialogTitle.setTypeface(ResourcesCompat.getFont(SplashActivity.this, R.font.yekan_bakh_regular));
                            String dialogTxt = "با توجه به نصب کامل نسخه جدید نرم افزار کاردون روی دستگاه شما، " +
                                    "خواهشمند است با انتخاب دکمه تایید، نسخه قدیمی را حذف و از نسخه جدید استفاده نمایید.";
                            tvDialogTitle.setText(dialogTxt);

                            RippleView btnClose = layoutDialog.findViewById(R.id.btn_close);
                            // Close checks the package again after dismissing. If it is still
                            // installed, only tryAgain appears and login waits; if it is gone,
                            // login proceeds.
                            btnClose.setOnClickListener(v -> {

                                if (messageDialog != null && messageDialog.isShowing())
                                    messageDialog.dismiss();

                                if (oldAppIsInstalled()) {
                                    tryAgain.setVisibility(View.VISIBLE);
                                } else {
                                    loginCheck();
                                }


                            });
                            final RippleView btnCancel = layoutDialog.findViewById(R.id.btn_cancel);

                            // Cancel behaves exactly like close.
                            btnCancel.setOnClickListener(v -> {

                                if (messageDialog != null && messageDialog.isShowing())
                                    messageDialog.dismiss();

                                if (oldAppIsInstalled()) {
                                    tryAgain.setVisibility(View.VISIBLE);
                                } else {
                                    loginCheck();
                                }
                            });
                            TextView textConfirm = layoutDialog.findViewById(R.id.tv_confirm);
                            textConfirm.setText("تایید");
                            TextView textCancel = layoutDialog.findViewById(R.id.tv_cancel);
                            textCancel.setText("بازگشت");
                            RippleView btnConfirm = layoutDialog.findViewById(R.id.btn_confirm);
                            // Confirm disables itself for 3 s so that quick repeated taps do not
                            // open several uninstall screens.
                            btnConfirm.setOnClickListener(v -> {

                                btnConfirm.setEnabled(false);
                                new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                                if (oldAppIsInstalled()) {

                                    // ACTION_DELETE with a package Uri opens the system uninstall
                                    // prompt. The dialog stays open, so after returning, a second
                                    // confirm finds the package gone and goes on to loginCheck.
                                    Intent intent = new Intent(Intent.ACTION_DELETE);
                                    intent.setData(Uri.parse("package:" + "soltanieh.android.greenservice"));
                                    startActivity(intent);
                                } else {

                                    if (messageDialog != null && messageDialog.isShowing())
                                        messageDialog.dismiss();

                                    loginCheck();
                                }


                            });


                            // Not cancelable, so back and outside touches cannot dismiss it; only
                            // the three buttons lead anywhere.
                            messageDialog = new MaterialDialog.Builder(SplashActivity.this)
                                    .customView(layoutDialog, false)
                                    .cancelable(false)
                                    .build();

                            // ColorDrawable(0) is fully transparent, so only the custom layout's
                            // own background shows.
                            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                            // Whenever the dialog changes system UI visibility, the activity
                            // window's immersive flags are applied again.
                            messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                                    visibility -> getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                            messageDialog.show();
                        } else {
                            loginCheck();
                        }
                    }, 500);
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {

                }
            });

            // Starts the chain; everything after the animations happens in the listeners above.
            svg1.setVisibility(View.VISIBLE);
            svg1.startAnimation(moveSVG1);

            /**
             *
             * tryAgain is a tryAgain icon  that have animation here
             */
            final android.view.animation.Animation customTryAgain = AnimationUtils.loadAnimation(this, R.anim.rotate_tryagain);

            // At the end of the rotation, the same decision as after the logo animation runs
            // again, without the 500 ms delay.
            customTryAgain.setAnimationListener(new android.view.animation.Animation.AnimationListener() {


                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {

                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {

                    // Hides the icon so it cannot be tapped again while the check runs. Error
                    // paths show it again.
                    tryAgain.setVisibility(View.GONE);
                    // Same dialog and button behaviour as the one built after the logo animation.
                    if (oldAppIsInstalled()) {
                        View layoutDialog = getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                        TextView tvHeaderText = layoutDialog.findViewById(R.id.tv_header_text);
                        tvHeaderText.setText("حذف نسخه قدیمی");
                        TextView tvDialogTitle = layoutDialog.findViewById(R.id.tv_title);
                        tvDialogTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                        tvDialogTitle.setTypeface(ResourcesCompat.getFont(SplashActivity.this, R.font.yekan_bakh_regular));
                        String dialogTxt = "با توجه به نصب کامل نسخه جدید نرم افزار کاردون روی دستگاه شما، " +
                                "خواهشمند است با انتخاب دکمه تایید، نسخه قدیمی را حذف و از نسخه جدید استفاده نمایید.";
                        tvDialogTitle.setText(dialogTxt);

                        RippleView btnClose = layoutDialog.findViewById(R.id.btn_close);
                        btnClose.setOnClickListener(v -> {

                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();

                            if (oldAppIsInstalled()) {
                                tryAgain.setVisibility(View.VISIBLE);
                            } else {
                                loginCheck();
                            }


                        });
                        final RippleView btnCancel = layoutDialog.findViewById(R.id.btn_cancel);

                        btnCancel.setOnClickListener(v -> {

                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();

                            if (oldAppIsInstalled()) {
                                tryAgain.setVisibility(View.VISIBLE);
                            } else {
                                loginCheck();
                            }
                        });
                        TextView textConfirm = layoutDialog.findViewById(R.id.tv_confirm);
                        textConfirm.setText("تایید");
                        TextView textCancel = layoutDialog.findViewById(R.id.tv_cancel);
                        textCancel.setText("بازگشت");
                        RippleView btnConfirm = layoutDialog.findViewById(R.id.btn_confirm);
                        btnConfirm.setOnClickListener(v -> {

                            btnConfirm.setEnabled(false);
                            new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                            if (oldAppIsInstalled()) {

                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                intent.setData(Uri.parse("package:" + "soltanieh.android.greenservice"));
                                startActivity(intent);
                            } else {

                                if (messageDialog != null && messageDialog.isShowing())
                                    messageDialog.dismiss();

                                loginCheck();
                            }


                        });


                        messageDialog = new MaterialDialog.Builder(SplashActivity.this)
                                .customView(layoutDialog, false)
                                .cancelable(false)
                                .build();

                        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                        messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                                visibility -> getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                        messageDialog.show();
                    } else {
                        loginCheck();
                    }
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {

                }
            });

            // The tap only starts the rotation; the retry itself happens in the rotation's end
            // listener.
            tryAgain.setOnClickListener(v -> tryAgain.startAnimation(customTryAgain));


            // Cancels the notification with id 100 so it does not stay up once the app is open.
            clearNotofication(100);



        } catch (Exception exp) {
            // Any setup failure ends in a red bar; tryAgain is not made visible from here.
            exp.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(" خطا در برقراری ارتباط ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * loginCheck checks the internet connection; for a stored user it requests the menu
     * with GetDataMenu, otherwise it opens StartActivity.
     * On errors the try again icon is shown.
     */
    private void loginCheck() {

        // Without an active connection, no request is sent: a red bar appears, the spinner hides
        // and tryAgain shows.
        if (isInternetOn(this)) {

            pbLoad.setVisibility(View.VISIBLE);



            // A stored user leads to the menu request. With no user, StartActivity opens and
            // receives the messaging token.
            if (!username.equals("")) {

                GetDataMenu getDataMenu = RetrofitClientInstance.getRetrofitInstance(30).create(GetDataMenu.class);

                // Sends the stored user name with this app's package name and version code. The
                // reply's first entry carries the version, lock and mustDownload fields that
                // setMenu reads.
                Call<List<Menu>> callT = getDataMenu.sendParameters(6,
                        username, 0, 0, info.packageName, info.versionCode,
                        "API_USER_PLACEHOLDER", "API_PASS_PLACEHOLDER", "MainConStr");


                // enqueue runs the call off the main thread; Retrofit on Android delivers
                // onResponse and onFailure back on the main thread, so views can be changed
                // directly.
                callT.enqueue(new Callback<List<Menu>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Menu>> call, @NonNull Response<List<Menu>> response) {

                        // Only a successful response with a body moves on to setMenu. Every other
                        // case hides the spinner and shows tryAgain.
                        if (response.isSuccessful()) {

                            if (response.body() != null) {
                                setMenu(response.body());
                            } else {
                                pbLoad.setVisibility(View.INVISIBLE);
                                tryAgain.setVisibility(View.VISIBLE);
                                ChocoBar.builder().setActivity(SplashActivity.this)
                                        .setActionText(getResources().getString(R.string.action_connection_error))
                                        .setDuration(3000).red().show();
                            }
                        } else if (response.message().contains("Service Unavailable")) {
                            pbLoad.setVisibility(View.INVISIBLE);
                            tryAgain.setVisibility(View.VISIBLE);
                        } else {
                            pbLoad.setVisibility(View.INVISIBLE);
                            tryAgain.setVisibility(View.VISIBLE);
                            ChocoBar.builder().setActivity(SplashActivity.this)
                                    .setActionText(getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000).red().show();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Menu>> call, Throwable t) {

                        t.printStackTrace();
                        // Only failures whose message contains "failed to connect" show a bar.
                        // Every failure ends with tryAgain visible so the user can retry.
                        if (t.getMessage() != null && t.getMessage().contains("failed to connect")) {
                            ChocoBar.builder().setActivity(SplashActivity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        } else {
                            t.printStackTrace();
                        }

                        pbLoad.setVisibility(View.INVISIBLE);
                        tryAgain.setVisibility(View.VISIBLE);

                    }
                });
            } else {

                // Finishing the splash screen removes it from the back stack, so back from
                // StartActivity does not return here.
                Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                intent.putExtra("TokenKey", currentToken);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            }
        } else {

            ChocoBar.builder().setActivity(SplashActivity.this)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();

            pbLoad.setVisibility(View.INVISIBLE);
            tryAgain.setVisibility(View.VISIBLE);

        }
    }

    /**
     * isInternetOn: checks whether there is an active connected network
     */
    private boolean isInternetOn(Context con) {

        // Stays false unless the active network exists and reports connected.
        boolean result = false;

        try {
            NetworkInfo netInfo = ((ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {
                result = true;
            }

        } catch (Exception excp) {
            // An exception also shows an error bar and tryAgain and returns false. The caller then
            // shows its own no-internet bar as well.
            excp.printStackTrace();
            ChocoBar.builder().setActivity(SplashActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();

            pbLoad.setVisibility(View.INVISIBLE);
            tryAgain.setVisibility(View.VISIBLE);
        }
        return result;
    }


    /**
     * setMenu continues the login with the received menu, or shows the locked user dialog
     * or the update dialog.
     */
    @SuppressLint("SetTextI18n")
    private void setMenu(List<Menu> menuList) {

        // An empty list only shows a red bar. No tryAgain is shown and nothing else happens.
        if (menuList.size() > 0) {

            // A first entry with version name "0" goes straight to continueLogin; any other value
            // leads to one of the two dialogs below.
            if (menuList.get(0).getVersionName().equals("0")) {
                continueLogin(menuList);
            } else {
                // A locked user gets a dialog whose close button finishes the activity. Cancel is
                // hidden, and confirm only disables itself for 3 s.
                if (menuList.get(0).getUserLock()) {

                    View layoutDialog = getLayoutInflater().inflate(R.layout.payment_dialog, null);

                    JustifiedTextView tvTitle = layoutDialog.findViewById(R.id.tv_title);
                    tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                    RippleView btnClose = layoutDialog.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(v -> {

                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        finish();
                    });
                    final RippleView btnCancel = layoutDialog.findViewById(R.id.btn_cancel);

                    btnCancel.setOnClickListener(v -> {

                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        finish();
                    });
                    TextView textConfirm = layoutDialog.findViewById(R.id.tv_confirm);
                    textConfirm.setText("تماس");
                    textConfirm.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                    ((TextView) layoutDialog.findViewById(R.id.tv_cancel)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                    RippleView btnConfirm = layoutDialog.findViewById(R.id.btn_confirm);
                    btnConfirm.setOnClickListener(v -> {

                        btnConfirm.setEnabled(false);
                        new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                    });

                    // The digits in this message are converted by FormatHelper.toPersianNumber
                    // before display.
                    String disabledMsg = "کاربری شما مسدود شده است. با پشتیبانی کاردون تماس بگیرید! " + "02100000000";
                    btnCancel.setVisibility(View.GONE);

                    tvTitle.setText(FormatHelper.toPersianNumber(disabledMsg));

                    messageDialog = new MaterialDialog.Builder(SplashActivity.this)
                            .customView(layoutDialog, false)
                            .cancelable(false)
                            .build();

                    Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                            visibility -> getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                    messageDialog.show();
                } else {

                    // Update dialog. Which buttons show and what they do depends on the first
                    // entry's mustDownload flag.
                    View layoutDialog = getLayoutInflater().inflate(R.layout.payment_dialog, null);

                    JustifiedTextView tvTitle = layoutDialog.findViewById(R.id.tv_title);
                    tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                    RippleView btnClose = layoutDialog.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(v -> {

                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        // For an optional update, close continues to the menu; for a mandatory one
                        // it finishes the activity.
                        if (!menuList.get(0).getMustDownload()) {
                            continueLogin(menuList);
                        } else {
                            finish();
                        }


                    });
                    final RippleView btnCancel = layoutDialog.findViewById(R.id.btn_cancel);

                    // Cancel always continues. It is only visible for an optional update, because
                    // it is hidden when mustDownload is true.
                    btnCancel.setOnClickListener(v -> {

                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        continueLogin(menuList);
                    });
                    TextView textConfirm = layoutDialog.findViewById(R.id.tv_confirm);
                    textConfirm.setText("بروزرسانی");
                    textConfirm.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                    ((TextView) layoutDialog.findViewById(R.id.tv_cancel)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));
                    RippleView btnConfirm = layoutDialog.findViewById(R.id.btn_confirm);
                    // Confirm starts the update: it dismisses the dialog, saves the menu, then
                    // either downloads the APK or opens the store page.
                    btnConfirm.setOnClickListener(v -> {

                        btnConfirm.setEnabled(false);
                        new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                        if (messageDialog != null && messageDialog.isShowing())
                            messageDialog.dismiss();

                        // Copied into the field because the permission callback and onPostExecute
                        // run later and receive no menu.
                        _menuList.clear();
                        _menuList.addAll(menuList);

                        // Without install permission nothing is downloaded; the store page for
                        // this package opens instead.
                        if (FormatHelper.hassInstallPermission(SplashActivity.this)) {

                            if (isInternetOn(getApplicationContext())) {

                                // The link is the configured base, the fixed file prefix, the
                                // version name and ".apk". Version name 2.5 gives a file ending in
                                // "_2.5.apk".
                                fileUrl = Config.downloadLink() + "Elvonor_" + menuList.get(0).getVersionName() + ".apk";
                                // From API 23, storage permission is granted at runtime, so it is
                                // checked here before a file is chosen.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                                    // If it is already granted, the download starts now. Otherwise
                                    // the request below continues in onRequestPermissionsResult.
                                    if (checkPermission()) {

                                        file = createFile("Elvonor_" + menuList.get(0).getVersionName() + ".apk");

                                        // If no target file could be made, an optional update
                                        // falls back to the menu and a mandatory one finishes the
                                        // activity.
                                        if (file != null) {
                                            new DownloadFileFromURL().execute(fileUrl);
                                        } else {

                                            if (!menuList.get(0).getMustDownload()) {
                                                continueLogin(menuList);
                                            } else {
                                                Log.v(getClass().getName(), "file null");
                                                finish();
                                            }
                                        }
                                    } else {
                                        ActivityCompat.requestPermissions(SplashActivity.this,
                                                PERMISSIONS,
                                                MY_PERMISSIONS_REQUEST_STORAGE);
                                    }
                                } else {

                                    // Below API 23 the permission is granted at install time, so
                                    // createFileOld is used directly; it resolves to the same
                                    // folder and name.
                                    file = createFileOld("Elvonor_" + menuList.get(0).getVersionName() + ".apk");

                                    if (file != null) {
                                        new DownloadFileFromURL().execute(fileUrl);
                                    } else {

                                        if (!menuList.get(0).getMustDownload()) {
                                            continueLogin(menuList);
                                        } else {
                                            finish();
                                        }
                                    }
                                }

                            } else {
                                // No connection: only a bar is shown. The dialog was already
                                // dismissed above.
                                ChocoBar.builder().setActivity(SplashActivity.this)
                                        .setActionText(getResources().getString(R.string.action_internet_error))
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://cafebazaar.ir/app/?id=" + getPackageName()));
                            startActivity(intent);
                        }

                    });
                    // Optional update: cancel is relabelled and stays visible. Mandatory update:
                    // cancel is hidden and the message changes.
                    String title;
                    if (!menuList.get(0).getMustDownload()) {
                        ((TextView) layoutDialog.findViewById(R.id.tv_cancel)).setText("بعداً");
                        title = "نسخه جدید نرم افزار آماده و در دسترس قرار گرفته است. برای استفاده از کلیه امکانات برنامه، پیشنهاد میکنیم آن را بروزرسانی نمایید.";
                    } else {

                        btnCancel.setVisibility(View.GONE);
                        title = "برای عملکرد بهتر برنامه لازم است آن را بروزرسانی نمایید.";
                    }
                    tvTitle.setText(title);

                    messageDialog = new MaterialDialog.Builder(SplashActivity.this)
                            .customView(layoutDialog, false)
                            .cancelable(false)
                            .build();

                    Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                            visibility -> getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                    messageDialog.show();
                }
            }
        } else {
            ChocoBar.builder().setActivity(SplashActivity.this)
                    .setActionText(" خدمتی در شهر شما وجود ندارد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }


    /**
     * Turns the menu list into intent extras for the next screen. Entries with id 0 are skipped
     * entirely.
     */
    private void continueLogin(List<Menu> menuList) {

        ArrayList<String> menuIdList = new ArrayList<>();
        ArrayList<String> menuTitleList = new ArrayList<>();
        ArrayList<String> menuLogoList = new ArrayList<>();
        long createDate = 0;
        String tempBanner = "";
        String logesticTell = "";
        String avatarLogo = "";
        boolean newVersionFirstView = true;

        for (Menu menu : menuList) {


            // List fields grow with each non-zero entry, while the single values are overwritten.
            // For ids 0, 4, 7 the id list is ["4","7"], and the banner, city and credit come from
            // entry 7.
            if (menu.getId() != 0) {

                menuIdList.add(String.valueOf(menu.getId()));
                menuTitleList.add(menu.getTitle());
                menuLogoList.add(menu.getLogo());
                tempBanner = menu.getBanners();
                logesticTell = menu.getLogesticTell();
                avatarLogo = menu.getAvatarLogo();
                // Holds the credit amount despite its name; it is sent as "CreditAmount".
                createDate = menu.getCreditAmount();
                newVersionFirstView = menu.getNewVersionFirstView();
                cityid = menu.getCityId();
                citytitle = menu.getCityTitle();
                // The preference is written once per entry, so the last non-zero entry's flag is
                // the one kept.
                SharedPreferences preferences = getSharedPreferences("ElvonorSara", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isElvonorSaraConsumer", menu.isElvonorSaraConsumer());
                editor.apply();
            }
        }


        Intent intent;
        // When the activity was opened from a notification with this flag set to true, the orders
        // screen opens. The extra is removed so that a later pass over the same intent takes the
        // normal route.
        if (getIntent().hasExtra("NotifiCation") && getIntent().getBooleanExtra("NotifiCation", false)) {
            if (getIntent().hasExtra("NotifiCation")) {
                getIntent().removeExtra("NotifiCation");
            }
            intent = new Intent(SplashActivity.this, SearchOrdersActivity.class);
            intent.putExtra("UserId", userid);
            intent.putExtra("FirstName", firstname);
            intent.putExtra("LastName", lastname);
            intent.putExtra("MobileNumber", FormatHelper.toEnglishNumber(username));
            intent.putExtra("CityId", cityid);
            intent.putExtra("CityTitle", citytitle);
            intent.putExtra("AvatarLogo", avatarLogo);
            // The orders screen always receives an empty image path from here.
            intent.putExtra("ImagePath", "");
            intent.putExtra("CreditAmount", createDate);
            intent.putStringArrayListExtra("MenuIdList", menuIdList);
            intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
            intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
            intent.putExtra("Banners", tempBanner);
            intent.putExtra("logesticTell", logesticTell);
            intent.putExtra("newVersionFirstView", newVersionFirstView);

        } else {
            // At least one menu entry leads to MenuActivity. With none, StartActivity opens with
            // just the city and the token.
            if (menuIdList.size() > 0) {

                intent = new Intent(SplashActivity.this, MenuActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("MobileNumber", FormatHelper.toEnglishNumber(username));
                intent.putExtra("FirstName", firstname);
                intent.putExtra("LastName", lastname);
                intent.putExtra("CityId", cityid);
                intent.putExtra("CityTitle", citytitle);
                intent.putExtra("AvatarLogo", avatarLogo);
                intent.putExtra("CreditAmount", createDate);
                intent.putStringArrayListExtra("MenuIdList", menuIdList);
                intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
                intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
                intent.putExtra("Banners", tempBanner);
                intent.putExtra("logesticTell", logesticTell);
                intent.putExtra("newVersionFirstView", newVersionFirstView);
            } else {
                intent = new Intent(SplashActivity.this, StartActivity.class);
                intent.putExtra("CityId", cityid);
                intent.putExtra("CityTitle", citytitle);
                intent.putExtra("TokenKey", currentToken);
            }

        }
        // Finishing keeps the splash screen out of the back stack.
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    /**
     * reads the stored user from the database; if there isn't exactly one, all users are deleted
     */
    private void getUserName() {

        // Set to empty first, so any failure below leaves "no user" and loginCheck goes to
        // StartActivity.
        username = "";
        SQLController dbcon = new SQLController(this);
        dbcon.open();
        // try-with-resources closes the cursor, and the finally block closes the database, even
        // when reading throws.
        try (Cursor mCursor = dbcon.readUserEntry()) {

            // Exactly one stored row counts as a signed-in user; its columns are read by name.
            if (mCursor.getCount() == 1) {

                userid = mCursor.getLong(mCursor.getColumnIndex("UserId"));
                username = mCursor.getString(mCursor.getColumnIndex("UserName"));
                firstname = mCursor.getString(mCursor.getColumnIndex("FirstName"));
                lastname = mCursor.getString(mCursor.getColumnIndex("LastName"));
            } else {
                // Zero rows or several rows are both treated as no user, and the table is emptied
                // so the next sign-in starts from one row.
                dbcon.deleteAllUser();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbcon.close();
        }
    }


    /**
     * clearNotofication Cancel Notification
     */
    public void clearNotofication(int notificationId) {
        // Cancelling an id that is not showing has no effect.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Objects.requireNonNull(nMgr).cancel(notificationId);
    }

    /**
     * Checks only write access to external storage; the read and install entries of PERMISSIONS
     * are not checked here.
     */
    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * DownloadFileFromURL: downloads the file in the background while showing the progress
     * in a dialog, and opens it when completed
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute on every outcome.
         */
        private Dialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute to rebuild the saved file's path.
         */
        private String currentUrl=null;
        /**
         * Runs on the UI thread before doInBackground, so the dialog is up before any progress
         * arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(SplashActivity.this);

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.download_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(
                    visibility -> getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Reset to 0 so that a 100 left over from an earlier run cannot count as success.
            download_progress = progressDialog.findViewById(R.id.download_progress);

            download_progress.setProgress(0);
        }


        /**
         * Runs on a worker thread. Any non-null return value signals failure to onPostExecute.
         */
        @Override
        protected String doInBackground(String... f_url) {
            currentUrl = f_url[0];
            int count;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; url.openStream below
                // opens a second connection for the data.
                URLConnection connection = url.openConnection();
                connection.connect();

                // getContentLength returns -1 when the server sends no length. In that case no
                // percentage is published during the copy.
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer, and output stream to write file;
                // both close however the copy ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                             + "/" + "Elvonor" + "/" + f_url[0].substring(f_url[0].lastIndexOf("/") + 1))) {

                    // Each read copies up to 1024 bytes, while the buffered stream fetches 8192 at
                    // a time.
                    byte[] data = new byte[1024];

                    long total = 0;

                    // Percent equals total times 100 divided by length. For a 2,000,000-byte file
                    // after 500,000 bytes that is 25. total is a long so that the product does not
                    // overflow.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress, when the length is known....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // the whole file is in
                    publishProgress("100");

                    // flushing output
                    output.flush();
                }

            } catch (Exception e) {
                // The exception text becomes the result, which sends onPostExecute down the
                // failure branch.
                e.printStackTrace();
                // onPostExecute goes on, on the UI thread
                return e.toString();
            }

            // null means the copy finished without an exception.
            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {

            // Runs on the UI thread with the string published by doInBackground.
            download_progress.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            progressDialog.dismiss();

            // A failed download goes on to the menu when the update may wait, else ends the app.
            if (file_url != null) {
                // _menuList was filled when the update button was pressed, so its first entry is
                // available here.
                if (!_menuList.get(0).getMustDownload()) {
                    continueLogin(_menuList);
                } else {
                    finish();
                }
            } else if (download_progress.getProgress() == 100) {

                // Rebuilds the same path doInBackground wrote to: Downloads, the folder, then the
                // URL's last path segment.
                File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "Elvonor" + "/",
                        currentUrl.substring(currentUrl.lastIndexOf("/") + 1));
                try {
                    // The APK is handed to FileOpen.openFile. An IOException is only printed, and
                    // the splash screen stays as it is.
                    FileOpen.openFile(getApplicationContext(), pdfFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {

                // Neither an error nor a completed download: an information dialog appears, and
                // its OK button does nothing further.
                new MaterialDialog.Builder(SplashActivity.this)
                        .backgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white))
                        .title("خطا")
                        .titleGravity(GravityEnum.START)
                        .content("فایلی جهت دانلود یافت نشد")
                        .contentGravity(GravityEnum.START)
                        .titleColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black))
                        .contentColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black))
                        .positiveText(R.string.agree)
                        .positiveColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black))
                        .onPositive((dialog, action) -> {
                        })
                        .show();
            }
        }
    }

    /**
     * createFile Create file for download intermediate
     */
    private File createFile(String fullFileName) {

        // Returns a File path under Downloads and creates only the folder, not the file. It
        // returns null if the folder cannot be created, and an exception also leaves null.
        File file = null;
        try {

            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "Elvonor");

            if (!folder.exists())
                if (!folder.mkdirs())
                    return null;

            // The result is Downloads, the folder, a separator and the given name, the same place
            // the download writes to.
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "Elvonor" + File.separator + fullFileName);


        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return file;
    }

    /**
     * Gives the same result as createFile, but builds the path from the folder's getPath.
     */
    private File createFileOld(String fullFileName) {

        File file = null;
        try {


            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "Elvonor");


            if (!folder.exists())
                if (!folder.mkdirs())
                    return null;

            file = new File(folder.getPath() + File.separator + fullFileName);


        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return file;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Make sure it's our storage permission request
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // Only the first result is checked, which belongs to the read permission in
            // PERMISSIONS.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // After the grant, this follows the same path the update button takes when
                // permission is already there.
                file = createFile("Elvonor_" + _menuList.get(0).getVersionName() + ".apk");

                if (file != null) {
                    new DownloadFileFromURL().execute(fileUrl);
                } else {

                    if (!_menuList.get(0).getMustDownload()) {
                        continueLogin(_menuList);
                    } else {
                        Log.v(getClass().getName(), "file null");
                        finish();
                    }
                }
            } else {
                // Without permission there is no download, so the mustDownload flag decides
                // between the menu and closing.
                Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                // With no download, the menu follows when the update may wait, else the app ends.
                if (!_menuList.get(0).getMustDownload()) {
                    continueLogin(_menuList);
                } else {
                    finish();
                }
            }

        }
    }


    /**
     * Shows a blocking progress dialog and sends the given names, gender and user id. A reply with
     * a body goes to generateDataList.
     */
    @SuppressLint("SetTextI18n")
    private void InsertUser(final String firstname, final String lastname, int gender, final long userId) {

        final Dialog progressDialog = new Dialog(SplashActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Uses the default Retrofit instance, unlike loginCheck, which passes 30.
        UserOperation userOperation = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);

        Call<List<Users>> callT = userOperation.sendParameters(3, userId, "", firstname,
                lastname, gender, "", "", true, 0, info.packageName, info.versionCode,
                "", "API_USER_PLACEHOLDER", "API_PASS_PLACEHOLDER", "MainConStr");

        callT.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {

                progressDialog.dismiss();
                // A missing body shows a red bar. onFailure only dismisses the progress dialog and
                // prints the error.
                if (response.body() != null) {

                    // Closes any dialog still showing before the user rows are processed.
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();

                    generateDataList(response.body(), firstname, lastname, userId);
                } else {

                    ChocoBar.builder().setActivity(SplashActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Users>> call, @NonNull Throwable t) {

                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }


    private void generateDataList(List<Users> usersList, String firstname, String lastname, long userId) {
        for (Users user : usersList) {

            // Only entries with return value 1 are stored; others are ignored.
            if (user.getReturnValue() == 1) {

                SQLController dbcon = new SQLController(this);
                try {

                    dbcon.open();
                    // Deleting before inserting keeps a single row, which is what getUserName
                    // requires to treat the user as signed in.
                    dbcon.deleteAllUser();
                    // Digits in the returned user name are converted with
                    // FormatHelper.toEnglishNumber before storing.
                    dbcon.insertUser(FormatHelper.toEnglishNumber(user.getUserName()),
                            user.getAvatarLogo(), "", firstname,
                            lastname, userId, user.getCityId(),
                            user.getCityTitle());

                    // Login restarts once the user row is stored.
                    loginCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The database is closed even if the insert throws.
                    dbcon.close();
                }
            }

        }
    }

    /**
     * Checked again at every decision point, because the user may uninstall the package between
     * taps. NameNotFoundException means it is absent.
     */
    private boolean oldAppIsInstalled() {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo("soltanieh.android.greenservice", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
