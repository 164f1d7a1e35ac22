package com.dalsaria.abaker.article;

import android.animation.Animator;
import android.view.View;

import com.dalsaria.abaker.views.CustomWebView;

/**
 * Finishes the animated swap of two articles: the next view is shown when the animation starts
 * and the current one is hidden when it ends, as the swap without animation does at once.
 */
class ArticleChangeAnimatorListener implements Animator.AnimatorListener {

    private final CustomWebView current;
    private final CustomWebView next;

    ArticleChangeAnimatorListener(CustomWebView current, CustomWebView next) {
        this.current = current;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        next.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        current.setVisibility(View.GONE);
        // The slide-out leaves the view moved away and transparent; a later swap without animation
        // shows it as it is.
        current.setTranslationX(0);
        current.setAlpha(1);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
