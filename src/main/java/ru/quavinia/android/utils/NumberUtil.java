package ru.quavinia.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.Context;
import android.util.TypedValue;

public abstract class NumberUtil {
    public static boolean isDigit(char charAt) {
        if (!Character.isDigit(charAt)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first run of digits, stopping at the first whitespace after it, e.g. "+7 912
     * 345" gives "7".
     */
    public static String extractDigits(String str) {
        boolean isPhone = false;
        StringBuilder textPhone = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            boolean digit = isDigit(str.charAt(i));
            if (digit) {
                isPhone = true;
                textPhone.append(str.charAt(i));
            } else if (isPhone) {
                boolean space = Character.isWhitespace(str.charAt(i));
                if (space) {
                    // первый пробел после цифр завершает номер
                    return textPhone.toString();
                }
            }
        }
        return textPhone.toString();
    }

    /**
     * Groups the digits of each number of four or more digits in the text by thousands, with a
     * no-break space: "10000 coins" gives "10 000 coins". The rest of the text stays as it is.
     */
    public static String format(String text) {
        Matcher matcher = Pattern.compile("\\d{4,}").matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String digits = matcher.group();
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && (digits.length() - i) % 3 == 0) {
                    grouped.append('\u00A0');
                }
                grouped.append(digits.charAt(i));
            }
            matcher.appendReplacement(result, grouped.toString());
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** A counter as a badge shows it: up to 99, then "99+". */
    public static String formatCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** A place in search as shown: its digits grouped by thousands ("12 500"). */
    public static String formatPlace(int place) {
        return format(String.valueOf(place));
    }
}
