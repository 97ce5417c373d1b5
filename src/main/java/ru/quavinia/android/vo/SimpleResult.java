/*
 * Gson-mapped single Boolean result that stays null when the key is absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class SimpleResult {

    @SerializedName("result")
    private Boolean result;

    public Boolean getResult() {
        return result;
    }
}
