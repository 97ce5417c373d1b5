package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A community diary entry.
 */
public class CommunityDiaryNotification extends BaseNotification {

    private String diaryTitle;
    private String diaryUrl;

    public CommunityDiaryNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CommunityDiaryNotification(Parcel in) {
        super(in);
        diaryTitle = in.readString();
        diaryUrl = in.readString();
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public String getDiaryUrl() {
        return diaryUrl;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public void setDiaryUrl(String diaryUrl) {
        this.diaryUrl = diaryUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(diaryTitle);
        dest.writeString(diaryUrl);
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
