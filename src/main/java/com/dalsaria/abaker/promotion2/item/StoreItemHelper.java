/*
 * Storage contract behind PromotionActionHelper. deleteAllExpiredItems both removes expired items
 * and returns their ids, which the helper then filters.
 */
package com.dalsaria.abaker.promotion2.item;

import java.util.List;

public interface StoreItemHelper {

    void saveItem(PromotionItem promotionItem);

    void saveItems(List<PromotionItem> promotionItems);

    PromotionItem getItem(String itemId);

    List<PromotionItem> getAllItems();

    List<PromotionItem> getAllValidItems();

    List<String> deleteAllExpiredItems();

    void deleteItem(String itemId);

    void deleteItems(List<String> itemIdList);

}
