package com.dalsaria.abaker.billing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Products the store reports as owned (or subscriptions as active). With the no-argument
 * constructor, used when the store cannot be asked, purchaseItemList stays null.
 */
public class GoogleOwnedItems {

	public List<String> purchaseItemList;
	private List<GoogleStoreItem> purchaseDataList;

	public GoogleOwnedItems() {
	}

	public GoogleOwnedItems(ArrayList<String> itemList, ArrayList<GoogleStoreItem> dataList) {
		this.purchaseItemList = itemList;
		this.purchaseDataList = dataList;
	}
}
