/*
 * Decides how a newly reported promotion relates to the one held in Promotion.STATE, comparing
 * priority first and id second.
 */
package com.dalsaria.abaker.promotion;

public class PromotionHelper {

    public enum PromotionAction {NEW_PROMOTION, NON_PROMOTION, ACTIVE_PROMOTION}

    /**
     * Example with WIFI promotion 7 active (priority 4): id 9 at priority 6 gives NEW_PROMOTION,
     * id 7 at priority 4 gives ACTIVE_PROMOTION, any id at priority 3 gives ACTIVE_PROMOTION, and
     * id 0 gives NON_PROMOTION. With no trigger stored the current priority is -1, so any positive
     * id at priority 0 or above gives NEW_PROMOTION.
     */
    public static PromotionAction identityPromotionAction(int promotionId, int priority) {
        if (promotionId > 0) {
            if (Promotion.STATE.getPromotionPriority() == priority) {
                if (promotionId != Promotion.STATE.getCurrentPromotionId()) {
                    return PromotionAction.NEW_PROMOTION;
                } else {
                    return PromotionAction.ACTIVE_PROMOTION;
                }
            } else if (Promotion.STATE.getPromotionPriority() < priority) {
                return PromotionAction.NEW_PROMOTION;
            } else {
                return PromotionAction.ACTIVE_PROMOTION;
            }
        } else {
            return PromotionAction.NON_PROMOTION;
        }
    }
}
