package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Metadata of one article page: title, text read by text-to-speech, and authors.
 */
public class Art {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("authors")
    @Expose
    private List<String> authors;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
