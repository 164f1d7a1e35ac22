package com.dalsaria.abaker.multishelf;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.main.MultikioskApiService;
import com.dalsaria.abaker.model.BeaconData;
import com.dalsaria.abaker.model.WiFiData;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionTriggerInformation;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.wifi.model.WiFiInformation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * ViewModel that resolves a MultiShelf from disc cache and network on background threads and
 * publishes results through LiveData. Check and restore each keep at most one live worker thread.
 */
public class MultiShelfHelper extends AndroidViewModel {

    /**
     * Each shelf type is cached under its own preferences key, so one type never overwrites
     * another type's disc copy.
     */
    private final String MULTI_SHELF_CACHE_ANONYMOUS = "multiShelfCacheAnonymous";
    private final String MULTI_SHELF_CACHE_LOGIN = "multiShelfCacheLogin";
    private final String MULTI_SHELF_CACHE_PROMOTION = "multiShelfCachePromotion";

    /**
     * Shared by every restore, async or sync. A new download cancels the previous one, and
     * RestoringThread.interrupt cancels whichever call is stored here at that moment.
     */
    private Call<MultiShelf> downloadMultiShelfCall;

    private MutableLiveData<MultiShelfResponse> restoreMultiShelfLiveData;
    private MutableLiveData<Boolean> checkMultiShelfLiveData;

    private CheckingThread checkThread;
    private RestoringThread restoreThread;
    private final AtomicBoolean isRestoring = new AtomicBoolean();

    public MultiShelfHelper(@NonNull Application application) {
        super(application);
        this.restoreMultiShelfLiveData = new MutableLiveData<>();
        this.checkMultiShelfLiveData = new MutableLiveData<>();
    }

    private Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    public LiveData<Boolean> isNewMultiShelfAvailable() {
        return checkMultiShelfLiveData;
    }

    public MutableLiveData<MultiShelfResponse> getRestoringMultiShelf() {
        return restoreMultiShelfLiveData;
    }

    /**
     * Method to check for MultiShelf updates
     * Result is Boolean model: TRUE - if new MultiShelf is available, FALSE - otherwise.
     *
     * @param currentShelfResponse current MultishelfResponse
     */
    public void checkNewMultiShelfAvailable(MultiShelfResponse currentShelfResponse) {
        // With no current shelf, the check is sent with timestamp 0.
        long currentTimestamp = 0;
        if (currentShelfResponse != null && currentShelfResponse.getMultiShelf() != null)
            currentTimestamp = currentShelfResponse.getMultiShelf().getTimestamp();

        MultikioskApiService apiService = ApiHelper.getApi(getApplicationContext());
        Call<Void> checkAvailableMultiShelfCall = apiService.checkMultiKioskShelf(getApplicationContext().getResources().getString(R.string.multiNewsstandID), currentTimestamp);

        // Interrupting the old worker cancels its call and stops it from posting, so only the
        // latest check reaches the LiveData.
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
        }

