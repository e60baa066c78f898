/*
 * Shows a list of labelled on/off switches and records which options are switched on. Each row's
 * label comes from filterStringArray. The id kept in selecterArray comes from filterIdArray at the
 * same position, so the two lists must be index-aligned. The id list must also be at least as long
 * as the label list. Binding restores each row's colour and side from selecterArray, and the
 * switch listener updates that list and the row's icons. The caller reads the result through
 * getSelectedArray.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import ir.elvonor.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.MyViewHolder> {

    private List<String> filterStringArray;
    private List<Integer> filterIdArray;
    private Context mContext;
    /**
     * Holds the ids of the rows currently switched right, with no duplicates, in the order they
     * were switched on.
     */
    private ArrayList<Integer> selecterArray;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private StickySwitch swtcheck;
        private RelativeLayout rlcheckbox;
        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_answer_title);
            swtcheck = view.findViewById(R.id.swt_check);
            rlcheckbox = view.findViewById(R.id.rl_check_box);
        }
    }

    public CheckBoxAdapter(final List<String> filterStringArray, final List<Integer> filterIdArray, final Context mContext) {
        this.filterStringArray = filterStringArray;
        this.filterIdArray = filterIdArray;
        this.mContext = mContext;
        selecterArray = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.switch_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final String answer = filterStringArray.get(position);
        holder.tvtitle.setText(answer);
        holder.tvtitle.setOnClickListener(view -> {
            // Tapping the label acts like tapping the switch itself, so the whole row toggles.
            holder.swtcheck.performClick();
        });
        // Every bind sets the background, blue for a selected item and grey otherwise, and the
        // listener turns it blue when the switch goes right.
        final boolean selected = selecterArray.contains(filterIdArray.get(position));
        holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, selected ? R.drawable.switch_shape_blue : R.drawable.switch_shape_grey));
        // The lambda captures position from this bind, so ids are looked up by the index the row
        // had when it was bound.
        holder.swtcheck.setOnSelectedChangeListener((direction, text) -> {
            if (direction == StickySwitch.Direction.RIGHT) {
                if (!selecterArray.contains(filterIdArray.get(position)))
                    selecterArray.add(filterIdArray.get(position));
                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                holder.swtcheck.setRightIcon(AppCompatResources.getDrawable(mContext, R.mipmap.tick_blue));
                // The unselected side gets a transparent drawable so only the active side's icon
                // is visible.
                holder.swtcheck.setLeftIcon(getDrawable(mContext));
            } else {
                // Boxing the id selects remove(Object) instead of remove(int index). An id of 3
                // removes the value 3 rather than the fourth entry.
                selecterArray.remove(new Integer(filterIdArray.get(position)));
                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                holder.swtcheck.setLeftIcon(AppCompatResources.getDrawable(mContext, R.mipmap.error));
                holder.swtcheck.setRightIcon(getDrawable(mContext));
            }
        });
        // A recycled holder takes this item's side: right when it is selected.
        holder.swtcheck.setDirection(selected ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
        holder.rlcheckbox.setOnClickListener(view ->
                holder.swtcheck.performClick()
        );
    }

    @Override
    public int getItemCount() {
        return filterStringArray.size();
    }
    /**
     * Returns the live list itself, so later toggles keep changing what the caller holds.
     */
    public ArrayList<Integer> getSelectedArray() {
        return selecterArray;
    }

    private Drawable getDrawable(final Context context) {
        // From API 23 the framework loads the drawable directly. Older versions try the vector
        // support loader and fall back to ContextCompat if that throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getDrawable(R.drawable.ic_transparent);
        } else {
            try {
                return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_transparent, null);
            } catch (Exception e) {
                return ContextCompat.getDrawable(context, R.drawable.ic_transparent);
            }
        }
    }
}
