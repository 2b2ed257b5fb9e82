/*
 * A single shared instance holds the most recently shown dialog, and hide dismisses only that one.
 * A second show before hide therefore leaves the first dialog open.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

/** The wait dialog shown while a request runs. */
public class ProgressDialogHelper {
    private static final ProgressDialogHelper instance = new ProgressDialogHelper();
    private ProgressDialog dialog;

    public static ProgressDialogHelper getInstance() {
        return instance;
    }

    public void show(Context context, String title, boolean cancelable) {
        dialog = ProgressDialog.show(context, title, "Please wait...", true, cancelable);
    }

    public void hide() {
        dialog.dismiss();
    }
}
