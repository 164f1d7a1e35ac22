/*
 * Checker results: only THIS items are updated, and anything but NONE is listed or reported.
 */
package com.dalsaria.abaker.promotion2.item;

public enum PromotionItemStatus {
    THIS,
    OTHER,
    NONE
}
