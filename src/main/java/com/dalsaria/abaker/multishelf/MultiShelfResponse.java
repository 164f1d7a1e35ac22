package com.dalsaria.abaker.multishelf;

import com.dalsaria.abaker.model.multi.MultiShelf;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Result of one restore: the shelf, plus flags telling whether it came from disc or a download and
 * whether the network check worked.
 */
public class MultiShelfResponse {

    //Holds data only if REST response is successful
    private MultiShelf multiShelf;

    private MultiShelfTypes multiShelfTypes;

    private boolean isNetworkCheckingAvailable;

    private boolean isDiscCaching;

    private boolean isDownloaded;

    /**
     * Wall-clock millis when the restore finished; 0 until set.
     */
    private long restoreTimestamp;

    private DownloadResponseMetadata downloadResponseMetadata;

    MultiShelfResponse() {
        this.isNetworkCheckingAvailable = false;
        this.isDiscCaching = false;
        this.isDownloaded = false;
        this.restoreTimestamp = 0;

        // Created up front, so setException and setResponseBody can write into it without a null
        // check.
        this.downloadResponseMetadata = new DownloadResponseMetadata();
    }

    public MultiShelf getMultiShelf() {
        return multiShelf;
    }

    public MultiShelfTypes getMultiShelfTypes() {
        return multiShelfTypes;
    }

    public DownloadResponseMetadata getDownloadResponseMetadata() {
        return downloadResponseMetadata;
    }

    /**
     * A disc-cached fallback also counts as success; failure means no shelf at all.
     */
    public boolean isSuccess() {
        //Successful if a MultiShelf structure is present
        return multiShelf != null;
    }

    public boolean isNetworkCheckingAvailable() {
        return isNetworkCheckingAvailable;
    }

    public boolean isDiscCaching() {
        return isDiscCaching;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public long getRestoreTimestamp() {
        return restoreTimestamp;
    }


    void setMultiShelf(MultiShelf multiShelf) {
        this.multiShelf = multiShelf;
    }

    void setMultiShelfTypes(MultiShelfTypes multiShelfTypes) {
        this.multiShelfTypes = multiShelfTypes;
    }


    void setDownloadResponseMetadata(DownloadResponseMetadata downloadResponseMetadata) {
        this.downloadResponseMetadata = downloadResponseMetadata;
    }

    /**
     * Method to set network exceptions.
     *
     * @param ex IOException
     */
    void setException(IOException ex) {
        this.downloadResponseMetadata.exception = ex;
    }

    /**
     * Method to set response body, containing error description, like: code, http status.
     *
     * @param responseBody ResponseBody
     */
    void setResponseBody(ResponseBody responseBody) {
        // After a successful download this is set to null, since errorBody() is null then.
        this.downloadResponseMetadata.responseBody = responseBody;
    }

    void setNetworkCheckingAvailable(boolean networkCheckingAvailable) {
        isNetworkCheckingAvailable = networkCheckingAvailable;
    }

    void setDiscCaching(boolean discCaching) {
        isDiscCaching = discCaching;
    }

    void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    void setRestoreTimestamp(long restoreTimestamp) {
        this.restoreTimestamp = restoreTimestamp;
    }

    /**
     * Inner, non-static class, so each instance belongs to one response.
     */
    public class DownloadResponseMetadata {

        //IOException in case of network error
        private IOException exception;

        /*
         * Response body that contains error information(http code and description)
         * This field holds only errors that were returned by rest-service.
         */
        private ResponseBody responseBody;

        public IOException getException() {
            return exception;
        }

        public ResponseBody getResponseBody() {
            return responseBody;
        }
    }
}
