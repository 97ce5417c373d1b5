/*
 * Sticker pack parsed from JSON and passed between Android components as a Parcelable. Its
 * stickers map is keyed by an md5 string, and findSticker searches a list of packs for such a key.
 * writeToParcel and the Parcel constructor must keep the same field order: name, icon, pair count,
 * then key and value for each pair. The date field is set in code and is not written to the
 * parcel, so it is null after unparcelling.
 */
package ru.quavinia.android.vo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerSet implements Parcelable {

    /**
     * Android rebuilds instances through this CREATOR, which hands the Parcel to the protected
     * constructor.
     */
    public static final Creator<StickerSet> CREATOR = new Creator<StickerSet>() {
        @Override
        public StickerSet createFromParcel(Parcel in) {
            return new StickerSet(in);
        }

        @Override
        public StickerSet[] newArray(int size) {
            return new StickerSet[size];
        }
    };
    @SerializedName("pack_name")
    private String packName;
    @SerializedName("category_ico")
    private Uri categoryIcon;
    @SerializedName("stickers")
    private Map<String, String> stickers;
    private Date date;

    protected StickerSet(Parcel in) {
        packName = in.readString();
        categoryIcon = in.readParcelable(Uri.class.getClassLoader());
        // The count tells how many key and value string pairs follow; a null map was written as 0,
        // so it comes back as an empty HashMap.
        int size = in.readInt();
        stickers = new HashMap<>();
        for (int i = 0; i < size; ++i) {
            // The key is read before the value, matching the write order; reading them the other
            // way round would swap keys and values.
            stickers.put(in.readString(), in.readString());
        }
    }

    public StickerSet(String packName, Uri categoryIcon, Map<String, String> stickers) {
        this.packName = packName;
        this.categoryIcon = categoryIcon;
        this.stickers = stickers;
    }

    /**
     * Returns the value stored under md5 in the first pack that holds the key, so an earlier pack
     * wins when several hold it. It gives null for a null list or when no pack matches.
     */
    public static String findSticker(List<StickerSet> categories, String md5) {
        if (categories == null) {
            return null;
        }

        for (StickerSet category : categories) {
            Map<String, String> stickers = category.getStickers();
            if (stickers.containsKey(md5)) {
                return stickers.get(md5);
            }
        }

        return null;
    }

    public Uri getCategoryIcon() {
        return categoryIcon;
    }

    public Date getDate() {
        return date;
    }

    public String getPackName() {
        return packName;
    }

    public Map<String, String> getStickers() {
        return stickers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packName);
        dest.writeParcelable(categoryIcon, flags);
        // Writes 0 for a null map so the reader's loop runs zero times and still finds the next
        // data in place.
        dest.writeInt(stickers == null ? 0 : stickers.size());
        if (stickers != null) {
            for (Map.Entry<String, String> entry : stickers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }
}
