/*
 * Robolectric tests of the main screen: the newsstand carousels, search, favourites, recently read
 * and downloaded tabs, and the drawer's info, settings, version text and login header. Each test
 * starts the app, acts on views through the MainTestBase helpers, and then checks the activity or
 * intent that follows, the shelf selected in ShelfHolder.INSTANCE, or the files and database
 * behind a tab. Two tests go below the UI: one builds Favourites over the real database, the other
 * binds both cover adapters directly.
 */
package com.dalsaria.abaker.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.InfoActivity;
import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginActivity;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.model.MagazineCoverModel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.news.NewsActivity;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.publication.CoverRecyclerAdapter;
import com.dalsaria.abaker.publication.CoverRecyclerAdapter2;
import com.dalsaria.abaker.publishing.Favourites;
import com.dalsaria.abaker.publishing.utils.MagazineCreator;
import com.dalsaria.abaker.publishing.utils.PublicationCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.settings.SettingsActivity;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.views.CoverCardView;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainJobsTest extends MainTestBase {

    @Test
    public void newsstandTabShowsACarouselPerShelfAndOpensMagazinesAndNews() {
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        // The first carousel is the daily shelf and the second mixes magazines with news. Its
        // first cover is loaded from the server as a bitmap 60 px wide.
        assertEquals("Daily", ((TextView) shelves.getChildAt(0).findViewById(R.id.carouselTitle)).getText().toString());
        assertEquals("Magazines and news", ((TextView) shelves.getChildAt(1).findViewById(R.id.carouselTitle)).getText().toString());
        ImageView cover = card(shelves, 0, 0).findViewById(R.id.imgMultikioskCover);
        AppHost.waitUntil("the cover from the server", () -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        // Opening the first daily card selects shelf 7, Daily Courier. The second card of the
        // second shelf is a news source, so it opens NewsActivity with its URL and bar title as
        // extras.
        assertTrue(clickAndFollow(main, card(shelves, 0, 0)) instanceof GindActivity);
        assertEquals("7", ShelfHolder.INSTANCE.shelfId);
        assertEquals("Daily Courier", ShelfHolder.INSTANCE.name);

        NewsActivity news = (NewsActivity) clickAndFollow(main, card(shelves, 1, 1));
        assertEquals("tech", news.getIntent().getStringExtra("NEWS_URL_EXTRA"));
        assertEquals("Tech News", news.getIntent().getStringExtra("BAR_TITLE_EXTRA"));
    }

    @Test
    public void searchTabFiltersMagazinesByTitleAndOpensOne() {
        MainActivity main = startApp();
        tapTab(main, SEARCH);
        SearchView search = main.findViewById(R.id.searchEngine);
        RecyclerView results = main.findViewById(R.id.searchResultsList);
        // Of the catalogue's titles, only Evening Post matches "po", and opening it selects shelf
        // 8.
        search.setQuery("po", false);
        AppHost.idle(200);
        assertEquals(Collections.singletonList("Evening Post"), rows(results));

        assertTrue(clickAndFollow(main, results.getChildAt(0).findViewById(R.id.coverCardView)) instanceof GindActivity);
        assertEquals("8", ShelfHolder.INSTANCE.shelfId);
    }

    @Test
    @Config(qualifiers = "w220dp")
    public void narrowSearchResultsStandInOneColumnWithWholeCovers() {
        MainActivity main = startApp();
        tapTab(main, SEARCH);
        RecyclerView results = main.findViewById(R.id.searchResultsList);
        ((SearchView) main.findViewById(R.id.searchEngine)).setQuery("ni", false);
        AppHost.idle(200);
        assertTrue(results.getChildCount() > 1);
        assertEquals(results.getChildAt(0).getLeft(), results.getChildAt(1).getLeft());
        View image = ((ViewGroup) results.getChildAt(1).findViewById(R.id.coverCardView)).getChildAt(0);
        assertEquals(image.getMeasuredHeight(), image.getHeight());
    }

    @Test
    public void favouritesTabListsTheHeartedMagazineAndIssueAndOpensThem() {
        MainActivity main = startApp();
        GindActivity gind = (GindActivity) clickAndFollow(main, card(main.findViewById(R.id.ll_place_holder), 0, 0));
        AppHost.waitUntil("the issues", () -> gind.findViewById(R.id.thumbsContainer) != null
                && ((GridView) gind.findViewById(R.id.thumbsContainer)).getChildCount() > 0);
        GridView grid = gind.findViewById(R.id.thumbsContainer);
        // The magazine is hearted through the menu's action view and the first issue through its
        // own heart. The idle lets both saves reach the database.
        shadowOf(gind).getOptionsMenu().findItem(R.id.actionFavourites).getActionView().performClick();
        grid.getChildAt(0).findViewById(R.id.txtFavourites).performClick();
        AppHost.idle(500);

        tapTab(main, FAVOURITES);
        ViewGroup carousels = main.findViewById(R.id.favouritesContainer);
        // Magazines fill the first carousel and issues the second. Tapping the magazine opens its
        // issue list for shelf 7, and tapping the issue opens that list with the issue named in
        // OPEN_WITH_PUBLICATION.
        AppHost.waitUntil("both carousels", () -> carousels.getChildCount() == 2
                && carousels.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("Daily Courier", texts(card(carousels, 0, 0), new ArrayList<>()).get(0));
        assertEquals("Daily Courier 6 May 2024", texts(card(carousels, 1, 0), new ArrayList<>()).get(0));

        card(carousels, 0, 0).performClick();
        assertEquals(GindActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("7", ShelfHolder.INSTANCE.shelfId);
        card(carousels, 1, 0).performClick();
        assertEquals("courier_2024_05_06", started(main).getStringExtra(GindActivity.OPEN_WITH_PUBLICATION));
    }

    @Test
    public void favouriteStatesListTheFirstPageOfTheirFavourites() throws Exception {
        MainActivity main = startApp();
        // Favourites runs over the real database, and results arrive through callbacks, so they
        // are collected in a blocking queue. A poll that times out returns null and fails the
        // equality check.
        Favourites favourites = Favourites.create(new PublishingHelper(DatabaseCreator.init(main).getDatabase()));
        MagazineLabel label = new MagazineLabel();
        label.setMagazineId("7");
        label.setTitle("Daily Courier");
        label.setCoverUrl("");
        label.setType("newspaper");
        PublicationShelfModel model = new PublicationShelfModel();
        model.setName("courier_2024_05_06");
        model.setTitle("Daily Courier 6 May 2024");
        model.setDate("2024-05-06 06:00:00");
        model.setCover("");
        model.setMagazineId("7");
        model.setMagazineTitle("Daily Courier");
        BlockingQueue<Object> out = new LinkedBlockingQueue<>();
        Favourites.MagazineState magazine = favourites.getMagazineState(new MagazineCreator() {
            @Override
            public MagazineLabel create() {
                return label;
            }

            @Override
            public String getMagazineId() {
                return label.getMagazineId();
            }
        }, out::add);
        Favourites.PublicationState issue = favourites.getPublicationState(new PublicationCreator() {
            @Override
            public PublicationShelfModel create() {
                return model;
            }

            @Override
            public String getPublicationId() {
                return model.getName();
            }
        }, out::add);
        // Each state reports false once when created. Both values are equal, so their order does
        // not matter.
        assertEquals(false, out.poll(10, TimeUnit.SECONDS));
        assertEquals(false, out.poll(10, TimeUnit.SECONDS));
        // Toggling each state reports true.
        magazine.changeStateAction();
        issue.changeStateAction();
        assertEquals(true, out.poll(10, TimeUnit.SECONDS));
        assertEquals(true, out.poll(10, TimeUnit.SECONDS));

        // Arguments 0 and 1 ask for the first page. One favourite of each kind is stored, so each
        // list has one entry.
        magazine.getFavouritesList(0, 1, sizeTo(out));
        assertEquals(1, out.poll(10, TimeUnit.SECONDS));
        issue.getFavouritesList(0, 1, sizeTo(out));
        assertEquals(1, out.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Puts the list size into the queue, or the exception itself on failure, so an error shows up
     * in the assertion as an unequal value rather than as a timeout.
     */
    private static <T> Results<List<T>> sizeTo(BlockingQueue<Object> out) {
        return new Results<List<T>>() {
            @Override
            public void result(List<T> list) {
                out.add(list.size());
            }

            @Override
            public void exception(Exception ex) {
                out.add(ex);
            }
        };
    }

    @Test
    public void aCoverReboundToAnItemWithoutACoverShowsThePlaceholder() {
        MainActivity main = startApp();
        ArrayList<MagazineCoverModel> items = new ArrayList<>();
        // The first item has a cover URL on the test server and the second an empty one; both are
        // bound in turn to the same holder of each adapter.
        for (String url : new String[]{"http://127.0.0.1:8080/files/covers/n7.png", ""}) {
            MagazineLabel label = new MagazineLabel();
            label.setTitle("Daily Courier");
            label.setCoverUrl(url);
            items.add(new MagazineCoverModel(label));
        }
        FrameLayout parent = new FrameLayout(main);
        CoverRecyclerAdapter<MagazineCoverModel> rows = new CoverRecyclerAdapter<>(main, items, true, false, null);
        CoverRecyclerAdapter<MagazineCoverModel>.PublicationViewHolder row = rows.onCreateViewHolder(parent, 0);
        CoverRecyclerAdapter2<MagazineCoverModel> cards = new CoverRecyclerAdapter2<>(R.layout.row_search_cover_card, main, items, true, null);
        CoverRecyclerAdapter2<MagazineCoverModel>.PublicationViewHolder card = cards.onCreateViewHolder(parent, 0);
        ImageView rowCover = row.itemView.findViewById(R.id.imgMultikioskCover);
        ImageView cardCover = ((CoverCardView) card.itemView.findViewById(R.id.coverCardView)).getImageContainer();
        rows.onBindViewHolder(row, 0);
        cards.onBindViewHolder(card, 0);
        // Waiting for both bitmaps means the rebind replaces an image that has already loaded.
        AppHost.waitUntil("both covers", () -> rowCover.getDrawable() instanceof BitmapDrawable
                && cardCover.getDrawable() instanceof BitmapDrawable);

        // Rebinding to the item without a cover must replace the loaded bitmap with the
        // placeholder drawable in both adapters.
        rows.onBindViewHolder(row, 1);
        cards.onBindViewHolder(card, 1);
        AppHost.idle(200);
        assertEquals(R.drawable.placeholder, shadowOf(rowCover.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.placeholder, shadowOf(cardCover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recentlyReadTabListsTheIssueReadAndReadsItAgain() {
        MainActivity main = startApp();
        // Reading the downloaded issue adds it to the history, which the tab then lists as one row
        // that reopens the reader.
        GindActivity gind = downloadNewestCourier(main);
        ((MagazineThumb) ((GridView) gind.findViewById(R.id.thumbsContainer)).getChildAt(0)).getReadButton().performClick();
        assertEquals(MagazineActivity.class.getName(), started(gind).getComponent().getClassName());

        tapTab(main, RECENTLY_READ);
        RecyclerView list = main.findViewById(R.id.recentlyReadList);
        AppHost.waitUntil("the history", () -> list.getChildCount() > 0);
        assertEquals(Collections.singletonList("Daily Courier 6 May 2024"), rows(list));
        list.getChildAt(0).findViewById(R.id.coverCardView).performClick();
        assertEquals(MagazineActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void downloadedTabListsTheIssueOnDiskReadsItAndDeletesItOnLongPress() throws Exception {
        MainActivity main = startApp();
        downloadNewestCourier(main);
        // The download must leave the issue folder in the magazines directory.
        File issue = new File(Configuration.getMagazinesDirectory(main), "courier_2024_05_06");
        assertTrue(issue.isDirectory());

        tapTab(main, DOWNLOADED);
        RecyclerView list = main.findViewById(R.id.downloadedList);
        AppHost.waitUntil("the downloaded issues", () -> list.getChildCount() > 0);
        assertEquals(Collections.singletonList("Daily Courier 6 May 2024"), rows(list));
        list.getChildAt(0).findViewById(R.id.coverCardView).performClick();
        assertEquals(MagazineActivity.class.getName(), started(main).getComponent().getClassName());

        // A long press asks for confirmation, and the positive button deletes the folder. The list
        // then hides, the empty message appears, and the database holds no downloaded issues.
        list.getChildAt(0).findViewById(R.id.coverCardView).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the issue deleted", () -> !issue.exists() && list.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.downloaded_fragment_empty_container),
                ((TextView) main.findViewById(R.id.downloadedContainerMessage)).getText().toString());
        assertTrue(downloadedInDatabase(main).isEmpty());
    }

    @Test
    public void drawerOpensInfoSettingsAndLoginAndShowsTheVersion() {
        MainActivity main = startApp();
        // Info loads its page from the test server. Settings shows four preferences, with
        // notifications on by default. The drawer shows the version text.
        tapDrawerItem(main, "Info");
        InfoActivity info = (InfoActivity) AppHost.follow(main);
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8080/files/info.html", shadowOf(page).getLastLoadedUrl());

        tapDrawerItem(main, "Settings");
        SettingsActivity settings = (SettingsActivity) AppHost.follow(main);
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(4, prefs.getPreferenceScreen().getPreferenceCount());
        assertTrue(((CheckBoxPreference) prefs.findPreference("pref_receive_notifications")).isChecked());

        assertTrue(find(main.findViewById(R.id.main_navigation_view), "2.11.3") != null);

        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getHeaderView(0).performClick();
        Intent login = started(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
