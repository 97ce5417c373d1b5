/*
 * Formats distances given in meters as localized text, switching to whole kilometers above 1000.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.location.Location;

import com.dating.mylove.R;

public final class LocationUtils {

	public static String formatDistance(Context context, int distance) {
		String distanceText = null;

		// The test is strictly greater than 1000, so 1000 prints as meters. Integer division
		// truncates, so 1999 shows as 1 km.
		if (distance > 1000) {
			distanceText = context.getString(R.string.format_distance_km, distance / 1000);
		} else {
			distanceText = context.getString(R.string.format_distance_m, distance);
		}

		return distanceText;
	}

	public static String formatDistanceBetween(Context context, Location thisLocation, Location thatLocation) {
		String distanceText = null;

		// Returns null when the other location is missing. distanceTo gives meters as a float, and
		// the cast truncates it.
		if (thatLocation != null) {
			int distance = (int) thisLocation.distanceTo(thatLocation);

			if (distance > 1000) {
				distanceText = context.getString(R.string.format_distance_km, distance / 1000);
			} else {
				distanceText = context.getString(R.string.format_distance_m, distance);
			}
		}

		return distanceText;
	}
}
