/*
 * Converts between a Uri and its string form for storage, and passes null through in both
 * directions so nullable columns stay NULL.
 */
package ru.quavinia.android.database;

import android.net.Uri;

public class UriConverter {
    public String uriToString(Uri uri) {
        if(uri == null) {
            return null;
        } else {
            return uri.toString();
        }
    }

    public Uri stringToUri(String string) {
        if(string == null) {
            return null;
        } else {
            return Uri.parse(string);
        }
    }
}
