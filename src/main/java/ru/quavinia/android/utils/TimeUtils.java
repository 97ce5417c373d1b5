package ru.quavinia.android.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the server's time stamps.
 */
public class TimeUtils {

    /**
     * Milliseconds of a server time stamp "yyyy-MM-dd HH:mm:ss" (Moscow wall-clock time, as
     * ServerTime reads it); 0 when it is missing or malformed.
     */
    public static long parseServerTime(String tms) {
        if (tms == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            return format.parse(tms).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The day and month of a moment, e.g. "14 December", for a list's day header. */
    public static String formatDayMonth(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }

    /** The time of day "HH:mm" of a moment; empty when there is none. */
    public static String formatTimeOfDay(Date date) {
        return date == null ? "" : formatTimeOfDay(date.getTime());
    }

    /** A moment in a list: its time of day when it is today, else its day and month. */
    public static String formatShortDate(Context context, Date date) {
        return DateUtils.isToday(date.getTime()) ? formatTimeOfDay(date) : formatDayMonth(context, date.getTime());
    }

    public static String formatTimeOfDay(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
