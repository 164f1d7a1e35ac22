/*
 * Integer identifiers for background tasks; all values are distinct, skipping 1, 2 and 7.
 */
package com.dalsaria.abaker.utils;

public interface TaskContstants {
    int DOWNLOAD_SHELF_FILE = 0;
    int BOOK_JSON_PARSE_TASK = 3;
    int LOGIN_TASK = 4;
    int GET_PURCHASED_MAGAZINES_TASK = 5;
    int RESET_PASSWORD_TASK = 6;
    int REFRESH_TOKEN_ON_START_TASK = 8;
    int REFRESH_TOKEN_TASK = 9;
}
