/*
 * Null-tolerant emptiness checks; isNotEmpty is exactly the negation of isEmpty.
 */
package com.dalsaria.abaker.utils;

public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