        checkThread = new CheckingThread(checkAvailableMultiShelfCall);
        checkThread.start();
    }

    /**
     * Method to get MultiShelf.
     * NOTE: This method may return different MultiShelfResponses depends on resolving logic.
     * For this reason, its strongly recommended to call method getFromMemoryCache() first, to ensure
     * that response is not already in memory.
     *
     * @param type  MultiShelfTypes
     */
    public void restoreMultiShelf(MultiShelfTypes type) {
        // A request made while a restore is running is dropped, not queued. The flag is cleared in
        // RestoringThread.run after the work finishes.
        if (isRestoring.compareAndSet(false, true)) {
            MultikioskApiService apiService = ApiHelper.getApi(getApplicationContext());
            String multiNewsstandID = getApplicationContext().getResources().getString(R.string.multiNewsstandID);

            // A thread can still be alive just after clearing the flag. Interrupting it stops it
            // from posting a stale result over this one.
            if (restoreThread != null && restoreThread.isAlive()) {
                restoreThread.interrupt();
            }

            restoreThread = new RestoringThread(
                    apiService,
                    type,
                    multiNewsstandID
            );

            restoreThread.start();
        }
    }

    public MultiShelfResponse restoreMultiShelfSync(MultiShelfTypes type) {
        // Blocks on network calls, so it must run off the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }

        MultiShelfResponse shelfResponse = null;

        // Shares the flag with restoreMultiShelf. If any restore is running, this returns null
        // without restoring.
        if (isRestoring.compareAndSet(false, true)) {
            MultikioskApiService apiService = ApiHelper.getApi(getApplicationContext());
            String multiNewsstandID = getApplicationContext().getResources().getString(R.string.multiNewsstandID);

            shelfResponse = createMultiShelfResponse(
                    apiService,
                    type,
                    multiNewsstandID
            );

            this.isRestoring.set(false);
        }
        return shelfResponse;
    }

    /**
     * Method to get MultiShelf from memory cache. Can be null, if MultiShelf is
     * not exist in memory or if searched MultiShelf not matches existed one.
     * This method is recommended to be used to prevent unnecessary API calls.
     *
     * @param multiShelfTypes MultiShelfTypes
     * @return MultiShelfResponse
     */
    public MultiShelfResponse getFromMemoryCache(MultiShelfTypes multiShelfTypes) {
        // The memory cache holds a single response, the last successful restore of any type. It is
        // returned only when its type matches.
        if (MultiShelfHolder.INSTANCE.hasMemoryCache(multiShelfTypes)) {
            return MultiShelfHolder.INSTANCE.getMemoryCache();
        } else {
            return null;
        }
    }

    /**
     * Method to interrupt restoring.
     */
    public void cancelRestore() {
        if (restoreThread != null && restoreThread.isAlive()) {
            restoreThread.interrupt();
        }
    }

    /**
     * Method to save MultiShelf model to shared preferences.
     *
     * @param multiShelf  MultiShelf
     * @param type        MultiShelfTypes
     */
    private void setMultiShelfToDiscCache(MultiShelf multiShelf, MultiShelfTypes type) {
        switch (type) {
            case LOGIN: {
                MultiShelfHolder.INSTANCE.setDiscCache(getApplicationContext(), multiShelf, MULTI_SHELF_CACHE_LOGIN);
                break;
            }
            case ANONYMOUS: {
                MultiShelfHolder.INSTANCE.setDiscCache(getApplicationContext(), multiShelf, MULTI_SHELF_CACHE_ANONYMOUS);
                break;
            }
            case PROMOTION: {
                MultiShelfHolder.INSTANCE.setDiscCache(getApplicationContext(), multiShelf, MULTI_SHELF_CACHE_PROMOTION);
                break;
            }
        }
    }

    /**
     * Method to restore MultiShelf from shared preferences.
     *
     * @param multiShelfTypes  MultiShelfTypes
     */
    private MultiShelf getMultiShelfFromDiscCache(@NonNull MultiShelfTypes multiShelfTypes) {
        switch (multiShelfTypes) {
            case LOGIN: {
                return MultiShelfHolder.INSTANCE.getDiscCache(getApplicationContext(), MULTI_SHELF_CACHE_LOGIN);
            }
            case ANONYMOUS: {
                return MultiShelfHolder.INSTANCE.getDiscCache(getApplicationContext(), MULTI_SHELF_CACHE_ANONYMOUS);
            }
            case PROMOTION: {
                return MultiShelfHolder.INSTANCE.getDiscCache(getApplicationContext(), MULTI_SHELF_CACHE_PROMOTION);
            }
        }
        // Only reached if a type has no case above.
        return null;
    }

    /**
     * Method to return MultiShelfResponse model. Its main method to return
     * specific MultiShelf
     *
     * @param service         MultikioskApiService used to use API calls.
     * @param multiShelfTypes MultiShelfTypes
     * @return MultiShelfResponse
     */
    private MultiShelfResponse createMultiShelfResponse(MultikioskApiService service, MultiShelfTypes multiShelfTypes, String multiNewsstandId) {
        // With a disc copy: an API error or no update gives the disc shelf, and an update gives
        // the download, or the disc shelf if the download fails. Without a disc copy only a
        // download can give a shelf; otherwise the shelf is null.
        MultiShelfResponse shelfResponse = new MultiShelfResponse();
        shelfResponse.setMultiShelfTypes(multiShelfTypes);

        MultiShelf discCacheShelf = getMultiShelfFromDiscCache(multiShelfTypes);

        if (discCacheShelf != null) {
            //Check if there is new shelf available on network
            Call<Void> checkCall = service.checkMultiKioskShelf(multiNewsstandId, discCacheShelf.getTimestamp());
            // The check is made against the disc copy's timestamp.
            int result = isNewMultiShelfAvailable(checkCall);

            MultiShelf networkShelf;
            switch (result) {
                case -1: { //If there is an API error
                    shelfResponse.setNetworkCheckingAvailable(false);
                    shelfResponse.setDiscCaching(true);
                    shelfResponse.setDownloaded(false);

                    shelfResponse.setMultiShelf(discCacheShelf);
                    break;
                }
                case 0: { //If there is NO new shelf available on network
                    shelfResponse.setNetworkCheckingAvailable(true);
                    shelfResponse.setDiscCaching(true);
                    shelfResponse.setDownloaded(false);

                    shelfResponse.setMultiShelf(discCacheShelf);
                    break;
                }
                case 1: { //If there is new shelf available on network
                    shelfResponse.setNetworkCheckingAvailable(true);

                    /*
                        PostCondition:  if there are no errors, download new MultiShelf from API and return networkShelf.
                        Otherwise return discCacheShelf
                     */
                    networkShelf = downloadNewMultiShelf(shelfResponse, service, multiShelfTypes, multiNewsstandId);
                    if (networkShelf != null) {
                        //If there were NO errors. Return networkShelf
                        shelfResponse.setDiscCaching(false);
                        shelfResponse.setDownloaded(true);

                        //Set new MultiShelf to disc cache
                        setMultiShelfToDiscCache(networkShelf, multiShelfTypes);
                        // Set after the disc write, because setDiscCache stamps a zero timestamp
                        // with the current time on this same object. The returned shelf therefore
                        // carries the timestamp later checks will send.
                        shelfResponse.setMultiShelf(networkShelf);
                    } else {
                        //If there were errors. Return discCacheShelf
                        shelfResponse.setDiscCaching(true);
                        shelfResponse.setDownloaded(false);

                        shelfResponse.setMultiShelf(discCacheShelf);
                    }
                    break;
                }
            }
        } else {
            /*
                PostCondition: if there are no errors, download new MultiShelf from API and
                return networkShelf. Otherwise return null.
             */
            shelfResponse.setNetworkCheckingAvailable(false); //Network check not available, because disc cache is null.
            shelfResponse.setDiscCaching(false); //Disc caching not available, because disc cache is null

            //Download multi shelf
            MultiShelf networkShelf = downloadNewMultiShelf(shelfResponse, service, multiShelfTypes, multiNewsstandId);
            if (networkShelf != null) {
                //If there were NO errors. Return networkShelf.
                shelfResponse.setDownloaded(true);

                //Set new MultiShelf to disc cache
                setMultiShelfToDiscCache(networkShelf, multiShelfTypes);
            } else {
                //If there were errors. Return null.
                shelfResponse.setDownloaded(false);
            }
            // Same object as the one written to disc, so it also carries any timestamp stamped
            // there.
            shelfResponse.setMultiShelf(networkShelf);
        }

        // Set on every result, failures included.
        shelfResponse.setRestoreTimestamp(System.currentTimeMillis());
        // A failed restore never replaces an earlier memory cache entry.
        if (shelfResponse.isSuccess()) { //If MultiShelf was successfully restored save it to memory cache
            MultiShelfHolder.INSTANCE.setMemoryCache(shelfResponse);
        }

        return shelfResponse;
    }

    /**
     * Method to check if there is new MultiShelf available. Strongly recommended to use in non-ui thread.
     *
     * @param check Call of void type
     * @return int. -1 - if API error, 0 - if there is no new shelf, 1 - if there is new MultiShelf available.
     */
    private int isNewMultiShelfAvailable(Call<Void> check) {
        try {
            Response<Void> response = check.execute();
            if (response != null) {
                // Only HTTP 205 means a newer shelf. Any other status, error codes included,
                // counts as no update.
                if (response.code() == HttpURLConnection.HTTP_RESET) {
                    return 1; //If there is new MultiShelf available.
                } else {
                    return 0; //If there is no new shelf avaliable.
                }
            }
        } catch (IOException ex) {
            // A cancelled call also ends here, since OkHttp reports cancellation as an
            // IOException.
            return -1;
        }
        // A null response is treated like a network error.
        return -1;
    }

    /**
     * Method to download new MultiShelf.
     *
     * @param shelfResponse   MultiShelfResponse
     * @param service         MultikioskApiService
     * @param multiShelfTypes MultiShelfTypes
     * @param multiNewsstandId multiNewsstandId
     * @return MultiShelf, or null if an error occurred(more info could be found in shelfResponse)
     */
    private MultiShelf downloadNewMultiShelf(MultiShelfResponse shelfResponse, MultikioskApiService service, MultiShelfTypes multiShelfTypes, String multiNewsstandId) {
        // Only one download runs at a time per helper. An already executed call is cancelled
        // before the field is replaced.
        if (downloadMultiShelfCall != null && downloadMultiShelfCall.isExecuted())
            downloadMultiShelfCall.cancel();

        //Create new call for downloading MultiShelf
        downloadMultiShelfCall = createMultiShelfApi(service, multiShelfTypes, multiNewsstandId);
        // A network failure or cancellation is recorded in the metadata and null is returned.
        try {
            Response<MultiShelf> networkResponse = downloadMultiShelfCall.execute();
            if (networkResponse != null) {
                // For a non-2xx status body() is null and errorBody() holds the server's error, so
                // null is returned with the error recorded. On success errorBody() is null.
                shelfResponse.setResponseBody(networkResponse.errorBody()); //If there are errors, full response body will be returned
                return networkResponse.body();
            }
        } catch (IOException e) {
            //If there are errors, then will return exception.
            shelfResponse.setException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method to create new API call according to MultiShelfTypes. Method will always return call.
     *
     * @param service         MultikioskApiService
     * @param multiShelfTypes MultiShelfTypes
     * @param multiNewsstandId multiNewsstandId
     * @return Call, that cannot be null.
     */
    private Call<MultiShelf> createMultiShelfApi(MultikioskApiService service, MultiShelfTypes multiShelfTypes, String multiNewsstandId) {
        Call<MultiShelf> multiShelfCall = null;
        // Trigger info is used only for PROMOTION. The casts below rely on the promotion type
        // matching the concrete trigger class.
        PromotionTriggerInformation promotionTriggerInformation = Promotion.STATE.getPromotionTriggerInformation();

        if (multiShelfTypes == MultiShelfTypes.PROMOTION && promotionTriggerInformation != null) {
            Call<MultiShelf> call = null;
            switch (promotionTriggerInformation.getPromotionType()) {
                case BEACONS: {
                    BeaconInformation beaconInformation = (BeaconInformation) promotionTriggerInformation;

                    call = service.getMultiKioskShelf(multiNewsstandId, new BeaconData(
                            beaconInformation.getMajor(),
                            beaconInformation.getMinor(),
                            beaconInformation.getAddress(),
                            DeviceIdHolder.getDeviceId(),
                            beaconInformation.getProximityUUID()));
                    break;
                }
                case WIFI: {
                    WiFiInformation wiFiInformation = (WiFiInformation) promotionTriggerInformation;

                    call = service.getMultiKioskShelf(multiNewsstandId, new WiFiData(
                            wiFiInformation.getWifiSSID(),
                            wiFiInformation.getWifiMAC(),
                            DeviceIdHolder.getDeviceId()
                    ));
                    break;
                }
            }
            multiShelfCall = call;
        }
        // Non-promotion types, missing trigger info and unmatched promotion types all fall back to
        // an empty BeaconData request, so a call is always returned.
        if (multiShelfCall == null) {
            //Because call is based on MultiShelfTypes, in default case we will
            //return BeaconData multishelf data.
            multiShelfCall = service.getMultiKioskShelf(multiNewsstandId, new BeaconData());
        }
        return multiShelfCall;
    }

    /**
     * Runs createMultiShelfResponse once and posts the result unless interrupted first.
     */
    private class RestoringThread extends Thread {

        private MultikioskApiService multikioskApiService;
        private MultiShelfTypes types;
        private String newsstandId;

        public RestoringThread(MultikioskApiService multikioskApiService, MultiShelfTypes types, String newsstandId) {
            super();
            this.multikioskApiService = multikioskApiService;
            this.types = types;
            this.newsstandId = newsstandId;
        }

        @Override
        public void run() {
            MultiShelfResponse multiShelfResponse = createMultiShelfResponse(
                    multikioskApiService,
                    types,
                    newsstandId
            );

            // Cleared before the interrupt check, so an interrupted restore does not block later
            // requests.
            MultiShelfHelper.this.isRestoring.set(false);
            if (!isInterrupted()) {
                restoreMultiShelfLiveData.postValue(multiShelfResponse);
            }
        }

        /**
         * Thread.interrupt alone does not stop a blocking execute; cancelling the call makes it
         * return.
         */
        @Override
        public void interrupt() {
            if (downloadMultiShelfCall != null) {
                downloadMultiShelfCall.cancel();
            }
            super.interrupt();
        }
    }

    /**
     * Runs one update check and posts TRUE only for a 205 answer. Errors and any other status post
     * FALSE.
     */
    private class CheckingThread extends Thread {

        private Call<Void> checkAvailableMultiShelfCall;

        public CheckingThread(Call<Void> checkAvailableMultiShelfCall) {
            super();
            this.checkAvailableMultiShelfCall = checkAvailableMultiShelfCall;
        }

        @Override
        public void run() {
            int newMultiShelfAction = isNewMultiShelfAvailable(checkAvailableMultiShelfCall);
            // An interrupted check posts nothing, so a replaced check cannot overwrite a newer
            // result.
            if (!isInterrupted()) {
                checkMultiShelfLiveData.postValue(newMultiShelfAction == 1);
            }
        }

        @Override
        public void interrupt() {
            if (checkAvailableMultiShelfCall != null) {
                checkAvailableMultiShelfCall.cancel();
            }
            super.interrupt();
        }
    }
}
