package com.dalsaria.abaker.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.utils.ApiHelper;

import java.io.File;

/**
 * Downloads one file into destDir through the system download manager and follows it until it
 * ends. Progress goes to the mandator as (percent, bytes so far); the end as "SUCCESS" with the
 * saved file's path, or "ERROR" when the download fails; a cancelled one ends silently. Running downloads are
 * registered in DownloadsInProgress by file name, so any instance for the same file name can tell
 * whether it runs and cancel it.
 */
public class DownloaderTask extends AsyncTask<String, Long, String[]> {

    private static final String LOG_TAG = DownloaderTask.class.getSimpleName();
    private static final long POLL_INTERVAL_MS = 300;
    private static final long NO_DOWNLOAD = -1;

    private GindActivity activity;
    private GindMandator mandator;
    private int taskId;
    private String url;
    private String fileName;
    private String title;
    private String description;
    private String destDir;
    private int notificationVisibility;
    private DownloadManager downloadManager;
    private volatile long downloadId = NO_DOWNLOAD;
    private volatile boolean cancelled = false;

    public DownloaderTask(GindActivity activity, GindMandator mandator, int taskId, String url, String fileName,
                          String title, String description, String destDir, int notificationVisibility) {
        this.activity = activity;
        this.mandator = mandator;
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.destDir = destDir;
        this.notificationVisibility = notificationVisibility;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * True while a download of this file name runs, whichever instance started it.
     */
    public boolean isDownloading() {
        return DownloadsInProgress.INSTANCE.isBeingDownloaded(fileName);
    }

    /**
     * Stops the running download of this file name, whichever instance started it; that task then
     * reports no result.
     */
    public void cancelDownload() {
        DownloaderTask running = DownloadsInProgress.INSTANCE.get(fileName);
        if (running != null) {
            running.stop();
        }
    }

    void setMandator(GindMandator mandator) {
        this.mandator = mandator;
    }

    private void stop() {
        DownloadsInProgress.INSTANCE.remove(fileName, this);
        cancelled = true;
        cancel(false);
        if (downloadId != NO_DOWNLOAD) {
            downloadManager.remove(downloadId);
        }
    }

    @Override
    protected void onPreExecute() {
        // Registered before the background work starts, so a check right after execute already
        // sees the download.
        DownloadsInProgress.INSTANCE.add(fileName, this);
    }

    @Override
    protected String[] doInBackground(String... params) {
        File destination = new File(destDir, fileName);
        destination.getParentFile().mkdirs();
        // A file left by an earlier attempt would make the download manager fail.
        if (destination.exists()) {
            destination.delete();
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            ApiHelper.headerBuilder(request, activity);
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(notificationVisibility);
            request.setDestinationUri(Uri.fromFile(destination));
            downloadId = downloadManager.enqueue(request);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(LOG_TAG, "Cannot start downloading " + url, e);
            return new String[]{"ERROR"};
        }
        if (cancelled) {
            downloadManager.remove(downloadId);
            return new String[]{"ERROR"};
        }
        return followDownload(destination);
    }

    private String[] followDownload(File destination) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        while (!cancelled) {
            Cursor cursor = downloadManager.query(query);
            try {
                // No row left means the download was removed.
                if (cursor == null || !cursor.moveToFirst()) {
                    Log.w(LOG_TAG, "Download removed: " + fileName);
                    return new String[]{"ERROR"};
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    return new String[]{"SUCCESS", destination.getAbsolutePath()};
                }
                if (status == DownloadManager.STATUS_FAILED) {
                    Log.w(LOG_TAG, "Download failed: " + fileName);
                    downloadManager.remove(downloadId);
                    return new String[]{"ERROR"};
                }
                long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // The total is unknown (-1) until the server answers.
                publishProgress(totalBytes > 0 ? bytesSoFar * 100 / totalBytes : 0L, bytesSoFar);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return new String[]{"ERROR"};
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        mandator.updateProgress(taskId, progress);
    }

    @Override
    protected void onPostExecute(String[] result) {
        DownloadsInProgress.INSTANCE.remove(fileName, this);
        mandator.postExecute(taskId, result);
    }
}
