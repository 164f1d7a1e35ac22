/*
 * Unchecked exception that MagazineRestrictionHelper throws when it is used before build() or
 * built without a publisher or user. The static strings are the messages it passes in, and the
 * four constructors only forward to RuntimeException.
 */
package com.dalsaria.abaker.restriction;

public class MagazineRestrictionException extends RuntimeException {

    public static String BUILD_EXCEPTION = "You must build MagazineRestrictionHelper before use it";
    public static String PUBLISHER_EXCEPTION = "You must build MagazineRestrictionHelper with publisher";
    public static String USER_EXCEPTION = "You must build MagazineRestrictionHelper with user";
    public static String PUBLISHER_NULL_EXCEPTION = "Publisher cant be null";

    public MagazineRestrictionException() {
    }

    public MagazineRestrictionException(String message) {
        super(message);
    }

    public MagazineRestrictionException(String message, Throwable cause) {
        super(message, cause);
    }

    public MagazineRestrictionException(Throwable cause) {
        super(cause);
    }
}
