/*
 * Builds and opens the SQLite schema for five tables (magazine, metadata, publication, status,
 * promotionDownload) on top of Room, and hands out one data-access object per table.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops and checks the tables. The
 * helper also stores and compares a schema identity hash, and it runs any migration check before
 * the database is used. The invalidation tracker is told about the same five tables, so writes
 * made through the DAOs can notify observers. clearAllTables empties every table in one
 * transaction, and each DAO accessor lazily builds a single shared instance bound to this
 * database.
 */
package com.dalsaria.abaker.persistence.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalsaria.abaker.persistence.database.dao.MagazineDao;
import com.dalsaria.abaker.persistence.database.dao.MagazineDao_Impl;
import com.dalsaria.abaker.persistence.database.dao.MetadataDao;
import com.dalsaria.abaker.persistence.database.dao.MetadataDao_Impl;
import com.dalsaria.abaker.persistence.database.dao.PromotionDownloadDao;
import com.dalsaria.abaker.persistence.database.dao.PromotionDownloadDao_Impl;
import com.dalsaria.abaker.persistence.database.dao.PublicationDao;
import com.dalsaria.abaker.persistence.database.dao.PublicationDao_Impl;
import com.dalsaria.abaker.persistence.database.dao.StatusDao;
import com.dalsaria.abaker.persistence.database.dao.StatusDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class Database_Impl extends Database {
  /**
   * Each of these five DAO fields starts null and is filled at most once by its accessor. They are
   * volatile so the unsynchronized null check in the accessor sees a fully built instance that
   * another thread published.
   */
  private volatile MagazineDao _magazineDao;

  private volatile MetadataDao _metadataDao;

  private volatile PublicationDao _publicationDao;

  private volatile StatusDao _statusDao;

  private volatile PromotionDownloadDao _promotionDownloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 6. The first hash string passed to RoomOpenHelper
    // must equal the value createAllTables writes into room_master_table; on later opens
    // RoomOpenHelper compares the stored hash with it to detect a schema that changed without a
    // version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs only for a database file that does not exist yet. The column types, nullability and
      // keys here must stay identical to what validateMigration expects, or the check after any
      // migration throws.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `magazine` (`magazineId` TEXT NOT NULL, `title` TEXT, `coverUrl` TEXT, `newsUrl` TEXT, `typeNews` TEXT, PRIMARY KEY(`magazineId`))");
        // The id is an AUTOINCREMENT integer key, so rows are told apart by id rather than by
        // itemId. The itemId index created next is also listed as expected in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `metadata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` TEXT, `key` TEXT, `value` TEXT)");
        _db.execSQL("CREATE  INDEX `index_metadata_itemId` ON `metadata` (`itemId`)");
        // editionType, packageSize and pdfSize are NOT NULL integers, while promotion is a
        // nullable integer. Changing either side here or in validateMigration without the other
        // breaks the schema check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `publication` (`publicationId` TEXT NOT NULL, `title` TEXT, `info` TEXT, `description` TEXT, `date` TEXT, `cover` TEXT, `bigCover` TEXT, `url` TEXT, `urlPdf` TEXT, `urlTrial` TEXT, `editionType` INTEGER NOT NULL, `googleProductId` TEXT, `googleProductIdForPromotion` TEXT, `promotion` INTEGER, `packageSize` INTEGER NOT NULL, `pdfSize` INTEGER NOT NULL, PRIMARY KEY(`publicationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` TEXT, `type` INTEGER, `state` INTEGER, `timestamp` INTEGER NOT NULL, `metadata` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promotionDownload` (`promotionId` TEXT NOT NULL, `magazineId` TEXT, `timestamp` INTEGER, `spotName` TEXT, `expirationTime` INTEGER, PRIMARY KEY(`promotionId`))");
        // INSERT OR REPLACE on the fixed row id keeps exactly one identity row, even if table
        // creation is run again after a drop.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5532a1636096f43c4ba5e4d5ff305466\")");
      }

      // Removes only the five entity tables and leaves room_master_table in place. A following
      // createAllTables overwrites its single row, so dropping and then recreating ends with a
      // consistent schema and hash.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `magazine`");
        _db.execSQL("DROP TABLE IF EXISTS `metadata`");
        _db.execSQL("DROP TABLE IF EXISTS `publication`");
        _db.execSQL("DROP TABLE IF EXISTS `status`");
        _db.execSQL("DROP TABLE IF EXISTS `promotionDownload`");
      }

      // Only forwards to any callbacks registered on the database. The null check covers the case
      // where no callback list was set.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned and the invalidation tracker is initialised on this connection
      // before user callbacks run. That order lets a callback issue queries and trigger
      // invalidations against a database that is already fully set up.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations. For each table it builds the expected TableInfo, reads the real one
      // with TableInfo.read and compares them. The first mismatch throws IllegalStateException
      // with both descriptions, so the database is never used with a schema the DAOs do not match.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null flag and primary-key position. For
        // example, magazineId is TEXT, not null and key position 1, while title is nullable with
        // position 0, meaning it is not part of the key. Map capacities equal the column count,
        // here 5.
        final HashMap<String, TableInfo.Column> _columnsMagazine = new HashMap<String, TableInfo.Column>(5);
        _columnsMagazine.put("magazineId", new TableInfo.Column("magazineId", "TEXT", true, 1));
        _columnsMagazine.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMagazine.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0));
        _columnsMagazine.put("newsUrl", new TableInfo.Column("newsUrl", "TEXT", false, 0));
        _columnsMagazine.put("typeNews", new TableInfo.Column("typeNews", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMagazine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMagazine = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMagazine = new TableInfo("magazine", _columnsMagazine, _foreignKeysMagazine, _indicesMagazine);
        final TableInfo _existingMagazine = TableInfo.read(_db, "magazine");
        if (! _infoMagazine.equals(_existingMagazine)) {
          throw new IllegalStateException("Migration didn't properly handle magazine(com.dalsaria.abaker.persistence.database.entity.MagazineEntity).\n"
                  + " Expected:\n" + _infoMagazine + "\n"
                  + " Found:\n" + _existingMagazine);
        }
        final HashMap<String, TableInfo.Column> _columnsMetadata = new HashMap<String, TableInfo.Column>(4);
        _columnsMetadata.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMetadata.put("itemId", new TableInfo.Column("itemId", "TEXT", false, 0));
        _columnsMetadata.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsMetadata.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetadata = new HashSet<TableInfo.ForeignKey>(0);
        // metadata is the only table that expects an index: the non-unique index_metadata_itemId
        // on itemId. A migration that omits it fails this comparison.
        final HashSet<TableInfo.Index> _indicesMetadata = new HashSet<TableInfo.Index>(1);
        _indicesMetadata.add(new TableInfo.Index("index_metadata_itemId", false, Arrays.asList("itemId")));
        final TableInfo _infoMetadata = new TableInfo("metadata", _columnsMetadata, _foreignKeysMetadata, _indicesMetadata);
        final TableInfo _existingMetadata = TableInfo.read(_db, "metadata");
        if (! _infoMetadata.equals(_existingMetadata)) {
          throw new IllegalStateException("Migration didn't properly handle metadata(com.dalsaria.abaker.persistence.database.entity.MetadataEntity).\n"
                  + " Expected:\n" + _infoMetadata + "\n"
                  + " Found:\n" + _existingMetadata);
        }
        // Sixteen columns, matching the publication CREATE TABLE. The three NOT NULL integers
        // there appear here with the not-null flag set to true.
        final HashMap<String, TableInfo.Column> _columnsPublication = new HashMap<String, TableInfo.Column>(16);
        _columnsPublication.put("publicationId", new TableInfo.Column("publicationId", "TEXT", true, 1));
        _columnsPublication.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPublication.put("info", new TableInfo.Column("info", "TEXT", false, 0));
        _columnsPublication.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsPublication.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsPublication.put("cover", new TableInfo.Column("cover", "TEXT", false, 0));
        _columnsPublication.put("bigCover", new TableInfo.Column("bigCover", "TEXT", false, 0));
        _columnsPublication.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsPublication.put("urlPdf", new TableInfo.Column("urlPdf", "TEXT", false, 0));
        _columnsPublication.put("urlTrial", new TableInfo.Column("urlTrial", "TEXT", false, 0));
        _columnsPublication.put("editionType", new TableInfo.Column("editionType", "INTEGER", true, 0));
        _columnsPublication.put("googleProductId", new TableInfo.Column("googleProductId", "TEXT", false, 0));
        _columnsPublication.put("googleProductIdForPromotion", new TableInfo.Column("googleProductIdForPromotion", "TEXT", false, 0));
        _columnsPublication.put("promotion", new TableInfo.Column("promotion", "INTEGER", false, 0));
        _columnsPublication.put("packageSize", new TableInfo.Column("packageSize", "INTEGER", true, 0));
        _columnsPublication.put("pdfSize", new TableInfo.Column("pdfSize", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublication = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPublication = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPublication = new TableInfo("publication", _columnsPublication, _foreignKeysPublication, _indicesPublication);
        final TableInfo _existingPublication = TableInfo.read(_db, "publication");
        if (! _infoPublication.equals(_existingPublication)) {
          throw new IllegalStateException("Migration didn't properly handle publication(com.dalsaria.abaker.persistence.database.entity.PublicationEntity).\n"
                  + " Expected:\n" + _infoPublication + "\n"
                  + " Found:\n" + _existingPublication);
        }
        // For status, timestamp and metadata are expected not-null INTEGER columns, while type and
        // state may be null.
        final HashMap<String, TableInfo.Column> _columnsStatus = new HashMap<String, TableInfo.Column>(6);
        _columnsStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStatus.put("itemId", new TableInfo.Column("itemId", "TEXT", false, 0));
        _columnsStatus.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsStatus.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsStatus.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsStatus.put("metadata", new TableInfo.Column("metadata", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatus = new TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
        final TableInfo _existingStatus = TableInfo.read(_db, "status");
        if (! _infoStatus.equals(_existingStatus)) {
          throw new IllegalStateException("Migration didn't properly handle status(com.dalsaria.abaker.persistence.database.entity.StatusEntity).\n"
                  + " Expected:\n" + _infoStatus + "\n"
                  + " Found:\n" + _existingStatus);
        }
        // promotionDownload is keyed only by promotionId, and all of its other columns are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsPromotionDownload = new HashMap<String, TableInfo.Column>(5);
        _columnsPromotionDownload.put("promotionId", new TableInfo.Column("promotionId", "TEXT", true, 1));
        _columnsPromotionDownload.put("magazineId", new TableInfo.Column("magazineId", "TEXT", false, 0));
        _columnsPromotionDownload.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        _columnsPromotionDownload.put("spotName", new TableInfo.Column("spotName", "TEXT", false, 0));
        _columnsPromotionDownload.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromotionDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromotionDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromotionDownload = new TableInfo("promotionDownload", _columnsPromotionDownload, _foreignKeysPromotionDownload, _indicesPromotionDownload);
        final TableInfo _existingPromotionDownload = TableInfo.read(_db, "promotionDownload");
        if (! _infoPromotionDownload.equals(_existingPromotionDownload)) {
          throw new IllegalStateException("Migration didn't properly handle promotionDownload(com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity).\n"
                  + " Expected:\n" + _infoPromotionDownload + "\n"
                  + " Found:\n" + _existingPromotionDownload);
        }
      }
    }, "5532a1636096f43c4ba5e4d5ff305466", "72a4f80df1d8cacd1fc4e1c2370c173a");
    // The database file name and the callback above come from the Room configuration, so the open,
    // create and migrate steps all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory decides which SupportSQLiteOpenHelper implementation backs this
    // database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The table names listed here must match the tables created above, since invalidation is
    // tracked per name. A table left off this list would not notify observers when it changes.
    return new InvalidationTracker(this, "magazine","metadata","publication","status","promotionDownload");
  }

  /**
   * Deletes every row but keeps the tables and the identity row.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes, checkpoint and VACUUM below all
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls the whole set back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `magazine`");
      _db.execSQL("DELETE FROM `metadata`");
      _db.execSQL("DELETE FROM `publication`");
      _db.execSQL("DELETE FROM `status`");
      _db.execSQL("DELETE FROM `promotionDownload`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure. A full WAL checkpoint moves pending log pages into the main
      // file before the file is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller is still inside an outer
      // transaction, compaction is skipped and only the deletes take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: a non-null field is returned without locking. Otherwise the check is
   * repeated under the database monitor, so concurrent first calls build only one
   * MagazineDao_Impl.
   */
  @Override
  public MagazineDao magazineDao() {
    if (_magazineDao != null) {
      return _magazineDao;
    } else {
      synchronized(this) {
        if(_magazineDao == null) {
          _magazineDao = new MagazineDao_Impl(this);
        }
        return _magazineDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as magazineDao, guarded by the same monitor on this
   * database.
   */
  @Override
  public MetadataDao metadataDao() {
    if (_metadataDao != null) {
      return _metadataDao;
    } else {
      synchronized(this) {
        if(_metadataDao == null) {
          _metadataDao = new MetadataDao_Impl(this);
        }
        return _metadataDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern; the PublicationDao_Impl is created on first call and reused
   * after that.
   */
  @Override
  public PublicationDao publicationDao() {
    if (_publicationDao != null) {
      return _publicationDao;
    } else {
      synchronized(this) {
        if(_publicationDao == null) {
          _publicationDao = new PublicationDao_Impl(this);
        }
        return _publicationDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern, producing one StatusDao_Impl per database instance.
   */
  @Override
  public StatusDao statusDao() {
    if (_statusDao != null) {
      return _statusDao;
    } else {
      synchronized(this) {
        if(_statusDao == null) {
          _statusDao = new StatusDao_Impl(this);
        }
        return _statusDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern, producing one PromotionDownloadDao_Impl per database
   * instance.
   */
  @Override
  public PromotionDownloadDao promotionDownloadDao() {
    if (_promotionDownloadDao != null) {
      return _promotionDownloadDao;
    } else {
      synchronized(this) {
        if(_promotionDownloadDao == null) {
          _promotionDownloadDao = new PromotionDownloadDao_Impl(this);
        }
        return _promotionDownloadDao;
      }
    }
  }
}
