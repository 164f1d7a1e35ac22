package com.dalsaria.abaker.views;

import android.content.res.Resources;

public class ViewHelper {

    /**
     * Converts with the system display density, so no Context is needed; rounds to the nearest
     * pixel.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
