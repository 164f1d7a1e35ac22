/*
 * Checks whether any installed app offers a Custom Tabs service, and opens a link in a Custom Tab
 * tinted with the app's colours. The two static methods share no state, and neither calls the
 * other.
 */
package com.dalsaria.abaker.magazine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import java.util.List;

import pl.telleria.multikiosk.R;

public class ChromeCustomTabsHelper {

    /**
     * True when an installed browser offers the Custom Tabs service.
     */
    public static boolean isChromeCustomTabsSupported(Context context) {
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // A null or empty list means no installed app answers the Custom Tabs connection action.
        return services != null && !services.isEmpty();
    }

    /**
     * Opens the link in a Custom Tab coloured like the app's action bar.
     */
    public static void openLinkInCusotmTabs(Activity activity, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(activity.getResources().getColor(R.color.action_bar_background));
        // The secondary toolbar takes the action bar's text colour.
        builder.setSecondaryToolbarColor(activity.getResources().getColor(R.color.actionbar_text_color));

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }
}
