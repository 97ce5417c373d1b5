/*
 * Reads a link's query string into an ordered map of names to values, or into a plain array of the
 * values, both from one parse with android.net.Uri.
 */
package ru.quavinia.android.utils;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query of a link the app opens (a login link's auth_key and back_to, a cash link's code).
 */
public final class VKUtil {

    private VKUtil() {
    }

    /** The link's query parameters, in their order; a name given twice keeps its first value. */
    public static Map<String, String> parseQueryParams(String url) {
        Uri uri = Uri.parse(url);
        Map<String, String> params = new LinkedHashMap<>();
        // getQueryParameterNames throws UnsupportedOperationException for an opaque uri such as
        // "mailto:x", so url must be hierarchical, and getQueryParameter returns the decoded
        // value.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** The values of the link's query parameters, in their order. */
    public static String[] getQueryValues(String url) {
        // The names are dropped, so callers can identify a value only by its position.
        return parseQueryParams(url).values().toArray(new String[0]);
    }
}
