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

    /** How long ago (or ahead) the date is, as the platform words it ("5 minutes ago", "yesterday"...). */
    public static String formatRelativeDate(Context context, java.util.Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** A duration in seconds split into whole days, hours, minutes and seconds. */
    public static TimeAgoInfo splitDuration(int seconds) {
        return new TimeAgoInfo(seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }

    public static class TimeAgoInfo {
        private final int days, hours, minutes, seconds;

        TimeAgoInfo(int days, int hours, int minutes, int seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public int getDays() {
            return days;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }
    }
}
