/*
 * Converts a Jalali date to Gregorian in two steps: it counts days to a Julian day number, then
 * turns that number into year, month and day with integer arithmetic. Call PersianToGregorian
 * before toString; until then the fields are 0 and toString gives "0000/00/00".
 */
package ir.elvonor.consumer.classes;

import java.util.Locale;

/**
 * Converts a Persian (Jalali) date to the Gregorian calendar. The last converted date is kept, and
 * toString gives it as "yyyy/MM/dd" (always 10 characters for four-digit years).
 */
public class DateConvert {
    // Julian day number of the day before 1 Farvardin of year 1.
    private static final int PERSIAN_EPOCH = 1948320;

    /**
     * These hold the Gregorian result, not the Jalali input.
     */
    private int year;
    private int month;
    private int day;

    public DateConvert() {
    }

    /**
     * month is 1-based (1 = Farvardin). Leap years follow the 33-year arithmetic rule: year y is
     * leap when (25 * y + 11) mod 33 < 8, so (8 * y + 21) / 33 leap years come before year y.
     * For example 1403/01/01 gives 2024/03/20 and 1402/10/10 gives 2023/12/31.
     */
    public void PersianToGregorian(int year, int month, int day) {
        // Months 1 to 6 have 31 days and the rest 30. For example month 10 gives 186 + 3 * 30 =
        // 276 days.
        int daysBeforeMonth = month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7);
        // For 1403/01/01 this gives 1948320 + 365 * 1402 (511730) + 11245 / 33 (340) + 0 + 0 =
        // 2460390. All values stay well inside int range.
        int julianDay = PERSIAN_EPOCH + 365 * (year - 1) + (8 * year + 21) / 33 + daysBeforeMonth + day - 1;

        // Julian day number to Gregorian date (Fliegel - Van Flandern).
        int a = julianDay + 32044;
        // Tracing 2460390: a = 2492434, b = 68, c = 8785, d = 24, e = 19, m = 0. That gives day
        // 20, month 3 and year 6800 + 24 - 4800 = 2024.
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        this.day = e - (153 * m + 2) / 5 + 1;
        // m counts months from March, so m 10 and 11 are January and February. m / 10 then moves
        // the month back to 1 or 2 and adds one to the year.
        this.month = m + 3 - 12 * (m / 10);
        this.year = 100 * b + d - 4800 + m / 10;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII under any device locale, including a Persian one.
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
