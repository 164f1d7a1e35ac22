package com.dalsaria.abaker.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.billing.model.GoogleOwnedItems;
import com.dalsaria.abaker.billing.model.GoogleStoreItem;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.workers.CheckActiveSubscriptionsTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.telleria.multikiosk.R;

/**
 * Static class meant to provide all Google Play billing service related stuff:<br>
 * <ul><li>binding billing service</li>
 * <li>checking availability of both singe item and subscription features</li>
 * <li>assist in fetching prices for magazines</li>
 * <li>get details fo available subscriptions</li>
 * <li>get Google Play's request intent used for buying single item</li>
 * <li>get list of owned items (single and subscription)</li>
 * <li>consume single item - needed for testing purpose only</li></ul>
 * 
 *
 */
public class BillingGooglePlayUtils {

	// static fields for testing purpose - not used in production
	public static final boolean PAYMENT_STATIC_TESTS = false;
	public static String LAST_USED_PRODUCT_ID;
	
    private static final String LOG_TAG = BillingGooglePlayUtils.class.getSimpleName();

    
    /**
     * static holder for billing service bound in application
     */
    private static IInAppBillingService billingService;
    /**
     * static holder for billing service connection
     */
    private static ServiceConnection billingServiceConnection;
    
    /**
     * used as marker meaning that current billing state is not checked
     */
    private static final int UNSET = -1;
    /**
     * used as marker meaning that current billing state cannot be checked
     */
    private static final int CANNOT_CHECK = -2;
    /**
     * static holder for single items billing possibility check result<br>
     * -1 not set yet (default)<br>
     * -2 cannot check error occured (most probably billing service error)<br>
     * 0 no error (success)<br>
     * other error codes<ul>
     * <li>1 user pressed back or canceled dialog</li>
     * <li>3 billing not available</li>
     * <li>4 item unavailable</li>
     * <li>5 developer error</li>
     * <li>6 error</li>
     * <li>7 item already owned</li>
     * <li>8 item not owned</li></ul>
     */
    private static int singleItemBillingServiceStatus = UNSET;
    /**
     * static holder for subscription billing possibility check result<br>
     * -1 not set yet (default)<br>
     * -2 cannot check error occured (most probably billing service error)<br>
     * 0 no error (success)<br>
     * other error codes<ul>
     * <li>1 user pressed back or canceled dialog</li>
     * <li>3 billing not available</li>
     * <li>4 item unavailable</li>
     * <li>5 developer error</li>
     * <li>6 error</li>
     * <li>7 item already owned</li>
     * <li>8 item not owned</li></ul>
     */
    private static int subscriptionBillingServiceStatus = UNSET;


    /**
     * basic method - checks if is billing service bound to application context
     * @return true if application is bound to billing service, false otherwise
     */
    public static boolean isBillingServiceBound() {
        return billingService != null;
    }
    
    /**
     * initiate binding with billing service
     * @param context current context
     */
    public static void bindBillingService(Context context) {
    	context.bindService(getBillingServiceIntent(), getBillingServiceConnection(context), Context.BIND_AUTO_CREATE);
    }
    
    /**
     * initiate unbinding with billing service in order to free memory
     * @param context current context
     */
    public static void unbindBillingService(Context context) {
    	if (billingServiceConnection != null) {
    		context.unbindService(billingServiceConnection);
    	}
    }
    
    /**
     * used to check if number/version of single item being bought is available according to current device Google Play Store
     * @return true in case of successful check result, false otherwise (according to Google documentation it can be caused by old store version or not setup)
     */
    public static boolean isSingleItemBillingAvailable() {
    	if (singleItemBillingServiceStatus == UNSET && isBillingServiceBound()) {
    		checkSingleItemBillingAvaibility();
    	}
    	
    	return singleItemBillingServiceStatus == 0;	
    }

