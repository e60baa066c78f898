/*
 * Shows Menu titles as sub-menu rows that flash blue for 800 ms when touched and then turn grey.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Menu;

import java.util.List;

public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.MyViewHolder> {

    // var
    private List<Menu> subMenuList;
    /**
     * Used only to load the flash and restore drawables.
     */
    private Context mContext;

    // constructor
    public SubMenuAdapter(List<Menu> subMenuList, Context mContext) {
        this.subMenuList = subMenuList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.submenu_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Menu menu = subMenuList.get(position);
        holder.tvtitle.setText(menu.getTitle());
        // The listener sits on the title view itself. On ACTION_DOWN the title turns blue, and a
        // task posted on a new Handler sets it grey after 800 ms, whatever its background was
        // before. Returning false leaves the touch unconsumed so click handling still runs.
        holder.tvtitle.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                holder.tvtitle.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_blue_menu_line_shape));
                new Handler().postDelayed(() -> holder.tvtitle.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape)), 800);
            }
            return false;
        });
    }

    /**
     * Holds the single title view, which is also the touch target.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        // var
        private TextView tvtitle;

        private MyViewHolder(View itemView) {
            super(itemView);
            tvtitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    //region ItemCount
    @Override
    public int getItemCount() {
        return subMenuList.size();
    }
    //endregion
}
