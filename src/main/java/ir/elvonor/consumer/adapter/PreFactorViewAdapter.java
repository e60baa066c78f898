/*
 * Shows a list of question and answer pairs in a RecyclerView, one row per QuestionAnswer, with
 * the title in one text view and the answer in another. The RecyclerView inflates rows through
 * onCreateViewHolder, fills them through onBindViewHolder from the list entry at each position,
 * and takes the row count from getItemCount. The list given to the constructor is kept by
 * reference, so the adapter reads whatever that list holds at bind time.
 */
package ir.elvonor.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.QuestionAnswer;

import java.util.List;
import java.util.Objects;

public class PreFactorViewAdapter extends RecyclerView.Adapter<PreFactorViewAdapter.MyViewHolder> {

    private List<QuestionAnswer> questionAnswerList;

    /**
     * Holds the two text views of a row, looked up once when the row is inflated so that each
     * later bind does not search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvquestion;
        private TextView tvanswer;

        private MyViewHolder(View view) {
            super(view);
            tvquestion = (TextView) view.findViewById(R.id.tv_question);
            tvanswer = (TextView) view.findViewById(R.id.tv_answer);
        }
    }

    public PreFactorViewAdapter(List<QuestionAnswer> questionAnswerList) {
        this.questionAnswerList = questionAnswerList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pre_factor_view_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position comes from the RecyclerView and lies below getItemCount, which reads the
        // same list, so the lookup stays in range while the list is unchanged.
        QuestionAnswer mQuestionAnswer = questionAnswerList.get(position);
        // The title gets " : " appended, so a title "Color" shows as "Color : ".
        holder.tvquestion.setText(String.format("%s : ",mQuestionAnswer.getTitle()));
        // An answer containing "_" holds several values. Each goes on its own line behind a check
        // mark, so "a_b" shows as "✓ a", a newline, then "✓ b". A single value is shown bare, with
        // no mark, and no answer as an empty text.
        if (mQuestionAnswer.getAnswers() != null)
            if (!mQuestionAnswer.getAnswers().contains("_"))
                holder.tvanswer.setText(FormatHelper.toPersianNumber(mQuestionAnswer.getAnswers()));
            else
                holder.tvanswer.setText(String.format("✓ %s", FormatHelper.toPersianNumber(Objects.requireNonNull(mQuestionAnswer.getAnswers()).replace("_",
                    "\n✓ "))));
        else
            holder.tvanswer.setText("");
    }

    @Override
    public int getItemCount() {
        return questionAnswerList.size();
    }

}
