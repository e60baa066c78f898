/*
 * Shows a service's titles, description and picture, all read from the launching Intent's extras,
 * and offers two network actions. Start fetches the service's question list over Retrofit. When
 * the first entry's user is active, it forwards that list with the user, city, menu and branding
 * extras to OrderActivity, then finishes StartActivity's instance and this screen. The tariff
 * button fetches the service's price list and opens ServiceTariffActivity while this screen stays
 * open. Both actions check connectivity first and show a non-cancelable progress dialog that every
 * callback path dismisses.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.ServicePrice;
import ir.elvonor.consumer.intefaces.GetDataQuestionAnswer;
import ir.elvonor.consumer.intefaces.TechnicianServicePrice;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order);

        View view = findViewById(R.id.main_layout);
        // AppCompatResources is used so the vector background also loads on platform versions
        // without native vector drawable support.
        view.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        // The keyboard stays hidden when the screen opens, and the window pans instead of resizing
        // if the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        CreatePageDetailsFile create_page_details_file = new CreatePageDetailsFile(this);
        // GeneratePageGuide is built only for its side effects and the instance is not kept; the
        // page details are keyed by this class's fully qualified name.
        new GeneratePageGuide(create_page_details_file.CreatePageDetails(this.getClass().getName(), "صفحه قبل شروع صفارش", true), this);

        final RippleView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(v -> {
            // The button is disabled for 3000 ms so a second tap in that window cannot run the
            // action twice; the no-argument Handler posts the re-enable to the main thread's
            // looper.
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);

            onBackPressed();
            // The back animation is set right after onBackPressed, which by default finishes this
            // activity.
            overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
        });

        final RippleView btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> {
            btn_close.setEnabled(false);
            new Handler().postDelayed(() -> btn_close.setEnabled(true), 3000);

            // When a SubMenuActivity instance is held, it is finished too, so close returns past
            // the submenu rather than to it.
            if (SubMenuActivity.getInstance() != null)
                SubMenuActivity.getInstance().finish();

            finish();
        });

        TextView txtTitle = findViewById(R.id.tv_title);
        txtTitle.setText(getIntent().getStringExtra("MasterTitle"));

        TextView txtText = findViewById(R.id.tv_text);
        txtText.setText(getIntent().getStringExtra("Title"));

        JustifiedTextView txtDescription = findViewById(R.id.tv_description);
        // requireNonNull throws if the Description extra is absent, so every caller must supply
        // it; its digits are converted before display.
        txtDescription.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("Description"))));
        txtDescription.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_regular));

        ImageView imgPic = findViewById(R.id.img_pic);
        // The placeholder image is used both while the SVG loads and when loading fails.
        SvgLoader.pluck().with(this).setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture).load(getIntent().getStringExtra("Pic"), imgPic);

        final RippleView btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(v -> {
            boolean isInternetPresent = isInternetOn(PreOrderActivity.this);
            // requireNonNull throws if the Intent has no extras at all; when only the
            // ServiceTypeId key is missing, getInt returns 0.
            if (isInternetPresent)
                getQuestionAnswers(Objects.requireNonNull(getIntent().getExtras()).getInt("ServiceTypeId"));
            else
                ChocoBar.builder().setActivity(PreOrderActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
        });

        final RippleView btn_service_tariff = findViewById(R.id.btn_service_tariff);
        btn_service_tariff.setOnClickListener(v -> {
            boolean isInternetPresent = isInternetOn(PreOrderActivity.this);
            // Unlike the start button, this reads the id with getIntExtra and falls back to 0
            // without requiring extras to exist.
            if (isInternetPresent)
                getServicePrice(getIntent().getIntExtra("ServiceTypeId", 0));
            else
                ChocoBar.builder().setActivity(PreOrderActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network or any exception during the lookup yields false.
     */
    private boolean isInternetOn(Context activity) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) connected = networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    private void getQuestionAnswers(int ServiceTypeId) {
        //show progress
        Dialog progressDialog = new Dialog(PreOrderActivity.this);
        // The dialog has no title and a transparent window, so only the progress layout shows; it
        // cannot be cancelled, so the user waits until a callback dismisses it.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        GetDataQuestionAnswer service = RetrofitClientInstance.getRetrofitInstance().create(GetDataQuestionAnswer.class);
        // The request sends the service type id and the UserId extra, which is 0 when absent,
        // followed by three fixed string arguments.
        Call<List<QuestionAnswer>> call = service.sendParameters(ServiceTypeId, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), "API_USERNAME_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<List<QuestionAnswer>>() {
            @Override
            public void onResponse(@NonNull Call<List<QuestionAnswer>> call, @NonNull Response<List<QuestionAnswer>> response) {
                progressDialog.dismiss();

                // Retrofit leaves the body null for non-2xx responses, so a server error takes the
                // same connection-error path as an empty payload.
                if (response.body() != null) {
                    List<QuestionAnswer> questionAnswers = response.body();
                    generateDataList(questionAnswers);
                } else {
                    ChocoBar.builder().setActivity(PreOrderActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<QuestionAnswer>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                // A transport failure, such as a timeout, only shows a retry toast; the
                // application context is used because the toast does not need this activity.
                Toast.makeText(getApplicationContext(), "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateDataList(List<QuestionAnswer> questionAnswerList) {
        // Only the first entry's user flag decides the outcome. An empty list, a service without
        // questions, is reported as the price list's is.
        if (questionAnswerList.isEmpty())
            ChocoBar.builder().setActivity(PreOrderActivity.this)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        else if (questionAnswerList.get(0).isUserActive()) {
            // The question list is passed as a Serializable bundle extra; the cast succeeds only
            // if the runtime list implements Serializable.
            Intent intent = getIntent();

            Intent myIntent = new Intent(this, OrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("questionAnswerList", (Serializable) questionAnswerList);
            myIntent.putExtras(bundle);

            // Extras are copied unchanged; a missing string or list extra is forwarded as null,
            // and a missing CityId is forwarded as 0.
            myIntent.putExtra("Title", intent.getStringExtra("Title"));
            myIntent.putExtra("MasterTitle", intent.getStringExtra("MasterTitle"));
            myIntent.putExtra("Pic", intent.getStringExtra("Pic"));
            myIntent.putExtra("ServiceTypeId", Objects.requireNonNull(intent.getExtras()).getInt("ServiceTypeId"));
            myIntent.putExtra("UserId", Objects.requireNonNull(intent.getExtras()).getLong("UserId"));
            myIntent.putExtra("MobileNumber", intent.getStringExtra("MobileNumber"));
            myIntent.putExtra("FirstName", intent.getStringExtra("FirstName"));
            myIntent.putExtra("LastName", intent.getStringExtra("LastName"));
            // This read needs no null check because the extras were already checked for null on
            // the same Intent two lines earlier.
            myIntent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            myIntent.putExtra("CityTitle", intent.getStringExtra("CityTitle"));
            myIntent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            myIntent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            myIntent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            myIntent.putExtra("Banners", intent.getStringExtra("Banners"));
            myIntent.putExtra("AvatarLogo", intent.getStringExtra("AvatarLogo"));
            myIntent.putExtra("logesticTell", intent.getStringExtra("logesticTell"));
            myIntent.putExtra("ImagePath", intent.getStringExtra("ImagePath"));

            // StartActivity and this screen are both finished, so backing out of OrderActivity
            // skips them.
            if (StartActivity.getInstance() != null)
                StartActivity.getInstance().finish();

            startActivity(myIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

            finish();
        } else
            ChocoBar.builder().setActivity(PreOrderActivity.this)
                    .setActionText("کاربری شما مسدود شده است. با پشتیبانی کاردون تماس بگیرید!  ۰۲۱۰۰۰۰۰")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    private void getServicePrice(int serviceTypeId) {
        //show progress
        Dialog progressDialog = new Dialog(PreOrderActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        TechnicianServicePrice service = RetrofitClientInstance.getRetrofitInstance().create(TechnicianServicePrice.class);
        // Only serviceTypeId varies between calls; every other argument is fixed.
        Call<List<ServicePrice>> call = service.sendParameters(0L, 0, serviceTypeId, 1, "API_USERNAME_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<ServicePrice>>() {
            @Override
            public void onResponse(@NonNull Call<List<ServicePrice>> call, @NonNull Response<List<ServicePrice>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    List<ServicePrice> servicePriceList = response.body();
                    generateServiceTariffDataList(servicePriceList);
                } else {
                    ChocoBar.builder().setActivity(PreOrderActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ServicePrice>> call, @NonNull Throwable t) {
                // On failure the dialog is dismissed and the error only logged, so the user sees
                // no message.
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    private void generateServiceTariffDataList(List<ServicePrice> servicePriceList) {
        // A non-empty price list opens the tariff screen without finishing this one, so back
        // returns here; an empty list shows the same not-found bar as an empty question list.
        if (servicePriceList.size() > 0) {
            Intent intent = new Intent(this, ServiceTariffActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ServicePriceList", (Serializable) servicePriceList);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else
            ChocoBar.builder().setActivity(PreOrderActivity.this)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }
}
