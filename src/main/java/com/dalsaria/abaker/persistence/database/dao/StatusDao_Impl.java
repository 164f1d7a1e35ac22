/*
 * Implements StatusDao on Room's support SQLite API. The constructor builds one insertion adapter,
 * one deletion adapter and four shared delete statements, all bound to the same RoomDatabase. Each
 * method binds its arguments to one of these or to a pooled RoomSQLiteQuery and runs it. Reads map
 * cursor rows back to StatusEntity objects, booleans or item ids. Publishing enums go to and from
 * integer codes only through PublishingTypeConverter and PublishingStateConverter, so the stored
 * codes match the Type and State code() values.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalsaria.abaker.persistence.database.converter.PublishingStateConverter;
import com.dalsaria.abaker.persistence.database.converter.PublishingTypeConverter;
import com.dalsaria.abaker.persistence.database.entity.StatusEntity;
import com.dalsaria.abaker.repository.Publishing;

import java.util.ArrayList;
import java.util.List;

/**
 * Write methods run inside a transaction. Read methods release their cursor and statement in
 * finally blocks. Type and state are stored through the Publishing converters, so a null enum is
 * stored as 0.
 */
@SuppressWarnings("unchecked")
public class StatusDao_Impl implements StatusDao {
  /**
   * The database that compiles every statement here and opens each transaction.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStatusEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStatusEntity;

  /**
   * The four shared delete statements differ only in their WHERE clause: this one matches item,
   * type and state; _1 matches item; _2 matches item and type; _3 matches id. Each is acquired and
   * released per call, so the compiled statement is reused instead of compiled again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatus_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatus_2;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatus_3;

  /**
   * Only builds the statement holders. The SQL in each createQuery is compiled when a statement is
   * first used, so a wrong column name surfaces at the first call, not here.
   */
  public StatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
    // non-zero id replaces the row with that id.
    this.__insertionAdapterOfStatusEntity = new EntityInsertionAdapter<StatusEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `status`(`id`,`itemId`,`type`,`state`,`timestamp`,`metadata`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        // An id of 0 is bound as the number 0 and becomes NULL only through the nullif in the
        // query.
        stmt.bindLong(1, value.getId());
        if (value.getItemId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemId());
        }
        final Integer _tmp;
        // The converter gives the Type's code, and the null check binds NULL if the converter
        // returns null.
        _tmp = PublishingTypeConverter.toCode(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = PublishingStateConverter.toCode(value.getState());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        // Stored as given, with no conversion or check of its range.
        stmt.bindLong(5, value.getTimestamp());
        // The boolean is stored as 1 or 0.
        final int _tmp_2;
        _tmp_2 = value.isMetadata() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
      }
    };
    // Deletion matches on id only, and the other fields are ignored.
    this.__deletionAdapterOfStatusEntity = new EntityDeletionOrUpdateAdapter<StatusEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `status` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM status WHERE itemId = ? AND type = ? AND state = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStatus_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM status WHERE itemId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStatus_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM status WHERE itemId = ? AND type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStatus_3 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM status WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void addStatus(StatusEntity status) {
    __db.beginTransaction();
    try {
      // INSERT OR REPLACE means an entity with an id already in the table overwrites that row,
      // while an id of 0 always adds a new one.
      __insertionAdapterOfStatusEntity.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStatus(StatusEntity status) {
    __db.beginTransaction();
    try {
      // Deletes at most one row, the one whose id equals the entity's id. If no row has that id,
      // nothing is deleted and nothing is thrown.
      __deletionAdapterOfStatusEntity.handle(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStatus(String itemId, Publishing.Type type, Publishing.State state) {
    // The statement is released only after endTransaction, so it goes back for reuse even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (itemId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, itemId);
      }
      _argIndex = 2;
      final Integer _tmp;
      _tmp = PublishingTypeConverter.toCode(type);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 3;
      final Integer _tmp_1;
      _tmp_1 = PublishingStateConverter.toCode(state);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_1);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStatus.release(_stmt);
    }
  }

  @Override
  public void deleteStatus(String itemId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatus_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (itemId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, itemId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStatus_1.release(_stmt);
    }
  }

  @Override
  public void deleteStatus(String itemId, Publishing.Type type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatus_2.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (itemId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, itemId);
      }
      _argIndex = 2;
      final Integer _tmp;
      _tmp = PublishingTypeConverter.toCode(type);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStatus_2.release(_stmt);
    }
  }

  @Override
  public void deleteStatus(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatus_3.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStatus_3.release(_stmt);
    }
  }

  @Override
  public boolean existStatus(String itemId, Publishing.Type type, Publishing.State state) {
    final String _sql = "SELECT EXISTS (SELECT * FROM status WHERE itemId = ? AND type = ? AND state = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = PublishingTypeConverter.toCode(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Integer _tmp_1;
    _tmp_1 = PublishingStateConverter.toCode(state);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // The query runs outside any transaction, so it sees whatever was last committed.
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(0);
        _result = _tmp_2 != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, so a pooled query is never
      // reused while a cursor on it is still open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean existStatus(String itemId, Publishing.Type type) {
    final String _sql = "SELECT EXISTS (SELECT * FROM status WHERE itemId = ? AND type = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = PublishingTypeConverter.toCode(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(0);
        _result = _tmp_1 != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StatusEntity> getStatusForType(String itemId, Publishing.Type type) {
    final String _sql = "SELECT * FROM status WHERE itemId = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = PublishingTypeConverter.toCode(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once before the loop. A missing column throws
      // IllegalArgumentException here rather than giving wrong values per row.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      // A new ArrayList, so callers may append to the result.
      final List<StatusEntity> _result = new ArrayList<StatusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusEntity _item;
        _item = new StatusEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        _item.setItemId(_tmpItemId);
        final Publishing.Type _tmpType;
        final Integer _tmp_1;
        // isNull keeps a stored NULL apart from 0.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _tmpType = PublishingTypeConverter.toType(_tmp_1);
        _item.setType(_tmpType);
        final Publishing.State _tmpState;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfState);
        }
        _tmpState = PublishingStateConverter.toState(_tmp_2);
        _item.setState(_tmpState);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final boolean _tmpMetadata;
        final int _tmp_3;
        // Any nonzero stored value reads back as true, matching the 1 or 0 the insert writes.
        _tmp_3 = _cursor.getInt(_cursorIndexOfMetadata);
        _tmpMetadata = _tmp_3 != 0;
        _item.setMetadata(_tmpMetadata);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getOutOfLimitItem(Publishing.Type type, Publishing.State state, int limit) {
    final String _sql = "SELECT itemId FROM status WHERE type = ? AND state = ? ORDER BY timestamp DESC LIMIT -1 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = PublishingTypeConverter.toCode(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Integer _tmp_1;
    _tmp_1 = PublishingStateConverter.toCode(state);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    // The limit argument is bound as the OFFSET, so it counts the rows to skip, not the rows to
    // return.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
