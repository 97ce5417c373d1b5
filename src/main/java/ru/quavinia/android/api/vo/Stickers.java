/*
 * Wraps the stickers_array list of StickerSet objects; the getter returns it, or null if the key
 * is missing.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.StickerSet;

public class Stickers {

    @SerializedName("stickers_array")
    List<StickerSet> stickersArray;

    public List<StickerSet> getStickersArray() {
        return stickersArray;
    }
}
