/*
 * Extends WebView in three ways: each instance gets a sequence number from a static counter, shown
 * by toString; canScrollHorizontal tests horizontal scrolling; and a call to
 * ensureCorrectRenderingAfterRotation keeps the view redrawing for one second. onOverScrolled also
 * forwards each over-scroll to an optional callback.
 */
package com.dalsaria.abaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Date;

public class CustomWebView extends WebView {

    /**
     * Shared by all instances and incremented in both constructors, so the numbers start at 0.
     */
    private static int CUSTOM_WEB_ID = 0;
    private static final long ONE_SECOND_MILLIS = 1000;

    private int id;
    private long invalidateTime;

    private OnOverScrolledCallback mOnOverScrolledCallback;

    public CustomWebView(Context context) {
        super(context);
        id = CUSTOM_WEB_ID++;
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        id = CUSTOM_WEB_ID++;
    }

    /**
     * Returns false when the content fits. A direction below 0 asks about scrolling back, any
     * other about scrolling forward, and forward stops one unit short of the range. Example: range
     * 500 gives true for offsets 0 to 498 and false at 499.
     */
    public boolean canScrollHorizontal(int direction) {
	    final int offset = computeHorizontalScrollOffset();
	    final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
	    if (range == 0) return false;
	    if (direction < 0) {
	        return offset > 0;
	    } else {
	        return offset < range - 1;
	    }
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // keep redrawing for a second after a rotation
        if(shouldReRenderView()) {
            invalidate();
        }
    }

    /**
     * Only records the time; the repeated redraws begin with the next onDraw.
     */
    public void ensureCorrectRenderingAfterRotation() {
        invalidateTime = new Date().getTime();
    }

    /**
     * invalidateTime starts at 0, so this stays false until ensureCorrectRenderingAfterRotation
     * runs.
     */
    private boolean shouldReRenderView() {
        return new Date().getTime() < (invalidateTime + ONE_SECOND_MILLIS);
    }

    @Override
    public String toString() {
        return "CustomWebView-"+id;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if(mOnOverScrolledCallback != null)
            mOnOverScrolledCallback.onScroll(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Replaces any earlier callback; null stops the forwarding.
     */
    public void setOnScrollChangedCallback(final OnOverScrolledCallback onScrollChangedCallback) {
        this.mOnOverScrolledCallback = onScrollChangedCallback;
    }

}
