package com.dalsaria.abaker.gcm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalsaria.abaker.NewsstandApplication;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for dealing with incoming notifications
 * that ask for a background download of an issue.
 */
public class SignalNotificationExtender extends NotificationExtenderService {

    private NewsstandApplication app;

    /**
     * Starts background downloading in a UI (main) thread
     *
     * @param jsonData additional data that used to decide which issue should be downloaded.
     */
    private void runBackgroundDownloaderOnUiThread(final JSONObject jsonData) {
        // The Thread object is only used as a Runnable, so its run() executes on the main thread
        // and no new thread is started.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A JSONException from the payload is only printed.
                    BackgroundDownloader.downloadRefreshedIssue(app, jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * on notification processing
     * method handling with notification that came to device
     *
     * @param osNotificationReceivedResult result
     * @return true if notification tells us to start downloading
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult osNotificationReceivedResult) {
        // The field is set before posting because the Runnable reads app later, on the main
        // thread.
        app = (NewsstandApplication) getApplicationContext();
        // Preferences and Wi-Fi state are re-read for every notification, so the downloader sees
        // current settings.
        NotificationConfiguration.init(app);

        try {
            JSONObject data = osNotificationReceivedResult.payload.additionalData;
            // Returning true tells OneSignal this notification was handled here and should not be
            // displayed. Any other type returns false and is shown normally.
            if (data.has("type") && "background-download".equals(data.getString("type"))) {
                runBackgroundDownloaderOnUiThread(data);
                return true;
            }
        } catch (Exception e) {
            Log.e("SimpleNotificationExt", "Exception occurred:" + e);
            return false;
        }
        return false;
    }
}
