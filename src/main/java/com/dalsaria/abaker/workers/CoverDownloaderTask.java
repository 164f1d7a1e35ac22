/*
 * Downloads a cover image from the URL given at construction into the given file path on a
 * background thread. Afterwards it notifies the mandator with this task's id and a "SUCCESS"
 * marker. The arguments passed to execute are not read.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class CoverDownloaderTask extends AsyncTask<String, Long, String> {

    private GindMandator mandator;
    private int taskId;
    private String downloadPath;
    private String downloadUrl;
    Context context;

    public CoverDownloaderTask(Context context, GindMandator mandator, int taskId,String downloadPath, String downloadUrl) {
        this.mandator = mandator;
        this.context = context;
        this.taskId = taskId;
        this.downloadPath = downloadPath;
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected String doInBackground(String... params) {

        File destination = new File(downloadPath);
        try {
            // Connect and read timeouts are both 2000 ms. FileUtils creates missing parent
            // directories and overwrites an existing file.
            FileUtils.copyURLToFile(new URL(downloadUrl), destination, 2000, 2000);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return downloadPath;
    }

    @Override
    protected void onProgressUpdate(Long... downloads) {
    }

    @Override
    protected void onPostExecute(String fileName) {
        if (fileName != null) {
            mandator.postExecute(taskId, new String[]{"SUCCESS"});
        }
    }

}
