package com.dalsaria.abaker.promotion2.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.dalsaria.abaker.promotion2.PromotionType;
import com.dalsaria.abaker.utils.Log;

import java.util.ArrayList;

/**
 * Checks whether promotion prerequisites (permissions and enabled hardware) are met, and tells a
 * listener when Bluetooth, location providers or connectivity change. Pair onResumeAction with
 * onPauseAction so the receiver is registered only while the screen is active.
 */
public class PromotionFeatures {

    //--- onResume/onPause
    private Context activityContext;
    //--- Zamky
    private boolean checkingLock = false;
    private boolean receiverLock = false;
    //--- Komunikacni objekty
    private MyBroadcastReceiver myBroadcastReceiver;
    private Handler receiverHandler;
    //--- Delay
    private final long receiverDelay = 1000;
    //--- Listener
    private OnChangeListener onChangeListener;

    /**
     * A null context leaves the current state untouched. The context is kept until onPauseAction,
     * and while none is held every feature check reports false.
     */
    public void onResumeAction(Context context){
        if (context == null){
            return;
        }
        this.activityContext = context;
        if (myBroadcastReceiver == null){
            myBroadcastReceiver = new MyBroadcastReceiver();
        }
        if (receiverHandler == null){
            // Handler() binds to the calling thread's Looper, so call this on a Looper thread such
            // as the main thread. Delayed onChange callbacks then run on that thread.
            receiverHandler = new Handler();
        }
        activityContext.registerReceiver(myBroadcastReceiver, getMyBroadcastReceiverFilters());
    }

    /**
     * Drops any pending delayed notification and releases the receiver lock it would have
     * released. Clearing the context makes later feature checks report every feature and
     * permission as missing.
     */
    public void onPauseAction(){
        if (activityContext == null){
            return;
        }
        if (myBroadcastReceiver != null){
            activityContext.unregisterReceiver(myBroadcastReceiver);
        }
        if (receiverHandler != null){
            receiverHandler.removeCallbacksAndMessages(null);
        }
        receiverLock = false;
        activityContext = null;
    }

    //--- Listener
    public interface FeaturesResults{
        /**
         * The array matches the request index by index. An entry is null for a null item, and the
         * whole array is null when the items were null.
         */
        void featuresResults(HardwarePrerequisite[] prerequisite);
    }

