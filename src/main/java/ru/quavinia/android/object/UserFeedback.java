/*
 * Holds one sent feedback message and parcels it as an int id, two strings and a one-byte
 * in-progress flag, read back in that same order. All fields are set once by a constructor, and
 * there are no setters.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feedback message the user sent: id, category, text and whether it is being handled.
 */
public class UserFeedback implements Parcelable {

    private int id;
    private String categoryName;
    private String text;
    private boolean inProgress;

    public UserFeedback(int id, String categoryName, String text, boolean inProgress) {
        this.id = id;
        this.categoryName = categoryName;
        this.text = text;
        this.inProgress = inProgress;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected UserFeedback(Parcel in) {
        // The order must match writeToParcel: id, categoryName, text, then the flag byte, where
        // any nonzero byte reads as true.
        id = in.readInt();
        categoryName = in.readString();
        text = in.readString();
        inProgress = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getText() {
        return text;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryName);
        dest.writeString(text);
        // The flag goes last as 1 or 0, matching the != 0 test on the read side.
        dest.writeByte((byte) (inProgress ? 1 : 0));
    }

    public static final Creator<UserFeedback> CREATOR = new Creator<UserFeedback>() {
        @Override
        public UserFeedback createFromParcel(Parcel in) {
            return new UserFeedback(in);
        }

        @Override
        public UserFeedback[] newArray(int size) {
            return new UserFeedback[size];
        }
    };
}
