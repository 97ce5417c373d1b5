/*
 * Wraps a profile's OAuth contact, read from the contact key.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class ProfileOAuth {

    @SerializedName("contact")
    ProfileOAuthContact contact;

    public ProfileOAuthContact getContact() {
        return contact;
    }
}
