/*
 * Shows one non-cancelable alert with a single positive button, keeping it in a static field so
 * that a request arriving while it is still visible is dropped rather than queued or replacing it.
 */
package com.dalsaria.abaker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogNotificationHelper {

    private static AlertDialog notification;

    public static void showNotification(Context context,
                                        String title,
                                        String text,
                                        String buttonText,
                                        DialogInterface.OnClickListener positiveListener){

        if(notification != null && notification.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside touches leave it open and only the positive
        // button closes it.
        builder.setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(buttonText, positiveListener);
        notification = builder.create();
        notification.show();
    }
}
