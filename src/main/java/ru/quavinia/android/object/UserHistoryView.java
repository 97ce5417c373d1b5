/*
 * Describes one visitor entry in a view history and carries it through a Parcel. It is built empty
 * and filled through setters, then written field by field in a fixed order that the Parcel
 * constructor reads back. viewTime is treated as epoch milliseconds, which getViewDate reduces to
 * a per-day value. The five flags travel as single bytes at the end.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import ru.quavinia.android.utils.TimeUtils;
import java.util.Date;
import java.util.List;

/**
 * A user in the view history (user/view-history).
 */
public class UserHistoryView implements Parcelable {

    private String viewerName;
    private String avatarUrl;
    private String thumbnailUrl;
    private String photoUrl;
    private String deviceName;
    private int visitCount;
    private String coverUrl;
    private String address;
    private long viewTime;
    private List<String> interests;
    private String status;
    private boolean newcomer;
    private boolean online;
    private boolean verified;
    private boolean mutual;
    private boolean favorite;

    /**
     * Strings and the interests list stay null, and numbers and flags stay zero or false, until
     * the setters run.
     */
    public UserHistoryView() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected UserHistoryView(Parcel in) {
        // Every line pairs with one write in writeToParcel; changing the order or type of one read
        // shifts every value after it.
        viewerName = in.readString();
        avatarUrl = in.readString();
        thumbnailUrl = in.readString();
        photoUrl = in.readString();
        deviceName = in.readString();
        visitCount = in.readInt();
        coverUrl = in.readString();
        address = in.readString();
        viewTime = in.readLong();
        // createStringArrayList returns a new ArrayList, or null when a null list was written, so
        // a null interests list stays null across parcelling.
        interests = in.createStringArrayList();
        status = in.readString();
        newcomer = in.readByte() != 0;
        online = in.readByte() != 0;
        verified = in.readByte() != 0;
        mutual = in.readByte() != 0;
        favorite = in.readByte() != 0;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAddress() {
        return address;
    }

    public long getViewTime() {
        return viewTime;
    }

    public List<String> getInterests() {
        // Returns the stored list itself, so changes the caller makes are seen by this object and
        // by any later writeToParcel.
        return interests;
    }

    public String getStatus() {
        return status;
    }

    public boolean isNewcomer() {
        return newcomer;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isMutual() {
        return mutual;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    /**
     * Stores the caller's list by reference; it is not copied here.
     */
    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNewcomer(boolean newcomer) {
        this.newcomer = newcomer;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setMutual(boolean mutual) {
        this.mutual = mutual;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(viewerName);
        dest.writeString(avatarUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(photoUrl);
        dest.writeString(deviceName);
        dest.writeInt(visitCount);
        dest.writeString(coverUrl);
        dest.writeString(address);
        dest.writeLong(viewTime);
        // A null interests list is written as a length of -1 and read back as null.
        dest.writeStringList(interests);
        dest.writeString(status);
        // The five flags are written as 1 or 0 in this order and read back with != 0 in the same
        // order.
        dest.writeByte((byte) (newcomer ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (mutual ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    /** The day of the visit (local midnight, ms), the history's section. */
    public long getViewDate() {
        // new Date(viewTime) treats viewTime as milliseconds since the epoch, and getTime()
        // returns the truncated result in that same unit, so the value compares directly with
        // other view dates.
        return TimeUtils.truncateToDay(new Date(viewTime)).getTime();
    }

    /** Blocked by the user ("is_blocked", kept as mutual). */
    public boolean isBlocked() {
        return mutual;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild entries from a Parcel.
     */
    public static final Creator<UserHistoryView> CREATOR = new Creator<UserHistoryView>() {
        @Override
        public UserHistoryView createFromParcel(Parcel in) {
            return new UserHistoryView(in);
        }

        @Override
        public UserHistoryView[] newArray(int size) {
            return new UserHistoryView[size];
        }
    };
}