    /**
     * used to check if number/version of subscription being bought is available according to current device Google Play Store
     * @return true in case of successful check result, false otherwise (according to Google documentation it can be caused by old store version or not setup)
     */
    public static boolean isSubscriptionAvailable() {
    	if (subscriptionBillingServiceStatus == UNSET && isBillingServiceBound()) {
    		checkSubscriptionBillingAvaibility();
    	}
    	
    	return subscriptionBillingServiceStatus == 0;
    	
    }


    /**
     * used to prepare Google Play Store request for buying product with productId 
     * @param productId id of product to be bough
     * @param billingItemType string representing item type - <code>inapp</code> for single items <code>subs</code> for subscriptions
     * @return PendingIntent dedicated to starting Google Play Store with product ready to be boght, or null in case of error/not set billing service
     */
    public static PendingIntent prepareBuyingIntent(String productId, String billingItemType) {

        try {
        	if (billingService == null) {
        		Log.e(LOG_TAG, "Cannot send purchase request, exception request: billing service null");
        		return null;
        	}
            Bundle buyIntentBundle = billingService
                    .getBuyIntent(3, NewsstandApplication.getApplicationPackage(),
                            productId, billingItemType, null);
            return buyIntentBundle.getParcelable("BUY_INTENT");
            
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Cannot send purchase request, exception request: " + e);
        } 
        return null;
    }

    /**
     * return connection to billing service to be used by <code>Context.bindService</code> method
     * @param context current context
     * @return connection to Google Play Billing Service
     */
    private static ServiceConnection getBillingServiceConnection(Context context) {
        if (billingServiceConnection == null) {
        	initBillingServiceConnection(context);
        }
        return billingServiceConnection;
    }

    /**
     * called in order to initiate connection with Google Play Billing Service
     * @param context
     */
    private static void initBillingServiceConnection(final Context context) {
    	billingServiceConnection = new ServiceConnection() {
    	    @Override
    	    public void onServiceDisconnected(ComponentName componentName) {
    	    	billingService = null;
    	    }

    	    @Override
    	    public void onServiceConnected(ComponentName componentName,
    	                                   IBinder iBinder) {
    	    	billingService = IInAppBillingService.Stub.asInterface(iBinder);
    	    	GindActivity activity = (GindActivity) ((NewsstandApplication) context.getApplicationContext()).getActivity(); 
    	    	new CheckActiveSubscriptionsTask(activity).execute();
    	    }
    	};
    	
    }

