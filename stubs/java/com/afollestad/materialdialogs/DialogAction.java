// Stand-in for the material-dialogs library's DialogAction (com.afollestad.materialdialogs.DialogAction);
// the served 0.9.6.0 is built on the old support library and can't load beside androidx. The app
// has only a positive button, so only POSITIVE is here.
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * The library's enum also has NEUTRAL and NEGATIVE.
     */
    POSITIVE
}
