/*
 * Runs a service whose worker thread logs once every five seconds until interrupted, driven by
 * four action strings sent to onStartCommand. FOREGROUND_ACTION posts an ongoing notification and
 * starts the worker, BACKGROUND_ACTION stops only the worker, and STOP_ACTION stops the worker,
 * removes the notification and ends the service. startTask and stopTask share the taskThread
 * field: onCreate prepares an unstarted thread, startTask starts it only when it is not already
 * running, and stopTask interrupts it and drops the reference so the next start builds a new one.
 */
package com.dalsaria.abaker.promotion2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsaria.abaker.main.MainActivity;

import pl.telleria.multikiosk.R;

public class ForegroundServices extends Service {

    private final String TAG = "ForegroundServices";

    /**
     * Notification id passed to startForeground, which requires a nonzero id.
     */
    public static final int SERVICES_ID = 64;

    public static final String START_ACTION = "ForegroundServicesStartAction";
    public static final String STOP_ACTION = "ForegroundServicesStopAction";
    public static final String BACKGROUND_ACTION = "ForegroundServicesBackgroundAction";
    public static final String FOREGROUND_ACTION = "ForegroundServicesForegroundAction";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Created but not started, so the first startTask finds a thread that is not alive and
        // starts it.
        taskThread = new Thread(new Task());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Each action is checked separately; an intent with no action or an unknown one does
        // nothing beyond logging.
        if (intent != null) {
            if(intent.getAction() != null) {
                if(intent.getAction().equals(START_ACTION)) {
                    Log.i(TAG, "START_ACTION");
                    // Starts the worker without calling startForeground, so this action posts no
                    // notification.
                    startTask();
                }
                if(intent.getAction().equals(STOP_ACTION)) {
                    Log.i(TAG, "STOP_ACTION");
                    stopTask();
                    // The true argument also removes the ongoing notification before stopSelf ends
                    // the service.
                    stopForeground(true);
                    stopSelf();
                }
                if(intent.getAction().equals(BACKGROUND_ACTION)) {
                    Log.i(TAG, "BACKGROUND_ACTION");
                    // Leaves the service and any notification in place; only the worker stops.
                    stopTask();
                }
                if(intent.getAction().equals(FOREGROUND_ACTION)) {
                    Log.i(TAG, "FOREGROUND_ACTION");
                    // Moves the service to the foreground with its ongoing notification before the
                    // worker is (re)started.
                    startForeground(SERVICES_ID, getNotification());
                    startTask();
                }
            }

        }
        // Every action returns the base Service default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Interrupts the worker so it does not outlive the service.
        stopTask();
    }

    private Thread taskThread;
    /**
     * Sleep between log lines, in milliseconds.
     */
    private long INTERVAL = 5000L;

    private synchronized void startTask() {
        Log.i(TAG, "start task");
        // A null reference left by stopTask is replaced; a thread already running is left alone,
        // so repeated start actions never run two workers.
        if(taskThread == null) {
            taskThread = new Thread(new Task());
        }
        if(!taskThread.isAlive()) {
            taskThread.start();
        }
    }

    private void stopTask() {
        Log.i(TAG, "stop task");
        if(taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
    }

    private class Task implements Runnable {

        public Task() {
            Log.i(TAG, "create new task");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Log.i(TAG, "Task work");
                    // An interrupt during this sleep, or one set before it, makes sleep throw,
                    // which ends the loop; that is the only way this run exits.
                    Thread.sleep(INTERVAL);
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "Task iterrupt exeption");
                e.printStackTrace();
            }
        }
    }

    private Notification getNotification() {
        // The launcher icon is decoded here and later scaled to 128 by 128 pixels for the large
        // icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK opens MainActivity in a fresh task, replacing any existing one,
        // when the notification is tapped.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Channels exist only from API 26; creating one with an id that already exists makes no
        // duplicate, and low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.kjtech.app.N1";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Channel One",
                    NotificationManager.IMPORTANCE_LOW
            );

            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE
            );
            notificationManager.createNotificationChannel(channel);
        }

        String CHANNEL_ID = "com.kjtech.app.N1";
        // Ongoing keeps the user from swiping the notification away; older versions ignore the
        // channel id.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Truiton Music Player")
                .setTicker("Truiton Music Player")
                .setContentText("My Music")
                .setOngoing(true)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .build();
    }
}
