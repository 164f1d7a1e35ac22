package com.dalsaria.abaker.gind.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import pl.telleria.multikiosk.R;

public class MetricUtils {

    /**
     * Width in dp one tile of the table of contents takes.
     */
    private static final int CONTENTS_COLUMN_WIDTH_DP = 160;

    public static boolean isDeviceTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * As many columns as tiles fit across the screen, and at least one.
     */
    public static int getContentsColumns(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(1, widthDp / CONTENTS_COLUMN_WIDTH_DP);
    }
}
