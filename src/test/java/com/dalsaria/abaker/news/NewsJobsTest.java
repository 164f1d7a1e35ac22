/*
 * Drives the news screen end to end. It opens the news from the newsstand and checks the list rows
 * and that a tapped row starts a view intent for the article. It then checks that pull-to-refresh
 * replaces the adapter and that the heart adds the news to the Favourites tab. Last, it relaunches
 * offline and checks that an error toast appears while the three items cached in preferences,
 * under the key passed as NEWS_URL_EXTRA, are still listed. The second test binds NewsAdapter
 * directly to check how dates are formatted. pullDown and endSpinnerAnimation together stand in
 * for a user's swipe and the frames that would finish it.
 */
package com.dalsaria.abaker.news;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsJobsTest extends AppTestBase {

    @Test
    public void techNewsListOpensArticlesRefreshesIsCachedForOfflineAndBecomesAFavourite() throws Exception {
        MainActivity main = startApp();
        // The card at position 1 of the second carousel is the one that opens this news list.
        NewsActivity news = (NewsActivity) clickAndFollow(main, card(main.findViewById(R.id.ll_place_holder), 1, 1));
        RecyclerView list = news.findViewById(R.id.news_recycler_view);
        AppHost.waitUntil("the news list", () -> list.getChildCount() == 3);
        assertEquals("New phones get bigger batteries", text(list.getChildAt(0), R.id.tv_title));
        // The minor info is the source followed by the date without its seconds.
        assertEquals("Tech News 2024-05-06 09:30", text(list.getChildAt(0), R.id.tv_minor_info));
        assertEquals("Tech Weekly 2024-05-04 08:15", text(list.getChildAt(2), R.id.tv_minor_info));

        list.getChildAt(0).performClick();
        // A tapped row starts an external view intent for the article's page rather than another
        // screen of the app.
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("http://127.0.0.1:8080/files/news/tech1.html", article.getDataString());

        // The current adapter is kept so the refresh is detected by a new adapter instance
        // together with the spinner stopping.
        RecyclerView.Adapter<?> loaded = list.getAdapter();
        SwipeRefreshLayout swipe = news.findViewById(R.id.swipe_container);
        pullDown(swipe);
        endSpinnerAnimation(swipe);
        AppHost.waitUntil("the refreshed list", () -> list.getAdapter() != loaded && !swipe.isRefreshing());

        AppHost.waitUntil("the menu", () -> news.findViewById(R.id.menuFavourites) != null);
        TextView heart = news.findViewById(R.id.menuFavourites);
        // The heart's text is compared before and after the click instead of against a known
        // glyph.
        String outline = heart.getText().toString();
        ((View) heart.getParent()).performClick();
        AppHost.waitUntil("a filled heart", () -> !heart.getText().toString().equals(outline));

        ((TabLayout) main.findViewById(R.id.tab_host)).getTabAt(2).select();
        // The favourites container must hold two carousels; the news favourite is expected in the
        // first.
        AppHost.waitUntil("the favourites", () -> main.findViewById(R.id.favouritesContainer) != null
                && ((ViewGroup) main.findViewById(R.id.favouritesContainer)).getChildCount() == 2);
        ViewGroup favourites = main.findViewById(R.id.favouritesContainer);
        AppHost.waitUntil("the news favourite", () -> recycler(favourites, 0).getChildCount() == 1);
        assertEquals("Tech News", text(recycler(favourites, 0).getChildAt(0), R.id.title_text));

        card(favourites, 0, 0).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        // Reopening the favourite passes "tech", the same key under which the news list is cached
        // in preferences.
        assertEquals("tech", again.getStringExtra("NEWS_URL_EXTRA"));
        ArrayList<News> cached = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(news)
                .getString("tech", ""), new TypeToken<ArrayList<News>>() { }.getType());
        assertEquals(3, cached.size());
        // The finally block restores connectivity so later tests run online.
        AppHost.setOnline(false);
        try {
            NewsActivity offline = AppHost.launch(NewsActivity.class, again);
            RecyclerView offlineList = offline.findViewById(R.id.news_recycler_view);
            AppHost.waitUntil("the offline error", () -> ShadowToast.showedToast(
                    RuntimeEnvironment.getApplication().getString(R.string.downloading_error)));
            assertEquals(3, offlineList.getAdapter().getItemCount());
            assertEquals("Fast charging explained", text(offlineList.getChildAt(2), R.id.tv_title));
        } finally {
            AppHost.setOnline(true);
        }
    }

    @Test
    public void newsDatesShowWithoutSecondsOrRawWhenNotInTheServersFormat() {
        // Traced per item: A's date with a T separator is shown with a space and without seconds;
        // B's space-separated date is not in the server's format and is shown as stored, seconds
        // included; C's free text is shown raw.
        ArrayList<News> items = new Gson().fromJson("[{\"date\":\"2024-12-31T23:59:59\",\"source\":\"A\"},"
                + "{\"date\":\"2024-05-06 09:30:00\",\"source\":\"B\"},{\"date\":\"yesterday\",\"source\":\"C\"}]",
                new TypeToken<ArrayList<News>>() { }.getType());
        NewsAdapter adapter = new NewsAdapter(items);
        // A themed context lets the row layout resolve theme attributes when onCreateViewHolder
        // inflates it.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            NewsAdapter.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            shown[i] = holder.tvMinorInfo.getText().toString();
        }
        assertEquals("A 2024-12-31 23:59", shown[0]);
        assertEquals("B 2024-05-06 09:30:00", shown[1]);
        assertEquals("C yesterday", shown[2]);
        // A null item list counts as empty rather than failing.
        assertEquals(0, new NewsAdapter(null).getItemCount());
    }

    /** The card of the carousel at the given index of a container of carousels. */
    private static View card(ViewGroup carousels, int carousel, int position) {
        // The card is found by adapter position, so it must be laid out; unlike MainTestBase.card,
        // the click goes to the inner card_view.
        return recycler(carousels, carousel).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.card_view);
    }

    private static RecyclerView recycler(ViewGroup carousels, int carousel) {
        return carousels.getChildAt(carousel).findViewById(R.id.carouselRecyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down from its top, as the user swipes to refresh. */
    private static void pullDown(View view) {
        // All events share the down time t while the event time advances with y: a press at y 10,
        // 25 moves in 40-pixel steps from 40 to 1000, then a release at 1000.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
    }

    /**
     * Robolectric draws no frames, so the spinner's view animation never ends and SwipeRefreshLayout
     * never calls its listener; the test ends it as a drawn frame would.
     */
    private static void endSpinnerAnimation(SwipeRefreshLayout swipe) throws Exception {
        // onAnimationEnd is a protected View method, so it is reached by reflection and called on
        // every child except the list, which leaves the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof RecyclerView)) {
                end.invoke(swipe.getChildAt(i));
            }
        }
    }
}
