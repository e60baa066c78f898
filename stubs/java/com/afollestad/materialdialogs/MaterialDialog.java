// Stand-in for the material-dialogs library's MaterialDialog (com.afollestad.materialdialogs.MaterialDialog);
// the served 0.9.6.0 is built on the old support library and can't load beside androidx. Written
// from the app's calls: new MaterialDialog.Builder(context) with either customView(view, false)
// [.cancelable(false)] .build(), or backgroundColor/title/titleGravity/content/contentGravity/
// titleColor/contentColor/positiveText/positiveColor/onPositive(..).show(). The dialog is a plain
// android.app.Dialog: a custom view is its whole content; otherwise it shows the title, the content
// text and the positive button, whose click calls onPositive and then dismisses the dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        // A custom view fills the whole dialog here, so a title, text or button set on the builder
        // is not shown; the library keeps them around the custom view.
        if (builder.customView != null) {
            setContentView(builder.customView);
        } else {
            setContentView(makeContent(builder));
        }
    }

    private View makeContent(Builder builder) {
        Context context = builder.context;
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(builder.backgroundColor);

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTextColor(builder.titleColor);
            title.setGravity(builder.titleGravity.gravity);
            root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setTextColor(builder.contentColor);
            content.setGravity(builder.contentGravity.gravity);
            content.setPadding(0, padding / 2, 0, 0);
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (builder.positiveText != null) {
            TextView positive = new TextView(context);
            positive.setText(builder.positiveText);
            positive.setTextSize(16);
            positive.setTextColor(builder.positiveColor);
            positive.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            positive.setOnClickListener(v -> {
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, DialogAction.POSITIVE);
                }
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            params.topMargin = padding / 2;
            root.addView(positive, params);
        }
        return root;
    }

    public static class Builder {
        private final Context context;
        private View customView;
        private boolean cancelable = true;
        private int backgroundColor = Color.WHITE;
        private CharSequence title;
        private GravityEnum titleGravity = GravityEnum.START;
        private int titleColor = Color.BLACK;
        private CharSequence content;
        private GravityEnum contentGravity = GravityEnum.START;
        private int contentColor = Color.DKGRAY;
        private CharSequence positiveText;
        private int positiveColor = Color.parseColor("#1565C0");
        private SingleButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        /** The app always passes wrapInScrollView false: the view is used as it is. */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
