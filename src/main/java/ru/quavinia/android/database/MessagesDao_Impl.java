/*
 * Stores Message objects in the SQLite table messages and reads them back, mapping each field to a
 * column. Lists, parent messages and dates pass through ListOfStringConverter,
 * ParentMessageTypeConverter and DateConverter on the way in and out. Writes go through an INSERT
 * OR REPLACE adapter or one of six reusable statements; each statement is acquired, bound, run
 * inside a transaction and released in a finally block. getAll loads the whole table at once.
 * getMessages returns a paging factory whose data sources read one contact's rows, newest first.
 * The contact column is written from, and read back into, the message's extra info.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Message;

public final class MessagesDao_Impl extends MessagesDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Message> insertionAdapter;

  /**
   * Converts the bits list to and from the JSON text kept in the bits column; the insert adapter
   * and both read paths share this one instance.
   */
  private final ListOfStringConverter listConverter = new ListOfStringConverter();

  /**
   * Converts the parent to and from the JSON text in the parent column; a null parent becomes a
   * NULL column and back.
   */
  private final ParentMessageTypeConverter parentConverter = new ParentMessageTypeConverter();

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire; every
   * caller must release it so later calls can reuse the compiled statement.
   */
  private final SharedSQLiteStatement deleteByContactStatement;

  private final SharedSQLiteStatement deleteByMuidStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement updateTextStatement;

  private final SharedSQLiteStatement updateBitsStatement;

  private final SharedSQLiteStatement updateTmsReadStatement;

  public MessagesDao_Impl(RoomDatabase database) {
    this.database = database;
    // Binds one Message per execution; inserting a list reuses the same compiled statement for
    // every element. With OR REPLACE, a row that clashes with an existing one on a unique or
    // primary key replaces it instead of failing.
    this.insertionAdapter = new EntityInsertionAdapter<Message>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `messages` (`text`,`bits`,`tms_send`,`tms_read`,`tms_send_unix`,`sender`,`receiver`,`muid`,`contact`,`parent`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Every field is null-checked before binding because the platform's bindString rejects
        // null; a null field is stored as an explicit NULL.
        if (value.getText() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getText());
        }
        final String _tmp;
        _tmp = listConverter.toJson(value.getBits());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getSentDate());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getReadDate());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.getSentUnix() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSentUnix());
        }
        if (value.getSender() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSender());
        }
        if (value.getReceiver() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReceiver());
        }
        if (value.getMuid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getMuid());
        }
        // Parameter 9 fills the contact column, the ninth name in the column list, from the
        // message's extra info.
        if (value.getExtraInfo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtraInfo());
        }
        final String _tmp_3;
        _tmp_3 = parentConverter.toJson(value.getParent());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
      }
    };
    this.deleteByContactStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM messages WHERE contact=?";
        return query;
      }
    };
    this.deleteByMuidStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM messages WHERE muid=?";
        return query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM messages";
        return query;
      }
    };
    this.updateTextStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "UPDATE messages SET text = ? WHERE muid = ?";
        return query;
      }
    };
    this.updateBitsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "UPDATE messages SET bits = ? WHERE muid = ?";
        return query;
      }
    };
    this.updateTmsReadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Only rows that still lack a read time are touched, so a read time set earlier is never
        // overwritten.
        final String query = "UPDATE messages SET tms_read = ? WHERE contact = ? AND tms_read is null";
        return query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Every write below follows the same order: Room's guard, acquire, bind, begin, execute, mark
    // successful, then end and release in finally.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // If executeUpdateDelete throws, setTransactionSuccessful is skipped, so endTransaction
      // rolls the delete back; the finally block still returns the statement.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByLogin(String login) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByContactStatement.acquire();
    // A null login binds NULL, giving contact=NULL, which SQL never treats as true, so nothing is
    // deleted.
    if (login == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, login);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByContactStatement.release(_stmt);
    }
  }

  @Override
  public void deleteById(long muid) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByMuidStatement.acquire();
    // muid is a primitive long here, so there is no null case to bind.
    _stmt.bindLong(1, muid);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByMuidStatement.release(_stmt);
    }
  }

  @Override
  public void insert(Message message) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(message);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Message> messages) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is written in one transaction: if any row fails, none of the list is kept.
      // An empty list commits nothing.
      insertionAdapter.insert(messages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Sets tms_read to lastTime on every message for this contact whose tms_read is still NULL.
   * Example: a contact with three rows, two of them unread, gets lastTime on those two only. A
   * null lastTime binds NULL and leaves them unread; a null login matches no rows.
   */
  @Override
  public void updateSent(String login, Date lastTime) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateTmsReadStatement.acquire();
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(lastTime);
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    if (login == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, login);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateTmsReadStatement.release(_stmt);
    }
  }

  @Override
  public List<Message> getAll() {
    // Reads the entire table into memory; with no ORDER BY the rows come in whatever order SQLite
    // returns them.
    final String _sql = "SELECT * FROM messages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indices are looked up once before the loop; getColumnIndexOrThrow fails at once if
      // the result lacks any of these columns.
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfBits = CursorUtil.getColumnIndexOrThrow(_cursor, "bits");
      final int _cursorIndexOfSentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tms_send");
      final int _cursorIndexOfReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tms_read");
      final int _cursorIndexOfSentUnix = CursorUtil.getColumnIndexOrThrow(_cursor, "tms_send_unix");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfMuid = CursorUtil.getColumnIndexOrThrow(_cursor, "muid");
      final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      // The list is sized to the cursor's row count, so it never has to grow while it is filled.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final List<String> _tmpBits;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfBits);
        _tmpBits = listConverter.fromJson(_tmp);
        final Date _tmpSentDate;
        final Long _tmp_1;
        // getLong yields 0 for a NULL column, so this isNull check is what keeps a missing time as
        // null rather than 0.
        if (_cursor.isNull(_cursorIndexOfSentDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSentDate);
        }
        _tmpSentDate = DateConverter.toDate(_tmp_1);
        final Date _tmpReadDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfReadDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfReadDate);
        }
        _tmpReadDate = DateConverter.toDate(_tmp_2);
        final String _tmpSentUnix;
        _tmpSentUnix = _cursor.getString(_cursorIndexOfSentUnix);
        final String _tmpSender;
        _tmpSender = _cursor.getString(_cursorIndexOfSender);
        final String _tmpReceiver;
        _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
        final Long _tmpMuid;
        if (_cursor.isNull(_cursorIndexOfMuid)) {
          _tmpMuid = null;
        } else {
          _tmpMuid = _cursor.getLong(_cursorIndexOfMuid);
        }
        final Message.ParentMessage _tmpParent;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParent);
        _tmpParent = parentConverter.fromJson(_tmp_3);
        // The constructor takes no contact, so the contact column is copied into extra info just
        // after.
        _item = new Message(_tmpText,_tmpBits,_tmpSentDate,_tmpReadDate,_tmpSentUnix,_tmpSender,_tmpReceiver,_tmpMuid,_tmpParent);
        final String _tmpContact;
        _tmpContact = _cursor.getString(_cursorIndexOfExtraInfo);
        _item.setExtraInfo(_tmpContact);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is returned to RoomSQLiteQuery's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, Message> getMessages(String extraInfo) {
    // ORDER BY tms_send DESC puts the newest message first, so the first page holds the most
    // recent messages. A null extraInfo gives contact=NULL, which matches no rows.
    final String _sql = "SELECT * FROM messages WHERE contact=? ORDER BY tms_send DESC";
    // The query is acquired and bound once, and every data source the factory creates reuses this
    // same bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (extraInfo == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, extraInfo);
    }
    return new DataSource.Factory<Integer, Message>() {
      @Override
      public LimitOffsetDataSource<Message> create() {
        // LimitOffsetDataSource pages by adding LIMIT and OFFSET to the query. It watches the
        // messages table and invalidates itself on a change, so the pager calls create again for a
        // fresh source. The false argument means it opens no transaction of its own.
        return new LimitOffsetDataSource<Message>(database, _statement, false, "messages") {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            final int _cursorIndexOfBits = CursorUtil.getColumnIndexOrThrow(cursor, "bits");
            final int _cursorIndexOfSentDate = CursorUtil.getColumnIndexOrThrow(cursor, "tms_send");
            final int _cursorIndexOfReadDate = CursorUtil.getColumnIndexOrThrow(cursor, "tms_read");
            final int _cursorIndexOfSentUnix = CursorUtil.getColumnIndexOrThrow(cursor, "tms_send_unix");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(cursor, "sender");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(cursor, "receiver");
            final int _cursorIndexOfMuid = CursorUtil.getColumnIndexOrThrow(cursor, "muid");
            final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(cursor, "contact");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while (cursor.moveToNext()) {
              final Message _item;
              final String _tmpText;
              _tmpText = cursor.getString(_cursorIndexOfText);
              final List<String> _tmpBits;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfBits);
              _tmpBits = listConverter.fromJson(_tmp);
              final Date _tmpSentDate;
              final Long _tmp_1;
              if (cursor.isNull(_cursorIndexOfSentDate)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfSentDate);
              }
              _tmpSentDate = DateConverter.toDate(_tmp_1);
              final Date _tmpReadDate;
              final Long _tmp_2;
              if (cursor.isNull(_cursorIndexOfReadDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = cursor.getLong(_cursorIndexOfReadDate);
              }
              _tmpReadDate = DateConverter.toDate(_tmp_2);
              final String _tmpSentUnix;
              _tmpSentUnix = cursor.getString(_cursorIndexOfSentUnix);
              final String _tmpSender;
              _tmpSender = cursor.getString(_cursorIndexOfSender);
              final String _tmpReceiver;
              _tmpReceiver = cursor.getString(_cursorIndexOfReceiver);
              final Long _tmpMuid;
              if (cursor.isNull(_cursorIndexOfMuid)) {
                _tmpMuid = null;
              } else {
                _tmpMuid = cursor.getLong(_cursorIndexOfMuid);
              }
              final Message.ParentMessage _tmpParent;
              final String _tmp_3;
              _tmp_3 = cursor.getString(_cursorIndexOfParent);
              _tmpParent = parentConverter.fromJson(_tmp_3);
              _item = new Message(_tmpText,_tmpBits,_tmpSentDate,_tmpReadDate,_tmpSentUnix,_tmpSender,_tmpReceiver,_tmpMuid,_tmpParent);
              final String _tmpContact;
              _tmpContact = cursor.getString(_cursorIndexOfExtraInfo);
              _item.setExtraInfo(_tmpContact);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Overwrites the bits column of the row with this muid with text the caller has already turned
   * into JSON. A null muid matches no row.
   */
  @Override
  protected void updateTagsJson(Long muid, String bits) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateBitsStatement.acquire();
    if (bits == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, bits);
    }
    if (muid == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, muid);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateBitsStatement.release(_stmt);
    }
  }

  /**
   * Stores the second argument in the text column of the row with this muid. A null value stores
   * NULL, and a null muid matches nothing.
   */
  @Override
  public void updateText(Long muid, String tagsJson) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateTextStatement.acquire();
    if (tagsJson == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, tagsJson);
    }
    if (muid == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, muid);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateTextStatement.release(_stmt);
    }
  }
}
