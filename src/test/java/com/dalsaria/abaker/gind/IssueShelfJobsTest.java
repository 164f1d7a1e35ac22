package com.dalsaria.abaker.gind;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.junit.Test;
import org.robolectric.Shadows;

import host.AppHost;
import pl.telleria.multikiosk.R;

public class IssueShelfJobsTest extends AppTestBase {

    @Test
    public void explore() {
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        RecyclerView carousel = shelves.getChildAt(0).findViewById(R.id.carouselRecyclerView);
        AppHost.waitUntil("covers", () -> carousel.getChildCount() > 0);
        GindActivity gind = IssueSteps.waitForThumbs((GindActivity) clickAndFollow(main, carousel.getChildAt(0).findViewById(R.id.card_view)));
        MagazineThumb first = GindActivity.magazinesThumbList.get(0);
        ImageView cover = first.findViewById(R.id.imgCover);
        AppHost.waitUntil("cover", () -> cover.getDrawable() != null && !(cover.getDrawable() instanceof android.graphics.drawable.GradientDrawable));
        System.out.println("XX cover " + cover.getDrawable() + " title " + ((TextView) first.findViewById(R.id.txtTitle)).getText() + " date " + ((TextView) first.findViewById(R.id.txtDate)).getText());
        Menu menu = Shadows.shadowOf(gind).getOptionsMenu();
        TextView heart = menu.findItem(R.id.actionFavourites).getActionView().findViewById(R.id.menuGindFavourites);
        System.out.println("XX heart " + (int) heart.getText().charAt(0));
        menu.findItem(R.id.actionFavourites).getActionView().performClick();
        AppHost.idle(500);
        System.out.println("XX heart " + (int) heart.getText().charAt(0));
        gind.findViewById(R.id.ll_tab_downloaded).performClick();
        AppHost.idle(500);
        System.out.println("XX downloaded tab " + GindActivity.magazinesThumbList.size() + " noIssues " + gind.findViewById(R.id.noIssusesText).getVisibility());
        gind.findViewById(R.id.ll_tab_all).performClick();
        AppHost.waitUntil("all", () -> GindActivity.magazinesThumbList.size() >= 5);
        MagazineThumb before = GindActivity.magazinesThumbList.get(0);
        SwipeRefreshLayout swipe = gind.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200, 100 + 60 * i, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, 700, 0));
        System.out.println("XX refreshing " + swipe.isRefreshing());
        android.view.View decor = gind.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) { AppHost.idle(50); decor.draw(canvas); }
        AppHost.waitUntil("rebuilt", () -> !GindActivity.magazinesThumbList.isEmpty() && GindActivity.magazinesThumbList.get(0) != before);
        AppHost.idle(500);
        System.out.println("XX refreshed " + swipe.isRefreshing());
        GindActivity.magazinesThumbList.get(0).findViewById(R.id.imgCover).performClick();
        android.app.Activity popup = AppHost.follow(gind);
        System.out.println("XX popup " + popup + " " + ((TextView) popup.findViewById(R.id.tv_title)).getText() + " dl " + popup.findViewById(R.id.btnDownload).getVisibility());
    }
}
