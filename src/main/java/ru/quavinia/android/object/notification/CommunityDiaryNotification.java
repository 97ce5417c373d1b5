/*
 * Carries a community name and a text on top of the BaseNotification fields and moves them through
 * a Parcel. writeToParcel appends both strings after the base fields, and the Parcel constructor,
 * reached through CREATOR, reads the base fields and then the two strings in the same order.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A community diary entry.
 */
public class CommunityDiaryNotification extends BaseNotification {

    private String communityName;
    private String text;

    public CommunityDiaryNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CommunityDiaryNotification(Parcel in) {
        // The base fields come first in the parcel, so they must be read before communityName and
        // text. Swapping the two string reads would silently exchange their values.
        super(in);
        communityName = in.readString();
        text = in.readString();
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getText() {
        return text;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(communityName);
        dest.writeString(text);
    }

    public static final Creator<CommunityDiaryNotification> CREATOR = new Creator<CommunityDiaryNotification>() {
        @Override
        public CommunityDiaryNotification createFromParcel(Parcel in) {
            return new CommunityDiaryNotification(in);
        }

        @Override
        public CommunityDiaryNotification[] newArray(int size) {
            return new CommunityDiaryNotification[size];
        }
    };
}
