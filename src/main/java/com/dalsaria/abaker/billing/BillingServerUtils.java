package com.dalsaria.abaker.billing;

import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.InformServerAboutPurchaseTask;
import com.dalsaria.abaker.workers.InformServerAboutSubscriptionTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.telleria.multikiosk.R;

public class BillingServerUtils {

	private static final String LOG_TAG = "BillingServiceUtils";
	
	public static class PurchaseConfirmation {
		public String sku;
		public String purchaseToken;
	}
	
	/**
     * called when user has already bought product
     * @param activity activity with magazines list from which user tried to buy magazine (needed by used methods and views on which information about magazine being bought are displayed)
     * @param details data received as result of buying procedure (from Google Play Purchasing Service)
     * @param items list of magazines thumbs
     */
	public static void confirmBuying(GindActivity activity, String details, List<MagazineThumb> items) {
		Log.i(LOG_TAG, "Purchase data info in confirm buying: " + details);
        if (details == null) {
        	Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
        	return;
        }
        PurchaseConfirmation confirmation = parseGooglePlayResponse(details);
        if (confirmation.purchaseToken == null) {
        	return;
        }
        Log.i(LOG_TAG, "Received payment info - [product id]: " + confirmation.sku + " [token]: " + confirmation.purchaseToken);
        new InformServerAboutPurchaseTask(confirmation, activity, items).execute();
	}

	
	/**
     * when the static test product was bought this method consumes it and returns the last used product id instead
     * @param purchase receved json with incorrectly (for testing purposes only) saved product id and purchase token
     * @return product id of product to be unlocked
     */
    private static String prepareProductIdToUnlock(PurchaseConfirmation purchase) {
    	if (!purchase.sku.equals("android.test.purchased")) {
    		return purchase.sku;
    	}
    	BillingGooglePlayUtils.consumeItem(purchase.purchaseToken);
    	return BillingGooglePlayUtils.LAST_USED_PRODUCT_ID;
	}
    
    /**
     * called when user has already subscribed
     * @param activity activity with magazines list from which user tried to buy magazine (needed by used methods and views on which information about magazine being bought are displayed)
     * @param subscribeData data received as result of buing procedure (from Google Play Purchasing Service)
     */
	public static void confirmSubscription(GindActivity activity, String subscribeData) {
		Log.i(LOG_TAG, "Purchase data info in confirm subscription: " + subscribeData);
        if (subscribeData == null) {
        	Toast.makeText(activity, R.string.unable_to_subscribe, Toast.LENGTH_LONG).show();
        	return;
        }
        PurchaseConfirmation confirmation = parseGooglePlayResponse(subscribeData);
        if (confirmation.purchaseToken == null) {
        	return;
        }
        new InformServerAboutSubscriptionTask(confirmation, activity).execute();

	}
    

    private static PurchaseConfirmation parseGooglePlayResponse(String response) {
    	PurchaseConfirmation result = new PurchaseConfirmation();
    	try {
			JSONObject object = new JSONObject(response);
			result.sku = object.getString("productId");
			result.purchaseToken = object.getString("purchaseToken");
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Unable to parse purchasing response");
		}
    	return result;
	}

}
