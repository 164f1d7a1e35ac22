/*
 * Shows the first result string as a toast and then logs the user out. A null result array does
 * nothing.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

/**
 * Task handler aiming in handling results of refreshing token.
 */
public class RefreshingTokenTaskHandler extends MandatorHandler
{

    public RefreshingTokenTaskHandler(GindActivity activity)
    {
        super(activity);
    }

    @Override
    public void handleResults(String[] result)
    {
        if (result != null)
        {
            // Only the first element is read; any others are ignored.
            Toast.makeText(activity, result[0], Toast.LENGTH_LONG).show();
            activity.logOut();
        }
    }
}
