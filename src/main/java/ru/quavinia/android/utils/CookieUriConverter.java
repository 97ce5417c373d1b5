package ru.quavinia.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * Puts the cookies of a "name=value; name2=value2" cookie header into a URL's query, for a page
 * that is opened outside the WebView's cookie store.
 */
public class CookieUriConverter {

    public static Uri appendCookies(String cookies, String url) throws URISyntaxException {
        new java.net.URI(url);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(cookies)) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && !pair[0].isEmpty()) {
                    builder.appendQueryParameter(pair[0], pair[1]);
                }
            }
        }
        return builder.build();
    }
}
