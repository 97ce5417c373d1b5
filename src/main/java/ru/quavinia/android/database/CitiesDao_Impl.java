/*
 * Implements CitiesDao on the cities table through Room, mapping each City's geo id, name, country
 * id, active flag and sort order to the id, name, region_id, is_top and sort columns. Reads and
 * deletes by region filter on region_id, so that column holds the value City.getCountryId returns.
 * insertAll and deleteByRegion run synchronously, each in its own transaction. getCities returns
 * LiveData that Room refreshes whenever the cities table changes, so replacing a region's rows
 * through those two calls updates every observer.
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

import ru.quavinia.android.vo.City;

public final class CitiesDao_Impl implements CitiesDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<City> cityInsertionAdapter;

  private final SharedSQLiteStatement deleteByRegionStatement;

  public CitiesDao_Impl(RoomDatabase database) {
    this.database = database;
    // OR REPLACE overwrites an existing city row whose key collides, instead of aborting the
    // batch.
    this.cityInsertionAdapter = new EntityInsertionAdapter<City>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cities` (`id`,`name`,`region_id`,`is_top`,`sort`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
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
        if (value.getCountryId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCountryId());
        }
        final int _tmp;
        // is_top is always written as 1 or 0, never NULL.
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getSortOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSortOrder());
        }
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cities";
        return _query;
      }
    };
    this.deleteByRegionStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cities WHERE region_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<City> count) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      cityInsertionAdapter.insert(count);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByRegion(Long regionId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByRegionStatement.acquire();
    if (regionId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, regionId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByRegionStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<City>> getCities(Long regionId) {
    // Cities come back ordered by sort, ascending, and SQLite places rows with a NULL sort before
    // all others.
    final String _sql = "SELECT * FROM cities WHERE region_id=? ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, regionId);
    }
    // The LiveData re-runs the query whenever cities is invalidated; with a null regionId it
    // always emits an empty list, because NULL never equals NULL in SQL.
    return database.getInvalidationTracker().createLiveData(new String[]{"cities"}, false, new Callable<List<City>>() {
      @Override
      public List<City> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfGeoId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_top");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          // Sized from the row count; a region with no cities yields an empty list.
          final List<City> _result = new ArrayList<City>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final City _item;
            final Long _tmpGeoId;
            if (_cursor.isNull(_cursorIndexOfGeoId)) {
              _tmpGeoId = null;
            } else {
              _tmpGeoId = _cursor.getLong(_cursorIndexOfGeoId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Long _tmpCountryId;
            if (_cursor.isNull(_cursorIndexOfCountryId)) {
              _tmpCountryId = null;
            } else {
              _tmpCountryId = _cursor.getLong(_cursorIndexOfCountryId);
            }
            final Boolean _tmpActive;
            final int _tmp;
            // is_top is read with getInt and any non-zero value becomes true, so the flag read
            // back is never null.
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            final Integer _tmpSortOrder;
            if (_cursor.isNull(_cursorIndexOfSortOrder)) {
              _tmpSortOrder = null;
            } else {
              _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            }
            _item = new City(_tmpGeoId,_tmpName,_tmpCountryId,_tmpActive,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the Callable is garbage-collected, because the
      // LiveData may re-run it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }


}
