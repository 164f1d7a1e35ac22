package com.dalsaria.abaker.gind.utils;

import android.view.Menu;

public class BillingMenuItemsVisibilityHelper {

    /**
     * The gind menu holds no billing items, so there is nothing to show or hide.
     */
    public static void setBillingMenuItemsVisibility(Menu menu) {
    }
}
