/*
 * Implements PayCashVariantsDao on the pay_cash_variants table. An INSERT OR REPLACE adapter
 * writes each Variant's fields, and a reusable statement clears the table. getAll exposes the
 * unexpired variants as an RxJava Flowable, building each Variant and then setting its expire
 * date. The Flowable re-runs its query whenever Room reports a change to pay_cash_variants.
 * replaceAll wraps the inherited delete-then-insert in one outer transaction, so both steps commit
 * or roll back together.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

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

import ru.quavinia.android.vo.PayCash;

public final class PayCashVariantsDao_Impl extends PayCashVariantsDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<PayCash.Variant> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public PayCashVariantsDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PayCash.Variant>(database) {
      @Override
      public String createQuery() {
        // A variant that clashes with an existing row on a unique or primary key replaces that
        // row.
        return "INSERT OR REPLACE INTO `pay_cash_variants` (`thing_name`,`price`,`thing_description`,`price_rub`,`price_bonus`,`bonus`,`expire`,`old_price_rub`,`profit_perc`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayCash.Variant value) {
        // Each value is null-checked because bindString and the unboxing for bindLong cannot take
        // null; a null field is stored as NULL.
        if (value.getThingName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getThingName());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getPrice());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getPriceRub() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPriceRub());
        }
        if (value.getPriceBonus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPriceBonus());
        }
        if (value.getBonus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getBonus());
        }
        final Long _tmp;
        // A null expire date binds NULL. Such a row then fails the expire comparison in getAll and
        // is never listed.
        _tmp = DateConverter.toTimestamp(value.getExpireDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        if (value.getOldPriceRub() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getOldPriceRub());
        }
        if (value.getProfitPerc() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getProfitPerc());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM pay_cash_variants";
        return query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquire, begin, execute, mark successful, end, release; a failure rolls the delete back and
    // the statement is still released.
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
  void insertAll(List<PayCash.Variant> variants) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failing row drops all of them.
      insertionAdapter.insert(variants);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<PayCash.Variant>> getAll() {
    // Keeps rows whose expire is greater than the current Unix time in seconds from
    // strftime('%s','now'), highest price first. A NULL expire makes the comparison NULL, so that
    // row is excluded.
    final String _sql = "SELECT * FROM pay_cash_variants WHERE strftime('%s','now') < expire ORDER BY price DESC";
    // Pooled query with no bind arguments; it stays acquired for as long as the Flowable's
    // callable lives.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlowable runs the callable on subscription and again each time pay_cash_variants is
    // invalidated. Expiry is checked only on those runs, so a variant that expires while the table
    // stays unchanged remains in the last emitted list.
    return RxRoom.createFlowable(database, false, new String[]{"pay_cash_variants"}, new Callable<List<PayCash.Variant>>() {
      @Override
      public List<PayCash.Variant> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfThingName = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_description");
          final int _cursorIndexOfPriceRub = CursorUtil.getColumnIndexOrThrow(_cursor, "price_rub");
          final int _cursorIndexOfPriceBonus = CursorUtil.getColumnIndexOrThrow(_cursor, "price_bonus");
          final int _cursorIndexOfBonus = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final int _cursorIndexOfOldPriceRub = CursorUtil.getColumnIndexOrThrow(_cursor, "old_price_rub");
          final int _cursorIndexOfProfitPerc = CursorUtil.getColumnIndexOrThrow(_cursor, "profit_perc");
          // The list is sized to the row count, so it does not grow while it is filled.
          final List<PayCash.Variant> _result = new ArrayList<PayCash.Variant>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PayCash.Variant _item;
            final String _tmpThingName;
            _tmpThingName = _cursor.getString(_cursorIndexOfThingName);
            final Integer _tmpPrice;
            // getInt yields 0 for a NULL column, so each nullable number is checked with isNull
            // first to keep it null.
            if (_cursor.isNull(_cursorIndexOfPrice)) {
              _tmpPrice = null;
            } else {
              _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpPriceRub;
            _tmpPriceRub = _cursor.getString(_cursorIndexOfPriceRub);
            final Integer _tmpPriceBonus;
            if (_cursor.isNull(_cursorIndexOfPriceBonus)) {
              _tmpPriceBonus = null;
            } else {
              _tmpPriceBonus = _cursor.getInt(_cursorIndexOfPriceBonus);
            }
            final Integer _tmpBonus;
            if (_cursor.isNull(_cursorIndexOfBonus)) {
              _tmpBonus = null;
            } else {
              _tmpBonus = _cursor.getInt(_cursorIndexOfBonus);
            }
            final Integer _tmpOldPriceRub;
            if (_cursor.isNull(_cursorIndexOfOldPriceRub)) {
              _tmpOldPriceRub = null;
            } else {
              _tmpOldPriceRub = _cursor.getInt(_cursorIndexOfOldPriceRub);
            }
            final Integer _tmpProfitPerc;
            if (_cursor.isNull(_cursorIndexOfProfitPerc)) {
              _tmpProfitPerc = null;
            } else {
              _tmpProfitPerc = _cursor.getInt(_cursorIndexOfProfitPerc);
            }
            // The constructor takes no expire date; it is read and set just after.
            _item = new PayCash.Variant(_tmpThingName,_tmpPrice,_tmpDescription,_tmpPriceRub,_tmpPriceBonus,_tmpBonus,_tmpOldPriceRub,_tmpProfitPerc);
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            _item.setExpireDate(_tmpDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement must survive for the next
          // re-run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void replaceAll(List<PayCash.Variant> variants) {
    // deleteAll and insertAll open nested transactions inside this one. If insertAll throws, this
    // outer transaction ends without success and the deletion is rolled back too. Example: with
    // three stored variants and a failing insert, all three remain.
    database.beginTransaction();
    try {
      super.replaceAll(variants);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
