// Stand-in for the rounded bottom sheet library (com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog),
// which no registry serves here. Material's BottomSheetDialog does all the work; the app only
// subclasses it (classes/MyRoundedBottomSheetDialog) through the (Context) constructor.
package com.deishelon.roundedbottomsheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RoundedBottomSheetDialog extends BottomSheetDialog {

    /**
     * A plain BottomSheetDialog, without the library's rounded corners.
     */
    public RoundedBottomSheetDialog(Context context) {
        super(context);
    }
}
