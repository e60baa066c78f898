/*
 * Lists a user's saved addresses and lets each row be deleted or opened on a map. Delete opens a
 * confirmation dialog kept in chooseDialog. Confirming checks connectivity and sends an operation
 * request through Retrofit with the user id from mIntent, and generateDataList puts the returned
 * address list in place of the adapter's list. The show-on-map button starts ShowLocationActivity
 * with the row's coordinates unless its latitude is zero. The error bars and the dialog inflater
 * cast mContext to Activity, so it must be one.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.ShowLocationActivity;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.PersonalAddress;
import ir.elvonor.consumer.intefaces.PersonalAddressOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PersonalAddressAdapter extends RecyclerView.Adapter<PersonalAddressAdapter.MyViewHolder> {

    private List<PersonalAddress> personalAddressList;
    private Context mContext;
    /**
     * Carries the extras of the screen that built the adapter; its UserId long is sent with every
     * request.
     */
    private Intent mIntent;
    /**
     * Shared by the click handler that builds it, its cancel and close buttons, and the response
     * callback, so the callback can close it once the request returns. Each delete tap replaces it
     * with a new dialog.
     */
    private MaterialDialog chooseDialog;

    public PersonalAddressAdapter(List<PersonalAddress> personalAddressList, Context mContext, Intent mIntent) {
        this.personalAddressList = personalAddressList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtitle;
        private TextView tvaddress;
        private TextView tvcityparish;
        private RippleView btndelete;
        private RippleView btnshowonmap;

        private MyViewHolder(@NonNull View view) {
            super(view);

            tvtitle = view.findViewById(R.id.tv_title);
            tvaddress = view.findViewById(R.id.tv_address);
            tvcityparish = view.findViewById(R.id.tv_city_parish);
            btndelete = view.findViewById(R.id.btn_delete);
            btnshowonmap = view.findViewById(R.id.btn_show_on_map);
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.personal_address_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final PersonalAddress personalAddress = personalAddressList.get(position);

        // A blank or whitespace-only title shows as empty.
        if (personalAddress.getTitle().trim().length() > 0) {
            holder.tvtitle.setText(FormatHelper.toPersianNumber(personalAddress.getTitle()));
        } else {
            holder.tvtitle.setText("");
        }

        // City and parish are joined as "city - parish", each passed through toPersianNumber on
        // its own.
        holder.tvcityparish.setText(String.format(
                "%s - %s",
                FormatHelper.toPersianNumber(personalAddress.getCityTitle()),
                FormatHelper.toPersianNumber(personalAddress.getParishTitle())
        ));
        holder.tvaddress.setText(FormatHelper.toPersianNumber(String.format("%s", personalAddress.getAddress())));

        holder.btndelete.setOnClickListener(view -> {
            // Disabling the button for 3000 ms stops a fast double tap from opening two dialogs.
            // The Handler posts the re-enable to the thread that ran the click.
            holder.btndelete.setEnabled(false);
            new Handler().postDelayed(() -> holder.btndelete.setEnabled(true), 3000);

            View chooseView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.delete_dialog, null);
            ((TextView) chooseView.findViewById(R.id.tv_title)).setText("آدرس مورد نظر حذف گردد؟");

            ((RippleView) chooseView.findViewById(R.id.btn_cancel)).setOnClickListener(v -> {
                if (chooseDialog != null && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
            });

            // The confirm button is also disabled for 3 seconds, so repeated taps in that span
            // send no second request.
            RippleView btnconfirm = chooseView.findViewById(R.id.btn_confirm);
            btnconfirm.setOnClickListener(view1 -> {
                btnconfirm.setEnabled(false);
                new Handler().postDelayed(() -> btnconfirm.setEnabled(true), 3000);

                // With no connected active network no request is sent, and the dialog stays open
                // under a red bar.
                if (isInternetOn(mContext)) {
                    // operation 8 deletes the address
                    personalAddressOperation(8, personalAddress.getPersonalAddressId());
                } else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });

            ((RippleView) chooseView.findViewById(R.id.btn_close)).setOnClickListener(v -> {
                if (chooseDialog != null && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
            });

            // cancelable(false) keeps a back press or an outside tap from closing the dialog. Only
            // the cancel and close buttons or a server response close it.
            chooseDialog = new MaterialDialog.Builder(mContext).customView(chooseView, false).cancelable(false).build();
            // The transparent window background lets the custom layout's own shape show;
            // requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(chooseDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            chooseDialog.show();
        });

        holder.btnshowonmap.setOnClickListener(view -> {
            holder.btnshowonmap.setEnabled(false);
            new Handler().postDelayed(() -> holder.btnshowonmap.setEnabled(true), 3000);

            // Latitude arrives as text, and a value parsing to zero, such as "0" or "0.0", marks
            // an address with no location and shows the red bar. Text that is not a number throws
            // NumberFormatException.
            if (Float.parseFloat(personalAddress.getLatitude()) != 0) {
                // This local intent shadows the field, which still holds the UserId extras.
                Intent mIntent = new Intent(mContext, ShowLocationActivity.class);

                mIntent.putExtra("Latitude", Double.parseDouble(personalAddress.getLatitude()));
                mIntent.putExtra("Longitude", Double.parseDouble(personalAddress.getLongitude()));
                mIntent.putExtra("Title", personalAddress.getTitle());

                mContext.startActivity(mIntent);
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" موقعیت جغرافیایی آدرس انتخاب شده، معتبر نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }

        });
    }

    @Override
    public int getItemCount() {
        return personalAddressList.size();
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the request asynchronously with enqueue.
     * Retrofit on Android runs the callbacks on the main thread, where they touch dialogs and
     * views.
     */
    private void personalAddressOperation(int operationCode, long addressId) {
        final Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        // getExtras must be non-null or requireNonNull throws, and a missing UserId key reads as 0
        // through Bundle.getLong. Only the operation code and the address id vary; every other
        // argument is fixed.
        Call<List<PersonalAddress>> call = retrofit
                .create(PersonalAddressOperation.class).sendParameters(
                        operationCode,
                        Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"),
                        addressId,
                        "",
                        "",
                        "",
                        false,
                        0, 0,
                        "0",
                        "0",
                        "YOUR_API_USERNAME",
                        "YOUR_API_PASSWORD",
                        "MainConStr");

        call.enqueue(new Callback<List<PersonalAddress>>() {
            @Override
            public void onResponse(@NonNull Call<List<PersonalAddress>> call, @NonNull Response<List<PersonalAddress>> response) {
                // Both dialogs close on any response, including one with no body.
                progressDialog.dismiss();
                if (chooseDialog != null && chooseDialog.isShowing())
                    chooseDialog.dismiss();

                // Retrofit gives a null body for a non-2xx status. That case shows the connection
                // error bar and leaves the list unchanged.
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PersonalAddress>> call, @NonNull Throwable t) {
                // On failure the progress dialog closes and the error shows. The confirmation
                // dialog and the list stay as they were.
                progressDialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" خطا در برقراری ارتباط ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
    }

    /**
     * The parameter shadows the field, so this. names the adapter's list. That list is cleared and
     * refilled in place, so the list object passed to the constructor changes with it.
     */
    private void generateDataList(List<PersonalAddress> personalAddressList) {
        this.personalAddressList.clear();
        this.personalAddressList.addAll(personalAddressList);
        notifyDataSetChanged();

        // The first element's return value reports the outcome. 1 shows a green success bar, a
        // value above 1 shows an error dialog with the number, and 0, a negative value or an empty
        // list shows nothing. The list has already been replaced in every case.
        if (personalAddressList.size() > 0 && personalAddressList.get(0).getReturnValue() > 0) {
            if (personalAddressList.get(0).getReturnValue() == 1) {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.action_update_success))
                        .setDuration(3000)
                        .green()
                        .show();
            } else {
                Dialog mDialog = FormatHelper.makeDialog(mContext, R.layout.message_dialog, "Error Number : " +
                        personalAddressList.get(0).getReturnValue());
                mDialog.show();

            }
        }
    }

    /**
     * Returns true only when an active network reports itself connected. Any exception, such as a
     * null manager, shows the error bar and counts as offline.
     */
    private boolean isInternetOn(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            return null != netInfo && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" خطا در برقراری ارتباط ")
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }
    }
}
