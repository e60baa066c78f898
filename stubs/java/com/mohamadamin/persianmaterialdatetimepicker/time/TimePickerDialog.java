// Stand-in for the Persian date/time picker library's TimePickerDialog
// (com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog), which no registry serves
// here. The app never opens a time picker: it only implements OnTimeSetListener (with an empty
// body), so only that callback interface is here.
package com.mohamadamin.persianmaterialdatetimepicker.time;

public class TimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }
}
