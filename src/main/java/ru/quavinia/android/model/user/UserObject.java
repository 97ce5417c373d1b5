/*
 * Wraps a user reply as an optional error plus a Uinfo profile.
 */
package ru.quavinia.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class UserObject {

    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("uinfo")
    @Expose
    private Uinfo user;

    public Error getError() {
        return error;
    }

    public Uinfo getUinfo() {
        return user;
    }

    /**
     * True only when no error came back and a profile is present; an error that arrives alongside
     * a profile still yields false.
     */
    public boolean hasProfile() {
        return getError() == null && getUinfo() != null;
    }
}
