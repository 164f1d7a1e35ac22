package com.dalsaria.abaker.promotion2.implementation;

import com.dalsaria.abaker.beacons.model.PromotionDetailsData;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion2.item.PromotionItem;
import com.dalsaria.abaker.promotion2.item.PromotionItemChecker;
import com.dalsaria.abaker.promotion2.item.PromotionItemStatus;

/**
 *
 * Object PromotionPublicationChecker Implementuje PromotionItemChecker rozhraní pomocí kterého je
 * informováno zda daná položka patří aktualnimu promo číslu nebo zda se k němu nemá vztahovat.
 * Có vyjadrujeme statusy THIS pokud je kompletne v promo, a OHTER pokud neni promo nebo je v promo
 * ale zaznam nepatri.
 *
 */
public class PromotionPublicationChecker implements PromotionItemChecker {

    public PromotionPublicationChecker(){

    }

    /**
     * Implmentovana metoda ktera vraci status podle stavu promotion. Pokud aplikace neni v promotion
     * nebo polozka do promotion nepatri, vraci status OTHER, jinak vraci THIS
     *
     * @param item  PromotionItem
     * @return      PromotionItemStatus
     */
    @Override
    public PromotionItemStatus getItemStatus(PromotionItem item) {
        // Reads the global Promotion.STATE on each call, so the status of the same item can change
        // between calls.
        PromotionDetailsData promotionDetailsData = Promotion.STATE.getPromotionDetails();
        if (!Promotion.STATE.isAppInPromotionState() || promotionDetailsData == null || !(item instanceof PromotionDownloadEntity)){
            return PromotionItemStatus.OTHER;
        }
        String publicationId = ((PromotionDownloadEntity)item).getMagazineId();
        for (Integer allowedPublicationId: promotionDetailsData.getNewspapersInPromotion()){
            // IDs are compared as decimal strings: promotion ID 42 matches magazine ID "42" but
            // not "042" or " 42". Only PromotionDownloadEntity items can be THIS.
            if (String.valueOf(allowedPublicationId.intValue()).equals(publicationId)){
                return PromotionItemStatus.THIS;
            }
        }
        return PromotionItemStatus.OTHER;
    }
}
