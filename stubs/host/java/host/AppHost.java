// The host's part of a run under Robolectric, shared by the start command (host.StartApp) and the
// tests; not part of the app. It starts the replacement server on the port R.string.base_url names,
// registers the Play store and download provider stand-ins as the device would have them, drives
// the main looper while the app's background work runs, follows the activities the app starts,
// and clears the process-wide state of the app and its libraries between runs, as a new process
// on a device starts without it.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import android.arch.lifecycle.ViewModelProvider;

import com.dalsaria.abaker.beacons.ProximityManagerWrapper;
import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.promotion.Promotion;
import com.kontakt.sdk.android.ble.manager.BeaconHost;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.billing.PlayStoreStandIn;
import host.download.DownloadProviderStandIn;
import server.NewsstandServer;

public final class AppHost {

    public static final int SERVER_PORT = 8080;
    private static final long TIMEOUT_MS = 20000;

    private static final ProxySelector NETWORK = ProxySelector.getDefault();
    private static NewsstandServer server;
    private static DownloadProviderStandIn downloads;

    private AppHost() { }

    public static NewsstandServer server() {
        return server;
    }

    /** Starts the server once per process and installs the device's stand-ins for this run. */
    public static void setUp() throws IOException {
        if (server == null) {
            server = NewsstandServer.start(SERVER_PORT);
        }
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreStandIn.register(app);
        downloads = DownloadProviderStandIn.install(app);
        downloads.start();
    }

    /** Ends this run's stand-ins and forgets the app's singletons, as a new process would. */
    public static void tearDown() throws Exception {
        if (downloads != null) {
            downloads.stop();
        }
        setOnline(true);
        BeaconHost.reset();
        LoginDataHolder.INSTANCE.resetLoginData();
        TokenRefresherHolder.INSTANCE.stop();
        Promotion.STATE.unregisterPromotion();
        SubscriptionStatus.setSubscriptionActive(false);
        GindActivity.magazinesThumbList.clear();
        setStatic(Picasso.class, "singleton", null);
        setStatic(DatabaseCreator.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        setStatic(BillingGooglePlayUtils.class, "billingService", null);
        setStatic(BillingGooglePlayUtils.class, "billingServiceConnection", null);
        setStatic(BillingGooglePlayUtils.class, "singleItemBillingServiceStatus", -1);
        setStatic(BillingGooglePlayUtils.class, "subscriptionBillingServiceStatus", -1);
        for (String name : new String[]{"beaconsList", "reconnectingBeaconsMap"}) {
            Field field = ProximityManagerWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
    }

    /** Takes the device off the network (every connection is refused) or puts it back on. */
    public static void setOnline(boolean online) {
        ProxySelector.setDefault(online ? NETWORK : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, letting background threads work between. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** Lets the given time pass: background threads run, the clock and the main looper follow. */
    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates, starts and resumes the activity an intent names, as the system does. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that the given one starts next, and launches it. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(), () ->
                (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        try {
            return launch((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
