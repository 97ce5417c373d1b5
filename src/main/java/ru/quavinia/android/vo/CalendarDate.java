/*
 * Date-only value backed by a Calendar, built from numeric parts or a "yyyy-MM-dd" string, and
 * printed back in that same pattern.
 */
package ru.quavinia.android.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarDate {

    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so every use
     * locks on it.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private final Calendar calendar;

    public CalendarDate(int year, int month, int dayOfMonth) {
        this.calendar = Calendar.getInstance();
        // Month is zero-based as in Calendar; the time of day stays at the moment of construction.
        this.calendar.set(year, month, dayOfMonth);
    }

    public CalendarDate(String date) throws ParseException {
        this.calendar = Calendar.getInstance();
        synchronized (DATE_FORMAT) {
            // Throws ParseException when the string does not match the pattern; the parsed time is
            // midnight in the default zone.
            this.calendar.setTimeInMillis(DATE_FORMAT.parse(date).getTime());
        }
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public String toString() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(calendar.getTime());
        }
    }
}
