package ru.quavinia.android.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class MyLoveDatabase extends RoomDatabase {

    public abstract UserInfoDao getUserInfoDao();

    public abstract CounterDao counterDao();

    private static volatile MyLoveDatabase instance = null;

    public static MyLoveDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyLoveDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MyLoveDatabase.class, "love.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
