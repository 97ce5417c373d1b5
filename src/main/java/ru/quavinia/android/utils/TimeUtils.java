package ru.quavinia.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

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
}
