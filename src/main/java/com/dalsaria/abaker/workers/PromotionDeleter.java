package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.model.MagazineDeletedEvent;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.repository.PromotionDownloadHelper;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Method <b>run</b> is responsible for deleting downloaded promotion publications. If user is in reading mode
 * then publication is not deleted by this class.
 * Promotion is in range when <b> timestamp </b> is not null and current time is greater than timestamp + 2 hours.
 */
public class PromotionDeleter implements Runnable{

    /**
     * Tri-state flag: null is treated the same as false, so deletion proceeds until some code sets
     * it to true.
     */
    public static Boolean isUserReading;
    private Context context;
    private PromotionDownloadHelper promotionDownloadHelper;
    /**
     * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000, which fits in an int.
     */
    public static final int PROMOTION_DELETE_DELAY = 1000 * 60 * 60 * 2;

    public PromotionDeleter(Context context, PromotionDownloadHelper promotionDownloadHelper) {
        this.context = context;
        this.promotionDownloadHelper = promotionDownloadHelper;
    }

    /**
     * Main method responsible for publication clean-up. To avoid situation that reader is reading in moment when
     * expired promotion is deleted we have to check {@link PromotionDeleter#isUserReading}.
     */
    @Override
    public void run() {
        promotionDownloadHelper.getAllDownloadPromotions(new Results<List<PromotionDownloadEntity>>() {
            @Override
            public void result(List<PromotionDownloadEntity> data) {
                for(PromotionDownloadEntity item : data) {
                    Long timestamp = item.getTimestamp();
                    // Entries with a null timestamp are never deleted, and nothing is deleted
                    // while promotion trigger information is present. Example: timestamp 1,000
                    // becomes eligible once the current time passes 7,201,000.
                    if(timestamp != null && (timestamp + PROMOTION_DELETE_DELAY) < System.currentTimeMillis() && Promotion.STATE.getPromotionTriggerInformation() == null) {
                        if(isUserReading == null || !isUserReading) {
                            delete(item);
                        }
                    }
                }
            }

            @Override
            public void exception(Exception e) {

            }
        });
    }

    private void delete(PromotionDownloadEntity item) {
        // The path is the magazines directory plus the publication id. The database row is removed
        // only after the directory is gone, so a failed delete keeps the entry for a later run.
        if(Configuration.deleteDirectory(Configuration.getMagazinesDirectory(context.getApplicationContext()) + File.separator + item.getPublicationId())) {
            Log.d(getClass().toString(), "Delete process finished successfully.");
            promotionDownloadHelper.removeDownloadPromotion(item, new Results<Void>() {
                @Override
                public void result(Void data) {
                    if(context != null) {
                        // Toasts must be shown on the main thread, so the message is posted there
                        // whatever thread delivers this callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Promotion has ended", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Posted only after the download row is removed, carrying the same publication
                    // id used for the directory.
                    EventBus.getDefault().post(new MagazineDeletedEvent(item.getPublicationId()));
                }

                @Override
                public void exception(Exception e) {

                }
            });
        } else {
            Log.e(getClass().toString(), "Could not delete directory: " + item.getPublicationId());
        }
    }
}
