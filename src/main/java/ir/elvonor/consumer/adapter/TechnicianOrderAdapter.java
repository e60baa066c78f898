/*
 * Turns the technician offers for one request into list rows and turns taps on those rows into
 * actions on the hosting TechnicianOrderDetailActivity. Each row shows the technician's name,
 * picture and score, an optional proposed price and a call button. Tapping the picture or the
 * detail areas asks the activity to show that technician's info. The call, choose and reject
 * buttons each build a confirmation dialog from the same layout and keep it in one shared
 * messageDialog field so that its buttons can dismiss it. Choose and reject first check
 * connectivity and then call confirmRequest with the request id from the launching intent; the
 * context must be that activity, because every click casts it.
 */
package ir.elvonor.consumer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.TechnicianOrderDetailActivity;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.TechnicianOrder;

import java.util.List;
import java.util.Objects;

public class TechnicianOrderAdapter extends RecyclerView.Adapter<TechnicianOrderAdapter.MyViewHolder> {

    /**
     * Rows are read from this list by position. The constructor keeps the caller's list reference,
     * so any change to it needs a RecyclerView notify call.
     */
    private List<TechnicianOrder> technicianOrderList;
    private Context mContext;
    /**
     * Intent that launched the screen. Its extras supply FirstName for the choose dialog and
     * RequestId for both confirmRequest calls.
     */
    private Intent mIntent;
    private static final int TECHNICIAN_PROFILE_REQUEST = 1;
    /**
     * Id of the technician last accepted through the choose dialog. It is set just before
     * confirmRequest is called.
     */
    private int techId;
    /**
     * The confirmation dialog most recently built by any row. Each button tap replaces it, and
     * every close, cancel and confirm listener dismisses whatever dialog it holds when clicked.
     */
    private MaterialDialog messageDialog;


    public TechnicianOrderAdapter(List<TechnicianOrder> technicianOrderList, Context mContext,Intent mIntent) {

        this.technicianOrderList = technicianOrderList;
        this.mContext = mContext;
        this.mIntent = mIntent;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The parent supplies only layout params. RecyclerView attaches the row itself, so
        // attachToRoot must stay false.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.technecian_order_list_row, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final TechnicianOrder technicianOrder = technicianOrderList.get(position);

        // The name is stored as "first_last". With no underscore in it, the family is empty.
        holder.tvtechnicianname.setText(technicianOrder.getTechnicianName().trim().split("_")[0]);
        holder.tvtechnicianfamily.setText(FormatHelper.familyName(technicianOrder.getTechnicianName()));


        // Dropping the cached entry and skipping both the memory cache and the HTTP cache makes
        // every bind fetch the picture again, so a new picture at an unchanged URL still shows.
        // The placeholder covers the load and any failure.
        Picasso.get().invalidate(technicianOrder.getTechPic());
        Picasso.get().load(technicianOrder.getTechPic()).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture).
                memoryPolicy(MemoryPolicy.NO_CACHE).
                networkPolicy(NetworkPolicy.NO_CACHE).
                into((holder.imgtechprofile));

        // The score is divided by 20 to give the star rating, so a score of 80 becomes 4.0 and 50
        // becomes 2.5.
        holder.rbscore.setRating((float) technicianOrder.getTechnicianScore() / 20);

        // The price and its label show only for price type 3. INVISIBLE rather than GONE keeps
        // their space, so the row layout does not shift between types.
        if (technicianOrder.getPriceType() != 3){
            holder.tvprice.setVisibility(View.INVISIBLE);
            holder.tvsuggessprice.setVisibility(View.INVISIBLE);
        }else{
            holder.tvprice.setVisibility(View.VISIBLE);
            holder.tvsuggessprice.setVisibility(View.VISIBLE);
        }

        holder.tvprice.setText(String.format("%s تومان",FormatHelper.toPersianNumber(FormatHelper.formatAmount(technicianOrder.getProposedPrice()))));


        // The call button is hidden unless the mobile string has exactly 11 characters. A rebind
        // to a valid number must set it visible again, because rows are recycled.
        if (technicianOrder.getMobile().length() != 11){
            holder.btnContactTechnician.setVisibility(View.INVISIBLE);
        }else{
            holder.btnContactTechnician.setVisibility(View.VISIBLE);
        }

