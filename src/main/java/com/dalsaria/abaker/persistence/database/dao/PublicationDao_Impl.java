/*
 * Implements the PublicationDao contract on a Room database, turning each call into SQL against
 * the publication table and mapping rows back into PublicationEntity objects. The constructor
 * builds three statement helpers on the same RoomDatabase that the read methods query: an
 * insertion adapter, a deletion adapter keyed on publicationId, and a reusable delete-by-name
 * statement. Each write runs inside its own transaction. Each read acquires a pooled
 * RoomSQLiteQuery, binds its arguments, walks the Cursor and releases both in a finally block.
 * Several reads join publication with status on publicationId = itemId, so their results depend on
 * the status rows that StatusDao adds and deletes.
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
import com.dalsaria.abaker.persistence.database.entity.PublicationEntity;
import com.dalsaria.abaker.repository.Publishing;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls through them are unchecked; this
 * annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class PublicationDao_Impl implements PublicationDao {
  /**
   * Database handle shared by every method here: transactions begin and end on it, and every read
   * runs its query through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole PublicationEntity as one row; its SQL and bind order are defined in the
   * constructor.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPublicationEntity;

  /**
   * Deletes a row matched by the entity's name alone; the entity's other fields play no part in
   * the match.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPublicationEntity;

  /**
   * Reusable DELETE statement for deleting by name; callers must acquire it and release it again,
   * so the same compiled statement can serve later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePublication;

  /**
   * Builds all three statement helpers once against the given database, so they share its
   * connection and transactions with the query methods below.
   */
  public PublicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPublicationEntity = new EntityInsertionAdapter<PublicationEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 16 must line up with the bind indices below, from
        // publicationId through pdfSize. OR REPLACE means that if the insert breaks a uniqueness
        // constraint, SQLite removes the conflicting row and inserts this one, so re-adding a
        // publication overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `publication`(`publicationId`,`title`,`info`,`description`,`date`,`cover`,`bigCover`,`url`,`urlPdf`,`urlTrial`,`editionType`,`googleProductId`,`googleProductIdForPromotion`,`promotion`,`packageSize`,`pdfSize`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PublicationEntity value) {
        // The entity's name is stored in the publicationId column. Each nullable string is checked
        // first and bound as SQL NULL, since bindString is not handed a null value.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInfo());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        if (value.getCover() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCover());
        }
        if (value.getBigCover() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBigCover());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUrl());
        }
        if (value.getUrlPdf() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrlPdf());
        }
        if (value.getUrlTrial() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUrlTrial());
        }
        // editionType is bound straight through bindLong with no null branch, as are packageSize
        // and pdfSize further down.
        stmt.bindLong(11, value.getEditionType());
        if (value.getGoogleProductId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGoogleProductId());
        }
        if (value.getGoogleProductIdForPromotion() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGoogleProductIdForPromotion());
        }
        // Promotion is a three-state Boolean stored as an integer: true binds 1, false binds 0,
        // and null binds SQL NULL, so reading it back can restore the null.
        final Integer _tmp;
        if (value.getPromotion() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPromotion() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        stmt.bindLong(15, value.getPackageSize());
        stmt.bindLong(16, value.getPdfSize());
      }
    };
    // The WHERE clause uses only publicationId, so the row is matched by name whatever the
    // entity's other fields hold.
    this.__deletionAdapterOfPublicationEntity = new EntityDeletionOrUpdateAdapter<PublicationEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `publication` WHERE `publicationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PublicationEntity value) {
        // A null name binds NULL, and publicationId = NULL is never true in SQL, so no row is
        // deleted.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
      }
    };
    // Same delete as the deletion adapter, but bound from a plain name string, so callers need no
    // entity.
    this.__preparedStmtOfDeletePublication = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publication WHERE publicationId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or overwrites one publication row. If the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public void addPublication(PublicationEntity publicationEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPublicationEntity.insert(publicationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose publicationId equals the entity's name. If no row matches, nothing
   * changes and no error is raised.
   */
  @Override
  public void deletePublication(PublicationEntity publicationEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPublicationEntity.handle(publicationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by name with the shared statement. The statement is acquired before the transaction
   * starts and released in the finally block after endTransaction, so it goes back for reuse even
   * when the delete throws.
   */
  @Override
  public void deletePublication(String publicationName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePublication.acquire();
    __db.beginTransaction();
    try {
      // A null name binds NULL, which matches no row, so the call then deletes nothing.
      if (publicationName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, publicationName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePublication.release(_stmt);
    }
  }

  /**
   * EXISTS yields a single row holding 0 or 1, and any non-zero value maps to true. A null name
   * binds NULL, which matches nothing, so the result is false.
   */
  @Override
  public boolean existPublication(String name) {
    final String _sql = "SELECT EXISTS (SELECT * FROM publication WHERE publicationId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // The else branch guards against a cursor with no row and falls back to false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including when reading
      // the cursor throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(*) returns one row even on an empty table, so an empty table gives 0; the moveToFirst
   * fallback also gives 0.
   */
  @Override
  public int getPublicationCount() {
    final String _sql = "SELECT COUNT(*) FROM publication";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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
   * Returns one page of publications whose status row has the given state and a type of 2, newest
   * status timestamp first. For example, limit 10 with offset 20 skips the 20 newest matches and
   * returns at most the next 10. A publication with several matching status rows can appear more
   * than once, because the join yields one row per pair.
   */
  @Override
  public List<PublicationEntity> getPublicationsForState(Publishing.State state, int limit,
      int offset) {
    final String _sql = "SELECT * FROM publication INNER JOIN status ON publicationId = itemId WHERE state = ? AND type = 2 ORDER BY timestamp DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // PublishingStateConverter.toCode turns the enum into its stored integer. If it returns null,
    // NULL is bound, state = NULL matches nothing, and the method returns an empty list.
    final Integer _tmp = PublishingStateConverter.toCode(state);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Index 2 is LIMIT and index 3 is OFFSET; they follow the placeholder order in the SQL.
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the row loop. getColumnIndexOrThrow
      // throws if the result set lacks a column, so a renamed column fails here rather than while
      // reading rows. SELECT * over the join also returns status columns, which this mapping
      // ignores.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("publicationId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfBigCover = _cursor.getColumnIndexOrThrow("bigCover");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfUrlPdf = _cursor.getColumnIndexOrThrow("urlPdf");
      final int _cursorIndexOfUrlTrial = _cursor.getColumnIndexOrThrow("urlTrial");
      final int _cursorIndexOfEditionType = _cursor.getColumnIndexOrThrow("editionType");
      final int _cursorIndexOfGoogleProductId = _cursor.getColumnIndexOrThrow("googleProductId");
      final int _cursorIndexOfGoogleProductIdForPromotion = _cursor.getColumnIndexOrThrow("googleProductIdForPromotion");
      final int _cursorIndexOfPromotion = _cursor.getColumnIndexOrThrow("promotion");
      final int _cursorIndexOfPackageSize = _cursor.getColumnIndexOrThrow("packageSize");
      final int _cursorIndexOfPdfSize = _cursor.getColumnIndexOrThrow("pdfSize");
      // The list is presized with the cursor's row count, because every row becomes exactly one
      // entity.
      final List<PublicationEntity> _result = new ArrayList<PublicationEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and ends with an
      // empty list when nothing matched.
      while(_cursor.moveToNext()) {
        final PublicationEntity _item;
        _item = new PublicationEntity();
        final String _tmpName;
        // The publicationId column becomes the entity's name, the reverse of the mapping used on
        // insert.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item.setInfo(_tmpInfo);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpBigCover;
        _tmpBigCover = _cursor.getString(_cursorIndexOfBigCover);
        _item.setBigCover(_tmpBigCover);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpUrlPdf;
        _tmpUrlPdf = _cursor.getString(_cursorIndexOfUrlPdf);
        _item.setUrlPdf(_tmpUrlPdf);
        final String _tmpUrlTrial;
        _tmpUrlTrial = _cursor.getString(_cursorIndexOfUrlTrial);
        _item.setUrlTrial(_tmpUrlTrial);
        final int _tmpEditionType;
        _tmpEditionType = _cursor.getInt(_cursorIndexOfEditionType);
        _item.setEditionType(_tmpEditionType);
        final String _tmpGoogleProductId;
        _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        _item.setGoogleProductId(_tmpGoogleProductId);
        final String _tmpGoogleProductIdForPromotion;
        _tmpGoogleProductIdForPromotion = _cursor.getString(_cursorIndexOfGoogleProductIdForPromotion);
        _item.setGoogleProductIdForPromotion(_tmpGoogleProductIdForPromotion);
        final Boolean _tmpPromotion;
        final Integer _tmp_1;
        // The null check comes before getInt so that a NULL column yields a null Boolean instead
        // of false. Any non-zero value reads as true, so 1 maps to true and 0 maps to false.
        if (_cursor.isNull(_cursorIndexOfPromotion)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfPromotion);
        }
        if (_tmp_1 == null) {
          _tmpPromotion = null;
        } else {
          _tmpPromotion = _tmp_1 != 0;
        }
        _item.setPromotion(_tmpPromotion);
        final int _tmpPackageSize;
        _tmpPackageSize = _cursor.getInt(_cursorIndexOfPackageSize);
        _item.setPackageSize(_tmpPackageSize);
        final int _tmpPdfSize;
        _tmpPdfSize = _cursor.getInt(_cursorIndexOfPdfSize);
        _item.setPdfSize(_tmpPdfSize);
        // Rows are added in cursor order, which keeps the SQL's descending timestamp order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one publication by name, but only if it has a status row with the given state and
   * type 2. It returns a list because the join can produce several rows, or none.
   */
  @Override
  public List<PublicationEntity> getPublicationForState(String name, Publishing.State state) {
    final String _sql = "SELECT * FROM publication INNER JOIN status ON publicationId = itemId WHERE itemId = ? AND state = ? AND type = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    // A null name or a null state code binds NULL, which matches nothing, so the list comes back
    // empty.
    final Integer _tmp = PublishingStateConverter.toCode(state);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Same mapping as the paged query: column positions are resolved once, then each joined row
      // becomes a PublicationEntity built from the publication columns.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("publicationId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfBigCover = _cursor.getColumnIndexOrThrow("bigCover");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfUrlPdf = _cursor.getColumnIndexOrThrow("urlPdf");
      final int _cursorIndexOfUrlTrial = _cursor.getColumnIndexOrThrow("urlTrial");
      final int _cursorIndexOfEditionType = _cursor.getColumnIndexOrThrow("editionType");
      final int _cursorIndexOfGoogleProductId = _cursor.getColumnIndexOrThrow("googleProductId");
      final int _cursorIndexOfGoogleProductIdForPromotion = _cursor.getColumnIndexOrThrow("googleProductIdForPromotion");
      final int _cursorIndexOfPromotion = _cursor.getColumnIndexOrThrow("promotion");
      final int _cursorIndexOfPackageSize = _cursor.getColumnIndexOrThrow("packageSize");
      final int _cursorIndexOfPdfSize = _cursor.getColumnIndexOrThrow("pdfSize");
      // A name with no status row at all is dropped by the inner join, so it yields an empty list
      // even when the publication row exists.
      final List<PublicationEntity> _result = new ArrayList<PublicationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PublicationEntity _item;
        _item = new PublicationEntity();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item.setInfo(_tmpInfo);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpBigCover;
        _tmpBigCover = _cursor.getString(_cursorIndexOfBigCover);
        _item.setBigCover(_tmpBigCover);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpUrlPdf;
        _tmpUrlPdf = _cursor.getString(_cursorIndexOfUrlPdf);
        _item.setUrlPdf(_tmpUrlPdf);
        final String _tmpUrlTrial;
        _tmpUrlTrial = _cursor.getString(_cursorIndexOfUrlTrial);
        _item.setUrlTrial(_tmpUrlTrial);
        final int _tmpEditionType;
        _tmpEditionType = _cursor.getInt(_cursorIndexOfEditionType);
        _item.setEditionType(_tmpEditionType);
        final String _tmpGoogleProductId;
        _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        _item.setGoogleProductId(_tmpGoogleProductId);
        final String _tmpGoogleProductIdForPromotion;
        _tmpGoogleProductIdForPromotion = _cursor.getString(_cursorIndexOfGoogleProductIdForPromotion);
        _item.setGoogleProductIdForPromotion(_tmpGoogleProductIdForPromotion);
        final Boolean _tmpPromotion;
        final Integer _tmp_1;
        // NULL in promotion stays null; otherwise non-zero means true.
        if (_cursor.isNull(_cursorIndexOfPromotion)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfPromotion);
        }
        if (_tmp_1 == null) {
          _tmpPromotion = null;
        } else {
          _tmpPromotion = _tmp_1 != 0;
        }
        _item.setPromotion(_tmpPromotion);
        final int _tmpPackageSize;
        _tmpPackageSize = _cursor.getInt(_cursorIndexOfPackageSize);
        _item.setPackageSize(_tmpPackageSize);
        final int _tmpPdfSize;
        _tmpPdfSize = _cursor.getInt(_cursorIndexOfPdfSize);
        _item.setPdfSize(_tmpPdfSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads publication rows by name with no join, so a publication comes back whatever its status
   * rows hold. No match, or a null name, gives an empty list rather than null.
   */
  @Override
  public List<PublicationEntity> getPublication(String publicationName) {
    final String _sql = "SELECT * FROM publication WHERE publicationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (publicationName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, publicationName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Only publication columns are present here, since the query does not touch status.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("publicationId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfBigCover = _cursor.getColumnIndexOrThrow("bigCover");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfUrlPdf = _cursor.getColumnIndexOrThrow("urlPdf");
      final int _cursorIndexOfUrlTrial = _cursor.getColumnIndexOrThrow("urlTrial");
      final int _cursorIndexOfEditionType = _cursor.getColumnIndexOrThrow("editionType");
      final int _cursorIndexOfGoogleProductId = _cursor.getColumnIndexOrThrow("googleProductId");
      final int _cursorIndexOfGoogleProductIdForPromotion = _cursor.getColumnIndexOrThrow("googleProductIdForPromotion");
      final int _cursorIndexOfPromotion = _cursor.getColumnIndexOrThrow("promotion");
      final int _cursorIndexOfPackageSize = _cursor.getColumnIndexOrThrow("packageSize");
      final int _cursorIndexOfPdfSize = _cursor.getColumnIndexOrThrow("pdfSize");
      // The loop that follows fills this list one entity per matching row.
      final List<PublicationEntity> _result = new ArrayList<PublicationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PublicationEntity _item;
        _item = new PublicationEntity();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item.setInfo(_tmpInfo);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpBigCover;
        _tmpBigCover = _cursor.getString(_cursorIndexOfBigCover);
        _item.setBigCover(_tmpBigCover);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpUrlPdf;
        _tmpUrlPdf = _cursor.getString(_cursorIndexOfUrlPdf);
        _item.setUrlPdf(_tmpUrlPdf);
        final String _tmpUrlTrial;
        _tmpUrlTrial = _cursor.getString(_cursorIndexOfUrlTrial);
        _item.setUrlTrial(_tmpUrlTrial);
        final int _tmpEditionType;
        _tmpEditionType = _cursor.getInt(_cursorIndexOfEditionType);
        _item.setEditionType(_tmpEditionType);
        final String _tmpGoogleProductId;
        _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        _item.setGoogleProductId(_tmpGoogleProductId);
        final String _tmpGoogleProductIdForPromotion;
        _tmpGoogleProductIdForPromotion = _cursor.getString(_cursorIndexOfGoogleProductIdForPromotion);
        _item.setGoogleProductIdForPromotion(_tmpGoogleProductIdForPromotion);
        final Boolean _tmpPromotion;
        final Integer _tmp;
        // Promotion is read back as a three-state value: NULL gives null, 0 gives false, and any
        // other integer gives true.
        if (_cursor.isNull(_cursorIndexOfPromotion)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPromotion);
        }
        if (_tmp == null) {
          _tmpPromotion = null;
        } else {
          _tmpPromotion = _tmp != 0;
        }
        _item.setPromotion(_tmpPromotion);
        final int _tmpPackageSize;
        _tmpPackageSize = _cursor.getInt(_cursorIndexOfPackageSize);
        _item.setPackageSize(_tmpPackageSize);
        final int _tmpPdfSize;
        _tmpPdfSize = _cursor.getInt(_cursorIndexOfPdfSize);
        _item.setPdfSize(_tmpPdfSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the named publication when any of its status rows has metadata = 1, whatever that
   * row's type or state. Each qualifying status row adds one entry, so the same publication can
   * appear more than once.
   */
  @Override
  public List<PublicationEntity> getPublicationWithMetadata(String name) {
    // There is no type filter here, unlike the two state queries above, which also require type =
    // 2.
    final String _sql = "SELECT * FROM publication INNER JOIN status ON publicationId = itemId WHERE itemId = ? AND metadata = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column lookup and row mapping match the other joined queries; the status columns in the
      // result are not read.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("publicationId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfBigCover = _cursor.getColumnIndexOrThrow("bigCover");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfUrlPdf = _cursor.getColumnIndexOrThrow("urlPdf");
      final int _cursorIndexOfUrlTrial = _cursor.getColumnIndexOrThrow("urlTrial");
      final int _cursorIndexOfEditionType = _cursor.getColumnIndexOrThrow("editionType");
      final int _cursorIndexOfGoogleProductId = _cursor.getColumnIndexOrThrow("googleProductId");
      final int _cursorIndexOfGoogleProductIdForPromotion = _cursor.getColumnIndexOrThrow("googleProductIdForPromotion");
      final int _cursorIndexOfPromotion = _cursor.getColumnIndexOrThrow("promotion");
      final int _cursorIndexOfPackageSize = _cursor.getColumnIndexOrThrow("packageSize");
      final int _cursorIndexOfPdfSize = _cursor.getColumnIndexOrThrow("pdfSize");
      final List<PublicationEntity> _result = new ArrayList<PublicationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PublicationEntity _item;
        _item = new PublicationEntity();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item.setInfo(_tmpInfo);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpBigCover;
        _tmpBigCover = _cursor.getString(_cursorIndexOfBigCover);
        _item.setBigCover(_tmpBigCover);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpUrlPdf;
        _tmpUrlPdf = _cursor.getString(_cursorIndexOfUrlPdf);
        _item.setUrlPdf(_tmpUrlPdf);
        final String _tmpUrlTrial;
        _tmpUrlTrial = _cursor.getString(_cursorIndexOfUrlTrial);
        _item.setUrlTrial(_tmpUrlTrial);
        final int _tmpEditionType;
        _tmpEditionType = _cursor.getInt(_cursorIndexOfEditionType);
        _item.setEditionType(_tmpEditionType);
        final String _tmpGoogleProductId;
        _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        _item.setGoogleProductId(_tmpGoogleProductId);
        final String _tmpGoogleProductIdForPromotion;
        _tmpGoogleProductIdForPromotion = _cursor.getString(_cursorIndexOfGoogleProductIdForPromotion);
        _item.setGoogleProductIdForPromotion(_tmpGoogleProductIdForPromotion);
        final Boolean _tmpPromotion;
        final Integer _tmp;
        // A NULL promotion column stays null; otherwise non-zero reads as true.
        if (_cursor.isNull(_cursorIndexOfPromotion)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPromotion);
        }
        if (_tmp == null) {
          _tmpPromotion = null;
        } else {
          _tmpPromotion = _tmp != 0;
        }
        _item.setPromotion(_tmpPromotion);
        final int _tmpPackageSize;
        _tmpPackageSize = _cursor.getInt(_cursorIndexOfPackageSize);
        _item.setPackageSize(_tmpPackageSize);
        final int _tmpPdfSize;
        _tmpPdfSize = _cursor.getInt(_cursorIndexOfPdfSize);
        _item.setPdfSize(_tmpPdfSize);
        _result.add(_item);
      }
      // The list is empty when the name has no status row flagged with metadata.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
