/*
 * Forwards a tap on the technician-about tab to
 * TechnicianOrderDetailActivity.showTechnicianAboutTab with the views fixed at construction.
 */
package ir.elvonor.consumer.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * Click listener holding the three text views and three scroll views it was created with. Unlike
 * the others, it passes no technician list.
 */
public final class TechnicianAboutTabClickListener implements
        View.OnClickListener {
    /**
     * All references are final and public, set once in the constructor. The listener keeps the
     * activity reachable for as long as the view that holds the listener.
     */
    public final TechnicianOrderDetailActivity activity;
    public final TextView tvTechnicianAbout;
    public final TextView tvServicePrice;
    public final TextView tvUserComment;
    public final NestedScrollView svTechnicianProfile;
    public final NestedScrollView svServicePrice;
    public final NestedScrollView svUserComment;

    /**
     * No argument is checked. A null view is passed to the activity unchanged at click time.
     */
    public TechnicianAboutTabClickListener(TechnicianOrderDetailActivity activity, TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment) {
        this.activity = activity;


        this.tvTechnicianAbout = tvTechnicianAbout;
        this.tvServicePrice = tvServicePrice;
        this.tvUserComment = tvUserComment;
        this.svTechnicianProfile = svTechnicianProfile;
        this.svServicePrice = svServicePrice;
        this.svUserComment = svUserComment;
    }

    /**
     * Each tap makes the same call. The only value that changes between calls is the clicked view.
     */
    @Override
    public final void onClick(View view) {

        // Arguments must match the activity method's parameter order, with the clicked view last.
        activity.showTechnicianAboutTab(tvTechnicianAbout, tvServicePrice,
                tvUserComment,
                svTechnicianProfile, svServicePrice,
                svUserComment, view);
    }
}
