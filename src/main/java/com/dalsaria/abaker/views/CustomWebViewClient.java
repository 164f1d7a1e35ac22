/*
 * Decides how the WebView handles each link it navigates to. mailto links open in another app
 * through an ACTION_VIEW intent. Other URLs have any referrer query parameter stripped, and its
 * value picks the route: an external app, a modal in the current MagazineActivity, or a normal
 * load by the WebView. file URLs are mapped to an article of the current book, and URLs the URL
 * class cannot parse go to an external app. The activity is held through a WeakReference, so this
 * client does not keep it alive.
 */
package com.dalsaria.abaker.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import pl.telleria.multikiosk.R;

public class CustomWebViewClient extends WebViewClient {

    private static final String LOG_TAG = "CustomWebViewClient";

    private WeakReference<Activity> activityReference;

    public CustomWebViewClient(Activity activity) {
        this.activityReference = new WeakReference<Activity>(activity);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //Handle mails
        if (url.startsWith("mailto:") && activityReference.get() != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activityReference.get().startActivity(intent);
        }
        else {
            try {
                URL fetchedURL = new URL(url);
                // Stays empty when the URL has no referrer key.
                String referrer = "";
                if(fetchedURL.getQuery() != null) {
                    // Every parameter except referrer is rebuilt as key=value&, in the map's
                    // iteration order.
                    Map<String, String> query_pairs = Configuration.splitUrlQueryString(fetchedURL);
                    String cleanedQuery = "";
                    for (Map.Entry<String, String> entry : query_pairs.entrySet()) {
                        if(entry.getKey().equals("referrer")) {
                            referrer = entry.getValue();
                        } else {
                            cleanedQuery += entry.getKey() + "=" + entry.getValue() + "&";
                        }
                    }

                    if(!cleanedQuery.isEmpty()) {
                        // Drops the trailing & and adds the leading ?. Example: a=1&referrer=x&b=2
                        // becomes ?a=1&b=2 if the map keeps that order; a query holding only
                        // referrer leaves no ? at all.
                        cleanedQuery = "?" + cleanedQuery.substring(0, cleanedQuery.length() - 1);
                    }

                    // String.replace swaps every literal occurrence of the original query for the
                    // cleaned one.
                    url = url.replace("?"+fetchedURL.getQuery(), cleanedQuery);
                }

                // Referrer routing applies only to URLs that are not file URLs.
                if(!fetchedURL.getProtocol().equals("file")) {
                    Log.d(LOG_TAG, "THE REFERRER IS: " + referrer);
                    // A match here falls through to the return true below, so the WebView does not
                    // also load the link.
                    if(referrer.equals(MagazineActivity.CURRENT_INSTANCE.getString(R.string.url_external_referrer))) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activityReference.get().startActivity(intent);
                    } else if(referrer.equals(MagazineActivity.CURRENT_INSTANCE.getString(R.string.url_gindpubs_referrer))) {
                        MagazineActivity.CURRENT_INSTANCE.openLinkInModal(url);
                        return true;
                    } else {
                        // Returning false lets the WebView load the link itself, as it was
                        // requested.
                        return false;
                    }
                } else {
                    // Only the last path segment is passed. Whatever the call returns, the final
                    // return true keeps the WebView from loading the file.
                    openMagazineInternalFile(fetchedURL.getPath().substring(fetchedURL.getPath().lastIndexOf("/")+1), fetchedURL);
                }
            } catch (MalformedURLException e) {
                // A scheme the URL class does not know, such as tel:, is opened like mailto: by
                // the app that handles it, and the load is consumed by the return true below.
                Log.d(LOG_TAG, e.getMessage());
                activityReference.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (UnsupportedEncodingException e) {
                Log.d(LOG_TAG, "Encoding problem: " + e.getMessage());
            }
        }

        return true;
    }

    /**
     * Looks the file name up in the current book's contents in both its html and pub forms;
     * replace changes every "html" in the name, so page3.html is also sought as page3.pub. If only
     * one form is found, Math.max picks it because the other is -1; if both are found, the larger
     * index wins. If neither is found, no article is shown and the result only reports whether the
     * file path is missing on disk.
     */
    private boolean openMagazineInternalFile(String finalURLSuffix, URL fetchedURL) throws MalformedURLException {
        Log.d(LOG_TAG, "Final internal HTML filename: " + finalURLSuffix);
        //Determine what kind of file should be loaded (PUB/HTML)
        String finalPUBURLSuffix = finalURLSuffix.replace("html", "pub");
        int pubIndex = MagazineActivity.CURRENT_INSTANCE.getJsonBook().getContents().indexOf(finalPUBURLSuffix);
        int htmlIndex = MagazineActivity.CURRENT_INSTANCE.getJsonBook().getContents().indexOf(finalURLSuffix);

        if(htmlIndex == -1 && pubIndex == -1) {
            return !new File(fetchedURL.getPath()).exists();
        } else {
            int index = Math.max(htmlIndex, pubIndex);
            Log.d(LOG_TAG, "Index to load: " + index + ", page: " + finalURLSuffix);
            MagazineActivity.CURRENT_INSTANCE.showArticle(index);
            return true;
        }
    }

}
