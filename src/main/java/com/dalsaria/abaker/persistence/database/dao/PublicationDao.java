/*
 * Declares the Room queries over the publication table, and Room generates their implementation.
 * Rows are added, removed by entity or by key, counted and looked up by key. Several reads join
 * the status table on publicationId = itemId, so a publication comes back only while a matching
 * status row exists.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalsaria.abaker.persistence.database.entity.PublicationEntity;
import com.dalsaria.abaker.repository.Publishing;

import java.util.List;

@Dao
public interface PublicationDao {

  /**
   * Adding a publication that is already stored overwrites the stored row.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void addPublication(PublicationEntity publicationEntity);

  @Delete
  void deletePublication(PublicationEntity publicationEntity);

  /**
   * Deletes by the key column directly, so no entity has to be loaded first. A name with no row
   * deletes nothing.
   */
  @Query("DELETE FROM publication WHERE publicationId = :publicationName")
  void deletePublication(String publicationName);

  @Query("SELECT EXISTS (SELECT * FROM publication WHERE publicationId = :name)")
  boolean existPublication(String name);

  @Query("SELECT COUNT(*) FROM publication")
  int getPublicationCount();

  /**
   * Only status rows with type 2 are joined, newest first.
   */
  @Query("SELECT * FROM publication INNER JOIN status ON publicationId = itemId WHERE state = :state AND type = 2 ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
  List<PublicationEntity> getPublicationsForState(Publishing.State state, int limit, int offset);

  /**
   * Returns an empty list when the publication has no status row of type 2 in the given state, so
   * callers test the list for emptiness rather than for null.
   */
  @Query("SELECT * FROM publication INNER JOIN status ON publicationId = itemId WHERE itemId = :name AND state = :state AND type = 2")
  List<PublicationEntity> getPublicationForState(String name, Publishing.State state);

  @Query("SELECT * FROM publication WHERE publicationId = :publicationName")
  List<PublicationEntity> getPublication(String publicationName);

  /**
   * The metadata column belongs to status, so this matches the publication's status rows with the
   * flag set to 1 in any type or state. The publication appears once for each such row.
   */
  @Query("SELECT * FROM publication INNER JOIN status ON publicationId = itemId WHERE itemId = :name AND metadata = 1")
  List<PublicationEntity> getPublicationWithMetadata(String name);
}
