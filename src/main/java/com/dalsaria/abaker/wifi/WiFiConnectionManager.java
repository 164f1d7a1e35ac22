/*
 * Links the device's current Wi-Fi connection to a server-side promotion. registerDetectNetwork
 * reads the connection info and reports the SSID and BSSID to the API. The asynchronous reply then
 * either registers a Wi-Fi promotion in the shared Promotion.STATE and posts IN_PROMOTION on the
 * EventBus, or drops it. Dropping a Wi-Fi promotion that had put the app in promotion state posts
 * OUT_PROMOTION. Each new check cancels the call before it, so only one report is pending at a
 * time. A registered promotion of higher priority than Wi-Fi skips the whole check.
 */
package com.dalsaria.abaker.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.event.NewsstandStateEvent;
import com.dalsaria.abaker.model.PromotionContactResponse;
import com.dalsaria.abaker.model.WiFiLogData;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionHelper;
import com.dalsaria.abaker.promotion.PromotionType;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.wifi.model.WiFiInformation;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WiFiConnectionManager {
    private final String TAG = "WiFiConnectionManager";

    private WifiManager wifiManager;
    private Context applicationContext;
    private Call<PromotionContactResponse> wiFiConnectedApi;

    public WiFiConnectionManager(Context applicationContext) {
        // Only the application context is stored, so the manager holds no reference to a
        // shorter-lived context from the caller.
        this.applicationContext = applicationContext.getApplicationContext();
        wifiManager = (WifiManager) this.applicationContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void registerDetectNetwork() {
        // When a higher-priority promotion is registered, the method neither checks nor
        // unregisters anything, so that promotion is left as it is.
        if (!isMorePriorityPromotion()) {
            boolean isConnected = false;
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Wi-Fi on but joined to no network still gives an info, without a BSSID.
                if(wifiInfo != null && wifiInfo.getBSSID() != null) {
                    isConnected = true;
                    checkWifiPromotion(wifiInfo);
                }
            }
            // Wi-Fi turned off, a missing WifiManager or a missing BSSID all end here and drop any
            // Wi-Fi promotion.
            if(!isConnected) {
                unregisterWiFiPromotion();
            }
        }
    }

    public void disconnectNetwork() {
            unregisterWiFiPromotion();
    }

    private void unregisterWiFiPromotion(){
        // Acts only when the registered promotion was triggered by Wi-Fi; promotions of other
        // types are left alone.
        if(Promotion.STATE.hasAppPromotionConnection() && Promotion.STATE.getPromotionTriggerInformation().getPromotionType() == PromotionType.WIFI){
            boolean inPromotion = Promotion.STATE.isAppInPromotionState();

            Log.d(applicationContext, TAG, "Promotion",   "identity Promotion Status - unregister wifi promotion [" + Promotion.STATE.getCurrentPromotionId()+"]"+"  was app in promotion state [" + inPromotion +"]");
            Promotion.STATE.unregisterPromotion();
            // inPromotion is read before unregistering, so OUT_PROMOTION is posted only if the app
            // really was in promotion state.
            if(inPromotion) EventBus.getDefault().post(new NewsstandStateEvent(NewsstandState.OUT_PROMOTION));
        }
    }

    private void checkWifiPromotion(WifiInfo wifiInfo) {
        Log.d(applicationContext, TAG, "Promotion", "checkWifiPromotion");
        // The SSID goes through parseWiFiSSID to strip surrounding quotes, and the BSSID is used
        // as the network's MAC.
        WiFiInformation wiFiInformation = new WiFiInformation(parseWiFiSSID(wifiInfo.getSSID()), wifiInfo.getBSSID());

        // A cancelled call reaches onFailure with isCanceled true and skips unregistering, so only
        // the latest check's reply changes the promotion state.
        if (wiFiConnectedApi != null) {
            //cancel previous
            wiFiConnectedApi.cancel();
        }

        // Latitude and longitude are sent as 0, and the timestamp is formatted with
        // WiFiLogData.dateFormat.
        wiFiConnectedApi = ApiHelper.getApi(applicationContext)
                .sendWiFiConnected(applicationContext.getResources().getString(R.string.multiNewsstandID),
                        new WiFiLogData(wiFiInformation.getWifiSSID(), wiFiInformation.getWifiMAC(), DeviceIdHolder.getDeviceId(), WiFiLogData.dateFormat.format(new Date()), 0d, 0d));
        wiFiConnectedApi.enqueue(new PromotionContactCallback(wiFiInformation));
    }

    /**
     * Each callback keeps the WiFiInformation it sent, so registration uses the network from that
     * request, not whatever is connected when the reply arrives.
     */
    private class PromotionContactCallback implements Callback<PromotionContactResponse> {

        private WiFiInformation wiFiInformation;

        public PromotionContactCallback(WiFiInformation wiFiInformation) {
            this.wiFiInformation = wiFiInformation;
        }

        @Override
        public void onResponse(Call<PromotionContactResponse> call, Response<PromotionContactResponse> response) {
            // Retrofit gives a null body for an unsuccessful HTTP status, and
            // identityPromotionStatus treats that as no promotion.
            identityPromotionStatus(response.body(), wiFiInformation);
        }

        @Override
        public void onFailure(Call<PromotionContactResponse> call, Throwable t) {

            // A cancelled call was replaced by a newer check, so it leaves the promotion state to
            // that newer call.
            if (!call.isCanceled()) {
                unregisterWiFiPromotion();
            }
        }
    }

    private void identityPromotionStatus(PromotionContactResponse promotionContactResponse, WiFiInformation wiFiInformation) {
        if (promotionContactResponse == null || promotionContactResponse.getIdPromotion() == null) {
            unregisterWiFiPromotion();
            return;
        }

        // ACTIVE_PROMOTION keeps the current state, NEW_PROMOTION registers and posts
        // IN_PROMOTION, and every other result unregisters.
        switch (PromotionHelper.identityPromotionAction(promotionContactResponse.getIdPromotion(), PromotionType.WIFI.priority)) {
            case ACTIVE_PROMOTION: {
                break;
            }
            case NEW_PROMOTION: {
                Log.d(applicationContext, TAG, "Promotion", "identity Promotion Status - register promotion [" + wiFiInformation.getWifiMAC() + "]");

                Promotion.STATE.registerPromotion(wiFiInformation, promotionContactResponse);
                EventBus.getDefault().post(new NewsstandStateEvent(NewsstandState.IN_PROMOTION));
                break;
            }
            case NON_PROMOTION: {
                unregisterWiFiPromotion();
                break;
            }
            default:
                unregisterWiFiPromotion();
                break;
        }
    }

    private boolean isMorePriorityPromotion() {
        // The comparison is strictly greater, so a registered promotion of the same priority as
        // Wi-Fi does not block the check.
        return Promotion.STATE.hasAppPromotionConnection() && Promotion.STATE.getPromotionPriority() > PromotionType.WIFI.priority;
    }

    /**
     * For example, "\"Cafe\"" becomes "Cafe", an unquoted name is returned unchanged, and null
     * becomes "empty".
     */
    private String parseWiFiSSID(String ssid) {
        if (ssid == null) {
            return "empty";
        }

        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }

        return ssid;
    }

}
