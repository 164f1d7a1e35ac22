/*
 * doInBackground builds the issue's folder path and deletes it off the main thread. onPostExecute
 * then passes the result and the task id to the GindMandator, so the caller can match the result
 * to the task it started.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;

/**
 * Deletes the folder of the issue named by the parameter from the magazines directory and reports
 * "SUCCESS" or "ERROR".
 */
public class MagazineDeleteTask extends AsyncTask<String, Long, String> {

    private Context context;
    private GindMandator mandator;
    private int taskId;

    public MagazineDeleteTask(Context context, GindMandator mandator, int taskId) {
        // Keeps the application context, so a pending task does not hold a reference to an
        // activity.
        this.context = context.getApplicationContext();
        this.mandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String doInBackground(String... publicationNames) {
        String path = Configuration.getMagazinesDirectory(context) + File.separator + publicationNames[0];
        // Only the first parameter is used. A folder that does not exist also yields "ERROR",
        // because deleteDirectory returns false in that case.
        return Configuration.deleteDirectory(path) ? "SUCCESS" : "ERROR";
    }

    @Override
    protected void onPostExecute(String result) {
        mandator.postExecute(taskId, result);
    }
}
