/*
 * Room DAO declaring the magazine table's writes, counts and lookups. The state-filtered and
 * metadata lookups join each magazine to its status row through magazineId = itemId and map the
 * rows back to MagazineEntity.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalsaria.abaker.persistence.database.entity.MagazineEntity;
import com.dalsaria.abaker.repository.Publishing;

import java.util.List;

@Dao
public interface MagazineDao {

  /**
   * On a conflict the existing row is replaced rather than the insert failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void addMagazine(MagazineEntity magazine);
  @Delete void deleteMagazine(MagazineEntity magazine);
  @Query("DELETE FROM magazine WHERE magazineId = :magazineId")
  void deleteMagazine(String magazineId);
  /**
   * EXISTS yields 1 or 0, which Room maps to true or false without loading the row.
   */
  @Query("SELECT EXISTS (SELECT * FROM magazine WHERE magazineId = :magazineId)")
  boolean existMagazine(String magazineId);

  @Query("SELECT COUNT(*) FROM magazine")
  int getMagazinesCount();

  /**
   * Rows come newest status timestamp first. With limit 10 and offset 20 the call returns the 21st
   * to 30th matching rows.
   */
  @Query("SELECT * FROM magazine INNER JOIN status "
          + "ON magazineId = itemId WHERE state = :state AND type = 1 ORDER BY timestamp DESC "
          + "LIMIT :limit OFFSET :offset")
  List<MagazineEntity> getMagazinesForState(Publishing.State state, int limit, int offset);

  @Query("SELECT * FROM magazine INNER JOIN status "
      + "ON magazineId = itemId WHERE itemId = :magazineId AND state = :state AND type = 1")
  List<MagazineEntity> getMagazineForState(String magazineId, Publishing.State state);

  @Query("SELECT * FROM magazine WHERE magazineId = :magazineId")
  List<MagazineEntity> getMagazine(String magazineId);

  @Query("SELECT * FROM magazine INNER JOIN status "
      + "ON magazineId = itemId WHERE itemId = :magazineId AND metadata = 1")
  List<MagazineEntity> getMagazineWithMetadata(String magazineId);
}
