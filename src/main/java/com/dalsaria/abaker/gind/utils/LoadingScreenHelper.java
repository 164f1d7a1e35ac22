/*
 * Turns an activity into a loading splash. It replaces the whole content view with the loading
 * layout and hides the support action bar, so the parent must have one. It then loads the page
 * named by the loadingUrl string resource into a transparent, JavaScript-enabled WebView and shows
 * the app version name. The private helpers look views up in the loading layout, so they only work
 * after the content view has been swapped.
 */
package com.dalsaria.abaker.gind.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import pl.telleria.multikiosk.R;

/**
 * Helper class aiming in easy use of loading screen splash with animated background.
 */
public class LoadingScreenHelper
{
    /**
     * Causes loading screen to be showed.
     *
     * @param parent parent activity
     */
    public static void showLoadingScreen(AppCompatActivity parent)
    {
        // Must come first: the findViewById calls below look for views that exist only in this
        // layout.
        parent.setContentView(R.layout.loading);
        parent.getSupportActionBar().hide();
        initWebView(parent);
        initVersionNumber(parent);
    }

    private static void initWebView(AppCompatActivity parent)
    {
        WebView webView = (WebView) parent.findViewById(R.id.loadingWebView);
        initSettings(webView);
        initWebViewClient(webView);
        // Transparent so the layout's own background shows wherever the page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(parent.getString(R.string.loadingUrl));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    private static void initSettings(WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lays the page out to its viewport meta width and zooms
        // it out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    private static void initWebViewClient(WebView webView)
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Keeps every navigation inside this WebView instead of handing it to another app.
                // Returning true means the WebView does not also load the URL itself.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private static void initVersionNumber(Activity parent)
    {
        TextView versionNumberView = (TextView) parent.findViewById(R.id.versionNumber);
        // Requires a TextView with id versionNumber in the loading layout; the text comes from
        // VersionNameUtils.
        versionNumberView.setText(VersionNameUtils.getVersionName(parent));
    }
}
