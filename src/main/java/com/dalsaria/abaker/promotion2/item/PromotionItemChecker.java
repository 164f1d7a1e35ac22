/*
 * Classifies one item as THIS, OTHER or NONE for PromotionActionHelper's filters.
 */
package com.dalsaria.abaker.promotion2.item;

public interface PromotionItemChecker {

    PromotionItemStatus getItemStatus(PromotionItem item);

}
