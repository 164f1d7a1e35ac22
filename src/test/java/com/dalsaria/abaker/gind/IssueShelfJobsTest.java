/*
 * Exercises the issue shelf screen, GindActivity, against the test server: its title, tabs,
 * pull-to-refresh, favourite heart, cached shelf, date parsing, and the cover tap on phone and
 * tablet layouts. Tests open shelf 7 either from the main screen's first carousel card or through
 * IssueSteps.open. They then read GindActivity.magazinesThumbList, a static list that a tab change
 * or a reload replaces. allFive waits for all five issues to page in before any tap, while names
 * and text read back what the list and its views show.
 */
package com.dalsaria.abaker.gind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.repository.Publishing;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IssueShelfJobsTest extends AppTestBase {

    /**
     * Name passed to IssueSteps.open for shelf 7, and expected as the action bar title of the
     * shelf reached from the first card.
     */
    private static final String COURIER = "Daily Courier";

    @Test
    public void courierShelfShowsIssuesTabsRefreshAndFavouriteHeart() throws Exception {
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        RecyclerView carousel = shelves.getChildAt(0).findViewById(R.id.carouselRecyclerView);
        // Waits until the carousel has bound its cards before tapping the first child;
        // clickAndFollow returns the started GindActivity, and waitForThumbs then waits for its
        // grid.
        AppHost.waitUntil("the carousel covers", () -> carousel.getChildCount() > 0);
        GindActivity gind = IssueSteps.waitForThumbs(
                (GindActivity) clickAndFollow(main, carousel.getChildAt(0).findViewById(R.id.card_view)));
        assertEquals(COURIER, text(gind.getSupportActionBar().getCustomView(), R.id.tv_ab_title));
        allFive(gind);
        // Index 0 holds the newest issue, since the list runs newest first, as the ordered Bought
        // tab assertion below also shows.
        MagazineThumb newest = GindActivity.magazinesThumbList.get(0);
        assertEquals("Daily Courier 6 May 2024", text(newest, R.id.txtTitle));
        assertEquals("06.05.2024", text(newest, R.id.txtDate));
        ImageView cover = newest.findViewById(R.id.imgCover);
        // Covers load asynchronously, so the test waits until the image view holds a
        // BitmapDrawable.
        AppHost.waitUntil("the cover image", () -> cover.getDrawable() instanceof BitmapDrawable);
        assertTrue(newest.isDownloadButtonVisible());

        // No issue is on disk in this test, so the Downloaded tab shows its empty text and the
        // static list is emptied; switching back to All must page in all five again.
        gind.findViewById(R.id.ll_tab_downloaded).performClick();
        AppHost.waitUntil("the empty Downloaded tab", () -> gind.findViewById(R.id.noIssusesText).isShown());
        assertTrue(GindActivity.magazinesThumbList.isEmpty());
        gind.findViewById(R.id.ll_tab_all).performClick();
        allFive(gind);

        // A pull fires the widget's refresh listener once its spinner animation ends, which
        // Robolectric never draws: the test calls that listener. The reload replaces the layout.
        MagazineThumb before = GindActivity.magazinesThumbList.get(0);
        // The field is private, so reading it by reflection depends on the support library keeping
        // the name mListener.
        SwipeRefreshLayout swipe = gind.findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A reload shows as five thumbs again with a different object at index 0, because the
        // reload builds new views.
        AppHost.waitUntil("the reloaded shelf", () -> GindActivity.magazinesThumbList.size() == 5
                && GindActivity.magazinesThumbList.get(0) != before);
        // The swipe container is looked up again because the reload replaced the layout that the
        // earlier reference belongs to.
        assertFalse(((SwipeRefreshLayout) gind.findViewById(R.id.swipe_container)).isRefreshing());

        // The favourite action view shows a text glyph; after the click its first character
        // changes to the one the wait calls the filled heart, and the database must then list
        // shelf 7 as a favourite magazine.
        Menu menu = Shadows.shadowOf(gind).getOptionsMenu();
        View favourite = menu.findItem(R.id.actionFavourites).getActionView();
        TextView heart = favourite.findViewById(R.id.menuGindFavourites);
        assertEquals('\uf08a', heart.getText().charAt(0));
        favourite.performClick();
        AppHost.waitUntil("the filled heart", () -> heart.getText().charAt(0) == '\uf004');
        assertTrue(IssueSteps.inState("7", Publishing.Type.MAGAZINE, Publishing.State.FAVOURITES));
    }

    /** The server's edition dates are 24-hour times: a noon issue is newer than that morning's. */
    @Test
    public void issuesOfOneDayAreDatedByTheirTwentyFourHourTime() throws Exception {
        // Only the hour differs between the two dates; buildMagazine gets models that have nothing
        // but a date set, and the comparison of publish dates checks that hour alone.
        Context context = RuntimeEnvironment.getApplication();
        PublicationShelfModel morning = new PublicationShelfModel();
        morning.setDate("2024-05-01 06:00:00");
        PublicationShelfModel noon = new PublicationShelfModel();
        noon.setDate("2024-05-01 12:00:00");
        assertTrue(MagazineUtils.buildMagazine(noon, context).getPublishDate()
                .after(MagazineUtils.buildMagazine(morning, context).getPublishDate()));
    }

    @Test
    public void cachedShelfIsKeptOn204AndDownloadedAgainOn205() {
        // The first visit stores the shelf JSON in the app's private preferences under shelf7,
        // together with the server's timestamp; the test edits that cached copy so a cached render
        // can be told apart from a fresh download.
        allFive(IssueSteps.open("7", COURIER)).finish();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE);
        JsonObject shelf = new JsonParser().parse(prefs.getString("shelf7", null)).getAsJsonObject();
        long serverVersion = shelf.get("timestamp").getAsLong();
        // Renames the first edition only in the cache; the server still returns the real title.
        shelf.getAsJsonArray("editionList").get(0).getAsJsonObject().addProperty("title", "Cached title");
        prefs.edit().putString("shelf7", shelf.toString()).commit();

        // With the cached timestamp equal to the server's, the cache is kept, so the edited title
        // shows once the loading dialog has closed.
        GindActivity cached = allFive(IssueSteps.open("7", COURIER));
        AppHost.waitUntil("the 204 answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cached title", text(GindActivity.magazinesThumbList.get(0), R.id.txtTitle));
        cached.finish();

        // A timestamp one below the server's, for example 1000 against 1001, marks the cache as
        // out of date, so the shelf is downloaded again and the real first title returns.
        shelf.addProperty("timestamp", serverVersion - 1);
        prefs.edit().putString("shelf7", shelf.toString()).commit();
        IssueSteps.open("7", COURIER);
        AppHost.waitUntil("the shelf downloaded after 205", () -> GindActivity.magazinesThumbList.size() == 5
                && "Daily Courier 6 May 2024".equals(text(GindActivity.magazinesThumbList.get(0), R.id.txtTitle)));
    }

    /** The server no longer has the newspaper whose shelf was cached (its check answers 404). */
    @Test
    public void cachedShelfThatTheServerNoLongerHasStillClosesTheLoadingDialog() {
        allFive(IssueSteps.open("7", COURIER)).finish();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE);
        // Copies shelf 7's cache under shelf99, so shelf 99 opens from the cache while its server
        // check fails; the test only needs the loading dialog to close.
        prefs.edit().putString("shelf99", prefs.getString("shelf7", null)).commit();
        allFive(IssueSteps.open("99", COURIER));
        AppHost.waitUntil("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void boughtTabLeavesOutUnboughtIssuesAndDownloadedTabShowsOnlyIssuesOnDisk() throws Exception {
        // Each issue directory gets an empty book.json before the shelf opens; only these two
        // issues then count as on disk.
        for (String name : new String[]{"courier_2024_05_02", "courier_2024_05_04"}) {
            File issue = IssueSteps.issueDir(name);
            issue.mkdirs();
            new File(issue, "book.json").createNewFile();
        }
        GindActivity gind = allFive(IssueSteps.open("7", COURIER));
        gind.findViewById(R.id.ll_tab_bought).performClick();
        // After the count is reached, a short idle lets late paging settle before the order is
        // checked, newest first.
        AppHost.waitUntil("the Bought tab", () -> names().size() == 4);
        AppHost.idle(500);
        // courier_2024_05_02 is the one of the five left out as unbought, even though it is on
        // disk and appears in the Downloaded tab.
        assertEquals(Arrays.asList("courier_2024_05_06", "courier_2024_05_05", "courier_2024_05_04", "courier_2024_05_03"), names());
        gind.findViewById(R.id.ll_tab_downloaded).performClick();
        AppHost.waitUntil("the Downloaded tab", () -> names().size() == 2);
        AppHost.idle(500);
        assertEquals(Arrays.asList("courier_2024_05_04", "courier_2024_05_02"), names());

        // A pull on the Bought tab reloads the All tab, which the new layout marks.
        gind.findViewById(R.id.ll_tab_bought).performClick();
        AppHost.waitUntil("the Bought tab again", () -> names().size() == 4);
        // Calls the refresh listener by reflection, as above; afterwards the All tab's five issues
        // load and its selected marker is shown, even though the pull came from Bought.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(gind.findViewById(R.id.swipe_container))).onRefresh();
        allFive(gind);
        assertTrue(gind.findViewById(R.id.v_selected_all).isShown());
    }

    @Test
    public void coverTapOnPhoneOpensPopUpWhoseButtonsActAsTheThumbs() {
        // On the default phone configuration a cover tap starts PopUpActivity, which shows the
        // issue's title and trimmed info with Read hidden; its Download finishes the pop-up and
        // downloads through the thumb, whose Read button then appears.
        GindActivity gind = IssueSteps.open("7", COURIER);
        MagazineThumb thumb = IssueSteps.thumb("courier_2024_05_05");
        PopUpActivity popUp = (PopUpActivity) clickAndFollow(gind, thumb.findViewById(R.id.imgCover));
        View content = popUp.findViewById(android.R.id.content);
        assertEquals("Daily Courier 5 May 2024", text(content, R.id.tv_title));
        assertEquals("Weekend edition.", text(content, R.id.tv_Info).trim());
        assertEquals(View.GONE, popUp.findViewById(R.id.btnRead).getVisibility());
        popUp.findViewById(R.id.btnDownload).performClick();
        assertTrue(popUp.isFinishing());
        AppHost.waitUntil("the download", thumb::isReadButtonVisible);
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void coverTapOnTabletShowsDetailsDialogWhoseDownloadActsAsTheThumbs() {
        GindActivity gind = IssueSteps.open("7", COURIER);
        MagazineThumb thumb = IssueSteps.thumb("courier_2024_05_05");
        thumb.findViewById(R.id.imgCover).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(details.isShowing());
        assertEquals("Daily Courier 5 May 2024", text(details.getWindow().getDecorView(), R.id.tv_title));
        assertNull(Shadows.shadowOf(gind).getNextStartedActivity());
        details.findViewById(R.id.btnDownload).performClick();
        assertFalse(details.isShowing());
        AppHost.waitUntil("the download", thumb::isReadButtonVisible);
    }

    /** Waits until the grid has paged in all five issues (a tap meanwhile would race the paging). */
    private static GindActivity allFive(GindActivity gind) {
        // A short idle after the count reaches five lets pending layout work finish before the
        // caller acts.
        AppHost.waitUntil("all five issues", () -> GindActivity.magazinesThumbList.size() == 5);
        AppHost.idle(300);
        return gind;
    }

    /**
     * Issue names in the current static list's order, which the Bought and Downloaded assertions
     * compare against.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (MagazineThumb thumb : GindActivity.magazinesThumbList) names.add(thumb.getMagazine().getName());
        return names;
    }

    /**
     * Throws if the id is missing under root or the view found is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
