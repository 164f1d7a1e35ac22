/*
 * Configures a WebView for magazine pages. It turns JavaScript on but blocks automatically opened
 * windows, uses a wide viewport in overview mode, takes its initial scale from ScaleUtils and
 * attaches a CustomWebViewClient bound to the activity. For downloaded content, the text zoom
 * comes from the private "zoom" preferences, with 100 percent as the default.
 */
package com.dalsaria.abaker.magazine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.dalsaria.abaker.views.CustomWebViewClient;

public class WebViewSettingsUtils {

    public static void setWebViewSettings(WebView webView, Activity activity, boolean downloaded) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Only downloaded content gets the stored zoom; otherwise the WebView keeps its default
        // text zoom.
        if (downloaded) {
            webView.getSettings().setTextZoom(getZoom(activity));
        }
        webView.setInitialScale(ScaleUtils.INSTANCE.getProperWebViewScale());
        webView.setWebViewClient(new CustomWebViewClient(activity));
    }

    private static int getZoom(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zoom", Context.MODE_PRIVATE);
        return prefs.getInt("zoom", 100);
    }

}
