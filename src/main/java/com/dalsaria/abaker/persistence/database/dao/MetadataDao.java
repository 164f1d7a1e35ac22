/*
 * Room DAO for the metadata table. It covers inserts that replace on conflict; deletes by entity,
 * by numeric id, by item, or by item and key; and lookups of an item's rows, their count and
 * whether a key is present.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalsaria.abaker.persistence.database.entity.MetadataEntity;

import java.util.List;

@Dao
public interface MetadataDao {

  /**
   * A conflicting row is replaced rather than the insert failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void addMetadata(MetadataEntity metadata);

  @Delete
  void deleteMetadata(MetadataEntity metadata);

  /**
   * Removes the row with this numeric id, unlike the String overloads below, which match on
   * itemId.
   */
  @Query("DELETE FROM metadata WHERE id = :id")
  void deleteMetadata(int id);

  @Deprecated
  @Query("DELETE FROM metadata WHERE itemId = :itemId AND key = :key")
  void deleteMetadata(String itemId, String key);

  @Deprecated
  @Query("DELETE FROM metadata WHERE itemId = :itemId")
  void deleteMetadata(String itemId);

  @Deprecated
  @Query("SELECT * FROM metadata WHERE itemId = :itemId")
  List<MetadataEntity> getMetadataForItem(String itemId);

  @Deprecated
  @Query("SELECT COUNT(*) FROM metadata WHERE itemId = :itemId")
  int getMetadataCountForItem(String itemId);

  @Deprecated
  @Query("SELECT * FROM metadata WHERE itemId = :itemId AND key = :key")
  List<MetadataEntity> getMetadataForItem(String itemId, String key);

  /**
   * EXISTS gives 1 or 0, which maps to true or false without loading the rows.
   */
  @Deprecated
  @Query("SELECT EXISTS (SELECT * FROM metadata WHERE itemId = :itemId AND key = :key)")
  boolean existMetadataForItem(String itemId, String key);
}
