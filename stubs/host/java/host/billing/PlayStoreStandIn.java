// Stand-in for the Google Play Store's in-app billing service (the binder behind
// com.android.vending.billing.IInAppBillingService), for the start command and tests; not part of
// the app. It answers UNPAID: billing supported, nothing owned, buy intents that complete with no
// purchase, consumption refused. SKU details come from stubs/host/data/skus.json (system property
// "billing.skus" overrides the path). Tests may subclass it; there is no switch to answer paid.
package host.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class PlayStoreStandIn extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    protected final Context context;
    private final List<Map<String, String>> skus;

    public PlayStoreStandIn(Context context) {
        this.context = context;
        String path = System.getProperty("billing.skus", "stubs/host/data/skus.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            skus = new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** Registers an unpaid store for the app's bind intent. */
    public static PlayStoreStandIn register(Application app) {
        return register(app, new PlayStoreStandIn(app));
    }

    /** Registers the given store (e.g. a test's subclass) for the app's bind intent. */
    public static <T extends PlayStoreStandIn> T register(Application app, T store) {
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(STORE_PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(STORE_PACKAGE, "InAppBillingService"), store);
        return store;
    }

    /** Completes the activity's last buy intent as the store's screen does when the user backs out. */
    public static void answerCanceled(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        List<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        Gson gson = new Gson();
        for (Map<String, String> sku : skus) {
            if (asked != null && asked.contains(sku.get("productId")) && type.equals(sku.get("type"))) {
                details.add(gson.toJson(sku));
            }
        }
        Bundle result = response(BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE");
        purchase.setPackage(STORE_PACKAGE);
        purchase.putExtra("sku", sku);
        Bundle result = response(BILLING_RESPONSE_RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = response(BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    protected static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }
}
