/*
 * Implements InvoiceDao with Room over the sku_invoice table. insert upserts one SkuInvoice inside
 * its own transaction. getBySku runs a one-off blocking query and returns the first matching row
 * or null.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ru.quavinia.android.vo.SkuInvoice;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InvoiceDao_Impl implements InvoiceDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<SkuInvoice> insertionAdapter;

  public InvoiceDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<SkuInvoice>(db) {
      @Override
      public String createQuery() {
        // Rows that conflict on a unique key are replaced rather than rejected.
        return "INSERT OR REPLACE INTO `sku_invoice` (`sku`,`invoice_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkuInvoice entity) {
        if (entity.getSku() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getSku());
        }
        if (entity.getInvoiceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, entity.getInvoiceId());
        }
      }
    };
  }

  @Override
  public void insert(SkuInvoice skuInvoice) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(skuInvoice);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public SkuInvoice getBySku(String sku) {
    final String _sql = "SELECT * FROM sku_invoice WHERE sku = ?";
    // The query is acquired with one argument slot and bound below. It is released in finally
    // together with the cursor, because this query is used once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sku binds NULL. sku = NULL matches no row, so the result is null.
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    // The query runs on the calling thread with no transaction, and it must not run inside a
    // suspending one.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
      final SkuInvoice _result;
      // Only the first row is read. With no match, the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final Long _tmpInvoiceId;
        // invoice_id is boxed, so a NULL column gives a null id rather than 0.
        if (_cursor.isNull(_cursorIndexOfInvoiceId)) {
          _tmpInvoiceId = null;
        } else {
          _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
        }
        _result = new SkuInvoice(_tmpSku,_tmpInvoiceId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
