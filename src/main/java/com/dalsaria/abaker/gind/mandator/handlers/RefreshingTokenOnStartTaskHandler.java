package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GindActivity;

/**
 * Special task handler aiming in handling results of refreshing token
 * when system is starting. This is used only to refresh token in background and
 * not display anything to the users.
 */
public class RefreshingTokenOnStartTaskHandler extends MandatorHandler
{
    public RefreshingTokenOnStartTaskHandler(GindActivity activity)
    {
        super(activity);
    }

    /**
     * Left empty on purpose so a background refresh at start shows nothing to the user.
     */
    @Override
    public void handleResults(String[] results)
    {

    }
}
