/*
 * Implements GlobalGalleryDao with Room over the photo_gallery table and maps each row to
 * GlobalGallery.PhotoGallery. The avatar columns are stored as strings and converted to and from
 * Uri by one UriConverter, on both write and read. Each write runs in its own transaction after
 * asserting that no suspending transaction is active. The delete methods acquire their shared
 * statements and release them around every call. getPhotos returns LiveData that queries the
 * newest 50 rows again whenever photo_gallery is invalidated.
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

import ru.quavinia.android.vo.GlobalGallery;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GlobalGalleryDao_Impl implements GlobalGalleryDao {
  private final RoomDatabase db;

  // Converts avatar Uris to column strings when binding and column strings back to Uri when
  // reading. One instance serves every call.
  private final UriConverter uriConverter = new UriConverter();

  private final EntityInsertionAdapter<GlobalGallery.PhotoGallery> insertionAdapter;

  // Shared statements are compiled once and reused. acquire hands out the compiled statement and
  // release returns it, so every acquire must be matched by a release.
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public GlobalGalleryDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<GlobalGallery.PhotoGallery>(db) {
      @Override
      public String createQuery() {
        // Any existing row that conflicts on a key is replaced. item_id is bound as given, so a
        // null id is bound as NULL.
        return "INSERT OR REPLACE INTO `photo_gallery` (`item_id`,`login`,`avatar_100`,`avatar_180`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalGallery.PhotoGallery entity) {
        if (entity.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, entity.getItemId());
        }
        if (entity.getLogin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getLogin());
        }
        final String _tmp;
        // The value uriToString returns decides the column: a null result is stored as NULL.
        _tmp = uriConverter.uriToString(entity.getAvatar100());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = uriConverter.uriToString(entity.getAvatar180());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photo_gallery WHERE item_id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photo_gallery";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<GlobalGallery.PhotoGallery>> getPhotos() {
    // Only the 50 rows with the highest item_id are read, newest first. For example, with ids 1 to
    // 80 the list runs from 80 down to 31.
    final String _sql = "SELECT * FROM photo_gallery ORDER BY item_id desc limit 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the free_coins query, call() wraps the read in db.beginTransaction()/db.setTransactionSuccessful()/db.endTransaction(). db.setTransactionSuccessful() runs only
    // after every row has been read.
    return db.getInvalidationTracker().createLiveData(new String[]{"photo_gallery"}, true, new Callable<List<GlobalGallery.PhotoGallery>>() {
      @Override
      public List<GlobalGallery.PhotoGallery> call() throws Exception {
        db.beginTransaction();
        try {
          // The cursor is opened inside the transaction, so every row comes from one consistent
          // read. It is closed before endTransaction runs.
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
            final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_100");
            final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_180");
            // The capacity is the row count, which is at most 50 here.
            final List<GlobalGallery.PhotoGallery> _result = new ArrayList<GlobalGallery.PhotoGallery>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final GlobalGallery.PhotoGallery _item;
              final Long _tmpItemId;
              // item_id is read as a boxed Long, so a NULL column gives a null id instead of 0.
              if (_cursor.isNull(_cursorIndexOfItemId)) {
                _tmpItemId = null;
              } else {
                _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
              }
              final String _tmpLogin;
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
              final Uri _tmpAvatar100;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAvatar100);
              _tmpAvatar100 = uriConverter.stringToUri(_tmp);
              final Uri _tmpAvatar180;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfAvatar180);
              _tmpAvatar180 = uriConverter.stringToUri(_tmp_1);
              _item = new GlobalGallery.PhotoGallery(_tmpItemId,_tmpLogin,_tmpAvatar100,_tmpAvatar180);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      // The shared query is released only when this Callable is finalized, because every
      // invalidation runs call() again with the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<GlobalGallery.PhotoGallery> photoGalleries) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // A throw on any element skips setTransactionSuccessful, so the whole batch rolls back.
      insertionAdapter.insert(photoGalleries);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insert(GlobalGallery.PhotoGallery photoGallery) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(photoGallery);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteById(Long itemId) {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before db.beginTransaction() and released in finally after db.endTransaction(), even if the
    // delete throws.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    // A null itemId binds NULL. In SQL, item_id = NULL matches no row, so nothing is deleted.
    if (itemId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, itemId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      // Removes every row. Observers of getPhotos are notified through the invalidation tracker
      // after the change commits.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }
}
