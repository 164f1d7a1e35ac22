/*
 * Shows the first result string as a long toast and then dismisses the activity's loading dialog.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

public class ResetPasswordTaskHandler extends MandatorHandler
{
    public ResetPasswordTaskHandler(GindActivity activity)
    {
        super(activity);
    }

    @Override
    public void handleResults(String[] result)
    {
        // Only the first element is used; further strings are ignored.
        Toast.makeText(activity, result[0], Toast.LENGTH_LONG).show();
        activity.dismissLoadingDialog();
    }
}
