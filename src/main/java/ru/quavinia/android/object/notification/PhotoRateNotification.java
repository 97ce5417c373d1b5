/*
 * Carries a photo URL, an int rating, a tag list and the photo owner's login on top of the
 * BaseNotification fields, and passes them through a Parcel. writeToParcel appends these four
 * after the base fields, and the Parcel constructor, via CREATOR, reads them back with matching
 * types in the same order.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A rating of a photo.
 */
public class PhotoRateNotification extends BaseNotification {

    private String photoUrl;
    private int rating;
    private List<String> tags;
    private String photoOwnerLogin;

    public PhotoRateNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected PhotoRateNotification(Parcel in) {
        super(in);
        photoUrl = in.readString();
        // The rating is stored and parcelled as given; nothing here limits its range.
        rating = in.readInt();
        // A null tag list is written as a null marker and read back as null, not as an empty list.
        tags = in.createStringArrayList();
        photoOwnerLogin = in.readString();
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRating() {
        return rating;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getPhotoOwnerLogin() {
        return photoOwnerLogin;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setPhotoOwnerLogin(String photoOwnerLogin) {
        this.photoOwnerLogin = photoOwnerLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(photoUrl);
        dest.writeInt(rating);
        dest.writeStringList(tags);
        dest.writeString(photoOwnerLogin);
    }

    public static final Creator<PhotoRateNotification> CREATOR = new Creator<PhotoRateNotification>() {
        @Override
        public PhotoRateNotification createFromParcel(Parcel in) {
            return new PhotoRateNotification(in);
        }

        @Override
        public PhotoRateNotification[] newArray(int size) {
            return new PhotoRateNotification[size];
        }
    };
}
