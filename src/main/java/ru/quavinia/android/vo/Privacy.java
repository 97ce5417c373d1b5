/*
 * Gson-mapped privacy flags whose getters unbox the Boolean fields to primitive booleans.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class Privacy {

    @SerializedName("in_search")
    Boolean inSearch;
    @SerializedName("blur_photo")
    Boolean blurPhoto;

    public boolean getBlurPhoto() {
        return blurPhoto;
    }

    public boolean getInSearch() {
        return inSearch;
    }
}
