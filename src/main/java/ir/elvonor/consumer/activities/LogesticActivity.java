/*
 * Screen with three buttons. Emergency request first checks connectivity, then asks for
 * confirmation in a custom MaterialDialog, then sends the request through the Retrofit
 * RequestEmergency service and reports the server's return value in a ChocoBar. Call confirms the
 * number from the "logesticTell" extra and opens the dialer. Back leaves the screen. Both confirm
 * dialogs are stored in the shared messageDialog field, which their close, confirm and cancel
 * handlers dismiss. Each button disables itself for 3000 ms so that repeated taps are absorbed.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.intefaces.RequestEmergency;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogesticActivity extends AppCompatActivity {

    /**
     * Holds the confirm dialog built most recently. It is null until the first tap and is
     * reassigned on every tap, so the close, confirm and cancel handlers act on the latest dialog.
     */
    MaterialDialog messageDialog;


    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logestic);

        RippleView btnRequestEmergencyCall = findViewById(R.id.btn_request_emergency_call);
        btnRequestEmergencyCall.setOnClickListener(view -> {
            btnRequestEmergencyCall.setEnabled(false);
            new Handler().postDelayed(() -> btnRequestEmergencyCall.setEnabled(true), 3000);
            // Connectivity is checked before any dialog is built; with no connected active
            // network, only a red ChocoBar appears and no request can be sent.
            if (isInternetOn(this)) {
                // Inflated with a null parent because MaterialDialog attaches the view itself,
                // which is why the InflateParams lint warning is suppressed.
                @SuppressLint("InflateParams") final View customMessageDialog = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

                TextView tvHeaderText = customMessageDialog.findViewById(R.id.tv_header_text);
                tvHeaderText.setText("ثبت درخواست");

                RippleView btnClose = customMessageDialog.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(view1 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                TextView tvTitle = customMessageDialog.findViewById(R.id.tv_title);
                tvTitle.setText("آیا تمایل دارید که درخواست شما ثبت گردد؟");

                RippleView btnConfirm = customMessageDialog.findViewById(R.id.btn_confirm);
                // Confirm dismisses the dialog and then calls RegisterRequest; the 3000 ms disable
                // keeps a double tap from sending two requests.
                btnConfirm.setOnClickListener(view12 -> {
                    btnConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    RegisterRequest();
                });

                RippleView btnCancel = customMessageDialog.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(view13 -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                // The false argument means the custom layout is not wrapped in a scroll view.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(customMessageDialog, false);
                messageDialog = builder.build();
                // The transparent window background lets the layout's own shape show instead of
                // the default dialog frame.
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            } else
                ChocoBar.builder().setActivity(this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000).red()
                        .show();
        });

        RippleView btnCall = findViewById(R.id.btn_call);
        btnCall.setOnClickListener(view -> {
            btnCall.setEnabled(false);
            new Handler().postDelayed(() -> btnCall.setEnabled(true), 3000);
            @SuppressLint("InflateParams") final View customMessageDialog = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

            TextView tvHeaderText = customMessageDialog.findViewById(R.id.tv_header_text);
            tvHeaderText.setText("تماس");

            RippleView btnClose = customMessageDialog.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(view1 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            TextView tvTitle = customMessageDialog.findViewById(R.id.tv_title);
            // If the "logesticTell" extra is missing, String.format inserts the text "null" into
            // the question.
            tvTitle.setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", getIntent().getStringExtra("logesticTell")));

            RippleView btnConfirm = customMessageDialog.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(view12 -> {
                btnConfirm.setEnabled(false);
                new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is required.
                Uri number = Uri.parse("tel:" + getIntent().getStringExtra("logesticTell"));
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            });

            RippleView btnCancel = customMessageDialog.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(view13 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(customMessageDialog, false);
            messageDialog = builder.build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        });

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    /**
     * Test internet connection is on or off
     *
     * @param context Context
     * @return If internet is on return true if it is disconnected return false
     */
    private boolean isInternetOn(Context context) {
        // Returns true only when an active network exists and reports itself connected. Any
        // exception, such as a null ConnectivityManager, is caught and shown as a red ChocoBar,
        // and false is returned.
        boolean flag = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000).red()
                    .show();

        }
        return flag;
    }

    /**
     * Register data to server Database
     */
    private void RegisterRequest() {
        // The progress dialog cannot be cancelled, so it stays up while the call is in flight;
        // both the response and the failure callbacks dismiss it.
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestEmergency requestEmergencyCall = RetrofitClientInstance.getRetrofitInstance().create(RequestEmergency.class);
        // The mobile number and user id come from the intent. getLong yields 0 when "UserId" is
        // missing, and requireNonNull throws when the intent has no extras.
        Call<List<Result>> call = requestEmergencyCall.sendParameters(1, getIntent().getStringExtra("MobileNumber"),
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), 1,
                "ثبت از طریق اندروید", "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        // enqueue runs the request asynchronously, and on Android Retrofit delivers these
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                progressDialog.dismiss();
                // Retrofit also leaves the body null for non-2xx responses, so an HTTP error shows
                // the same red connection message as an empty reply.
                if (response.body() != null)
                    generateDataList(response.body());
                else
                    ChocoBar.builder().setActivity(LogesticActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red()
                            .show();

            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable th) {
                progressDialog.dismiss();
                th.printStackTrace();
                Toast.makeText(LogesticActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Show a message for the return value of the last result
     *
     * @param results List
     */
    private void generateDataList(List<Result> results) {
        // Only the last element's return value counts, and an empty list leaves the result at 0.
        long result = 0;
        for (Result r : results) {
            result = r.getReturnValue();
        }
        // Zero or negative values show nothing. A value of 1 shows the green success message and 2
        // shows the ten-minute spacing warning. Any other positive value, for example 5, shows
        // "Error Number : 5".
        if (result > 0)
            if (result == 1)
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.action_request_success))
                        .setDuration(3000).green()
                        .show();
            else if (result == 2)
                ChocoBar.builder().setActivity(this)
                        .setActionText("فاصله بین دو درخواست حداقل 10 دقیقه می باشد")
                        .setDuration(3000).red()
                        .show();
            else
                ChocoBar.builder().setActivity(this)
                        .setActionText("Error Number : " + result)
                        .setDuration(3000).red()
                        .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hide navigation bar
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }
}
