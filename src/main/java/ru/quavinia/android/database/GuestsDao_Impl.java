/*
 * Implements GuestsDao with Room over the guests table and maps 14 columns to and from Guest.
 * Nullable Boolean fields are stored as NULL, 0 or 1. The avatar goes through UriConverter, the
 * states list through ListOfStringConverter as JSON, and last_tms through DateConverter as a long.
 * Reads are exposed as a paging DataSource.Factory ordered by last_tms. deleteAll, insertAll and
 * updateFlags each commit in their own transaction. replaceAll wraps deleteAll and insertAll in
 * one outer transaction, so a failure in insertAll also undoes the delete.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Guest;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GuestsDao_Impl extends GuestsDao {
  private final RoomDatabase db;

  private final UriConverter uriConverter = new UriConverter();

  // Turns the states list into a JSON string for the state column and back. A null list is stored
  // as NULL, and a NULL column reads as null.
  private final ListOfStringConverter listConverter = new ListOfStringConverter();

  private final EntityInsertionAdapter<Guest> insertionAdapter;

  private final SharedSQLiteStatement clearAllStatement;

  private final SharedSQLiteStatement updateFlagsStatement;

  // Builds the insert adapter and the two shared statements once per DAO, and every later call
  // reuses them.
  public GuestsDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<Guest>(db) {
      @Override
      public String createQuery() {
        // Any existing row that conflicts on a key is replaced. The placeholders follow the column
        // list, so the bind indexes below must keep this order, from 1 for login to 14 for type.
        return "INSERT OR REPLACE INTO `guests` (`login`,`name`,`sex`,`is_online`,`is_blocked`,`is_favorite`,`avatar_180`,`state`,`last_tms`,`strawberry`,`moderated`,`age`,`city`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Guest entity) {
        if (entity.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getLogin());
        }
        if (entity.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getName());
        }
        if (entity.getSex() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getSex());
        }
        // This three-state mapping is used for each Boolean flag: null binds NULL, true binds 1
        // and false binds 0.
        final Integer _tmp;
        if (entity.isOnline() == null) {
          _tmp = null;
        } else {
          _tmp = entity.isOnline() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        if (entity.isBlocked() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.isBlocked() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        if (entity.isFavorite() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = entity.isFavorite() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = uriConverter.uriToString(entity.getAvatar());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4;
        // The states are stored as JSON; for example, a two-item list is stored as ["a","b"].
        _tmp_4 = listConverter.toJson(entity.getStates());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        final Long _tmp_5;
        // DateConverter.toTimestamp turns the Date into a Long, and a null result binds NULL.
        _tmp_5 = DateConverter.toTimestamp(entity.getLastTms());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_5);
        }
        final Integer _tmp_6;
        if (entity.isStrawberry() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = entity.isStrawberry() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_6);
        }
        final Integer _tmp_7;
        if (entity.isModerated() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = entity.isModerated() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_7);
        }
        if (entity.getAge() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, entity.getAge());
        }
        if (entity.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getCity());
        }
        // The type column is filled from the marker field.
        if (entity.getMarker() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getMarker());
        }
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM guests";
        return _query;
      }
    };
    this.updateFlagsStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Only the two flags change, and the other columns of the matching row keep their values.
        final String _query = "UPDATE guests SET is_favorite = ?, is_blocked = ? WHERE login = ?";
        return _query;
      }
    };
  }

  // This method is package-private, so callers outside this package clear the table only through
  // replaceAll.
  @Override
  void deleteAll() {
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
  public void insertAll(List<Guest> guests) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a throw on any guest stores none of
      // them.
      insertionAdapter.insert(guests);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void replaceAll(List<Guest> guests) {
    // deleteAll and insertAll each run their own db.beginTransaction()/db.endTransaction() inside this one. If insertAll
    // throws, db.setTransactionSuccessful() here is skipped and db.endTransaction() still runs.
    db.beginTransaction();
    try {
      super.replaceAll(guests);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, Guest> getGuests() {
    // Rows are ordered newest first by last_tms. Rows with a NULL last_tms come last, because
    // SQLite sorts NULL below any number.
    final String _sql = "SELECT * FROM guests ORDER BY last_tms DESC";
    // The statement is shared by every DataSource this factory creates, and each source pages it
    // with LIMIT and OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Guest>() {
      @Override
      public LimitOffsetDataSource<Guest> create() {
        return new LimitOffsetDataSource<Guest>(db, _statement, false, "guests") {
          @Override
          protected List<Guest> convertRows(Cursor cursor) {
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(cursor, "login");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(cursor, "sex");
            final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
            final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(cursor, "is_blocked");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorite");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_180");
            final int _cursorIndexOfStates = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            final int _cursorIndexOfLastTms = CursorUtil.getColumnIndexOrThrow(cursor, "last_tms");
            final int _cursorIndexOfIsStrawberry = CursorUtil.getColumnIndexOrThrow(cursor, "strawberry");
            final int _cursorIndexOfIsModerated = CursorUtil.getColumnIndexOrThrow(cursor, "moderated");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(cursor, "age");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            final int _cursorIndexOfMarker = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final List<Guest> _result = new ArrayList<Guest>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Guest _item;
              final String _tmpLogin;
              // String columns are read with getString, which gives null for NULL.
              _tmpLogin = cursor.getString(_cursorIndexOfLogin);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpSex;
              _tmpSex = cursor.getString(_cursorIndexOfSex);
              final Boolean _tmpIsOnline;
              final Integer _tmp;
              if (cursor.isNull(_cursorIndexOfIsOnline)) {
                _tmp = null;
              } else {
                _tmp = cursor.getInt(_cursorIndexOfIsOnline);
              }
              // NULL reads as null, and any number reads as its truth value: 0 is false, and 1 or
              // 2 are true.
              _tmpIsOnline = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpIsBlocked;
              final Integer _tmp_1;
              if (cursor.isNull(_cursorIndexOfIsBlocked)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getInt(_cursorIndexOfIsBlocked);
              }
              _tmpIsBlocked = _tmp_1 == null ? null : _tmp_1 != 0;
              final Boolean _tmpIsFavorite;
              final Integer _tmp_2;
              if (cursor.isNull(_cursorIndexOfIsFavorite)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = cursor.getInt(_cursorIndexOfIsFavorite);
              }
              _tmpIsFavorite = _tmp_2 == null ? null : _tmp_2 != 0;
              final Uri _tmpAvatar;
              final String _tmp_3;
              _tmp_3 = cursor.getString(_cursorIndexOfAvatar);
              // The avatar string, possibly null, is passed to stringToUri unchanged.
              _tmpAvatar = uriConverter.stringToUri(_tmp_3);
              final List<String> _tmpStates;
              final String _tmp_4;
              _tmp_4 = cursor.getString(_cursorIndexOfStates);
              // A NULL state column gives a null list rather than an empty one.
              _tmpStates = listConverter.fromJson(_tmp_4);
              final Date _tmpLastTms;
              final Long _tmp_5;
              if (cursor.isNull(_cursorIndexOfLastTms)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = cursor.getLong(_cursorIndexOfLastTms);
              }
              // A NULL last_tms is passed to DateConverter.toDate as null.
              _tmpLastTms = DateConverter.toDate(_tmp_5);
              final Boolean _tmpIsStrawberry;
              final Integer _tmp_6;
              if (cursor.isNull(_cursorIndexOfIsStrawberry)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = cursor.getInt(_cursorIndexOfIsStrawberry);
              }
              _tmpIsStrawberry = _tmp_6 == null ? null : _tmp_6 != 0;
              final Boolean _tmpIsModerated;
              final Integer _tmp_7;
              if (cursor.isNull(_cursorIndexOfIsModerated)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = cursor.getInt(_cursorIndexOfIsModerated);
              }
              _tmpIsModerated = _tmp_7 == null ? null : _tmp_7 != 0;
              final Integer _tmpAge;
              // age is read as a boxed Integer, so NULL stays null rather than becoming 0.
              if (cursor.isNull(_cursorIndexOfAge)) {
                _tmpAge = null;
              } else {
                _tmpAge = cursor.getInt(_cursorIndexOfAge);
              }
              final String _tmpCity;
              _tmpCity = cursor.getString(_cursorIndexOfCity);
              // The constructor takes age fourth and city last, an order that differs from the
              // columns, and it has no marker argument.
              _item = new Guest(_tmpLogin,_tmpName,_tmpSex,_tmpAge,_tmpAvatar,_tmpStates,_tmpIsOnline,_tmpIsBlocked,_tmpIsFavorite,_tmpLastTms,_tmpIsStrawberry,_tmpIsModerated,_tmpCity);
              // The marker is set after construction, from the type column.
              _item.setMarker(cursor.getString(_cursorIndexOfMarker));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void updateFlags(String login, boolean favorite, boolean blocked) {
    db.assertNotSuspendingTransaction();
    // The shared statement is held until it is released in finally, so it is returned even if the
    // update throws.
    final SupportSQLiteStatement _stmt = updateFlagsStatement.acquire();
    int _argIndex = 1;
    // Flags bind as 1 or 0. For example, favorite=true and blocked=false set is_favorite=1 and
    // is_blocked=0.
    _stmt.bindLong(_argIndex, favorite ? 1 : 0);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, blocked ? 1 : 0);
    _argIndex = 3;
    // A null login binds NULL. login = NULL matches no row, so nothing is updated.
    if (login == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, login);
    }
    db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, which is dropped here, so a login
      // with no row is not an error.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateFlagsStatement.release(_stmt);
    }
  }
}
