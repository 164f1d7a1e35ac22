package com.dalsaria.abaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsaria.abaker.utils.ActionBarUtils;

/**
 * Shows the page whose URL comes in the MODAL_URL extra; home and back close it.
 */
public class InfoActivity extends AppCompatActivity {

    public static final String MODAL_URL = "com.giniem.gindpubs.MODAL_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this view instead of in another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), null);
        webView.loadUrl(getIntent().getStringExtra(MODAL_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
