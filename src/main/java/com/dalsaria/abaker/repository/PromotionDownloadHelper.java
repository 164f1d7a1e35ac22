/*
 * Reads and writes promotion-download records through the database's PromotionDownloadDao. Each
 * method that takes a Results callback starts a new thread per call and delivers its outcome on
 * that thread. The overloads without a callback run the DAO call directly on the caller's thread
 * and block until it returns.
 */
package com.dalsaria.abaker.repository;

import com.dalsaria.abaker.persistence.database.Database;
import com.dalsaria.abaker.persistence.database.dao.PromotionDownloadDao;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;

import java.util.List;

public class PromotionDownloadHelper {

  private PromotionDownloadDao promotionDownloadDao;

  public PromotionDownloadHelper(Database database) {
    this.promotionDownloadDao = database.promotionDownloadDao();
  }

  /**
   * The insert runs even when results is null. If a callback is given, it fires on the worker
   * thread after the insert returns, with a null value.
   */
  public void addDownloadPromotion(final PromotionDownloadEntity promotionDownloadEntity, final Results<Void> results) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        promotionDownloadDao.addDownloadPromotion(promotionDownloadEntity);
        if(results != null) {
          results.result(null);
        }
      }
    });
    thread.start();
  }

  /**
   * Runs on the caller's thread with no callback.
   */
  public void addDownloadPromotion(PromotionDownloadEntity promotionDownloadEntity) {
    promotionDownloadDao.addDownloadPromotion(promotionDownloadEntity);
  }

  /**
   * Same threading as the add: the delete runs first, then result(null) is called on the worker
   * thread.
   */
  public void removeDownloadPromotion(final PromotionDownloadEntity promotionDownloadEntity, final Results<Void> results) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        promotionDownloadDao.deleteDownloadPromotion(promotionDownloadEntity);
        if(results != null) {
          results.result(null);
        }
      }
    });
    thread.start();
  }

  public void removeDownloadPromotion(PromotionDownloadEntity promotionDownloadEntity) {
    promotionDownloadDao.deleteDownloadPromotion(promotionDownloadEntity);
  }

  /**
   * Unlike add and remove, nothing is queried when results is null. A null list goes to exception
   * and an empty list to result(null). Otherwise only the first record is returned; e.g. two rows
   * for one id yield the first.
   */
  public void getDownloadPromotion(final String promotionId, final Results<PromotionDownloadEntity> results) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        if (results != null) {
          List<PromotionDownloadEntity> promotionDownloadEntityList = promotionDownloadDao.getDownloadPromotion(promotionId);

          if (promotionDownloadEntityList == null) {
            results.exception(new NullPointerException());
            return;
          }

          if (promotionDownloadEntityList.isEmpty()) {
            results.result(null);
            return;
          }

          results.result(promotionDownloadEntityList.get(0));
        }
      }
    });
    thread.start();
  }

  /**
   * An empty list is passed on as it is; only a null list becomes an exception.
   */
  public void getAllDownloadPromotions(final Results<List<PromotionDownloadEntity>> results) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        if (results != null) {
          List<PromotionDownloadEntity> promotionDownloadEntityList = promotionDownloadDao.getAllDownloadPromotions();

          if(promotionDownloadEntityList == null) {
            results.exception(new NullPointerException());
            return;
          }


          results.result(promotionDownloadEntityList);
        }
      }
    });
    thread.start();
  }

  /**
   * Blocks the caller until the DAO returns its list.
   */
  public List<PromotionDownloadEntity> getAllDownloadPromotions() {
    return promotionDownloadDao.getAllDownloadPromotions();
  }
}
