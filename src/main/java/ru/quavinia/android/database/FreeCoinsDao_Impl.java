/*
 * Implements FreeCoinsDao on a Room database for the free_coins table: a batch upsert, a delete of
 * every row, and an observable read of all rows. Each write runs in its own transaction and first
 * asserts that no suspending transaction is active. The read is re-run through the invalidation
 * tracker whenever free_coins changes. Rows map to FreeCoins as id, text and is_rewarded, and the
 * flag is kept as 0 or 1.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.FreeCoins;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FreeCoinsDao_Impl implements FreeCoinsDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<FreeCoins> insertionAdapter;

  private final SharedSQLiteStatement clearAllStatement;

  public FreeCoinsDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<FreeCoins>(db) {
      @Override
      public String createQuery() {
        // A conflicting row is replaced instead of failing. nullif turns an id of 0 into NULL, so
        // FreeCoins(0, "a", true) is bound as (NULL, "a", 1), while an id of 5 is bound as 5.
        return "INSERT OR REPLACE INTO `free_coins` (`id`,`text`,`is_rewarded`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FreeCoins entity) {
        stmt.bindLong(1, entity.getId());
        if (entity.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getText());
        }
        stmt.bindLong(3, entity.isRewarded() ? 1L : 0L);
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM free_coins";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // db.endTransaction() and release sit in finally, so both run even when the delete throws. db.setTransactionSuccessful() is
    // reached only after the delete succeeds.
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<FreeCoins> freeCoins) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The adapter reuses one compiled statement for each element of the list. Because this runs
      // in one transaction, a throw on any element skips setTransactionSuccessful, so none of the
      // list is stored.
      insertionAdapter.insert(freeCoins);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<List<FreeCoins>> getAll() {
    final String _sql = "SELECT * FROM free_coins";
    // The query has no arguments and is kept for the LiveData's lifetime. It is released only from
    // finalize below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means call() is not wrapped in a transaction. call() runs again on each invalidation
    // of free_coins and delivers a fresh list.
    return db.getInvalidationTracker().createLiveData(new String[]{"free_coins"}, false, new Callable<List<FreeCoins>>() {
      @Override
      public List<FreeCoins> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfIsRewarded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_rewarded");
          final List<FreeCoins> _result = new ArrayList<FreeCoins>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FreeCoins _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final boolean _tmpIsRewarded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRewarded);
            // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
            // false.
            _tmpIsRewarded = _tmp != 0;
            _item = new FreeCoins(_tmpId,_tmpText,_tmpIsRewarded);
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
