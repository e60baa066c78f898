// Stand-in for the Persian date/time picker library's DatePickerDialog
// (com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog), which no registry serves
// here. Written from the app's calls: DatePickerDialog.newInstance(listener, persianYear,
// persianMonth (zero-based), persianDay), setThemeDark(..), show(framework FragmentManager, tag).
// A framework DialogFragment showing an AlertDialog with day, month and year NumberPickers in the
// Jalali calendar; OK hands the picked date to OnDateSetListener.onDateSet (month zero-based).
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private boolean themeDark;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /**
     * Picking happens on three NumberPicker wheels inside a platform AlertDialog. The library
     * instead shows its own material calendar with a grid of days per month. The year wheel here
     * spans only 100 years either side of the starting year.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker dayPicker = new NumberPicker(getActivity());
        final NumberPicker monthPicker = new NumberPicker(getActivity());
        final NumberPicker yearPicker = new NumberPicker(getActivity());

        yearPicker.setMinValue(year - 100);
        yearPicker.setMaxValue(year + 100);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(month);

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(daysInMonth(year, month));
        dayPicker.setValue(day);

        NumberPicker.OnValueChangeListener monthOrYearChanged = (picker, oldVal, newVal) ->
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        monthPicker.setOnValueChangedListener(monthOrYearChanged);
        yearPicker.setOnValueChangedListener(monthOrYearChanged);

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        pickers.addView(dayPicker, params);
        pickers.addView(monthPicker, new LinearLayout.LayoutParams(params));
        pickers.addView(yearPicker, new LinearLayout.LayoutParams(params));

        int theme = themeDark ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        return new AlertDialog.Builder(getActivity(), theme)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateSet(this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Farvardin to Shahrivar have 31 days, Mehr to Bahman 30, Esfand 29 (30 in a leap year). */
    private static int daysInMonth(int year, int month) {
        if (month < 6) {
            return 31;
        }
        if (month < 11) {
            return 30;
        }
        return PersianCalendar.isPersianLeapYear(year) ? 30 : 29;
    }
}
