package ru.quavinia.android.utils;

import android.net.Uri;

public class UriHelper {

    /** The parsed uri, or null for a null or empty string. */
    public static Uri parse(String uri) {
        return uri == null || uri.isEmpty() ? null : Uri.parse(uri);
    }

    /** The uri with its scheme and host in lower case, or null for a uri with no scheme. */
    public static Uri normalizeUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        return uri.normalizeScheme();
    }
}
