package com.dalsaria.abaker.persistence.database.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.dalsaria.abaker.repository.Publishing;

/**
 * Links an item id to one type and one state. An item in several states has one row per state.
 * The id is generated on insert when it is 0.
 */
@Entity(tableName = "status")
public class StatusEntity {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String itemId;
    private Publishing.Type type;
    private Publishing.State state;
    private long timestamp;
    private boolean metadata;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Publishing.Type getType() {
        return type;
    }

    public void setType(Publishing.Type type) {
        this.type = type;
    }

    public Publishing.State getState() {
        return state;
    }

    public void setState(Publishing.State state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isMetadata() {
        return metadata;
    }

    public void setMetadata(boolean metadata) {
        this.metadata = metadata;
    }
}
