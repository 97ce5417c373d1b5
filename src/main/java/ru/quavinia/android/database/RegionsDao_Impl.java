/*
 * Keeps regions in the regions table, each tied to a country through country_id, and serves them
 * per country. insertAll writes a list with INSERT OR REPLACE in one transaction, and
 * deleteByCountry removes one country's rows through a shared statement. getRegions returns
 * LiveData that queries a country's rows again, ordered by the sort column, whenever the table
 * changes. The Region flag read through isActive is stored as 1 or 0 in the is_top column, and the
 * order value is stored in sort.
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

import ru.quavinia.android.vo.Region;

/**
 * @see RegionsDao
 */
public final class RegionsDao_Impl implements RegionsDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Region> insertionAdapter;

  private final SharedSQLiteStatement deleteByCountryStatement;

  public RegionsDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Region>(database) {

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `regions` (`id`,`name`,`country_id`,`is_top`,`sort`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Region region) {
        // Columns bind 1-based in the INSERT order: id from getGeoId, then name, country_id,
        // is_top and sort. Nullable Long and Integer fields become SQL NULL.
        if (region.getGeoId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, region.getGeoId());
        }
        if (region.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, region.getName());
        }
        if (region.getCountryId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, region.getCountryId());
        }
        final int _tmp;
        // The flag is always bound as an integer, 1 for true and 0 for false, so this path never
        // leaves is_top NULL.
        _tmp = region.isActive() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (region.getOrder() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, region.getOrder());
        }
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM regions";
        return _query;
      }
    };
    this.deleteByCountryStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM regions WHERE country_id=?";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<Region>> getRegions(Long countryId) {
    final String _sql = "SELECT * FROM regions WHERE country_id=? ORDER BY sort";
    // The query takes one bind argument. With a null countryId the WHERE becomes country_id =
    // NULL, which SQL never treats as true, so the LiveData emits an empty list rather than the
    // rows that have no country.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (countryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, countryId);
    }
    // The tracker calls call() again after any write to regions, including writes for other
    // countries, and the observer receives the freshly sorted list each time.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"regions"}, false, new Callable<List<Region>>() {
      @Override
      public List<Region> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_top");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final List<Region> _result = new ArrayList<Region>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Region _item;
            final Long _tmpId;
            // isNull is checked first because getLong returns a primitive that cannot express a
            // missing value. The same applies to country_id and sort.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Long _tmpCountryId;
            if (_cursor.isNull(_cursorIndexOfCountryId)) {
              _tmpCountryId = null;
            } else {
              _tmpCountryId = _cursor.getLong(_cursorIndexOfCountryId);
            }
            final Boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero is_top reads back as true, so the 1 written by bind comes back as true
            // and the 0 comes back as false.
            _tmpIsActive = _tmp != 0;
            final Integer _tmpOrder;
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _tmpOrder = null;
            } else {
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            }
            _item = new Region(_tmpId,_tmpName,_tmpCountryId,_tmpIsActive,_tmpOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is garbage collected, so every invalidation can re-run
        // the same bound query.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<Region> regions) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The list is inserted in one transaction, so a failure on any row leaves none of this
      // list's rows written.
      insertionAdapter.insert(regions);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByCountry(Long countryId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByCountryStatement.acquire();
    int _argIndex = 1;
    // The NULL rule from getRegions applies here too: deleteByCountry(null) deletes no rows, not
    // even rows whose country_id is NULL.
    if (countryId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, countryId);
    }
    this.database.beginTransaction();
    try {
      // The delete commits only once setTransactionSuccessful is reached, and the statement is
      // released for reuse in every case.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteByCountryStatement.release(_stmt);
    }
  }
}
