// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry serves.
// Only the members the app calls; written from the app's callers. Each request is a real HTTP GET
// (HttpURLConnection, custom headers sent, redirects followed) on its own background thread; the
// body goes to the destination Uri's path. Listener calls run on the main thread. errorCode is the
// HTTP status, or -1 for an I/O failure. A cancelled download reports nothing and leaves no file.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each added request starts at once on a new daemon thread that streams the HTTP body to the
 * destination file and posts progress, completion or failure to the main looper. cancelAll sets
 * the cancelled flag on every download, interrupts it and drops it from the list. Each posted
 * callback checks that flag again before it runs, so no listener call follows a cancellation.
 */
public class ThinDownloadManager {

    private static final int TIMEOUT_MS = 20000;
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final List<Download> downloads = new CopyOnWriteArrayList<>();

    public ThinDownloadManager() {
    }

    public int add(DownloadRequest request) {
        Download download = new Download(nextId.getAndIncrement(), request);
        downloads.add(download);
        download.start();
        return download.id;
    }

    public void cancelAll() {
        for (Download download : downloads) {
            download.cancelled = true;
            download.interrupt();
        }
        downloads.clear();
    }

    private static class Download extends Thread {
        final int id;
        final DownloadRequest request;
        volatile boolean cancelled;

        Download(int id, DownloadRequest request) {
            super("ThinDownload-" + id);
            setDaemon(true);
            this.id = id;
            this.request = request;
        }

        @Override
        public void run() {
            File file = new File(request.destination.getPath());
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    failed(code, "HTTP " + code + " " + connection.getResponseMessage());
                    return;
                }
                long total = connection.getContentLengthLong();
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                long done = 0;
                int lastProgress = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Progress is a whole percent and is 0 when the length is unknown (-1).
                        // For example, 4096 of 16384 bytes gives 25, and a callback is posted only
                        // when this percent changes.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            progress(total, done, progress);
                        }
                    }
                }
                if (cancelled) {
                    file.delete();
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) request.listener.onDownloadComplete(id);
                    }
                });
            } catch (IOException e) {
                file.delete();
                failed(-1, e.toString());
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        private void progress(final long total, final long done, final int progress) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) request.listener.onProgress(id, total, done, progress);
                }
            });
        }

        private void failed(final int code, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) request.listener.onDownloadFailed(id, code, message);
                }
            });
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
