/*
 * Checked exception that PromotionActionHelper throws when it has no store. The constructors only
 * pass a message and a cause on to Exception.
 */
package com.dalsaria.abaker.promotion2.item;

public class StoreItemException extends Exception {

    public StoreItemException() {
    }

    public StoreItemException(String message) {
        super(message);
    }

    public StoreItemException(String message, Throwable cause) {
        super(message, cause);
    }

    public StoreItemException(Throwable cause) {
        super(cause);
    }

}
