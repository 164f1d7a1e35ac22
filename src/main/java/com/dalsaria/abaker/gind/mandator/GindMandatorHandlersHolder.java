package com.dalsaria.abaker.gind.mandator;

import android.util.Log;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.mandator.handlers.GetPurchasedMagazinesTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.MandatorHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenOnStartTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.ResetPasswordTaskHandler;

import java.util.HashMap;

/**
 * Routes the results of a mandator task to the handler registered for its task id.
 */
public class GindMandatorHandlersHolder
{

    private HashMap<Integer, MandatorHandler> handlers = new HashMap<>();
    private static final String LOG_TAG = GindMandatorHandlersHolder.class.getSimpleName();

    /**
     * Each id maps to one handler; putting the same id again would replace the earlier one.
     */
    public GindMandatorHandlersHolder(GindActivity activity)
    {
        // Keys are mandator task ids
        handlers.put(9, new RefreshingTokenTaskHandler(activity));
        handlers.put(8, new RefreshingTokenOnStartTaskHandler(activity));
        handlers.put(6, new ResetPasswordTaskHandler(activity));
        handlers.put(5, new GetPurchasedMagazinesTaskHandler(activity));
    }

    public void handleResults(int taskId, String[] results)
    {
        // Results for unregistered ids are logged and dropped.
        MandatorHandler handler = handlers.get(taskId);
        if (handler != null)
        {
            handler.handleResults(results);
        }
        else
        {
            Log.w(LOG_TAG, "Cannot handle results for taskId " + taskId);
        }
    }
}
