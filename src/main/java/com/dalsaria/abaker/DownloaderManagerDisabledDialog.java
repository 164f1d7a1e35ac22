/*
 * Builds an alert with a fixed English title and message and two buttons. The positive button
 * opens the system app-details settings page for the download manager's package, and the negative
 * one, labelled with the localized cancel text, only closes the dialog.
 */
package com.dalsaria.abaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import pl.telleria.multikiosk.R;

/**
 * Tells the user that the system download manager, which downloads the issues, is disabled, and
 * offers its settings screen, where it can be enabled again.
 */
public class DownloaderManagerDisabledDialog extends AlertDialog {

    /**
     * The package name is put after "package:" to form the URI that the app-details settings
     * screen expects.
     */
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";
    private static final String TITLE = "Download Manager";
    private static final String MESSAGE = "The system Download Manager is disabled, so issues cannot be downloaded. "
            + "Enable it in its settings and try again.";
    private static final String SETTINGS = "Settings";

    public DownloaderManagerDisabledDialog(final Context context) {
        super(context);
        setTitle(TITLE);
        setMessage(MESSAGE);
        setButton(BUTTON_POSITIVE, SETTINGS, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
                // The context given may not be an activity, and starting an activity from a
                // non-activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // A null listener makes the button just dismiss the dialog. The cast picks the
        // OnClickListener overload of setButton, because a bare null would be ambiguous against
        // the Message overload.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }
}
