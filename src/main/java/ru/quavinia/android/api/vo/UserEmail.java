/*
 * Old and new email addresses as strings; each getter returns null when its key is absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class UserEmail {

    @SerializedName("new_email")
    String newEmail;
    @SerializedName("old_email")
    String oldEmail;

    public String getNewEmail() {
        return newEmail;
    }

    public String getOldEmail() {
        return oldEmail;
    }
}
