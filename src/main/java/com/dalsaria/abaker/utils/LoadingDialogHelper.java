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
        // When the activity is finishing or destroyed, nothing is dismissed and the dialog
        // reference is kept.
        if (dialog == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
