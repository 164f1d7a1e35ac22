package com.dalsaria.abaker.client;

/**
 * Receives the progress and the results of background tasks. The task id tells the receiver which
 * of its tasks reports.
 */
public interface GindMandator {

    void postExecute(int taskId, String... results);

    void updateProgress(int taskId, Long... progress);
}
