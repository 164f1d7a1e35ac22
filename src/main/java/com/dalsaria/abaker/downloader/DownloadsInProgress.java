package com.dalsaria.abaker.downloader;

import com.dalsaria.abaker.client.GindMandator;

import java.util.HashMap;
import java.util.Map;

/**
 * The running downloads, keyed by file name. Each one reports to the mandator held here, which a
 * rebuilt view can take over.
 */
public enum DownloadsInProgress {

    INSTANCE;

    private final Map<String, DownloaderTask> downloads = new HashMap<>();

    public synchronized boolean isBeingDownloaded(String fileName) {
        return downloads.containsKey(fileName);
    }

    public synchronized void changeMandator(String fileName, GindMandator mandator) {
        DownloaderTask task = downloads.get(fileName);
        if (task != null) {
            task.setMandator(mandator);
        }
    }

    synchronized void add(String fileName, DownloaderTask task) {
        downloads.put(fileName, task);
    }

    synchronized DownloaderTask get(String fileName) {
        return downloads.get(fileName);
    }

    /**
     * Removes the entry only while it still belongs to the given task, so a finished or cancelled
     * download never drops a newer one of the same file.
     */
    synchronized void remove(String fileName, DownloaderTask task) {
        if (downloads.get(fileName) == task) {
            downloads.remove(fileName);
        }
    }
}
