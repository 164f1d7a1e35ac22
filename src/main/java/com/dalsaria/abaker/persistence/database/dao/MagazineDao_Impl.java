/*
 * Implements MagazineDao against a RoomDatabase with statements bound by hand. The constructor
 * builds the reusable insert, delete-by-entity and delete-by-id statements once, and each write
 * then runs inside a transaction so a thrown exception rolls it back. Each read acquires a
 * RoomSQLiteQuery sized to its placeholder count and binds arguments by 1-based index. It then
 * walks the cursor into MagazineEntity objects and, in a finally block, closes the cursor and
 * releases the query. Publishing.State arguments are turned into integer codes through
 * PublishingStateConverter before binding.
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
import com.dalsaria.abaker.persistence.database.entity.MagazineEntity;
import com.dalsaria.abaker.repository.Publishing;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its own copies of the SQL written on MagazineDao, so changing an annotation there does not
 * change these queries.
 */
public class MagazineDao_Impl implements MagazineDao {
  /**
   * Database that every statement and query runs against, and whose transactions the write methods
   * open and close.
   */
  private final RoomDatabase __db;
  /**
   * Prepared once and reused, it inserts with INSERT OR REPLACE to match the REPLACE conflict
   * strategy on addMagazine.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMagazineEntity;
  /**
   * Deletes by the entity's magazineId only, so every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMagazineEntity;
  /**
   * Shared DELETE statement for deleteMagazine(String). Each acquire must be paired with a release
   * so later calls can use it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMagazine;
  public MagazineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMagazineEntity = new EntityInsertionAdapter<MagazineEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 5 used in bind below.
        return "INSERT OR REPLACE INTO `magazine`(`magazineId`,`title`,`coverUrl`,`newsUrl`,`typeNews`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MagazineEntity value) {
        // Null fields go through bindNull because bindString rejects a null value. The same
        // pattern repeats for all five columns, so a missing title or URL is stored as NULL.
        if (value.getMagazineId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMagazineId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCoverUrl());
        }
        if (value.getNewsUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNewsUrl());
        }
        if (value.getTypeNews() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTypeNews());
        }
      }
    };
    this.__deletionAdapterOfMagazineEntity = new EntityDeletionOrUpdateAdapter<MagazineEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `magazine` WHERE `magazineId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MagazineEntity value) {
        // A null id binds NULL, and since magazineId = NULL is never true in SQL, no row is
        // deleted.
        if (value.getMagazineId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMagazineId());
        }
      }
    };
    this.__preparedStmtOfDeleteMagazine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM magazine WHERE magazineId = ?";
        return _query;
      }
    };
  }

  @Override
  public void addMagazine(MagazineEntity magazine) {
    // The transaction makes the insert atomic. If insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMagazineEntity.insert(magazine);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMagazine(MagazineEntity magazine) {
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE. An id that matches no row simply deletes
      // nothing.
      __deletionAdapterOfMagazineEntity.handle(magazine);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMagazine(String magazineId) {
    // The statement is acquired before the transaction and released in the finally block, so it
    // goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMagazine.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, which matches no row, so the call deletes nothing.
      if (magazineId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, magazineId);
      }
      // Runs the DELETE. The affected-row count it returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMagazine.release(_stmt);
    }
  }

  @Override
  public boolean existMagazine(String magazineId) {
    final String _sql = "SELECT EXISTS (SELECT * FROM magazine WHERE magazineId = ?)";
    // The 1 is the number of ? placeholders in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (magazineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, magazineId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // EXISTS yields one row holding 1 or 0. Any nonzero value is true, and an empty cursor falls
      // back to false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run on every path, including a throw, and the
      // release returns the query object to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMagazinesCount() {
    final String _sql = "SELECT COUNT(*) FROM magazine";
    // The query has no placeholders, so the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table. The 0 fallback covers a cursor with no
      // row.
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

  @Override
  public List<MagazineEntity> getMagazinesForState(Publishing.State state, int limit, int offset) {
    // Arguments bind in order: state code at 1, limit at 2 and offset at 3.
    final String _sql = "SELECT * FROM magazine INNER JOIN status ON magazineId = itemId WHERE state = ? AND type = 1 ORDER BY timestamp DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Integer _tmp;
    // A null state is bound as code 0, because toCode maps null to 0. It therefore matches rows
    // whose state column holds 0, not rows holding NULL.
    _tmp = PublishingStateConverter.toCode(state);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    // limit and offset bind as plain integers. In SQLite a negative LIMIT means no upper bound.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the joined result lacks the column.
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfNewsUrl = _cursor.getColumnIndexOrThrow("newsUrl");
      final int _cursorIndexOfTypeNews = _cursor.getColumnIndexOrThrow("typeNews");
      // getCount presizes the list to the number of rows. A query with no match returns an empty
      // list, not null.
      final List<MagazineEntity> _result = new ArrayList<MagazineEntity>(_cursor.getCount());
      // Only the five magazine columns are copied into each entity. The joined status columns are
      // passed over.
      while(_cursor.moveToNext()) {
        final MagazineEntity _item;
        _item = new MagazineEntity();
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final String _tmpNewsUrl;
        _tmpNewsUrl = _cursor.getString(_cursorIndexOfNewsUrl);
        _item.setNewsUrl(_tmpNewsUrl);
        final String _tmpTypeNews;
        _tmpTypeNews = _cursor.getString(_cursorIndexOfTypeNews);
        _item.setTypeNews(_tmpTypeNews);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MagazineEntity> getMagazineForState(String magazineId, Publishing.State state) {
    // magazineId binds at index 1 and the state code at index 2, in the order of the ? marks.
    final String _sql = "SELECT * FROM magazine INNER JOIN status ON magazineId = itemId WHERE itemId = ? AND state = ? AND type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (magazineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, magazineId);
    }
    _argIndex = 2;
    final Integer _tmp;
    // As in getMagazinesForState, a null state binds code 0 rather than NULL.
    _tmp = PublishingStateConverter.toCode(state);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfNewsUrl = _cursor.getColumnIndexOrThrow("newsUrl");
      final int _cursorIndexOfTypeNews = _cursor.getColumnIndexOrThrow("typeNews");
      // The list holds one entry per joined status row, so it is empty when the magazine is
      // missing or has no status row in this state.
      final List<MagazineEntity> _result = new ArrayList<MagazineEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MagazineEntity _item;
        _item = new MagazineEntity();
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final String _tmpNewsUrl;
        _tmpNewsUrl = _cursor.getString(_cursorIndexOfNewsUrl);
        _item.setNewsUrl(_tmpNewsUrl);
        final String _tmpTypeNews;
        _tmpTypeNews = _cursor.getString(_cursorIndexOfTypeNews);
        _item.setTypeNews(_tmpTypeNews);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MagazineEntity> getMagazine(String magazineId) {
    // Reads only the magazine table, so a magazine with no status row is still returned.
    final String _sql = "SELECT * FROM magazine WHERE magazineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the result is an empty list.
    if (magazineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, magazineId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfNewsUrl = _cursor.getColumnIndexOrThrow("newsUrl");
      final int _cursorIndexOfTypeNews = _cursor.getColumnIndexOrThrow("typeNews");
      final List<MagazineEntity> _result = new ArrayList<MagazineEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MagazineEntity _item;
        _item = new MagazineEntity();
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final String _tmpNewsUrl;
        _tmpNewsUrl = _cursor.getString(_cursorIndexOfNewsUrl);
        _item.setNewsUrl(_tmpNewsUrl);
        final String _tmpTypeNews;
        _tmpTypeNews = _cursor.getString(_cursorIndexOfTypeNews);
        _item.setTypeNews(_tmpTypeNews);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MagazineEntity> getMagazineWithMetadata(String magazineId) {
    // The metadata = 1 test applies to the joined status row, so a magazine with no status row is
    // not returned.
    final String _sql = "SELECT * FROM magazine INNER JOIN status ON magazineId = itemId WHERE itemId = ? AND metadata = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (magazineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, magazineId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazineId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfNewsUrl = _cursor.getColumnIndexOrThrow("newsUrl");
      final int _cursorIndexOfTypeNews = _cursor.getColumnIndexOrThrow("typeNews");
      final List<MagazineEntity> _result = new ArrayList<MagazineEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MagazineEntity _item;
        _item = new MagazineEntity();
        final String _tmpMagazineId;
        _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final String _tmpNewsUrl;
        _tmpNewsUrl = _cursor.getString(_cursorIndexOfNewsUrl);
        _item.setNewsUrl(_tmpNewsUrl);
        final String _tmpTypeNews;
        _tmpTypeNews = _cursor.getString(_cursorIndexOfTypeNews);
        _item.setTypeNews(_tmpTypeNews);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
