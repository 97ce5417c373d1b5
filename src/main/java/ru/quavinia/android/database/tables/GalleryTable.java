/*
 * Creates and drops the SQLite gallery table of per-login avatar records. createTable first
 * creates the table with a unique _id, login and two avatar text columns. It then adds the integer
 * som column with a separate alter statement, so the finished table matches the five names in
 * columns.
 */
package ru.quavinia.android.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GalleryTable {

    public static final String[] columns = new String[] { "_id", "login",
            "avatar_100", "avatar_180", "som" };

    public static void createTable(SQLiteDatabase db) {
        String query = "create table if not exists gallery(_id integer UNIQUE, login text, avatar_100 text, avatar_180 text);";
        Log.d("GalleryTable", String.format("Create table: %s ", query));
        db.execSQL(query);
        Log.d("GalleryTable", String.format("Add column to table: %s ", query));
        db.execSQL(String
                .format("alter table %s add column %s integer", "gallery", "som"));
    }

    public static void dropTable(SQLiteDatabase db) {
        String query = "drop table if exists gallery";
        Log.d("GalleryTable", String.format("Drop table: %s", "gallery"));
        db.execSQL(String.format(query));
    }
}
