// Stand-in for the justified text view library (com.uncopt.android.widget.text.justify.JustifiedTextView),
// which no registry serves here: a TextView that justifies its lines with the platform's inter-word
// justification. The app calls only TextView members on it (setText, setTypeface, setGravity).
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        super(context);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }
}
