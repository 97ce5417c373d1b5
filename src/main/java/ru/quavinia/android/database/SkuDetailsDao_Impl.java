/*
 * Stores product details in the sku_details table, one row per AugmentedSkuDetails holding a
 * can_purchase flag, the billing fields and a caller-chosen type. getByType serves a LiveData list
 * per type, getBySku reads one row synchronously, and insertSkuDetails writes one row with INSERT
 * OR REPLACE. insertDetails wraps the base class's read-then-write in one transaction, so the
 * lookup of the existing flag and the replacement row commit together.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.AugmentedSkuDetails;

/**
 * @see SkuDetailsDao
 */
public final class SkuDetailsDao_Impl extends SkuDetailsDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AugmentedSkuDetails> insertionAdapter;

  public SkuDetailsDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AugmentedSkuDetails>(database) {

      @Override
      public String createQuery() {
        // The eight columns take the listed order, with can_purchase stored as an integer and the
        // rest as text. A row that clashes on a key is replaced, which is how insertDetails
        // refreshes an existing sku.
        return "INSERT OR REPLACE INTO `sku_details` (`can_purchase`,`sku`,`sku_type`,`price`,`title`,`description`,`original_json`,`type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AugmentedSkuDetails skuDetails) {
        final int _tmp;
        // true binds 1 and false binds 0, and reads treat any non-zero value as true.
        _tmp = skuDetails.getCanPurchase() ? 1 : 0;
        statement.bindLong(1, _tmp);
        // Parameters 2 to 8 follow the column order: sku, sku_type, price, title, description,
        // original_json and type. Each null field is bound as SQL NULL.
        if (skuDetails.getSku() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, skuDetails.getSku());
        }
        if (skuDetails.getSkuType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, skuDetails.getSkuType());
        }
        if (skuDetails.getPrice() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, skuDetails.getPrice());
        }
        if (skuDetails.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, skuDetails.getTitle());
        }
        if (skuDetails.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, skuDetails.getDescription());
        }
        if (skuDetails.getOriginalJson() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, skuDetails.getOriginalJson());
        }
        // The type column holds the value the caller passed to insertDetails, separate from
        // sku_type, and getByType filters on it.
        if (skuDetails.getType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, skuDetails.getType());
        }
      }
    };
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getByType(String type) {
    final String _sql = "SELECT * FROM sku_details WHERE type = ?";
    // A null type binds NULL, and since type = NULL is never true in SQL, the LiveData then emits
    // an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The callable runs again after every write to sku_details, so a refreshed price or flag
    // reaches observers without a new call.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"sku_details"}, false, new Callable<List<AugmentedSkuDetails>>() {
      @Override
      public List<AugmentedSkuDetails> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "can_purchase");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "original_json");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AugmentedSkuDetails _item;
            final boolean _tmpCanPurchase;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
            _tmpCanPurchase = _tmp != 0;
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final String _tmpSkuType;
            _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpOriginalJson;
            _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // The constructor arguments mirror the column order of the insert, which is the same
            // order the base class uses when it builds a row.
            _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpSkuType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is kept until the callable is collected, so every invalidation can re-run the
        // same bound query.
        _statement.release();
      }
    });
  }

  @Override
  public AugmentedSkuDetails getBySku(String sku) {
    final String _sql = "SELECT * FROM sku_details WHERE sku = ?";
    // The bound query is released in the finally block after the single read, whether or not a row
    // was found.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "can_purchase");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "original_json");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final AugmentedSkuDetails _result;
      // Only the first row is read. With no matching sku, or a null sku that matches nothing, the
      // method returns null, which insertDetails treats as purchasable.
      if(_cursor.moveToFirst()) {
        final boolean _tmpCanPurchase;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
        _tmpCanPurchase = _tmp != 0;
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final String _tmpSkuType;
        _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpOriginalJson;
        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpSkuType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson,_tmpType);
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
  public void insertSkuDetails(AugmentedSkuDetails augmentedSkuDetails) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The single row is written in its own transaction, and under insertDetails this transaction
      // nests inside the outer one.
      insertionAdapter.insert(augmentedSkuDetails);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertDetails(SkuDetails skuDetails, String type) {
    // insertDetails reads through getBySku and writes through insertSkuDetails, and the outer
    // transaction makes both part of one commit. If either throws, nothing from this call is
    // committed.
    this.database.beginTransaction();
    try {
      super.insertDetails(skuDetails, type);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
