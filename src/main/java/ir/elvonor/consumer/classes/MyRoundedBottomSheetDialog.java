/*
 * Rounded bottom sheet dialog that, on API 21 and above, lets its window draw behind the
 * navigation bar and decides per instance whether its content is padded clear of that bar.
 */
package ir.elvonor.consumer.classes;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog;

import ir.elvonor.consumer.R;

public class MyRoundedBottomSheetDialog extends RoundedBottomSheetDialog {
    private boolean showNavigation;

    public MyRoundedBottomSheetDialog(Context context, boolean showNavigation) {
        super(context);
        this.showNavigation = showNavigation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With showNavigation true, the coordinator and container fit system windows and so pad
        // for the translucent navigation bar; with false, the content runs beneath it.
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.coordinator).setFitsSystemWindows(showNavigation);
            findViewById(R.id.container).setFitsSystemWindows(showNavigation);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
