/*
 * Posts a system notification that, when tapped, opens GindActivity with the notification message
 * in its START_DOWNLOAD extra.
 */
package com.dalsaria.abaker.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalsaria.abaker.gind.GindActivity;

import pl.telleria.multikiosk.R;

public class NotificationSender {

    /**
     * Every notification uses this one id, so a new one replaces any previous notification still
     * shown.
     */
    public final static int NOTIFICATION_ID = 1;

    public static void sendNotification(Context context, String title, String message) {
        //get a NotificationManager, handle on system service
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, GindActivity.class);
        intent.putExtra("START_DOWNLOAD", message);

        // With request code 0 and FLAG_UPDATE_CURRENT the same pending intent is reused and its
        // extras replaced, so a tap on the shown notification delivers the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //get a NotificationCompat builder
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        //configure nessesary parameter for builder
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        // The big-text style shows the whole message when expanded; the content text is the
        // collapsed line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);

        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        manager.notify(NOTIFICATION_ID, notification);
    }
}
