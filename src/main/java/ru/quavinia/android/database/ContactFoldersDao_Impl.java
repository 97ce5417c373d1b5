/*
 * Reads and writes folder rows in the contact_folders table, which callers address by sys_name.
 * The constructor builds one insertion adapter and four reusable statements over the same
 * RoomDatabase. Each write acquires its statement, binds arguments, runs it inside a transaction
 * and releases it afterwards. Reads return LiveData that Room's invalidation tracker re-queries
 * whenever contact_folders changes, so a rename, delete or count update reaches current observers
 * without another call. Each cursor row maps to a Folder whose total and unread counts may be
 * null.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Folder;

public final class ContactFoldersDao_Impl extends ContactFoldersDao {
  /**
   * Shared by the adapter, the four statements and both LiveData queries, so every read and write
   * goes through the same connection pool and invalidation tracker.
   */
  private final RoomDatabase database;
  private final EntityInsertionAdapter<Folder> folderInsertionAdapter;
  /**
   * A SharedSQLiteStatement caches one compiled statement and hands it out through acquire. Each
   * acquire must be paired with a release, and these methods do that in a finally block.
   */
  private final SharedSQLiteStatement deleteByNameStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement updateNameStatement;

  /**
   * Adds signed deltas to both counters in place instead of overwriting them; syncFolder is its
   * only user here.
   */
  private final SharedSQLiteStatement updateCountsStatement;

  public ContactFoldersDao_Impl(RoomDatabase database) {
    this.database = database;
    this.folderInsertionAdapter = new EntityInsertionAdapter<Folder>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing one on a unique key deletes the
        // old row and then inserts, so re-inserting a folder overwrites all four columns.
        return "INSERT OR REPLACE INTO `contact_folders` (`sys_name`,`folder_name`,`count_total`,`count_unread`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Folder value) {
        // Every field is a nullable reference, so a null is bound as SQL NULL instead of being
        // unboxed. Only the two Integer counts go through bindLong.
        if (value.getSystemName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSystemName());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderName());
        }
        if (value.getTotalCount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTotalCount());
        }
        if (value.getUnreadCount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUnreadCount());
        }
      }
    };
    this.deleteByNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM contact_folders WHERE sys_name = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM contact_folders";
        return _query;
      }
    };
    this.updateNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact_folders SET folder_name = ? WHERE sys_name = ?";
        return _query;
      }
    };
    this.updateCountsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // SQL arithmetic on NULL yields NULL, so a folder whose count is NULL stays NULL after an
        // update. For example, unread 3 and total 10 with deltas -1 and 2 become 2 and 12.
        String _query = "UPDATE contact_folders SET count_unread = count_unread + ?, count_total = count_total + ?  WHERE sys_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Room's guard against running this blocking call from within a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // setTransactionSuccessful is only reached if the delete did not throw; otherwise
      // endTransaction rolls the change back.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Runs after endTransaction and even on failure, so the cached statement is always returned
      // for the next caller.
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<Folder> folders) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure part way through leaves none of
      // it. An empty list writes nothing.
      this.folderInsertionAdapter.insert(folders);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteById(String name) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByNameStatement.acquire();
    // In SQL, sys_name = NULL matches no row, so a null name deletes nothing.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteByNameStatement.release(_stmt);
    }
  }

  @Override
  public void rename(String sysName, String folderName) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateNameStatement.acquire();
    // The SQL's first placeholder is the new folder_name and the second is sys_name, the reverse
    // of the argument order, so the bind slots are swapped to match.
    if (folderName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, folderName);
    }
    if (sysName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, sysName);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateNameStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<Folder> getFolder(String sysName) {
    final String _sql = "SELECT * FROM contact_folders WHERE sys_name = ?";
    // Borrows a pooled query object with room for one argument. It is bound once here and reused
    // for every refresh of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (sysName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sysName);
    }
    // The tracker re-runs the callable whenever contact_folders is invalidated while the LiveData
    // is observed; false means the query is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"contact_folders"}, false, new Callable<Folder>() {
      @Override
      public Folder call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfSystemName = CursorUtil.getColumnIndexOrThrow(_cursor, "sys_name");
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
          final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_total");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_unread");
          final Folder _result;
          // Only the first matching row is read. With no match the LiveData emits null.
          if(_cursor.moveToFirst()) {
            final String _tmpSystemName;
            _tmpSystemName = _cursor.getString(_cursorIndexOfSystemName);
            final String _tmpFolderName;
            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            final Integer _tmpTotalCount;
            // getInt would turn NULL into 0, so NULL is checked first and kept as null.
            if (_cursor.isNull(_cursorIndexOfTotalCount)) {
              _tmpTotalCount = null;
            } else {
              _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
            }
            final Integer _tmpUnreadCount;
            if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
              _tmpUnreadCount = null;
            } else {
              _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            }
            _result = new Folder(_tmpSystemName,_tmpFolderName,_tmpTotalCount,_tmpUnreadCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is re-executed on each refresh, so it can only go back to the pool once
      // the callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Folder>> getAllFolders() {
    final String _sql = "SELECT * FROM contact_folders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"contact_folders"}, false, new Callable<List<Folder>>() {
      @Override
      public List<Folder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfSystemName = CursorUtil.getColumnIndexOrThrow(_cursor, "sys_name");
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
          final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_total");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_unread");
          // Sized from the row count so the list does not grow during the loop.
          final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Folder _item;
            final String _tmpSystemName;
            _tmpSystemName = _cursor.getString(_cursorIndexOfSystemName);
            final String _tmpFolderName;
            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            final Integer _tmpTotalCount;
            if (_cursor.isNull(_cursorIndexOfTotalCount)) {
              _tmpTotalCount = null;
            } else {
              _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
            }
            final Integer _tmpUnreadCount;
            if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
              _tmpUnreadCount = null;
            } else {
              _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            }
            _item = new Folder(_tmpSystemName,_tmpFolderName,_tmpTotalCount,_tmpUnreadCount);
            _result.add(_item);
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

  @Override
  void syncFolder(String systemName, int unreadDelta, int totalDelta) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateCountsStatement.acquire();
    int _argIndex = 1;
    // Slots follow the SQL order: unread delta first, total delta second, then the folder's
    // sys_name.
    _stmt.bindLong(_argIndex, unreadDelta);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, totalDelta);
    _argIndex = 3;
    if (systemName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, systemName);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateCountsStatement.release(_stmt);
    }
  }
}
