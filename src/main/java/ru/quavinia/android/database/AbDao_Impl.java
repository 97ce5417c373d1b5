/*
 * Implements AbDao against the ab_tests table through Room, mapping each AbTest's name, group,
 * date and active flag to the name, variant, start_time and reached columns. Writes run
 * synchronously, each inside its own transaction. Reads return LiveData that Room's invalidation
 * tracker re-runs whenever ab_tests changes, so a write through insert, updateReached or deleteAll
 * refreshes observers of getByName and getStartTime. Booleans are stored as 1 or 0, dates as the
 * Long from DateConverter, and a null value becomes SQL NULL.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.AbTest;

public final class AbDao_Impl implements AbDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AbTest> abTestInsertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement updateReachedStatement;

  public AbDao_Impl(RoomDatabase database) {
    this.database = database;
    // OR REPLACE means that inserting an AbTest whose key collides with an existing row overwrites
    // that row instead of failing.
    this.abTestInsertionAdapter = new EntityInsertionAdapter<AbTest>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ab_tests` (`name`,`variant`,`start_time`,`reached`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AbTest value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getGroup());
        }
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Integer _tmp_1;
        // The three-state Boolean is kept: true binds 1, false binds 0 and null binds NULL,
        // matching the decoding in getByName.
        if (value.getActive() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getActive() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
      }
    };
    // Shared statements are compiled once and reused; each method acquires one and releases it in
    // finally, so the next call can take it again.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ab_tests";
        return _query;
      }
    };
    this.updateReachedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ab_tests SET reached = ? WHERE name = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Fails fast when called inside a suspending transaction, where this blocking call is not
    // allowed.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // If setTransactionSuccessful is not reached, endTransaction in finally rolls the delete
      // back, so an exception leaves the table unchanged.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public int updateReached(String name, Boolean reached) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateReachedStatement.acquire();
    if (reached == null) {
      _stmt.bindNull(1);
    } else {
      final Integer _tmp;
      _tmp = reached ? 1 : 0;
      if (_tmp == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindLong(1, _tmp);
      }
    }
    if (name == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, name);
    }
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateReachedStatement.release(_stmt);
    }
  }

  @Override
  public void insert(AbTest data) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      abTestInsertionAdapter.insert(data);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<AbTest> getByName(String name) {
    final String _sql = "SELECT * FROM ab_tests WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The LiveData re-runs the query whenever ab_tests is invalidated; the false argument means
    // the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"ab_tests"}, false, new Callable<AbTest>() {
      @Override
      public AbTest call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "variant");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "reached");
          final AbTest _result;
          // Only the first row is read; when no row matches, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Integer _tmpGroup;
            if (_cursor.isNull(_cursorIndexOfGroup)) {
              _tmpGroup = null;
            } else {
              _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
            }
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            final Boolean _tmpActive;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            }
            if (_tmp_1 == null) {
              _tmpActive = null;
            } else {
              // Any non-zero stored value reads as true, so 1 becomes true and 0 becomes false.
              _tmpActive = _tmp_1 != 0;
            }
            _result = new AbTest(_tmpName,_tmpGroup,_tmpDate,_tmpActive);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the Callable is garbage-collected, because the
      // LiveData may re-run it at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Date> getStartTime(String name) {
    final String _sql = "SELECT start_time FROM ab_tests WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"ab_tests"}, false, new Callable<Date>() {
      @Override
      public Date call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Date _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = DateConverter.toDate(_tmp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
