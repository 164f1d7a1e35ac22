package com.dalsaria.abaker.promotion;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 24. The expiry of promotional downloads is decided with System.currentTimeMillis(), which
 * Robolectric moves with its clock only in instrumented classes: the packages that record, confirm
 * and check those times are instrumented so the test's clock drives them.
 */
@Config(instrumentedPackages = {"com.dalsaria.abaker.promotion2", "com.dalsaria.abaker.views.magazine"})
public class PromotionDownloadJobTest extends PromotionTestBase {

    private static final String PROMO_ISSUE = "courier_promo_1";

    @Test
    public void job24_issueDownloadedInPromotionIsShownWithSpotAndExpiryAndDeletedOnceExpired() {
        IBeaconDevice spot = beacon(SPOT_UUID, 1, 1);
        MainActivity main = startInBeaconPromotion(spot);
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        RecyclerView carousel = shelves.getChildAt(0).findViewById(R.id.carouselRecyclerView);
        GindActivity gind = (GindActivity) clickAndFollow(main, carousel.getChildAt(0).findViewById(R.id.card_view));
        AppHost.waitUntil("the promotion issue", () -> thumb(PROMO_ISSUE) != null);
        MagazineThumb promo = thumb(PROMO_ISSUE);
        promo.getDownloadButton().performClick();
        AppHost.waitUntil("the download", promo::isReadButtonVisible);
        AppHost.waitUntil("the promotion record", () -> !rows().isEmpty());
        PromotionDownloadEntity row = rows().get(0);
        assertEquals(PROMO_ISSUE, row.getPublicationId());
        assertEquals("7", row.getMagazineId());
        assertEquals("Central Station Lounge", row.getSpotName());
        assertEquals(Long.valueOf(2), row.getExpirationTime());

        // An hour later, still at the spot: the keep-alive the app started confirms the download.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        long confirmed = ShadowSystem.currentTimeMillis();
        ServiceController<DeleteJobService> service =
                Robolectric.buildService(DeleteJobService.class, deleteJobServiceStart()).create().startCommand(0, 1);
        AppHost.waitUntil("the confirmation", () -> rows().get(0).getLastConfirmTime() >= confirmed);

        gind.finish();
        TabLayout tabs = main.findViewById(R.id.tab_host);
        tabs.getTabAt(4).select();
        String until = main.getString(R.string.cover_adapter_extended_date_prefix) + " " + new SimpleDateFormat(
                main.getString(R.string.cover_adapter_extended_date_format)).format(new Date(rows().get(0).getLastConfirmTime() + 2 * 3600000));
        AppHost.waitUntil("the downloaded card", () -> find(main.getWindow().getDecorView(), "Central Station Lounge") != null);
        assertNotNull(find(main.getWindow().getDecorView(), until));

        // The promotion ends (the system stops the service); two hours after the last confirmation
        // the issue has expired and the Downloaded tab deletes it when it is shown again.
        BeaconHost.lost(spot);
        AppHost.idle(100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AppHost.waitUntil("the promotion's end", () -> Promotion.STATE.getCurrentPromotionId() == -2);
        service.destroy();
        tabs.getTabAt(0).select();
        tabs.getTabAt(4).select();
        AppHost.idle(500);
        assertEquals(1, rows().size());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        tabs.getTabAt(0).select();
        tabs.getTabAt(4).select();
        AppHost.waitUntil("the expired issue deleted", () -> rows().isEmpty());
        File folder = new File(Configuration.getMagazinesDirectory(main), PROMO_ISSUE);
        AppHost.waitUntil("the downloaded list emptied", () -> find(main.getWindow().getDecorView(), "No downloaded issues") != null);
        assertFalse(folder.exists());
        View card = find(main.getWindow().getDecorView(), "Central Station Lounge");
        assertTrue(card == null || !card.isShown());
    }

    private static List<PromotionDownloadEntity> rows() {
        List<List<PromotionDownloadEntity>> out = new ArrayList<>();
        Thread query = new Thread(() -> out.add(DatabaseCreator.init(RuntimeEnvironment.getApplication())
                .getDatabase().promotionDownloadDao().getAllDownloadPromotions()));
        query.start();
        try {
            query.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return out.get(0);
    }

    private static MagazineThumb thumb(String name) {
        for (MagazineThumb thumb : new ArrayList<>(GindActivity.magazinesThumbList)) {
            if (thumb.getMagazine().getName().equals(name)) return thumb;
        }
        return null;
    }
}
