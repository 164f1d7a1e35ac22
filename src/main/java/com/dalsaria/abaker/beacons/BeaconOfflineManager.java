/*
 * Retries beacon promotion registration after the server could not be reached.
 * checkOfflinePromotion schedules run on a Handler after DELAY_TIME (3000 ms), cancelling any
 * pending run first, so a burst of calls collapses into one check. run acts only when the shared
 * LAST_LOGGING_IS_SUCCESSFUL flag is false and the app's current promotion has lower priority than
 * beacons. It then re-sends registration for the last discovered beacon through its own
 * BeaconsConnectionManager.
 */
package com.dalsaria.abaker.beacons;

import android.os.Handler;

import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionType;
import com.dalsaria.abaker.utils.Log;

/**
 * Manager odpoweidizlany za proces ponawiania polaczenia gdyz wstepnie nie udalo sie polaczyc do serwera
 */
public class BeaconOfflineManager implements Runnable {

    private final String TAG = "BeaconOfflineManager";

    private ProximityManagerWrapper proximityManagerWrapper;
    /**
     * Written by BeaconsConnectionManager's callback for CONNECTED calls: true on any response,
     * false on failure. Starting true means no retry happens before a failure.
     */
    public static boolean LAST_LOGGING_IS_SUCCESSFUL = true;

    //czas opoznienia ponowienia polaczenia z serwerem
    public static final long RECONNECT_DELAY = 10000;
    private BeaconsConnectionManager beaconsConnectionManager;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper; that
     * thread must have one.
     */
    private Handler delayChecking = new Handler();
    private final long DELAY_TIME = 3000;

    public BeaconOfflineManager(ProximityManagerWrapper proximityManagerWrapper) {
        this.proximityManagerWrapper = proximityManagerWrapper;
        this.beaconsConnectionManager = new BeaconsConnectionManager(proximityManagerWrapper.getProximityManagerWrapperContext());
    }

    /**
     * sprawdza stan offline promocji
     */
    public void checkOfflinePromotion(){

        Log.d(proximityManagerWrapper.getProximityManagerWrapperContext(), TAG,"Promotion", "check offline promotion [delay "+DELAY_TIME+"ms]");

        delayChecking.removeCallbacks(this);
        delayChecking.postDelayed(this, DELAY_TIME);
    }

    @Override
    public void run() {
        if (LAST_LOGGING_IS_SUCCESSFUL){
            return;
        }
        if (!isAppInPromotionWithLessPriority()) return;

        if (proximityManagerWrapper!=null && proximityManagerWrapper.getLastDiscoverBeacon()!=null){
            Log.d(proximityManagerWrapper.getProximityManagerWrapperContext(), TAG,"Promotion","retrying achieve promotion "+proximityManagerWrapper.getLastDiscoverBeacon().getUniqueId());
            beaconsConnectionManager.registerBeaconPromotion(proximityManagerWrapper.getLastDiscoverBeacon());
        }
    }

    /**
     * czy aplikacja jest w promocji o nizszym priorytecie niz promocja beaconow
     * @return boolean
     */
    private boolean isAppInPromotionWithLessPriority(){
        // Strictly lower: a promotion of equal priority suppresses the retry.
        return Promotion.STATE.getPromotionPriority() < PromotionType.BEACONS.priority;
    }

}
