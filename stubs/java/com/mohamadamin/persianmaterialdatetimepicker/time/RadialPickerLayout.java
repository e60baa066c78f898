// Stand-in for the Persian date/time picker library's RadialPickerLayout
// (com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout), which no registry serves
// here. The app meets it only as the first parameter type of TimePickerDialog.OnTimeSetListener
// .onTimeSet and never uses it, so it is a plain FrameLayout.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
