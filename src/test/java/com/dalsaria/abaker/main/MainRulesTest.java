/*
 * Checks main-screen rules on a started app. Search needs two characters, ignores case and keeps
 * its query across tabs. The recently-read tab keeps only the ten newest history entries, newest
 * first. A promotional download names its spot on the Downloaded tab, and once expired its files
 * and database row are removed. Repeated tab switching leaves the shared shelf LiveData with just
 * two observers. Each test starts from startApp, moves between tabs with tapTab and reads shown
 * text through rows and texts from MainTestBase.
 */
package com.dalsaria.abaker.main;

import android.arch.core.internal.SafeIterableMap;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion2.implementation.MyStoreItemHelper;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.settings.Configuration;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainRulesTest extends MainTestBase {

    @Test
    public void searchStartsAtTwoLettersIgnoresCaseAndKeepsItsTextAcrossTabs() {
        MainActivity main = startApp();
        tapTab(main, SEARCH);
        // A single letter gives no rows even though it occurs in "Tech News", which the upper-case
        // "NE" then finds, so matching starts at two characters and ignores case.
        assertEquals(Collections.emptyList(), search(main, "e"));
        assertEquals(Collections.singletonList("Tech News"), search(main, "NE"));
        assertEquals(Collections.emptyList(), search(main, "xyz"));
        assertEquals(Collections.singletonList("Evening Post"), search(main, "post"));

        // After leaving for the first tab and coming back, the last query and its results must
        // still be shown; only clearing the text empties the list.
        tapTab(main, 0);
        tapTab(main, SEARCH);
        assertEquals("post", ((SearchView) main.findViewById(R.id.searchEngine)).getQuery().toString());
        assertEquals(Collections.singletonList("Evening Post"), rows(main.findViewById(R.id.searchResultsList)));
        assertEquals(Collections.emptyList(), search(main, ""));
    }

    @Test
    public void recentlyReadKeepsTheTenNewestReadings() throws Exception {
        MainActivity main = startApp();
        PublishingHelper publishing = new PublishingHelper(DatabaseCreator.init(main).getDatabase());
        for (int i = 1; i <= 11; i++) {
            PublicationShelfModel issue = new PublicationShelfModel();
            issue.setName("issue" + i);
            issue.setTitle("Issue " + i);
            issue.setDate("2024-05-01 06:00:00");
            issue.setCover("");
            issue.setMagazineId("7");
            issue.setMagazineTitle("Daily Courier");
            // Each store is awaited through its callback so the eleven entries are written one
            // after another; exception() does not count down, so a failed store leaves await
            // blocked.
            CountDownLatch stored = new CountDownLatch(1);
            publishing.addPublication(PublishingHelper.StorageType.HISTORY, issue, new Results<Void>() {
                @Override
                public void result(Void value) {
                    stored.countDown();
                }

                @Override
                public void exception(Exception e) { }
            });
            stored.await();
            // All entries share one publication date, so the newest-first order asserted below can
            // come only from the order in which they were stored.
            Thread.sleep(5);
        }
        tapTab(main, RECENTLY_READ);
        RecyclerView list = main.findViewById(R.id.recentlyReadList);
        AppHost.waitUntil("the history", () -> list.getChildCount() > 0);
        // Eleven entries were stored and ten are kept: Issue 1, the oldest, drops out, so the list
        // runs from Issue 11 down to Issue 2.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Issue 11", rows(list).get(0));
        assertEquals("Issue 2", texts(lastRow(list), new ArrayList<>()).get(0));
    }

    @Test
    public void downloadedTabShowsAPromotionalDownloadsSpotAndDeletesItOnceExpired() throws Exception {
        MainActivity main = startApp();
        downloadNewestCourier(main);
        // The folder name equals the publication id of the promotional record, so both refer to
        // the same downloaded issue.
        File issue = new File(Configuration.getMagazinesDirectory(main), "courier_2024_05_06");
        promotionalDownload(main, System.currentTimeMillis());

        tapTab(main, DOWNLOADED);
        RecyclerView list = main.findViewById(R.id.downloadedList);
        AppHost.waitUntil("the downloaded issues", () -> list.getChildCount() > 0);
        assertTrue(rows(list).get(0).contains("KioskCafe"));

        tapTab(main, 0);
        // A confirmation three hours back, in milliseconds, is past the record's expiration time
        // of 2, while one confirmed now is not.
        promotionalDownload(main, System.currentTimeMillis() - 3 * 3600000L);
        tapTab(main, DOWNLOADED);
        AppHost.waitUntil("the expired issue deleted", () -> !issue.exists());
        // The emptied list is hidden rather than shown with no rows.
        AppHost.waitUntil("the empty list", () -> main.findViewById(R.id.downloadedList).getVisibility() != View.VISIBLE);
        assertEquals(Collections.emptyList(), downloadedInDatabase(main));
    }

    @Test
    public void theShelfIsObservedOnlyByTheShownTabsView() throws Exception {
        MainActivity main = startApp();
        // Each return to the first tab shows the newsstand view again; if the view it replaces
        // kept its observer, the count below would grow with every round trip.
        for (int i = 0; i < 3; i++) {
            tapTab(main, SEARCH);
            tapTab(main, 0);
        }
        LiveData<?> shelf = ViewModelProviders.of(main).get(MainActivitySession.class).getMainMultiShelfLiveData();
        // LiveData keeps its observers in this private map, and its size is the number registered.
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        // MainActivity's own observer and the shown newsstand's.
        assertEquals(2, ((SafeIterableMap<?, ?>) observers.get(shelf)).size());
    }

    private static List<String> search(MainActivity main, String text) {
        ((SearchView) main.findViewById(R.id.searchEngine)).setQuery(text, false);
        AppHost.idle(200);
        return rows(main.findViewById(R.id.searchResultsList));
    }

    private static View lastRow(RecyclerView list) {
        // Scrolling first is needed because the last row may not be laid out, and the view holder
        // lookup only finds laid-out rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle(200);
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    /** The issue counts as downloaded in a promotion at Wi-Fi spot KioskCafe, confirmed at the given time. */
    private static void promotionalDownload(MainActivity main, long confirmed) throws Exception {
        PromotionDownloadEntity download = new PromotionDownloadEntity();
        download.setPublicationId("courier_2024_05_06");
        download.setMagazineId("7");
        download.setSpotName("KioskCafe");
        download.setTimestamp(confirmed);
        download.setExpirationTime(2L);
        // Saved on its own thread and joined, since Room rejects database access from the main
        // thread by default.
        Thread save = new Thread(() -> new MyStoreItemHelper(DatabaseCreator.init(main).getDatabase()).saveItem(download));
        save.start();
        save.join();
    }
}
