package com.dalsaria.abaker.register.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders list tags as bullet lines where Html.fromHtml does not handle them itself (before
 * Android 7.0); every other unknown tag is left out.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("li".equalsIgnoreCase(tag) && opening) {
            output.append("\n\u2022 ");
        } else if ("ul".equalsIgnoreCase(tag) && !opening) {
            output.append("\n");
        }
    }
}
