/*
 * Implements the MyLoveDatabase abstract database with Room. It declares the SQLite schema, builds
 * the open helper that creates, drops, opens and checks that schema, and hands out one shared DAO
 * instance per DAO type. createOpenHelper plugs a RoomOpenHelper delegate into the configured
 * SQLite factory, and the delegate's callbacks run as the file is created, opened or migrated,
 * then forward to any registered Room callbacks. createInvalidationTracker names the tables whose
 * writes can be observed, and clearAllTables empties those same tables in one transaction. Each
 * DAO getter builds its implementation lazily on first call and passes this database to it.
 */
package ru.quavinia.android.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MyLoveDatabase_Impl extends MyLoveDatabase {
  /**
   * Each DAO field starts null and is set at most once by its getter. The fields are volatile so
   * that a thread reading one outside the lock sees a fully constructed instance once another
   * thread has published it.
   */
  private volatile UserInfoDao _userInfoDao;

  private volatile CounterDao _counterDao;

  private volatile AbDao _abDao;

  private volatile BonusDao _bonusDao;

  private volatile CitiesDao _citiesDao;

  private volatile ContactFoldersDao _foldersDao;

  private volatile CountriesDao _countriesDao;

  private volatile FeedbackDao _feedbackCategoryDao;

  private volatile FreeCoinsDao _freeCoinsDao;

  private volatile GlobalGalleryDao _galleryDao;

  private volatile GuestsDao _guestsDao;

  private volatile InvoiceDao _skuInvoiceDao;

  private volatile PurchaseDao _purchaseDao;

  private volatile PagesDao _pageDao;

  private volatile PaymentMethodsDao _paymentMethodDao;

  private volatile RegionsDao _regionsDao;

  private volatile StickersDao _stickerSetDao;

  private volatile PayCashVariantsDao _payCashVariantDao;

  private volatile SkuDetailsDao _skuDetailsDao;

  private volatile MessagesDao _messageDao;

  private volatile StoriesDao _getStoryDao;

  private volatile SympathyDao _getSympathyDao;

  private volatile ContactsDao _contactsDao;

  /**
   * The varargs list must name the same tables that createAllTables creates, because the tracker
   * watches writes only to the tables listed here. When a table is added to the schema, it also
   * belongs here and in clearAllTables and dropAllTables, or observers of that table will never be
   * told about changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: the schema has no shadow (FTS) tables and no views, so no table maps to
    // another for invalidation.
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sku_details","user_info","counters","ab_tests","current_bonus","cities","contact_folders","countries","feedback_categories","free_coins","photo_gallery","guests","sku_invoice","purchases","pages","payment_methods","regions","stickers","pay_cash_variants","messages","stories","sympathy_users","sympathy_photos","sympathy_sent","sympathy_mutual","sympathy_receive","contacts","last_messages","folders_contacts");
  }

  /**
   * Deletes every row but keeps the tables and the stored identity hash, so the next open still
   * sees a valid schema.
   */
  @Override
  public void clearAllTables() {
    // This Room check rejects calls made on the main thread unless main-thread queries were
    // allowed in the configuration, because the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All deletes share one transaction. If any statement throws, setTransactionSuccessful is
    // never reached, and endTransaction in the finally block rolls back every delete done so far.
    try {
      super.beginTransaction();
      // The delete order has no effect on the result, since the schema declares no foreign keys
      // between these tables.
      _db.execSQL("DELETE FROM `sku_details`");
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `counters`");
      _db.execSQL("DELETE FROM `ab_tests`");
      _db.execSQL("DELETE FROM `current_bonus`");
      _db.execSQL("DELETE FROM `cities`");
      _db.execSQL("DELETE FROM `contact_folders`");
      _db.execSQL("DELETE FROM `countries`");
      _db.execSQL("DELETE FROM `feedback_categories`");
      _db.execSQL("DELETE FROM `free_coins`");
      _db.execSQL("DELETE FROM `photo_gallery`");
      _db.execSQL("DELETE FROM `guests`");
      _db.execSQL("DELETE FROM `sku_invoice`");
      _db.execSQL("DELETE FROM `purchases`");
      _db.execSQL("DELETE FROM `pages`");
      _db.execSQL("DELETE FROM `payment_methods`");
      _db.execSQL("DELETE FROM `regions`");
      _db.execSQL("DELETE FROM `stickers`");
      _db.execSQL("DELETE FROM `pay_cash_variants`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `stories`");
      _db.execSQL("DELETE FROM `sympathy_users`");
      _db.execSQL("DELETE FROM `sympathy_photos`");
      _db.execSQL("DELETE FROM `sympathy_sent`");
      _db.execSQL("DELETE FROM `sympathy_mutual`");
      _db.execSQL("DELETE FROM `sympathy_receive`");
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `last_messages`");
      _db.execSQL("DELETE FROM `folders_contacts`");
      // Marking success must be the last step in the try block, so that only a run in which all 29
      // deletes completed is committed.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction always runs, committing or rolling back, before the checkpoint and VACUUM
      // below are tried.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions reach the main database file.
      // The returned cursor is closed at once because only the side effect is wanted. This step
      // also runs after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller wrapped this method in an outer
      // transaction, the file is not compacted and the space freed by the deletes stays
      // unreclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the SQLite open helper. The RoomOpenHelper callback decides whether to create, migrate
   * or validate the file from the stored schema version and identity hash, and the factory from
   * the configuration supplies the actual SQLite implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 17 is the schema version this delegate describes. RoomOpenHelper compares it with the
    // version stored in the database file to choose between creating the file, migrating it and
    // only opening it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      // Runs on a new database file, or after dropAllTables during a destructive migration. Every
      // statement uses IF NOT EXISTS, so an existing table is left as it is rather than causing an
      // error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sku_details` (`can_purchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `sku_type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `original_json` TEXT, `type` TEXT, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`_id` INTEGER NOT NULL, `type` TEXT, `value` TEXT, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `counters` (`_id` INTEGER NOT NULL, `type` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ab_tests` (`name` TEXT NOT NULL, `variant` INTEGER, `start_time` INTEGER, `reached` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `current_bonus` (`bonus_id` TEXT NOT NULL, `coef` INTEGER, `expire` INTEGER, `title` TEXT, `image_url` TEXT, `weight` TEXT, PRIMARY KEY(`bonus_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`id` INTEGER NOT NULL, `name` TEXT, `region_id` INTEGER, `is_top` INTEGER NOT NULL, `sort` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_folders` (`sys_name` TEXT NOT NULL, `folder_name` TEXT, `count_total` INTEGER, `count_unread` INTEGER, PRIMARY KEY(`sys_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`id` INTEGER NOT NULL, `name` TEXT, `is_top` INTEGER NOT NULL, `sort` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feedback_categories` (`id` INTEGER NOT NULL, `name` TEXT, `form` TEXT, `text` TEXT, `order` INTEGER, `flags` TEXT, `service` TEXT, `expire` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `free_coins` (`id` INTEGER NOT NULL, `text` TEXT, `is_rewarded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo_gallery` (`item_id` INTEGER NOT NULL, `login` TEXT, `avatar_100` TEXT, `avatar_180` TEXT, PRIMARY KEY(`item_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guests` (`login` TEXT NOT NULL, `name` TEXT, `sex` TEXT, `is_online` INTEGER, `is_blocked` INTEGER, `is_favorite` INTEGER, `avatar_180` TEXT, `state` TEXT, `last_tms` INTEGER, `strawberry` INTEGER, `moderated` INTEGER, `age` INTEGER, `city` TEXT, `type` TEXT, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sku_invoice` (`sku` TEXT NOT NULL, `invoice_id` INTEGER, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`sku` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`sku`))");
        // The key is the pair (name, extra), so the same page name may have several rows as long
        // as each extra value differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pages` (`name` TEXT NOT NULL, `before` TEXT, `after` TEXT, `extra` TEXT, PRIMARY KEY(`name`,`extra`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `payment_methods` (`page_url` TEXT NOT NULL, `title` TEXT, `icon_url` TEXT, PRIMARY KEY(`page_url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `regions` (`id` INTEGER NOT NULL, `name` TEXT, `country_id` INTEGER, `is_top` INTEGER NOT NULL, `sort` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`pack_name` TEXT NOT NULL, `category_ico` TEXT, `stickers` TEXT, `expire` INTEGER, PRIMARY KEY(`pack_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pay_cash_variants` (`thing_name` TEXT NOT NULL, `price` INTEGER, `thing_description` TEXT, `price_rub` TEXT, `price_bonus` INTEGER, `bonus` INTEGER, `expire` INTEGER, `old_price_rub` INTEGER, `profit_perc` INTEGER, PRIMARY KEY(`thing_name`))");
        // Messages are keyed by muid, so inserting a message whose muid already exists conflicts
        // with the stored row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`text` TEXT, `bits` TEXT, `tms_send` INTEGER, `tms_read` INTEGER, `tms_send_unix` TEXT, `sender` TEXT, `receiver` TEXT, `muid` INTEGER NOT NULL, `contact` TEXT, `parent` TEXT, PRIMARY KEY(`muid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`id` INTEGER NOT NULL, `title` TEXT, `is_dark` INTEGER NOT NULL, `hits_count` INTEGER, `likes_count` INTEGER, `content` TEXT, `img` TEXT, `is_liked_by_my` INTEGER, `readed` INTEGER, `start_time` INTEGER, `end_time` INTEGER, `podcast` TEXT, `expire` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_users` (`avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `status` INTEGER, `last_update` INTEGER, `login` TEXT NOT NULL, `age` INTEGER, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_photos` (`id` INTEGER NOT NULL, `login` TEXT, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `url` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_sent` (`isOnline` INTEGER, `lastSeen` INTEGER, `tmsCreate` INTEGER, `tmsAccept` INTEGER, `tmsReject` INTEGER, `tmsExpired` INTEGER, `isCanceled` INTEGER, `isSuper` INTEGER, `tmsCreateLeft` INTEGER, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `login` TEXT NOT NULL, `age` INTEGER, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_mutual` (`isOnline` INTEGER, `lastSeen` INTEGER, `tmsCreate` INTEGER, `tmsAccept` INTEGER, `tmsReject` INTEGER, `tmsExpired` INTEGER, `isCanceled` INTEGER, `isSuper` INTEGER, `tmsCreateLeft` INTEGER, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `login` TEXT NOT NULL, `age` INTEGER, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_receive` (`isOnline` INTEGER, `lastSeen` INTEGER, `tmsCreate` INTEGER, `tmsAccept` INTEGER, `tmsReject` INTEGER, `tmsExpired` INTEGER, `isCanceled` INTEGER, `isSuper` INTEGER, `tmsCreateLeft` INTEGER, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `login` TEXT NOT NULL, `age` INTEGER, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`login` TEXT NOT NULL, `name` TEXT, `age` INTEGER, `sex` TEXT, `state` TEXT, `is_online` INTEGER, `city` TEXT, `count_unread` INTEGER, `avatar_100` TEXT, `avatar_180` TEXT, `deleted_allow_mail` INTEGER NOT NULL, `rank` INTEGER, `feedback` TEXT, `sys_name` TEXT, `moderated` INTEGER NOT NULL, PRIMARY KEY(`login`))");
        // One row per contact: last_messages keeps a single latest-message summary for each
        // contact login.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_messages` (`contact` TEXT NOT NULL, `muid` INTEGER, `text` TEXT, `bits` TEXT, `read` INTEGER, `date` INTEGER, `mine` INTEGER NOT NULL, PRIMARY KEY(`contact`))");
        // A join table keyed by (folder_name, login), so a login can belong to several folders but
        // appears only once in each folder.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `folders_contacts` (`folder_name` TEXT NOT NULL, `login` TEXT NOT NULL, PRIMARY KEY(`folder_name`, `login`))");
        // Room keeps the schema identity in this bookkeeping table. INSERT OR REPLACE on a fixed
        // id keeps exactly one row, which is overwritten each time the tables are created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the identity hash passed to RoomOpenHelper below. If
        // the two differ, the next open treats the schema as changed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a2d1e3b0c4f5a6b9d8e7f6a5b4c3d2e')");
      }

      // Room calls this in a destructive migration, before createAllTables rebuilds the schema.
      // The drops remove all stored data, and registered callbacks are told only after every table
      // is gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `sku_details`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `counters`");
        _db.execSQL("DROP TABLE IF EXISTS `ab_tests`");
        _db.execSQL("DROP TABLE IF EXISTS `current_bonus`");
        _db.execSQL("DROP TABLE IF EXISTS `cities`");
        _db.execSQL("DROP TABLE IF EXISTS `contact_folders`");
        _db.execSQL("DROP TABLE IF EXISTS `countries`");
        _db.execSQL("DROP TABLE IF EXISTS `feedback_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `free_coins`");
        _db.execSQL("DROP TABLE IF EXISTS `photo_gallery`");
        _db.execSQL("DROP TABLE IF EXISTS `guests`");
        _db.execSQL("DROP TABLE IF EXISTS `sku_invoice`");
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
        _db.execSQL("DROP TABLE IF EXISTS `pages`");
        _db.execSQL("DROP TABLE IF EXISTS `payment_methods`");
        _db.execSQL("DROP TABLE IF EXISTS `regions`");
        _db.execSQL("DROP TABLE IF EXISTS `stickers`");
        _db.execSQL("DROP TABLE IF EXISTS `pay_cash_variants`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `stories`");
        _db.execSQL("DROP TABLE IF EXISTS `sympathy_users`");
        _db.execSQL("DROP TABLE IF EXISTS `sympathy_photos`");
        _db.execSQL("DROP TABLE IF EXISTS `sympathy_sent`");
        _db.execSQL("DROP TABLE IF EXISTS `sympathy_mutual`");
        _db.execSQL("DROP TABLE IF EXISTS `sympathy_receive`");
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `last_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `folders_contacts`");
        if (mCallbacks != null) {
          // The list size is read once before the loop, so a callback added while the loop is
          // running is not notified in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when the database file is first created, after createAllTables, and gives each
      // registered callback the chance to seed data.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open. The database reference is stored first, then the invalidation tracker
      // is set up on this connection, and only after that are user callbacks run, so a callback
      // that writes already triggers tracking.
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

      // Runs before any migration steps and removes the sync triggers Room keeps for full-text
      // tables, so migration statements do not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs when the file's identity hash differs from the expected one but a migration path was
      // followed. A result of false makes the open fail, and its message shows both the expected
      // and the found schema.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsSkuDetails = new HashMap<String, TableInfo.Column>(8);
        // The Column arguments are name, type, notNull, primary-key position, default value and
        // origin. Here can_purchase is NOT NULL with position 0, meaning it is not part of the
        // key, while sku below has position 1 as the sole key column.
        _columnsSkuDetails.put("can_purchase", new TableInfo.Column("can_purchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("sku_type", new TableInfo.Column("sku_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("original_json", new TableInfo.Column("original_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkuDetails = new TableInfo("sku_details", _columnsSkuDetails, _foreignKeysSkuDetails, _indicesSkuDetails);
        // Reads the live table's columns, foreign keys and indices from the database file, so it
        // can be compared with the expected description field by field.
        final TableInfo _existingSkuDetails = TableInfo.read(db, "sku_details");
        // TableInfo equality compares columns, foreign keys and indices. A missing or extra
        // column, a changed type, or a changed nullability on sku_details therefore produces a
        // failed result.
        if (!_infoSkuDetails.equals(_existingSkuDetails)) {
          // The message names the table and the entity class it maps to, followed by both
          // descriptions, so a failed migration can be diagnosed from the exception text.
          return new RoomOpenHelper.ValidationResult(false, "sku_details(ru.quavinia.android.vo.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoSkuDetails + "\n"
                  + " Found:\n" + _existingSkuDetails);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7a2d1e3b0c4f5a6b9d8e7f6a5b4c3d2e", "28dda9e588c4ed5d3b3b6f17fd583912");
    // When the configured name is null, SQLite opens an in-memory database instead of a file. The
    // callback above is what lets Room run its create, migrate and validate logic.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns the single UserInfoDao for this database. A read without the lock serves every call
   * after the first, and the lock is taken only while the instance may still be missing.
   */
  @Override
  public UserInfoDao getUserInfoDao() {
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        // The field is checked again under the lock because another thread may have created the
        // instance between the unlocked check and this point. Without this check, two DAO
        // instances could be built.
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  /**
   * The same lazy, locked creation as the other getters, here for CounterDao. Every caller
   * receives the same instance, built with this database.
   */
  @Override
  public CounterDao counterDao() {
    if (_counterDao != null) {
      return _counterDao;
    } else {
      synchronized(this) {
        if(_counterDao == null) {
          _counterDao = new CounterDao_Impl(this);
        }
        return _counterDao;
      }
    }
  }

  /**
   * Lazily builds and caches the AbDao instance, locking on this database only while the field is
   * still null.
   */
  @Override
  public AbDao abDao() {
    if (_abDao != null) {
      return _abDao;
    } else {
      synchronized(this) {
        if(_abDao == null) {
          _abDao = new AbDao_Impl(this);
        }
        return _abDao;
      }
    }
  }

  /**
   * Returns the cached BonusDao. The first concurrent callers wait on the lock, and exactly one of
   * them constructs the instance.
   */
  @Override
  public BonusDao bonusDao() {
    if (_bonusDao != null) {
      return _bonusDao;
    } else {
      synchronized(this) {
        if(_bonusDao == null) {
          _bonusDao = new BonusDao_Impl(this);
        }
        return _bonusDao;
      }
    }
  }

  /**
   * Lazily creates the CitiesDao, following the same check, lock and recheck sequence as the
   * getters above.
   */
  @Override
  public CitiesDao citiesDao() {
    if (_citiesDao != null) {
      return _citiesDao;
    } else {
      synchronized(this) {
        if(_citiesDao == null) {
          _citiesDao = new CitiesDao_Impl(this);
        }
        return _citiesDao;
      }
    }
  }

  /**
   * This getter fills _foldersDao with a ContactFoldersDao_Impl. The instance is shared by all
   * callers once created.
   */
  @Override
  public ContactFoldersDao foldersDao() {
    if (_foldersDao != null) {
      return _foldersDao;
    } else {
      synchronized(this) {
        if(_foldersDao == null) {
          _foldersDao = new ContactFoldersDao_Impl(this);
        }
        return _foldersDao;
      }
    }
  }

  /**
   * Single shared CountriesDao, created on the first call and returned from the volatile field on
   * every later call.
   */
  @Override
  public CountriesDao countriesDao() {
    if (_countriesDao != null) {
      return _countriesDao;
    } else {
      synchronized(this) {
        if(_countriesDao == null) {
          _countriesDao = new CountriesDao_Impl(this);
        }
        return _countriesDao;
      }
    }
  }

  /**
   * This getter fills the _feedbackCategoryDao field with a FeedbackDao_Impl, following the same
   * double check as the others.
   */
  @Override
  public FeedbackDao feedbackCategoryDao() {
    if (_feedbackCategoryDao != null) {
      return _feedbackCategoryDao;
    } else {
      synchronized(this) {
        if(_feedbackCategoryDao == null) {
          _feedbackCategoryDao = new FeedbackDao_Impl(this);
        }
        return _feedbackCategoryDao;
      }
    }
  }

  /**
   * Lazily builds the FreeCoinsDao once and returns the same instance to every caller afterwards.
   */
  @Override
  public FreeCoinsDao freeCoinsDao() {
    if (_freeCoinsDao != null) {
      return _freeCoinsDao;
    } else {
      synchronized(this) {
        if(_freeCoinsDao == null) {
          _freeCoinsDao = new FreeCoinsDao_Impl(this);
        }
        return _freeCoinsDao;
      }
    }
  }

  /**
   * Returns a GlobalGalleryDao_Impl stored in _galleryDao, created under the database lock on the
   * first call.
   */
  @Override
  public GlobalGalleryDao galleryDao() {
    if (_galleryDao != null) {
      return _galleryDao;
    } else {
      synchronized(this) {
        if(_galleryDao == null) {
          _galleryDao = new GlobalGalleryDao_Impl(this);
        }
        return _galleryDao;
      }
    }
  }

  /**
   * The same lazy single-instance pattern for GuestsDao, with the null check repeated under the
   * lock.
   */
  @Override
  public GuestsDao guestsDao() {
    if (_guestsDao != null) {
      return _guestsDao;
    } else {
      synchronized(this) {
        if(_guestsDao == null) {
          _guestsDao = new GuestsDao_Impl(this);
        }
        return _guestsDao;
      }
    }
  }

  /**
   * This getter fills _skuInvoiceDao with an InvoiceDao_Impl the first time it is called.
   */
  @Override
  public InvoiceDao skuInvoiceDao() {
    if (_skuInvoiceDao != null) {
      return _skuInvoiceDao;
    } else {
      synchronized(this) {
        if(_skuInvoiceDao == null) {
          _skuInvoiceDao = new InvoiceDao_Impl(this);
        }
        return _skuInvoiceDao;
      }
    }
  }

  /**
   * Lazily creates and caches the PurchaseDao, sharing the database lock with every other getter
   * here.
   */
  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }

  /**
   * This getter fills _pageDao with a PagesDao_Impl. All callers receive one instance.
   */
  @Override
  public PagesDao pageDao() {
    if (_pageDao != null) {
      return _pageDao;
    } else {
      synchronized(this) {
        if(_pageDao == null) {
          _pageDao = new PagesDao_Impl(this);
        }
        return _pageDao;
      }
    }
  }

  /**
   * Lazily builds the PaymentMethodsDao_Impl held in _paymentMethodDao, using the same locked
   * recheck.
   */
  @Override
  public PaymentMethodsDao paymentMethodDao() {
    if (_paymentMethodDao != null) {
      return _paymentMethodDao;
    } else {
      synchronized(this) {
        if(_paymentMethodDao == null) {
          _paymentMethodDao = new PaymentMethodsDao_Impl(this);
        }
        return _paymentMethodDao;
      }
    }
  }

  /**
   * Returns the shared RegionsDao, constructed once under the lock on this database.
   */
  @Override
  public RegionsDao regionsDao() {
    if (_regionsDao != null) {
      return _regionsDao;
    } else {
      synchronized(this) {
        if(_regionsDao == null) {
          _regionsDao = new RegionsDao_Impl(this);
        }
        return _regionsDao;
      }
    }
  }

  /**
   * This getter fills _stickerSetDao with a StickersDao_Impl on first use.
   */
  @Override
  public StickersDao stickerSetDao() {
    if (_stickerSetDao != null) {
      return _stickerSetDao;
    } else {
      synchronized(this) {
        if(_stickerSetDao == null) {
          _stickerSetDao = new StickersDao_Impl(this);
        }
        return _stickerSetDao;
      }
    }
  }

  /**
   * Lazily creates the PayCashVariantsDao_Impl kept in _payCashVariantDao and returns it on every
   * call.
   */
  @Override
  public PayCashVariantsDao payCashVariantDao() {
    if (_payCashVariantDao != null) {
      return _payCashVariantDao;
    } else {
      synchronized(this) {
        if(_payCashVariantDao == null) {
          _payCashVariantDao = new PayCashVariantsDao_Impl(this);
        }
        return _payCashVariantDao;
      }
    }
  }

  /**
   * Single shared SkuDetailsDao, created on first use with this database and then read without
   * locking.
   */
  @Override
  public SkuDetailsDao skuDetailsDao() {
    if (_skuDetailsDao != null) {
      return _skuDetailsDao;
    } else {
      synchronized(this) {
        if(_skuDetailsDao == null) {
          _skuDetailsDao = new SkuDetailsDao_Impl(this);
        }
        return _skuDetailsDao;
      }
    }
  }

  /**
   * This getter fills _messageDao with a MessagesDao_Impl, created once under the database lock.
   */
  @Override
  public MessagesDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessagesDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  /**
   * Lazily builds the StoriesDao_Impl stored in _getStoryDao, with the same unlocked check
   * followed by a locked recheck.
   */
  @Override
  public StoriesDao getStoryDao() {
    if (_getStoryDao != null) {
      return _getStoryDao;
    } else {
      synchronized(this) {
        if(_getStoryDao == null) {
          _getStoryDao = new StoriesDao_Impl(this);
        }
        return _getStoryDao;
      }
    }
  }

  /**
   * Returns the single SympathyDao_Impl held in _getSympathyDao, created on the first call.
   */
  @Override
  public SympathyDao getSympathyDao() {
    if (_getSympathyDao != null) {
      return _getSympathyDao;
    } else {
      synchronized(this) {
        if(_getSympathyDao == null) {
          _getSympathyDao = new SympathyDao_Impl(this);
        }
        return _getSympathyDao;
      }
    }
  }

  /**
   * Lazily creates the ContactsDao and caches it in its volatile field. Because every getter locks
   * on this same object, creating one DAO briefly blocks the first-time creation of any other.
   */
  @Override
  public ContactsDao contactsDao() {
    if (_contactsDao != null) {
      return _contactsDao;
    } else {
      synchronized(this) {
        if(_contactsDao == null) {
          _contactsDao = new ContactsDao_Impl(this);
        }
        return _contactsDao;
      }
    }
  }
}
