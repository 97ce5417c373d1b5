/*
 * Wrapper whose texts key holds the PhotosText alert strings.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class Text {

    @SerializedName("texts")
    PhotosText texts;

    public PhotosText getTexts() {
        return texts;
    }
}
