/*
 * Names the two content kinds a .pub header can record, html and pdf, and maps a header value back
 * to its constant; null or any other string gives null.
 */
package com.dalsaria.abaker.security;

public enum EncryptFileType {
    HTML("html"),
    PDF("pdf");

    private static final String HTML_NAME  = "html";
    private static final String PDF_NAME   = "pdf";

    private String name;

    EncryptFileType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static EncryptFileType getFileType(String name) {
        if(name != null) {
            if (name.equals(HTML_NAME)) {
                return HTML;
            } else if (name.equals(PDF_NAME)) {
                return PDF;
            }
        }

        return null;
    }
}
