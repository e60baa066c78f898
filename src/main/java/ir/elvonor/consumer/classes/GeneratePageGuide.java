/*
 * Wires a page-help icon to a dialog. The constructor finds or adds the icon, binds its click to
 * showHelp, and for a Lottie icon loops the animation with a pause between runs. showHelp builds a
 * fresh info_dialog view on each tap, fills it from pageDetails, and stores the dialog in
 * messageDialog so the close button can dismiss it.
 */
package ir.elvonor.consumer.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.andexert.library.RippleView;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

import ir.elvonor.consumer.R;

/**
 * Gives a screen its page help. pageDetails is the object CreatePageDetailsFile builds; its "Help"
 * HTML is shown in info_dialog when the page's info icon is tapped. The icon is the page's own
 * lot_info view when its layout has one (the Lottie icon of the menu, replayed 1.5 s after each
 * run), otherwise a small help button (page_guide_info) added over the top-left corner of the
 * activity's content.
 */
public class GeneratePageGuide {
    /**
     * The most recently built help dialog. Each dialog's close button dismisses whatever this
     * refers to when it is tapped.
     */
    private MaterialDialog messageDialog;

    public GeneratePageGuide(JSONObject pageDetails, Activity activity) {
        View infoView = activity.findViewById(R.id.lot_info);
        if (infoView == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The content view is passed only for layout params (attachToRoot false). The icon is
            // then added as the last child, so it is drawn above the existing content.
            infoView = activity.getLayoutInflater().inflate(R.layout.page_guide_info, content, false);
            content.addView(infoView);
        }

        // pageDetails is captured, so each tap reads its "Help" value at that moment.
        infoView.setOnClickListener(view -> showHelp(pageDetails, activity));

        if (infoView instanceof LottieAnimationView) {
            LottieAnimationView lotInfo = (LottieAnimationView) infoView;
            Handler handler = new Handler(Looper.getMainLooper());
            lotInfo.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stops the finished run before posting the replay. Each replay ends here
                    // again, so the icon repeats once per run plus 1.5 s.
                    lotInfo.cancelAnimation();
                    handler.postDelayed(lotInfo::playAnimation, 1500);
                }
            });
        }
    }

    /**
     * A missing "Help" field is printed and the dialog opens with empty content.
     */
    private void showHelp(JSONObject pageDetails, Activity activity) {
        // Inflated with a null parent, so the root layout params of info_dialog are ignored and
        // customView places the view.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
        RippleView btnClose = dialogView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        TextView tvHeaderText = dialogView.findViewById(R.id.tv_header_text);
        tvHeaderText.setText("راهنمای صفحه جاری");

        JustifiedTextView tvContent = dialogView.findViewById(R.id.tv_title);
        tvContent.setTypeface(ResourcesCompat.getFont(activity, R.font.yekan_bakh_regular));
        try {
            // The help text is HTML; fromHtml turns its tags into spans, which the SPANNABLE
            // buffer type keeps.
            tvContent.setText(HtmlCompat.fromHtml(pageDetails.getString("Help"), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        messageDialog = new MaterialDialog.Builder(activity).customView(dialogView, false).build();
        // A transparent window background leaves only info_dialog's own drawing visible.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();
    }
}
