/*
 * Follows one promotional issue from beacon entry to deletion. The issue is downloaded at the
 * spot, and its DAO record is checked to carry magazine, spot name and a 2-hour expiry. The test
 * then backdates the record's confirmation by an hour and runs DeleteJobService, which confirms
 * the download again. The Downloaded tab must then show the spot and the computed expiry date.
 * After the beacon is lost and the promotion ends, the record is backdated past expiry. Showing
 * the tab again must remove both the record and the issue's folder. record() and onDb() reread the
 * database on a fresh worker thread at every call.
 */
package com.dalsaria.abaker.promotion;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.persistence.database.dao.PromotionDownloadDao;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion2.item.DeleteJobService;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.kontakt.sdk.android.ble.manager.BeaconHost;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 24. Expiry is judged against the wall clock (System.currentTimeMillis), which Robolectric's
 * clock does not move in app classes: to let hours pass, the test moves the record's confirmation
 * time back by them.
 */
public class PromotionDownloadJobTest extends PromotionTestBase {

    private static final String PROMO_ISSUE = "courier_promo_1";
    private static final long HOUR = 3600000;

    @Test
    public void job24_issueDownloadedInPromotionIsShownWithSpotAndExpiryAndDeletedOnceExpired() {
        // Major and minor 1/1 build the spot's beacon, whose discovery starts promotion 12.
        IBeaconDevice spot = beacon(SPOT_UUID, 1, 1);
        MainActivity main = enterBeaconPromotion(startApp(), spot);
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        RecyclerView carousel = shelves.getChildAt(0).findViewById(R.id.carouselRecyclerView);
        // The first card of the first shelf is the promotion's newspaper; clicking it opens the
        // issue list.
        GindActivity gind = (GindActivity) clickAndFollow(main, carousel.getChildAt(0).findViewById(R.id.card_view));
        AppHost.waitUntil("the promotion issue", () -> thumb(PROMO_ISSUE) != null);
        MagazineThumb promo = thumb(PROMO_ISSUE);
        promo.getDownloadButton().performClick();
        // A visible read button marks the download as finished.
        AppHost.waitUntil("the download", promo::isReadButtonVisible);
        AppHost.waitUntil("the promotion record", () -> record() != null);
        assertEquals("7", record().getMagazineId());
        assertEquals("Central Station Lounge", record().getSpotName());
        assertEquals(Long.valueOf(2), record().getExpirationTime());

        // An hour later, still at the spot, the keep-alive the app started (run here as the
        // system runs a started service) confirms the download again.
        long hourAgo = System.currentTimeMillis() - HOUR;
        // Writes the record back with a confirmation time one hour old; the later reads rely on
        // this insert overwriting the stored record.
        onDb(dao -> dao.addDownloadPromotion(confirmedAt(record(), hourAgo)));
        ServiceController<DeleteJobService> service =
                Robolectric.buildService(DeleteJobService.class, deleteJobServiceStart()).create().startCommand(0, 1);
        // Waiting for a confirmation more than half an hour past the backdated time shows the
        // service wrote a fresh time, not the backdated one.
        AppHost.waitUntil("the confirmation", () -> record().getLastConfirmTime() > hourAgo + HOUR / 2);

        gind.finish();
        TabLayout tabs = main.findViewById(R.id.tab_host);
        tabs.getTabAt(4).select();
        // The expected label is the prefix plus last confirmation + 2 hours, formatted with the
        // app's own date format. For example, a confirmation at 10:00 must show 12:00.
        String until = main.getString(R.string.cover_adapter_extended_date_prefix) + " " + new SimpleDateFormat(
                main.getString(R.string.cover_adapter_extended_date_format)).format(new Date(record().getLastConfirmTime() + 2 * HOUR));
        AppHost.waitUntil("the card with spot and expiry", () -> find(main.getWindow().getDecorView(), "Central Station Lounge") != null
                && find(main.getWindow().getDecorView(), until) != null);

        // The promotion ends and the system stops the service; two hours later the issue has
        // expired, and the Downloaded tab deletes it when it is shown again.
        BeaconHost.lost(spot);
        AppHost.idle(100);
        // Eleven minutes carries the main looper past the ten-minute grace that job 22 shows a
        // lost beacon gets.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AppHost.waitUntil("the promotion's end", () -> Promotion.STATE.getCurrentPromotionId() == -2);
        // Stopping the service keeps it from confirming the download again and overwriting the
        // backdated time that follows.
        service.destroy();
        // Backdating by 2 hours + 1 ms puts now strictly past the expiry instant, which the DAO
        // test shows is needed.
        onDb(dao -> dao.addDownloadPromotion(confirmedAt(record(), record().getLastConfirmTime() - 2 * HOUR - 1)));
        tabs.getTabAt(0).select();
        // Leaving the Downloaded tab and selecting it again makes it show anew, which is when it
        // deletes expired issues.
        tabs.getTabAt(4).select();
        AppHost.waitUntil("the expired issue deleted", () -> record() == null
                && find(main.getWindow().getDecorView(), "No downloaded issues") != null);
        // The issue's folder under the magazines directory must be gone too, not just its record.
        assertFalse(new File(Configuration.getMagazinesDirectory(main), PROMO_ISSUE).exists());
    }

    /**
     * Mutates and returns the same entity, so callers can pass it straight to the insert.
     */
    private static PromotionDownloadEntity confirmedAt(PromotionDownloadEntity record, long time) {
        record.setLastConfirmTime(time);
        return record;
    }

    private static PromotionDownloadEntity record() {
        List<PromotionDownloadEntity> rows = new ArrayList<>();
        onDb(dao -> rows.addAll(dao.getDownloadPromotion(PROMO_ISSUE)));
        // Returns null when no row exists for the issue, which is how the deletion is detected.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Room refuses queries on the main thread. */
    private static void onDb(Consumer<PromotionDownloadDao> work) {
        // The database is obtained through DatabaseCreator.init on each call.
        Thread thread = new Thread(() -> work.accept(DatabaseCreator.init(RuntimeEnvironment.getApplication())
                .getDatabase().promotionDownloadDao()));
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupted join fails the test rather than continuing with an unfinished read.
            throw new AssertionError(e);
        }
    }

    private static MagazineThumb thumb(String name) {
        // Iterates over a copy of the shared static thumb list.
        for (MagazineThumb thumb : new ArrayList<>(GindActivity.magazinesThumbList)) {
            if (thumb.getMagazine().getName().equals(name)) return thumb;
        }
        return null;
    }
}
