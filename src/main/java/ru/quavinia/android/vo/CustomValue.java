package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped name and value pair; only the value has a getter.
 */
public class CustomValue {

    @SerializedName("name")
    String name;
    @SerializedName("value")
    String value;

    public String getValue() {
        return value;
    }
}
