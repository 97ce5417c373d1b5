/*
 * Creates, seeds and drops the SQLite counters table, which holds one integer count per named
 * type. createTable runs the create statement, then inserts five fixed rows with ids 1 to 5 for
 * messages, guests, notifications, cash and bonus, each starting at zero. dropTable removes the
 * table, and columns lists the column names in table order.
 */
package ru.quavinia.android.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CountersTable {

    public static final String[] columns =
            new String[] { "_id", "type", "count" };

    public static void createTable(SQLiteDatabase db) {
        String query = "create table if not exists counters(_id integer, type text, count integer);";
        Log.d("CountersTable", String.format("Create table: %s", query));
        db.execSQL(query);
        Log.d("CountersTable", String.format("Populate table: %s", "counters"));
        // One ContentValues object is reused for all five inserts. Each put overwrites the same
        // three keys, so every row gets the values set just before its insert.
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("type", "messages");
        values.put("count", 0);
        db.insert("counters", null, values);
        values.put("_id", 2);
        values.put("type", "guests");
        values.put("count", 0);
        db.insert("counters", null, values);
        values.put("_id", 3);
        values.put("type", "notifications");
        values.put("count", 0);
        db.insert("counters", null, values);
        values.put("_id", 4);
        values.put("type", "cash");
        values.put("count", 0);
        db.insert("counters", null, values);
        values.put("_id", 5);
        values.put("type", "bonus");
        values.put("count", 0);
        db.insert("counters", null, values);
    }

    public static void dropTable(SQLiteDatabase db) {
        String query = "drop table if exists counters";
        Log.d("CountersTable", String.format("Drop table: %s", "counters"));
        db.execSQL(String.format(query));
    }
}
