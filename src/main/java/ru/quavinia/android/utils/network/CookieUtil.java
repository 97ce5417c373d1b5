/*
 * Builds cookie strings from the WebView's CookieManager and from the session kept in
 * AppPreferences. It gives them in three shapes: "&"-joined pairs for a query string, a ";
 * "-joined Cookie header, and an encoded query for the reauth page. Each method reads the stored
 * values when it is called, so a session saved later is used at once. The mlsid and muid names are
 * fixed here, and empty stored values are left out rather than sent blank.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

public class CookieUtil {

    /** The WebView's cookies for the url as "name=value&name2=value2", for a query string. */
    public static String getCookieString(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        // Having no cookies for that url gives an empty string.
        if (TextUtils.isEmpty(cookies)) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        // For example, "a=1; b=2" becomes "a=1&b=2", and the values are passed through without
        // re-encoding.
        for (String cookie : cookies.split(";")) {
            parts.add(cookie.trim());
        }
        return TextUtils.join("&", parts);
    }

    /** The debug cookies stored in the settings, joined with "&". */
    public static String buildAuthCookie() {
        AppPreferences preferences = AppPreferences.getInstance();
        List<String> cookies = new ArrayList<>();
        // The entry is left out when no session name is stored.
        if (!TextUtils.isEmpty(preferences.getXdebugSession())) {
            cookies.add("XDEBUG_SESSION=" + preferences.getXdebugSession());
        }
        Pair<String, String> debugCookie = preferences.getDebugCookie();
        if (debugCookie != null) {
            cookies.add(debugCookie.first + "=" + debugCookie.second);
        }
        // With neither cookie stored, the result is an empty string.
        return TextUtils.join("&", cookies);
    }

    /** Whether a session is stored. */
    public static boolean hasCredentials(AppPreferences preferences) {
        // Either the token or the mlsid alone is enough to return true.
        return !TextUtils.isEmpty(preferences.getAuthToken()) || !TextUtils.isEmpty(preferences.getMlsid());
    }

    /** The Cookie header of a DataDroid request: the session cookie and the muid. */
    public static String buildCookie(String cookie, String muid) {
        List<String> cookies = new ArrayList<>();
        if (!TextUtils.isEmpty(cookie)) {
            cookies.add("mlsid=" + cookie);
        }
        if (!TextUtils.isEmpty(muid)) {
            cookies.add("muid=" + muid);
        }
        // For example, buildCookie("abc", "u1") gives "mlsid=abc; muid=u1", and with only a muid
        // the header is just "muid=u1".
        return TextUtils.join("; ", cookies);
    }

    /** The Cookie header of the app's own requests: the stored session. */
    public static String getCookies() {
        AppPreferences preferences = AppPreferences.getInstance();
        return buildCookie(preferences.getCookie(), preferences.getMuid());
    }

    /** The stored session as the query of the site's reauth page, with the path to go on to. */
    public static String buildCookieQuery(String path) {
        AppPreferences preferences = AppPreferences.getInstance();
        android.net.Uri.Builder query = new android.net.Uri.Builder();
        if (!TextUtils.isEmpty(preferences.getCookie())) {
            query.appendQueryParameter("mlsid", preferences.getCookie());
        }
        if (!TextUtils.isEmpty(preferences.getMuid())) {
            query.appendQueryParameter("muid", preferences.getMuid());
        }
        // url is always added last, and Uri.Builder encodes every name and value, so a path
        // "/chat" appears as url=%2Fchat.
        return query.appendQueryParameter("url", path).build().getEncodedQuery();
    }
}
