/*
 * Checks how the app starts. With the network up, the main screen fills its placeholder with
 * shelves. Offline, with no cached shelf, the splash shows the empty-shelf dialog, and its OK
 * button finishes the splash. If the splash finishes before the offline load fails, no dialog
 * appears. Both offline tests restore the network in finally, so no later test starts offline.
 */
package com.dalsaria.abaker.start;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartJobTest extends AppTestBase {

    @Test
    public void startShowsOnboardingThenTheServersShelves() {
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        // After startApp, the placeholder must hold two shelf views.
        assertEquals(2, shelves.getChildCount());
    }

    /** The device has no network (every connection is refused) and no shelf was cached before. */
    @Test
    public void withoutAShelfTheSplashShowsItsDialogAndOkCloses() {
        AppHost.setOnline(false);
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // The load fails asynchronously, so the test polls while the main looper runs until
            // the dialog is showing.
            AppHost.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(start.getString(R.string.start_activity_empty_multi_shelf),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the button's click handling run before finishing is checked.
            AppHost.idle(100);
            assertTrue(start.isFinishing());
        } finally {
            AppHost.setOnline(true);
        }
    }

    /** The user closes the splash, offline, before the load has failed. */
    @Test
    public void aLoadFailingAfterTheSplashIsClosedShowsNoDialog() {
        AppHost.setOnline(false);
        try {
            // Created and started but not resumed, so the test can finish the splash before resume
            // starts the load.
            ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).create().start();
            start.get().finish();
            start.resume();
            // Two seconds give the refused connection time to fail and its callback time to run.
            AppHost.idle(2000);
            // Passes whether no dialog was ever created or one exists but is not showing.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.setOnline(true);
        }
    }
}
