/*
 * Creates and drops the SQLite folders table, whose rows hold an id, a name, a count stored as
 * text and an integer unread value, in the order listed by columns.
 */
package ru.quavinia.android.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MessagesFolderTable {

    public static String[] columns = new String[] { "_id",
            "name", "count",
            "unread" };

    public static void createTable(SQLiteDatabase db) {
        String query = "create table if not exists folders(_id integer, name text, count text, unread integer);";
        Log.d("MessagesFolderTable", String.format("Create table: %s", "folders"));
        db.execSQL(query);
    }

    public static void dropTable(SQLiteDatabase db) {
        String query = "drop table if exists folders";
        Log.d("MessagesFolderTable", String.format("Drop table: %s", "folders"));
        db.execSQL(String.format(query));
    }
}
