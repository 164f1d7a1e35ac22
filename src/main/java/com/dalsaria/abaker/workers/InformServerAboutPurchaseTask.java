/*
 * Confirms a one-time purchase with the server through the InformServerTask request. It then marks
 * the purchased magazine by matching its Google product id to the confirmed SKU. The unlock runs
 * whatever the server answered; a rejection only adds a toast.
 */
package com.dalsaria.abaker.workers;

import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.List;

import pl.telleria.multikiosk.R;

public class InformServerAboutPurchaseTask extends InformServerTask {

    private List<MagazineThumb> magazinesThumbList;

    public InformServerAboutPurchaseTask(BillingServerUtils.PurchaseConfirmation confirmation, GindActivity activity, List<MagazineThumb> magazinesThumbList) {
        super(confirmation, activity);
        this.magazinesThumbList = magazinesThumbList;
        LOG_TAG = InformServerAboutPurchaseTask.class.getSimpleName();
        // This flag is sent in the request body and marks the purchase as a single item rather
        // than a subscription.
        isSubscription = false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        unlockJustPurchasedItem();

        if(!aBoolean) {
            Toast.makeText(activity, R.string.purchase_not_accepted, Toast.LENGTH_LONG).show();
        }

    }

    private void unlockJustPurchasedItem() {
        // Without a SKU there is nothing to match against, so no magazine is marked.
        if(confirmation.sku == null) {
            return;
        }

        // The loop stops at the first thumb whose product id equals the SKU, so only one magazine
        // is marked even if several share that id.
        for (MagazineThumb magazineThumb : magazinesThumbList) {
            Publication currMagazine = magazineThumb.getMagazine();
            if (currMagazine.getGoogleProductId() != null && currMagazine.getGoogleProductId().equals(confirmation.sku)) {
                // codes are equal
                activity.markMagazineAsPurchased(currMagazine.getName());
                break;
            }
        }
    }

}
