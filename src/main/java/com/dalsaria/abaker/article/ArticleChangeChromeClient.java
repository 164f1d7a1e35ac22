/*
 * Fires the magazine activity's fade-in when a web view reports full load, at progress value 100.
 */
package com.dalsaria.abaker.article;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalsaria.abaker.magazine.MagazineActivity;

public class ArticleChangeChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (100 == newProgress) {
            MagazineActivity.CURRENT_INSTANCE.fadeInWebView();
        }
    }
}
