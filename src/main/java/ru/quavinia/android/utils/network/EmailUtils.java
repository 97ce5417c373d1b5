/*
 * Checks whether a string is an e-mail address using Android's Patterns.EMAIL_ADDRESS, and offers
 * that one check under several method names that all give the same answer.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * E-mail address checks for the login, registration and feedback forms and for the device
 * accounts offered as an address. The other names are the same check.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    /** True for a whole address such as "name@host.ru" (surrounding spaces allowed); false for null or empty. */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isCorrectEmail(String email) {
        return isValidEmail(email);
    }

    public static boolean isEmail(String email) {
        return isValidEmail(email);
    }

    public static boolean isEmailAddress(String email) {
        return isValidEmail(email);
    }

    public static boolean isValid(String email) {
        return isValidEmail(email);
    }

    public static boolean looksLikeEmail(String email) {
        return isValidEmail(email);
    }
}
