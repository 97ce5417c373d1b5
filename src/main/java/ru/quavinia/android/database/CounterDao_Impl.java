/*
 * Room-backed implementation of CounterDao over the counters table, storing each Counter as its
 * time, key and count. Insert and clear each run in their own transaction; clear reuses one shared
 * DELETE statement. getAll returns an RxJava Flowable that Room re-queries whenever the counters
 * table changes. It maps every row back to a Counter in cursor order.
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

import ru.quavinia.android.vo.Counter;

public final class CounterDao_Impl implements CounterDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<Counter> counterInsertionAdapter;
  private final SharedSQLiteStatement deleteAllStatement;

  public CounterDao_Impl(RoomDatabase database) {
    this.database = database;
    this.counterInsertionAdapter = new EntityInsertionAdapter<Counter>(database) {
      @Override
      public String createQuery() {
        // A Counter's time is stored in the _id column and its key in type. OR REPLACE overwrites
        // a row that clashes on a unique key.
        return "INSERT OR REPLACE INTO `counters` (`_id`,`type`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Counter value) {
        // time and count are primitives, so they are bound directly; only the key can be null.
        stmt.bindLong(1, value.time);
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        stmt.bindLong(3, value.count);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM counters";
        return _query;
      }
    };
  }

  @Override
  public void insert(Counter counter) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // A single row, inserted in its own transaction.
      this.counterInsertionAdapter.insert(counter);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clear() {
    this.database.assertNotSuspendingTransaction();
    // The cached DELETE statement is released in the finally block so the next clear can reuse it.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Counter>> getAll() {
    final String _sql = "SELECT * FROM counters";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable runs the query on subscription and again each time the counters table is
    // invalidated; false means no wrapping transaction.
    return RxRoom.createFlowable(database, false, new String[]{"counters"}, new Callable<List<Counter>>() {
      @Override
      public List<Counter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final List<Counter> _result = new ArrayList<Counter>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Counter _item;
            final long _tmpTime;
            // Primitive reads have no null check, so a NULL _id or count would come back as 0.
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item = new Counter(_tmpTime,_tmpKey,_tmpCount);
            _result.add(_item);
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
