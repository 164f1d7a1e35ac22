/*
 * Confirms a subscription with the server through InformServerTask. It then marks subscriptions
 * active, unlocks all magazines in the activity and refreshes the menu, whatever the server
 * answered. A false result only adds a toast.
 */
package com.dalsaria.abaker.workers;

import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.gind.GindActivity;

import pl.telleria.multikiosk.R;

public class InformServerAboutSubscriptionTask extends InformServerTask {

    public InformServerAboutSubscriptionTask(BillingServerUtils.PurchaseConfirmation confirmation, GindActivity activity) {
        super(confirmation, activity);
        LOG_TAG = InformServerAboutSubscriptionTask.class.getSimpleName();
        // This flag is sent in the request body and tells the server the confirmation is for a
        // subscription.
        isSubscription = true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        Log.i(LOG_TAG, "subscription confirmed status: " + aBoolean);
        SubscriptionStatus.setSubscriptionActive(true);
        activity.unlockMagazines();
        activity.invalidateOptionsMenu();

        if(!aBoolean) {
            Toast.makeText(activity, R.string.subscription_not_accepted, Toast.LENGTH_LONG).show();
        }

    }

}
