package com.dalsaria.abaker.model.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The multi-newsstand front page: its shelves and the version timestamp sent back in x-timestamp
 * to ask whether a newer one exists. Also stored in preferences as JSON.
 */
public class MultiShelf {
    @SerializedName("timestamp")
    @Expose
    private long timestamp;
    @SerializedName("shelfs")
    @Expose
    private List<Shelf> shelfs;

    public List<Shelf> getShelfs() {
        return shelfs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
