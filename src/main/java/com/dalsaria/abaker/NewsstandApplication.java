/*
 * Sets up process-wide services when the app process starts: push notifications, social login,
 * icon fonts, beacons and image loading, then the beacon proximity wrapper, the hardware scanning
 * receiver, the network monitor and the promotion helper. Last, it registers a lifecycle tracker.
 * The tracker counts live activities and sends promotion service actions when the first one
 * appears and when the last one goes. It also refreshes the access token on a worker thread when
 * certain screens resume for a logged-in user. Static getters expose the context and package name,
 * which are only set once onCreate has run. The class also holds shelf state that screens share.
 */
package com.dalsaria.abaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dalsaria.abaker.beacons.BeaconsConnectionManager;
import com.dalsaria.abaker.beacons.ProximityManagerWrapper;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.promotion.hardware.HardwareScanningPrerequisite;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.settings.UserSettingsActivity;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.NetworkHelper;
import com.dalsaria.abaker.utils.StringUtils;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.wifi.WiFiConnectionManager;
import com.facebook.FacebookSdk;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.telleria.multikiosk.R;

public class NewsstandApplication extends MultiDexApplication {

    /**
     * Read from a string resource in onCreate; getApplicationPackage returns null until then.
     */
    private static String PACKAGE_NAME;
    /**
     * Holds this application once onCreate runs; getCacheDirFile dereferences it, so calling that
     * earlier throws a NullPointerException.
     */
    private static Context context;
    /**
     * The getter hands out this same list instance, and the setter replaces it as a whole.
     */
    private List<MagazineThumb> magazinesThumbList = new ArrayList<>();
    private NetworkHelper networkHelper;
    private ProximityManagerWrapper proximityManagerWrapper;
    private HardwareScanningPrerequisite.ScanningReceiver scanningReceiver;
    private PromotionActionHelper promotionActionHelper;
    /**
     * Replaced by each qualifying resume, so only the most recent refresh thread can be
     * interrupted on pause.
     */
    private Thread tokenRefreshingThread;

    /**
     * Whatever was last passed to setActivity; null until the first call.
     */
    private Activity gind;
    private boolean refreshShelf;
    /**
     * All operands are int: 200 * 1024 * 1024 = 209,715,200, which fits in int before it is
     * widened to long.
     */
    private final long PICASSO_CACHE_CAPACITY_IN_BYTES = 200 * 1024 * 1024; // 200mb

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the static getters work for every init step below.
        context = this;

        PACKAGE_NAME = getResources().getString(R.string.package_name);
        initFacebook();

        // Notifications that arrive while the app is in the foreground are shown as normal
        // notifications, and the subscription is dropped when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // Attaches the device id to this install's push subscription as a tag named uuid.
        OneSignal.sendTag("uuid", DeviceIdHolder.getDeviceId());
        Iconify.with(new FontAwesomeModule());

