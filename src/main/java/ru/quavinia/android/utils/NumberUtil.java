package ru.quavinia.android.utils;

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
}
