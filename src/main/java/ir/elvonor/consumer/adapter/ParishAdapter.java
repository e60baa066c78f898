/*
 * Shows a list of parishes where at most one row can be picked. The pick is stored as an adapter
 * position in checkedPosition, with -1 meaning none. Binding gives the picked row a blue line
 * background and every other row a transparent one, and a tap moves the pick and asks the old row
 * to redraw. getSelectedId turns the stored position into a parish id.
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
import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.Parish;

import java.util.List;

public class ParishAdapter extends RecyclerView.Adapter<ParishAdapter.MyViewHolder> {

    private List<Parish> parishList;
    /**
     * An adapter position, not a parish id; it is not adjusted when the list changes, so it names
     * whichever row sits at that index.
     */
    private int checkedPosition = -1;
    private Context mContext;

    public ParishAdapter(List<Parish> parishList, Context mContext) {
        this.parishList = parishList;
        this.mContext = mContext;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtitle;
        private RelativeLayout rlcheck;
        private LinearLayout llrow;

        private MyViewHolder(@NonNull View view) {
            super(view);

            tvtitle = view.findViewById(R.id.tv_title);
            rlcheck = view.findViewById(R.id.rl_check);
            llrow = view.findViewById(R.id.ll_row);
        }

        void bind() {
            if (checkedPosition == -1)
                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_line_shape));
            else {
                if (checkedPosition == getAdapterPosition())
                    llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_line_shape));
                else
                    llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_line_shape));
            }

            rlcheck.setOnClickListener(view -> {
                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_line_shape));

                // Example: row 1 is picked and row 3 is tapped. Row 3 turns blue at once,
                // notifyItemChanged(1) rebinds row 1 so bind gives it the transparent background,
                // and checkedPosition becomes 3. Tapping the picked row again changes nothing.
                if (checkedPosition != getAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getAdapterPosition();
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parish_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Parish parish = parishList.get(position);

        holder.tvtitle.setText(FormatHelper.toPersianNumber(parish.getTitle()));
        holder.llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_line_shape));

        holder.bind();
    }

    @Override
    public int getItemCount() {
        return parishList.size();
    }

    /**
     * Maps the stored position to the id of the parish at that index, or returns -1 when nothing
     * is picked.
     */
    int getSelectedId() {
        return checkedPosition != -1 ? parishList.get(checkedPosition).getId() : -1;
    }

    /**
     * Only resets the field; rows already drawn keep their background until they are bound again.
     */
    void clearSelectedId() {
        checkedPosition = -1;
    }
}
