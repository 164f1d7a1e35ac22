package com.dalsaria.abaker.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Single-instance holder for one progress dialog shared across activities.
 */
public enum LoadingDialogHelper {

    INSTANCE;

    private ProgressDialog dialog;

    public void showLoadingDialog(Activity activity, String message) {
        // Showing a dialog on a finishing or destroyed activity throws, so the call is ignored in
        // that case.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        //just in case if still some dialog is not closed
        dismissLoadingDialog(activity);

        // The dialog is not cancelable, so it stays until dismissLoadingDialog is called.
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();

    }

    public void dismissLoadingDialog(Activity activity) {
        // A finishing activity, or one in its onDestroy, still has the dialog's window. Only a
        // window the system already removed with a destroyed activity is left alone.
        if (dialog == null || activity == null || dialog.getWindow().getDecorView().getParent() == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
