/*
 * Turns link strings into android.net.Uri in two ways: parseUri trims the string and requires a
 * scheme, while toUri does neither.
 */
package ru.quavinia.android.utils;

import android.net.Uri;

public class UriHelper {

    /** The uri of a link from the server, or null when there is none (empty or without a scheme). */
    public static Uri parseUri(String uri) {
        // The string is trimmed before the empty test, so a blank string also gives null.
        return uri == null || uri.trim().isEmpty() ? null : normalizeUri(Uri.parse(uri.trim()));
    }

    /** The uri with its scheme and host in lower case, or null for a uri with no scheme. */
    public static Uri normalizeUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        return uri.normalizeScheme();
    }

    /** A stored or received link as a Uri; null for none. */
    public static Uri toUri(String link) {
        // The link is neither trimmed nor checked, so a blank link or one without a scheme still
        // gives a Uri.
        return link == null || link.isEmpty() ? null : Uri.parse(link);
    }
}
