package com.dalsaria.abaker.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One news item of a news feed. The date is yyyy-MM-dd'T'HH:mm:ss, the image is a URL and the url
 * is opened in a Custom Tab.
 */
public class News {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("url")
    @Expose
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
