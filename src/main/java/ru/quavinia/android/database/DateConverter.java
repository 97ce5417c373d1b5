/*
 * Converts between Date and epoch-millisecond Long values, passing null through unchanged both
 * ways.
 */
package ru.quavinia.android.database;

import java.util.Date;

class DateConverter {
    public static Date toDate(Long timestamp) {
        // The timestamp is milliseconds since the epoch, so toTimestamp(toDate(t)) returns t.
        return timestamp == null ? null : new Date(timestamp);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
