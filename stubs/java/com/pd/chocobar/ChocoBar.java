// Stand-in for the ChocoBar library (com.pd.chocobar.ChocoBar), which no registry serves here.
// Written from the app's calls: ChocoBar.builder().setActivity(..)[.setView(..)].setActionText(..)
// .setDuration(..).red()/green()/orange().show(). The message is shown in a material Snackbar, on
// the given view or else on the activity's content view.
package com.pd.chocobar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

public class ChocoBar {

    private static final Set<Snackbar> SHOWN = new HashSet<>();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private View view;
        private String text;
        private int textRes;
        private int duration = Snackbar.LENGTH_SHORT;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setActionText(String text) {
            this.text = text;
            return this;
        }

        public Builder setActionText(int textRes) {
            this.textRes = textRes;
            return this;
        }

        /** Milliseconds, or a Snackbar LENGTH_* constant (-2 stays up until dismissed). */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Snackbar red() {
            return make(Color.parseColor("#D32F2F"));
        }

        public Snackbar green() {
            return make(Color.parseColor("#388E3C"));
        }

        public Snackbar orange() {
            return make(Color.parseColor("#F57C00"));
        }

        private Snackbar make(int backgroundColor) {
            View parent = view != null ? view : activity.findViewById(android.R.id.content);
            String message = text != null ? text : activity.getString(textRes);
            Snackbar snackbar = Snackbar.make(parent, message, duration);
            snackbar.setBackgroundTint(backgroundColor);
            snackbar.setTextColor(Color.WHITE);
            // Material's queue holds a bar only weakly, and callers drop it after show(): keep it
            // until it is dismissed, so that a bar queued behind another is not lost.
            SHOWN.add(snackbar);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar bar, int event) {
                    SHOWN.remove(bar);
                }
            });
            return snackbar;
        }
    }
}
