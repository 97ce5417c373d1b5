package ru.quavinia.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import com.dating.mylove.R;
import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers for the server's time stamps.
 */
public class TimeUtils {

    /** Milliseconds of a server time stamp "yyyy-MM-dd HH:mm:ss"; 0 when it is missing or malformed. */
    public static long parseServerTime(String tms) {
        if (tms == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tms).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The day a moment falls on (local midnight). */
    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** A list section's day: "Today", "Yesterday", else the date. */
    public static CharSequence formatDayHeader(Context context, long millis) {
        long day = truncateToDay(new Date(millis)).getTime();
        long today = truncateToDay(new Date()).getTime();
        if (day == today || day == truncateToDay(new Date(today - 1)).getTime()) {
            return DateUtils.getRelativeTimeSpanString(day, today, DateUtils.DAY_IN_MILLIS);
        }
        return formatDayMonth(context, millis);
    }

    /** Day and month, with the year when it is not this year's. */
    public static CharSequence formatDayMonth(Context context, long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        int flags = DateUtils.FORMAT_SHOW_DATE;
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_NO_YEAR;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /** Hours and minutes of a moment, e.g. 14:05. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTimeOfDay(Date date) {
        return date == null ? "" : formatTime(date.getTime());
    }

    public static String formatVisitTime(long millis) {
        return formatTime(millis);
    }

    /** A span of seconds as h:mm:ss (or m:ss). */
    public static CharSequence formatDuration(Context context, int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /** "n days left" for a positive count of days; the view is hidden for none. */
    public static void setTimeLeft(TextView view, Integer days) {
        if (days == null || days <= 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(view.getResources().getQuantityString(R.plurals.days_left, days, days));
    }
}
