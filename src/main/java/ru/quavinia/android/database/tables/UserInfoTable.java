/*
 * Creates, seeds and drops the SQLite user_info table, a key-value store in which each row pairs a
 * type name with a text value. createTable inserts five fixed rows with ids 1 to 5 for name,
 * place, suggest_up, suggest_vip and avatar, and dropTable removes the table.
 */
package ru.quavinia.android.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserInfoTable {

    public static String[] columns =
            new String[] { "_id", "type", "value" };

    public static void createTable(SQLiteDatabase db) {
        String query = "create table if not exists user_info(_id integer, type text, value text);";
        Log.d("UserInfoTable", String.format("Create table: %s", query));
        db.execSQL(query);
        Log.d("UserInfoTable", String.format("Populate table: %s", "user_info"));
        // A single ContentValues is refilled before each insert, and all three keys are
        // overwritten each time.
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("type", "name");
        values.put("value", "");
        db.insert("user_info", null, values);
        values.put("_id", 2);
        values.put("type", "place");
        values.put("value", "");
        db.insert("user_info", null, values);
        values.put("_id", 3);
        values.put("type", "suggest_up");
        // Flag-like entries store booleans as the string false, not as integers, because the value
        // column is text, so readers compare strings.
        values.put("value", "false");
        db.insert("user_info", null, values);
        values.put("_id", 4);
        values.put("type", "suggest_vip");
        values.put("value", "false");
        db.insert("user_info", null, values);
        values.put("_id", 5);
        values.put("type", "avatar");
        values.put("value", "");
        db.insert("user_info", null, values);
    }

    public static void dropTable(SQLiteDatabase db) {
        String query = "drop table if exists user_info";
        Log.d("UserInfoTable", String.format("Drop table: %s", "user_info"));
        db.execSQL(String.format(query));
    }
}
