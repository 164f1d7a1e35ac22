/*
 * Runs article changes with two web views that trade roles, one showing the current article while
 * the other loads the next. initNextArticle marks a change in progress, attaches the progress
 * client to the loading view and loads either the raw path or decoded PubFile content.
 * fadeInWebView then shows the loaded view, with or without a slide animation, swaps the two
 * references and clears the in-progress flag. setArticleDirection must run before fadeInWebView,
 * because the direction it stores picks the animation. Scroll callbacks on both views show or hide
 * the upper bar.
 */
package com.dalsaria.abaker.article;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.security.SecurityHelper;
import com.dalsaria.abaker.security.SecurityWraper;
import com.dalsaria.abaker.security.pubFile.Callback;
import com.dalsaria.abaker.security.pubFile.PubFile;
import com.dalsaria.abaker.views.CustomWebView;
import com.dalsaria.abaker.views.OnOverScrolledCallback;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.IOException;

import pl.telleria.multikiosk.R;

public class ArticleHelper {

    /**
     * setArticleDirection picks RIGHT when the position decreases and LEFT when it increases.
     */
    public static int DIRECTION_NOWHERE = 0;
    public static int DIRECTION_RIGHT = 1;
    public static int DIRECTION_LEFT = 2;

    /**
     * NOWHERE makes fadeInWebView switch instantly; the other two values select the slide
     * techniques.
     */
    private int articleDirection = DIRECTION_NOWHERE;

    /**
     * Set by initNextArticle and cleared by fadeInWebView.
     */
    private boolean articleChangeInProgress;
    /**
     * The two views swap on every fadeInWebView, so a reference from a getter is only current
     * until the next swap.
     */
    private CustomWebView currentWebView;
    private CustomWebView nextWebView;
    /**
     * Bound to the main looper so the PubFile callback's Toast and web view calls run on the UI
     * thread, whatever thread the callback uses.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private String lastPage;
    private OnBarVisibilityChangedCallback onBarVisibilityChangedCallback;
    private ArticleChangeChromeClient articleChangeChromeClient;

    /**
     * Needs the activity's layout already set, since the casts and setOnOverScrollCallbacks rely
     * on both views being found.
     */
    public ArticleHelper(MagazineActivity magazineActivity) {
        currentWebView = (CustomWebView) magazineActivity.findViewById(R.id.contentWebViewOne);
        nextWebView = (CustomWebView) magazineActivity.findViewById(R.id.contentWebViewTwo);
        setOnOverScrollCallbacks();
        // One client instance, attached only to the loading view and removed again after each
        // swap.
        articleChangeChromeClient = new ArticleChangeChromeClient();
    }

    /**
     * Both views get the same listener because either one can be current after swaps.
     */
    private void setOnOverScrollCallbacks() {
        currentWebView.setOnScrollChangedCallback(new OnOverScrolledCallback() {
            @Override
            public void onScroll(int x, int y, boolean clampedX, boolean clampedY) {
                checkUpperBarVisibility(x, y, clampedX, clampedY);
            }
        });
        nextWebView.setOnScrollChangedCallback(new OnOverScrolledCallback() {
            @Override
            public void onScroll(int x, int y, boolean clampedX, boolean clampedY) {
                checkUpperBarVisibility(x, y, clampedX, clampedY);
            }
        });
    }

    /**
     * Shows the bar on an overscroll at the top and hides it on any unclamped vertical scroll.
     * Example: y=0 with clampedY shows it, y=300 without clampedY hides it, and y=1200 with
     * clampedY (bottom edge) does neither. Nothing happens without a callback.
     */
    private void checkUpperBarVisibility(int x, int y, boolean clampedX, boolean clampedY) {
        if (0 == y && clampedY && null != onBarVisibilityChangedCallback) {
            onBarVisibilityChangedCallback.showBar();
        } else if (!clampedY && null != onBarVisibilityChangedCallback) {
            onBarVisibilityChangedCallback.hideBar();
        }
    }

