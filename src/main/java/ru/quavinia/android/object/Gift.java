/*
 * Holds a gift record (id, texts, image links, count, price, sender, tags, date and note), passes
 * it through Android parcels, and answers HasAvatar from two of its flags. The Parcel constructor
 * reads the fields in the order writeToParcel writes them. Tags travel as a string list, and the
 * creation date travels as epoch milliseconds, with -1 meaning no date. getShortInfo builds a
 * display line from count and imageUrl.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import com.dating.mylove.R;

import ru.quavinia.android.utils.HasAvatar;
import ru.quavinia.android.utils.PluralHelper;

public class Gift implements Parcelable, HasAvatar {

    private long giftId;
    private String name;
    private String description;
    private boolean isPrivate;
    private String imageUrl;
    private int count;
    private String thumbUrl;
    private String price;
    private String currency;
    private String senderName;
    private List<String> tags;
    /**
     * Returned as-is by hasAvatarImage and isAvatarPrivate respectively.
     */
    private boolean avatarShown;
    private boolean avatarBlurred;
    /**
     * May be null; writeToParcel then stores -1 in its slot.
     */
    private Date createdDate;
    private String note;

    public Gift(long giftId, String name, String description, boolean isPrivate, String imageUrl,
                int count, String thumbUrl, String price, String currency, String senderName,
                List<String> tags, boolean avatarShown, boolean avatarBlurred, Date createdDate,
                String note) {
        this.giftId = giftId;
        this.name = name;
        this.description = description;
        this.isPrivate = isPrivate;
        this.imageUrl = imageUrl;
        this.count = count;
        this.thumbUrl = thumbUrl;
        this.price = price;
        this.currency = currency;
        this.senderName = senderName;
        this.tags = tags;
        this.avatarShown = avatarShown;
        this.avatarBlurred = avatarBlurred;
        this.createdDate = createdDate;
        this.note = note;
    }

    /**
     * Reads in writeToParcel's order. tags is always assigned a new LinkedList before it is
     * filled, so it is never null on an unparcelled gift.
     */
    public Gift(Parcel in) {
        this.giftId = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.isPrivate = in.readInt() == 1;
        this.imageUrl = in.readString();
        this.count = in.readInt();
        this.thumbUrl = in.readString();
        this.price = in.readString();
        this.currency = in.readString();
        this.senderName = in.readString();
        this.tags = new LinkedList<>();
        in.readStringList(this.tags);
        this.avatarShown = in.readInt() == 1;
        this.avatarBlurred = in.readInt() == 1;
        long dateCreated = in.readLong();
        // -1 is the marker for no date and turns back into null; any other value becomes a Date,
        // for example 0 gives the epoch instant.
        this.createdDate = dateCreated != -1 ? new Date(dateCreated) : null;
        this.note = in.readString();
    }

    @Override
    public boolean hasAvatarImage() {
        return this.avatarShown;
    }

    @Override
    public boolean isAvatarPrivate() {
        return this.avatarBlurred;
    }

    public int getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format; change it only together with Gift(Parcel).
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.giftId);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeInt(this.isPrivate ? 1 : 0);
        parcel.writeString(this.imageUrl);
        parcel.writeInt(this.count);
        parcel.writeString(this.thumbUrl);
        parcel.writeString(this.price);
        parcel.writeString(this.currency);
        parcel.writeString(this.senderName);
        parcel.writeStringList(this.tags);
        parcel.writeInt(this.avatarShown ? 1 : 0);
        parcel.writeInt(this.avatarBlurred ? 1 : 0);
        // A null date is written as -1, so the long slot is always present and the reader can map
        // it back to null.
        parcel.writeLong(this.createdDate == null ? -1 : this.createdDate.getTime());
        parcel.writeString(this.note);
    }

    /**
     * Lets Android rebuild Gift objects and arrays; createFromParcel goes through Gift(Parcel).
     */
    public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    public String getNote() {
        return note;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this gift.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The sender's age in words and city, e.g. "25 лет, Москва": the profile operation keeps the
     * age in count (-1 when unknown) and the city in imageUrl. Empty when neither is known.
     */
    public String getShortInfo(Context context) {
        // Only a positive count is turned into words through the ages plural resource; 0 or any
        // negative count yields an empty age.
        String age = count > 0 ? PluralHelper.getPluralString(context, R.plurals.ages, count) : "";
        // Without a city, the age text alone is returned, and that may itself be empty.
        if (TextUtils.isEmpty(imageUrl)) {
            return age;
        }
        // Joins with ", " only when both parts are present: count 0 and imageUrl "Kazan" give
        // "Kazan", while a positive count with no city was already returned above.
        return TextUtils.isEmpty(age) ? imageUrl : age + ", " + imageUrl;
    }
}
