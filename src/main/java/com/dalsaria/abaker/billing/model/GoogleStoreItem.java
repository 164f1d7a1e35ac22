package com.dalsaria.abaker.billing.model;

/**
 * One purchase record as the store reports it (an INAPP_PURCHASE_DATA_LIST entry), read with Gson.
 */
public class GoogleStoreItem {

	private String orderId;
	private String packageName;
	private String productId;
	private long purchaseTime;
	private int purchaseState;
	private String developerPayload;
	private String purchaseToken;
	private boolean autoRenewing;
}
