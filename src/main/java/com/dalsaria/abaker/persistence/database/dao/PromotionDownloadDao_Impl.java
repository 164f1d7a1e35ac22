/*
 * Implements PromotionDownloadDao on the promotionDownload table through the RoomDatabase passed
 * in, storing the entity's publicationId in the promotionId column. Single-row writes reuse an
 * insertion adapter, a deletion adapter and one shared delete statement, all built in the
 * constructor. The list delete compiles its own statement on each call. Queries bind their
 * parameters to a pooled RoomSQLiteQuery, copy each cursor row into a new PromotionDownloadEntity
 * or String, and return the list, which is empty when nothing matches. A NULL timestamp makes the
 * expiry sum NULL, so neither the expired query nor the valid query ever returns that row.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Write methods run inside a transaction. Read methods release their cursor and statement in
 * finally blocks. A row expires expirationTime hours (2 when it is NULL) after its timestamp.
 */
@SuppressWarnings("unchecked")
public class PromotionDownloadDao_Impl implements PromotionDownloadDao {
  /**
   * The database that every adapter and statement is compiled against and that every method opens
   * its transaction or query on.
   */
  private final RoomDatabase __db;

  /**
   * Writes all five columns of one entity in a single statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPromotionDownloadEntity;

  /**
   * Deletes the row whose promotionId equals the entity's publicationId.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPromotionDownloadEntity;

  /**
   * Shared statement behind deleteDownloadPromotion(String).
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadPromotion;

  public PromotionDownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in the INSERT must match bind indexes 1 to 5.
    this.__insertionAdapterOfPromotionDownloadEntity = new EntityInsertionAdapter<PromotionDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any row that would break a uniqueness constraint and then
        // inserts the new one, so writing the same promotion again does not fail.
        return "INSERT OR REPLACE INTO `promotionDownload`(`promotionId`,`magazineId`,`timestamp`,`spotName`,`expirationTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PromotionDownloadEntity value) {
        // The entity property publicationId goes into the promotionId column. The read methods map
        // it back the same way.
        if (value.getPublicationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPublicationId());
        }
        if (value.getMagazineId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMagazineId());
        }
        // A null timestamp is stored as NULL. Such a row later matches neither the expired query
        // nor the valid query.
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTimestamp());
        }
        if (value.getSpotName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSpotName());
        }
        // A null expirationTime is stored as NULL, and the time queries then count it as 2 hours
        // through IFNULL.
        if (value.getExpirationTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getExpirationTime());
        }
      }
    };
    // Deletion matches on promotionId only, and the other fields are ignored.
    this.__deletionAdapterOfPromotionDownloadEntity = new EntityDeletionOrUpdateAdapter<PromotionDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `promotionDownload` WHERE `promotionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PromotionDownloadEntity value) {
        if (value.getPublicationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPublicationId());
        }
      }
    };
    // Uses the same WHERE clause as the deletion adapter, but takes the id as a string.
    this.__preparedStmtOfDeleteDownloadPromotion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM promotionDownload WHERE promotionId = ?";
        return _query;
      }
    };
  }

  /**
   * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write back.
   */
  @Override
  public void addDownloadPromotion(PromotionDownloadEntity promotionDownloadEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromotionDownloadEntity.insert(promotionDownloadEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Only publicationId is read from the entity; a value with no stored row deletes nothing.
   */
  @Override
  public void deleteDownloadPromotion(PromotionDownloadEntity promotionDownloadEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPromotionDownloadEntity.handle(promotionDownloadEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A null id binds NULL, and since `promotionId = NULL` is never true, no row is removed.
   */
  @Override
  public void deleteDownloadPromotion(String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadPromotion.acquire();
    __db.beginTransaction();
    try {
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement goes back to the pool even when the delete
      // throws.
      __preparedStmtOfDeleteDownloadPromotion.release(_stmt);
    }
  }

  @Override
  public void deleteDownloadPublications(List<String> ids) {
    // One placeholder per id, so the statement is built for each call and not shared.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM promotionDownload WHERE promotionId IN (");
    // A null list throws here on size(). An empty list produces `IN ()`, which SQLite accepts and
    // which matches no row.
    final int _inputSize = ids.size();
    // Appends one comma-separated `?` for each id. For example, three ids give `IN (?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Bind indexes start at 1 and follow the list's iteration order. A null entry binds NULL and
    // so matches no row.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; building the SQL and binding happen before
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rows for one promotionId, normally none or one, as a list.
   */
  @Override
  public List<PromotionDownloadEntity> getDownloadPromotion(String id) {
    final String _sql = "SELECT * FROM promotionDownload WHERE promotionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // The column promotionId feeds setPublicationId, the reverse of the mapping used in bind.
      final int _cursorIndexOfPublicationId = _cursor.getColumnIndexOrThrow("promotionId");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSpotName = _cursor.getColumnIndexOrThrow("spotName");
      final int _cursorIndexOfExpirationTime = _cursor.getColumnIndexOrThrow("expirationTime");
      final List<PromotionDownloadEntity> _result = new ArrayList<PromotionDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PromotionDownloadEntity _item;
        _item = new PromotionDownloadEntity();
        final String _tmpPublicationId;
        _tmpPublicationId = _cursor.getString(_cursorIndexOfPublicationId);
        _item.setPublicationId(_tmpPublicationId);
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final Long _tmpTimestamp;
        // isNull keeps a stored NULL as a null Long instead of 0.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpSpotName;
        _tmpSpotName = _cursor.getString(_cursorIndexOfSpotName);
        _item.setSpotName(_tmpSpotName);
        final Long _tmpExpirationTime;
        // A stored NULL stays a null Long here too, so callers can tell a missing expiration time
        // from 0.
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _item.setExpirationTime(_tmpExpirationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the whole table, expired rows included, with no parameters to bind.
   */
  @Override
  public List<PromotionDownloadEntity> getAllDownloadPromotions() {
    final String _sql = "SELECT * FROM promotionDownload";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPublicationId = _cursor.getColumnIndexOrThrow("promotionId");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSpotName = _cursor.getColumnIndexOrThrow("spotName");
      final int _cursorIndexOfExpirationTime = _cursor.getColumnIndexOrThrow("expirationTime");
      final List<PromotionDownloadEntity> _result = new ArrayList<PromotionDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PromotionDownloadEntity _item;
        _item = new PromotionDownloadEntity();
        final String _tmpPublicationId;
        _tmpPublicationId = _cursor.getString(_cursorIndexOfPublicationId);
        _item.setPublicationId(_tmpPublicationId);
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final Long _tmpTimestamp;
        // isNull keeps a stored NULL as a null Long instead of 0.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpSpotName;
        _tmpSpotName = _cursor.getString(_cursorIndexOfSpotName);
        _item.setSpotName(_tmpSpotName);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _item.setExpirationTime(_tmpExpirationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getExpiredPublicationId(long now) {
    // Expiry check in SQL, with the same rule as the interface. For example, with now 9000000,
    // timestamp 1000000 and expirationTime 2, the end is 1000000 + 7200000 = 8200000, which is
    // less than 9000000, so the id is returned.
    final String _sql = "SELECT promotionId FROM promotionDownload WHERE timestamp + IFNULL(expirationTime,2)*3600000 < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, now);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Only promotionId is selected, so index 0 is that column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PromotionDownloadEntity> getValidDownloadPromotion(long now) {
    // The complement of getExpiredPublicationId for rows with a timestamp. For example, timestamp
    // 1000000 with expirationTime 3 ends at 11800000, so it is still valid at now 9000000.
    final String _sql = "SELECT * FROM promotionDownload WHERE timestamp + IFNULL(expirationTime,2)*3600000 >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, now);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPublicationId = _cursor.getColumnIndexOrThrow("promotionId");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSpotName = _cursor.getColumnIndexOrThrow("spotName");
      final int _cursorIndexOfExpirationTime = _cursor.getColumnIndexOrThrow("expirationTime");
      // The rows are rebuilt exactly as in getAllDownloadPromotions, so the valid rows come back
      // as full entities.
      final List<PromotionDownloadEntity> _result = new ArrayList<PromotionDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PromotionDownloadEntity _item;
        _item = new PromotionDownloadEntity();
        final String _tmpPublicationId;
        _tmpPublicationId = _cursor.getString(_cursorIndexOfPublicationId);
        _item.setPublicationId(_tmpPublicationId);
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final Long _tmpTimestamp;
        // isNull keeps a stored NULL as a null Long instead of 0.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpSpotName;
        _tmpSpotName = _cursor.getString(_cursorIndexOfSpotName);
        _item.setSpotName(_tmpSpotName);
        final Long _tmpExpirationTime;
        if (_cursor.isNull(_cursorIndexOfExpirationTime)) {
          _tmpExpirationTime = null;
        } else {
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        }
        _item.setExpirationTime(_tmpExpirationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
