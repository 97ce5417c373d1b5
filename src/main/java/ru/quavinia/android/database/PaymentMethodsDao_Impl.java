/*
 * Stores and reads payment methods in the payment_methods table of the given Room database. Each
 * row holds a page URL, a title and an icon URI kept as text. Writes go through a reusable insert
 * adapter and a shared delete statement, and each write runs inside its own transaction. getAll
 * returns LiveData that re-runs the select whenever the table changes. The same UriConverter turns
 * the icon Uri into a string on insert and back into a Uri on read, so both directions must agree
 * on one format.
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
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.PaymentMethod;

/**
 * @see PaymentMethodsDao
 */
public final class PaymentMethodsDao_Impl implements PaymentMethodsDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<PaymentMethod> insertionAdapter;

  private final SharedSQLiteStatement clearStatement;

  private final UriConverter uriConverter = new UriConverter();

  public PaymentMethodsDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PaymentMethod>(database) {

      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that clashes on a primary or unique key replace the old
        // row instead of failing the whole batch.
        return "INSERT OR REPLACE INTO `payment_methods` (`page_url`,`title`,`icon_url`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          PaymentMethod payment_method) {
        // Statement parameters are 1-based and follow the column order of the query: 1 is
        // page_url, 2 is title and 3 is icon_url. A null field is bound as SQL NULL rather than
        // passed to bindString.
        if (payment_method.getPageUrl() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, payment_method.getPageUrl());
        }
        if (payment_method.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, payment_method.getTitle());
        }
        final String _tmp;
        // The icon is stored in the converter's string form, and when the converter yields null
        // the column gets NULL.
        _tmp = uriConverter.uriToString(payment_method.getIconUrl());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM payment_methods";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // The compiled DELETE is borrowed from the shared statement and must be released in the
    // finally block so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Only marking the transaction successful before endTransaction commits it, so if
      // executeUpdateDelete throws, endTransaction rolls the delete back.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<PaymentMethod> paymentMethods) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every row is written or, if one insert
      // throws, none are.
      insertionAdapter.insert(paymentMethods);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<PaymentMethod>> getAll() {
    final String _sql = "SELECT * FROM payment_methods";
    // The query has zero bind arguments. The query object stays with the callable for the
    // LiveData's lifetime and goes back to the pool in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the query outside a transaction. The tracker calls call() again whenever
    // payment_methods is written and delivers a fresh list.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"payment_methods"}, false, new Callable<List<PaymentMethod>>() {
      @Override
      public List<PaymentMethod> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "page_url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          // getCount sizes the list to the number of rows up front.
          final List<PaymentMethod> _result = new ArrayList<PaymentMethod>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaymentMethod _item;
            final String _tmpPageUrl;
            _tmpPageUrl = _cursor.getString(_cursorIndexOfPageUrl);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Uri _tmpIconUrl;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIconUrl);
            _tmpIconUrl = uriConverter.stringToUri(_tmp);
            _item = new PaymentMethod(_tmpPageUrl,_tmpTitle,_tmpIconUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing here rather than after each call lets the same query run again on every
        // invalidation until the callable is garbage collected.
        _statement.release();
      }
    });
  }
}
