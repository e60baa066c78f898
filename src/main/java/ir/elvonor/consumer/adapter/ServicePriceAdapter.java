/*
 * Shows the price list of repair services in a RecyclerView, one ServicePrice per row with title,
 * price, unit price and description. The text "---" in the unit price or description marks that
 * value as absent. It is stripped from the shown text, and onBindViewHolder uses it to decide
 * whether the detail area, the image between the two values and each value view are visible. Every
 * visibility is set on each bind because rows are recycled and would otherwise keep the state of
 * the item they showed before.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.ServicePrice;

import java.util.List;

public class ServicePriceAdapter extends RecyclerView.Adapter<ServicePriceAdapter.MyViewHolder> {

    private List<ServicePrice> servicePriceList;
    private Context mContext;
    private Intent mIntent;

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvrepairtitle;
        private TextView tvprice;
        private TextView tvunittype;
        private TextView tvdescription;
        private RelativeLayout rldetail1;
        private ImageView linearlayout1;

        private MyViewHolder(View view) {
            super(view);
            tvrepairtitle = (TextView) view.findViewById(R.id.tv_repair_title);
            tvprice = (TextView) view.findViewById(R.id.tv_price);
            tvunittype = (TextView) view.findViewById(R.id.tv_unit_type);
            tvdescription = (TextView) view.findViewById(R.id.tv_description);
            rldetail1 = (RelativeLayout) view.findViewById(R.id.rl_detail_1);
            linearlayout1 = (ImageView) view.findViewById(R.id.linear_layout_1);
        }
    }

    public ServicePriceAdapter(List<ServicePrice> servicePriceList, Context mContext, Intent mIntent) {
        this.servicePriceList = servicePriceList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_price_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ServicePrice mServicePrice = servicePriceList.get(position);

        holder.tvrepairtitle.setText(mServicePrice.getRepairTitle());
        // Only a non-empty, all-digit price is parsed. It is formatted, passed through
        // toPersianNumber and followed by the fixed unit "تومان". Any other price is shown as given.
        if (!mServicePrice.getPrice().isEmpty() && TextUtils.isDigitsOnly(mServicePrice.getPrice()))
            holder.tvprice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(mServicePrice.getPrice())))));
        else
            holder.tvprice.setText(mServicePrice.getPrice());
        // Every "---" is removed before display, so "--- per hour" shows as " per hour"; the
        // checks below still test the raw, trimmed value.
        holder.tvunittype.setText(FormatHelper.toPersianNumber(mServicePrice.getUnitPrice().replace("---", "")));
        holder.tvdescription.setText(FormatHelper.toPersianNumber(mServicePrice.getDescription().replace("---", "")));
        // The detail area is gone only when both values are "---" after trimming, so a row with
        // neither value takes no space for it.
        if (mServicePrice.getUnitPrice().trim().equals("---") && mServicePrice.getDescription().trim().equals("---"))
            holder.rldetail1.setVisibility(View.GONE);
        else
            holder.rldetail1.setVisibility(View.VISIBLE);
        // The image between the two values is shown only when both are present. Example: unit
        // "---" and description "Fee" give the detail area visible, the image invisible, the unit
        // invisible and the description visible.
        if (mServicePrice.getUnitPrice().trim().equals("---") || mServicePrice.getDescription().trim().equals("---"))
            holder.linearlayout1.setVisibility(View.INVISIBLE);
        else
            holder.linearlayout1.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE hides the value view but still holds its space in the layout.
        if (mServicePrice.getUnitPrice().trim().equals("---"))
            holder.tvunittype.setVisibility(View.INVISIBLE);
        else
            holder.tvunittype.setVisibility(View.VISIBLE);
        if (mServicePrice.getDescription().trim().equals("---"))
            holder.tvdescription.setVisibility(View.INVISIBLE);
        else
            holder.tvdescription.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return servicePriceList.size();
    }

}