    /**
     * used to connect to Google Play Bound Service
     * @return intent with proper action set in order to get connection to Billing Service
     */
    private static Intent getBillingServiceIntent() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return serviceIntent;
    }
    
    /**
     * using Google Play Billing service checks if single items may be bought
     */
    private static void checkSingleItemBillingAvaibility() {
    	try {
    		singleItemBillingServiceStatus = billingService.isBillingSupported(3, NewsstandApplication.getApplicationPackage(), "inapp");
    		Log.i(LOG_TAG, "Single item billing support status = " + singleItemBillingServiceStatus);
    	} catch (RemoteException e) {
    		Log.w(LOG_TAG, "Cannot properly check single item billing support status");
    		singleItemBillingServiceStatus = CANNOT_CHECK;
    	}
    }
    
    /**
     * using Google Play Billing service checks if subscriptions may be bought
     */
    private static void checkSubscriptionBillingAvaibility() {
    	try {
    		subscriptionBillingServiceStatus = billingService.isBillingSupported(3, NewsstandApplication.getApplicationPackage(), "subs");
    		Log.i(LOG_TAG, "Subscription billing support status = " + subscriptionBillingServiceStatus);
		} catch (RemoteException e) {
    		Log.w(LOG_TAG, "Cannot properly check subscription billing support status");
    		subscriptionBillingServiceStatus = CANNOT_CHECK;
    	}
    }
    
    /**
     * method called when user is trying to check prices for list of products<br>
     * prices are fetched from Google Play Billing Service
     * @param productsIds list of product ids
     * @return map filled with keys being parameters of this method (list of product ids) and values being strings holding magazine price
     */
    
    public static Map<String, String> getMagazinesPrices(ArrayList<String> productsIds) {
		return getMagazinesPricesFromGooglePlay(productsIds);
	}

    
    /**
     * used to fetch magazines prices directly from Google Play Billing Service
     * @param productsIds list of product IDs for which prices should be fetched (if amount is greater than 20 then it is split into more queries as Google Play does return 
     * only 20 results per query)
     * @return map mapping productId to its price
     */
	private static Map<String, String> getMagazinesPricesFromGooglePlay(ArrayList<String> productsIds) {
		if (billingService == null) {
			Log.w(LOG_TAG, "Billing service is unavailable for app, cannot get magazine prices");
			return new HashMap<String, String>();
		}
		Map<String, String> prices = new HashMap<String, String>();
		
		int currentMagazineIndex = 0;
		while (currentMagazineIndex < productsIds.size()) {
			
			ArrayList<String> queriedMagazines = getNextPartOfMagazines(productsIds, currentMagazineIndex);
			List<String> productDetailsList = getDeatilsOfMagazinesPart(queriedMagazines);
			if (productDetailsList != null) {
				for(String details : productDetailsList) {
					putMagazineEntry(prices, details);
				}
			}
			currentMagazineIndex = currentMagazineIndex + queriedMagazines.size();
		}
		return prices;
	}
	
	/**
	 * used to return next part (up to 20 elements) of productsIds
	 * @param productsIds list of products which details are to be fetched
	 * @param currentMagazineIndex index of part of products list
	 * @return up to 20 elements of products list
	 */
	private static ArrayList<String> getNextPartOfMagazines(ArrayList<String> productsIds, int currentMagazineIndex) {
		int nextGroupLimit = currentMagazineIndex + 20 > productsIds.size() ? productsIds.size() : currentMagazineIndex + 20;
		return new ArrayList<String>(productsIds.subList(currentMagazineIndex, nextGroupLimit));
	}
	
	/**
	 * return list of products details (up to 20 elements) - calling mehtod must ensure that query parameter is not having more than 20 elements
	 * whole query is wrapped by try-catch
	 * @param products list of products IDs
	 * @return list of JSON objects describing products (returned query results) or empty list in case of remote error
	 */
	private static ArrayList<String> getDeatilsOfMagazinesPart(ArrayList<String> products) {
    	Bundle querySkus = new Bundle();
    	querySkus.putStringArrayList("ITEM_ID_LIST", products);

    	try {
    		Bundle skuDetails = billingService.getSkuDetails(3, NewsstandApplication.getApplicationPackage(), "inapp", querySkus);
    		return skuDetails.getStringArrayList("DETAILS_LIST");
    	} catch (RemoteException e) {
    		return new ArrayList<String>();
    	}    	
	}
    
	/**
     * Method used to parse single JSON string as product details and put parsed product details into prices map:<ul>
     * <li>key - product ID</li>
     * <li>value - product price</li>
     * @param prices map being filled by following method
     * @param entry json to be parsed
     */
    private static void putMagazineEntry(Map<String, String> prices, String entry) {
    	try {
			JSONObject object = new JSONObject(entry);
			prices.put(object.getString("productId"), object.getString("price"));
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Unable to set price for magazine");
		}
    }

    /**
     * debug (not production) implementation - simply fills map with dummy prices
     * according to initial parameter
     * @param productsIds ids of products
     * @return map filled with dummy prices
     */
    private static Map<String, String> getMockMagazinesPrices(List<String> productsIds) {
    	Map<String, String> entries = new HashMap<String, String>();
    	for (String productId : productsIds) {
    		entries.put(productId, "3,99z\u0142");
    	}
		return entries;
	}
    

    /**
     * used to fetch details of subscription (price, product id, title) for subscriptions defined in Google Play Store
     * @param context current context
     * @return list of available subscriptions
     */
    public static List<SubscriptionDetails> getSubscriptionDetails(Context context) {
    	ArrayList<String> subscriptions = new ArrayList<String> ();
    	subscriptions.add(context.getString(R.string.monthly_subscription));
    	subscriptions.add(context.getString(R.string.yearly_subscription));
    	
    	ArrayList<String> details = getSubscriptionDetailStrings(subscriptions);
    	
    	ArrayList<SubscriptionDetails> subsDetails = new ArrayList<SubscriptionDetails>();
    	if (details != null && !details.isEmpty()) {
    		for (String entry : details) {
    			parseSingleEntry(entry, subsDetails);
    		}
    	}
    	return subsDetails;
    }

    /**
     * used to parse single subscription details String (JSON format) into an object
     * @param entry JSON string to be parsed
     * @param subsDetails list of subscriptions parsed
     */
    private static void parseSingleEntry(String entry, List<SubscriptionDetails> subsDetails) {
    	try {
			JSONObject object = new JSONObject(entry);
			subsDetails.add(new SubscriptionDetails(object.getString("productId"), object.getString("price"), object.getString("title")));
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Unable to parse subscription");
		}
    }

    /**
     * used to ge json string representations of subscriptions
     * @param items subscription IDs
     * @return list of JSON strings holding subscription parameters
     */
    private static ArrayList<String> getSubscriptionDetailStrings(ArrayList<String> items) {
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", items);

		try {
			Bundle skuDetails = billingService.getSkuDetails(3, NewsstandApplication.getApplicationPackage(), "subs", querySkus);
			return skuDetails.getStringArrayList("DETAILS_LIST");
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception occured when trying to receive subscription info: " + e);
		}
		return new ArrayList<String>();
	}


    /**
     * used to mark purchased item as consumed by Google Play Store
     * @param purchaseToken token of magazine to be consumed by Google Play Store
     */
	public static void consumeItem(String purchaseToken) {
		try {
			int code = billingService.consumePurchase(3, NewsstandApplication.getApplicationPackage(), purchaseToken);
			Log.i(LOG_TAG, "Consuming purchase of item ended with response code: " + code);
		} catch (RemoteException e) {
			Log.w(LOG_TAG, "Unable to consume purchased item due to remote exception");
		}
		
	}

    /**
     * used get list of owned single items
     * @return list of owned items
     */
	public static GoogleOwnedItems getPurchasedMagazines() {
		return getOwnedItems("inapp");
	}	
	
	/**
	 * method identical to method above, but used to get received active subscriptions
	 * @return list of active subscriptions
	 */
	public static GoogleOwnedItems getActiveSubscriptions() {
		return getOwnedItems("subs");
	}
	
	/**
	 * method used by one of methods above (to get products owned/subscribed) switch between buying mode:
	 * inapp - products
	 * subs - subscriptions
	 * @param requestedItemType type of subscription to be fetched
	 * @return list of owned / subscribed items
	 */
	public static GoogleOwnedItems getOwnedItems(String requestedItemType) {
		if (!isBillingServiceBound()) {
			return new GoogleOwnedItems();
		}
		
		try {
			Bundle ownedItems = billingService.getPurchases(3, NewsstandApplication.getApplicationPackage(), requestedItemType, null);
			ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			return new GoogleOwnedItems(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"), buildDataArray(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")));
		} catch (RemoteException e) {
			Log.w(LOG_TAG, "Unable to get purchased items due to remote exception");
		} catch (Exception e) {
			Log.w(LOG_TAG, "Unable to get purchased items due to exception: " + e);
		}
		return new GoogleOwnedItems();
		
	}

	private static ArrayList<GoogleStoreItem> buildDataArray(ArrayList<String> dataStrings) {
		ArrayList<GoogleStoreItem> items = new ArrayList<GoogleStoreItem>();
		Gson gson = new Gson();
		for (String item : dataStrings) {
			items.add(gson.fromJson(item, GoogleStoreItem.class));
		}
		return items;
	}

}
