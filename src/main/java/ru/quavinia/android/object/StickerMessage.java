/*
 * Parcelable sticker pack holding a pack name, an icon string and a string-to-string map of
 * stickers. It is filled either through setters or from a Parcel, and can be converted into
 * StickerSet objects for the stickers panel.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.quavinia.android.vo.StickerSet;

public class StickerMessage implements Parcelable{

    private String packName;
    private String categoryIco;
    private HashMap<String, String> stickers;

    public StickerMessage() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: pack name, then icon, then map. Parcel
     * values are positional, so changing one side without the other shifts every field.
     */
    public StickerMessage(Parcel p) {
        packName = p.readString();
        categoryIco = p.readString();
        // readHashMap returns a raw map, so this cast is unchecked; the String class loader is
        // used to rebuild its entries.
        stickers = (HashMap<String, String>) p.readHashMap(String.class.getClassLoader());
    }

    public String getCategoryIco() {
        return categoryIco;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setStickers(HashMap<String, String> stickers) {
        this.stickers = stickers;
    }

    public HashMap<String, String> getStickers() {
        return this.stickers;
    }

    public void setCategoryIco(String categoryIco) {
        this.categoryIco = categoryIco;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(packName);
        parcel.writeString(categoryIco);
        parcel.writeMap(stickers);
    }

    /**
     * Creator the Android framework uses to rebuild instances; createFromParcel and newArray
     * delegate to the two helper methods above them.
     */
    public static final Parcelable.Creator<StickerMessage> CREATOR
            = new Parcelable.Creator<StickerMessage>() {
        public StickerMessage fromParcel(Parcel in) {
            return new StickerMessage(in);
        }

        public StickerMessage[] newStickerArray(int size) {
            return new StickerMessage[size];
        }

        @Override
        public StickerMessage createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public StickerMessage[] newArray(int size) {
            return newStickerArray(size);
        }
    };

    /** The packs as the built stickers panel takes them (ui.stickers.StickersFragment). */
    public static List<StickerSet> toStickerSets(List<StickerMessage> messages) {
        // Builds one StickerSet per message, in input order, parsing the icon string as a Uri and
        // passing the message's own map reference; an empty input list yields an empty list.
        List<StickerSet> sets = new ArrayList<>();
        for (StickerMessage message : messages) {
            sets.add(new StickerSet(message.packName, Uri.parse(message.categoryIco), message.stickers));
        }
        return sets;
    }
}
