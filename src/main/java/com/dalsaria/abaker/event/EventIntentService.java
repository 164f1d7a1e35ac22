/*
 * Runs on the IntentService worker thread and, for the opened-article action, sends one logging
 * request per intent to the server API. The article id must be non-empty. Beacon details are added
 * only when the current promotion trigger is of beacon type; otherwise those body fields stay
 * null. The call is synchronous, and its outcome, success or connection failure, goes only to the
 * log.
 */
package com.dalsaria.abaker.event;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.main.MultikioskApiService;
import com.dalsaria.abaker.model.EventArticleBody;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionTriggerInformation;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

import pl.telleria.multikiosk.R;

public class EventIntentService extends IntentService {

    /**
     * Extra keys shared with EventIntentPreparator; both sides must use these same constants or
     * the service reads null values.
     */
    public static String ARTICLE_ID = "articleId";

    public static String ARTICLE_TITLE = "articleTitle";

    public static String ARTICLE_AUTHOR = "articleAuthor";

    public static String EDITION_NUMBER = "editionNumber";

    private MultikioskApiService api;

    private static final String SERVICE_NAME = "EventIntentService";

    public static final String OPENED_ARTICLE_ACTION =
            "com.dalsaria.abaker.event.EventIntentService.OPENED_ARTICLE_ACTION";

    public EventIntentService() {
        super(SERVICE_NAME);
        // Uses the application-wide context because the constructor runs before the service has
        // its own context attached.
        api = ApiHelper.getApi(NewsstandApplication.getContext());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored without logging.
        if(OPENED_ARTICLE_ACTION.equals(intent.getAction())) {
            logArticleOpening(intent);
        }
    }

    private void logArticleOpening(Intent intent) {
        String articleId = intent.getStringExtra(ARTICLE_ID);
        String articleTitle = intent.getStringExtra(ARTICLE_TITLE);
        String articleAuthor = intent.getStringExtra(ARTICLE_AUTHOR);
        String editionNumber = intent.getStringExtra(EDITION_NUMBER);

        if(StringUtils.isEmpty(articleId)) {
            Log.w(SERVICE_NAME, "Cannot log article opening, wrong article id");
            return;
        }
        try {
            PromotionTriggerInformation info = Promotion.STATE.getPromotionTriggerInformation();
            BeaconInformation beaconInformation = null;
            if(info != null) {
                // Only the BEACONS promotion type is cast to BeaconInformation; any other type
                // leaves beaconInformation null.
                switch (info.getPromotionType()) {
                    case BEACONS:
                        beaconInformation = (BeaconInformation) info;
                        break;
                }
            }
            // The newsstand id comes from a string resource parsed with Integer.valueOf, and the
            // timestamp is the current time in EventArticleBody's shared date format.
            EventArticleBody body = new EventArticleBody(
                    DeviceIdHolder.getDeviceId(),
                    EventArticleBody.dateFormat.format(new Date()),
                    Integer.valueOf(getApplicationContext().getResources().getString(R.string.multiNewsstandID)),
                    beaconInformation == null ? null : Integer.valueOf(beaconInformation.getMajor()),
                    beaconInformation == null ? null : Integer.valueOf(beaconInformation.getMinor()),
                    beaconInformation == null ? null : beaconInformation.getAddress(),
                    beaconInformation == null ? null : beaconInformation.getProximityUUID().toString()
            );
            // execute() blocks this worker thread until the response arrives; a non-200 code
            // produces no log entry.
            if(api.logArticleOpening(articleId, body).execute().code() == HttpURLConnection.HTTP_OK) {
                Log.d(SERVICE_NAME, "Article opening logged properly");
            }

        } catch (IOException e) {
            // Only I/O failures of the request are caught here.
            Log.e(SERVICE_NAME, "Cannot log article opening due to connection problems");
            e.printStackTrace();
        }
    }
}
