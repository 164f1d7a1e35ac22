/*
 * Adapts a PublicationShelfModel to the carousel and cover-adapter interfaces by reading id,
 * cover, title and magazine data straight from it. An optional PromotionDownloadEntity supplies
 * the spot name and the promotion expiry. When the object is built without the entity, both of
 * those promotion getters return null.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.publication.CoverAdapterModel;
import com.dalsaria.abaker.views.carousel.CarouselModel;

public class PublicationCoverModel implements CarouselModel, CoverAdapterModel {

    /**
     * The delegating getters dereference this model without a null check, so a null model throws
     * NullPointerException on first use.
     */
    private PublicationShelfModel publicationShelfModel;
    private PromotionDownloadEntity promotionDownloadEntity;

    public PublicationCoverModel(PublicationShelfModel publicationShelfModel, PromotionDownloadEntity promotionDownloadEntity) {
        this.publicationShelfModel = publicationShelfModel;
        this.promotionDownloadEntity = promotionDownloadEntity;
    }

    public PublicationCoverModel(PublicationShelfModel publicationShelfModel) {
        this.publicationShelfModel = publicationShelfModel;
    }

    @Override
    public String getItemId() {
        return publicationShelfModel.getName();
    }

    @Override
    public String getNewsUrl() {
        // Covers never carry a news URL.
        return null;
    }

    @Override
    public String getCoverUrl() {
        return publicationShelfModel.getCover();
    }

    @Override
    public String getTitle() {
        return publicationShelfModel.getTitle();
    }

    @Override
    public String getPosName() {

        if(promotionDownloadEntity != null) {
            return promotionDownloadEntity.getSpotName();
        }
        else{
            return null;
        }

    }

    @Override
    public Long getPromotionExpirationTimestamp() {

        if(promotionDownloadEntity != null) {
            // Expiry is the last confirmation time plus the entity's expirationTime in hours, or 2
            // hours when that is null. For example, lastConfirmTime 1,000,000 with no
            // expirationTime gives 1,000,000 + 2 × 3,600,000 = 8,200,000.
            long oneHourTime = 3600000; //one hour in milliseconds

            long defaultExpirationHours = 2;
            long expirationHours = promotionDownloadEntity.getExpirationTime() != null
                    ? promotionDownloadEntity.getExpirationTime()
                    : defaultExpirationHours;

            return promotionDownloadEntity.getLastConfirmTime() + (expirationHours * oneHourTime);
        }
        else{
            return null;
        }
    }

    public String getMagazineId() {
        return publicationShelfModel.getMagazineId();
    }

    public String getMagazineTitle() {
        return publicationShelfModel.getMagazineTitle();
    }

    public PublicationShelfModel getPublicationShelfModel() {
        return publicationShelfModel;
    }
}
