/*
 * Implements PagesDao on the pages table, storing each Page's name, before, after and extra as
 * text columns. insert goes through an INSERT OR REPLACE adapter. The three deletes use reusable
 * compiled statements run inside transactions. The two lookups use pooled queries that return the
 * first matching row, or null when none match. Every null field is bound as an explicit NULL.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ru.quavinia.android.vo.Page;

public final class PagesDao_Impl implements PagesDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Page> insertionAdapter;

  /**
   * Reusable compiled statements; each must be released after use so the next caller can take the
   * same compiled statement again.
   */
  private final SharedSQLiteStatement deleteByNameStatement;

  private final SharedSQLiteStatement deleteByNameAndExtraStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public PagesDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Page>(database) {
      @Override
      public String createQuery() {
        // A page that clashes with an existing row on a unique or primary key replaces that row
        // rather than failing.
        return "INSERT OR REPLACE INTO `pages` (`name`,`before`,`after`,`extra`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        // Each value is null-checked because the platform's bindString rejects null; a null field
        // becomes NULL in the row.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getBefore() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBefore());
        }
        if (value.getAfter() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAfter());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExtra());
        }
      }
    };
    this.deleteByNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM pages WHERE name = ?";
        return query;
      }
    };
    this.deleteByNameAndExtraStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM pages WHERE name = ? AND extra = ?";
        return query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM pages";
        return query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquire, begin, execute, mark successful, end, release: if executeUpdateDelete throws,
    // endTransaction rolls back and the statement is still released.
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
  public Page getByNameAndExtra(String name, String extra) {
    // extra = ? never matches when extra is null, so a page stored with a NULL extra can only be
    // found through getByName.
    final String _sql = "SELECT * FROM pages WHERE name = ? AND extra = ?";
    // Pooled query with two bind arguments; it must be released after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    if (extra == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, extra);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indices are found once; a missing column throws before any row is read.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "before");
      final int _cursorIndexOfAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "after");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final Page _result;
      // Only the first row is read. With no ORDER BY, which row comes first among several matches
      // is not fixed. When no row matches, the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBefore;
        _tmpBefore = _cursor.getString(_cursorIndexOfBefore);
        final String _tmpAfter;
        _tmpAfter = _cursor.getString(_cursorIndexOfAfter);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result = new Page(_tmpName,_tmpBefore,_tmpAfter,_tmpExtra);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByNameAndExtra(String name, String extra) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByNameAndExtraStatement.acquire();
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    // A null extra binds NULL, so the condition is never true and nothing is deleted.
    if (extra == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, extra);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByNameAndExtraStatement.release(_stmt);
    }
  }

  @Override
  public void insert(Page page) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A single page is bound and executed inside its own transaction.
      insertionAdapter.insert(page);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Page getByName(String name) {
    // Same lookup as getByNameAndExtra, filtered on name alone; a null name returns null.
    final String _sql = "SELECT * FROM pages WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "before");
      final int _cursorIndexOfAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "after");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final Page _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBefore;
        _tmpBefore = _cursor.getString(_cursorIndexOfBefore);
        final String _tmpAfter;
        _tmpAfter = _cursor.getString(_cursorIndexOfAfter);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result = new Page(_tmpName,_tmpBefore,_tmpAfter,_tmpExtra);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByName(String name) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByNameStatement.acquire();
    // A null name binds NULL, which matches no row, so nothing is deleted.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByNameStatement.release(_stmt);
    }
  }
}
