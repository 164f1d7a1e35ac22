package com.dalsaria.abaker.unzipper;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.SecurityHelper;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.io.IOException;

/**
 * Prepares a downloaded issue for reading. Parameters: the downloaded file's path and the issue's
 * folder name. A package is extracted into that folder of the magazines directory (and deleted); a
 * PDF, already saved in that folder, is stored as its encrypted .pub copy and the .pdf removed.
 * Ends with "SUCCESS" or "ERROR".
 */
public class UnzipperTask extends AsyncTask<String, Long, String> {

    private static final String LOG_TAG = UnzipperTask.class.getSimpleName();

    private GindActivity activity;
    private GindMandator mandator;
    private int taskId;
    private boolean isPdf;

    public UnzipperTask(GindActivity activity, GindMandator mandator, int taskId, boolean isPdf) {
        this.activity = activity;
        this.mandator = mandator;
        this.taskId = taskId;
        this.isPdf = isPdf;
    }

    @Override
    protected String doInBackground(String... params) {
        String archivePath = params[0];
        String folderName = params[1];
        try {
            if (isPdf) {
                File pdfFile = new File(archivePath);
                if (!pdfFile.exists()) {
                    return "ERROR";
                }
                SecurityHelper.convertToPubFile(pdfFile, EncryptFileType.PDF);
                pdfFile.delete();
            } else {
                MagazineUnzipper.extract(archivePath,
                        Configuration.getMagazinesDirectory(activity) + File.separator + folderName);
            }
            return "SUCCESS";
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot unpack " + archivePath, e);
            return "ERROR";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mandator.postExecute(taskId, result);
    }
}
