/*
 * A GridView whose height mode can switch between normal measuring and the full height of all
 * rows. setExpanded stores the mode and asks for a new layout, and onMeasure reads the mode on
 * that next pass.
 */
package ir.elvonor.consumer.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures itself tall enough for all of its rows, so it can sit
 * inside a ScrollView/NestedScrollView without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * Off by default, so the grid measures like a plain GridView until setExpanded(true) is
     * called.
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Without a new layout pass, the changed mode would only take effect at the next unrelated
        // measure.
        requestLayout();
    }

    /**
     * Expanded: the height is measured AT_MOST the largest size a MeasureSpec can carry, so
     * GridView adds up every row instead of stopping at the parent's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
