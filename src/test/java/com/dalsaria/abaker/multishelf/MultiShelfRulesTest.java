/*
 * Tests when the main shelf comes from the disc cache and when it is downloaded, across the first
 * launch with onboarding, later launches and the drawer's Refresh. held reads the
 * MultiShelfResponse kept in the activity's MainActivitySession, whose flags tell a cached shelf
 * from a downloaded one. cachedShelf and outdateCachedShelf read and rewrite the Gson JSON stored
 * under CACHE in default preferences. Setting timestamp 1 there makes the next check treat the
 * server's shelf as newer.
 */
package com.dalsaria.abaker.multishelf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.main.MainActivitySession;
import com.dalsaria.abaker.main.MainTestBase;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.start.StartActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shelf's disc cache and the server's HEAD check (205 = newer), from launches and the drawer. */
public class MultiShelfRulesTest extends MainTestBase {

    /**
     * Preference key of the cached shelf JSON, read by cachedShelf and rewritten by
     * outdateCachedShelf.
     */
    private static final String CACHE = "multiShelfCacheAnonymous";

    @Test
    public void onboardingShowsOnceAndLaterLaunchesUseTheCachedShelfUntilTheServerHasANewerOne() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppHost.waitUntil("the onboarding", () -> start.findViewById(R.id.onBoardingViewPager) != null);
        ViewPager cards = start.findViewById(R.id.onBoardingViewPager);
        // The buttons of the first two cards each move the pager one page, to pages 1 and 2; the
        // third card's button shows the finish text and opens MainActivity.
        for (int page = 1; page <= 2; page++) {
            currentCard(cards).findViewById(R.id.onBoardingCardButton).performClick();
            assertEquals(page, cards.getCurrentItem());
        }
        View last = currentCard(cards);
        assertEquals(start.getString(R.string.onboarding_button_finish),
                ((TextView) last.findViewById(R.id.onBoardingCardButtonText)).getText().toString());
        MainActivity first = (MainActivity) clickAndFollow(start, last.findViewById(R.id.onBoardingCardButton));
        // The first launch downloads the shelf, and its timestamp is the server's version compared
        // at the end.
        long version = held(first).getMultiShelf().getTimestamp();
        assertTrue(held(first).isDownloaded());

        // With the cache unchanged, the second launch reads the shelf from disc and does not
        // download.
        MainActivity second = relaunch();
        assertTrue(held(second).isDiscCaching());
        assertFalse(held(second).isDownloaded());

        // Timestamp 1 in the cache makes the third launch download again and store the server's
        // version in the cache.
        outdateCachedShelf(second);
        MainActivity third = relaunch();
        assertTrue(held(third).isDownloaded());
        assertEquals(version, cachedShelf(third).getTimestamp());
    }

    @Test
    public void drawerRefreshRereadsTheCacheAndDownloadsOnlyWhenTheServerAnswers205() {
        MainActivity main = startApp();
        MultiShelfResponse loaded = held(main);
        long version = loaded.getMultiShelf().getTimestamp();

        tapDrawerItem(main, "Refresh");
        // Refresh replaces the held response object, so the change of identity marks the re-read;
        // with a current cache nothing is downloaded.
        AppHost.waitUntil("the shelf re-read", () -> held(main) != loaded);
        assertTrue(held(main).isDiscCaching());
        assertFalse(held(main).isDownloaded());

        // Both the held shelf and the cache are set to timestamp 1, and the wait passes only once
        // both carry the server's version again.
        held(main).getMultiShelf().setTimestamp(1);
        outdateCachedShelf(main);
        tapDrawerItem(main, "Refresh");
        AppHost.waitUntil("the newer shelf", () -> held(main).getMultiShelf().getTimestamp() == version
                && cachedShelf(main).getTimestamp() == version);
    }

    /** Neither needs a restore or a login state before it. */
    @Test
    public void promotionChangeAndCancelBeforeAnyRestoreAreAccepted() {
        // Both calls run on fresh objects with nothing restored, and the test passes as long as
        // neither throws.
        new MainActivitySession().notifyPromotionChanged(3);
        new MultiShelfHelper(RuntimeEnvironment.getApplication()).cancelRestore();
    }

    private static MultiShelfResponse held(MainActivity main) {
        return ViewModelProviders.of(main).get(MainActivitySession.class).getMainMultiShelf();
    }

    /** A new process starts the app from its launcher again. */
    private static MainActivity relaunch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity main = (MainActivity) AppHost.follow(start);
        // Preferences from earlier launches persist within the test, so onboarding must not appear
        // again.
        assertNull(start.findViewById(R.id.onBoardingViewPager));
        return main;
    }

    private static MultiShelf cachedShelf(Context context) {
        // Gson returns null for a null string, so this is null when nothing has been cached.
        return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(CACHE, null), MultiShelf.class);
    }

    /** The cached shelf is older than the server's (as after the server's data changed). */
    private static void outdateCachedShelf(Context context) {
        MultiShelf shelf = cachedShelf(context);
        shelf.setTimestamp(1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the next launch or refresh already reads the changed
        // timestamp.
        prefs.edit().putString(CACHE, new Gson().toJson(shelf)).commit();
    }

    private static View currentCard(ViewPager cards) {
        AppHost.idle(500);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // ViewPager children are not kept in page order; the shown card is the child whose
            // left edge equals the current page times the pager width, e.g. page 2 of a
            // 1080-pixel-wide pager sits at 2160. The idle above lets the scroll settle first.
            if (cards.getChildAt(i).getLeft() == cards.getCurrentItem() * cards.getWidth()) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card at " + cards.getCurrentItem());
    }
}
