/*
 * Shows the user's saved addresses in a vertical list, loaded by a Retrofit call with operation
 * code 6 when the screen opens and on each pull-to-refresh, but only if a network is connected.
 * Each result replaces the contents of one list object that the adapter was also given, and the
 * adapter is then notified. The new-address button opens ParishActivity for a result and forwards
 * the user and city extras from this screen's own intent. A RESULT_OK reply that carries a
 * serialized address list replaces the shown list the same way. The launching intent must carry
 * extras, because "UserId" is read through requireNonNull.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.PersonalAddressAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.PersonalAddress;
import ir.elvonor.consumer.intefaces.PersonalAddressOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalAddressActivity extends AppCompatActivity {

    /**
     * Request code for the ParishActivity launch; onActivityResult accepts a returned list only
     * when the code matches this value.
     */
    public static final int ADD_ADDRESS_REQUEST = 50;
    /**
     * The adapter is built with this same instance, so it is only refilled in place with clear and
     * addAll and never reassigned.
     */
    private List<PersonalAddress> personalAddressList = new ArrayList<>();
    private PersonalAddressAdapter personalAddressAdapter;
    /**
     * Kept as a field so the network callbacks can check whether a pull-down started the load and
     * stop its spinner.
     */
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_address);

        final View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        /**لیست دکمه های آموزشی**/
        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(this.getClass().getName(), "صفحه مدیریت آدرس ها", true), this);

        /**اتصال لیست لایه به ریسایکلر ویو**/
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        /**تعیین اداپتر برای واکشی یک آیتم در لیست**/
        personalAddressAdapter = new PersonalAddressAdapter(personalAddressList, this, getIntent());
        recyclerView.setHasFixedSize(true);

        /**تعیین چیدمان لایه ها به صورت عمودی**/
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        /**تنظیمات نوار جداکننده**/
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        /**تعیین محل قرار گیری لیست**/
        recyclerView.setAdapter(personalAddressAdapter);

        final RippleView btnNewAddress = findViewById(R.id.btn_new_address);
        // The button is disabled for 3 seconds after a tap, so quick repeated taps cannot open
        // several address pickers.
        btnNewAddress.setOnClickListener(view -> {

            btnNewAddress.setEnabled(false);
            new Handler().postDelayed(() -> btnNewAddress.setEnabled(true), 3000L);

            Intent newAdressIntent = new Intent(PersonalAddressActivity.this, ParishActivity.class);
            // Throws if this screen was started without extras; getLong and getInt give 0 when
            // UserId or CityId is absent.
            newAdressIntent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            newAdressIntent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            newAdressIntent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            newAdressIntent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            newAdressIntent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            newAdressIntent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            // The picker's reply comes back through onActivityResult under ADD_ADDRESS_REQUEST.
            startActivityForResult(newAdressIntent, ADD_ADDRESS_REQUEST);
        });

        final RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {

            // The same 3-second guard as the new-address button, so repeated taps do not go back
            // more than once.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000L);

            onBackPressed();
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {

            // A refresh uses the same request as the first load; with no network it only shows the
            // offline message.
            if (isInternetOn(PersonalAddressActivity.this)) {
                personalAddressOperation(6);
            } else {
                ChocoBar.builder().setActivity(PersonalAddressActivity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
            }
        });

        // Initiate Asynchronous Http Connection
        if (isInternetOn(PersonalAddressActivity.this)) {
            // The first load runs from onCreate, so the list starts empty and fills only when the
            // callback arrives.
            personalAddressOperation(6);
        } else {
            ChocoBar.builder().setActivity(PersonalAddressActivity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
        }

    }

    /**
     * دریافت وضعیت اتصال اینترنت دستگاه
     *
     * @param context محیط برنامه
     * @return خروجی آیا دستگاه به اینترنت متصل است
     */
    private boolean isInternetOn(Context context) {

        // Stays false when there is no active network, when that network is not connected, or when
        // the check throws.
        boolean connected = false;
        try {
            /**دریافت آبجکت اتصال از دستگاه**/
            ConnectivityManager connec = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, hence the null
            // check before isConnected.
            NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error bar is shown here, and the method still returns false, so the caller also
            // shows its offline message.
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return connected;
    }

    /**
     * ارسال پارامترهای رابط درگاه به سرور و دریافت پارسل پروتوکل
     */
    private void personalAddressOperation(int operationId) {

        // A transparent, non-cancelable dialog blocks input until one of the two callbacks
        // dismisses it.
        final Dialog progressDialog = new Dialog(PersonalAddressActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        PersonalAddressOperation getPersonalAddress = RetrofitClientInstance.getRetrofitInstance().create(PersonalAddressOperation.class);
        // Only the operation code and the UserId extra vary; every other argument is a fixed zero,
        // empty string or true.
        Call<List<PersonalAddress>> call = getPersonalAddress.sendParameters(operationId, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),0, "", "", "", true, 0, 0,"", "", "SERVICE_USERNAME_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        // enqueue returns at once, and Retrofit on Android runs these callbacks on the main
        // thread, so they may touch views directly.
        call.enqueue(new Callback<List<PersonalAddress>>() {
            @Override
            public void onResponse(@NonNull Call<List<PersonalAddress>> call, @NonNull Response<List<PersonalAddress>> response) {

                // When a pull-down started the load, its spinner is stopped; the dialog is
                // dismissed in either case.
                if (!swipeContainer.isRefreshing()) {
                    progressDialog.dismiss();
                } else {
                    swipeContainer.setRefreshing(false);
                }
                progressDialog.dismiss();

                // Retrofit gives a null body for unsuccessful HTTP responses, so that case shows
                // the connection error and leaves the list as it was.
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(PersonalAddressActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PersonalAddress>> call, @NonNull Throwable t) {
                // The spinner and dialog are closed the same way as in onResponse, so the screen
                // is never left blocked.
                if (!swipeContainer.isRefreshing()) {
                    progressDialog.dismiss();
                } else {
                    swipeContainer.setRefreshing(false);
                }
                progressDialog.dismiss();
                // A network failure shows the error, and the list is unchanged.
                t.printStackTrace();
                ChocoBar.builder().setActivity(PersonalAddressActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }
        });
    }

    /**
     * تنظیم و پیکربندی لیست خارج شده از وب سرویس
     *
     * @param listResponse لیست پروتوکل خارج شده از وب سرویس
     */
    private void generateDataList(List<PersonalAddress> listResponse) {

        // The list is refilled in place so the adapter, which holds this instance, sees the new
        // rows after notification.
        personalAddressList.clear();
        personalAddressList.addAll(listResponse);
        personalAddressAdapter.notifyDataSetChanged();

        /**اوت پوت عملیات**/
        if (listResponse.size() > 0) {
            // The first element's return value acts as the status: 1 shows the success text, any
            // larger value such as 3 shows "Error Number : 3", and 0 or below shows nothing. An
            // empty response clears the list and shows no message.
            if (listResponse.get(0).getReturnValue() > 0) {
                if (listResponse.get(0).getReturnValue() == 1) {
                    ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_update_success)).setDuration(3000).green().show();
                } else {
                    ChocoBar.builder().setActivity(this).setActionText("Error Number : " + listResponse.get(0).getReturnValue()).setDuration(3000).red().show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only replies from the address picker are handled here; other request codes are ignored.
        if (requestCode == ADD_ADDRESS_REQUEST) {
            // The list is replaced only for RESULT_OK with data that carries the list extra;
            // cancellation leaves it unchanged.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("personalAddressList")) {
                personalAddressList.clear();
                // The extra must be a Serializable List of PersonalAddress; requireNonNull throws
                // if its value is null.
                personalAddressList.addAll((List<PersonalAddress>) Objects.requireNonNull(data.getExtras().getSerializable("personalAddressList")));
                personalAddressAdapter.notifyDataSetChanged();
            }
        }
    }
}
