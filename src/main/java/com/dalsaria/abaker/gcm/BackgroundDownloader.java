package com.dalsaria.abaker.gcm;

import android.util.Log;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.CheckDownloaderManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for background downloading when user got a right notification.
 */
public class BackgroundDownloader {


    private static final String LOG_TAG = BackgroundDownloader.class.getSimpleName();
    /**
     * Analyses JSON-serialized content of a background-sync notification and starts downloading specified issues.
     *
     * @param app      application context.
     * @param jsonData additional data that used to decide which issue should be downloaded.
     */
    public static void downloadRefreshedIssue(NewsstandApplication app, JSONObject jsonData) throws JSONException {
        // The static flags are read here, so NotificationConfiguration.init must run before this
        // method.
        if (autoDownloadingDisabled()) {
            return;
        }

        // A payload without issueName does nothing.
        if (jsonData.has("issueName")) {
            String issueName = jsonData.getString("issueName");

            List<MagazineThumb> thumbList = app.getMagazinesThumbList();
            thumbList.size();
            for (int i = 0; i < thumbList.size(); i++) {
                MagazineThumb thumb = thumbList.get(i);
                // Issues are matched by name, not title, and every matching thumb is checked
                // rather than only the first.
                if (thumb.getMagazine().getName().equals(issueName)) {
                    if (thumb.isReadable()) {
                        Log.d(LOG_TAG, "Automatically starting download of " + thumb.getMagazine().getName());
                        // When the download manager is disabled, the download is skipped without
                        // any log entry.
                        if(!CheckDownloaderManager.isDownloadManagerDisabled(app)) {
                            thumb.startPackageDownload();
                        }
                    }
                }
            }
        }
    }

    private static boolean autoDownloadingDisabled() {
        return !NotificationConfiguration.RECEIVE_NOTIFICATIONS_DOWNLOAD
                || !NotificationConfiguration.CAN_DOWNLOAD;
    }
}
