/*
 * Gson target for the version-check reply. Every field may be null, including cancelable, which is
 * a Boolean so that an absent flag stays null rather than false.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.SerializedName;

/**
 * The util#version-check reply: what to do with this build (action, message, links), or the error.
 */
public class ResultVersion {
    @SerializedName("error")
    private Error error;
    @SerializedName("action")
    private String action;
    @SerializedName("message")
    private String message;
    @SerializedName("action_url")
    private String actionUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("cancelable")
    private Boolean cancelable;

    public Error getError() {
        return error;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * May return null; unboxing it straight into a boolean throws a NullPointerException.
     */
    public Boolean isCancelable() {
        return cancelable;
    }
}
