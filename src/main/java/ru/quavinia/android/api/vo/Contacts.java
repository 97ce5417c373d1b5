/*
 * One page of contacts together with the ps_next string sent alongside it; each getter returns
 * null when its key is absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Contact;

public class Contacts {

    @SerializedName("contacts")
    private List<Contact> contacts;

    @SerializedName("ps_next")
    private String psNext;

    public List<Contact> getContacts() {
        return contacts;
    }

    public String getPsNext() {
        return psNext;
    }
}
