package ru.quavinia.android.vo;

/**
 * The error of a social login that matches several accounts: its "users" list (JSON) is read as
 * OAuthError.User entries, which the account choice dialog shows.
 */
public class OAuthError {

    public static class User {
    }
}
