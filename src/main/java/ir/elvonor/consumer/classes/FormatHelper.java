/*
 * Static helpers with no shared state. Two converters walk a string char by char between ASCII and
 * Persian digits. Alongside them are a comma-grouping amount formatter, a splitter for
 * "name_family" technician names, and small wrappers around PackageManager, Dialog and
 * ActivityManager used by the screens.
 */
package ir.elvonor.consumer.classes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import ir.elvonor.consumer.R;

/**
 * Digit conversion, amount formatting and a few small system/UI helpers shared by the screens.
 */
public class FormatHelper {
    /**
     * Indexed by digit value, so PERSIAN_DIGITS[c - '0'] maps '7' to the Persian seven.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * Replaces each ASCII digit with the Persian digit of the same value; every other character
     * is kept. For example "12/05" becomes "۱۲/۰۵".
     */
    public static String toPersianNumber(String text) {
        // Sized to the input because every character maps to exactly one output character. A null
        // text throws NullPointerException.
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                builder.append(PERSIAN_DIGITS[c - '0']);
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Replaces Persian (U+06F0..U+06F9) and Arabic-Indic (U+0660..U+0669) digits with ASCII
     * digits; every other character is kept. For example "۰۹۱۲" becomes "0912".
     */
    public static String toEnglishNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Works because both digit ranges are contiguous in Unicode, so c - '۰' is the digit
            // value: '۳' minus '۰' is 3, which gives '3'.
            if (c >= '۰' && c <= '۹')
                builder.append((char) ('0' + (c - '۰')));
            else if (c >= '٠' && c <= '٩')
                builder.append((char) ('0' + (c - '٠')));
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The family part of a technician name given as "name_family", or "" when the name has no
     * second part.
     */
    public static String familyName(String techName) {
        // Only parts[1] is read, so "ali_rezaei_x" gives "rezaei" and any further parts are
        // dropped. trim removes only whitespace around the whole name.
        String[] parts = techName.trim().split("_");
        return parts.length > 1 ? parts[1] : "";
    }

    /**
     * Groups thousands with commas, always with ASCII digits: 1250000 gives "1,250,000", 0 gives
     * "0" and -5000 gives "-5,000".
     */
    public static String formatAmount(long amount) {
        // Locale.US symbols fix the separator to ',' and the digits to ASCII whatever the device
        // locale is. A new formatter per call means no DecimalFormat instance is shared between
        // threads.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        return decimalFormat.format(amount);
    }

    /**
     * Whether this app may start the package installer for a downloaded APK. From Android O the
     * user grants it per app ("install unknown apps"); before that no per-app grant exists.
     */
    public static boolean hassInstallPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return activity.getPackageManager().canRequestPackageInstalls();
        return true;
    }

    /**
     * A title-less dialog showing layoutId (which holds tv_message and btn_close, as
     * message_dialog does) with message as its text. btn_close dismisses it. The caller shows it.
     */
    public static Dialog makeDialog(Context context, int layoutId, String message) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);

        // findViewById returns null when the layout lacks tv_message or btn_close, and the next
        // call on it then throws NullPointerException.
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        tvMessage.setTypeface(ResourcesCompat.getFont(context, R.font.yekan_bakh_regular));
        tvMessage.setText(message);

        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * True unless one of the running foreground processes belongs to this app's package.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; the app then counts as in the background.
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // Only IMPORTANCE_FOREGROUND counts, so a process that is merely visible still
                // yields true. The loops do not stop at the first match.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }
}
