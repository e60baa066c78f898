/*
 * Shows a list of Answer rows as a single-choice checkbox group and reports fields of the chosen
 * answer. The shared checkedPosition field holds the one selection for the whole list.
 * onBindViewHolder seeds it from an answer flagged as default, each holder's bind draws its
 * checkbox from it, and a tap moves it and redraws the old row so that row is unchecked.
 * generaltype picks the row layout and whether a title is split over two text views.
 */
package ir.elvonor.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Answer;
import ir.elvonor.consumer.classes.FormatHelper;

import java.util.List;
import java.util.StringTokenizer;

public class SingleCheckBoxAdapter extends RecyclerView.Adapter<SingleCheckBoxAdapter.MyViewHolder> {

    // var
    private int checkedPosition = -1;
    /**
     * 0 uses the plain row layout and any other value the address layout, but only 1 splits titles
     * and looks up the second text view.
     */
    private int generaltype = 0;
    private List<Answer> answerList;

    // constructor
    SingleCheckBoxAdapter(List<Answer> answerList, int generaltype) {
        this.answerList = answerList;
        this.generaltype = generaltype;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (generaltype == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_box_list_row, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.check_box_address_list_row, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Answer answer = answerList.get(position);
        if (generaltype == 1) {
            // The first token goes to the upper text and the second to the lower, and later tokens
            // are dropped. StringTokenizer skips empty tokens, so "A||B" gives "A" and "B".
            if (answer.getAnswerTitle().contains("|")) {
                StringTokenizer splitAddress = new StringTokenizer(answer.getAnswerTitle(), "|");
                holder.tvanswertitletitle.setText(FormatHelper.toPersianNumber(splitAddress.nextToken()));
                holder.tvanswertitle.setText(FormatHelper.toPersianNumber(splitAddress.nextToken()));
            }
            else {
                holder.tvanswertitletitle.setText("");
                holder.tvanswertitle.setText(FormatHelper.toPersianNumber(answer.getAnswerTitle()));
            }
        }
        else {
            holder.tvanswertitle.setText(FormatHelper.toPersianNumber(answer.getAnswerTitle()));
        }

        // A default answer claims the selection once; clearing its flag stops a later rebind of
        // this row from taking the selection back after the user picks another.
        if (answer.getIsDefault() == 1) {
            holder.sckcheck.setChecked(true);
            checkedPosition = position;
            answer.setIsDefault(0);
        }

        // Runs after the default check so the checkbox reflects the final checkedPosition.
        holder.bind();

        // A "---" answer hides its checkbox container, so that row shows no checkbox to tap.
        if (answer.getAnswerTitle().equals("---")) {
            holder.rlcheckbox.setVisibility(View.GONE);
        } else {
            holder.rlcheckbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null while checkedPosition is still -1.
     */
    public Answer getSelected() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition);
        }
        return null;
    }

    //region getter

    // get selected item id, if -1, nothing selected
    int getSelectedId() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition).getAnswerId();
        }
        return -1;
    }

    // get selected item callback result, if -1, nothing selected
    int getSelectedCallBackResultId() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition).getCallBackResult();
        }
        return -1;
    }

    // get selected item next question id, if 0, nothing selected
    int getNextQuestionId() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition).getNextQues();
        }
        return 0;
    }
    //endregion
    class MyViewHolder extends RecyclerView.ViewHolder {

        // var
        private TextView tvanswertitletitle;
        private TextView tvanswertitle;
        private SmoothCheckBox sckcheck;
        private RelativeLayout rlcheckbox;

        private MyViewHolder(View itemView) {
            super(itemView);
            tvanswertitle = (TextView) itemView.findViewById(R.id.tv_answer_title);
            if (generaltype == 1) {
                tvanswertitletitle = (TextView) itemView.findViewById(R.id.tv_answer_title_title);
            }
            sckcheck = (SmoothCheckBox) itemView.findViewById(R.id.sck_check);
            rlcheckbox = (RelativeLayout) itemView.findViewById(R.id.rl_check_box);
        }

        /**
         * Ticks the box only when this holder's current adapter position equals checkedPosition,
         * so a recycled view never keeps a stale tick.
         */
        void bind() {
            if (checkedPosition == -1) {
                sckcheck.setChecked(false);
            }
            else {
                if (checkedPosition == getAdapterPosition()) {
                    sckcheck.setChecked(true);
                } else {
                    sckcheck.setChecked(false);
                }
            }
            // A tap always leaves the box checked, so tapping again cannot clear the selection.
            // When another row was selected, notifyItemChanged rebinds it on a later layout pass,
            // and by then checkedPosition has moved, so its bind unchecks it.
            sckcheck.setOnClickListener(v -> {
                sckcheck.setChecked(true);
                if (checkedPosition != getAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getAdapterPosition();
                }
            });
            // A tap anywhere in the row container runs the checkbox's click handling.
            rlcheckbox.setOnClickListener(v -> sckcheck.performClick());
        }
    }

    //region ItemCount
    @Override
    public int getItemCount() {
        return answerList.size();
    }
    //endregion
}
