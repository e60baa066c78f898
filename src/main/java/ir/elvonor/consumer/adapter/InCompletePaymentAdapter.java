/*
 * Lists incomplete payments in a RecyclerView and lets the user ask the server again for each
 * one's status. onBindViewHolder fills a row and wires its inquiry button. A click stores the row
 * index in pos, checks connectivity with isInternetOn, and then paymentOperation sends an
 * asynchronous Retrofit call behind a non-cancelable progress dialog. The reply goes to
 * PaymentResultList, which reads the first returned item's return value to drop the row, set
 * fields on the hosting InCompletePaymentActivity and possibly close it. The context given to the
 * constructor must therefore be that activity, since the result handling casts it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.InCompletePaymentActivity;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.Payment;
import ir.elvonor.consumer.intefaces.InquiryPaymentMellat;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InCompletePaymentAdapter extends RecyclerView.Adapter<InCompletePaymentAdapter.MyViewHolder> {

    /**
     * Backing list, kept by reference from the constructor, so removals in PaymentResultList also
     * change the caller's list.
     */
    private List<Payment> paymentList;
    private Context mContext;
    /**
     * Intent of the hosting screen; only its UserId extra is read here.
     */
    private Intent mIntent;
    /**
     * Row index of the latest inquiry click, set before the request and read when the reply
     * arrives to decide which row to remove.
     */
    private int pos;

    public InCompletePaymentAdapter(List<Payment> paymentList, Context context, Intent intent) {
        this.paymentList = paymentList;
        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.incomplete_payment_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Payment payment = paymentList.get(position);
        holder.tvpaymenttime.setText(FormatHelper.toPersianNumber(payment.getPaymentTime()));
        holder.tvauthority.setText(String.format("%s - %s", "شماره پیگیری تراکنش : ", FormatHelper.toPersianNumber(payment.getRefId())));
        holder.tvamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(payment.getAmount()))));
        // Colour, background and icon are set on every bind because holders are recycled across
        // rows.
        holder.tvamount.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyDark));
        holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_grey_dark));
        holder.imgTransaction.setImageResource(R.drawable.ic_plus);
        // The spacer view_temp is shown only under the last row; with 3 payments, only position 2
        // shows it.
        if (position != paymentList.size() - 1) {
            holder.viewtemp.setVisibility(View.GONE);
        } else
            holder.viewtemp.setVisibility(View.VISIBLE);

        holder.btnInquiry.setOnClickListener(v -> {
            // pos is one shared field, so the reply handler uses whatever row was clicked last.
            pos = position;
            if (isInternetOn(mContext)) {
                paymentOperation(payment.getAmount(), payment.getRefId(), payment.getPaymentId());
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000).red().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvamount, tvpaymenttime, tvauthority;
        private RippleView btnInquiry;
        private ImageView imgTransaction;
        private RelativeLayout rlMainLayout;
        private View viewtemp;

        private MyViewHolder(View view) {
            super(view);
            tvamount = view.findViewById(R.id.tv_amount);
            tvpaymenttime = view.findViewById(R.id.tv_payment_time);
            tvauthority = view.findViewById(R.id.tv_authority);
            imgTransaction = view.findViewById(R.id.img_transaction);
            rlMainLayout = view.findViewById(R.id.rl_main_layout);
            viewtemp = view.findViewById(R.id.view_temp);
            btnInquiry = view.findViewById(R.id.btn_inquiry);
        }
    }

    /**
     * Shows a blocking progress dialog, then queries the payment asynchronously; both callbacks
     * dismiss the dialog first, so it is closed on success and on failure.
     */
    private void paymentOperation(long amount, String refId, long paymentId) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        // getWindow can return null, hence the check before making the dialog background
        // transparent.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();
        InquiryPaymentMellat inquiryPaymentMellat = RetrofitClientInstance.getRetrofitInstance().create(InquiryPaymentMellat.class);
        // UserId falls back to 0 when the extra is missing; the remaining fixed arguments are
        // passed as given.
        Call<List<Payment>> call = inquiryPaymentMellat.sendParameters(mIntent.getLongExtra("UserId", 0), 0, amount,
                refId, paymentId, 8, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Payment>>() {
            @Override
            public void onResponse(Call<List<Payment>> call, Response<List<Payment>> response) {
                dialog.dismiss();
                // A null body, as Retrofit gives for an unsuccessful HTTP status, shows a
                // connection-error bar instead of being parsed.
                if (response.body() != null)
                    PaymentResultList(response.body());
                else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(Call<List<Payment>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only on the first returned item. Value 1 stores its paymentId as the activity's credit,
     * sets inquiryResult 1, removes the row and goes back. Value 0 sets inquiryResult 2, removes
     * the row and goes back only if no rows remain. Any other value sets inquiryResult 0, keeps
     * the row and shows the code. An empty reply changes nothing.
     */
    private void PaymentResultList(List<Payment> paymentList) {
        if (paymentList.size() > 0) {
            if (paymentList.get(0).getReturnValue() == 1) {
                ((InCompletePaymentActivity) mContext).credit = paymentList.get(0).getPaymentId();
                ((InCompletePaymentActivity) mContext).inquiryResult = 1;
                this.paymentList.remove(pos);
                // A full refresh rebinds every row, so the click listeners, which captured their
                // positions at bind time, get the shifted indices.
                notifyDataSetChanged();
                ((InCompletePaymentActivity) mContext).onBackPressed();
            } else if (paymentList.get(0).getReturnValue() == 0) {
                ((InCompletePaymentActivity) mContext).inquiryResult = 2;
                this.paymentList.remove(pos);
                notifyDataSetChanged();
                // While rows remain, the user stays on the screen and sees a red message; once the
                // list is empty the screen closes.
                if (this.paymentList.size() > 0) {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText("پرداخت استعلام شده، معتبر نمی باشد، مبلغی جهت تراکنش جاری از کارت شما کسر نگردیده")
                            .setDuration(3000).red().show();
                } else
                    ((InCompletePaymentActivity) mContext).onBackPressed();
            } else {
                ((InCompletePaymentActivity) mContext).inquiryResult = 0;
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText("خطا در استعلام تراکنش\n" + "شماره خطا : " + paymentList.get(0).getReturnValue())
                        .setDuration(3000).red().show();
            }
        }
    }

    /**
     * Returns true only when an active network reports itself connected. Any exception during the
     * lookup leaves the result false and shows a connection-error bar.
     */
    private boolean isInternetOn(Context context) {
        boolean status = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000).red().show();
        }
        return status;
    }
}
