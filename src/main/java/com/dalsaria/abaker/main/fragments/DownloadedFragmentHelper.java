/*
 * Builds the list of downloaded publications for DownloadedFragment on a background thread and
 * posts it to a LiveData. The list keeps only publications that exist both as files on the device
 * and as download rows in the database. Each one is paired with a matching download promotion from
 * getAllValidPromotionItems when there is one. A volatile flag, checked and set inside a
 * synchronized method, lets only one preparation run at a time.
 */
package com.dalsaria.abaker.main.fragments;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.model.PublicationCoverModel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.promotion2.item.PromotionItem;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.utils.MagazineUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragmentHelper {

    private final String TAG = "DownloadedFragmentHelper";
    private PublishingHelper publishingHelper;
    private PromotionActionHelper promotionActionHelper;
    private MutableLiveData<List<PublicationCoverModel>> publicationCoverModelLiveData;
    /**
     * Written by the worker thread and read by callers on other threads; volatile makes the
     * worker's reset visible to the next caller.
     */
    private volatile boolean publicationCoverModelLock = false;

    public DownloadedFragmentHelper(@NonNull PromotionActionHelper promotionActionHelper, @NonNull PublishingHelper publishingHelper) {
        this.promotionActionHelper = promotionActionHelper;
        this.publishingHelper = publishingHelper;
        publicationCoverModelLiveData = new MutableLiveData<>();
    }

    public synchronized LiveData<List<PublicationCoverModel>> getPromotionPublicationsLiveData() {
        return publicationCoverModelLiveData;
    }

    public synchronized LiveData<List<PublicationCoverModel>> preparePromotionPublications() {
        // A call made while a preparation is running starts nothing and posts nothing. Observers
        // get only the result of the running preparation.
        if (!publicationCoverModelLock) {
            publicationCoverModelLock = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (publicationCoverModelLock) {
                        publicationCoverModelLiveData.postValue(getPromotionPublications());
                    }
                    publicationCoverModelLock = false;
                }
            }).start();
        }
        return publicationCoverModelLiveData;
    }

    private synchronized List<PublicationCoverModel> getPromotionPublications() {
        List<PublicationCoverModel> promotionPublications = new ArrayList<>();
        try {
            ArrayList<String> downloadedPublicationList = MagazineUtils.downloadedPublications(promotionActionHelper.getApplicationContext());
            List<PublicationShelfModel> publicationShelfList = publishingHelper.getPublications(PublishingHelper.StorageType.DOWNLOAD, 0, -1);
            List<PublicationShelfModel> downloadedPublications = new ArrayList<>();

            // Output follows the order of the file names. A name with no matching row is skipped,
            // and the first matching row wins. Example: files a, b and c with rows for a and c
            // give a, c.
            for (String fileName : downloadedPublicationList) {
                for (PublicationShelfModel publicationShelf : publicationShelfList) {
                    if (publicationShelf.getName().equals(fileName)) {
                        downloadedPublications.add(publicationShelf);
                        break;
                    }
                }
            }

            List<PromotionItem> promotionItemList = promotionActionHelper.getAllValidPromotionItems();
            for (PublicationShelfModel publication : downloadedPublications) {
                boolean isPublicationPromotion = false;

                for (PromotionItem promo : promotionItemList) {
                    // Only PromotionDownloadEntity items can match, by comparing the publication
                    // name with the item id. Example: with a promotion for c, the result is a
                    // plain cover for a and a promotion cover for c.
                    if (promo instanceof PromotionDownloadEntity && publication.getName().equals(promo.getItemId())) {
                        promotionPublications.add(new PublicationCoverModel(publication, (PromotionDownloadEntity) promo));
                        isPublicationPromotion = true;
                        break;
                    }
                }
                if (!isPublicationPromotion) {
                    promotionPublications.add(new PublicationCoverModel(publication));
                }
            }
        } catch (Exception e) {
            // Any failure is only logged. The list built so far, possibly empty, is still returned
            // and posted.
            e.printStackTrace();
        }
        return promotionPublications;
    }
}
