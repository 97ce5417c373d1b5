/*
 * Holds the variant number parsed by Gson; getVariant returns null when the response has no
 * variant field.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class AbVariant {

    @SerializedName("variant")
    private Integer variant;

    public Integer getVariant() {
        return variant;
    }

}
