/*
 * Carries a gift text, a URL and a tag list on top of the BaseNotification fields, and passes them
 * through a Parcel. writeToParcel writes the base fields, the two strings and then the list. The
 * Parcel constructor, via CREATOR, reads them back in that order.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A gift received.
 */
public class SurpriseNotification extends BaseNotification {

    private String surpriseText;
    private String surpriseUrl;
    private List<String> tags;

    public SurpriseNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected SurpriseNotification(Parcel in) {
        super(in);
        surpriseText = in.readString();
        surpriseUrl = in.readString();
        // createStringArrayList returns a new ArrayList for a written list and null for a null
        // one, so the restored tags never share storage with the sender's list.
        tags = in.createStringArrayList();
    }

    public String getSurpriseText() {
        return surpriseText;
    }

    public String getSurpriseUrl() {
        return surpriseUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setSurpriseText(String surpriseText) {
        this.surpriseText = surpriseText;
    }

    public void setSurpriseUrl(String surpriseUrl) {
        this.surpriseUrl = surpriseUrl;
    }

    /**
     * Stores the reference, so later changes to the caller's list show through getTags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(surpriseText);
        dest.writeString(surpriseUrl);
        dest.writeStringList(tags);
    }

    public static final Creator<SurpriseNotification> CREATOR = new Creator<SurpriseNotification>() {
        @Override
        public SurpriseNotification createFromParcel(Parcel in) {
            return new SurpriseNotification(in);
        }

        @Override
        public SurpriseNotification[] newArray(int size) {
            return new SurpriseNotification[size];
        }
    };
}