        holder.btnContactTechnician.setOnClickListener(view -> {

            // The button is disabled for 3 seconds so that quick repeated taps cannot stack
            // several dialogs.
            holder.btnContactTechnician.setEnabled(false);
            new Handler().postDelayed(() -> holder.btnContactTechnician.setEnabled(true), 3000);

            // A null root is passed because the dialog supplies the parent once customView
            // attaches this view.
            @SuppressLint("InflateParams") View cusView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);

            ((TextView) cusView.findViewById(R.id.tv_header_text)).setText("");

            cusView.findViewById(R.id.btn_close).setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            ((TextView) cusView.findViewById(R.id.tv_title)).setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(technicianOrderList.get(position).getMobile())));
            // The confirm listener holds this reference so that it can disable its own button for
            // 3 seconds.
            RippleView btnConfirm =  cusView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(v -> {
                btnConfirm.setEnabled(false);
                new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Uri pn = Uri.parse("tel:" + this.technicianOrderList.get(position).getMobile());
                Intent gotoCall = new Intent(Intent.ACTION_DIAL, pn);
                mContext.startActivity(gotoCall);
            });
            cusView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            // With false as the second argument, the custom view is not wrapped in a scroll
            // container.
            messageDialog = new MaterialDialog.Builder(mContext).
                    customView(cusView, false).build();
           // A transparent window lets the layout's own background shape show. requireNonNull
           // throws if the built dialog has no window.
           Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();

        });

        // Four views in the row open the same technician info. Each passes the position captured
        // when the row was bound.
        holder.imgtechprofile.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).
                showTechnicianInfo(position));

        holder.llmainlayout.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).
                showTechnicianInfo(position));

        holder.llscore.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).
                showTechnicianInfo(position));

        holder.lldetail1.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).
                showTechnicianInfo(position));

        // This tap asks the user to accept this technician's offer. The button is disabled for 2
        // seconds against double taps.
        holder.tvchoosetechnician.setOnClickListener(view -> {

            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 2000);

            @SuppressLint("InflateParams") View cusView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
            ((TextView) cusView.findViewById(R.id.tv_header_text)).setText("");
            // The launching intent's FirstName opens the message. The technician name is shown in
            // bold with underscores turned into spaces, so first_last reads first last.
            String htmlText = (mIntent.getStringExtra("FirstName") + " عزیز، شما درخواست متخصص <b> " + technicianOrder.getTechnicianName().replace("_"," ") + " </b> را برای انجام کار قبول کرده اید. آیا مطمئن هستید؟");
            ((TextView) cusView.findViewById(R.id.tv_title)).setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);
            cusView.findViewById(R.id.btn_confirm).setOnClickListener(view12 -> {
                view12.setEnabled(false);
                new Handler().postDelayed(() -> view12.setEnabled(true), 3000);
                // When offline, the dialog stays open and a red notice is shown, so the user can
                // retry after reconnecting.
                if (isInternetOn(mContext)){
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    // The final argument is 1 here and 2 in the reject dialog; otherwise both
                    // calls pass the same request id and technician data.
                    techId = technicianOrderList.get(position).getId();
                    ((TechnicianOrderDetailActivity) mContext).confirmRequest(Objects.requireNonNull(mIntent.getExtras()).getLong("RequestId"), techId, technicianOrder.getTechPic(), 1);
                }else{
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000)
                            .red()
                            .show();
                }

            });
            cusView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            cusView.findViewById(R.id.btn_close).setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            messageDialog = new MaterialDialog.Builder(mContext).
                    customView(cusView, false).build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        });

        // The reject flow mirrors the choose flow but uses a fixed question and passes 2 to
        // confirmRequest.
        holder.tvrejectsuggestion.setOnClickListener(view -> {

            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 2000);

            @SuppressLint("InflateParams") View cusView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
            ((TextView) cusView.findViewById(R.id.tv_header_text)).setText("");
            ((TextView) cusView.findViewById(R.id.tv_title)).setText("برای رد کردن پیشنهاد متخصص اطمینان دارید؟");
            cusView.findViewById(R.id.btn_confirm).setOnClickListener(view1 -> {
                view1.setEnabled(false);
                new Handler().postDelayed(() -> view1.setEnabled(true), 3000);
                if (isInternetOn(mContext)) {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    ((TechnicianOrderDetailActivity) mContext).confirmRequest(Objects.requireNonNull(mIntent.getExtras()).getLong("RequestId"), technicianOrder.getId(), technicianOrder.getTechPic(), 2);
                }else{
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000)
                            .red()
                            .show();
                }

            });
            cusView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            cusView.findViewById(R.id.btn_close).setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            messageDialog = new MaterialDialog.Builder(mContext).
                    customView(cusView, false).build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();

        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception,
     * such as a missing connectivity service, prints the trace, shows the connection-error notice
     * and returns false.
     */
    private boolean isInternetOn(Context context) {
        boolean isConnected = false;
        try {
            NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error).setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;
    }


    @Override
    public int getItemCount() {
        // Counts the shared list, so the row count follows whatever that list holds at the time.
        return technicianOrderList.size();
    }


    /**
     * Looks up each row's views once, when the row is created, so binds can reuse them without
     * searching the layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtechnicianname;
        private TextView tvtechnicianfamily;
        private TextView tvprice;
        private TextView tvsuggessprice;
        private  RatingBar rbscore;
        private  RippleView btnContactTechnician;
        private  CircleImageView imgtechprofile;
        private  LinearLayout llmainlayout;
        private  LinearLayout llscore;
        private  LinearLayout lldetail1;
        private  TextView tvchoosetechnician;
        private  TextView tvrejectsuggestion;



        private MyViewHolder(View view) {
            super(view);

            tvtechnicianname = (TextView) view.findViewById(R.id.tv_technician_name);
            tvtechnicianfamily = (TextView) view.findViewById(R.id.tv_technician_family);
            tvprice = (TextView) view.findViewById(R.id.tv_price);
            tvsuggessprice = (TextView) view.findViewById(R.id.tv_suggess_price);
            rbscore = (RatingBar) view.findViewById(R.id.rb_score);
            btnContactTechnician = (RippleView) view.findViewById(R.id.btn_contact_technician);
            imgtechprofile = (CircleImageView) view.findViewById(R.id.img_tech_profile);
            llmainlayout = (LinearLayout) view.findViewById(R.id.ll_main_layout);
            llscore = (LinearLayout) view.findViewById(R.id.ll_score);
            lldetail1 = (LinearLayout) view.findViewById(R.id.ll_detail_1);
            tvchoosetechnician = (TextView) view.findViewById(R.id.tv_choose_technician);
            tvrejectsuggestion = (TextView) view.findViewById(R.id.tv_reject_suggestion);


        }
    }
}
