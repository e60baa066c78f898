// Stand-in for the StickySwitch library (io.ghyeok.stickyswitch.widget.StickySwitch), which no
// registry serves here. A two-state switch: it starts at LEFT, each click (tap or performClick)
// moves it to the other side and tells the OnSelectedChangeListener, as setDirection does when
// it moves it. It draws a knob on the selected side and the left/right icons the app sets; the
// app sets the background itself.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class StickySwitch extends View {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickySwitch(Context context) {
        super(context);
        init();
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        knobPaint.setColor(Color.WHITE);
    }

    public Direction getDirection() {
        return direction;
    }

    /** Moves the switch to the side; when that is a move, the listener is told. */
    public void setDirection(Direction direction) {
        if (this.direction != direction) {
            this.direction = direction;
            invalidate();
            if (listener != null) {
                listener.onSelectedChange(direction, "");
            }
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public void setLeftIcon(Drawable icon) {
        leftIcon = icon;
        invalidate();
    }

    public void setRightIcon(Drawable icon) {
        rightIcon = icon;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Here and in setDirection the knob jumps straight to the new side and the listener always
        // gets an empty text. StickySwitch itself animates the knob across and passes the label of
        // the selected side.
        direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
        invalidate();
        if (listener != null) {
            listener.onSelectedChange(direction, "");
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int half = getWidth() / 2;
        int height = getHeight();
        float radius = Math.min(half, height) / 2f * 0.85f;
        float knobX = direction == Direction.LEFT ? half / 2f : half + half / 2f;
        canvas.drawCircle(knobX, height / 2f, radius, knobPaint);
        drawIcon(canvas, leftIcon, 0, half, height, radius);
        drawIcon(canvas, rightIcon, half, half, height, radius);
    }

    private static void drawIcon(Canvas canvas, Drawable icon, int left, int width, int height, float radius) {
        if (icon == null) {
            return;
        }
        int size = (int) (radius * 1.2f);
        int cx = left + width / 2;
        int cy = height / 2;
        icon.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        icon.draw(canvas);
    }
}
