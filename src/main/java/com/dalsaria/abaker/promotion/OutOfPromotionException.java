/*
 * Checked exception with the four usual Exception constructors (none, message, message with cause,
 * cause); it adds no fields or behavior of its own.
 */
package com.dalsaria.abaker.promotion;

public class OutOfPromotionException extends Exception {
    public OutOfPromotionException() {
    }

    public OutOfPromotionException(String detailMessage) {
        super(detailMessage);
    }

    public OutOfPromotionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OutOfPromotionException(Throwable throwable) {
        super(throwable);
    }
}
