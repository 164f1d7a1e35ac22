/*
 * Implements MetadataDao over the metadata table, whose columns are id, itemId, key and value.
 * Every call goes through the RoomDatabase passed to the constructor. Inserts and deletes reuse
 * adapters and SharedSQLiteStatements created once in the constructor and acquired and released on
 * each call. Queries take a pooled RoomSQLiteQuery and return a new list of MetadataEntity. A null
 * itemId or key is bound as SQL NULL, and because `= NULL` is never true, such a call finds,
 * counts or deletes nothing.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalsaria.abaker.persistence.database.entity.MetadataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Write methods run inside a transaction. Read methods release their cursor and statement in
 * finally blocks.
 */
@SuppressWarnings("unchecked")
public class MetadataDao_Impl implements MetadataDao {
  /**
   * The database that every adapter and statement below is compiled against and that every method
   * opens its transaction or query on.
   */
  private final RoomDatabase __db;

  /**
   * Inserts one entity per call using the SQL and binding defined in the constructor.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMetadataEntity;

  /**
   * Deletes the row whose id matches the entity passed in.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMetadataEntity;

  /**
   * Shared statement behind deleteMetadata(int). It deletes by a bare id, so the caller needs no
   * entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMetadata;

  /**
   * Shared statement behind deleteMetadata(String, String). It deletes only the rows matching both
   * itemId and key.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMetadata_1;

  /**
   * Shared statement behind deleteMetadata(String). It deletes every key stored for one itemId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMetadata_2;

  public MetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
    this.__insertionAdapterOfMetadataEntity = new EntityInsertionAdapter<MetadataEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an entity carrying an id that already exists overwrites that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `metadata`(`id`,`itemId`,`key`,`value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MetadataEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable column binds NULL explicitly, because bindString on Android rejects a null
        // value.
        if (value.getItemId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
      }
    };
    // Deletion matches on id only, and the other fields are ignored.
    this.__deletionAdapterOfMetadataEntity = new EntityDeletionOrUpdateAdapter<MetadataEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `metadata` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MetadataEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Uses the same WHERE clause as the deletion adapter.
    this.__preparedStmtOfDeleteMetadata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM metadata WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMetadata_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM metadata WHERE itemId = ? AND key = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMetadata_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM metadata WHERE itemId = ?";
        return _query;
      }
    };
  }

  /**
   * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
   * back.
   */
  @Override
  public void addMetadata(MetadataEntity metadata) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMetadataEntity.insert(metadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Only the entity's id is used; an id with no stored row deletes nothing and raises no error.
   */
  @Override
  public void deleteMetadata(MetadataEntity metadata) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMetadataEntity.handle(metadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * acquire and release must be paired, so release sits in the finally block after endTransaction.
   * The statement therefore goes back to the shared pool even when the delete throws.
   */
  @Override
  public void deleteMetadata(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMetadata.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      // The number of deleted rows is discarded, so the caller cannot tell whether anything
      // matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMetadata.release(_stmt);
    }
  }

  /**
   * Removes a single key of an item while leaving that item's other keys in place.
   */
  @Override
  public void deleteMetadata(String itemId, String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMetadata_1.acquire();
    __db.beginTransaction();
    try {
      if (itemId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, itemId);
      }
      if (key == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMetadata_1.release(_stmt);
    }
  }

  /**
   * Removes every key stored for the item, whatever the key names are.
   */
  @Override
  public void deleteMetadata(String itemId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMetadata_2.acquire();
    __db.beginTransaction();
    try {
      if (itemId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, itemId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMetadata_2.release(_stmt);
    }
  }

  /**
   * Returns every row for itemId, in the order SQLite yields them, or an empty list when none
   * match.
   */
  @Override
  public List<MetadataEntity> getMetadataForItem(String itemId) {
    final String _sql = "SELECT * FROM metadata WHERE itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (itemId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, itemId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so a change to the table's column names makes
      // getColumnIndexOrThrow throw instead of reading the wrong column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      // getCount is used only to size the list up front.
      final List<MetadataEntity> _result = new ArrayList<MetadataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // A new entity is created for every row, so the returned objects share no state with each
        // other.
        final MetadataEntity _item;
        _item = new MetadataEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        _item.setItemId(_tmpItemId);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(*) always returns exactly one row, so the fallback to 0 is reached only if the cursor
   * comes back empty.
   */
  @Override
  public int getMetadataCountForItem(String itemId) {
    final String _sql = "SELECT COUNT(*) FROM metadata WHERE itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (itemId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, itemId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches itemId and key together. Nothing in the shown insert stops several rows from sharing a
   * pair, so the result is a list, not a single entity.
   */
  @Override
  public List<MetadataEntity> getMetadataForItem(String itemId, String key) {
    final String _sql = "SELECT * FROM metadata WHERE itemId = ? AND key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (itemId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, itemId);
    }
    if (key == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<MetadataEntity> _result = new ArrayList<MetadataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MetadataEntity _item;
        _item = new MetadataEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        _item.setItemId(_tmpItemId);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * SQLite's EXISTS yields 1 or 0, and any non-zero value becomes true. For example, two matching
   * rows still give 1, which maps to true.
   */
  @Override
  public boolean existMetadataForItem(String itemId, String key) {
    final String _sql = "SELECT EXISTS (SELECT * FROM metadata WHERE itemId = ? AND key = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (itemId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, itemId);
    }
    if (key == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
