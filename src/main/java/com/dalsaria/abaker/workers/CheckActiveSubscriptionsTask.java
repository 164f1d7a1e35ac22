/*
 * Asks Google Play billing for active subscriptions off the main thread. If at least one exists,
 * it marks the subscription active globally, unlocks all magazines in the given activity and
 * refreshes its options menu. With no subscriptions, state is left unchanged and the result is
 * only logged.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.billing.model.GoogleOwnedItems;
import com.dalsaria.abaker.gind.GindActivity;

public class CheckActiveSubscriptionsTask extends AsyncTask<Void, Void, Boolean> {

  private static final String LOG_TAG = "CheckActiveSubscriptionsTask";
  private GindActivity activity;

  public CheckActiveSubscriptionsTask(GindActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    GoogleOwnedItems activeSubscriptions = BillingGooglePlayUtils.getActiveSubscriptions();
    Log.i(LOG_TAG, "User subscriptions: " + activeSubscriptions.purchaseItemList);

    // A null list counts as no subscription, the same as an empty one.
    boolean hasActiveSubscription = activeSubscriptions.purchaseItemList != null && activeSubscriptions.purchaseItemList.size() > 0;
    return hasActiveSubscription;
  }

  @Override
  protected void onPostExecute(Boolean subscriptionActive) {

    // Only the positive case changes state; this task never sets the subscription to inactive.
    if (!subscriptionActive) {
      Log.i(LOG_TAG, "User hasn't got any active subscription");
    } else {
      Log.i(LOG_TAG, "User has active subscription - showing all magazines");
      SubscriptionStatus.setSubscriptionActive(true);
      activity.unlockMagazines();
      activity.invalidateOptionsMenu();
    }
  }
}
