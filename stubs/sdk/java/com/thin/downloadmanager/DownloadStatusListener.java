// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry serves.
// Only the members the app implements; called on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
