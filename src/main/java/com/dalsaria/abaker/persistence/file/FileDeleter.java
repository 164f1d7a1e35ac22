/*
 * Deletes a publication's folder, found by joining the magazines directory, the platform separator
 * and the publication name. Two overloads delete on the calling thread and only log the outcome.
 * The third starts a new thread and reports the boolean result, or any exception thrown, to a
 * Results callback. All three are synchronized on the instance, but for the threaded overload that
 * lock covers only starting the thread, not the deletion itself.
 */
package com.dalsaria.abaker.persistence.file;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;

public class FileDeleter {

	private Context context;

	public FileDeleter(Context context) {
		this.context = context;
	}

	public synchronized void deletePublicationFiles(String publicationName) {

		if (Configuration.deleteDirectory(Configuration.getMagazinesDirectory(context.getApplicationContext()) + File.separator
				+ publicationName)) {
			Log.d(getClass().toString(), "Delete process finished successfully.");
		} else {
			Log.e(getClass().toString(), "Could not delete directory: " + publicationName);
		}

	}

	public synchronized void deletePublicationFiles(Publication publication) {
		deletePublicationFiles(publication.getName());
	}

	public synchronized void deletePublicationFiles(Publication publication, final Results<Boolean> results) {
		final String filepath = Configuration.getMagazinesDirectory(context.getApplicationContext()) + File.separator + publication.getName();

		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					results.result(Configuration.deleteDirectory(filepath));
				} catch (Exception e) {
					results.exception(e);
				}
			}

		};

		new Thread(task).start();

	}

}
