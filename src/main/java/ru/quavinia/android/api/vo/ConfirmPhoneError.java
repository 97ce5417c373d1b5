/*
 * Error detail for phone confirmation; needForce is a primitive, so it stays false when need_force
 * is absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class ConfirmPhoneError {

    @SerializedName("need_force")
    private boolean needForce;

    public boolean getNeedForce() {
        return needForce;
    }
}
