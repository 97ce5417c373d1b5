/*
 * Deprecated helper that reports whether a session is stored. It keeps AppPreferences in a static
 * field, so each new instance replaces the preferences used by all instances.
 */
package ru.quavinia.android.data;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;

@Deprecated
public class DataManager {
    private static AppPreferences appPreferences;

    public DataManager( AppPreferences preferences){
        appPreferences = preferences;
    }

    /** Whether a session is stored (CookieUtil.hasCredentials). */
    public boolean isLoggedIn() {
        return CookieUtil.hasCredentials(appPreferences);
    }
}
