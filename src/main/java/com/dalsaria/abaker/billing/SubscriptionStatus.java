/*
 * Holds one process-wide flag saying whether a subscription is active, read and set through static
 * accessors.
 */
package com.dalsaria.abaker.billing;

public class SubscriptionStatus {

	private static boolean subscriptionActive;
	
	public static boolean isSubscriptionActive() {
		return subscriptionActive;
	}

	public static void setSubscriptionActive(boolean active) {
		subscriptionActive = active;
	}

	
}
