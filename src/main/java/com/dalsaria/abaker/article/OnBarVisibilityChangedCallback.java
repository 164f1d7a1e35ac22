package com.dalsaria.abaker.article;

/**
 * Told by ArticleHelper when scrolling an article should show or hide the upper bar.
 */
public interface OnBarVisibilityChangedCallback {

    void showBar();

    void hideBar();
}