    public interface OnChangeListener{
        void onChange();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private IntentFilter getMyBroadcastReceiverFilters(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The literal value of LocationManager.PROVIDERS_CHANGED_ACTION.
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While a delayed notification is pending, every broadcast is ignored, including
            // location ones. This folds a burst into one call: several Bluetooth state changes
            // within a second give a single onChange about 1000 ms after the first.
            if (receiverLock){
                return;
            }
            String action = intent.getAction();
            if (action == null){
                return;
            }
            Log.d("PromotionFeatures", "onReceive: "+action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                receiverLock = true;
                receiverHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        receiverLock = false;
                        if (onChangeListener != null){
                            onChangeListener.onChange();
                        }
                    }
                }, receiverDelay);
            }
            // Location changes notify at once, with no delay and without taking the lock.
            if (action.equals("android.location.PROVIDERS_CHANGED")){
                if (onChangeListener != null){
                    onChangeListener.onChange();
                }
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                receiverLock = true;
                receiverHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        receiverLock = false;
                        if (onChangeListener != null){
                            onChangeListener.onChange();
                        }
                    }
                }, receiverDelay);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //--- Feature controls ---
    //----------------------------------------------------------------------------------------------
    /**
     * Metoda kontroluje jestli zarizeni ma dostupnou lokalizaci a je zapnuta
     * @return  vraci TRUE pokud je lokalizace zapnuta
     */
    private boolean hasLocalization(){
        // Read once: onPauseAction may clear the field while a check runs on its thread.
        Context context = activityContext;
        //--- Context is null?
        if (context == null){
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null){
            return false;
        }
        // An exception from a provider counts as disabled. Either provider being enabled is
        // enough.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ignore){}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception ignore){}
        return (gps_enabled || network_enabled);
    }

    /**
     * Metoda kontroluje jestli zarizeni ma dostupny Bluetooth a je zapnuty
     * @return  vraci TRUE pokud je Bluetooth zapnuty
     */
    private boolean hasBluetooth(){
        // Read once: onPauseAction may clear the field while a check runs on its thread.
        Context context = activityContext;
        //--- Context is null?
        if (context == null){
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null){
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null){
            return false;
        }
        // Only STATE_ON counts. The turning-on and turning-off states count as off.
        return bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Metoda kontroluje jestli je aktivni sit WiFi
     * @return  vraci TRUE pokud je aktivni sit typu WiFi
     */
    private boolean hasWiFi(){
        // Read once: onPauseAction may clear the field while a check runs on its thread.
        Context context = activityContext;
        //--- Context is null?
        if (context == null){
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null){
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network counts. If another network type is active, WiFi is reported
        // missing even if it is also connected.
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Metoda v samostatnem vlakne zjisti chybejici prerequisite pro zadane promotion a preda je
     * listeneru. Pokud je nejaky prerequisite nenulovy, pak polozku s timto prerequisite nelze spustit.
     * Pokud kontrola jiz probiha, volani se ignoruje.
     *
     * @param promotionItems    Pole promotion items pro ktere je pozadovan stav prerequisite
     * @param featuresResults   Listener nebo null
     */
    public void checkFeatures(final PromotionType[] promotionItems, final FeaturesResults featuresResults){
        // A call made while a check runs is dropped, and its listener is never called. The lock is
        // released only after the listener returns, so calling checkFeatures from inside
        // featuresResults is ignored.
        if (checkingLock){
            return;
        }
        checkingLock = true;

        // The listener is called on this background thread, not on the caller's thread. If
        // onPauseAction clears the context mid-run, the remaining items report all permissions and
        // features as missing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //--- Zpracuji sadu prerequisite
                HardwarePrerequisite trueResult[] = null;

                if (promotionItems != null){
                    trueResult = new HardwarePrerequisite[promotionItems.length];
                    for (int i = 0; i < promotionItems.length; i++) {
                        trueResult[i] = checkPrerequisite(promotionItems[i]);
                    }
                }

                if (featuresResults != null) {
                    featuresResults.featuresResults(trueResult);
                }
                checkingLock = false;
            }
        }).start();


    }

    /**
     * Returns what is still missing, not what is required. Empty arrays mean the item can run. A
     * null prerequisite gives empty arrays. Without a context every permission is listed as
     * missing.
     */
    private HardwarePrerequisite checkPrerequisite(PromotionType promotionItem){
        if (promotionItem == null){
            return null;
        }
        HardwarePrerequisite prerequisite = promotionItem.getHardwarePrerequisite();

        ArrayList<String> needPermissionList = new ArrayList<>();
        ArrayList<HardwareFeatures> needFeaturesList = new ArrayList<>();
        if (prerequisite != null){
            // Read once: onPauseAction may clear the field while this runs on the check thread.
            Context context = activityContext;
            for (int i = 0; i < prerequisite.getPermissionList().length; i++) {
                if (context == null){
                    needPermissionList.add(prerequisite.getPermissionList()[i]);
                }else if (context != null && ContextCompat.checkSelfPermission(context,
                        prerequisite.getPermissionList()[i]) != PackageManager.PERMISSION_GRANTED){
                    needPermissionList.add(prerequisite.getPermissionList()[i]);
                }
            }
            for (int i = 0; i < prerequisite.getHardwareFeaturesList().length; i++) {
                // A new HardwareFeatures value needs a case here, or it is never reported as
                // missing.
                switch (prerequisite.getHardwareFeaturesList()[i]){
                    case BLUETOOTH:
                        if (!hasBluetooth()){
                            needFeaturesList.add(HardwareFeatures.BLUETOOTH);
                        }
                        break;
                    case WIFI:
                        if (!hasWiFi()){
                            needFeaturesList.add(HardwareFeatures.WIFI);
                        }
                        break;
                    case LOCALIZATION:
                        if (!hasLocalization()){
                            needFeaturesList.add(HardwareFeatures.LOCALIZATION);
                        }
                        break;
                }
            }
        }

        return new HardwarePrerequisite(needPermissionList.toArray(new String[needPermissionList.size()]),
                needFeaturesList.toArray(new HardwareFeatures[needFeaturesList.size()]));
    }

}
