/*
 * Stores Story objects in the stories table and reads them back. Writes go through one reusable
 * insert-or-replace adapter and three shared update/delete statements, and each write runs in its
 * own transaction. Reads return LiveData that reruns its query whenever the stories table is
 * invalidated. Field-to-column conversion goes through the same helpers in both directions: pages
 * through listOfStoryPagesConverter, the image through uriConverter, the three dates through
 * DateConverter as Long values, and booleans as 1 or 0.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Story;
import ru.quavinia.android.vo.StoryPage;

public final class StoriesDao_Impl implements StoriesDao {
  private final RoomDatabase database;

  /**
   * Builds and binds the insert statement for each Story. It is created once in the constructor
   * and reused by every insert call.
   */
  private final EntityInsertionAdapter<Story> insertionAdapter;

  /**
   * These converters are held as instances because their methods are instance methods, while
   * DateConverter is called statically.
   */
  private final ListOfStoryPagesConverter listOfStoryPagesConverter = new ListOfStoryPagesConverter();

  private final UriConverter uriConverter = new UriConverter();

  /**
   * A shared compiled statement: acquire hands it out and release returns it, so every use pairs
   * the two with release in a finally block.
   */
  private final SharedSQLiteStatement updateLikedStatement;

  private final SharedSQLiteStatement updateReadedStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public StoriesDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Story>(database) {
      @Override
      public String createQuery() {
        // There are thirteen placeholders in the listed column order. If a row conflicts on a
        // unique or primary key, it is replaced instead of failing, so re-inserting a story
        // overwrites its stored readed and liked flags with the values in the passed object.
        return "INSERT OR REPLACE INTO `stories` (`id`,`title`,`is_dark`,`hits_count`,`likes_count`,`content`,`img`,`is_liked_by_my`,`readed`,`start_time`,`end_time`,`podcast`,`expire`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Story value) {
        // Positions are 1-based and follow the column list above. The id is a primitive and is
        // always bound, while nullable strings fall back to SQL NULL.
        stmt.bindLong(1, value.getStoryId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and the readers below treat any nonzero value as true.
        _tmp = value.getDark() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getHitsCount());
        stmt.bindLong(5, value.getLikesCount());
        // The page list becomes a single string. A null result is stored as SQL NULL rather than
        // as text.
        final String _tmp_1 = listOfStoryPagesConverter.toJson(value.getPages());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = uriConverter.uriToString(value.getImage());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.getLikedByMy() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getReaded() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        // A null timestamp is stored as NULL. Such a row can never satisfy getActiveStories,
        // because a comparison with NULL is never true.
        final Long _tmp_5 = DateConverter.toTimestamp(value.getStartTime());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_5);
        }
        final Long _tmp_6 = DateConverter.toTimestamp(value.getEndTime());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_6);
        }
        if (value.getPodcast() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPodcast());
        }
        // The expire column is filled from getDate. The readers restore it with setDate after
        // construction because the Story constructor has no parameter for it.
        final Long _tmp_7 = DateConverter.toTimestamp(value.getDate());
        if (_tmp_7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_7);
        }
      }
    };
    // setLiked binds the flag at position 1 and the id at position 2. Updating an id that has no
    // row changes nothing.
    this.updateLikedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE stories SET is_liked_by_my = ? WHERE id = ?";
        return _query;
      }
    };
    this.updateReadedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE stories SET readed = ? WHERE id = ?";
        return _query;
      }
    };
    // Removes every row of stories at once. It is used only by deleteAll.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stories";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Room's check that this blocking call is not made inside a suspending transaction. It runs
    // before any statement is acquired.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this call, endTransaction rolls the delete back, and that is what happens when
      // executeUpdateDelete throws.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Release sits in the finally block so that the shared statement is returned even when the
      // delete fails.
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insert(List<Story> stories) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any story leaves none of
      // them committed. An empty list writes no rows.
      insertionAdapter.insert(stories);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Stories whose start/end window contains the current time (in ms), unread ones first.
  @Override
  public LiveData<List<Story>> getActiveStories() {
    // strftime('%s','now') gives the current seconds, and multiplying by 1000 matches millisecond
    // columns. At 100 s, a story with start 50000 and end 150000 qualifies. Both bounds are
    // strict, so a start_time exactly equal to now is excluded. Within each readed group, a later
    // start_time comes first.
    final String _sql = "SELECT * FROM stories WHERE start_time < strftime('%s','now') * 1000 AND strftime('%s','now') * 1000 < end_time ORDER BY readed, start_time DESC";
    // This query has no arguments. The same acquired query object is rerun on every refresh and is
    // released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData calls call again whenever the invalidation tracker reports a change to stories.
    // The false argument means the query is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"stories"}, false, new Callable<List<Story>>() {
      @Override
      public List<Story> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so their order in SELECT * does not
          // matter. A missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
          final int _cursorIndexOfHitsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hits_count");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfLikedByMy = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked_by_my");
          final int _cursorIndexOfReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "readed");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfPodcast = CursorUtil.getColumnIndexOrThrow(_cursor, "podcast");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          // The list is sized from the row count. No matching rows gives an empty list, never
          // null.
          final List<Story> _result = new ArrayList<Story>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Story _item;
            final long _tmpStoryId;
            _tmpStoryId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpDark;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDark);
            _tmpDark = _tmp != 0;
            final int _tmpHitsCount;
            _tmpHitsCount = _cursor.getInt(_cursorIndexOfHitsCount);
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPages);
            final List<StoryPage> _tmpPages;
            _tmpPages = listOfStoryPagesConverter.fromJson(_tmp_1);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfImage);
            final Uri _tmpImage;
            _tmpImage = uriConverter.stringToUri(_tmp_2);
            final boolean _tmpLikedByMy;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfLikedByMy);
            _tmpLikedByMy = _tmp_3 != 0;
            final boolean _tmpReaded;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfReaded);
            _tmpReaded = _tmp_4 != 0;
            final Long _tmp_5;
            // isNull is checked first because getLong cannot express NULL. A null Long is handed
            // to DateConverter.toDate instead.
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Date _tmpStartTime;
            _tmpStartTime = DateConverter.toDate(_tmp_5);
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final Date _tmpEndTime;
            _tmpEndTime = DateConverter.toDate(_tmp_6);
            final String _tmpPodcast;
            _tmpPodcast = _cursor.getString(_cursorIndexOfPodcast);
            // The constructor takes twelve values. expire is not among them and is applied just
            // below.
            _item = new Story(_tmpStoryId,_tmpTitle,_tmpDark,_tmpHitsCount,_tmpLikesCount,_tmpPages,_tmpImage,_tmpLikedByMy,_tmpReaded,_tmpStartTime,_tmpEndTime,_tmpPodcast);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfDate);
            }
            _item.setDate(DateConverter.toDate(_tmp_7));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing the shared query only when the Callable is collected keeps it available for
        // every rerun of the LiveData.
        _statement.release();
      }
    });
  }

  @Override
  public void setReaded(long id, boolean readed) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateReadedStatement.acquire();
    // The flag goes to position 1 and the id to position 2, matching SET readed = ? WHERE id = ?.
    // For example, setReaded(7, true) binds 1 and then 7.
    int _argIndex = 1;
    final int _tmp;
    _tmp = readed ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateReadedStatement.release(_stmt);
    }
  }

  @Override
  public void setLiked(long id, boolean liked) {
    database.assertNotSuspendingTransaction();
    // This follows the same pattern as setReaded against is_liked_by_my. Binding happens before
    // the transaction begins, and the statement is released in finally even if the update throws.
    final SupportSQLiteStatement _stmt = updateLikedStatement.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = liked ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateLikedStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<Story> getStory(long id) {
    final String _sql = "SELECT * FROM stories WHERE id = ?";
    // The id is bound once here, so every rerun of this LiveData queries the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"stories"}, false, new Callable<Story>() {
      @Override
      public Story call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
          final int _cursorIndexOfHitsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hits_count");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfLikedByMy = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked_by_my");
          final int _cursorIndexOfReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "readed");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfPodcast = CursorUtil.getColumnIndexOrThrow(_cursor, "podcast");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final Story _result;
          // Only the first row is read. When nothing matches, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            final Story _tmp;
            final long _tmpStoryId;
            _tmpStoryId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpDark;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDark);
            _tmpDark = _tmp_1 != 0;
            final int _tmpHitsCount;
            _tmpHitsCount = _cursor.getInt(_cursorIndexOfHitsCount);
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPages);
            final List<StoryPage> _tmpPages;
            _tmpPages = listOfStoryPagesConverter.fromJson(_tmp_2);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImage);
            final Uri _tmpImage;
            _tmpImage = uriConverter.stringToUri(_tmp_3);
            final boolean _tmpLikedByMy;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfLikedByMy);
            _tmpLikedByMy = _tmp_4 != 0;
            final boolean _tmpReaded;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfReaded);
            _tmpReaded = _tmp_5 != 0;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Date _tmpStartTime;
            _tmpStartTime = DateConverter.toDate(_tmp_6);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final Date _tmpEndTime;
            _tmpEndTime = DateConverter.toDate(_tmp_7);
            final String _tmpPodcast;
            _tmpPodcast = _cursor.getString(_cursorIndexOfPodcast);
            _tmp = new Story(_tmpStoryId,_tmpTitle,_tmpDark,_tmpHitsCount,_tmpLikesCount,_tmpPages,_tmpImage,_tmpLikedByMy,_tmpReaded,_tmpStartTime,_tmpEndTime,_tmpPodcast);
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmp.setDate(DateConverter.toDate(_tmp_8));
            _result = _tmp;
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
