package ru.quavinia.android.data;

import ru.quavinia.android.utils.AppPreferences;

@Deprecated
public class DataManager {
    private static AppPreferences appPreferences;

    public DataManager( AppPreferences preferences){
        appPreferences = preferences;
    }
}
