/*
 * Applies promotion rules to stored items through two pluggable parts: a StoreItemHelper that
 * reads, saves and deletes items, and an optional PromotionItemChecker that classifies each item.
 * Every functional method throws StoreItemException when no store was given, as with the
 * one-argument constructor. A null checker turns off filtering, so every item passes. The helper
 * also starts and stops DeleteJobService with an action string, and it starts the service only
 * while the app is in promotion state.
 */
package com.dalsaria.abaker.promotion2.item;

import android.content.Context;
import android.content.Intent;

import com.dalsaria.abaker.beacons.model.PromotionDetailsData;
import com.dalsaria.abaker.promotion.Promotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionActionHelper {

    private Context context;
    private StoreItemHelper storeItemHelper;
    /**
     * Optional and may be set after construction through setPromotionChecker. When it is null,
     * every filter below accepts all items.
     */
    private PromotionItemChecker promotionItemChecker;

    public PromotionActionHelper(Context context) {
        this.context = context;

    }

    public PromotionActionHelper(Context context, StoreItemHelper storeItemHelper) {
        this.context = context;
        this.storeItemHelper = storeItemHelper;
    }

    public PromotionActionHelper(Context context, StoreItemHelper storeItemHelper, PromotionItemChecker promotionItemChecker) {
        this.context = context;
        this.storeItemHelper = storeItemHelper;
        this.promotionItemChecker = promotionItemChecker;
    }

    public void setPromotionChecker(PromotionItemChecker promotionItemChecker) {
        this.promotionItemChecker = promotionItemChecker;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Does nothing outside promotion state, so the service cannot be started then; stopService
     * below has no such guard.
     */
    public void startService(@StartService String command) {
        if (Promotion.STATE.isAppInPromotionState()) {
            Intent intent = new Intent(context.getApplicationContext(), DeleteJobService.class);
            intent.setAction(command);
            context.getApplicationContext().startService(intent);
        }
    }

    public void stopService(@StopService String command) {
        Intent intent = new Intent(context.getApplicationContext(), DeleteJobService.class);
        intent.setAction(command);
        context.getApplicationContext().stopService(intent);
    }

    /**
     * Marker annotations for the command parameters. They declare no members or allowed values, so
     * nothing checks the string that is passed.
     */
    @interface StopService {

    }

    @interface StartService {

    }

    //==============================================================================================
    //    |======|                       FUNCTIONALITY
    //==============================================================================================

    public void addItemToPromotion(PromotionItem promotionItem) throws StoreItemException {
        if (storeItemHelper == null) throw new StoreItemException();
        storeItemHelper.saveItem(promotionItem);
    }

    public void updatePromotionInAllValidItems(PromotionDetailsData promotionDetailsData) throws StoreItemException {
        if (storeItemHelper == null) throw new StoreItemException();
        // Read once so that all items saved in one call share the same confirm time.
        long currentTime = System.currentTimeMillis();
        List<PromotionItem> promotionItemList = new ArrayList<>();
        List<PromotionItem> items = storeItemHelper.getAllValidItems();
        for (PromotionItem item : items) {
            if (promotionItemChecker != null) {
                // Only THIS items are updated and saved; OTHER and NONE items are skipped. For
                // example, statuses THIS, OTHER, THIS give two saved items.
                if (promotionItemChecker.getItemStatus(item) == PromotionItemStatus.THIS) {
                    // A null details object writes an empty spot name instead of failing.
                    item.setSpotName(promotionDetailsData != null ? promotionDetailsData.getSpotName() : "");
                    item.setLastConfirmTime(currentTime);
                    promotionItemList.add(item);
                }
            } else {
                item.setSpotName(promotionDetailsData != null ? promotionDetailsData.getSpotName() : "");
                item.setLastConfirmTime(currentTime);
                promotionItemList.add(item);
            }
        }
        // Called even when the list is empty.
        storeItemHelper.saveItems(promotionItemList);
    }

    public List<PromotionItem> getAllValidPromotionItems() throws StoreItemException {
        if (storeItemHelper == null) throw new StoreItemException();
        List<PromotionItem> promotionItemList = new ArrayList<>();
        List<PromotionItem> items = storeItemHelper.getAllValidItems();
        for (PromotionItem item : items) {
            if (promotionItemChecker != null) {
                // Keeps THIS and OTHER items and drops only NONE.
                if (promotionItemChecker.getItemStatus(item) != PromotionItemStatus.NONE) {
                    promotionItemList.add(item);
                }
            } else {
                promotionItemList.add(item);
            }
        }
        return promotionItemList;
    }

    public List<String> removeExpiredPromotionItems() throws StoreItemException {
        if (storeItemHelper == null) throw new StoreItemException();
        List<String> itemToRemoveListId = new ArrayList<>();
        // The store deletes first. The filter below only chooses which of the deleted ids are
        // reported; it cannot keep an item.
        List<String> allExpiredItemsId = storeItemHelper.deleteAllExpiredItems();
        // One probe object is reused and only its id changes on each pass. Its other getters
        // return fixed values, so the checker can judge only by id.
        PromotionItem promotionItem = new PromotionItemModel();
        for (String itemId : allExpiredItemsId) {
            if (promotionItemChecker != null) {
                promotionItem.setItemId(itemId);
                // For example, expired ids a and b, with a judged THIS and b judged NONE, return
                // only a.
                if (promotionItemChecker.getItemStatus(promotionItem) != PromotionItemStatus.NONE) {
                    itemToRemoveListId.add(itemId);
                }
            } else {
                itemToRemoveListId.add(itemId);
            }
        }
        return itemToRemoveListId;
    }

    // ============================================================================================
    //      |======|                  PRIVATE CLASSES
    // ============================================================================================

    private class PromotionItemModel implements PromotionItem {

        private String itemId;

        @Override
        public Long getExpirationTime() {
            return 0l;
        }

        @Override
        public void setExpirationTime(Long expirationTime) {

        }

        @Override
        public Long getLastConfirmTime() {
            return 0l;
        }

        @Override
        public void setLastConfirmTime(Long lastConfirmTime) {

        }

        @Override
        public String getItemId() {
            return itemId;
        }

        @Override
        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        @Override
        public String getSpotName() {
            return "";
        }

        @Override
        public void setSpotName(String spotName) {

        }
    }
}
