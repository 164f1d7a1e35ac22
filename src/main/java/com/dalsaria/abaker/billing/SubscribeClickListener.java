/*
 * Handles a click on a subscription offer. It closes the dialog, asks BillingGooglePlayUtils for a
 * Google Play buy intent of type subs for the chosen product, and launches that intent so the
 * result returns to the activity. A null intent is shown as already subscribed, and a failed send
 * is shown as unable to buy.
 */
package com.dalsaria.abaker.billing;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

import pl.telleria.multikiosk.R;

public class SubscribeClickListener implements View.OnClickListener {

	private GindActivity activity;
	private Dialog dialogToClose;
	private SubscriptionDetails subscriptionDetails;
	
	public SubscribeClickListener(GindActivity activity, Dialog dialogToClose, SubscriptionDetails subscriptionDetails) {
		this.activity = activity;
		this.dialogToClose = dialogToClose;
		this.subscriptionDetails = subscriptionDetails;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, so it closes whatever the purchase attempt below does.
		dialogToClose.dismiss();
		// try open billing service
		PendingIntent pendingIntent = BillingGooglePlayUtils.prepareBuyingIntent(subscriptionDetails.getProductId(), "subs");
		Log.d("SubscribeClickListener", "Pending item while subscribing: " + pendingIntent);
		if (pendingIntent == null) {
			showAlreadyBoughtInfo();
			return;
		}
		try {
			// The purchase result reaches the activity's onActivityResult under
			// SUBSCRIPTION_ACTIVITY_FINISH. The empty Intent and zero flags add nothing to the
			// fill-in.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GindActivity.SUBSCRIPTION_ACTIVITY_FINISH, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			showUnableToBuyInfo();
		}
		
	}

	private void showAlreadyBoughtInfo() {
		Toast.makeText(activity, R.string.already_subscribed, Toast.LENGTH_LONG).show();
	}
	
	/**
     * shows toast about failed purchase
     */
    private void showUnableToBuyInfo() {
    	Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
    }

}
