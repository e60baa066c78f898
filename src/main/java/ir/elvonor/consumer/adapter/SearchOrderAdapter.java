/*
 * Shows a list of orders as search-result rows and handles taps on them. Each tap stores the row
 * index in itemPosition, checks connectivity, shows a progress dialog and makes a Retrofit call
 * whose callback opens a detail activity or a dialog. The status id decides how a row looks (price
 * line, logo, which action link is visible) and which service and screen a detail tap reaches.
 * Suggestion rows make a general detail call, then a technician list call, and pass the first
 * result along through newOrderList. Cancelling fetches reasons, shows a checkbox dialog and posts
 * the chosen ids. Detail screens start for a result, and onActivityResult and the cancel and
 * happy-call callbacks edit or remove the entry at itemPosition, then rebind the whole list.
 */
package ir.elvonor.consumer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.OrderDetail12Activity;
import ir.elvonor.consumer.activities.OrderDetail2Activity;
import ir.elvonor.consumer.activities.OrderDetail4Activity;
import ir.elvonor.consumer.activities.OrderDetail5Activity;
import ir.elvonor.consumer.activities.OrderDetail6Activity;
import ir.elvonor.consumer.activities.OrderDetail7Activity;
import ir.elvonor.consumer.activities.SearchOrdersActivity;
import ir.elvonor.consumer.activities.TechnicianOrderDetailActivity;
import ir.elvonor.consumer.classes.CancelItem;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.MyRoundedBottomSheetDialog;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.classes.Technician;
import ir.elvonor.consumer.classes.TechnicianOrder;
import ir.elvonor.consumer.constants.OrdersStatus;
import ir.elvonor.consumer.fragments.ArchiveOrdersFragment;
import ir.elvonor.consumer.fragments.CurrentOrdersFragment;
import ir.elvonor.consumer.intefaces.CancelOrder;
import ir.elvonor.consumer.intefaces.ConsumerCancelItem;
import ir.elvonor.consumer.intefaces.OrderDetail;
import ir.elvonor.consumer.intefaces.OrderDetailGeneral;
import ir.elvonor.consumer.intefaces.RequestDetailCancelByUser;
import ir.elvonor.consumer.intefaces.RequestDetailDone;
import ir.elvonor.consumer.intefaces.RequestHCInsert;
import ir.elvonor.consumer.intefaces.RequestTechnicians;
import ir.elvonor.consumer.intefaces.RequestWaitingPayment;
import ir.elvonor.consumer.intefaces.TechnicianProfile;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every message, dialog and screen launch casts mContext to Activity, so the context must be an
 * Activity. The happy-call sheet's touch path also casts it to SearchOrdersActivity. The list
 * passed in is kept by reference, so removals and status edits made here change the caller's list
 * as well.
 */
public class SearchOrderAdapter extends RecyclerView.Adapter<SearchOrderAdapter.MyViewHolder> {

    /**
     * Rows shown by the adapter, indexed by adapter position. After a tap, itemPosition indexes
     * into this list, and cancel or detail results remove or edit that entry in place.
     */
    private List<Order> orderList;
    /**
     * Filled by generateOrderDataList from the general detail response just before
     * getTechnicianOrderDetail runs. generateTechnicianDataList reads it later to hand it to the
     * technician screen, so it stays null until a suggestion row has been opened.
     */
    private List<Order> newOrderList;
    private Context mContext;
    private Intent mIntent;
    /**
     * Request number that the cancel flow posts. The cancel button sets it before fetching
     * reasons, and cancelOrder reads it after the user confirms. generateRequestDoneDataList also
     * overwrites it with the request number of the last detail row it reads.
     */
    private String requestNo;
    /**
     * Reason ids ticked in the cancel dialog. They are rebuilt on each confirm tap and joined with
     * commas for the cancel call, so ids 3 and 7 are sent as "3,7".
     */
    private List<Integer> selectedCancelItemId;
    /**
     * Last return value that generateResultList reads from a cancel response. Because it lives on
     * the adapter, it keeps the previous outcome between cancel calls.
     */
    private long returnValue;
    private int tabPosition;
    /**
     * Adapter position of the row tapped last. Each tap handler that starts a call sets it first.
     * The later callbacks, onActivityResult, and the happy-call and cancel results all read it, so
     * the most recent tap decides which row those updates touch.
     */
    private int itemPosition;
    /**
     * Request codes for startActivityForResult, which onActivityResult branches on.
     * CANCEL_ORDER_REQUEST is used by every screen whose OK result removes the row.
     * ALLOCATED_TECHNICIAN_ORDER is used by the assigned-order screen and ORDER_DETAIL by the
     * other OrderDetail4 and OrderDetail5 launches. SUGGESS_TECHNICIAN_ORDER is used by the
     * technician suggestion screen. The four values must stay distinct, or results would reach the
     * wrong branch.
     */
    private static final int ALLOCATED_TECHNICIAN_ORDER = 4;
    private static final int CANCEL_ORDER_REQUEST = 1;
    private static final int ORDER_DETAIL = 5;
    private static final int SUGGESS_TECHNICIAN_ORDER = 3;
    /**
     * currentOrdersFragment is asked to search again when a detail call reports -1 in its first
     * row, so it must be non-null whenever a detail or suggestion tap can get that answer.
     */
    private CurrentOrdersFragment currentOrdersFragment;
    private ArchiveOrdersFragment archiveOrdersFragment;
    /**
     * Happy-call bottom sheet built most recently by generateRequestDoneDataList. Its back button,
     * the score check and a successful registration all use this field, and each new sheet
     * replaces it.
     */
    private MyRoundedBottomSheetDialog dialog;

    /**
     * Only assigns references. mIntent must carry extras with UserId before any detail, cancel or
     * happy-call path runs, because those paths read it through Objects.requireNonNull on
     * getExtras.
     */
    public SearchOrderAdapter(List<Order> orderList, Context context, Intent mIntent , int tabPosition , CurrentOrdersFragment currentOrdersFragment ,ArchiveOrdersFragment archiveOrdersFragment) {
        this.orderList = orderList;
        this.mContext = context;
        this.mIntent = mIntent;
        this.tabPosition = tabPosition;
        this.currentOrdersFragment = currentOrdersFragment;
        this.archiveOrdersFragment = archiveOrdersFragment;
    }

