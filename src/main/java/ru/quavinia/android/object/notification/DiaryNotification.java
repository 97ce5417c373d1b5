/*
 * Adds one diary title to the BaseNotification fields and parcels it. writeToParcel writes the
 * base fields and then the title, and the Parcel constructor, reached through CREATOR, reads them
 * in the same order.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A diary entry.
 */
public class DiaryNotification extends BaseNotification {

    private String diaryTitle;

    public DiaryNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected DiaryNotification(Parcel in) {
        super(in);
        // Read last because it is written last. A null title round-trips as null through
        // writeString and readString.
        diaryTitle = in.readString();
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(diaryTitle);
    }

    public static final Creator<DiaryNotification> CREATOR = new Creator<DiaryNotification>() {
        @Override
        public DiaryNotification createFromParcel(Parcel in) {
            return new DiaryNotification(in);
        }

        @Override
        public DiaryNotification[] newArray(int size) {
            return new DiaryNotification[size];
        }
    };
}
