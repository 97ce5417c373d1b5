/*
 * Single-contact response: Gson fills contact from the contact key, and the getter returns it or
 * null.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.Contact;

public class ContactInfo {

    @SerializedName("contact")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
