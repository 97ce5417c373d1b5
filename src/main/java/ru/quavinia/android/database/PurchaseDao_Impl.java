/*
 * Keeps billing purchases in the purchases table, one row per CachedPurchase. The sku column holds
 * a product id, and the data column holds the whole purchase serialized to text by
 * PurchaseTypeConverter. Inserts replace any row that clashes on a key, deletes find a purchase by
 * its serialized text, and getAll reads every row back and parses data into a Purchase. Each write
 * runs in its own transaction, and insertPurchases wraps the base class's loop in one outer
 * transaction so a batch commits as a unit.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.vo.CachedPurchase;

/**
 * @see PurchaseDao
 */
public final class PurchaseDao_Impl extends PurchaseDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CachedPurchase> insertionAdapter;

  private final SharedSQLiteStatement deleteStatement;

  /**
   * The converter serializes on insert and delete and parses on read, so deleteByPurchase only
   * finds rows whose stored text equals what serialize returns for the given purchase.
   */
  private final PurchaseTypeConverter typeConverter = new PurchaseTypeConverter();

  public PurchaseDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CachedPurchase>(database) {

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `purchases` (`sku`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CachedPurchase cachedPurchase) {
        // Parameter 1 is sku and parameter 2 is data, matching the column order of the INSERT, and
        // null values are bound as SQL NULL.
        if (cachedPurchase.getProductId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, cachedPurchase.getProductId());
        }
        final String _tmp;
        _tmp = PurchaseDao_Impl.this.typeConverter.serialize(cachedPurchase.getPurchase());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<CachedPurchase>(database) {

      @Override
      public String createQuery() {
        return "DELETE FROM `purchases` WHERE `sku` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          CachedPurchase cachedPurchase) {
        if (cachedPurchase.getProductId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, cachedPurchase.getProductId());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The match is on the full serialized purchase text, not on sku, so a string that differs
        // by a single character deletes nothing.
        final String _query = "DELETE FROM purchases WHERE data = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases";
        return _query;
      }
    };
  }

  @Override
  public void deleteByPurchase(Purchase purchase) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    final String _tmp;
    // The purchase is serialized with the same converter used at insert time, so the bound text
    // can equal the stored data column.
    _tmp = typeConverter.serialize(purchase);
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, _tmp);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public List<CachedPurchase> getAll() {
    final String _sql = "SELECT * FROM purchases";
    // The query serves only this call and is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // The query runs synchronously on the calling thread and returns a plain list, unlike the
    // LiveData queries. A table with no rows gives an empty list.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<CachedPurchase> _result = new ArrayList<CachedPurchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedPurchase _item;
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        final Purchase _tmpPurchase;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPurchase);
        _tmpPurchase = typeConverter.parse(_tmp);
        _item = new CachedPurchase(_tmpProductId,_tmpPurchase);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertPurchase(CachedPurchase purchase) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // This is a single-row insert in its own transaction, and when called from insertPurchases
      // it nests inside the outer transaction.
      insertionAdapter.insert(purchase);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertPurchases(Purchase... purchases) {
    // Wrapping the loop in one transaction means a failure part way, such as a purchase with no
    // products, rolls back the purchases already inserted by this call.
    this.database.beginTransaction();
    try {
      super.insertPurchases(purchases);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
