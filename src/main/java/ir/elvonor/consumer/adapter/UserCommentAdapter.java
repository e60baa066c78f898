/*
 * Fills comment rows from a list of UserComment objects, each row showing the commenter's avatar,
 * name, text and score. The avatar goes through SvgLoader, which needs the context to be an
 * Activity. The score is divided by 20 to give a star rating, and comments too short to matter
 * have their text view collapsed.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.UserComment;

import java.util.List;

public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentAdapter.MyViewHolder> {

    private List<UserComment> userCommentList;
    private Context mContext;
    private Intent mIntent;


    public UserCommentAdapter(List<UserComment> userCommentList, Context mContext, Intent mIntent) {

        this.userCommentList = userCommentList;
        this.mContext = mContext;
        this.mIntent = mIntent;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_comment_list_row, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        final UserComment userComment = userCommentList.get(position);

        // Loads the avatar image with SvgLoader; the placeholder image covers both the load and
        // any failure. The cast fails if the adapter was built with a context that is not an
        // Activity.
        SvgLoader.pluck()
                .with((Activity) mContext)
                .setPlaceHolder(R.mipmap.nopicture,R.mipmap.nopicture)
                .load(userComment.getAvatarLogo(), holder.imgavatarlogo);

        holder.tvname.setText(userComment.getName());

        // Text under two characters after trimming counts as no comment, so an empty or one-letter
        // description collapses. GONE removes its space from the row.
        if (userComment.getDescription().trim().length() < 2){
            holder.tvdescription.setVisibility(View.GONE);
        }else{
            holder.tvdescription.setVisibility(View.VISIBLE);
        }

        // The text is still set when hidden, so a recycled row holds the current comment. Digits
        // are converted to Persian form.
        holder.tvdescription.setText(FormatHelper.toPersianNumber(userComment.getDescription()));
        // The score is divided by 20, so a score of 60 becomes a rating of 3.0.
        holder.rbscore.setRating((float)userComment.getScore()/20);
    }

    @Override
    public int getItemCount() {
        return userCommentList.size();
    }


    /**
     * Looks up each row's views once when the row is created; binds then reuse them.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgavatarlogo;
        private TextView tvname;
        private TextView tvdescription;
        private RatingBar rbscore;

        private MyViewHolder(View view) {
            super(view);

            imgavatarlogo =  view.findViewById(R.id.img_avatar_logo);
            tvname = view.findViewById(R.id.tv_name);
            tvdescription = view.findViewById(R.id.tv_description);
            rbscore = view.findViewById(R.id.rb_score);
        }
    }
}
