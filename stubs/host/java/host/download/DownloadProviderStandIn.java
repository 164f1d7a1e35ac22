// Stand-in for Android's download provider (package com.android.providers.downloads, the service
// behind android.app.DownloadManager), for the start command and tests; not part of the app.
// Robolectric's ShadowDownloadManager only records enqueued requests. install() makes the provider
// package known and enabled; performPending() (or the thread start() runs) performs each request
// not yet taken: HTTP GET with its headers into its destination file, status and byte counts
// visible through DownloadManager.query(), then ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID,
// as the real provider sends for a finished or failed download. A request removed while it runs
// is dropped with its file and no broadcast.
package host.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

public final class DownloadProviderStandIn {

    public static final String PROVIDER_PACKAGE = "com.android.providers.downloads";
    private static final int TIMEOUT_MS = 20000;

    private final Application app;
    private final DownloadManager downloadManager;
    private final ShadowDownloadManager shadow;
    private volatile Thread performer;

    private DownloadProviderStandIn(Application app) {
        this.app = app;
        downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadow = Shadow.extract(downloadManager);
    }

    /** Makes the provider package installed and enabled; call on the main thread. */
    public static DownloadProviderStandIn install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PROVIDER_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PROVIDER_PACKAGE;
        info.applicationInfo.enabled = true;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setApplicationEnabledSetting(PROVIDER_PACKAGE,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        return new DownloadProviderStandIn(app);
    }

    /** Performs, on the calling thread and one after another, every request not taken yet. */
    public int performPending() {
        List<Long> ids = new ArrayList<>();
        List<DownloadManager.Request> requests = new ArrayList<>();
        synchronized (ShadowDownloadManager.class) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query());
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == 0) {
                    long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                    DownloadManager.Request request = shadow.getRequest(id);
                    shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
                    ids.add(id);
                    requests.add(request);
                }
            }
            cursor.close();
        }
        for (int i = 0; i < ids.size(); i++) perform(ids.get(i), requests.get(i));
        return ids.size();
    }

    /** Starts a background thread that performs new requests as they are enqueued. */
    public synchronized void start() {
        if (performer != null) return;
        performer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (performer == Thread.currentThread()) {
                    performPending();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "DownloadProviderStandIn");
        performer.setDaemon(true);
        performer.start();
    }

    public synchronized void stop() {
        Thread thread = performer;
        performer = null;
        if (thread != null) thread.interrupt();
    }

    private void perform(long id, DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest state = shadowOf(request);
        File file = new File(state.getDestination().getPath());
        int status = DownloadManager.STATUS_FAILED;
        HttpURLConnection connection = null;
        try {
            update(state, DownloadManager.STATUS_RUNNING, -1, 0);
            connection = (HttpURLConnection) new URL(state.getUri().toString()).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Pair<String, String> header : state.getRequestHeaders()) {
                connection.addRequestProperty(header.first, header.second);
            }
            if (connection.getResponseCode() / 100 == 2) {
                long total = connection.getContentLengthLong();
                update(state, DownloadManager.STATUS_RUNNING, total, 0);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (shadow.getRequest(id) != request) break;
                        out.write(buffer, 0, read);
                        done += read;
                        update(state, DownloadManager.STATUS_RUNNING, total, done);
                    }
                }
                if (shadow.getRequest(id) == request) {
                    update(state, DownloadManager.STATUS_SUCCESSFUL, total < 0 ? done : total, done);
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
            }
        } catch (IOException e) {
            // reported as STATUS_FAILED below
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (shadow.getRequest(id) != request) {
            file.delete();
            return;
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            file.delete();
            update(state, DownloadManager.STATUS_FAILED, state.getTotalSize(), 0);
        }
        final Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        complete.setPackage(app.getPackageName());
        complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(complete);
            }
        });
    }

    /** Under the shadow's lock, so a query() on another thread sees the new values. */
    private static void update(ShadowDownloadManager.ShadowRequest state, int status, long total, long done) {
        synchronized (ShadowDownloadManager.class) {
            state.setTotalSize(total);
            state.setBytesSoFar(done);
            state.setStatus(status);
        }
    }

    private static ShadowDownloadManager.ShadowRequest shadowOf(DownloadManager.Request request) {
        return Shadow.extract(request);
    }
}
