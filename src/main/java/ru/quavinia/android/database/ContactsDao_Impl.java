/*
 * Stores and reads contacts, each contact's last message and the contact's folder memberships in
 * SQLite through Room. Inserts go through entity adapters that use INSERT OR REPLACE. Single-row
 * updates and deletes go through prebuilt shared statements, which execute binds and runs in a
 * transaction. Reads either query once or return LiveData and paged sources that run again when
 * the tables they name change. readContact and readLastMessage turn cursor rows into objects by
 * column name, so the same readers serve both the single-table queries and the folder join. The
 * three composite operations at the end wrap the superclass's steps in one outer transaction, so
 * those steps commit or roll back together.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;

/**
 * Room-style implementation of ContactsDao over three tables: contacts, last_messages (one row per
 * contact) and folders_contacts (one row per folder membership). Every value goes to SQLite as a
 * bound parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactsDao_Impl extends ContactsDao {
  // The Room database that every statement, query and transaction here runs against. The
  // invalidation tracking behind the LiveData and paged reads also comes from it.
  private final RoomDatabase database;

  // Converts avatar Uris to and from the text stored in avatar_100 and avatar_180.
  private final UriConverter uriConverter = new UriConverter();

  // Turns string lists into JSON text and back, for the contacts state column and the
  // last_messages bits column.
  private final ListOfStringConverter listConverter = new ListOfStringConverter();

  // Writes a whole Contact row. A row that clashes with an existing key is replaced instead of
  // being rejected.
  private final EntityInsertionAdapter<Contact> insertionAdapterOfContact;

  private final EntityInsertionAdapter<LastMessage> insertionAdapterOfLastMessage;

  private final EntityInsertionAdapter<FoldersContacts> insertionAdapterOfFoldersContacts;

  // Each shared statement below is compiled from its SQL once, then acquired and released around
  // every execute call. The SQL for each is set in the constructor.
  private final SharedSQLiteStatement updateUnreadCountStatement;

  private final SharedSQLiteStatement updateFolderNameStatement;

  private final SharedSQLiteStatement setStatusStatement;

  private final SharedSQLiteStatement updateContactNameStatement;

  private final SharedSQLiteStatement updateFlagStatement;

  private final SharedSQLiteStatement updateOrderStatement;

  private final SharedSQLiteStatement deleteContactStatement;

  private final SharedSQLiteStatement deleteFolderContactsStatement;

  private final SharedSQLiteStatement deleteByFolderStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement updateFolderContactStatement;

  private final SharedSQLiteStatement updateContactValueStatement;

  private final SharedSQLiteStatement updateContactFolderStatement;

  private final SharedSQLiteStatement deleteAllContactsStatement;

  private final SharedSQLiteStatement deleteAllFolderContactsStatement;

  public ContactsDao_Impl(RoomDatabase database) {
    this.database = database;
    // Bind indexes 1 to 15 follow the column order in the INSERT text, so adding or moving a
    // column means changing both together.
    this.insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `contacts` (`login`,`name`,`age`,`sex`,`state`,`is_online`,`city`,`count_unread`,`avatar_100`,`avatar_180`,`deleted_allow_mail`,`rank`,`feedback`,`sys_name`,`moderated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Nullable fields go through bindString and bindLong, so a null becomes SQL NULL.
        // deleted_allow_mail and moderated are primitive booleans and are always stored as 1 or 0.
        bindString(stmt, 1, value.getLogin());
        bindString(stmt, 2, value.getName());
        // The Integer is widened to Long so that bindLong can tell null apart from a value. For
        // example, age 30 binds as 30 and a null age binds as NULL.
        bindLong(stmt, 3, value.getAge() == null ? null : (long) value.getAge());
        bindString(stmt, 4, value.getSex());
        // The state list is stored as JSON text, and whatever toJson returns, null included, goes
        // through bindString.
        bindString(stmt, 5, listConverter.toJson(value.getState()));
        // A Boolean maps to 1, 0 or NULL, so the column keeps three states.
        bindLong(stmt, 6, value.getOnline() == null ? null : (value.getOnline() ? 1L : 0L));
        bindString(stmt, 7, value.getCity());
        bindLong(stmt, 8, value.getCountUnread() == null ? null : (long) value.getCountUnread());
        bindString(stmt, 9, uriConverter.uriToString(value.getAvatar100()));
        bindString(stmt, 10, uriConverter.uriToString(value.getAvatar180()));
        stmt.bindLong(11, value.isDeletedAllowMail() ? 1 : 0);
        bindLong(stmt, 12, value.getRank() == null ? null : (long) value.getRank());
        bindString(stmt, 13, value.getFeedback());
        bindString(stmt, 14, value.getSysName());
        stmt.bindLong(15, value.isModerated() ? 1 : 0);
      }
    };
    this.insertionAdapterOfLastMessage = new EntityInsertionAdapter<LastMessage>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `last_messages` (`contact`,`muid`,`text`,`bits`,`read`,`date`,`mine`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastMessage value) {
        bindString(stmt, 1, value.contact);
        bindLong(stmt, 2, value.getMuid());
        bindString(stmt, 3, value.getText());
        bindString(stmt, 4, listConverter.toJson(value.getBits()));
        bindLong(stmt, 5, value.isRead() == null ? null : (value.isRead() ? 1L : 0L));
        // The date is stored as the value DateConverter.toTimestamp returns for it, and
        // readLastMessage turns it back with DateConverter.toDate.
        bindLong(stmt, 6, DateConverter.toTimestamp(value.getDate()));
        stmt.bindLong(7, value.isMine() ? 1 : 0);
      }
    };
    this.insertionAdapterOfFoldersContacts = new EntityInsertionAdapter<FoldersContacts>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `folders_contacts` (`folder_name`,`login`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FoldersContacts value) {
        bindString(stmt, 1, value.folderName);
        bindString(stmt, 2, value.login);
      }
    };
    // The placeholder order is value first and login second, so callers pass arguments to execute
    // in that order and not in their own parameter order.
    this.updateUnreadCountStatement = statement(database, "UPDATE contacts SET count_unread = ? WHERE login = ?");
    // With UPDATE OR REPLACE, if the new folder_name clashes with a uniqueness constraint, SQLite
    // deletes the clashing row instead of failing the update.
    this.updateFolderNameStatement = statement(database, "UPDATE OR REPLACE folders_contacts SET folder_name = ? WHERE rowid = ?");
    this.setStatusStatement = statement(database, "UPDATE last_messages SET `read` = ? WHERE contact = ?");
    this.updateContactNameStatement = statement(database, "UPDATE contacts SET name = ? WHERE login = ?");
    this.updateFlagStatement = statement(database, "UPDATE contacts SET is_online = ? WHERE login = ?");
    this.updateOrderStatement = statement(database, "UPDATE contacts SET rank = ? WHERE login = ?");
    this.deleteContactStatement = statement(database, "DELETE FROM contacts WHERE login = ?");
    this.deleteFolderContactsStatement = statement(database, "DELETE FROM folders_contacts WHERE folder_name = ?");
    // The subquery reads folders_contacts, so this must run before deleteFolderContactsStatement
    // for the same folder. In the other order it finds no logins and deletes no contacts. It
    // leaves the membership rows in place.
    this.deleteByFolderStatement = statement(database, "DELETE FROM contacts WHERE login IN (SELECT login FROM folders_contacts WHERE folder_name = ?)");
    this.deleteByIdStatement = statement(database, "DELETE FROM folders_contacts WHERE login = ?");
    // The same OR REPLACE rule as above, matched by login, so every membership row for that login
    // gets the new folder.
    this.updateFolderContactStatement = statement(database, "UPDATE OR REPLACE folders_contacts SET folder_name = ? WHERE login = ?");
    this.updateContactValueStatement = statement(database, "UPDATE contacts SET feedback = ? WHERE login = ?");
    // Sets the text of the last_messages row that has the given muid.
    this.updateContactFolderStatement = statement(database, "UPDATE last_messages SET text = ? WHERE muid = ?");
    this.deleteAllContactsStatement = statement(database, "DELETE FROM contacts");
    this.deleteAllFolderContactsStatement = statement(database, "DELETE FROM folders_contacts");
  }

  // Wraps fixed SQL in a SharedSQLiteStatement, whose acquire hands back one compiled statement
  // that is reused across calls.
  private static SharedSQLiteStatement statement(RoomDatabase database, final String query) {
    return new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return query;
      }
    };
  }

  // Android's bindString rejects null, so a null value has to be bound as NULL explicitly.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // Maps true to 1, false to 0 and null to null, which execute then binds as NULL.
  private static Long toLong(Boolean value) {
    return value == null ? null : (value ? 1L : 0L);
  }

  /** Runs one shared UPDATE/DELETE with its arguments (String, Long or null) in a transaction. */
  private void execute(SharedSQLiteStatement statement, Object... args) {
    // Fails at once if a suspending Room transaction is active on this thread, where blocking
    // calls like this one are not allowed.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    // Each argument is bound by its runtime type, so an Integer or Boolean passed directly would
    // fall to the else branch and bind as NULL. Callers convert first. For example,
    // updateUnreadCount("ann", 3) passes (3L, "ann"), which binds ?1 = 3 and ?2 = 'ann'.
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof String) {
        _stmt.bindString(i + 1, (String) args[i]);
      } else if (args[i] instanceof Long) {
        _stmt.bindLong(i + 1, (Long) args[i]);
      } else {
        _stmt.bindNull(i + 1);
      }
    }
    // The transaction opens after binding. If executeUpdateDelete throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the change back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Every acquire must be matched by a release, so the shared compiled statement can be handed
      // out again. Doing it in finally covers failures too.
      statement.release(_stmt);
    }
  }

  // Runs the given adapter insert inside one transaction, so a list insert is all or nothing.
  private void insert(Runnable insertion) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertion.run();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Acquires a pooled one-argument query and binds either the string or NULL. The caller owns the
  // result and must release it: right after the cursor closes, or for LiveData, when the callable
  // is finalized.
  private static RoomSQLiteQuery query(String sql, String arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, arg);
    }
    return _statement;
  }

  // Looks up every column by name, so the cursor may hold extra columns in any order, as in the
  // folder join. A missing column makes getColumnIndexOrThrow throw. Only the current row is read,
  // and the cursor is not moved.
  private Contact readContact(Cursor cursor) {
    final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(cursor, "login");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(cursor, "age");
    final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(cursor, "sex");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
    final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(cursor, "city");
    final int _cursorIndexOfCountUnread = CursorUtil.getColumnIndexOrThrow(cursor, "count_unread");
    final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_100");
    final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_180");
    final int _cursorIndexOfDeletedAllowMail = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_allow_mail");
    final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
    final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(cursor, "feedback");
    final int _cursorIndexOfSysName = CursorUtil.getColumnIndexOrThrow(cursor, "sys_name");
    final int _cursorIndexOfModerated = CursorUtil.getColumnIndexOrThrow(cursor, "moderated");
    // Nullable numeric and boolean columns are checked with isNull first, because getInt cannot
    // return null and would hide the difference between no value and zero.
    final Integer _tmpAge = cursor.isNull(_cursorIndexOfAge) ? null : cursor.getInt(_cursorIndexOfAge);
    final Boolean _tmpOnline = cursor.isNull(_cursorIndexOfOnline) ? null : cursor.getInt(_cursorIndexOfOnline) != 0;
    final Integer _tmpCountUnread = cursor.isNull(_cursorIndexOfCountUnread) ? null : cursor.getInt(_cursorIndexOfCountUnread);
    final Integer _tmpRank = cursor.isNull(_cursorIndexOfRank) ? null : cursor.getInt(_cursorIndexOfRank);
    return new Contact(cursor.getString(_cursorIndexOfLogin), cursor.getString(_cursorIndexOfName), _tmpAge,
        cursor.getString(_cursorIndexOfSex), listConverter.fromJson(cursor.getString(_cursorIndexOfState)), _tmpOnline,
        cursor.getString(_cursorIndexOfCity), _tmpCountUnread,
        uriConverter.stringToUri(cursor.getString(_cursorIndexOfAvatar100)),
        uriConverter.stringToUri(cursor.getString(_cursorIndexOfAvatar180)),
        cursor.getInt(_cursorIndexOfDeletedAllowMail) != 0, _tmpRank, cursor.getString(_cursorIndexOfFeedback),
        cursor.getString(_cursorIndexOfSysName), cursor.getInt(_cursorIndexOfModerated) != 0);
  }

  /** A contact without a last_messages row (LEFT JOIN gives NULL contact) reads as null. */
  private LastMessage readLastMessage(Cursor cursor) {
    final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(cursor, "contact");
    if (cursor.isNull(_cursorIndexOfContact)) {
      return null;
    }
    // The columns after contact are looked up only when a message is present.
    final int _cursorIndexOfMuid = CursorUtil.getColumnIndexOrThrow(cursor, "muid");
    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
    final int _cursorIndexOfBits = CursorUtil.getColumnIndexOrThrow(cursor, "bits");
    final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(cursor, "read");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
    final int _cursorIndexOfMine = CursorUtil.getColumnIndexOrThrow(cursor, "mine");
    // muid, read and date keep NULL as null. mine is read with getInt, so it always becomes true
    // or false.
    final Long _tmpMuid = cursor.isNull(_cursorIndexOfMuid) ? null : cursor.getLong(_cursorIndexOfMuid);
    final Boolean _tmpRead = cursor.isNull(_cursorIndexOfRead) ? null : cursor.getInt(_cursorIndexOfRead) != 0;
    final Long _tmpDate = cursor.isNull(_cursorIndexOfDate) ? null : cursor.getLong(_cursorIndexOfDate);
    return new LastMessage(cursor.getString(_cursorIndexOfContact), _tmpMuid, cursor.getString(_cursorIndexOfText),
        listConverter.fromJson(cursor.getString(_cursorIndexOfBits)), _tmpRead, DateConverter.toDate(_tmpDate),
        cursor.getInt(_cursorIndexOfMine) != 0);
  }

  @Override
  public long insertContact(Contact contact) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite rowid of the written row. The value is returned from
      // inside try, and finally still ends the transaction after it was marked successful.
      long _result = insertionAdapterOfContact.insertAndReturnId(contact);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  void insertContacts(List<Contact> contacts) {
    // The adapter's list insert writes each element inside the single transaction opened by
    // insert.
    insert(() -> insertionAdapterOfContact.insert(contacts));
  }

  @Override
  public void insertLastMessage(LastMessage lastMessage) {
    insert(() -> insertionAdapterOfLastMessage.insert(lastMessage));
  }

  @Override
  public void insertLastMessages(List<LastMessage> lastMessage) {
    insert(() -> insertionAdapterOfLastMessage.insert(lastMessage));
  }

  @Override
  public void insertFolderContact(FoldersContacts folderContact) {
    insert(() -> insertionAdapterOfFoldersContacts.insert(folderContact));
  }

  @Override
  public void insertFolderContacts(List<FoldersContacts> folders) {
    insert(() -> insertionAdapterOfFoldersContacts.insert(folders));
  }

  @Override
  public LiveData<Contact> getContactLiveData(String id) {
    final RoomSQLiteQuery _statement = query("SELECT * FROM contacts WHERE login = ?", id);
    // Room runs the callable again whenever the contacts table changes while the LiveData is
    // observed, and emits null when no row matches the login. The false flag means the query is
    // not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"contacts"}, false, new Callable<Contact>() {
      @Override
      public Contact call() throws Exception {
        // The statement is bound once with id and reused on every rerun, so it is released in
        // finalize below and not after each query.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readContact(_cursor) : null;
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
  public Contact getContact(String login) {
    final RoomSQLiteQuery _statement = query("SELECT * FROM contacts WHERE login = ?", login);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // moveToFirst is false on an empty result, which gives null. With more than one match, only
      // the first row is read.
      return _cursor.moveToFirst() ? readContact(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, ContactAndLastMessage> getPagedByFolder(String folderName) {
    // The contacts of one folder with their last message (if any), the latest conversation first.
    final RoomSQLiteQuery _statement = query("SELECT c.*, m.`contact`, m.`muid`, m.`text`, m.`bits`, m.`read`, m.`date`, m.`mine` FROM contacts c INNER JOIN folders_contacts f ON f.login = c.login LEFT JOIN last_messages m ON m.contact = c.login WHERE f.folder_name = ? ORDER BY m.`date` DESC", folderName);
    return new DataSource.Factory<Integer, ContactAndLastMessage>() {
      @Override
      public LimitOffsetDataSource<ContactAndLastMessage> create() {
        // LimitOffsetDataSource pages the query with LIMIT and OFFSET and invalidates itself when
        // any of the three named tables changes. The factory then builds a new source over the
        // same bound statement.
        return new LimitOffsetDataSource<ContactAndLastMessage>(database, _statement, false, "contacts", "folders_contacts", "last_messages") {
          @Override
          protected List<ContactAndLastMessage> convertRows(Cursor cursor) {
            // Each row yields one pair. A contact without a message gets a null lastMessage
            // through readLastMessage.
            final List<ContactAndLastMessage> _res = new ArrayList<ContactAndLastMessage>(cursor.getCount());
            while (cursor.moveToNext()) {
              final ContactAndLastMessage _item = new ContactAndLastMessage();
              _item.contact = readContact(cursor);
              _item.lastMessage = readLastMessage(cursor);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  @Override
  public LastMessage getLastMessage(String contactLogin) {
    final RoomSQLiteQuery _statement = query("SELECT * FROM last_messages WHERE contact = ?", contactLogin);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Reads only the first row, by column name.
      return _cursor.moveToFirst() ? readLastMessage(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // SUM gives NULL when no contact is in the folder, and also when every matching count_unread is
  // NULL.
  private static final String UNREAD_SQL = "SELECT SUM(c.count_unread) FROM contacts c INNER JOIN folders_contacts f ON f.login = c.login WHERE f.folder_name = ?";

  @Override
  public Integer countUnread(String folderName) {
    final RoomSQLiteQuery _statement = query(UNREAD_SQL, folderName);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Example: counts of 2, NULL and 5 in the folder sum to 7. An empty folder sums to NULL, and
      // the method returns null, not 0.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getUnreadLiveData(String folderName) {
    final RoomSQLiteQuery _statement = query(UNREAD_SQL, folderName);
    // Watches both tables, because the sum changes when a count changes and when a membership
    // moves a contact into or out of the folder. last_messages is not watched.
    return database.getInvalidationTracker().createLiveData(new String[]{"contacts", "folders_contacts"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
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
  FoldersContacts findFolderContact(String login) {
    // LIMIT 1 returns a single membership even if the login sits in several folders. With no ORDER
    // BY, SQLite chooses which one.
    final RoomSQLiteQuery _statement = query("SELECT * FROM folders_contacts WHERE login = ? LIMIT 1", login);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new FoldersContacts(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "login")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateUnreadCount(String login, Integer count) {
    // The Integer count is widened to Long before execute, because execute binds only String and
    // Long values as numbers or text.
    execute(updateUnreadCountStatement, count == null ? null : (long) count, login);
  }

  @Override
  public void updateFolderName(long id, String folderName) {
    // folderName binds first and the rowid second, matching the SET and WHERE placeholders. The
    // long is boxed to Long, so it goes through bindLong.
    execute(updateFolderNameStatement, folderName, id);
  }

  @Override
  public void setStatus(String login, Boolean status) {
    // toLong turns status into 1, 0 or null for the read column of the contact's last_messages
    // row.
    execute(setStatusStatement, toLong(status), login);
  }

  @Override
  public void updateContactName(String login, String name) {
    execute(updateContactNameStatement, name, login);
  }

  @Override
  public void updateFlag(String login, Boolean flag) {
    execute(updateFlagStatement, toLong(flag), login);
  }

  @Override
  public void updateOrder(String login, Integer order) {
    execute(updateOrderStatement, order == null ? null : (long) order, login);
  }

  @Override
  public void deleteContact(String login) {
    // This statement touches only the contacts table.
    execute(deleteContactStatement, login);
  }

  @Override
  public void deleteFolderContacts(String folderName) {
    execute(deleteFolderContactsStatement, folderName);
  }

  @Override
  public void deleteByFolder(String folderName) {
    execute(deleteByFolderStatement, folderName);
  }

  @Override
  public void deleteById(String login) {
    // Removes every folder membership for the login. The contacts row stays.
    execute(deleteByIdStatement, login);
  }

  @Override
  void updateFolderContact(String login, String folderName) {
    execute(updateFolderContactStatement, folderName, login);
  }

  @Override
  public void updateContactValue(String login, String value) {
    execute(updateContactValueStatement, value, login);
  }

  @Override
  public void updateContactFolder(long muid, String text) {
    // text binds first and muid second.
    execute(updateContactFolderStatement, text, muid);
  }

  @Override
  void deleteAllContacts() {
    // There are no arguments, so nothing is bound and the whole table is cleared.
    execute(deleteAllContactsStatement);
  }

  @Override
  void deleteAllFolderContacts() {
    execute(deleteAllFolderContactsStatement);
  }

  @Override
  public void moveToFolder(String login, String folderName) {
    // One outer transaction surrounds the superclass's steps. The transactions opened by execute
    // and insert nest inside it, so if any step throws, setTransactionSuccessful is skipped and
    // all the steps roll back together.
    database.beginTransaction();
    try {
      super.moveToFolder(login, folderName);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void addContacts(List<Contact> contacts, String folderName) {
    // Uses the same nesting as moveToFolder, so everything the superclass writes here commits
    // together or not at all.
    database.beginTransaction();
    try {
      super.addContacts(contacts, folderName);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // Uses the same single transaction, so a clear that fails partway leaves the tables as they
    // were.
    database.beginTransaction();
    try {
      super.clearAll();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
