/*
 * Holds date formats for an ISO-style timestamp and for parsing server dates, plus a factory for
 * the locale-dependent display format of magazine thumbnails.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.telleria.multikiosk.R;

public class DateUtils {
    public static final SimpleDateFormat DATE_FORMAT_ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * The server's 24-hour edition timestamps, e.g. 2024-05-01 18:00:00.
     */
    public static SimpleDateFormat DATE_INPUT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("PL"));

    public static SimpleDateFormat getDateOutputFormatter(Context context) {
        // A new formatter on each call, so it follows the pattern resource and the locale of the
        // current configuration.
        return new SimpleDateFormat(context.getString(R.string.magazine_thumb_date_format), context.getResources().getConfiguration().locale);
    }
}
