/*
 * Keeps one table, user_info, in the SQLite file user_info.db and serves it through the content
 * provider calls. The uri each call receives is ignored: every query, insert, update and delete
 * runs on that one table with the caller's projection, selection and values. Cursors from query
 * are registered on contentUri and every write notifies contentUri, so open cursors and observers
 * hear of each write, even one that changed no row.
 */
package ru.quavinia.android.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ru.quavinia.android.database.tables.UserInfoTable;

/**
 * The signed-in user's key/value rows (UserInfoTable: name, place, suggest_up, suggest_vip,
 * avatar) that the oldest screens read and mark: the login link's raise resets "place" and
 * "suggest_up", a deleted photo marks "avatar". Observers of contentUri hear each change.
 */
public class UserInfoContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dating.mylove.userinfo";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/user_info");

    /**
     * Built in onCreate, but the database file is opened only by the first getReadableDatabase or
     * getWritableDatabase call, so a failure to open shows up in the first query or write, not at
     * startup.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "user_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                UserInfoTable.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any change of the version number discards every stored row and starts an empty
                // table; nothing is migrated.
                UserInfoTable.dropTable(db);
                UserInfoTable.createTable(db);
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query("user_info", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.dating.mylove.user_info";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("user_info", null, values);
        getContext().getContentResolver().notifyChange(contentUri, null);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so the returned uri
        // then ends in -1, and the change is announced either way.
        return Uri.withAppendedPath(contentUri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int rows = helper.getWritableDatabase().delete("user_info", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().update("user_info", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return rows;
    }
}
