package com.dalsaria.abaker.gind;

/**
 * Asked by GridViewOnScrollListener for more data once the list is scrolled to its end.
 */
interface OnScrollListenerInterface {

    void loadData(int counter);
}
