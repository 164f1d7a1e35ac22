/*
 * Reports beacon connections and disconnections to the server through Retrofit and turns the reply
 * into app promotion state. For a CONNECTED call, a response marks the last logging successful
 * and, if PromotionHelper calls the returned promotion new, registers it in Promotion.STATE and
 * posts IN_PROMOTION on EventBus. A failed CONNECTED call marks logging unsuccessful, notifies the
 * user on the first attempt, and retries after RECONNECT_DELAY while the network is connected or
 * connecting. Each instance registers on the default EventBus and shows unclaimed NotificationData
 * events as system notifications.
 */
package com.dalsaria.abaker.beacons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.event.NewsstandStateEvent;
import com.dalsaria.abaker.model.BeaconLogData;
import com.dalsaria.abaker.model.NotificationData;
import com.dalsaria.abaker.model.PromotionContactResponse;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionHelper;
import com.dalsaria.abaker.promotion.PromotionType;
import com.dalsaria.abaker.start.StartActivity;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.utils.NetworkHelper;
import com.dalsaria.abaker.utils.StringUtils;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeaconsConnectionManager {

    private final String TAG = "BeaconConnectionManager";

    /**
     * Channel id and name are used only on Android O and later, where the channel is created
     * before notifying.
     */
    private static final String ERROR_BEACON_NOTIFICATION_CHANNEL_ID = "errorBeaconNotificationChannelId";
    private static final String ERROR_BEACON_NOTIFICATION_CHANNEL_NAME = "errorBeaconNotificationChannelName";

    /**
     * A fixed id makes each new notification replace the previous one.
     */
    private static final int NOTIFICATION_ID = 155115555;

    private BeaconsConnectionManager() {
    }

    private Context context;
    /**
     * Bound to the constructing thread's looper; retry actions are posted here.
     */
    private Handler offlineReconnectHandler = new Handler();

    public BeaconsConnectionManager(Context context) {
        this.context = context;
        // Registration lets onEvent receive the NoSubscriberEvent that EventBus posts for events
        // nobody subscribed to.
        EventBus.getDefault().register(this);
        
    }

    /**
     * wysyla do serwera informacje o rejestracji na danym beaconie
     *
     * @param iBeaconDevice
     */
    public synchronized void registerBeaconPromotion(IBeaconDevice iBeaconDevice) {
        Log.d(context, TAG,"Promotion", "registerBeacon {"+iBeaconDevice.getUniqueId()+"}");
        logBeaconPromotion(iBeaconDevice, BeaconStatus.CONNECTED, false);
    }

    public synchronized void unregisterBeaconPromotion(IBeaconDevice iBeaconDevice) {
        Log.d(context, TAG,"Promotion", "unregisterBeacon {"+iBeaconDevice.getUniqueId()+"}");
        logBeaconPromotion(iBeaconDevice, BeaconStatus.DISCONNECTED, false);
    }

    /**
     * Sends an empty DISCONNECTED log, clears the promotion state and posts OUT_PROMOTION without
     * waiting for the server's reply.
     */
    public synchronized void disconnectBeaconPromotion() {
        Log.d(context, TAG,"Promotion", "disconnectPromotion");
        logBeaconPromotion(null, BeaconStatus.DISCONNECTED, false);
        Promotion.STATE.isAppInPromotionState();
        Promotion.STATE.unregisterPromotion();
        EventBus.getDefault().post(new NewsstandStateEvent(NewsstandState.OUT_PROMOTION));
    }

    /**
     * Wysyła do serwera dane o połączeniu pomiędzy beacon-aplikacja
     * @param iBeaconDevice
     * @param beaconStatus
     * @param reconnect czy to ponawianie logowania (reconnect)
     */
    private void logBeaconPromotion(IBeaconDevice iBeaconDevice, BeaconStatus beaconStatus, boolean reconnect) {
        // Without a context nothing is sent and no callback runs.
        if (context == null) return;
        // Any exception while building or enqueueing is only logged; the flag is not changed and
        // no retry is scheduled.
        try {
            BeaconLogData beaconLogData = createBeaconDataForLog(iBeaconDevice);
            Call<PromotionContactResponse> promotionContactCall = ApiHelper
                    .getApi(context.getApplicationContext())
                    .sendBeaconConnected(context.getResources().getString(R.string.multiNewsstandID), beaconLogData);
            promotionContactCall.enqueue(new LogBeaconPromotionCallback(iBeaconDevice, beaconStatus, reconnect));
        } catch (Exception e) {
            Log.d("WTF", "" + e);
        }
    }

    /**
     * sprawdza promocje zwracaną z serwera
     * @param iBeaconDevice
     * @param promotionResponse
     */
    private void identityPromotionStatus(IBeaconDevice iBeaconDevice, PromotionContactResponse promotionResponse) {
        // Retrofit returns a null body for an unsuccessful HTTP status, so an error reply stops
        // here, as does a reply without a promotion id.
        if (promotionResponse == null || promotionResponse.getIdPromotion() == null) {
            Log.e(context, TAG,"Promotion", "unsuccessful identity Promotion Status");
            return;
        }

        // Only NEW_PROMOTION changes state; every other action leaves the current promotion as it
        // is.
        switch (PromotionHelper.identityPromotionAction(promotionResponse.getIdPromotion(), PromotionType.BEACONS.priority)) {
            case NEW_PROMOTION:
                Log.d(context, TAG,"Promotion", "identity Promotion Status - register promotion ["+iBeaconDevice.getUniqueId()+"]");
                Promotion.STATE.registerPromotion(new BeaconInformation(iBeaconDevice), promotionResponse);
                EventBus.getDefault().post(new NewsstandStateEvent(NewsstandState.IN_PROMOTION));
                break;
            default:
                break;
        }
    }

    /**
     * obsluga odpowiedzi serwera na logowanie polaczenia z beaconem
     */
    private class LogBeaconPromotionCallback implements Callback<PromotionContactResponse> {

        private IBeaconDevice beaconDevice;
        private BeaconStatus beaconStatus;
        private boolean reconnect;

        LogBeaconPromotionCallback(IBeaconDevice beaconDevice, BeaconStatus beaconStatus, boolean reconnect) {
            this.beaconDevice = beaconDevice;
            this.beaconStatus = beaconStatus;
            this.reconnect = reconnect;
        }

        @Override
        public void onResponse(Call<PromotionContactResponse> call, Response<PromotionContactResponse> response) {
            // Any HTTP response, even an error status, sets the flag true for CONNECTED; the body
            // is checked afterwards.
            switch (beaconStatus) {
                case CONNECTED:
                    BeaconOfflineManager.LAST_LOGGING_IS_SUCCESSFUL = true;
                    identityPromotionStatus(beaconDevice, response.body());
                    break;
                case DISCONNECTED:
                    break;
            }
        }

        @Override
        public void onFailure(Call<PromotionContactResponse> call, Throwable t) {
            // Example: first failure while offline shows the notification and sets the flag false,
            // with no retry. With the network up, a retry runs after 10000 ms with reconnect true,
            // and each further failure schedules another retry without a new notification.
            switch (beaconStatus){
                case CONNECTED:
                    BeaconOfflineManager.LAST_LOGGING_IS_SUCCESSFUL = false;
                    if (!reconnect) {
                        showNotification("Dostępna promocja","W tym miejscu dostępna jest promocja: potrzebne aktywne połączenie z internetem.");
                    }

                    if (context!=null && NetworkHelper.checkNetworkConnectedOrConnecting(context)){
                        Log.d("Loggging","logBeaconPromotion:  wait for reconnect");
                        Log.d(context, TAG,"Promotion", "log beacon promotion with error - retrying logging it [delay time:"+BeaconOfflineManager.RECONNECT_DELAY+"ms]");
                        offlineReconnectHandler.postDelayed(new OfflineReconnectAction(beaconDevice, beaconStatus), BeaconOfflineManager.RECONNECT_DELAY);
                    }
                    break;
                case DISCONNECTED:
                    break;
            }
            // Printed for every failure, whatever the status.
            t.printStackTrace();
        }
    }

    /**
     * do ponownego wysyłania promocji
     */
    private class OfflineReconnectAction implements Runnable {

        private IBeaconDevice beaconDevice;
        private BeaconStatus beaconStatus;

        public OfflineReconnectAction(IBeaconDevice beaconDevice, BeaconStatus beaconStatus) {
            this.beaconDevice = beaconDevice;
            this.beaconStatus = beaconStatus;
        }

        @Override
        public void run() {
            logBeaconPromotion(beaconDevice, beaconStatus, true);
        }
    }

    /**
     * Tapping opens StartActivity and dismisses the notification. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it. Creating a channel whose id
     * already exists makes no duplicate.
     */
    private void showNotification(String title, String message) {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext(), ERROR_BEACON_NOTIFICATION_CHANNEL_ID);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.notification);

        Intent intent = new Intent(context.getApplicationContext(), StartActivity.class);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context.getApplicationContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        builder.setAutoCancel(true);

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            Log.d(context,TAG,"Promotion", "show connection error notification ["+title+" - "+message+"]");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(ERROR_BEACON_NOTIFICATION_CHANNEL_ID, ERROR_BEACON_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            Log.e(context,TAG,"Promotion","connection error notification: notificationManager is null, cant deliver notification");
        }
    }

    @Subscribe
    public void onEvent(NoSubscriberEvent noSubscriberEvent){
        // Only NotificationData events are shown, and only with a non-empty title and text.
        if (noSubscriberEvent.originalEvent instanceof NotificationData){
            NotificationData notificationData = (NotificationData) noSubscriberEvent.originalEvent;
            if (StringUtils.isNotEmpty(notificationData.getTitle()) && StringUtils.isNotEmpty(notificationData.getText())) {
                showNotification(notificationData.getTitle(), notificationData.getText());
            }
        }
    }

    /**
     * utworzenie objektu przeznaczonego dla logowania połączenia do serwera
     * @param iBeaconDevice
     * @return
     */
    private BeaconLogData createBeaconDataForLog(IBeaconDevice iBeaconDevice){
        // A null device, as sent by disconnectBeaconPromotion, yields an empty log object.
        // Distance is truncated to an int, so 2.7 becomes 2; transmit power and battery are sent
        // as strings with a timestamp formatted by BeaconLogData.dateFormat.
        if (iBeaconDevice == null){
            return new BeaconLogData();
        }else {
            return new BeaconLogData(iBeaconDevice.getMajor(),
                    iBeaconDevice.getMinor(),
                    iBeaconDevice.getAddress(),
                    (int) iBeaconDevice.getDistance(),
                    iBeaconDevice.getProximityUUID().toString(),
                    String.valueOf(iBeaconDevice.getTxPower()),
                    String.valueOf(iBeaconDevice.getBatteryPower()),
                    DeviceIdHolder.getDeviceId(),
                    BeaconLogData.dateFormat.format(new Date()));
        }
    }

    /**
     * Chooses which branch of LogBeaconPromotionCallback runs; DISCONNECTED replies and failures
     * are ignored.
     */
    private enum BeaconStatus {CONNECTED, DISCONNECTED}

}
