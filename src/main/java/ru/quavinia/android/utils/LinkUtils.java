/*
 * Checks that no segment of a URI path contains Cyrillic letters; a null URI fails the check.
 */
package ru.quavinia.android.utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtils {

	/**
	 * A path with no segments returns true, since the loop examines nothing.
	 */
	public static boolean isLatinPath(Uri uri) {
		if (uri == null) {
			return false;
		}

		// Rejects any path segment containing Cyrillic letters
		Pattern pattern = Pattern.compile(".*[\u0430-\u044f]+.*", Pattern.CASE_INSENSITIVE);

		for (String part : uri.getPathSegments()) {
			Matcher matcher = pattern.matcher(part);
			if (matcher.matches()) {
				return false;
			}
		}

		return true;
	}
}
