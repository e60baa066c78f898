/*
 * Forwards a tap on the user-comment tab to TechnicianOrderDetailActivity.showUserCommentTab,
 * along with the views and technician list fixed at construction.
 */
package ir.elvonor.consumer.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.List;

/**
 * Click listener holding the three text views, three scroll views and technician list it was created with. It
 * passes them to the activity on every click.
 */
public final class UserCommentTabClickListener implements
        View.OnClickListener {
    /**
     * The activity and every view are bound once. A listener built for one set of views keeps
     * pointing at them even if the activity inflates new ones.
     */
    public final TechnicianOrderDetailActivity activity;
    public final TextView tvTechnicianAbout;
    public final TextView tvServicePrice;
    public final TextView tvUserComment;
    public final NestedScrollView svTechnicianProfile;
    public final NestedScrollView svServicePrice;
    public final NestedScrollView svUserComment;
    /**
     * Raw List kept by reference, not copied. Later changes to that list object are visible at
     * click time.
     */
    public final List technicianList;

    /**
     * No argument is checked here. A null only shows up when showUserCommentTab runs after a tap.
     */
    public UserCommentTabClickListener(TechnicianOrderDetailActivity activity, TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List technicianList) {
        this.activity = activity;


        this.tvTechnicianAbout = tvTechnicianAbout;
        this.tvServicePrice = tvServicePrice;
        this.tvUserComment = tvUserComment;
        this.svTechnicianProfile = svTechnicianProfile;
        this.svServicePrice = svServicePrice;
        this.svUserComment = svUserComment;
        this.technicianList = technicianList;
    }

    /**
     * The tapped view is passed last, so the activity can tell which tab was touched even though
     * all the other arguments are the same on every click.
     */
    @Override
    public final void onClick(View view) {
        // Arguments must match the activity method's parameter order, with the clicked view last.
        activity.showUserCommentTab(tvTechnicianAbout, tvServicePrice,
                tvUserComment,
                svTechnicianProfile, svServicePrice,
                svUserComment, technicianList, view);
    }
}