    /**
     * Every row uses the search_order_list_row layout. viewType is never consulted, so all rows
     * share one holder type.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_order_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Looks up the order at the bind position, styles the row in three switches keyed on status or
     * request type, then wires the click handlers. Views are recycled, so each status branch sets
     * the visibility of every view it controls instead of relying on layout defaults.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Order order = orderList.get(position);
        holder.tvtitle.setText(order.getTitle().trim());
        // Purchase orders get a fixed label instead of the server's status title. Every other
        // status shows getStatusTitle trimmed, which needs a non-null title.
        if(order.getStatusId() == OrdersStatus.PURCHASE_ORDER){
            holder.tvstatustitle.setText("فروش محصول");
        }else {
            holder.tvstatustitle.setText(order.getStatusTitle().trim());
        }
        // Null and empty service types both hide the line. The text is also cleared so a recycled
        // row does not keep the previous order's type.
        if (order.getServiceType() != null && !order.getServiceType().isEmpty()) {
            holder.tvServiceType.setText(order.getServiceType());
            holder.tvServiceType.setVisibility(View.VISIBLE);
        } else {
            holder.tvServiceType.setText("");
            holder.tvServiceType.setVisibility(View.GONE);
        }
        // The count is converted to Persian digits on every bind, but the third switch makes it
        // visible only for status 3.
        holder.tvsuggestionqty.setText(FormatHelper.toPersianNumber(String.valueOf(order.getSuggestionQty())));
        // Decides how the price line reads. Literal cases share one switch with OrdersStatus
        // constants, which compiles only while those constants differ from 2, 3, 10 and 17. For a
        // DONE order, the amount goes through formatAmount and then toPersianNumber before it is
        // placed in the cost template. The cancelled statuses, 10 and PART_PENDING hide the line.
        switch (order.getStatusId()) {
            case OrdersStatus.PURCHASE_ORDER:
                holder.tvprice.setVisibility(View.VISIBLE);
                holder.tvprice.setText(String.format("مبلغ فروش : %s تومان",
                        FormatHelper.toPersianNumber
                                (FormatHelper.formatAmount(order.getPurchasePrice()))));
                break;
            case 2:
            case 3:
            case OrdersStatus.ASSIGNED:
            case OrdersStatus.DOING:
            case 17:
                holder.tvprice.setVisibility(View.VISIBLE);
                // A price of exactly 3 or 4 shows a fixed word instead of an amount. Any other
                // value, such as 250000, is formatted as an amount.
                if(order.getPrice() == 3 || order.getPrice() == 4L){
                    holder.tvprice.setText(String.format("هزینه : %s","توافقی"));
                }else {
                    holder.tvprice.setText(String.format("هزینه : %s تومان",
                            FormatHelper.toPersianNumber
                                    (FormatHelper.formatAmount(order.getPrice()))));
                }
                break;
            case OrdersStatus.WAITING_PAYMENT:
            case OrdersStatus.DONE:
                holder.tvprice.setVisibility(View.VISIBLE);
                holder.tvprice.setText(String.format("هزینه : %s تومان",
                        FormatHelper.toPersianNumber
                                (FormatHelper.formatAmount(order.getPrice()))));
                break;
            case OrdersStatus.CANCELED_BY_CUSTOMER:
            case OrdersStatus.CANCELED_BY_TECHNICIAN:
            case 10:
            case OrdersStatus.PART_PENDING:
                holder.tvprice.setVisibility(View.GONE);
                break;
        }

        // Only request types 1 and 2 set a card background. Any other type keeps the background
        // the row already had.
        switch (order.getRequestTypeId()) {
            case 1:
                holder.rlBody.setBackground(mContext.getResources().getDrawable(R.drawable.transparent_shape_line_grey_dark));
                break;
            case 2:
                holder.rlBody.setBackground(mContext.getResources().getDrawable(R.drawable.elvonor_sara_shape));
                break;
        }
        holder.tvrequestno.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
        holder.tvdatetime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
        // Decides which action the row offers. Status 3 shows the suggestion count and the
        // suggestion link. Statuses 1, 2 and ASSIGNED show the detail link and the cancel button.
        // The remaining listed statuses show the detail link and make the cancel button INVISIBLE,
        // so it still keeps its space in the layout.
        switch (order.getStatusId()) {
            case 3:
                holder.tvsuggestionqty.setVisibility(View.VISIBLE);
                // Only this branch drops the logo URL from Picasso's cache before SvgLoader loads
                // it into the row.
                Picasso.get().invalidate(order.getTechLogo());
                SvgLoader.pluck()
                        .with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(order.getTechLogo(), holder.imglogo);
                holder.tvshowdetail.setVisibility(View.GONE);
                holder.tvshowsuggesstion.setVisibility(View.VISIBLE);
                holder.btncancelrequest.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
            case OrdersStatus.ASSIGNED:
                holder.tvsuggestionqty.setVisibility(View.GONE);
                SvgLoader.pluck()
                        .with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(order.getTechLogo(), holder.imglogo);
                holder.tvshowdetail.setVisibility(View.VISIBLE);
                holder.tvshowsuggesstion.setVisibility(View.GONE);
                holder.btncancelrequest.setVisibility(View.VISIBLE);
                break;
            case OrdersStatus.WAITING_PAYMENT:
            case OrdersStatus.DONE:
            case OrdersStatus.CANCELED_BY_CUSTOMER:
            case OrdersStatus.CANCELED_BY_TECHNICIAN:
            case OrdersStatus.DOING:
            case OrdersStatus.PART_PENDING:
            case OrdersStatus.PURCHASE_ORDER:
            case 17:
                holder.tvsuggestionqty.setVisibility(View.GONE);
                SvgLoader.pluck()
                        .with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(order.getTechLogo(), holder.imglogo);
                holder.tvshowdetail.setVisibility(View.VISIBLE);
                holder.tvshowsuggesstion.setVisibility(View.GONE);
                holder.btncancelrequest.setVisibility(View.INVISIBLE);
                break;
        }
        // Only a DONE order passes its own isHc flag. Every other status passes false, and only
        // the DONE branch of generateRequestDoneDataList reads that flag. The price is taken from
        // the row's view, so detail screens receive the formatted price line rather than the raw
        // number.
        holder.tvshowdetail.setOnClickListener(v -> {
            itemPosition = position ;
            if(order.getStatusId() != OrdersStatus.DONE){
                if (isInternetOn(mContext)) {

                    getOrderDetail(order.getRequestNo() , order.getStatusId() , order.getStatusTitle() ,
                            tabPosition ,order.getTechId() , order.getRequestId() , false , holder.tvprice.getText().toString().trim(),order.getServiceType());

                } else {

                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }else {
                if (isInternetOn(mContext)) {

                    getOrderDetail(order.getRequestNo() , order.getStatusId() , order.getStatusTitle() ,
                            tabPosition ,order.getTechId() , order.getRequestId() , order.getIsHc() , holder.tvprice.getText().toString().trim(),order.getServiceType());

                } else {

                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

        });
        // Starts the suggestion flow: a general detail call, then the technician list, then
        // TechnicianOrderDetailActivity. itemPosition is set only once the device is known to be
        // online.
        holder.tvshowsuggesstion.setOnClickListener(v -> {
            if (isInternetOn(mContext)) {
                itemPosition = position ;
                getOrderDetailGeneral(order.getRequestNo() ,order.getRequestId() , order.getStatusId() , holder.tvprice.getText().toString().trim());

            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
        // The button is disabled for 3000 ms so repeated taps cannot start several reason fetches
        // at once. The re-enable is posted on the Handler of the thread that runs bind.
        // itemPosition and requestNo are set before the connectivity check, so they change even
        // when offline.
        holder.btncancelrequest.setOnClickListener(v -> {
            holder.btncancelrequest.setEnabled(false);
            new Handler().postDelayed(() -> holder.btncancelrequest.setEnabled(true) ,3000);
            itemPosition = position ;
            requestNo = order.getRequestNo() ;
            if (isInternetOn(mContext)) {
                getCancelOrderResion();
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });

        // A tap anywhere on the row repeats whichever link is visible. If the detail link is
        // shown, its action runs; otherwise the suggestion link's action runs; if neither is
        // visible, nothing happens. Visibility is read at tap time, so it follows the last bind.
        holder.mainlayout.setOnClickListener(v -> {

            if(holder.tvshowdetail.getVisibility() == View.VISIBLE){
                itemPosition = position ;
                if(order.getStatusId() != OrdersStatus.DONE){
                    if (isInternetOn(mContext)) {

                        getOrderDetail(order.getRequestNo() , order.getStatusId() , order.getStatusTitle() ,
                                tabPosition ,order.getTechId() , order.getRequestId() , false , holder.tvprice.getText().toString().trim(),order.getServiceType());

                    } else {

                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }else {
                    if (isInternetOn(mContext)) {

                        getOrderDetail(order.getRequestNo() , order.getStatusId() , order.getStatusTitle() ,
                                tabPosition ,order.getTechId() , order.getRequestId() , order.getIsHc() , holder.tvprice.getText().toString().trim(),order.getServiceType());

                    } else {

                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }
            }else {
                if(holder.tvshowsuggesstion.getVisibility() == View.VISIBLE){
                    Log.v(this.getClass().getName(),"Suggess Click ");
                    if (isInternetOn(mContext)) {
                        itemPosition = position ;
                        getOrderDetailGeneral(order.getRequestNo() ,order.getRequestId() , order.getStatusId() , holder.tvprice.getText().toString().trim());

                    } else {
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }
            }
        });
        // The logo makes the same visibility-based choice as the row body and the two links. All
        // three entry points must be edited together to keep them in step.
        holder.imglogo.setOnClickListener(v -> {

            if(holder.tvshowdetail.getVisibility() == View.VISIBLE){
                itemPosition = position ;
                if(order.getStatusId() != OrdersStatus.DONE){
                    if (isInternetOn(mContext)) {

                        getOrderDetail(order.getRequestNo() , order.getStatusId() , order.getStatusTitle() ,
                                tabPosition ,order.getTechId() , order.getRequestId() , false , holder.tvprice.getText().toString().trim(),order.getServiceType());

                    } else {

                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }else {
                    if (isInternetOn(mContext)) {

                        getOrderDetail(order.getRequestNo() , order.getStatusId() , order.getStatusTitle() ,
                                tabPosition ,order.getTechId() , order.getRequestId() , order.getIsHc() , holder.tvprice.getText().toString().trim(),order.getServiceType());

                    } else {

                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }
            }else {
                if(holder.tvshowsuggesstion.getVisibility() == View.VISIBLE){

                    if (isInternetOn(mContext)) {
                        itemPosition = position ;
                        getOrderDetailGeneral(order.getRequestNo() ,order.getRequestId() , order.getStatusId() , holder.tvprice.getText().toString().trim());

                    } else {
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so removals made in callbacks show once notifyDataSetChanged
        // runs.
        return orderList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again. Each id must exist in search_order_list_row, or the matching field is null when bind
     * uses it.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtitle;
        private RelativeLayout rlBody;
        private RippleView btncancelrequest;
        private TextView tvstatustitle;
        private TextView tvsuggestionqty;
        private TextView tvprice;
        private TextView tvrequestno;
        private TextView tvdatetime;
        private TextView tvshowdetail;
        private TextView tvshowsuggesstion;
        private ImageView imglogo;
        private View mainlayout;
        private TextView tvServiceType;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);
            rlBody = view.findViewById(R.id.rl_body);
            btncancelrequest = view.findViewById(R.id.btn_cancel_request);
            tvstatustitle = view.findViewById(R.id.tv_status_title);
            tvsuggestionqty = view.findViewById(R.id.tv_suggestion_qty);
            tvprice = view.findViewById(R.id.tv_price);
            tvrequestno = view.findViewById(R.id.tv_request_no);
            tvdatetime = view.findViewById(R.id.tv_date_time);
            tvshowdetail = view.findViewById(R.id.tv_show_detail);
            tvshowsuggesstion = view.findViewById(R.id.tv_show_suggesstion);
            imglogo = view.findViewById(R.id.img_logo);
            mainlayout = view.findViewById(R.id.main_layout);
            tvServiceType = view.findViewById(R.id.tv_service_type);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then requests detail from a different service
     * depending on status. The callbacks dismiss the dialog, and a status outside these cases
     * closes it at once. Each success branch needs a non-null body. A null body shows a
     * connection error, and a failure asks to try again.
     */
    private void getOrderDetail(String requestNo,int statusId,String statusTitle,int tabPosition, int techId , long requestId , boolean isHc, String price,String serviceType) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Each web call in this adapter sends the same identifier code, identifier pass and
        // MainConStr connection type, built locally in each method.
        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER";
        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER";
        String connectionStringType = "MainConStr";

