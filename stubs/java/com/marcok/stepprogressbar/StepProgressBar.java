// Stand-in for the StepProgressBar library (com.marcok.stepprogressbar.StepProgressBar), which no
// registry serves here. Draws a row of setNumDots(n) dots, the one at setCurrentProgressDot(i)
// (zero-based) larger and in a darker colour than the rest.
package com.marcok.stepprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepProgressBar extends View {

    private int numDots;
    private int currentDot;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepProgressBar(Context context) {
        super(context);
        init();
    }

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both dot colours are fixed here, and the AttributeSet goes only to the superclass. The
     * library, by contrast, lets its dot colours also be set from the layout.
     */
    private void init() {
        dotPaint.setColor(Color.parseColor("#BDBDBD"));
        currentPaint.setColor(Color.parseColor("#1565C0"));
    }

    public void setNumDots(int numDots) {
        this.numDots = numDots;
        requestLayout();
        invalidate();
    }

    public void setCurrentProgressDot(int currentDot) {
        this.currentDot = currentDot;
        invalidate();
    }

    private float dotSpacing() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (Math.max(numDots, 1) * dotSpacing());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) dotSpacing(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = dotSpacing();
        float start = (getWidth() - numDots * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < numDots; i++) {
            boolean current = i == currentDot;
            canvas.drawCircle(start + i * spacing, cy, spacing * (current ? 0.3f : 0.2f), current ? currentPaint : dotPaint);
        }
    }
}
