/*
 * Drives the app's push path for background issue downloads, and the notification settings that
 * gate it, under Robolectric. The first test downloads an issue from the screen behind the first
 * carousel card. It then delivers background-download pushes through the notification extender
 * service, first with the download preference off and then on, and counts the requests the shadow
 * DownloadManager has received. The second test calls NotificationConfiguration.init after each
 * change of preference or active network and then reads its static flags, so each init call has to
 * come after the change it is meant to see. The helpers find the issue's thumb, open a preferences
 * editor, count requests, and build and deliver the push.
 */
package com.dalsaria.abaker.gcm;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.UUID;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushDownloadJobsTest extends AppTestBase {

    /**
     * Issue name used both for the thumb lookup and for the push payload; the first test expects
     * the first carousel card's screen to list an issue with this name.
     */
    private static final String ISSUE = "courier_2024_05_05";

    @Test
    public void backgroundDownloadPushDownloadsTheIssueAgainOnlyWhenThePreferencesAllowIt() throws Exception {
        // Opens the first card of the first shelf; the thumb is then looked up in the
        // application's list, and the test waits for it because that list fills asynchronously.
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        RecyclerView daily = shelves.getChildAt(0).findViewById(R.id.carouselRecyclerView);
        clickAndFollow(main, daily.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view));
        NewsstandApplication app = (NewsstandApplication) RuntimeEnvironment.getApplication();
        AppHost.waitUntil("the issue's thumb", () -> thumb(app) != null);
        MagazineThumb thumb = thumb(app);
        thumb.findViewById(R.id.btnDownload).performClick();
        AppHost.waitUntil("the downloaded issue", thumb::isReadable);
        // One request after the first download is the baseline that the later counts are compared
        // with.
        assertEquals(1, downloadRequests(app));

        // With the download preference off, the push is handled but no request is added and the
        // thumb shows no progress; push returns only once the service has stopped itself, so the
        // check can follow at once.
        settings(app).putBoolean("pref_receive_notifications_download", false).commit();
        push(app, ISSUE);
        assertEquals(1, downloadRequests(app));
        assertEquals(View.GONE, thumb.findViewById(R.id.progress_ui).getVisibility());

        settings(app).putBoolean("pref_receive_notifications_download", true).commit();
        push(app, ISSUE);
        // With the preference back on, the request is added asynchronously, so the count is waited
        // for rather than asserted; it moves from 1 to 2 because the earlier request is still
        // counted.
        AppHost.waitUntil("the second download request", () -> downloadRequests(app) == 2);
        // The second download is taken as finished when the progress UI is hidden again and the
        // actions UI is visible.
        AppHost.waitUntil("the downloaded issue again", () ->
                thumb.findViewById(R.id.progress_ui).getVisibility() == View.GONE
                        && thumb.findViewById(R.id.actions_ui).getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadsFollowTheNotificationPreferencesAndTheWiFiOnlySetting() {
        // Starts on mobile data with default preferences, where all three flags are true; each
        // later step changes one thing and calls init again before reading the static flags.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype 0, available, and state, giving a
        // connected Wi-Fi network; the mobile one below differs only in type.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);

        NotificationConfiguration.init(app);
        assertTrue(NotificationConfiguration.RECEIVE_NOTIFICATIONS);
        assertTrue(NotificationConfiguration.RECEIVE_NOTIFICATIONS_DOWNLOAD);
        assertTrue(NotificationConfiguration.CAN_DOWNLOAD);

        // Turning both notification preferences off clears the two matching flags; commit writes
        // synchronously, so init already reads the new values.
        settings(app).putBoolean("pref_receive_notifications", false)
                .putBoolean("pref_receive_notifications_download", false).commit();
        NotificationConfiguration.init(app);
        assertFalse(NotificationConfiguration.RECEIVE_NOTIFICATIONS);
        assertFalse(NotificationConfiguration.RECEIVE_NOTIFICATIONS_DOWNLOAD);

        // Wi-Fi-only on mobile data makes CAN_DOWNLOAD false; switching to connected Wi-Fi makes
        // it true, and a disconnected Wi-Fi network makes it false again.
        settings(app).putBoolean("pref_receive_notifications_download_only_wifi", true).commit();
        NotificationConfiguration.init(app);
        assertFalse(NotificationConfiguration.CAN_DOWNLOAD);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        NotificationConfiguration.init(app);
        assertTrue(NotificationConfiguration.CAN_DOWNLOAD);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        NotificationConfiguration.init(app);
        assertFalse(NotificationConfiguration.CAN_DOWNLOAD);
        // A null active network stands for no connection at all; init has to return CAN_DOWNLOAD
        // false here without failing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NotificationConfiguration.init(app);
        assertFalse(NotificationConfiguration.CAN_DOWNLOAD);
    }

    /**
     * Linear search of the application's thumb list by issue name; it returns null while the issue
     * is not yet listed, which the first test's wait relies on.
     */
    private static MagazineThumb thumb(NewsstandApplication app) {
        List<MagazineThumb> thumbs = app.getMagazinesThumbList();
        for (MagazineThumb thumb : thumbs) {
            if (ISSUE.equals(thumb.getMagazine().getName())) {
                return thumb;
            }
        }
        return null;
    }

    private static SharedPreferences.Editor settings(Context app) {
        // Each caller has to commit the returned editor; commit is used so the value is stored
        // before the next step runs.
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private static int downloadRequests(Context app) {
        // Counts every request queued on the shadow DownloadManager since the test began, not just
        // those since the last call.
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    /**
     * Hands a OneSignal push to the app as OneSignal's receiver does: the extender service is found
     * by its manifest action, given the push bundle as "json_payload", and run until it stops.
     */
    private static void push(Context app, String issue) throws Exception {
        // The app's data sits under key a of the custom object, next to a random i so each push is
        // distinct; custom is then stored as a string inside the bundle.
        JSONObject data = new JSONObject().put("type", "background-download").put("issueName", issue);
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data);
        JSONObject bundle = new JSONObject().put("alert", "New issue").put("custom", custom.toString());

        // setPackage limits the lookup to this app; the assertion checks that the first match is
        // SignalNotificationExtender before the intent is pinned to that component.
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(SignalNotificationExtender.class.getName(), services.get(0).serviceInfo.name);
        intent.setComponent(new ComponentName(app, services.get(0).serviceInfo.name));
        intent.putExtra("json_payload", bundle.toString());
        // Seconds since the epoch, obtained by integer division of the millisecond clock.
        intent.putExtra("timestamp", System.currentTimeMillis() / 1000);

        // Creates the service and delivers the intent with start id 1; it is destroyed only after
        // it has stopped itself, so the caller sees a finished push.
        ServiceController<SignalNotificationExtender> service =
                Robolectric.buildService(SignalNotificationExtender.class, intent).create().startCommand(0, 1);
        AppHost.waitUntil("the notification handled", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
