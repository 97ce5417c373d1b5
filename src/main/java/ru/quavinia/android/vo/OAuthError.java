/*
 * OAuthError has no fields of its own; only the nested User entry, with its Gson-read login and
 * name, carries data.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The error of a social login that matches several accounts: its "users" list (JSON) is read as
 * OAuthError.User entries, which the account choice dialog shows.
 */
public class OAuthError {

    public static class User {
        @SerializedName("login")
        private String login;
        @SerializedName("name")
        private String name;

        public String getLogin() {
            return login;
        }

        /** The account's name and login, as the account choice lists it. */
        @Override
        public String toString() {
            // Example: name "Guest" and login "g42" give "Guest (g42)". A null name gives the bare
            // login, and a null login inside a named entry prints as "null".
            return name == null ? login : name + " (" + login + ")";
        }
    }
}
