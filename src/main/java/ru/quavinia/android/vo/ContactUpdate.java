package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper whose single "contact" key holds the updated contact.
 */
public class ContactUpdate {

    @SerializedName("contact")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
