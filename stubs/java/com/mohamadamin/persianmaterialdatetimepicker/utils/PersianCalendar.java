// Stand-in for the Persian date/time picker library's PersianCalendar
// (com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar), which no registry serves
// here. A GregorianCalendar that also reads its date in the Jalali (Solar Hijri) calendar. The
// conversion goes through the Julian day number; Jalali leap years follow the astronomical
// 33-year cycles between the known break years (valid for Jalali years -61 to 3177).
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    /** Indexed by Calendar.DAY_OF_WEEK (SUNDAY = 1 ... SATURDAY = 7). */
    private static final String[] WEEK_DAY_NAMES = {
            "", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنج\u200cشنبه", "جمعه", "شنبه"
    };

    /** Jalali years where the pattern of the 33-year leap cycles changes. */
    private static final int[] BREAKS = {
            -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178
    };

    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return toJalali()[0];
    }

    /** Zero-based, like Calendar.MONTH: 0 is Farvardin, 11 is Esfand. */
    public int getPersianMonth() {
        return toJalali()[1] - 1;
    }

    public int getPersianDay() {
        return toJalali()[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth()];
    }

    public String getPersianWeekDayName() {
        return WEEK_DAY_NAMES[get(Calendar.DAY_OF_WEEK)];
    }

    /** The app adds only days (DAY_OF_MONTH), which are the same length in both calendars. */
    public void addPersianDate(int field, int amount) {
        // Every field is added in Gregorian terms here; the library's version steps MONTH and YEAR
        // as Persian months and years.
        add(field, amount);
    }

    /** Jalali leap year: Esfand has 30 days instead of 29. */
    public static boolean isPersianLeapYear(int persianYear) {
        return cycleInfo(persianYear)[0] == 0;
    }

    /** {year, month (1-12), day} of this calendar's date in the Jalali calendar. */
    private int[] toJalali() {
        return julianDayToJalali(gregorianToJulianDay(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * For a Jalali year: {years since the last leap year (0 means this year is leap), the
     * Gregorian year in which it starts, the day in March on which it starts}.
     */
    private static int[] cycleInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    private static int gregorianToJulianDay(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4
                + (153 * ((gm + 9) % 12) + 2) / 5
                + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    private static int julianDayToGregorianYear(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int gm = (i / 153) % 12 + 1;
        return j / 1461 - 100100 + (8 - gm) / 6;
    }

    private static int[] julianDayToJalali(int jdn) {
        int gy = julianDayToGregorianYear(jdn);
        int jy = gy - 621;
        int[] info = cycleInfo(jy);
        int k = jdn - gregorianToJulianDay(gy, 3, info[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, 1 + k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            jy -= 1;
            k += 179;
            if (info[0] == 1) {
                k += 1;
            }
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }
}
