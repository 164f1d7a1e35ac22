/*
 * Tests the expiry rule of the promotion download DAO against the app's Room database. Five
 * records are confirmed one to three hours ago with 2, 4 or no expiration hours. The test then
 * checks which of them the expired query, the valid query, the helper's bulk delete and the full
 * listing return. All database calls run in order on one worker thread, and each result goes into
 * a shared list. The main thread joins that thread, closes the database and compares the whole
 * list in order.
 */
package com.dalsaria.abaker.persistence.database.dao;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.persistence.database.Database;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion2.implementation.MyStoreItemHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** A promotional download expires expirationTime hours (2 when unset) after its last confirmation. */
public class PromotionDownloadDaoTest extends AppTestBase {

    /**
     * One hour in milliseconds, the unit of every timestamp passed to the DAO.
     */
    private static final long HOUR = 3600000;

    @Test
    public void downloadsExpireTheirHoursAfterTheLastConfirmationTwoByDefault() throws Exception {
        Database db = DatabaseCreator.init(RuntimeEnvironment.getApplication()).getDatabase();
        PromotionDownloadDao dao = db.promotionDownloadDao();
        long now = System.currentTimeMillis();
        List<Set<String>> results = new ArrayList<>();
        Thread thread = new Thread(() -> { // Room refuses queries on the main thread
            // "old" was confirmed 3 hours ago with a 2-hour life, so 3 > 2 and it is expired at
            // now.
            dao.addDownloadPromotion(download("old", now - 3 * HOUR, 2L));
            // A null expiration counts as 2 hours, so "oldDefault" expires like "old".
            dao.addDownloadPromotion(download("oldDefault", now - 3 * HOUR, null));
            dao.addDownloadPromotion(download("longer", now - 3 * HOUR, 4L));
            dao.addDownloadPromotion(download("recent", now - HOUR, 2L));
            // "edge" sits exactly on the boundary: its confirmation plus 2 hours equals now.
            dao.addDownloadPromotion(download("edge", now - 2 * HOUR, 2L));
            // At now, "edge" is not yet expired, so a record expires only once the query time is
            // strictly past confirmation plus its hours.
            results.add(new HashSet<>(dao.getExpiredPublicationId(now)));
            results.add(ids(dao.getValidDownloadPromotion(now)));
            // One millisecond later, "edge" joins the expired set, which pins the boundary to
            // exactly the expiry instant.
            results.add(new HashSet<>(dao.getExpiredPublicationId(now + 1)));
            // "edge" is deleted first, so the helper's sweep at the real current time can only
            // find "old" and "oldDefault".
            dao.deleteDownloadPublications(Collections.singletonList("edge"));
            // The helper returns the ids it removed, and afterwards only the two unexpired records
            // remain.
            results.add(new HashSet<>(new MyStoreItemHelper(db).deleteAllExpiredItems()));
            results.add(ids(dao.getAllDownloadPromotions()));
        });
        thread.start();
        thread.join();
        db.close();
        assertEquals(Arrays.asList(set("old", "oldDefault"), set("longer", "recent", "edge"),
                set("old", "oldDefault", "edge"), set("old", "oldDefault"), set("longer", "recent")), results);
    }

    /**
     * Builds a record whose timestamp is the confirmation time; every record uses magazine "7".
     */
    private static PromotionDownloadEntity download(String name, long confirmed, Long hours) {
        PromotionDownloadEntity entity = new PromotionDownloadEntity();
        entity.setPublicationId(name);
        entity.setMagazineId("7");
        entity.setTimestamp(confirmed);
        entity.setExpirationTime(hours);
        return entity;
    }

    private static Set<String> ids(Collection<PromotionDownloadEntity> rows) {
        Set<String> ids = new HashSet<>();
        for (PromotionDownloadEntity row : rows) ids.add(row.getPublicationId());
        return ids;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
