package ir.elvonor.consumer.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.List;

/**
 * Click listener holding the three text views, three scroll views and list it was created with. It
 * passes them to the activity on every click.
 */
public final class TechnicianDataClickListener13 implements
        View.OnClickListener {
    public final TechnicianOrderDetailActivity activity;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final NestedScrollView scrollView1;
    public final NestedScrollView scrollView2;
    public final NestedScrollView scrollView3;
    public final List list;

    public TechnicianDataClickListener13(TechnicianOrderDetailActivity activity, TextView textView1, TextView textView2, TextView textView3, NestedScrollView scrollView1, NestedScrollView scrollView2, NestedScrollView scrollView3, List list) {
        this.activity = activity;


        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.scrollView1 = scrollView1;
        this.scrollView2 = scrollView2;
        this.scrollView3 = scrollView3;
        this.list = list;
    }

    @Override
    public final void onClick(View p1) {
        // Arguments must match the activity method's parameter order, with the clicked view last.
        activity._lambda$technicianDataList$13$TechnicianOrderDetailActivity(textView1, textView2,
                textView3,
                scrollView1, scrollView2,
                scrollView3, list, p1);
    }
}
