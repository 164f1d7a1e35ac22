/*
 * Declares the Room queries on the promotionDownload table, keyed by promotionId. An expiry is
 * computed as timestamp in milliseconds plus expirationTime times 3600000. For example, a
 * timestamp of 1000000 with a NULL expirationTime ends at 1000000 + 2*3600000 = 8200000.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;

import java.util.List;

/**
 * Downloads made during a promotion. A row expires expirationTime hours (2 when none is stored)
 * after its timestamp.
 */
@Dao
public interface PromotionDownloadDao {

  /**
   * Rows are written again on every confirmation, so a stored row is replaced.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void addDownloadPromotion(PromotionDownloadEntity promotionDownloadEntity);

  @Delete
  void deleteDownloadPromotion(PromotionDownloadEntity promotionDownloadEntity);

  /**
   * Deletes by a bare promotionId, so the caller needs no entity.
   */
  @Query("DELETE FROM promotionDownload WHERE promotionId = :id")
  void deleteDownloadPromotion(String id);

  @Query("SELECT * FROM promotionDownload WHERE promotionId = :id")
  List<PromotionDownloadEntity> getDownloadPromotion(String id);

  @Query("SELECT * FROM promotionDownload")
  List<PromotionDownloadEntity> getAllDownloadPromotions();

  /**
   * Uses a strict less-than, so a row ending exactly at now is still valid. For example, an end of
   * 8200000 with now 8200000 appears only in getValidDownloadPromotion.
   */
  @Query("SELECT promotionId FROM promotionDownload WHERE timestamp + IFNULL(expirationTime,2)*3600000 < :now")
  List<String> getExpiredPublicationId(long now);

  /**
   * Removes several promotions in one statement, for example the ids returned by
   * getExpiredPublicationId.
   */
  @Query("DELETE FROM promotionDownload WHERE promotionId IN (:ids)")
  void deleteDownloadPublications(List<String> ids);

  /**
   * Uses >= now, so a row with a non-null timestamp falls in exactly one of this query and
   * getExpiredPublicationId.
   */
  @Query("SELECT * FROM promotionDownload WHERE timestamp + IFNULL(expirationTime,2)*3600000 >= :now")
  List<PromotionDownloadEntity> getValidDownloadPromotion(long now);
}
