/*
 * Text view that keeps a raw time value and shows it formatted by a numeric format code. setTime
 * and setTimeWithPrefix store the raw value in the time field and hand formatTime's output to the
 * underlying TextView. So getText returns the raw value while getTime returns the shown string.
 * The format comes from a styled attribute read during construction, where existing XML text is
 * reformatted, or from setFormat. Input is either epoch seconds or a timestamp string that is
 * shifted between the local and Moscow raw offsets.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dating.mylove.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Deprecated
public class TimeView extends TextView {
    /**
     * Shared "HH:mm" pattern with two-digit hours, used for the today, yesterday and tomorrow
     * labels.
     */
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    protected CharSequence time;
    /**
     * Starts at 1, the relative form, unless the styled attribute gives another code.
     */
    protected int format = 1;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Adds the device zone's raw offset and subtracts Moscow's, without daylight saving; e.g. a
     * local raw offset of +2h against Moscow's +3h gives a value one hour earlier.
     */
    private long convertToMoscowTime(long time) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        long offsetFromUTC = tz.getRawOffset();
        offsetFromUTC += time;

        TimeZone tzMoscow = TimeZone.getTimeZone("Europe/Moscow");
        offsetFromUTC -= tzMoscow.getRawOffset();
        return offsetFromUTC;
    }

    protected CharSequence formatTimeDefault(CharSequence text) {
        return formatTime(text, format);
    }

    protected CharSequence formatTime(CharSequence text, int format) {
        Date date;
        SimpleDateFormat formatter;
        // If text is null, toString throws, the exception is swallowed and "0" is parsed, giving
        // the epoch start.
        String s = "0";
        try {
            s = text.toString();
        } catch (Exception e) {
        }
        try {
            // Digits-only input is taken as epoch seconds: "90" becomes 90000 ms.
            long longTime = Long.valueOf(s);
            longTime *= 1000;
            date = new Date(longTime);
        } catch (NumberFormatException ex) {
            // Non-numeric input is tried as a JDBC timestamp (yyyy-mm-dd hh:mm:ss); anything that
            // fails here makes the whole result an empty string.
            Timestamp ts;
            try {
                ts = Timestamp.valueOf(s);
                long longTime = ts.getTime();
                longTime = convertToMoscowTime(longTime);
                date = new Date(longTime);
            } catch (Exception e) {
                return "";
            }
        }

        // Codes 2, 3 and 4 give fixed patterns or raw millis; 1 and any other value fall through
        // to the relative form.
        switch (format) {
            case 2: {
                formatter = new SimpleDateFormat("H:mm");
                String output = formatter.format(date);
                return output;
            }
            case 3: {
                Date now = new Date();
                // Date.getYear counts from 1900, but only equality is tested, so the year is
                // printed only for dates outside the current year.
                if (date.getYear() == now.getYear())
                    formatter = new SimpleDateFormat("dd MMMM");
                else
                    formatter = new SimpleDateFormat("dd MMMM yyyy");
                String output = formatter.format(date);
                return output;
            }
            case 4: {
                return String.valueOf(date.getTime());
            }

            case 1:
            default: {
                String dateString = "никогда";

                try {
                    Date nowDate = new Date();

                    if (DateUtils.isToday(date.getTime())) {
                        long diff = nowDate.getTime() - date.getTime();
                        // Absolute whole seconds between now and date, so times later today are
                        // handled like past ones.
                        int differentTime = Math.round(Math.abs(diff / 1000));
                        if (differentTime < 20) {
                            dateString = getContext().getString(R.string.now);
                            return dateString;
                        }
                        if (differentTime < 60) {
                            dateString = getContext().getString(R.string.minute_ago);
                            return dateString;
                        }
                        // From one hour up, still today, shows the today label followed by the
                        // HH:mm time.
                        if (differentTime >= 3600) {
                            return String.format("%s %s", getContext().getString(R.string.today_at), TIME_FORMAT.format(date));
                        }
                        // Here differentTime is 60 to 3599, so diffMin is 1 to 59. The word form
                        // follows the number: 1 and 21, 31, 41, 51 take minute_ago. Endings 2 to 4
                        // outside 10 to 20 take low_minutes_ago, so 125 s gives "2" with it. The
                        // range 10 to 20, round tens and endings 5 to 9 take minutes_ago.
                        int diffMin = differentTime / 60;
                        if (diffMin == 1) {
                            dateString = getContext().getString(R.string.minute_ago);
                        } else if (diffMin > 9 && diffMin < 21) {
                            dateString = String.format("%d %s", diffMin, getContext().getString(R.string.minutes_ago));
                        } else if (diffMin % 10 == 0) {
                            dateString = String.format("%d %s", diffMin, getContext().getString(R.string.minutes_ago));
                        } else if ((diffMin % 10) < 2) {
                            dateString = String.format("%d %s", diffMin, getContext().getString(R.string.minute_ago));
                        } else if ((diffMin % 10) < 5) {
                            dateString = String.format("%d %s", diffMin, getContext().getString(R.string.low_minutes_ago));
                        } else {
                            dateString = String.format("%d %s", diffMin, getContext().getString(R.string.minutes_ago));
                        }
                        return dateString;
                    }

                    // Compares year, month and day with the moment exactly 24 hours earlier, in
                    // the default zone.
                    Date yesterdayDate = new Date(nowDate.getTime() - (long) 60 * 60 * 24 * 1000);
                    if (date.getYear() == yesterdayDate.getYear() && date.getMonth() == yesterdayDate.getMonth() && date.getDate() == yesterdayDate.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.yesterday_at), TIME_FORMAT.format(date));
                    }

                    // Same calendar-day test for the moment 48 hours earlier.
                    Date yyesterdayDate = new Date(nowDate.getTime() - (long) 60 * 60 * 24 * 2 * 1000);
                    if (date.getYear() == yyesterdayDate.getYear() && date.getMonth() == yyesterdayDate.getMonth() && date.getDate() == yyesterdayDate.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.yesterday_at), TIME_FORMAT.format(date));
                    }

                    // Same calendar-day test for 24 hours ahead.
                    Date tomorrowDate = new Date(nowDate.getTime() + (long) 60 * 60 * 24 * 1000);
                    if (date.getYear() == tomorrowDate.getYear() && date.getMonth() == tomorrowDate.getMonth() && date.getDate() == tomorrowDate.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.tomorrow_at), TIME_FORMAT.format(date));
                    }

                    // Same calendar-day test for 48 hours ahead, with its own label.
                    Date ttomorrowDate = new Date(nowDate.getTime() + (long) 60 * 60 * 24 * 2 * 1000);
                    if (date.getYear() == ttomorrowDate.getYear() && date.getMonth() == ttomorrowDate.getMonth() && date.getDate() == ttomorrowDate.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.the_day_before_tomorrow_at), TIME_FORMAT.format(date));
                    }

                    // Otherwise a full date with the localized "at" word quoted between day and
                    // time, adding the year only when it differs from now.
                    if (date.getYear() == nowDate.getYear()) {
                        formatter = new SimpleDateFormat("dd MMMM '" + getContext().getString(R.string.at) + "' H:mm");
                    } else {
                        formatter = new SimpleDateFormat("dd MMMM yyyy '" + getContext().getString(R.string.at) + "' H:mm");
                    }
                    String output = formatter.format(date);
                    return output;
                } catch (Exception ignored) {
                    return dateString;
                }
            }
        }
    }

    protected void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray t = context.obtainStyledAttributes(attributeSet, ru.quavinia.android.R.styleable.TimeView);

        // Attribute index 0 is the format code. When it is positive, the text the TextView
        // constructor set from XML is taken as a raw time and reformatted.
        if (t.hasValue(0)) {
            format = t.getInteger(0, 0);
            if (format > 0) {
                setTime(super.getText());
            }
        }

        t.recycle();
    }

    public int getFormat() {
        return format;
    }

    @Override
    public CharSequence getText() {
        return time;
    }

    /**
     * Returns the formatted text currently on screen.
     */
    public CharSequence getTime() {
        return super.getText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only stores the code; the shown text changes on the next setTime call.
     */
    public void setFormat(int format) {
        this.format = format;
    }

    public void setServerTime(long time) {
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void setTime(CharSequence time) {
        this.time = time;
        super.setText(formatTimeDefault(time));
    }

    /** As setTime, the formatted time shown after the prefix (none when null). */
    public void setTimeWithPrefix(CharSequence prefix, CharSequence time) {
        this.time = time;
        CharSequence formatted = formatTimeDefault(time);
        // A null prefix shows just the formatted time; otherwise the prefix is joined in front as
        // a plain string.
        super.setText(prefix == null ? formatted : prefix.toString() + formatted);
    }

    public void setTimeDifference(long diffMs) {
    }
}
