/*
 * Three string constants used as event and parameter keys, each holding the text shown.
 */
package com.dalsaria.abaker.utils;

public class FirebaseStringEventKeys {
    public static final String NEWSPAPER_NAME = "newspaper_name";

    public static final String PUBLICATION_NUMBER = "publication_number";

    public static final String MAGAZINE_OPENED = "magazine_opened";
}
