package com.dalsaria.abaker.billing;

/**
 * One subscription offered by the store: its product id, the price text and the title to show.
 */
public class SubscriptionDetails {

	private String productId;
	private String price;
	private String title;

	public SubscriptionDetails(String productId, String price, String title) {
		this.productId = productId;
		this.price = price;
		this.title = title;
	}

	public String getProductId() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
