/*
 * Watches connectivity changes and reports a debounced network state to EventBus subscribers, an
 * optional WiFiConnectionManager and the callbacks in a shared NetworkMonitor. On API 21 and above
 * a ConnectivityManager.NetworkCallback feeds changes in; below that a CONNECTIVITY_ACTION
 * broadcast receiver does. Both paths go through networkAction, which stores the newest state
 * under variablesLock and schedules one report per one-second window. When the report runs, it
 * resolves a final availability and Network, falling back to the active network info where nothing
 * was passed in. registerNetworkMonitor must run before unregisterNetworkMonitor has anything to
 * remove.
 */
package com.dalsaria.abaker.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.event.NewsstandStateEvent;
import com.dalsaria.abaker.wifi.WiFiConnectionManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NetworkHelper {

    private final String TAG = "NetworkHelper";
    private Context applicationContext;
    @SuppressLint("NewApi")
    private ConnectivityManager.NetworkCallback networkCallbackCM;
    private ConnectivityReceiver connectivityReceiver;
    private ConnectivityManager connectivityManager;
    /**
     * True while a delayed report is pending, so further changes within the window only overwrite
     * the stored state instead of posting another report.
     */
    private boolean reportLock = false;
    private long reportDelay = 1000;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; reports
     * and all listener callbacks run on that thread.
     */
    private Handler reportHandler = new Handler();
    /**
     * Null means "ask the ConnectivityManager": the broadcast path always passes null here.
     */
    private Boolean available;
    private Network network;
    private WiFiConnectionManager wiFiConnectionManager;
    private final Object variablesLock = new Object();
    /**
     * Static, so every NetworkHelper instance notifies the same list of callbacks.
     */
    private static NetworkMonitor networkMonitor = new NetworkMonitor();
    private boolean eventBus = true;

    public NetworkHelper(@NonNull Context context) {
        applicationContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NetworkHelper(@NonNull Context context, WiFiConnectionManager wiFiConnectionManager) {
        applicationContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wiFiConnectionManager = wiFiConnectionManager;
    }

    public NetworkHelper(@NonNull Context context, boolean eventBus) {
        applicationContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.eventBus = eventBus;
    }

    public NetworkHelper(@NonNull Context context, WiFiConnectionManager wiFiConnectionManager, boolean eventBus) {
        applicationContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wiFiConnectionManager = wiFiConnectionManager;
        this.eventBus = eventBus;
    }

    @SuppressWarnings("all")
    public void registerNetworkMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager != null) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // The request is built with only the builder's defaults; the callback instance is
                // kept so unregisterNetworkMonitor can pass the same object back.
                networkCallbackCM = new MyNetworkCallback();
                connectivityManager.registerNetworkCallback(builder.build(), networkCallbackCM);
            }
        } else {
            if (applicationContext != null) {
                connectivityReceiver = new ConnectivityReceiver();
                applicationContext.registerReceiver(connectivityReceiver, getConnectivityIntentFilter());
            }
        }
    }

    public void unregisterNetworkMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager != null && networkCallbackCM != null) {
                connectivityManager.unregisterNetworkCallback(networkCallbackCM);
            }
        } else {
            if (applicationContext != null && connectivityReceiver != null)
                applicationContext.unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Debounces bursts of changes. Example: onAvailable(A) at 0 ms posts the report and sets the
     * lock; onLost(A) at 300 ms only stores false and A; at 1000 ms a single NO_NETWORK report
     * goes out.
     */
    private void networkAction(Boolean available, Network network) {
        synchronized (variablesLock) {
            this.available = available;
            this.network = network;
        }

        if (!reportLock) {
            reportLock = true;

            reportHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before reading the state, so a change arriving while this report
                    // runs schedules a fresh report instead of being dropped.
                    reportLock = false;
                    synchronized (variablesLock) {
                        Network finalNetwork = null;
                        boolean finalAvailable = false;
                        NetworkInfo networkInfo = null;

                        if (connectivityManager != null) {
                            networkInfo = connectivityManager.getActiveNetworkInfo();
                            // A null stored network comes from the broadcast path; on API 23 and
                            // above the active network is looked up, below that finalNetwork stays
                            // null.
                            if (NetworkHelper.this.network == null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    finalNetwork = connectivityManager.getActiveNetwork();
                                }
                            } else {
                                finalNetwork = NetworkHelper.this.network;
                            }
                        }

                        // A stored Boolean wins; only when it is null does a
                        // connected-or-connecting active NetworkInfo count as available, and no
                        // NetworkInfo counts as unavailable.
                        if (NetworkHelper.this.available != null) {
                            finalAvailable = NetworkHelper.this.available;
                        } else {
                            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                finalAvailable = true;
                            }
                        }

                        if (finalAvailable) {
                            if (eventBus) {
                                EventBus.getDefault().post(new NewsstandStateEvent(NewsstandState.HAS_NETWORK));
                            }
                            if (wiFiConnectionManager != null) {
                                wiFiConnectionManager.registerDetectNetwork();
                            }
                            Log.d(TAG, "networkAction - HAS_NETWORK");
                        } else {
                            if (eventBus) {
                                EventBus.getDefault().post(new NewsstandStateEvent(NewsstandState.NO_NETWORK));
                            }
                            if (wiFiConnectionManager != null) {
                                wiFiConnectionManager.disconnectNetwork();
                            }
                            Log.d(TAG, "networkAction - NO_NETWORK");
                        }

                        //notify networkMonitors
                        if (networkMonitor != null && networkMonitor.networkMonitors != null) {
                            // Callbacks run on the handler thread while variablesLock is held, and
                            // each gets the same network and info objects.
                            for (NetworkCallback networkCallback : networkMonitor.networkMonitors) {
                                if (finalAvailable) {
                                    networkCallback.onConnected(finalNetwork, networkInfo);
                                } else {
                                    networkCallback.onUnavailable(finalNetwork, networkInfo);
                                }
                            }
                        }
                    }
                }
            }, reportDelay);
        }
    }

    @SuppressLint("NewApi")
    private class MyNetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Networks currently reported as available, in arrival order, so a loss can fall back to
         * another network still up.
         */
        List<Network> networkList = new ArrayList<>();

        @Override
        public void onAvailable(Network network) {
            Log.d(TAG, "ConnectivityManager - onAvailable");
            networkList.add(network);
            networkAction(true, network);
        }

        @Override
        public void onLost(Network network) {
            Log.d(TAG, "ConnectivityManager - onLost");
            // Example: A then B become available; losing B leaves [A], so available is reported
            // with A. Losing the last one reports unavailable with the lost network.
            networkList.remove(network);
            if (networkList.isEmpty()) {
                networkAction(false, network);
            } else {
                networkAction(true, networkList.get(networkList.size() - 1));
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only CONNECTIVITY_ACTION is acted on; passing nulls makes the report query the
            // ConnectivityManager itself.
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "ConnectivityReceiver");
                networkAction(null, null);
            }
        }
    }

    private IntentFilter getConnectivityIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    public static class NetworkMonitor {

        /**
         * Callbacks are kept in insertion order; adding the same callback twice makes it notified
         * twice, and remove drops only one entry.
         */
        private List<NetworkCallback> networkMonitors = new LinkedList<>();

        public NetworkMonitor() {
        }

        public void addNetworkMonitor(NetworkCallback networkCallback) {
            networkMonitors.add(networkCallback);
        }

        public void removeNetworkMonitor(NetworkCallback networkCallback) {
            networkMonitors.remove(networkCallback);
        }
    }

    public static NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public interface NetworkCallback {
        void onConnected(Network network, NetworkInfo networkInfo);

        void onUnavailable(Network network, NetworkInfo networkInfo);
    }

    /**
     * One-off check, with no registration needed: false when the service is missing or there is no
     * active NetworkInfo, else the info's connected-or-connecting state.
     */
    public static boolean checkNetworkConnectedOrConnecting(Context context) {
        boolean hasNetwork = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnectedOrConnecting()) {
                hasNetwork = true;
            } else {
                hasNetwork = false;
            }

        }
        return hasNetwork;
    }
}
