/*
 * Stamps stored download promotions with the current time and, two hours later, runs a
 * PromotionDeleter with the same PromotionDownloadHelper. The stamp goes through the helper's
 * result callback, and each schedule call uses its own single-thread scheduler.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;

import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.repository.PromotionDownloadHelper;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.workers.PromotionDeleter;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public enum PromotionDeleteHelper {

    INSTANCE;

    /**
     * Every promotion that getAllDownloadPromotions returns gets the same timestamp and is saved
     * back with no completion callback; a failed lookup is ignored, leaving timestamps unchanged.
     */
    public void setPromotionTimeoutTimestamp(final Long timestamp, final PromotionDownloadHelper promotionDownloadHelper, String magazineId) {
        promotionDownloadHelper.getAllDownloadPromotions(new Results<List<PromotionDownloadEntity>>() {
            @Override
            public void result(List<PromotionDownloadEntity> result) {
                for (PromotionDownloadEntity promotion : result) {
                    promotion.setTimestamp(timestamp);
                    promotionDownloadHelper.addDownloadPromotion(promotion, null);
                }
            }

            @Override
            public void exception(Exception exception) {
                // NO-OP
            }
        });
    }

    public void schedulePromotionDelete(Context context, final PromotionDownloadHelper promotionDownloadHelper, String magazineId) {
        INSTANCE.setPromotionTimeoutTimestamp(System.currentTimeMillis(), promotionDownloadHelper, magazineId);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // 120 * 60 * 1000 = 7,200,000 ms, which is two hours. Each call creates its own scheduler
        // thread, which ends once the delete has run.
        scheduler.schedule(new PromotionDeleter(context, promotionDownloadHelper), (120 * 60 * 1000), TimeUnit.MILLISECONDS);
        // shutdown stops new tasks being accepted, while a delayed task already scheduled still
        // runs by default, so the delete is not cancelled.
        scheduler.shutdown();
    }

}
