/*
 * Persists UserInfo rows in the user_info table and exposes them as an RxJava Flowable. insert and
 * deleteAll each run one statement in their own transaction. getInfo's Flowable rereads the whole
 * table whenever Room reports that user_info has changed. Fields map to columns by position:
 * userId to _id, nickname to type, login to value.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.UserInfo;

public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<UserInfo> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public UserInfoDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<UserInfo>(database) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique key is overwritten instead of causing an error, so
        // inserting the same _id twice leaves one row holding the later values.
        return "INSERT OR REPLACE INTO `user_info` (`_id`,`type`,`value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // userId is a primitive and is always bound. A null nickname or login is stored as SQL
        // NULL.
        stmt.bindLong(1, value.userId);
        if (value.nickname == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nickname);
        }
        if (value.login == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.login);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_info";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and returned in finally, even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insert(UserInfo info) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
      // transaction back.
      insertionAdapter.insert(info);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<UserInfo>> getInfo() {
    final String _sql = "SELECT * FROM user_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query reruns on each invalidation of user_info and emits the full list every time. An
    // empty table emits an empty list.
    return RxRoom.createFlowable(database, false, new String[]{"user_info"}, new Callable<List<UserInfo>>() {
      @Override
      public List<UserInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          // nickname is read from the type column and login from the value column, mirroring the
          // bind order above.
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserInfo _item;
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpLogin;
            _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
            _item = new UserInfo(_tmpUserId,_tmpNickname,_tmpLogin);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the Callable is collected, so it stays usable for every
        // later emission.
        _statement.release();
      }
    });
  }
}
