/*
 * Asks its OnScrollListenerInterface for more items when the grid is scrolled to the end. A flag
 * blocks repeated requests until the list reports more items than the last recorded total, and
 * clearState resets that bookkeeping.
 */
package com.dalsaria.abaker.gind;

import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;

/**
 * Class used for handling onScroll event
 * when user is scrolling, checks if more data should be loaded
 */
class GridViewOnScrollListener implements AbsListView.OnScrollListener {

    private static String TAG = GridViewOnScrollListener.class.getSimpleName();
    private boolean lazyLoadActive = false;
    private long previousTotal = 0L;
    private OnScrollListenerInterface onScrollListenerInterface;
    /**
     * True when no delayed load request is pending; it keeps a second request from being queued
     * inside the 100 ms delay.
     */
    boolean duplicated = true;

    public GridViewOnScrollListener(OnScrollListenerInterface onScrollListenerInterface) {
        this.onScrollListenerInterface = onScrollListenerInterface;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        Log.d(TAG, "onScroll: "+previousTotal+ "      "+ firstVisibleItem +"      "+ totalItemCount);
        if (lazyLoadActive) {
            // A higher total than recorded means the requested items arrived, so new requests are
            // allowed again.
            if (totalItemCount > previousTotal) {
                Log.d(TAG, "onScroll: loading has finished");
                lazyLoadActive = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: first visible 10, 6 visible, total 16 gives 16 >= 16, so loadData(16) is
        // posted, the index where new items start.
        if (!lazyLoadActive && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
            lazyLoadActive = true;

            if (duplicated) {
                duplicated = false;
                // Handler() binds to the calling thread's Looper, so loadData runs on that same
                // thread 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        duplicated=true;
                        onScrollListenerInterface.loadData(firstVisibleItem + visibleItemCount);
                        Log.d(TAG, "onscroll run: ");

                    }
                }, 100);
            }
        }
    }

    /**
     * Leaves duplicated untouched, so a load already posted still runs.
     */
    void clearState() {
        lazyLoadActive = false;
        previousTotal = 0;
    }
}
