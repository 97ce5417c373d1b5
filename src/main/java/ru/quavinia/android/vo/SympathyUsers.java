package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped page of SympathyUser items with a last-page flag and a ps_next string, the same
 * shape as SympathyList but with a fixed element type.
 */
public class SympathyUsers {
    @SerializedName("users")
    private List<SympathyUser> users;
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

    public List<SympathyUser> getUsers() {
        return users;
    }

    public boolean getLastPage() {
        return lastPage;
    }
}