    public void destroyArticles() {
        destroyWebView(currentWebView);
        destroyWebView(nextWebView);
    }

    private void destroyWebView(WebView webView) {
        if (null == webView) {
            return;
        }
        webView.destroy();
    }

    /**
     * The visibility change reads the pre-swap roles, so it must come before the reference swap.
     * Clearing both chrome clients keeps later progress events from starting another swap.
     */
    public void fadeInWebView() {
        if (articleDirection == DIRECTION_NOWHERE) {
            doChangeWithoutAnimation();
        } else {
            animateChange();
        }
        nextWebView.setWebChromeClient(null);
        currentWebView.setWebChromeClient(null);
        CustomWebView temp = currentWebView;
        currentWebView = nextWebView;
        nextWebView = temp;
        articleChangeInProgress = false;
    }


    /**
     * Both animations last 150 ms; the outgoing view carries the listener, which receives both
     * views.
     */
    private void animateChange() {
        YoYo.with(getSlideOut()).withListener(new ArticleChangeAnimatorListener(currentWebView, nextWebView)).duration(150).playOn(currentWebView);
        YoYo.with(getSlideIn()).duration(150).playOn(nextWebView);
    }

    private void doChangeWithoutAnimation() {
        currentWebView.setVisibility(View.GONE);
        nextWebView.setVisibility(View.VISIBLE);
    }

    /**
     * RIGHT slides the old view out left and the new one in from the right; any other value
     * mirrors this.
     */
    private Techniques getSlideOut() {
        return articleDirection == DIRECTION_RIGHT ? Techniques.SlideOutLeft : Techniques.SlideOutRight;
    }

    private Techniques getSlideIn() {
        return articleDirection == DIRECTION_RIGHT ? Techniques.SlideInRight : Techniques.SlideInLeft;
    }

    public CustomWebView getCurrentWebView() {
        return currentWebView;
    }

    public CustomWebView getNextWebView() {
        return nextWebView;
    }

    /**
     * The flag and chrome client are set before loading so that reaching 100 percent triggers the
     * swap. An IOException is only printed.
     */
    public void initNextArticle(String path) {
        lastPage = path;
        articleChangeInProgress = true;
        nextWebView.setWebChromeClient(articleChangeChromeClient);
        try {
            if (!SecurityWraper.shouldDecode(path)) {
                nextWebView.loadUrl(path);
            } else {
                SecurityHelper.getPubFile(SecurityWraper.getPath(path), new Callback() {
                    @Override
                    public void response(final boolean success, final PubFile pubFile) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A file that cannot be read comes without a PubFile: an empty
                                // page is loaded, so the change still completes, with a message.
                                if (!success) {
                                    Toast.makeText(nextWebView.getContext(), R.string.file_corrupted, Toast.LENGTH_LONG).show();
                                }
                                nextWebView.loadDataWithBaseURL("blarg://ignored",
                                        success ? pubFile.getContent() : "",
                                        "text/html",
                                        null,
                                        "");
                            }
                        });
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 3 to 2 gives RIGHT, 2 to 5 gives LEFT, and 4 to 4 gives NOWHERE, which skips the
     * animation.
     */
    public void setArticleDirection(int oldPosition, int newPosition) {
        if (oldPosition > newPosition) {
            articleDirection = DIRECTION_RIGHT;
        } else if (newPosition > oldPosition) {
            articleDirection = DIRECTION_LEFT;
        } else {
            articleDirection = DIRECTION_NOWHERE;
        }
    }

    public boolean isArticleChangeInProgress() {
        return articleChangeInProgress;
    }


    public OnBarVisibilityChangedCallback getOnBarVisibilityChangedCallback() {
        return onBarVisibilityChangedCallback;
    }

    public void setOnBarVisibilityChangedCallback(OnBarVisibilityChangedCallback onBarVisibilityChangedCallback) {
        this.onBarVisibilityChangedCallback = onBarVisibilityChangedCallback;
    }

}
