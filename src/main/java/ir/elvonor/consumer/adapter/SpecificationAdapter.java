/*
 * Lists Specification titles as menu rows, highlighting one row with yellow and an icon for a
 * ElvonorSara consumer and flashing any touched row blue. The highlighted index is 4 when
 * hasWarranty is true and 3 when it is false. onBindViewHolder sets each row's resting background
 * and icon. The touch listener swaps in blue, then after 800 ms restores the background by
 * repeating the same choice of yellow or grey.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Specification;

import java.util.List;

/**
 * Specification menu. For a ElvonorSara consumer, one row is marked VIP with a yellow background
 * and an icon.
 */
public class SpecificationAdapter extends RecyclerView.Adapter<SpecificationAdapter.MyViewHolder> {

    // var
    private List<Specification> specificationList;
    /**
     * Used to load the row background drawables.
     */
    private Context mContext;
    /**
     * Both are boxed from primitive constructor arguments, so they are never null when unboxed in
     * the bind.
     */
    private Boolean isElvonorSaraConsumer;
    private Boolean hasWarranty;

    // constructor
    public SpecificationAdapter(List<Specification> specificationList, Context mContext, boolean hasWarranty, boolean isElvonorSaraConsumer) {
        this.specificationList = specificationList;
        this.mContext = mContext;
        this.isElvonorSaraConsumer = isElvonorSaraConsumer;
        this.hasWarranty = hasWarranty;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.specification_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Specification specification = specificationList.get(position);
        // Resets to grey first so a recycled view that was the highlighted row does not keep
        // yellow. For a non-ElvonorSara consumer this is the only background set here.
        holder.rlBody.setBackground(ContextCompat.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
        // Example: with hasWarranty true, row 4 gets the icon and yellow, while rows 0 to 3 and 5
        // onward get grey. With it false the same happens at row 3. For a non-ElvonorSara
        // consumer, imgVIP visibility is not changed.
        if (hasWarranty) {
            if (isElvonorSaraConsumer) {
                if (position == 4) {
                    holder.imgVIP.setVisibility(View.VISIBLE);
                    holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_yellow_menu_line_shape));
                }
                else {
                    holder.imgVIP.setVisibility(View.GONE);
                    holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
                }
            }
        }
        else {
            if (isElvonorSaraConsumer) {
                if (position == 3) {
                    holder.imgVIP.setVisibility(View.VISIBLE);
                    holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_yellow_menu_line_shape));
                }
                else {
                    holder.imgVIP.setVisibility(View.GONE);
                    holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
                }
            }
        }
        holder.tvtitle.setText(specification.getTitle());
        // On ACTION_DOWN the row turns blue, and its resting colour comes back later, based on the
        // position captured at bind time. Returning false leaves the touch unconsumed, so other
        // handling on the row still receives it.
        holder.rlBody.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_blue_menu_line_shape));
                // The branches in this delayed restore must match the bind logic above, or a row
                // would come back in a different colour from its resting state.
                new Handler().postDelayed(() -> {
                    if (hasWarranty) {
                        if (isElvonorSaraConsumer) {
                            if (position == 4) {
                                holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_yellow_menu_line_shape));
                            }
                            else {
                                holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
                            }
                        }
                        else {
                            holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
                        }
                    }
                    else {
                        if (isElvonorSaraConsumer) {
                            if (position == 3) {
                                holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_yellow_menu_line_shape));
                            }
                            else {
                                holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
                            }
                        }
                        else {
                            holder.rlBody.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
                        }
                    }
                }, 800);
            }
            return false;
        });
    }

    /**
     * Holds the title, the row container whose background changes, and the VIP icon.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        // var
        private TextView tvtitle;
        private RelativeLayout rlBody;
        private AppCompatImageView imgVIP;

        private MyViewHolder(View itemView) {
            super(itemView);
            rlBody = (RelativeLayout) itemView.findViewById(R.id.rl_body);
            tvtitle = (TextView) itemView.findViewById(R.id.tv_title);
            imgVIP = (AppCompatImageView) itemView.findViewById(R.id.img_vip);
        }
    }

    //region ItemCount
    @Override
    public int getItemCount() {
        return specificationList.size();
    }
    //endregion
}
