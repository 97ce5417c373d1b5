/*
 * Room-backed CountriesDao over the countries table. Countries are written in bulk with
 * insert-or-replace, and the table can be emptied with one shared DELETE statement. Each write
 * runs in its own transaction. getAll returns LiveData that re-reads all rows ordered by the sort
 * column whenever the table changes. The boolean active flag is stored in is_top as 1 or 0 and
 * turned back into a boolean on read.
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

import ru.quavinia.android.vo.Country;

public final class CountriesDao_Impl implements CountriesDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<Country> countryInsertionAdapter;
  private final SharedSQLiteStatement deleteAllStatement;

  public CountriesDao_Impl(RoomDatabase database) {
    this.database = database;
    this.countryInsertionAdapter = new EntityInsertionAdapter<Country>(database) {
      @Override
      public String createQuery() {
        // A country that clashes with an existing one on a unique key replaces that row, so
        // reloading the list updates rows in place.
        return "INSERT OR REPLACE INTO `countries` (`id`,`name`,`is_top`,`sort`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Country value) {
        if (value.getGeoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGeoId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getSortOrder() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getSortOrder());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM countries";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    // Room's guard against running this blocking delete from within a suspending transaction.
    this.database.assertNotSuspendingTransaction();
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
  public void insertAll(List<Country> country) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // All countries are written in one transaction, so a failure leaves none of the batch.
      this.countryInsertionAdapter.insert(country);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Country>> getAll() {
    // In an ascending SQLite sort, rows with NULL in sort come before all numbered rows.
    final String _sql = "SELECT * FROM countries ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"countries"}, false, new Callable<List<Country>>() {
      @Override
      public List<Country> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfGeoId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_top");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final List<Country> _result = new ArrayList<Country>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Country _item;
            final Long _tmpGeoId;
            // The id is nullable, so NULL is checked first; getLong alone would return 0.
            if (_cursor.isNull(_cursorIndexOfGeoId)) {
              _tmpGeoId = null;
            } else {
              _tmpGeoId = _cursor.getLong(_cursorIndexOfGeoId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            // Any non-zero value reads as true. A NULL is_top reads as 0 and so becomes false.
            _tmpActive = _tmp != 0;
            final Integer _tmpSortOrder;
            if (_cursor.isNull(_cursorIndexOfSortOrder)) {
              _tmpSortOrder = null;
            } else {
              _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            }
            // The Boolean is unboxed here; it cannot be null because it was built from a
            // comparison.
            _item = new Country(_tmpGeoId,_tmpName,_tmpActive.booleanValue(),_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query serves every refresh, so it is released only when the callable is
        // collected.
        _statement.release();
      }
    });
  }
}
