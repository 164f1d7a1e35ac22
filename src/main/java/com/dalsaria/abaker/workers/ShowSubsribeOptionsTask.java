/*
 * Shows a dialog of subscription choices in three AsyncTask steps. onPreExecute builds and shows
 * the dialog with a spinner on the UI thread. doInBackground fetches subscription details through
 * BillingGooglePlayUtils off the UI thread. onPostExecute removes the spinner and shows either the
 * no-subscriptions text or one button per subscription. The dialog and content fields are set in
 * onPreExecute and read by the later steps, so they depend on AsyncTask's call order.
 */
package com.dalsaria.abaker.workers;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscribeClickListener;
import com.dalsaria.abaker.billing.SubscriptionDetails;
import com.dalsaria.abaker.gind.GindActivity;

import java.util.List;

import pl.telleria.multikiosk.R;

public class ShowSubsribeOptionsTask extends AsyncTask<Void, Void, List<SubscriptionDetails>> {

    private GindActivity activity;
    private Dialog subscriptionsDialog;
    private LinearLayout dialogContent;
    private View noSubscriptionsText;
    private ProgressBar progressBar;

    public ShowSubsribeOptionsTask(GindActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        subscriptionsDialog = new Dialog(activity);
        subscriptionsDialog.setTitle(R.string.subscriptions_title);
        dialogContent = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.subscribe_layout, null);
        noSubscriptionsText = dialogContent.findViewById(R.id.noSubscriptionsText);
        progressBar = new ProgressBar(activity);
        // The spinner is added after the inflated layout's own children, so it sits at the bottom
        // until onPostExecute removes it.
        dialogContent.addView(progressBar);
        subscriptionsDialog.setContentView(dialogContent);
        subscriptionsDialog.show();
    }

    @Override
    protected List<SubscriptionDetails> doInBackground(Void... params) {
        return BillingGooglePlayUtils.getSubscriptionDetails(activity);
    }

    @Override
    protected void onPostExecute(List<SubscriptionDetails> subscriptionDetails) {
        dialogContent.removeView(progressBar);
        // With an empty list no buttons are added, and the inflated text is made visible instead.
        if(subscriptionDetails.isEmpty()) { // since no data - show text
            noSubscriptionsText.setVisibility(View.VISIBLE);
            return;
        }

        for(SubscriptionDetails details : subscriptionDetails) { // since we have data - add it to UI
            addSubscriptionButton(details);
        }

    }

    private void addSubscriptionButton(SubscriptionDetails details) {
        View button = activity.getLayoutInflater().inflate(R.layout.subscribe_button, null);
        Button subscriptionButton = (Button) button.findViewById(R.id.btn_subscription);
        // For example, title "Monthly" and price "9.99" give the label "Monthly - 9.99".
        subscriptionButton.setText(details.getTitle() + " - " + details.getPrice()); // set button title and price
        // The listener gets the dialog as well as the details for this button.
        subscriptionButton.setOnClickListener(new SubscribeClickListener(activity, subscriptionsDialog, details)); // listener for button's click event
        dialogContent.addView(button);
    }
}
