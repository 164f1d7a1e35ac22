/*
 * Sends a purchase confirmation to the server synchronously on a background thread and returns
 * whether the server answered with HTTP 200. The request carries the token, SKU, device id,
 * subscription flag and original purchase details. Subclasses set LOG_TAG and isSubscription in
 * their constructors and decide in onPostExecute what to unlock. Network errors and unsuccessful
 * responses return false and show an offline toast on the main thread.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.InformServerTaskRequestBody;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.facebook.FacebookSdk;

import java.io.IOException;

import pl.telleria.multikiosk.R;

import retrofit2.Response;

public class InformServerTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The field is static and shared by all subclasses, so each subclass constructor overwrites
     * the tag for every task.
     */
    protected static String LOG_TAG;

    protected  boolean isAutoRenewing;

    protected String originalPurchaseDate;
    protected Long orginalPurchaseDateTimeStamp;

    protected BillingServerUtils.PurchaseConfirmation confirmation;
    protected GindActivity activity;
    protected boolean isSubscription;

    public InformServerTask(BillingServerUtils.PurchaseConfirmation confirmation, GindActivity activity) {
        this.confirmation = confirmation;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InformServerTaskRequestBody requestBody = new InformServerTaskRequestBody();
        requestBody.setApplicationName(NewsstandApplication.getApplicationPackage())
                .setAutoRenewing(isAutoRenewing)
                .setConfirmToken(confirmation.purchaseToken)
                .setIdProduct(confirmation.sku)
                .setIsSubscription(isSubscription)
                .setOrginalPurchaseDate(originalPurchaseDate)
                .setOrginalPurchaseDateTimeStamp(orginalPurchaseDateTimeStamp)
                .setUUID(DeviceIdHolder.getDeviceId());

        try {
            // execute() blocks until the reply arrives, which is why the call sits in
            // doInBackground and not on the main thread.
            Response response = ApiHelper.getApi(NewsstandApplication.getContext())
                    .informServerAboutPurchase(requestBody).execute();
            if(response!=null && response.isSuccessful()) {
                Log.d(LOG_TAG, "Response status line = " + response.code());
                // isSuccessful accepts any 2xx code, but only exactly 200 counts as confirmed; for
                // example, 204 returns false and shows no toast.
                return response.code() == 200;
            } else {
                // A non-2xx reply is handled like a lost connection and shows the same offline
                // toast.
                showOfflineToast();
                return false;
            }
        } catch (IOException e) {

            e.printStackTrace();
            showOfflineToast();
            return false;
        }

    }

    // Toasts can only be shown from a thread with a looper, so post to the main thread
    private void showOfflineToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FacebookSdk.getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_LONG).show();
            }
        });
    }
}
