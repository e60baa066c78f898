// Stand-in for the material-dialogs library's GravityEnum (com.afollestad.materialdialogs.GravityEnum);
// the served 0.9.6.0 is built on the old support library and can't load beside androidx. Only the
// constant the app passes (START) is here.
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    /**
     * The library's enum also has CENTER and END.
     */
    START(Gravity.START);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
