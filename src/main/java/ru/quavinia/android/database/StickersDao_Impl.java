/*
 * Caches sticker sets in the stickers table by turning each set's fields into storable values. The
 * category icon Uri becomes text, the sticker map becomes JSON text, and the date becomes a long
 * timestamp in the expire column. insertAll replaces conflicting rows in one transaction, and
 * clearAll empties the table through a shared statement. getAll returns LiveData that rebuilds
 * every set from its row whenever the table is written, reversing each conversion with the same
 * converters.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.StickerSet;

/**
 * @see StickersDao
 */
public final class StickersDao_Impl implements StickersDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<StickerSet> insertionAdapter;

  private final SharedSQLiteStatement clearStatement;

  private final UriConverter uriConverter = new UriConverter();

  /**
   * The map goes to JSON on insert and comes back through fromJson on read, so stored text must
   * stay readable by fromJson.
   */
  private final MapOfStringConverter mapConverter = new MapOfStringConverter();

  public StickersDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<StickerSet>(database) {

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `stickers` (`pack_name`,`category_ico`,`stickers`,`expire`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerSet category) {
        // Columns 1 to 4 follow the INSERT: pack_name, category_ico, stickers and expire. A null
        // from a getter or converter becomes SQL NULL.
        if (category.getPackName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, category.getPackName());
        }
        final String _tmp;
        _tmp = uriConverter.uriToString(category.getCategoryIcon());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = mapConverter.toJson(category.getStickers());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        final Long _tmp_2;
        // The date goes in as the converter's Long and is bound with bindLong, so expire holds an
        // integer rather than text.
        _tmp_2 = DateConverter.toTimestamp(category.getDate());
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_2);
        }
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stickers";
        return _query;
      }
    };
  }

  @Override
  public void clearAll() {
    this.database.assertNotSuspendingTransaction();
    // The shared DELETE is borrowed here and released in the finally block after the transaction
    // ends, whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<StickerSet> categories) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Every set in the list is written in one transaction, so a failing row rolls back the whole
      // list.
      insertionAdapter.insert(categories);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<StickerSet>> getAll() {
    final String _sql = "SELECT * FROM stickers";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again after each write to stickers, so clearAll or insertAll makes
    // observers receive the new contents.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"stickers"}, false, new Callable<List<StickerSet>>() {
      @Override
      public List<StickerSet> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_name");
          final int _cursorIndexOfCategoryIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ico");
          final int _cursorIndexOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "stickers");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final List<StickerSet> _result = new ArrayList<StickerSet>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerSet _item;
            final String _tmpPackName;
            _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            final Uri _tmpCategoryIcon;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategoryIcon);
            _tmpCategoryIcon = uriConverter.stringToUri(_tmp);
            final Map<String, String> _tmpStickers;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStickers);
            _tmpStickers = mapConverter.fromJson(_tmp_1);
            // The constructor takes only three values, so the date is applied afterwards through
            // setDate.
            _item = new StickerSet(_tmpPackName,_tmpCategoryIcon,_tmpStickers);
            final Date _tmpDate;
            final Long _tmp_2;
            // A NULL expire stays a null Long rather than 0, so toDate receives null for a set
            // stored without a date.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp_2);
            _item.setDate(_tmpDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the callable is garbage collected, so every invalidation
        // can re-run it.
        _statement.release();
      }
    });
  }
}
