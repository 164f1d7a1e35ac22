package com.dalsaria.abaker.magazine;

import com.dalsaria.abaker.model.BookJson;

/**
 * Hands the last parsed book from BookJsonParserTask to the screens that open it; null after a
 * failed parse.
 */
public enum JsonBookHolder {

    INSTANCE;

    private BookJson bookJson;

    public BookJson getBookJson() {
        return bookJson;
    }

    public void setBookJson(BookJson bookJson) {
        this.bookJson = bookJson;
    }
}
