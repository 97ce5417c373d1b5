/*
 * Implements BonusDao on the current_bonus table through Room, mapping each Bonus's name, amount,
 * date, description, link and weight to the bonus_id, coef, expire, title, image_url and weight
 * columns. Writes are synchronous, each in its own transaction. getActiveBonuses returns an RxJava
 * Flowable that re-queries whenever current_bonus changes and lists only rows whose expiry is
 * still ahead. Links pass through the shared UriConverter as strings and dates through
 * DateConverter as Longs, and a null value becomes SQL NULL.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Bonus;

public final class BonusDao_Impl extends BonusDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Bonus> bonusInsertionAdapter;

  /**
   * One converter instance serves both bind and the cursor reads, turning a Uri into a string on
   * write and back into a Uri on read.
   */
  private final UriConverter uriConverter = new UriConverter();

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  public BonusDao_Impl(RoomDatabase database) {
    this.database = database;
    this.bonusInsertionAdapter = new EntityInsertionAdapter<Bonus>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose key collides with a stored row overwrite that row, so
        // sending the same bonus again refreshes its expiry and texts.
        return "INSERT OR REPLACE INTO `current_bonus` (`bonus_id`,`coef`,`expire`,`title`,`image_url`,`weight`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bonus value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final Integer _tmp;
        if (value.getAmount() == null) {
          _tmp = null;
        } else {
          _tmp = value.getAmount();
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        final String _tmp_2;
        _tmp_2 = uriConverter.uriToString(value.getLink());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        if (value.getWeight() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWeight());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM current_bonus";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM current_bonus WHERE bonus_id=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Bonus bonus) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = bonusInsertionAdapter.insertAndReturnId(bonus);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so it goes back to
    // Room's pool even when execution throws.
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
  public void deleteById(String bonusId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    // A null id binds NULL, and "bonus_id=NULL" matches no row, so nothing is deleted.
    if (bonusId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, bonusId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Bonus>> getActiveBonuses() {
    // strftime gives the current time in whole seconds and the product gives milliseconds, so
    // expire must hold epoch milliseconds: at 100 s past the epoch the threshold is 100000, and a
    // row expiring at 100500 is kept.
    final String _sql = "SELECT * FROM current_bonus WHERE expire > strftime('%s', 'now') * 1000 ORDER BY weight DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable re-runs the query only when current_bonus is written, so a bonus that passes
    // its expiry stays in the last emitted list until the next write or a new subscription.
    return RxRoom.createFlowable(database, false, new String[]{"current_bonus"}, new Callable<List<Bonus>>() {
      @Override
      public List<Bonus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus_id");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "coef");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          // Sized from the cursor count; an empty table or a table of expired rows yields an empty
          // list, not null.
          final List<Bonus> _result = new ArrayList<Bonus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bonus _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Integer _tmpAmount;
            if (_cursor.isNull(_cursorIndexOfAmount)) {
              _tmpAmount = null;
            } else {
              _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            }
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Uri _tmpLink;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLink);
            // The stored string goes back through the same converter that wrote it in bind.
            _tmpLink = uriConverter.stringToUri(_tmp_1);
            final String _tmpWeight;
            _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
            _item = new Bonus(_tmpName,_tmpAmount,_tmpDate,_tmpDescription,_tmpLink,_tmpWeight);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the Callable is garbage-collected, because the
      // Flowable may run it again on every table change.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
