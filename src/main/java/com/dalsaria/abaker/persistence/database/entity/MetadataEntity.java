/*
 * Room entity for the metadata table, one row per key/value pair. The index on itemId speeds
 * lookups by item. No unique constraint is declared, so one item can hold several rows with the
 * same key.
 */
package com.dalsaria.abaker.persistence.database.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A key/value pair attached to an item id. The id is generated on insert when it is 0.
 */
@Entity(tableName = "metadata", indices = @Index("itemId"))
public class MetadataEntity {

    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Plain text with no declared foreign key, so a row here does not depend on a row existing in
     * another table.
     */
    private String itemId;
    private String key;
    private String value;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