        initKontaktIo();
        initPicasso();
        // The wrapper gets its own BeaconsConnectionManager, built with this application.
        createProximityManagerWrapper();
        createScanningReceiver();
        // createScanningReceiver must run first, because the getter only returns whatever the
        // field holds.
        registerReceiver(getScanningReceiver(), HardwareScanningPrerequisite.getScanningIntentFilters());
        createNetworkHelper();
        // createNetworkHelper must run first for the same reason; the monitor is unregistered in
        // onTerminate.
        getNetworkHelper().registerNetworkMonitor();
        // Created before the tracker is registered; the tracker null-checks it on every use
        // anyway.
        promotionActionHelper = new PromotionActionHelper(this);
        // No activity exists yet during Application.onCreate, so the tracker's counters start at
        // zero and see every activity.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

    }

    private void createScanningReceiver() {
        scanningReceiver = new HardwareScanningPrerequisite.ScanningReceiver();
    }

    public HardwareScanningPrerequisite.ScanningReceiver getScanningReceiver() {
        return scanningReceiver;
    }

    private void createProximityManagerWrapper() {
        proximityManagerWrapper = new ProximityManagerWrapper(this, new BeaconsConnectionManager(this));
    }

    public ProximityManagerWrapper getProximityManagerWrapper() {
        return proximityManagerWrapper;
    }

    private void createNetworkHelper() {
        networkHelper = new NetworkHelper(this, new WiFiConnectionManager(this));
    }

    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    private void initKontaktIo() {
        KontaktSDK.initialize("YOUR_KONTAKT_API_KEY");
    }

    private void initFacebook() {
        // The SDK is only initialised when the facebook_app_id resource is non-empty.
        if (StringUtils.isNotEmpty(getString(R.string.facebook_app_id))) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    /**
     * Android does not call onTerminate on real devices, so these unregistrations only run where
     * the platform invokes it.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null checks cover the case where onCreate failed before these objects were created.
        if (getScanningReceiver() != null) {
            unregisterReceiver(getScanningReceiver());
        }

        if (getNetworkHelper() != null) {
            getNetworkHelper().unregisterNetworkMonitor();
        }
    }

    public static File getCacheDirFile() {
        return getContext().getCacheDir();
    }

    public Activity getActivity() {
        return gind;
    }

    public static String getApplicationPackage() {
        return PACKAGE_NAME;
    }

    public void setActivity(Activity gind) {
        this.gind = gind;
    }

    public List<MagazineThumb> getMagazinesThumbList() {
        return magazinesThumbList;
    }

    public void setMagazinesThumbList(List<MagazineThumb> magazinesThumbList) {
        this.magazinesThumbList = magazinesThumbList;
    }

    public boolean getRefreshShelf() {
        return this.refreshShelf;
    }

    public void setRefreshShelf(boolean refreshShelf) {
        this.refreshShelf = refreshShelf;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Installs a Picasso singleton whose OkHttp3 downloader has a 200 MB disk cache, with debug
     * indicators and logging off. Picasso throws if a singleton already exists, so this must run
     * before any other Picasso use.
     */
    private void initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttp3Downloader(this, PICASSO_CACHE_CAPACITY_IN_BYTES));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(false);
        Picasso.setSingletonInstance(built);
    }

    /**
     * numCreated and numStarted count activities that are created or started and not yet destroyed
     * or stopped. Promotion service actions are sent only when a count moves between 0 and 1.
     */
    class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int numStarted = 0;
        private int numCreated = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // A count of 0 means this is the first activity of the process's current run, so the
            // start action is sent. A second activity finds a count of 1 and sends nothing.
            if (numCreated == 0) {
                if (promotionActionHelper != null) {
                    promotionActionHelper.startService("ServiceStartAction");
                }
            }
            numCreated++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Going from 0 to 1 started activities means the app is coming to the foreground.
            if (numStarted == 0) {
                if (promotionActionHelper != null) {
                    promotionActionHelper.startService("ServiceForegroundAction");
                }
            }
            numStarted++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only these three screens trigger a refresh, and only for a logged-in user; each such
            // resume starts a new thread.
            if ((activity instanceof GindActivity || activity instanceof MainActivity || activity instanceof
                    UserSettingsActivity) && LoginDataHolder.INSTANCE.isUserLoggedIn()) {
                refreshAccessToken();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing any activity interrupts a running refresh and stops the token refresher,
            // which only a later successful refresh initialises again.
            if(tokenRefreshingThread != null && tokenRefreshingThread.isAlive()) {
                tokenRefreshingThread.interrupt();
            }
            TokenRefresherHolder.INSTANCE.stop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

        @Override
        public void onActivityStopped(Activity activity) {
            // Android starts the new activity before it stops the old one. So A to B goes 1, 2, 1
            // with no action sent, and pressing Home then stops B, reaching 0 and sending the
            // background action.
            numStarted--;
            if (numStarted == 0) {
                if (promotionActionHelper != null) {
                    promotionActionHelper.stopService("ServiceBackgroundAction");
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // When the last created activity is destroyed, the service gets the stop action.
            numCreated--;
            if (numCreated == 0) {
                if (promotionActionHelper != null) {
                    promotionActionHelper.stopService("ServiceStopAction");
                }
            }
        }

        /**
         * Runs the refresh on a new thread because execute() makes a blocking network call. An
         * exception from the call or the save ends the thread, with nothing reported and no state
         * change after the point of failure.
         */
        private void refreshAccessToken() {
            tokenRefreshingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The refresh token is read when the thread runs, not when the resume
                    // happened.
                    String refreshToken = LoginDataHolder.INSTANCE.getLoginData().getRefreshToken();
                    Log.d("refresh", "run: ");
                    try {
                        LoginData loginData = ApiHelper.getLoginApi(context).refreshLoginOnStart
                                (refreshToken).execute().body();
                        // A logout made while the request was answered ends the session for good.
                        if (!LoginDataHolder.INSTANCE.isUserLoggedIn()) {
                            return;
                        }
                        // The remember-me flag is read back from the holder, so saving the new
                        // tokens keeps the user's existing choice.
                        LoginDataHolder.INSTANCE.saveLoginData(loginData, LoginDataHolder.INSTANCE
                                .rememberMeOn());
                        // The refresher is started only after the new login data is stored.
                        TokenRefresherHolder.INSTANCE.init(context);
                    } catch (Exception e) { }
                }
            });
            tokenRefreshingThread.start();
        }
    }
}
