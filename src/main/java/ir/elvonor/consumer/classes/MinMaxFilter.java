/*
 * Input filter that allows an edit only when the whole resulting text parses as an int between two
 * bounds, which may be given in either order.
 */
package ir.elvonor.consumer.classes;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxFilter  implements InputFilter {
    private int mIntMin, mIntMax;

    public MinMaxFilter(int minValue, int maxValue) {
        this.mIntMin = minValue;
        this.mIntMax = maxValue;
    }

    public MinMaxFilter(String minValue, String maxValue) {
        this.mIntMin = Integer.parseInt(minValue);
        this.mIntMax = Integer.parseInt(maxValue);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The text as it would be: the new part in place of the replaced one.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (isInRange(mIntMin, mIntMax, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Non-numeric text, or a number past int range, also lands here. Returning an empty string
        // drops the typed input: with range 0..100 and "50" in the field, typing "0" gives 500 and
        // is rejected.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
