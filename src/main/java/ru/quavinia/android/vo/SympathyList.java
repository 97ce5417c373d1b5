package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped page of sympathies of type T, with a last-page flag and the ps_next string.
 */
public class SympathyList<T extends Sympathy> {
    @SerializedName("users")
    private List<T> users;
    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("is_last_page")
    private boolean lastPage;
    @SerializedName("ps_next")
    private String psNext;

    public String getPsNext() {
        return psNext;
    }

    public List<T> getUsers() {
        return users;
    }

    public boolean getLastPage() {
        return lastPage;
    }
}