        // Status 2, ASSIGNED, WAITING_PAYMENT, DOING and 17 go to OrderDetail by request number
        // and status. The cancelled statuses and PART_PENDING go to RequestDetailCancelByUser, and
        // DONE and PURCHASE_ORDER go to RequestDetailDone. These last two calls use the request id
        // of the list entry at itemPosition, not the requestId parameter.
        switch (statusId) {
            case 2:
            case OrdersStatus.ASSIGNED:
            case OrdersStatus.WAITING_PAYMENT:
            case OrdersStatus.DOING:
            case 17:
                Call<List<Order>> orders = RetrofitClientInstance.getRetrofitInstance().create(OrderDetail.class).sendParameters(requestNo,statusId,identifierCode,identifierPass,connectionStringType);
                orders.enqueue(new Callback<List<Order>>() {
                    @Override
                    public void onResponse(Call<List<Order>> orders, Response<List<Order>> response) {
                        progressDialog.dismiss();
                        if(response.body() != null){
                            // techId and price are passed along only for generateDataList's later
                            // technician and detail steps.
                            generateDataList(response.body(),statusId,statusTitle,tabPosition,techId,requestId,price,serviceType);
                        }else {
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Order>> orders, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case OrdersStatus.CANCELED_BY_CUSTOMER:
            case OrdersStatus.CANCELED_BY_TECHNICIAN:
            case OrdersStatus.PART_PENDING:
                Call<List<Order>> ordersCanceledByConsumer = RetrofitClientInstance.getRetrofitInstance().create(RequestDetailCancelByUser.class).sendParameters(orderList.get(itemPosition).getRequestId(),identifierCode,identifierPass,connectionStringType);
                ordersCanceledByConsumer.enqueue(new Callback<List<Order>>() {
                    @Override
                    public void onResponse(Call<List<Order>> ordersCanceledByConsumer, Response<List<Order>> response) {
                        progressDialog.dismiss();
                        if(response.body() != null){
                            generateRequestCancelByUserDataList(response.body(),statusId,statusTitle,tabPosition,serviceType);
                        }else {
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Order>> ordersCanceledByConsumer, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case OrdersStatus.DONE:
            case OrdersStatus.PURCHASE_ORDER:
                Call<List<Order>> ordersRequestDone = RetrofitClientInstance.getRetrofitInstance().create(RequestDetailDone.class).sendParameters(orderList.get(itemPosition).getRequestId(),identifierCode,identifierPass,connectionStringType);
                ordersRequestDone.enqueue(new Callback<List<Order>>() {
                    @Override
                    public void onResponse(Call<List<Order>> ordersRequestDone, Response<List<Order>> response) {
                        progressDialog.dismiss();
                        if(response.body() != null){
                            generateRequestDoneDataList(response.body(),requestId,statusId,statusTitle,tabPosition,isHc,serviceType);
                        }else {
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Order>> ordersRequestDone, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                // No detail is asked for any other status, so the progress dialog closes again.
                progressDialog.dismiss();
                break;
        }
    }

    /**
     * Second step of the suggestion flow. Only generateOrderDataList calls it, after storing
     * newOrderList. It fetches the technician rows for the request and hands a non-null body to
     * generateTechnicianDataList. A failed call only dismisses the progress dialog and logs the
     * error, without telling the user.
     */
    private void getTechnicianOrderDetail(long requestId, int tabPosition,String price) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER";
        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER";
        String connectionStringType = "MainConStr";

        Call<List<TechnicianOrder>> technicianOrders = RetrofitClientInstance.getRetrofitInstance().create(RequestTechnicians.class).sendParameters(requestId,identifierCode,identifierPass,connectionStringType);
        technicianOrders.enqueue(new Callback<List<TechnicianOrder>>() {
            @Override
            public void onResponse(Call<List<TechnicianOrder>> technicianOrders, Response<List<TechnicianOrder>> response) {
                progressDialog.dismiss();
                if(response.body() != null){
                    generateTechnicianDataList(response.body(),tabPosition,price);
                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<TechnicianOrder>> technicianOrders, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Handles the RequestDetailDone response, and an empty list shows a not-found message. For a
     * DONE order that already has a happy call, the rows go straight to OrderDetail6Activity.
     * Otherwise a bottom sheet collects a star score and a comment and posts them through
     * registerHappyCall. PURCHASE_ORDER opens OrderDetail12Activity with the same extras.
     */
    private void generateRequestDoneDataList(List<Order> orders, long requestId, int statusId,String statusTitle,int tabPosition, boolean isHc,String serviceType) {
        if (orders.size() > 0) {
            if(statusId == OrdersStatus.DONE){
                if(isHc){
                    Intent intent = new Intent(mContext, OrderDetail6Activity.class);
                    intent.putExtra("RequestId",requestId);
                    intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                    intent.putExtra("TabPosition",tabPosition);
                    intent.putExtra("StatusId",statusId);
                    intent.putExtra("StatusTitle",statusTitle);
                    intent.putExtra("ServiceType",serviceType);
                    Bundle bundle = new Bundle();
                    // The list is stored in the bundle as Serializable, so the list object and
                    // every Order in it must be serializable for the launch to succeed.
                    bundle.putSerializable("orderList", (Serializable) orders);
                    intent.putExtras(bundle);
                    ((Activity)mContext).startActivityForResult(intent,CANCEL_ORDER_REQUEST);
                }else {

                    // Inflated with a null parent because setContentView attaches it to the sheet
                    // later and supplies the layout params there.
                    @SuppressLint("InflateParams") View myView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.happy_call_bottom_dialog, null);

                    myView.findViewById(R.id.rl_footer).setBackground(AppCompatResources.getDrawable(mContext,R.drawable.ic_ft_parish));

                    TextView tvRootServiceType = myView.findViewById(R.id.tv_root_service_type) ;
                    TextView tvCost = myView.findViewById(R.id.tv_cost) ;
                    TextView tvDateTime = myView.findViewById(R.id.tv_date_time) ;
                    TextView tvRequestNo = myView.findViewById(R.id.tv_request_no) ;

                    ImageView imgAdd = myView.findViewById(R.id.img_add);
                    ImageView imgHide = myView.findViewById(R.id.img_hide);

                    ExpandableRelativeLayout expandableLayout = myView.findViewById(R.id.expandable_layout);
                    // The detail section starts collapsed. After each toggle, imgAdd and imgHide
                    // swap visibility to match the new state.
                    expandableLayout.collapse();

                    TextView tvTechnicianName = myView.findViewById(R.id.tv_technician_name);
                    TextView tvTechnicianFamily = myView.findViewById(R.id.tv_technician_family);
                    ImageView imgTechProfile = myView.findViewById(R.id.img_tech_profile);

                    List<QuestionAnswer> questionAnswerList = new ArrayList<>();

                    // Each detail row overwrites the header fields, so the last row's service
                    // type, number, cost, technician and logo are what stay on screen. Rows with
                    // question type 13 fill the date line. All other rows become QuestionAnswer
                    // entries in the sheet's list.
                    for (Order orderItem : Objects.requireNonNull(orders)) {

                        // Keeps the part after the last hyphen, so "A - B - C" gives "C". With no
                        // hyphen, lastIndexOf returns -1, the start becomes 0, and the whole
                        // string is kept, trimmed.
                        tvRootServiceType.setText(orderItem.getRootServiceType().substring(orderItem.getRootServiceType().lastIndexOf("-")+1).trim());

                        tvRequestNo.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(orderItem.getRequestNo())));

                        // getSuggestedCost is cast to long before formatting, so any fraction is
                        // dropped: 1500.9 becomes 1500.
                        tvCost.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount((long) orderItem.getSuggestedCost()))));

                        requestNo = orderItem.getRequestNo();

                        if (orderItem.getQuestionTypeId() == 13) {
                            // A fixed word in the answer is replaced by a comma before digits are
                            // converted, and the result becomes the sheet's date line.
                            tvDateTime.setText(FormatHelper.toPersianNumber(orderItem.getAnswer().replace("ساعت", ",")));
                        } else {
                            questionAnswerList.add(new QuestionAnswer(orderItem.getQuestionTitle(), orderItem.getAnswer()));
                        }

                        // The technician name is expected as first_last. "First_Last" gives
                        // "First" here and "Last" below; with no underscore the family is empty.
                        tvTechnicianName.setText(orderItem.getTechName().trim().split("_")[0]);

                        tvTechnicianFamily.setText(FormatHelper.familyName(orderItem.getTechName()));

                        // The cache entry is invalidated and both memory and network caching are
                        // skipped, so the technician's profile image is fetched fresh each time a
                        // sheet is built.
                        Picasso.get().invalidate(orderItem.getTechLogo());
                        Picasso.get()
                                .load(orderItem.getTechLogo())
                                .placeholder(R.mipmap.nopicture)
                                .error(R.mipmap.nopicture)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(imgTechProfile);

                    }

                    RecyclerView recyclerView = myView.findViewById(R.id.recycler_view);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    PreFactorViewAdapter mAdapter = new PreFactorViewAdapter(questionAnswerList);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);

                    RatingBar rbScore = myView.findViewById(R.id.rb_score);

                    TextInputEditText inputComment = myView.findViewById(R.id.input_comment);
                    // Focus is enabled only once the field is touched. Returning false lets normal
                    // touch handling continue, so the cursor and keyboard still appear.
                    inputComment.setOnTouchListener((view, motionEvent) -> {
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        return false;
                    });
                    inputComment.setTypeface(ResourcesCompat.getFont(mContext, R.font.iran_yekan_regular));
                    // When the comment field loses focus, the keyboard is hidden through that
                    // field's window token.
                    inputComment.setOnFocusChangeListener((v1, hasFocus) -> {
                        if (!hasFocus) {
                            hideKeyboard(v1);
                        }
                    });

                    // The add icon, the hide icon, the show text and the detail button all run the
                    // same handler. It toggles the section, then shows imgAdd while expanded and
                    // imgHide while collapsed.
                    imgAdd.setOnClickListener(v14 -> {
                        expandableLayout.toggle();
                        if (expandableLayout.isExpanded()) {
                            imgAdd.setVisibility(View.VISIBLE);
                            imgHide.setVisibility(View.GONE);
                        } else {
                            imgAdd.setVisibility(View.GONE);
                            imgHide.setVisibility(View.VISIBLE);
                        }
                    });

                    imgHide.setOnClickListener(v13 -> {
                        expandableLayout.toggle();
                        if (expandableLayout.isExpanded()) {
                            imgAdd.setVisibility(View.VISIBLE);
                            imgHide.setVisibility(View.GONE);
                        } else {
                            imgAdd.setVisibility(View.GONE);
                            imgHide.setVisibility(View.VISIBLE);
                        }
                    });

                    myView.findViewById(R.id.tv_show).setOnClickListener(v1 -> {
                        expandableLayout.toggle();
                        if (expandableLayout.isExpanded()) {
                            imgAdd.setVisibility(View.VISIBLE);
                            imgHide.setVisibility(View.GONE);
                        } else {
                            imgAdd.setVisibility(View.GONE);
                            imgHide.setVisibility(View.VISIBLE);
                        }
                    });

                    myView.findViewById(R.id.btn_show_detail).setOnClickListener(v12 -> {
                        expandableLayout.toggle();
                        if (expandableLayout.isExpanded()) {
                            imgAdd.setVisibility(View.VISIBLE);
                            imgHide.setVisibility(View.GONE);
                        } else {
                            imgAdd.setVisibility(View.GONE);
                            imgHide.setVisibility(View.VISIBLE);
                        }
                    });

                    // Registration runs only when the rating is non-zero. The rating is multiplied
                    // by 20 before it is sent, so 4 stars become 80 and 2.5 become 50. The comment
                    // is trimmed and may be empty.
                    myView.findViewById(R.id.tv_register_hc).setOnClickListener(v15 -> {
                        if (HappyCallCheckValidation(rbScore.getRating())) {
                            registerHappyCall(Objects.requireNonNull(inputComment.getText()).toString().trim(), rbScore.getRating() * 20, orders,statusId,statusTitle,serviceType);
                        }

                    });

                    // Closes the sheet only if it is still showing, so a second tap does nothing.
                    myView.findViewById(R.id.btn_back).setOnClickListener(view1 -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });

                    // Touches on the sheet are forwarded to the two-argument dispatchTouchEvent of
                    // SearchOrdersActivity, which requires mContext to be that activity. Returning
                    // false leaves the event for the sheet's own views.
                    myView.setOnTouchListener((View v, MotionEvent ev) -> {

                        ((SearchOrdersActivity) mContext).dispatchTouchEvent(v, ev);

                        return false;
                    });

                    // Sheet height is 95% of the display height in whole pixels. Multiplying
                    // before dividing keeps the precision, so 2340 px gives 2340*95/100 = 2223.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;

                    // A new sheet is built on every call and replaces the dialog field that the
                    // validation and success paths read.
                    dialog = new MyRoundedBottomSheetDialog(mContext,true);
                    Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
                    dialog.setContentView(myView, new ViewGroup.LayoutParams(width,height * 95/ 100));
                    // The dismiss listener posts hideKeyboard with a 1 ms delay, so it runs on a
                    // later pass of the main loop, after the dismissal, not inside it.
                    dialog.setOnDismissListener(dialog12 -> new Handler().postDelayed(() -> hideKeyboard((Activity) mContext), 1));
                    // The content view's parent exists only after setContentView, so
                    // BottomSheetBehavior.from must come after that call. A peek height equal to
                    // the content height makes the sheet first appear at its full 95% height.
                    View view = (View) myView.getParent();
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
                    bottomSheetBehavior.setPeekHeight(height * 95/100);
                    dialog.show();
                }

            }else if(statusId == OrdersStatus.PURCHASE_ORDER){
                // Purchase orders reach OrderDetail12Activity with the same extras and request
                // code as the path for DONE orders that have a happy call. A non-empty response
                // for any other status opens nothing.
                Intent intent = new Intent(mContext, OrderDetail12Activity.class);
                intent.putExtra("RequestId",requestId);
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                intent.putExtra("TabPosition",tabPosition);
                intent.putExtra("StatusId",statusId);
                intent.putExtra("StatusTitle",statusTitle);
                intent.putExtra("ServiceType",serviceType);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderList", (Serializable) orders);
                intent.putExtras(bundle);
                ((Activity)mContext).startActivityForResult(intent,CANCEL_ORDER_REQUEST);
            }
        }else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Opens OrderDetail7Activity for cancelled and part-pending orders with the full detail list,
     * or shows a not-found message for an empty response. No RequestId extra is added on this
     * path; only the list carries the order data.
     */
    private void generateRequestCancelByUserDataList(List<Order> orders, int statusId,String statusTitle, int tabPosition,String serviceType) {
        if (orders.size() > 0) {

            Intent intent = new Intent(mContext, OrderDetail7Activity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("TabPosition",tabPosition);
            intent.putExtra("StatusId",statusId);
            intent.putExtra("StatusTitle",statusTitle);
            intent.putExtra("ServiceType",serviceType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderList", (Serializable) orders);
            intent.putExtras(bundle);
            ((Activity)mContext).startActivityForResult(intent,CANCEL_ORDER_REQUEST);

        }else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Handles the OrderDetail response. The parameter orderList hides the adapter field of the
     * same name, so the technician profile call reads the field as this.orderList. If the first
     * row returns -1, the current-orders fragment searches again and a red message shows instead
     * of a screen. Status 2 opens OrderDetail2Activity directly. ASSIGNED, DOING and 17 fetch the
     * technician profile, and WAITING_PAYMENT fetches through RequestWaitingPayment. Both end in
     * generateTechnicianProfile.
     */
    private void generateDataList(List<Order> orderList, int statusId,String statusTitle, int tabPosition , int techId , long requestId , String price,String serviceType){
        if(orderList.size() > 0){
            if(orderList.get(0).getReturnValue() != -1) {
                switch (statusId) {
                    case 2:
                        Intent intent = new Intent(mContext, OrderDetail2Activity.class);
                        intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                        intent.putExtra("TabPosition", tabPosition);
                        intent.putExtra("StatusId", statusId);
                        intent.putExtra("StatusTitle", statusTitle);
                        intent.putExtra("Price", price);
                        intent.putExtra("ServiceType",serviceType);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderList", (Serializable) orderList);
                        intent.putExtras(bundle);
                        ((Activity)mContext).startActivityForResult(intent,CANCEL_ORDER_REQUEST);
                        break;
                    case 17:
                    case OrdersStatus.ASSIGNED:
                    case OrdersStatus.DOING:
                        Dialog progressDialog = new Dialog(mContext);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.dialog_progress);
                        if (progressDialog.getWindow() != null) {
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER";
                        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER";
                        String connectionStringType = "MainConStr";

                        // techId comes from the tapped row, and the request id comes from the
                        // adapter's list at itemPosition, not from the response.
                        Call<List<Technician>> technicians = RetrofitClientInstance.getRetrofitInstance().create(TechnicianProfile.class).sendParameters(techId,this.orderList.get(itemPosition).getRequestId(),identifierCode,identifierPass,connectionStringType);
                        technicians.enqueue(new Callback<List<Technician>>() {
                            @Override
                            public void onResponse(Call<List<Technician>> technicians, Response<List<Technician>> response) {
                                progressDialog.dismiss();
                                if(response.body() != null){
                                    // orderList here is the method parameter holding the
                                    // OrderDetail response, which becomes the orderList extra on
                                    // the next screen.
                                    generateTechnicianProfile(response.body(),statusId,statusTitle,tabPosition ,orderList,price,serviceType);
                                }else {
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Technician>> technicians, Throwable t) {
                                // A failed profile call only dismisses the progress dialog and
                                // logs the error. Unlike the first detail call, no retry toast is
                                // shown.
                                progressDialog.dismiss();
                                t.printStackTrace();
                            }
                        });
                        break;

                    case OrdersStatus.WAITING_PAYMENT:
                        Dialog progressDialog2 = new Dialog(mContext);
                        progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog2.setContentView(R.layout.dialog_progress);
                        if (progressDialog2.getWindow() != null) {
                            progressDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        progressDialog2.setCancelable(false);
                        progressDialog2.show();

                        String identifierCode2 = "IDENTIFIER_CODE_PLACEHOLDER";
                        String identifierPass2 = "IDENTIFIER_PASS_PLACEHOLDER";
                        String connectionStringType2 = "MainConStr";

                        // Uses the requestId passed down from the tap. The response is read as
                        // Technician rows, the same type the profile call returns, so both calls
                        // share generateTechnicianProfile.
                        Call<List<Technician>> technicians2 = RetrofitClientInstance.getRetrofitInstance().create(RequestWaitingPayment.class).sendParameters(requestId,identifierCode2,identifierPass2,connectionStringType2);
                        technicians2.enqueue(new Callback<List<Technician>>() {
                            @Override
                            public void onResponse(Call<List<Technician>> technicians, Response<List<Technician>> response) {
                                progressDialog2.dismiss();
                                if(response.body() != null){
                                    generateTechnicianProfile(response.body(),statusId,statusTitle,tabPosition ,orderList,price,serviceType);
                                }else {
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Technician>> technicians, Throwable t) {
                                progressDialog2.dismiss();
                                t.printStackTrace();
                            }
                        });
                        break;
                }
            }else {
                currentOrdersFragment.searchCurrentOrder();
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" وضعیت رسید تغییر کرده، لطفا مجددا تلاش نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Opens the technician suggestion screen with the technician rows and the newOrderList stored
     * by the earlier general call. The title, number and request id come from the row at
     * itemPosition. The result comes back under SUGGESS_TECHNICIAN_ORDER, where onActivityResult
     * can assign, reset or drop the row.
     */
    private void generateTechnicianDataList(List<TechnicianOrder> technicianOrders,int tabPosition,String price){
        if(technicianOrders.size() > 0){
            Intent intent = new Intent(mContext, TechnicianOrderDetailActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("FirstName",mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName",mIntent.getStringExtra("LastName"));
            intent.putExtra("TabPosition",tabPosition);
            intent.putExtra("RequestId",orderList.get(itemPosition).getRequestId());
            intent.putExtra("RootServiceType",orderList.get(itemPosition).getTitle());
            intent.putExtra("RequestNo",orderList.get(itemPosition).getRequestNo());
            intent.putExtra("Price",price);
            Bundle bundle = new Bundle();
            bundle.putSerializable("newOrderList",(Serializable) newOrderList);
            bundle.putSerializable("TechnicianOrderList", (Serializable) technicianOrders);
            intent.putExtras(bundle);
            ((Activity)mContext).startActivityForResult(intent,SUGGESS_TECHNICIAN_ORDER);
        }else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }
    /**
     * Picks OrderDetail4Activity for ASSIGNED, DOING and 17, and OrderDetail5Activity for
     * WAITING_PAYMENT. These are the only statuses generateDataList sends here, and they are the
     * only cases that set intent. Besides the technician list and detail rows, it forwards the
     * user's name, mobile number and city from mIntent.
     */
    private void generateTechnicianProfile(List<Technician> technicians,int statusId,String statusTitle,int tabPosition,List<Order> orders,String price,String serviceType){
        if(technicians.size() > 0){

            Intent intent = null ;

            switch (statusId){
                case OrdersStatus.ASSIGNED:
                case OrdersStatus.DOING:
                case 17:
                    intent = new Intent(mContext, OrderDetail4Activity.class);
                    break;
                case OrdersStatus.WAITING_PAYMENT:
                    intent = new Intent(mContext, OrderDetail5Activity.class);
                    break;
            }
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("FirstName",mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName",mIntent.getStringExtra("LastName"));
            intent.putExtra("MobileNumber",mIntent.getStringExtra("MobileNumber"));
            // getExtras is not checked again here, because the requireNonNull on the UserId line
            // has already thrown if mIntent had no extras.
            intent.putExtra("CityId",mIntent.getExtras().getInt("CityId"));
            intent.putExtra("CityTitle",mIntent.getStringExtra("CityTitle"));
            intent.putExtra("TabPosition",tabPosition);
            intent.putExtra("RequestId",orderList.get(itemPosition).getRequestId());
            intent.putExtra("RootServiceType",orderList.get(itemPosition).getTitle());
            intent.putExtra("RequestNo",orderList.get(itemPosition).getRequestNo());
            intent.putExtra("StatusId",statusId);
            intent.putExtra("StatusTitle",statusTitle);
            intent.putExtra("Price",price);
            intent.putExtra("ServiceType",serviceType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TechnicianList", (Serializable) technicians);
            bundle.putSerializable("orderList",(Serializable) orders);
            intent.putExtras(bundle);
            // ASSIGNED returns under ALLOCATED_TECHNICIAN_ORDER, where a customer cancel marks the
            // row. DOING, 17 and WAITING_PAYMENT return under ORDER_DETAIL, where a DONE result is
            // recorded.
            if(statusId == OrdersStatus.ASSIGNED){
                ((Activity)mContext).startActivityForResult(intent,ALLOCATED_TECHNICIAN_ORDER);
            }else {
                ((Activity)mContext).startActivityForResult(intent,ORDER_DETAIL);
            }

        }else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * network gives false. An exception while querying ConnectivityManager is logged, shows the
     * connection-error resource and also gives false, so callers treat it as offline.
     */
    private boolean isInternetOn(Context context) {
        boolean check = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if ((networkInfo != null) && (networkInfo.isConnected())) {
                check = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return check;
    }

    /**
     * Runs only when the hosting activity or fragment forwards its results, because Android gives
     * an adapter no results of its own. Each branch acts only on RESULT_OK with non-null data and
     * then edits the entry at itemPosition. notifyDataSetChanged rebinds every row, which also
     * refreshes the positions captured by the click lambdas after a removal.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CANCEL_ORDER_REQUEST) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Any OK result with data removes the row, whatever extras it carries. Because
                    // the list is shared by reference, the caller's list loses the entry too.
                    orderList.remove(itemPosition);
                    notifyDataSetChanged();
                }
            }
        }else if(requestCode == SUGGESS_TECHNICIAN_ORDER){
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A StatusId of ASSIGNED takes the returned TechId and a new title. The logo
                    // URL swaps 3.svg for 4.svg, so "x/3.svg" becomes "x/4.svg". String.replace
                    // changes every occurrence, not only the first.
                    if(data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.ASSIGNED){
                        orderList.get(itemPosition).setStatusId(OrdersStatus.ASSIGNED);
                        orderList.get(itemPosition).setTechId(Objects.requireNonNull(data.getExtras()).getInt("TechId"));
                        orderList.get(itemPosition).setTechLogo(orderList.get(itemPosition).getTechLogo().replace("3.svg", "4.svg"));
                        orderList.get(itemPosition).setStatusTitle("تخصیص یافته");
                        notifyDataSetChanged();
                    }else if(data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == 2){
                        // Status 2 clears the tech id to 0 and swaps 3.svg for 2.svg in the logo
                        // URL, so the row binds again with status 2.
                        orderList.get(itemPosition).setStatusId(2);
                        orderList.get(itemPosition).setTechId(0);
                        orderList.get(itemPosition).setTechLogo(orderList.get(itemPosition).getTechLogo().replace("3.svg", "2.svg"));
                        orderList.get(itemPosition).setStatusTitle("ثبت شده");
                        notifyDataSetChanged();
                    }else if(data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER){
                        // A customer cancel from the suggestion screen removes the row instead of
                        // re-labelling it.
                        orderList.remove(itemPosition);
                        notifyDataSetChanged();
                    }
                }
            }
        }else if(requestCode == ALLOCATED_TECHNICIAN_ORDER) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only a customer cancel is handled here. The row stays in the list with the
                    // cancelled status and title, unlike the suggestion branch, which removes it.
                    if(data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER){
                        orderList.get(itemPosition).setStatusId(OrdersStatus.CANCELED_BY_CUSTOMER);
                        orderList.get(itemPosition).setStatusTitle("لغو شده - توسط مشتری");
                        notifyDataSetChanged();
                    }
                }
            }
        }else if(requestCode == ORDER_DETAIL) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Records DONE and the returned isHc flag. A missing isHc extra reads as
                    // false, and then a later tap on this row opens the happy-call sheet.
                    if(data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.DONE){
                        orderList.get(itemPosition).setStatusId(OrdersStatus.DONE);
                        orderList.get(itemPosition).setIsHc(data.getExtras().getBoolean("isHc"));
                        orderList.get(itemPosition).setStatusTitle("انجام شد");
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Rejects only a rating of exactly zero. The message is shown in the happy-call sheet's decor
     * view, so dialog must already hold the sheet when this is called.
     */
    private boolean HappyCallCheckValidation(float rbScore) {
        boolean valid = true;
        if (rbScore == 0.0) {
            valid = false;
            ChocoBar.builder().setActivity((Activity) mContext).setView(Objects.requireNonNull(dialog.getWindow()).getDecorView())
                    .setActionText("برای ثبت نظر خود، به تکنسین امتیاز دهید")
                    .setDuration(3000)
                    .red()
                    .show();
        }


        return valid;

    }

    /**
     * Posts the happy call for the row at itemPosition with a fixed second argument of 1, the
     * already scaled score and the comment. The detail rows are passed on to
     * generateHappyCallDataList so the follow-up screen can show them.
     */
    private void registerHappyCall(String comment , float score , List<Order> sendOrder,int statusId,String statusTitle,String serviceType){
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER" ;
        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER" ;
        String connectionStringType = "MainConStr" ;

        Call<List<Result>> results = RetrofitClientInstance.getRetrofitInstance().create(RequestHCInsert.class).sendParameters(orderList.get(itemPosition).getRequestId(),1,score,comment,identifierCode,identifierPass,connectionStringType);
        results.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> callback, Response<List<Result>> response) {
                progressDialog.dismiss();
                if(response.body() != null){
                    // The request id is read from the list again when the response arrives and
                    // passed on as itemRequestId.
                    generateHappyCallDataList(response.body() , orderList.get(itemPosition).getRequestId() , comment , score ,sendOrder,statusId,statusTitle,serviceType);
                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> callback, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(mContext,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the last result's return value counts, and an empty list leaves it at 0. A value of 1
     * means success: the row is marked as having a happy call, the sheet closes and
     * OrderDetail6Activity opens. 0 shows the already-registered message, any value above 1 is
     * shown as an error number, and a negative value shows nothing.
     */
    private void generateHappyCallDataList(List<Result> results , long itemRequestId , String comment, float score,List<Order> sendOrder,int statusId,String statusTitle,String serviceType){
        long resultValue = 0 ;
        for(Result result : results){
            resultValue = result.getReturnValue();
        }
        if(resultValue >= 0) {
            if(resultValue == 1){
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.action_insert_success))
                        .setDuration(3000)
                        .green()
                        .show();

                // With isHc set on the list entry, later taps on this row skip the sheet and go
                // straight to OrderDetail6Activity.
                orderList.get(itemPosition).setIsHc(true);
                notifyDataSetChanged();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Only the last detail row receives the comment and score before it is passed to
                // OrderDetail6Activity. The score is already scaled by 20, as OrderDetail6 expects.
                sendOrder.get(sendOrder.size()-1).setDescription(comment);
                sendOrder.get(sendOrder.size()-1).setTechnicianScore(score);

                // tabPosition here is the adapter field, because this method takes no tab
                // parameter.
                Intent intent = new Intent(mContext, OrderDetail6Activity.class);
                intent.putExtra("RequestId",itemRequestId);
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                intent.putExtra("TabPosition",tabPosition);
                intent.putExtra("StatusId",statusId);
                intent.putExtra("StatusTitle",statusTitle);
                intent.putExtra("ServiceType",serviceType);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderList", (Serializable) sendOrder);
                intent.putExtras(bundle);
                ((Activity)mContext).startActivityForResult(intent,CANCEL_ORDER_REQUEST);

            }else if(resultValue ==0){
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText("برای درخواست جاری قبلا نظر سنجی ثبت گردیده")
                        .setDuration(3000)
                        .red()
                        .show();
            }else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText("Error Number : " + resultValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * First step of cancelling. It fetches the cancel reasons and passes a non-null body to the
     * CancelItem overload of generateDataList, which builds the selection dialog. The cancel
     * button has already set requestNo and itemPosition.
     */
    private void getCancelOrderResion() {

        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER";
        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER";
        String connectionStringType = "MainConStr";

        Call<List<CancelItem>> cancelItems = RetrofitClientInstance.getRetrofitInstance().create(ConsumerCancelItem.class).sendParameters(identifierCode, identifierPass, connectionStringType);
        cancelItems.enqueue(new Callback<List<CancelItem>>() {
            @Override
            public void onResponse(Call<List<CancelItem>> cancelItems, Response<List<CancelItem>> response) {
                progressDialog.dismiss();
                if(response.body() != null){
                    generateDataList(response.body());
                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<CancelItem>> cancelItems, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(mContext,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty reason list opens nothing and shows no message. Titles and ids are built as
     * parallel lists, so index i in one matches index i in the other for CheckBoxAdapter.
     */
    private void generateDataList(List<CancelItem> cancelItems) {
        if(cancelItems.size() > 0){
            List<String> titleSet = new ArrayList<>();
            List<Integer> idSet = new ArrayList<>();
            for (CancelItem cancelItem : cancelItems) {
                titleSet.add(cancelItem.getTitle());
                idSet.add(cancelItem.getId());
            }

            @SuppressLint("InflateParams") View myView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.recycler_dialog, null);

            // cancelable(false) keeps the dialog open on back presses and outside taps. It closes
            // through the confirm button (once a reason is ticked), the cancel button or the close
            // button.
            final MaterialDialog mDialog = new MaterialDialog.Builder(mContext)
                    .customView(myView, false)
                    .cancelable(false)
                    .build();

            ((TextView)myView.findViewById(R.id.tv_header_text)).setText(mContext.getResources().getString(R.string.cancel_order));
            ((TextView)myView.findViewById(R.id.tv_title)).setText(mContext.getResources().getString(R.string.cancel_item_desc));
            RecyclerView recyclerView = myView.findViewById(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

            CheckBoxAdapter mAdapter = new CheckBoxAdapter(titleSet,idSet,mContext);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            RippleView btnConfirm = myView.findViewById(R.id.btn_confirm);

            // Confirm needs at least one ticked reason; otherwise the dialog stays open and a red
            // prompt shows. The dialog closes before the connectivity check, so if the device is
            // offline the user has to tap the cancel button again.
            btnConfirm.setOnClickListener(view -> {
                selectedCancelItemId = new ArrayList<>() ;
                selectedCancelItemId.addAll(mAdapter.getSelectedArray());
                if(selectedCancelItemId.size()> 0){
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    if (isInternetOn(mContext)) {

                        cancelOrder(TextUtils.join(",",selectedCancelItemId));

                    } else {
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }

                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(3000)
                            .red()
                            .show();
                }

            });

            RippleView btnCancel = myView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(view -> {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            });

            RippleView btnClose = myView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(view -> {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            });

            // A transparent window background lets the custom layout's own shape show at the
            // edges.
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.show();
        }
    }

    /**
     * Posts the cancel for the requestNo that the cancel button set, with the comma-joined reason
     * ids and the UserId from mIntent. Inside this method, the parameter named TextUtils hides the
     * android.text.TextUtils class.
     */
    private void cancelOrder(String TextUtils) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER";
        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER" ;
        String connectionStringType = "MainConStr" ;

        Call<List<Result>> result = RetrofitClientInstance.getRetrofitInstance().create(CancelOrder.class).sendParameters(requestNo,TextUtils ,Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"),identifierCode,identifierPass,connectionStringType);
        result.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> callback, Response<List<Result>> response) {
                progressDialog.dismiss();
                if(response.body() != null){
                    generateResultList(response.body());
                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> callback, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(mContext,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The last result's value wins and is kept in the returnValue field. Only 1 counts as success
     * and removes the row at itemPosition. Any other value, including 0, is added to the
     * error-number text. An empty list shows nothing. The check casts to int, so a long of
     * 4294967297 would compare equal to 1.
     */
    private void generateResultList(List<Result> results){
        if(results.size() > 0){
            for (Result result : results){
                returnValue = result.getReturnValue() ;
            }
            if ((int) returnValue == 1){
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green()
                        .show();

                orderList.remove(itemPosition);
                notifyDataSetChanged();

            }else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.error_number) + returnValue )
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * First step of the suggestion flow. It fetches the order by request number and status through
     * OrderDetailGeneral and passes it, with requestId and price, to generateOrderDataList.
     * requestId is a boxed Long that is unboxed at that call. A failure only logs.
     */
    private void getOrderDetailGeneral(String requestNo, Long requestId, int statusId,String price) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        String identifierCode = "IDENTIFIER_CODE_PLACEHOLDER";
        String identifierPass = "IDENTIFIER_PASS_PLACEHOLDER";
        String connectionStringType = "MainConStr";

        Call<List<Order>> orders = RetrofitClientInstance.getRetrofitInstance().create(OrderDetailGeneral.class).sendParameters(requestNo,statusId,identifierCode,identifierPass,connectionStringType);
        orders.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> orders, Response<List<Order>> response) {
                progressDialog.dismiss();
                if(response.body() != null){
                    generateOrderDataList(response.body(),requestId , price);
                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Order>> orders, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Stores the response in newOrderList before the technician call, so
     * generateTechnicianDataList can send both lists. If the first row returns -1, the
     * current-orders fragment searches again and a message shows instead. An empty list does
     * nothing.
     */
    private void generateOrderDataList(List<Order> orders,long requestId,String price) {
        if (orders.size() > 0) {
            if(orders.get(0).getReturnValue() != -1) {
                newOrderList = new ArrayList<>();
                newOrderList.addAll(orders);
                getTechnicianOrderDetail(requestId , tabPosition , price);
            }else {
                currentOrdersFragment.searchCurrentOrder();
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" وضعیت رسید تغییر کرده، لطفا مجددا تلاش نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that the given view belongs to. The comment field
     * calls it when it loses focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses the window token of the focused view. When nothing has focus, a new unattached View is
     * created so there is still a view to read a token from. The happy-call sheet's dismiss
     * listener calls this.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
