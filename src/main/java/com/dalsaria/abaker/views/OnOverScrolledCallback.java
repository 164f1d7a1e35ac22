package com.dalsaria.abaker.views;

/**
 * Receives the over-scroll events of a CustomWebView.
 */
public interface OnOverScrolledCallback {

    void onScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
}
