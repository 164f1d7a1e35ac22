/*
 * Singleton that turns the display density into a WebView initial scale percentage: density × 120
 * / 200 × 100, so density 2.0 gives 120 and 1.0 gives 60.
 */
package com.dalsaria.abaker.magazine.utils;

import android.content.Context;

import com.dalsaria.abaker.NewsstandApplication;

public enum ScaleUtils {
    INSTANCE;

    private Context context;

    ScaleUtils() {
        context = NewsstandApplication.getContext();
    }


    public int getProperWebViewScale() {
        return (int) (getDeviceDensity() * 120.0F / 200.0F * 100.0F);
    }

    public int getMagazineIndexInitialScale() {
        return (int) (getDeviceDensity() * 120.0F / 200.0F * 100.0F);
    }

    private float getDeviceDensity() {
        return context.getResources().getDisplayMetrics().density;
    }
}
