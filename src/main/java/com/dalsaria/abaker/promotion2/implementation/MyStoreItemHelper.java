/*
 * Maps the StoreItemHelper calls onto the promotion download DAO that is taken from the database
 * once, at construction. Only PromotionDownloadEntity instances are stored. Any other
 * PromotionItem is skipped without error. Every method checks for a null DAO and then does nothing
 * or returns null or an empty list. The expiry and validity queries pass the current system time
 * in milliseconds as the cutoff.
 */
package com.dalsaria.abaker.promotion2.implementation;

import android.support.annotation.NonNull;

import com.dalsaria.abaker.persistence.database.Database;
import com.dalsaria.abaker.persistence.database.dao.PromotionDownloadDao;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion2.item.PromotionItem;
import com.dalsaria.abaker.promotion2.item.StoreItemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Třída implementuji StoreHelper rozhraní a napojuje ukládaní / mazaní položek do databáze
 * PromotionDownloadDao.
 */
public class MyStoreItemHelper implements StoreItemHelper {

    /**
     * Null only if the database hands back no DAO, which is why each method tests it first.
     */
    private PromotionDownloadDao promotionDownloadDao;

    public MyStoreItemHelper(@NonNull Database database){
        promotionDownloadDao = database.promotionDownloadDao();
    }

    @Override
    public void saveItem(PromotionItem item) {
        if (promotionDownloadDao == null){
            return;
        }
        if (item == null){
            return;
        }
        // Non-entity items have no table mapping, so they are silently dropped rather than
        // rejected.
        if (item instanceof PromotionDownloadEntity){
            promotionDownloadDao.addDownloadPromotion((PromotionDownloadEntity) item);
        }
    }

    @Override
    public void saveItems(List<PromotionItem> items) {
        if (promotionDownloadDao == null){
            return;
        }
        // Unlike saveItem, a null list is not checked and throws here. Non-entity elements are
        // skipped, and entities are added one at a time.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof PromotionDownloadEntity){
                promotionDownloadDao.addDownloadPromotion(((PromotionDownloadEntity)items.get(i)));
            }
        }
    }

    @Override
    public void deleteItem(String publicationID) {
        if (promotionDownloadDao == null){
            return;
        }
        promotionDownloadDao.deleteDownloadPromotion(publicationID);
    }

    @Override
    @Deprecated
    public void deleteItems(List<String> publicationIDs) {
        if (promotionDownloadDao == null){
            return;
        }
    }

    @Override
    public PromotionItem getItem(String publicationID) {
        if (promotionDownloadDao == null){
            return null;
        }
        List<PromotionDownloadEntity> trueResult = promotionDownloadDao.getDownloadPromotion(publicationID);
        // A null or empty result means nothing is stored under this ID, so callers get null rather
        // than an exception.
        if (trueResult == null || trueResult.isEmpty()){
            return null;
        }

        // Dao vraci ve wrapperu pole pervni polozka je hledana publikace
        return trueResult.get(0);
    }

    @Override
    public List<PromotionItem> getAllItems() {
        List<PromotionItem> items = new ArrayList<>();
        if (promotionDownloadDao == null){
            return items;
        }
        List<PromotionDownloadEntity> promotionDownloadEntities = promotionDownloadDao.getAllDownloadPromotions();
        // Copying is needed because a List of entities cannot be returned as a List of
        // PromotionItem.
        for (PromotionDownloadEntity singlePromotionDownloadEntities: promotionDownloadEntities){
            items.add(singlePromotionDownloadEntities);
        }
        return items;
    }

    @Override
    public List<String> deleteAllExpiredItems() {
        List<String> items = new ArrayList<>();
        if (promotionDownloadDao != null) {
            // IDs are read before deletion so the returned list names exactly what was removed.
            items = promotionDownloadDao.getExpiredPublicationId(System.currentTimeMillis());
            promotionDownloadDao.deleteDownloadPublications(items);
        }
        return items;
    }

    @Override
    public List<PromotionItem> getAllValidItems() {
        List<PromotionItem> items = new ArrayList<>();
        if (promotionDownloadDao == null){
            return items;
        }
        // Which items count as valid at this timestamp is decided by the DAO query.
        List<PromotionDownloadEntity> promotionDownloadEntities = promotionDownloadDao.getValidDownloadPromotion(System.currentTimeMillis());
        for (PromotionDownloadEntity singlePromotionDownloadEntities: promotionDownloadEntities){
            items.add(singlePromotionDownloadEntities);
        }
        return items;
    }
}
