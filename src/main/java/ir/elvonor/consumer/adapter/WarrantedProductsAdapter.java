/*
 * Lists the user's warranted products, one row each, giving product title, brand, model, serial,
 * warranty type and end date. The warranty type id picks a gold or silver border and label, and
 * the validity flag shows or hides an expired banner. The list reference is kept as given, so
 * changes need a RecyclerView notify call.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.WarrantedProducts;

import java.util.List;

public class WarrantedProductsAdapter extends RecyclerView.Adapter<WarrantedProductsAdapter.MyViewHolder> {

    private List<WarrantedProducts> warrantedProductsList;
    private Context mContext;


    public WarrantedProductsAdapter(List<WarrantedProducts> warrantedProductsList, Context mContext) {

        this.warrantedProductsList = warrantedProductsList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.warranted_product_list_row, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final WarrantedProducts products = warrantedProductsList.get(position);

        // Type 1 gets the gold border and type 2 the silver one. Any other id sets nothing, so the
        // row keeps the background its recycled view last had.
        if (products.getWarrantyTypeId() == 1){
            holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_gold));
        }else if (products.getWarrantyTypeId() == 2){
            holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_silver));
        }

        // Only an IsValid value of exactly 1 hides the expired banner; 0 or any other value shows
        // it.
        if (products.getIsValid() != 1){
            holder.llExpired.setVisibility(View.VISIBLE);
        }else{
            holder.llExpired.setVisibility(View.GONE);
        }

        holder.tvProductTitle.setText(products.getProductTitle());

        // The brand is prefixed with a dash and two spaces, so it reads as a suffix to the product
        // title.
        holder.tvBrandTitle.setText(String.format("-  %s",products.getBrandTitle()));

        // The bold font is set on each bind for both the model and the serial.
        holder.tvModel.setTypeface(ResourcesCompat.getFont(mContext,R.font.iran_yekan_bold));
        holder.tvSerial.setTypeface(ResourcesCompat.getFont(mContext,R.font.iran_yekan_bold));

        holder.tvModel.setText(products.getModel());

        holder.tvSerial.setText(products.getSerial());
        // Id 1 gets the gold label and every other id, including ones with no border, gets the
        // silver label.
        holder.tvWarrantyTypeTitle.setText(String.format("گارانتی %s",products.getWarrantyTypeId() == 1 ? "طلایی" : "نقره ای"));
        // The end date string is shown as it is stored, with its digits converted to Persian form.
        holder.tvEndDate.setText(String.format("تاریخ اتمام : %s",FormatHelper.toPersianNumber(products.getEndDate())));
    }

    @Override
    public int getItemCount() {
        return warrantedProductsList.size();
    }


    /**
     * Holds the row's views, looked up once when the row is created so binds can reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBrandTitle;
        private TextView tvProductTitle ;
        private TextView tvModel;
        private TextView tvSerial;
        private TextView tvWarrantyTypeTitle;
        private TextView tvEndDate;
        private RelativeLayout rlMainLayout;
        private LinearLayout llExpired;

        private MyViewHolder(View view) {
            super(view);

            tvBrandTitle = view.findViewById(R.id.tv_brand_title);
            tvProductTitle  = view.findViewById(R.id.tv_product_title);
            tvModel = view.findViewById(R.id.tv_model);
            tvSerial = view.findViewById(R.id.tv_serial);
            tvWarrantyTypeTitle = view.findViewById(R.id.tv_warranty_type_title);
            tvEndDate = view.findViewById(R.id.tv_end_date);
            rlMainLayout = view.findViewById(R.id.rl_main_layout);
            llExpired = view.findViewById(R.id.ll_expired);


        }
    }
}
