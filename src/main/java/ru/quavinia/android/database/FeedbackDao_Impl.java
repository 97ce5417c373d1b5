/*
 * Room-backed FeedbackDao over the feedback_categories table. Categories are written in bulk with
 * insert-or-replace. The flags list is turned into a single string by listConverter, and the
 * expire Date is stored as epoch milliseconds through DateConverter. getById returns LiveData that
 * re-reads the matching row whenever the table changes, and rebuilds the category using the same
 * two conversions in reverse. clear removes every row with one shared DELETE statement. Each write
 * runs in its own transaction.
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

import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.FeedbackCategory;

public final class FeedbackDao_Impl implements FeedbackDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<FeedbackCategory> categoryInsertionAdapter;
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * A single instance is shared by bind when writing and by the query callable when reading, so
   * both use the same string form for flags.
   */
  private final ListOfStringConverter listConverter = new ListOfStringConverter();

  public FeedbackDao_Impl(RoomDatabase database) {
    this.database = database;
    this.categoryInsertionAdapter = new EntityInsertionAdapter<FeedbackCategory>(database) {
      @Override
      public String createQuery() {
        // order is an SQL keyword, so every column name is quoted with backticks to be used as an
        // identifier.
        return "INSERT OR REPLACE INTO `feedback_categories` (`id`,`name`,`form`,`text`,`order`,`flags`,`service`,`expire`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedbackCategory value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCategoryId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getForm() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getForm());
        }
        if (value.getText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getText());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getOrder());
        }
        final String _tmp;
        // The list is stored as one string column; a null result from the converter is bound as
        // SQL NULL.
        _tmp = listConverter.toJson(value.getFlags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getService() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getService());
        }
        final Long _tmpExpire;
        // The Date becomes epoch milliseconds, and a null Date becomes SQL NULL.
        _tmpExpire = DateConverter.toTimestamp(value.getExpire());
        if (_tmpExpire == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmpExpire);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM feedback_categories";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<FeedbackCategory> categories) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole batch is written in one transaction, so it lands completely or not at all.
      this.categoryInsertionAdapter.insert(categories);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clear() {
    this.database.assertNotSuspendingTransaction();
    // The shared DELETE statement is released in the finally block, even if the delete throws.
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
  public LiveData<FeedbackCategory> getById(Long categoryId) {
    final String _sql = "SELECT * FROM feedback_categories WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id is bound as NULL; in SQL, id = NULL matches no row, so the LiveData emits null.
    if (categoryId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, categoryId);
    }
    // The callable is re-run each time feedback_categories is invalidated while the LiveData is
    // observed.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"feedback_categories"}, false, new Callable<FeedbackCategory>() {
      @Override
      public FeedbackCategory call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfForm = CursorUtil.getColumnIndexOrThrow(_cursor, "form");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
          final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final FeedbackCategory _result;
          // Only the first row is used. With no match the result is null.
          if(_cursor.moveToFirst()) {
            final Long _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpForm;
            _tmpForm = _cursor.getString(_cursorIndexOfForm);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final Integer _tmpOrder;
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _tmpOrder = null;
            } else {
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            }
            final java.util.List<java.lang.String> _tmpFlags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFlags);
            // Reverses the toJson conversion used when writing, rebuilding the flags list from the
            // stored string.
            _tmpFlags = listConverter.fromJson(_tmp);
            final String _tmpService;
            _tmpService = _cursor.getString(_cursorIndexOfService);
            // The constructor takes no expire value, so expire is read and set on the object
            // afterwards.
            _result = new FeedbackCategory(_tmpCategoryId,_tmpName,_tmpForm,_tmpText,_tmpOrder,_tmpFlags,_tmpService);
            final Long _tmpExpire;
            // NULL is checked first so a missing expire stays null instead of becoming epoch time
            // 0.
            if (_cursor.isNull(_cursorIndexOfExpire)) {
              _tmpExpire = null;
            } else {
              _tmpExpire = _cursor.getLong(_cursorIndexOfExpire);
            }
            _result.setExpire(DateConverter.toDate(_tmpExpire));
          } else {
            _result = null;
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
