/*
 * Stores sympathy users and their photos in a Room database and reads them back as observable
 * LiveData. Each write method runs one statement or one batch inside its own transaction. The
 * write uses either an entity insertion adapter or a reusable shared statement, which is acquired
 * before the transaction and released after it. The two read methods scan sympathy_users twice:
 * the first pass gathers each distinct non-null login, loadPhotos then fills one photo list per
 * login, and the second pass pairs each user row with its list. All methods share the single
 * RoomDatabase passed to the constructor.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

public final class SympathyDao_Impl implements SympathyDao {
  /**
   * The one database every transaction, statement and LiveData query in this class runs against;
   * set once in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes SympathyUser objects into sympathy_users; used only by insertUsers.
   */
  private final EntityInsertionAdapter<SympathyUser> __insertionAdapterOfSympathyUser;

  /**
   * Writes SympathyPhoto objects into sympathy_photos; used only by insertPhotos.
   */
  private final EntityInsertionAdapter<SympathyPhoto> __insertionAdapterOfSympathyPhoto;

  /**
   * Each SharedSQLiteStatement field wraps one fixed SQL string so its compiled statement can be
   * reused across calls instead of being prepared anew each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePhotos;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUsers;

  /**
   * Backs clearAll, whose SQL keeps at most one user row and deletes the rest.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Backs insertUser; despite that method's name, the statement is an UPDATE, so it never creates
   * a row.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReceived;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMutual;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSent;

  /**
   * Only builds the adapters and statement wrappers, supplying their SQL through createQuery;
   * nothing is run against the database here.
   */
  public SympathyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSympathyUser = new EntityInsertionAdapter<SympathyUser>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes with an existing row on a unique constraint
        // replaces that row instead of failing, so re-inserting a user with the same key
        // overwrites it. The column order here fixes the bind indexes 1 to 11 used below.
        return "INSERT OR REPLACE INTO `sympathy_users` (`avatar100`,`avatar180`,`avatar360`,`avatar540`,`status`,`last_update`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable string is bound as SQL NULL when absent, because binding a null string
      // directly is not allowed; positions must stay in step with the column list in createQuery.
      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyUser value) {
        if (value.getAvatar100() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatar540());
        }
        // The score value is stored in the status column, the same column clearAll, insertUser and
        // the read methods treat as status; as an int it is never NULL.
        stmt.bindLong(5, value.getScore());
        // The Date goes through DateConverter to a Long; a null result is written as SQL NULL in
        // last_update.
        final Long _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getLogin() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLogin());
        }
        // Age is a primitive int, so it is always bound as a number and needs no null branch.
        stmt.bindLong(8, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSex());
        }
      }
    };
    this.__insertionAdapterOfSympathyPhoto = new EntityInsertionAdapter<SympathyPhoto>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict rule as the user adapter; the seven columns here map to bind
        // indexes 1 to 7.
        return "INSERT OR REPLACE INTO `sympathy_photos` (`id`,`login`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`url`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyPhoto value) {
        // The photo id is a primitive long and is always bound.
        stmt.bindLong(1, value.getPhotoId());
        // The photo's local path is what gets written into the login column. loadPhotos later
        // groups photos by that column and reads it back into setLocalPath, so the two sides must
        // stay matched.
        if (value.getLocalPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalPath());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAvatar540());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
      }
    };
    new EntityInsertionAdapter<SympathySent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sympathy_sent` (`isOnline`,`lastSeen`,`tmsCreate`,`tmsAccept`,`tmsReject`,`tmsExpired`,`isCanceled`,`isSuper`,`tmsCreateLeft`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathySent value) {
        final Integer _tmp;
        if (value.getOnline() == null) {
          _tmp = null;
        } else {
          _tmp = value.getOnline() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1 = DateConverter.toTimestamp(value.getLastSeen());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toTimestamp(value.getCreateTime());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3 = DateConverter.toTimestamp(value.getAcceptTime());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Long _tmp_4 = DateConverter.toTimestamp(value.getRejectTime());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
        final Long _tmp_5 = DateConverter.toTimestamp(value.getExpireTime());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_5);
        }
        final Integer _tmp_6;
        if (value.getCanceled() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.getCanceled() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_6);
        }
        final Integer _tmp_7;
        if (value.getSuperSympathy() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.getSuperSympathy() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_7);
        }
        if (value.getCreateTimeLeft() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getCreateTimeLeft());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvatar540());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLogin());
        }
        stmt.bindLong(15, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSex());
        }
      }
    };
    new EntityInsertionAdapter<SympathyMutual>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sympathy_mutual` (`isOnline`,`lastSeen`,`tmsCreate`,`tmsAccept`,`tmsReject`,`tmsExpired`,`isCanceled`,`isSuper`,`tmsCreateLeft`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyMutual value) {
        final Integer _tmp;
        if (value.getOnline() == null) {
          _tmp = null;
        } else {
          _tmp = value.getOnline() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1 = DateConverter.toTimestamp(value.getLastSeen());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toTimestamp(value.getCreateTime());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3 = DateConverter.toTimestamp(value.getAcceptTime());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Long _tmp_4 = DateConverter.toTimestamp(value.getRejectTime());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
        final Long _tmp_5 = DateConverter.toTimestamp(value.getExpireTime());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_5);
        }
        final Integer _tmp_6;
        if (value.getCanceled() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.getCanceled() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_6);
        }
        final Integer _tmp_7;
        if (value.getSuperSympathy() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.getSuperSympathy() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_7);
        }
        if (value.getCreateTimeLeft() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getCreateTimeLeft());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvatar540());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLogin());
        }
        stmt.bindLong(15, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSex());
        }
      }
    };
    new EntityInsertionAdapter<SympathyReceive>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sympathy_receive` (`isOnline`,`lastSeen`,`tmsCreate`,`tmsAccept`,`tmsReject`,`tmsExpired`,`isCanceled`,`isSuper`,`tmsCreateLeft`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyReceive value) {
        final Integer _tmp;
        if (value.getOnline() == null) {
          _tmp = null;
        } else {
          _tmp = value.getOnline() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1 = DateConverter.toTimestamp(value.getLastSeen());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toTimestamp(value.getCreateTime());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3 = DateConverter.toTimestamp(value.getAcceptTime());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Long _tmp_4 = DateConverter.toTimestamp(value.getRejectTime());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
        final Long _tmp_5 = DateConverter.toTimestamp(value.getExpireTime());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_5);
        }
        final Integer _tmp_6;
        if (value.getCanceled() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.getCanceled() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_6);
        }
        final Integer _tmp_7;
        if (value.getSuperSympathy() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.getSuperSympathy() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_7);
        }
        if (value.getCreateTimeLeft() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getCreateTimeLeft());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvatar540());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLogin());
        }
        stmt.bindLong(15, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSex());
        }
      }
    };
    this.__preparedStmtOfDeletePhotos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every photo row at once, with no condition.
        final String _query = "DELETE FROM sympathy_photos";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every user row, including the one clearAll would keep.
        final String _query = "DELETE FROM sympathy_users";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks the login of the single most recently updated user whose status is
        // not 0, and every other user row is deleted. For example, with users a(status 0),
        // b(status 2, updated 10) and c(status 1, updated 20), only c survives. If no user has a
        // non-zero status the subquery is empty, NOT IN over an empty set is true, and every row
        // is deleted.
        final String _query = "DELETE FROM sympathy_users WHERE login NOT IN (SELECT i.login FROM sympathy_users i WHERE i.status != 0 ORDER BY i.last_update DESC LIMIT 1)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Arguments are bound in order: 1 is status, 2 is last_update, 3 is the login that selects
        // the row.
        final String _query = "UPDATE sympathy_users SET status = ?, last_update = ? WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReceived = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_receive";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMutual = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_mutual";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_sent";
        return _query;
      }
    };
  }

  @Override
  public void insertUsers(final List<SympathyUser> model) {
    // Room check that this blocking call is not made from inside a coroutine-based suspending
    // transaction.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfSympathyUser.insert(model);
      // Marking success only after the insert completes is what lets an exception fall through to
      // endTransaction and roll the batch back.
      this.__db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, whether the insert succeeded or threw.
      this.__db.endTransaction();
    }
  }

  @Override
  public void insertPhotos(final List<SympathyPhoto> photos) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfSympathyPhoto.insert(photos);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deletePhotos() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeletePhotos.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Returning the statement in finally lets the next caller reuse it even when the delete
      // threw.
      this.__preparedStmtOfDeletePhotos.release(_stmt);
    }
  }

  @Override
  public void deleteUsers() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteUsers.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteUsers.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClearAll.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void insertUser(final String login, final int status, final Date date) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateUserStatus.acquire();
    // Binding happens before the transaction starts; the indexes must match the three placeholders
    // in the UPDATE.
    _stmt.bindLong(1, status);
    // A null date, or one the converter maps to null, clears last_update to SQL NULL.
    final Long _tmp = DateConverter.toTimestamp(date);
    if (_tmp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, _tmp);
    }
    // A null login binds NULL, and since login = NULL is never true in SQL, the update then
    // touches no rows.
    if (login == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, login);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfUpdateUserStatus.release(_stmt);
    }
  }

  @Override
  public void deleteReceived() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteReceived.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteReceived.release(_stmt);
    }
  }

  @Override
  public void deleteMutual() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteMutual.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteMutual.release(_stmt);
    }
  }

  @Override
  public void deleteSent() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteSent.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteSent.release(_stmt);
    }
  }

  @Override
  public LiveData<SympathyUserAndPhotos> getUserAndPhotos(final String login) {
    final String _sql = "SELECT * FROM sympathy_users WHERE login = ?";
    // The query object holds one bound argument and is kept for the lifetime of the LiveData,
    // because the callable below re-runs it on every refresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null login binds NULL, which matches no row, so the LiveData then emits null.
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    // The callable re-runs whenever either listed table changes, so new photos refresh the result
    // even though the main query reads only sympathy_users. The true flag runs each refresh inside
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sympathy_photos","sympathy_users"}, true, new Callable<SympathyUserAndPhotos>() {
      @Override
      public SympathyUserAndPhotos call() throws Exception {
        // Wrapping both the user query and loadPhotos in one transaction keeps the user row and
        // its photos read from the same database state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are looked up by name once per run, and a missing column throws
            // instead of returning -1.
            final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar100");
            final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar180");
            final int _cursorIndexOfAvatar360 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar360");
            final int _cursorIndexOfAvatar540 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar540");
            final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            // Maps each login to the list that will receive its photos; ArrayMap keeps keys in an
            // indexable order that loadPhotos relies on for batching.
            final ArrayMap<String, ArrayList<SympathyPhoto>> _collectionPhotos = new ArrayMap<String, ArrayList<SympathyPhoto>>();
            // First pass: only collects keys; no user objects are built yet.
            while (_cursor.moveToNext()) {
              // Rows with a NULL login have no key to join photos on and are left out of the map.
              if (_cursor.isNull(_cursorIndexOfLogin)) {
                continue;
              }
              final String _item = _cursor.getString(_cursorIndexOfLogin);
              ArrayList<SympathyPhoto> _tmpPhotosCollection = _collectionPhotos.get(_item);
              // Duplicate logins share one list, so each login's photos are loaded once.
              if (_tmpPhotosCollection == null) {
                _tmpPhotosCollection = new ArrayList<SympathyPhoto>();
                _collectionPhotos.put(_item, _tmpPhotosCollection);
              }
            }
            // Rewinds to before the first row; the cursor is left past the end by the loop above,
            // and moveToFirst below needs it reset.
            _cursor.moveToPosition(-1);
            // Fills the lists already stored in the map, so the second pass can read photos
            // straight from the map.
            loadPhotos(_collectionPhotos);
            final SympathyUserAndPhotos _result;
            // Only the first row becomes the result and any further rows are ignored; an empty
            // cursor makes the callable return null.
            if(_cursor.moveToFirst()) {
              final SympathyUser _tmpUser;
              // A row with every user column null has no embedded user
              if (_cursor.isNull(_cursorIndexOfAvatar100) && _cursor.isNull(_cursorIndexOfAvatar180) && _cursor.isNull(_cursorIndexOfAvatar360) && _cursor.isNull(_cursorIndexOfAvatar540) && _cursor.isNull(_cursorIndexOfScore) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfLogin) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfSex)) {
                _tmpUser = null;
              } else {
                _tmpUser = new SympathyUser();
                _tmpUser.setAvatar100(_cursor.getString(_cursorIndexOfAvatar100));
                _tmpUser.setAvatar180(_cursor.getString(_cursorIndexOfAvatar180));
                _tmpUser.setAvatar360(_cursor.getString(_cursorIndexOfAvatar360));
                _tmpUser.setAvatar540(_cursor.getString(_cursorIndexOfAvatar540));
                final int _tmpScore;
                _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                _tmpUser.setScore(_tmpScore);
                final Date _tmpDate;
                final Long _tmp;
                // last_update is read as a Long only when present, so a NULL column becomes a null
                // input to DateConverter rather than 0.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = DateConverter.toDate(_tmp);
                _tmpUser.setDate(_tmpDate);
                _tmpUser.setLogin(_cursor.getString(_cursorIndexOfLogin));
                final int _tmpAge;
                _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                _tmpUser.setAge(_tmpAge);
                _tmpUser.setName(_cursor.getString(_cursorIndexOfName));
                _tmpUser.setCity(_cursor.getString(_cursorIndexOfCity));
                _tmpUser.setSex(_cursor.getString(_cursorIndexOfSex));
              }
              // A user with a NULL login, or one the map has no list for, ends up with a fresh
              // empty list rather than null, so callers never get a null photo list.
              ArrayList<SympathyPhoto> _tmpPhotosCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfLogin)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfLogin);
                _tmpPhotosCollection_1 = _collectionPhotos.get(_tmpKey);
              }
              if (_tmpPhotosCollection_1 == null) {
                _tmpPhotosCollection_1 = new ArrayList<SympathyPhoto>();
              }
              final List<SympathyPhoto> _tmpPhotos;
              _tmpPhotos = _tmpPhotosCollection_1;
              _result = new SympathyUserAndPhotos();
              _result.setUser(_tmpUser);
              _result.setPhotos(_tmpPhotos);
            } else {
              _result = null;
            }
            // Success is marked only after the whole result is built, so a failure while reading
            // rolls back the read transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closed before endTransaction runs, since the inner finally finishes first.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The query object is released only when this callable is garbage collected, because the
      // LiveData may call it again at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SympathyUserAndPhotos>> getAllUsersAndPhotos() {
    final String _sql = "SELECT * FROM sympathy_users";
    // No arguments, so the query is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"sympathy_photos","sympathy_users"}, true, new Callable<List<SympathyUserAndPhotos>>() {
      @Override
      public List<SympathyUserAndPhotos> call() throws Exception {
        __db.beginTransaction();
        try {
          // Same transaction and two-pass pattern as getUserAndPhotos, but every row is turned
          // into a result instead of just the first.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar100");
            final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar180");
            final int _cursorIndexOfAvatar360 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar360");
            final int _cursorIndexOfAvatar540 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar540");
            final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            // Login-to-list map built in the first pass and filled by loadPhotos before any result
            // objects exist.
            final ArrayMap<String, ArrayList<SympathyPhoto>> _collectionPhotos = new ArrayMap<String, ArrayList<SympathyPhoto>>();
            while (_cursor.moveToNext()) {
              if (_cursor.isNull(_cursorIndexOfLogin)) {
                continue;
              }
              final String _item = _cursor.getString(_cursorIndexOfLogin);
              ArrayList<SympathyPhoto> _tmpPhotosCollection = _collectionPhotos.get(_item);
              if (_tmpPhotosCollection == null) {
                _tmpPhotosCollection = new ArrayList<SympathyPhoto>();
                _collectionPhotos.put(_item, _tmpPhotosCollection);
              }
            }
            // Rewinds the cursor so the second while loop starts again at the first row; without
            // this it would see no rows and return an empty list.
            _cursor.moveToPosition(-1);
            loadPhotos(_collectionPhotos);
            // Sized to the row count, since the second pass adds exactly one entry per row,
            // including rows whose user is null.
            final List<SympathyUserAndPhotos> _result = new ArrayList<SympathyUserAndPhotos>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final SympathyUserAndPhotos _item_1;
              final SympathyUser _tmpUser;
              // A row with every user column null has no embedded user
              if (_cursor.isNull(_cursorIndexOfAvatar100) && _cursor.isNull(_cursorIndexOfAvatar180) && _cursor.isNull(_cursorIndexOfAvatar360) && _cursor.isNull(_cursorIndexOfAvatar540) && _cursor.isNull(_cursorIndexOfScore) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfLogin) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfSex)) {
                _tmpUser = null;
              } else {
                _tmpUser = new SympathyUser();
                _tmpUser.setAvatar100(_cursor.getString(_cursorIndexOfAvatar100));
                _tmpUser.setAvatar180(_cursor.getString(_cursorIndexOfAvatar180));
                _tmpUser.setAvatar360(_cursor.getString(_cursorIndexOfAvatar360));
                _tmpUser.setAvatar540(_cursor.getString(_cursorIndexOfAvatar540));
                final int _tmpScore;
                _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                _tmpUser.setScore(_tmpScore);
                final Date _tmpDate;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = DateConverter.toDate(_tmp);
                _tmpUser.setDate(_tmpDate);
                _tmpUser.setLogin(_cursor.getString(_cursorIndexOfLogin));
                final int _tmpAge;
                _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                _tmpUser.setAge(_tmpAge);
                _tmpUser.setName(_cursor.getString(_cursorIndexOfName));
                _tmpUser.setCity(_cursor.getString(_cursorIndexOfCity));
                _tmpUser.setSex(_cursor.getString(_cursorIndexOfSex));
              }
              // Rows with the same login receive the same list object, so their photo lists are
              // shared rather than copied.
              ArrayList<SympathyPhoto> _tmpPhotosCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfLogin)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfLogin);
                _tmpPhotosCollection_1 = _collectionPhotos.get(_tmpKey);
              }
              if (_tmpPhotosCollection_1 == null) {
                _tmpPhotosCollection_1 = new ArrayList<SympathyPhoto>();
              }
              final List<SympathyPhoto> _tmpPhotos;
              _tmpPhotos = _tmpPhotosCollection_1;
              _item_1 = new SympathyUserAndPhotos();
              _item_1.setUser(_tmpUser);
              _item_1.setPhotos(_tmpPhotos);
              _result.add(_item_1);
            }
            // An empty table gives an empty list, not null.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills each list in the map with the photos whose login column equals that list's key. Photos
   * whose login is not a key are skipped, and keys without photos keep their empty lists. It adds
   * to existing lists and returns nothing.
   */
  private void loadPhotos(final ArrayMap<String, ArrayList<SympathyPhoto>> map) {
    Set<String> __mapKeySet = map.keySet();
    // No keys means no query at all; this also covers calls made with an empty map.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Splits large maps so each query binds at most 999 arguments, staying within a common SQLite
    // limit on host parameters. For 2500 logins the loop makes recursive calls with 999, 999 and
    // then 502 keys.
    if(map.size() > 999) {
      // Load large maps in batches of at most 999 keys
      ArrayMap<String, ArrayList<SympathyPhoto>> _tmpInnerMap = new ArrayMap<String, ArrayList<SympathyPhoto>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      while(_mapIndex < map.size()) {
        // The batch map holds the same list objects as the original map, so filling a batch fills
        // the caller's lists directly.
        _tmpInnerMap.put(map.keyAt(_mapIndex), map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Once a batch reaches 999 keys it is loaded and a fresh map is started; because it holds
        // no more than 999 keys, the recursive call goes straight to the query path.
        if(_tmpIndex == 999) {
          loadPhotos(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<SympathyPhoto>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial batch; when the size is an exact multiple of 999 the counter is
      // already 0 and nothing extra runs.
      if(_tmpIndex > 0) {
        loadPhotos(_tmpInnerMap);
      }
      // The large-map branch must return here, or it would go on to build one oversized query for
      // all keys.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`login`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`url` FROM `sympathy_photos` WHERE `login` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one placeholder per key, comma separated; for three logins the SQL ends with IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set order from index 1, giving one argument per placeholder; the count
    // matches because both come from the same key set.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs outside any transaction of its own; both callers invoke it inside theirs.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 for a missing column instead of throwing; without the login
      // column no photo can be matched to a list, so the method returns with the lists left
      // unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "login");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each optional column is read only when found, so a missing one simply leaves that photo
      // field unset.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      // The login column is read a second time, this time into the photo's local path, mirroring
      // how the insertion adapter writes getLocalPath into login.
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndex(_cursor, "login");
      final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndex(_cursor, "avatar100");
      final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndex(_cursor, "avatar180");
      final int _cursorIndexOfAvatar360 = CursorUtil.getColumnIndex(_cursor, "avatar360");
      final int _cursorIndexOfAvatar540 = CursorUtil.getColumnIndex(_cursor, "avatar540");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(_cursor, "url");
      while (_cursor.moveToNext()) {
        // Photo rows with a NULL login cannot match any key and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_itemKeyIndex);
          final ArrayList<SympathyPhoto> _tmpRelation = map.get(_tmpKey);
          // A null list means the row's login is not in this map. That is possible when a batch
          // map holds only some of the logins.
          if (_tmpRelation != null) {
            final SympathyPhoto _item_1;
            _item_1 = new SympathyPhoto();
            if (_cursorIndexOfId != -1) {
              final long _tmpPhotoId;
              _tmpPhotoId = _cursor.getLong(_cursorIndexOfId);
              _item_1.setPhotoId(_tmpPhotoId);
            }
            if (_cursorIndexOfLocalPath != -1) {
              final String _tmpLocalPath;
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
              _item_1.setLocalPath(_tmpLocalPath);
            }
            if (_cursorIndexOfAvatar100 != -1) {
              final String _tmpAvatar100;
              _tmpAvatar100 = _cursor.getString(_cursorIndexOfAvatar100);
              _item_1.setAvatar100(_tmpAvatar100);
            }
            if (_cursorIndexOfAvatar180 != -1) {
              final String _tmpAvatar180;
              _tmpAvatar180 = _cursor.getString(_cursorIndexOfAvatar180);
              _item_1.setAvatar180(_tmpAvatar180);
            }
            if (_cursorIndexOfAvatar360 != -1) {
              final String _tmpAvatar360;
              _tmpAvatar360 = _cursor.getString(_cursorIndexOfAvatar360);
              _item_1.setAvatar360(_tmpAvatar360);
            }
            if (_cursorIndexOfAvatar540 != -1) {
              final String _tmpAvatar540;
              _tmpAvatar540 = _cursor.getString(_cursorIndexOfAvatar540);
              _item_1.setAvatar540(_tmpAvatar540);
            }
            if (_cursorIndexOfUrl != -1) {
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              _item_1.setUrl(_tmpUrl);
            }
            // Photos are appended in cursor order, and the query sets no ORDER BY, so the order
            // within a list is whatever SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally so the cursor is released even when the early return above is taken.
      _cursor.close();
    }
  }
}
