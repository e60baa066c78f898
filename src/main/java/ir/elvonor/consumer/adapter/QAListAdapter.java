/*
 * Shows a single-choice list of QAList titles in a RecyclerView and tracks which row the user
 * picked. The checked position is one adapter field shared by every holder. A click on a row's
 * check area paints that row blue, asks the adapter to rebind the previously checked row and
 * stores the new position, while bind() paints each row from that field. Callers read the pick
 * through getSelectedId or getSelectedCallBackResultId, and both return -1 when nothing is
 * checked.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.QAList;

import java.util.List;

public class QAListAdapter extends RecyclerView.Adapter<QAListAdapter.MyViewHolder> {

    private List<QAList> qaLists;
    /**
     * -1 means no row is checked; any other value is an adapter position into qaLists.
     */
    private int checkedPosition = -1;
    private Context mContext;

    QAListAdapter(Context context, List<QAList> qaLists) {
        this.qaLists = qaLists;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qalist_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        QAList mQAList = qaLists.get(position);
        holder.tvtitle.setText(mQAList.getTitle());
        holder.llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_line_shape));
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return qaLists.size();
    }

    int getSelectedId() {
        return checkedPosition != -1 ? qaLists.get(checkedPosition).getId() : -1;
    }

    int getSelectedCallBackResultId() {
        return checkedPosition != -1 ? qaLists.get(checkedPosition).getCallBackResult() : -1;
    }

    /**
     * Resets only the field; rows already on screen keep their background until they are bound
     * again.
     */
    void clearSelectedId() {
        checkedPosition = -1;
    }

    /**
     * Not static, so each holder reads and writes checkedPosition and calls notifyItemChanged on
     * the enclosing adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private RelativeLayout rlcheck;
        private LinearLayout llrow;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = (TextView) view.findViewById(R.id.tv_title);
            rlcheck = (RelativeLayout) view.findViewById(R.id.rl_check);
            llrow = (LinearLayout) view.findViewById(R.id.ll_row);
        }

        /**
         * Recycled rows keep their old background, so every bind repaints it: blue only for the
         * checked position, transparent otherwise, including when nothing is checked.
         */
        void bind() {
            if (checkedPosition == -1)
                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_line_shape));
            else if (checkedPosition == getAdapterPosition())
                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_line_shape));
            else
                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_line_shape));
            rlcheck.setOnClickListener(v -> {

                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_line_shape));

                if (checkedPosition != getAdapterPosition()) {
                    // With row 2 checked, a click on row 5 rebinds row 2, and bind() then paints
                    // it transparent because checkedPosition has already moved to 5; clicking the
                    // checked row again changes nothing.
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getAdapterPosition();
                }
            });
        }
    }
}
