/*
 * Edit text that turns a finger lift over one of its compound drawables into a DrawablePosition
 * callback, while normal editing goes on as usual. The listener is optional; without one, all
 * touch handling belongs to the parent class.
 */
package ir.elvonor.consumer.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import ir.elvonor.consumer.intefaces.DrawableClickListener;

/**
 * EditText that reports taps on its compound drawables (for example the left "clear" icon) to a
 * DrawableClickListener. The touch is still handled as usual afterwards.
 */
public class CustomEditText extends AppCompatEditText {
    /**
     * Stays null until setDrawableClickListener is called. Only one listener is kept, and a second
     * call replaces the first.
     */
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the view is inflated from XML.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * On ACTION_UP, a touch inside the strip a drawable takes at one side (its compound padding)
     * counts as a tap on that drawable. Left and right are checked before top and bottom.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of the finger is checked, not where the touch began, so a drag that ends
        // over a drawable also counts as a tap on it.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The array order is left, top, right, bottom, which is why the checks use indices 0,
            // 2, 1, 3.
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            float y = event.getY();
            // Compound padding covers the view padding, the drawable width and the drawable
            // padding. For example, with width 400 and a right compound padding of 60, any x of
            // 340 or more counts as a tap on the right drawable.
            if (drawables[0] != null && x <= getCompoundPaddingLeft()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
            } else if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            } else if (drawables[1] != null && y <= getCompoundPaddingTop()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
            } else if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
            }
        }
        // super is always called and its result returned, so focus, cursor and selection still
        // work after a drawable tap.
        return super.onTouchEvent(event);
    }
}
