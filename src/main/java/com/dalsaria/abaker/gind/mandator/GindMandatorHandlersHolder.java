/*
 * Routes the string results of background mandator tasks to a handler chosen by integer task id.
 * The constructor creates one handler per id, all sharing the same activity. handleResults looks
 * the id up and delegates the array unchanged. If two task constants had the same value, the later
 * put would replace the earlier handler.
 */
package com.dalsaria.abaker.gind.mandator;

import android.util.Log;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.mandator.handlers.GetPurchasedMagazinesTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.MandatorHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenOnStartTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.ResetPasswordTaskHandler;
import com.dalsaria.abaker.utils.TaskContstants;

import java.util.HashMap;

public class GindMandatorHandlersHolder
{

    /**
     * Filled once in the constructor and not changed afterwards.
     */
    private HashMap<Integer, MandatorHandler> handlers = new HashMap<>();
    private static final String LOG_TAG = GindMandatorHandlersHolder.class.getSimpleName();

    public GindMandatorHandlersHolder(GindActivity activity)
    {
        // Keys are mandator task ids
        handlers.put(TaskContstants.REFRESH_TOKEN_TASK, new RefreshingTokenTaskHandler(activity));
        handlers.put(TaskContstants.REFRESH_TOKEN_ON_START_TASK, new RefreshingTokenOnStartTaskHandler(activity));
        handlers.put(TaskContstants.RESET_PASSWORD_TASK, new ResetPasswordTaskHandler(activity));
        handlers.put(TaskContstants.GET_PURCHASED_MAGAZINES_TASK, new GetPurchasedMagazinesTaskHandler(activity));
    }

    public void handleResults(int taskId, String[] results)
    {
        MandatorHandler handler = handlers.get(taskId);
        // An id with no handler is logged as a warning and its results are dropped.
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
