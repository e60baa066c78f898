/*
 * An EditText that draws its own slot UI. init reads the slot count and sizes; onDraw then draws
 * one underline and at most one character per slot, while onSelectionChanged pins the caret to the
 * end. The mMarked flag links setHighlightColor, which sets it, with onTextChanged, which clears
 * it, so a mark lasts only until the next edit.
 */
package ir.elvonor.consumer.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText for a short numeric code (the 5-digit SMS code): it holds at most android:maxLength
 * characters (5 when not given) and draws them one per slot, left to right, each slot underlined.
 * setHighlightColor marks all underlines in that colour (a wrong code) until the text changes.
 */
public class PinEntryEditText extends AppCompatEditText {
    private static final String XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";

    private int mNumChars;
    private float mSpace;
    private float mLineStroke;
    private float mTextBottomPadding;
    private Paint mLinePaint;
    private boolean mMarked;
    private int mMarkColor;

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted by density; on a density-2 screen, mSpace is 24 px.
        mSpace = 12 * density;
        mLineStroke = 2 * density;
        mTextBottomPadding = 8 * density;
        // Reads android:maxLength from the XML attributes. The length filter below enforces the
        // same count, so text typed or pasted beyond mNumChars is cut off.
        mNumChars = attrs == null ? 5 : attrs.getAttributeIntValue(XML_NAMESPACE_ANDROID, "maxLength", 5);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mNumChars)});

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(mLineStroke);

        // Removing the background drops the default EditText underline, so only the drawn slots
        // show.
        setBackgroundResource(0);
        setCursorVisible(false);
        // TextView's constructor already called setHighlightColor with the theme's value.
        mMarked = false;
    }

    @Override
    public void setHighlightColor(int color) {
        super.setHighlightColor(color);
        mMarkColor = color;
        // Any call marks the field, even with the same colour; only a text change clears the mark.
        mMarked = true;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every edit, so typing one digit after a wrong code brings back the normal
        // underline colours on the next draw.
        mMarked = false;
    }

    /**
     * The caret always stays after the last character, so typing appends and delete removes
     * the last digit.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // setSelection re-enters this method with the end position, which passes the check and
            // reaches super.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Slots share the content width equally with mSpace between them. Filled slots are
     * underlined in the text colour, empty ones in the hint colour, all of them in the mark
     * colour after setHighlightColor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        // For example, 300 px of content, 5 slots and 24 px spacing give (300 - 96) / 5 = 40.8 px
        // per slot.
        float charSize = (availableWidth - mSpace * (mNumChars - 1)) / mNumChars;
        // Half the stroke is subtracted so the whole line thickness stays above the bottom padding
        // edge.
        float lineY = getHeight() - getPaddingBottom() - mLineStroke / 2;

        CharSequence text = getText() == null ? "" : getText();
        int textLength = text.length();
        float[] textWidths = new float[textLength];
        getPaint().setColor(getCurrentTextColor());
        // Each character is measured on its own so it can be centred in its slot.
        getPaint().getTextWidths(text, 0, textLength, textWidths);

        float startX = getPaddingLeft();
        for (int i = 0; i < mNumChars; i++) {
            if (mMarked)
                mLinePaint.setColor(mMarkColor);
            else
                mLinePaint.setColor(i < textLength ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawLine(startX, lineY, startX + charSize, lineY, mLinePaint);

            if (i < textLength) {
                float middle = startX + charSize / 2;
                // Draws only character i, centred on the slot middle and raised mTextBottomPadding
                // above the line.
                canvas.drawText(text, i, i + 1, middle - textWidths[i] / 2, lineY - mTextBottomPadding, getPaint());
            }
            startX += charSize + mSpace;
        }
    }
}
