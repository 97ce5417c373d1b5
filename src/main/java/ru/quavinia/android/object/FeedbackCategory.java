/*
 * Holds one feedback category as a mutable Parcelable that is created empty and filled through
 * setters. Its seven fields cross a Parcel in one fixed order shared by writeToParcel and the
 * Parcel constructor.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A feedback category (feedback#categories).
 */
public class FeedbackCategory implements Parcelable {

    private String title;
    private String description;
    private String code;
    private String hint;
    /**
     * order is only stored and parcelled here; nothing in this class sorts by it.
     */
    private int order;
    private String iconUrl;
    private List<String> options;

    /**
     * Every field stays null, or 0 for order, until its setter runs; null strings still parcel
     * through writeString.
     */
    public FeedbackCategory() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected FeedbackCategory(Parcel in) {
        title = in.readString();
        description = in.readString();
        code = in.readString();
        hint = in.readString();
        order = in.readInt();
        iconUrl = in.readString();
        // Paired with writeStringList: a null options list comes back null, and a non-null one
        // comes back as an ArrayList whatever List type was set.
        options = in.createStringArrayList();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getHint() {
        return hint;
    }

    public int getOrder() {
        return order;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(code);
        dest.writeString(hint);
        dest.writeInt(order);
        dest.writeString(iconUrl);
        // Written last, so it is the last value read; any field added after it must be read after
        // it too.
        dest.writeStringList(options);
    }

    public static final Creator<FeedbackCategory> CREATOR = new Creator<FeedbackCategory>() {
        @Override
        public FeedbackCategory createFromParcel(Parcel in) {
            return new FeedbackCategory(in);
        }

        @Override
        public FeedbackCategory[] newArray(int size) {
            return new FeedbackCategory[size];
        }
    };
}
