package com.dalsaria.abaker.promotion;

/**
 * This interface is for transferring information about promotion trigger. For each new type of
 * {@link PromotionType} one should create implementation of this interface. After introducing the
 * new implementation it must be taken into the account in {@link Promotion#getPromotionPriority()}.
 */
public interface PromotionTriggerInformation {
    /**
     * Must not return null, because getPromotionPriority switches on it.
     */
    PromotionType getPromotionType();
}
