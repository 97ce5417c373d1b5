/*
 * Gson-mapped reply holding the address, its status, a message and the confirm_url link. The class
 * has no constructor or setter, so a key missing from the JSON leaves its field null.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The confirmation state of the user's e-mail.
 */
public class EmailStatus {
    @SerializedName("email")
    private String email;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("confirm_url")
    private String confirmUrl;

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getConfirmUrl() {
        return confirmUrl;
    }
}
