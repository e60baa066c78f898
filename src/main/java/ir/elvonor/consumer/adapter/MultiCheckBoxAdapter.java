/*
 * Shows a list of answers, each with a two-sided switch, and keeps the ids of the answers switched
 * to the right in selectedIds. Callers read those ids back as strings or as integers. Binding
 * picks the switch colour from selectedIds. The switch listener and the row click listener both
 * add or remove the id and restyle the switch. A transparent drawable from getDrawable clears the
 * icon on the side that is not chosen, and getNextQuestionId reads the next question from the
 * first answer.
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

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Answer;
import ir.elvonor.consumer.classes.FormatHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiCheckBoxAdapter extends RecyclerView.Adapter<MultiCheckBoxAdapter.MyViewHolder> {

    private List<Answer> answerList;
    /**
     * Holds answer ids as decimal strings. The contains check before each add keeps each id at
     * most once, and remove drops it again. This list, not the view, holds a row's state across
     * recycling.
     */
    private ArrayList<String> selectedIds;
    private Context mContext;

    /**
     * Keeps the list by reference and reads it on every bind, so changes to it show only after a
     * notify call.
     */
    MultiCheckBoxAdapter(List<Answer> answerList, Context mContext) {
        selectedIds = new ArrayList<>();
        this.answerList = answerList;
        this.mContext = mContext;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvanswertitle;
        private StickySwitch swtcheck;
        private RelativeLayout rlcheckbox;
        private ConstraintLayout clswitch;

        private MyViewHolder(@NonNull View view) {
            super(view);

            tvanswertitle = view.findViewById(R.id.tv_answer_title);
            swtcheck = view.findViewById(R.id.swt_check);
            rlcheckbox = view.findViewById(R.id.rl_check_box);
            clswitch = view.findViewById(R.id.cl_switch);
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.switch_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final Answer answer = answerList.get(position);

        holder.tvanswertitle.setText(FormatHelper.toPersianNumber(answer.getAnswerTitle()));
        final boolean selected = selectedIds.contains(String.valueOf(answer.getAnswerId()));
        // Only the background is set here; the tick and error icons are set by the listeners when
        // the side changes.
        holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, selected ? R.drawable.switch_shape_blue : R.drawable.switch_shape_grey));

        // Right means selected: the id is added and the switch turns blue with a tick on the
        // right. Left removes the id and turns the switch grey with the error icon on the left.
        holder.swtcheck.setOnSelectedChangeListener((direction, text) -> {
            if (direction == StickySwitch.Direction.RIGHT) {
                if (!selectedIds.contains(String.valueOf(answer.getAnswerId())))
                    selectedIds.add(String.valueOf(answer.getAnswerId()));

                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                holder.swtcheck.setRightIcon(AppCompatResources.getDrawable(mContext, R.mipmap.tick_blue));
                holder.swtcheck.setLeftIcon(getDrawable(mContext));
            } else {
                selectedIds.remove(String.valueOf(answer.getAnswerId()));

                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                holder.swtcheck.setLeftIcon(AppCompatResources.getDrawable(mContext, R.mipmap.error));
                holder.swtcheck.setRightIcon(getDrawable(mContext));
            }
        });
        // A recycled holder takes this answer's side: right when it is selected.
        holder.swtcheck.setDirection(selected ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);

        // Tapping the row does not move the switch. It reads the side the switch is on and repeats
        // the switch listener's bookkeeping and styling, so selectedIds and the look match that
        // side.
        holder.rlcheckbox.setOnClickListener(view -> {
            if (holder.swtcheck.getDirection() == StickySwitch.Direction.RIGHT) {
                if (!selectedIds.contains(String.valueOf(answer.getAnswerId())))
                    selectedIds.add(String.valueOf(answer.getAnswerId()));

                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                holder.swtcheck.setRightIcon(AppCompatResources.getDrawable(mContext, R.mipmap.tick_blue));
                holder.swtcheck.setLeftIcon(getDrawable(mContext));
            } else {
                selectedIds.remove(String.valueOf(answer.getAnswerId()));

                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                holder.swtcheck.setLeftIcon(AppCompatResources.getDrawable(mContext, R.mipmap.error));
                holder.swtcheck.setRightIcon(getDrawable(mContext));
            }
        });

    }


    @Override
    public int getItemCount() {
        return answerList.size();
    }


    /**
     * Returns the live list, so callers see later changes, and any change they make reaches the
     * adapter.
     */
    ArrayList<String> getCheckedIds() {
        return selectedIds;
    }

    /**
     * Turns each stored string back into an int, in selection order: stored ids "12" and "7" give
     * [12, 7]. Integer.parseInt throws NumberFormatException for a value outside int range.
     */
    ArrayList<Integer> getIntegerCheckedIds() {
        ArrayList<Integer> integerSelectedIds = new ArrayList<>();

        for (String id : selectedIds) {
            integerSelectedIds.add(Integer.parseInt(id));
        }

        return integerSelectedIds;
    }

    /**
     * Only the first answer is read; on an empty list get(0) throws IndexOutOfBoundsException.
     */
    int getNextQuestionId() {
        return answerList.get(0).getNextQues();
    }

    /**
     * Loads the transparent icon. API 23 and up use Context.getDrawable directly; older versions
     * go through VectorDrawableCompat and fall back to ContextCompat if that throws.
     */
    private Drawable getDrawable(Context context) {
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
