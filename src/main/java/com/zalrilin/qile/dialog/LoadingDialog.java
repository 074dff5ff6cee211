/*
 * Keeps at most one non-cancelable progress dialog in a static field, guarded by the class lock.
 */
package com.zalrilin.qile.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog shown while the server is asked; it may be stopped from any thread. */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static synchronized void showLoadingDialog(Context context) {
        // A second show first dismisses the dialog already up, so two never stack.
        stopLoadingDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static synchronized void stopLoadingDialog() {
        // Stopping when nothing is shown does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
