/*
 * Shows a notification from a JSON payload and then posts a RefreshShelfMessageEvent on the
 * default EventBus.
 */
package com.dalsaria.abaker.gcm;

import android.content.Context;

import com.dalsaria.abaker.model.RefreshShelfMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardNotificationSender {

    public static void sendNotification(Context context, JSONObject data) throws JSONException {
        // Missing title or message keys leave empty strings, so a payload with neither still shows
        // a blank notification and posts the refresh.
        String title = "";
        String message = "";

        if(data.has("title")) {
            title = data.getString("title");
        }

        if(data.has("message")) {
            message = data.getString("message");
        }

        NotificationSender.sendNotification(context, title, message);
        EventBus.getDefault().post(new RefreshShelfMessageEvent());
    }
}
