/*
 * Holds a user's search filter (age and distance bounds, a sort code and a set of on/off switches)
 * and carries it between Android components through a Parcel. The Parcel constructor reads the
 * thirteen fields in exactly the order writeToParcel writes them, with each boolean travelling as
 * an int 1 or 0. CREATOR hands each incoming parcel to that constructor. Getters and setters read
 * and replace single fields with no checks.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterSetting implements Parcelable {

    /**
     * Stored exactly as given by the constructor or setMinAge/setMaxAge; no range check is made
     * here, so a filter can hold minAge above maxAge.
     */
    private int minAge;
    private int maxAge;
    private boolean onlineOnly;
    private boolean withPhoto;
    private boolean newOnly;
    private boolean verifiedOnly;
    /**
     * Distance bounds follow the same rule as the age pair: stored and parcelled as given.
     */
    private int minDistance;
    private int maxDistance;
    /**
     * Stored and parcelled as a plain int; this class gives its values no meaning.
     */
    private int sortType;
    private boolean notifications;
    private boolean hidden;
    private boolean showOnMap;
    private boolean premium;

    /**
     * Parameters follow the parcel layout order, so a new field needs a slot in the same position
     * here, in the Parcel constructor and in writeToParcel.
     */
    public FilterSetting(int minAge, int maxAge, boolean onlineOnly, boolean withPhoto,
                         boolean newOnly, boolean verifiedOnly,
                         int minDistance, int maxDistance, int sortType, boolean notifications,
                         boolean hidden, boolean showOnMap, boolean premium) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.onlineOnly = onlineOnly;
        this.withPhoto = withPhoto;
        this.newOnly = newOnly;
        this.verifiedOnly = verifiedOnly;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.sortType = sortType;
        this.notifications = notifications;
        this.hidden = hidden;
        this.showOnMap = showOnMap;
        this.premium = premium;
    }

    /**
     * Rebuilds a filter from a parcel written by writeToParcel; each read must match the write at
     * the same position, or every later field shifts and takes the wrong value. A boolean is true
     * only when its int is exactly 1.
     */
    public FilterSetting(Parcel in) {
        this.minAge = in.readInt();
        this.maxAge = in.readInt();
        this.onlineOnly = in.readInt() == 1;
        this.withPhoto = in.readInt() == 1;
        this.newOnly = in.readInt() == 1;
        this.verifiedOnly = in.readInt() == 1;
        this.minDistance = in.readInt();
        this.maxDistance = in.readInt();
        this.sortType = in.readInt();
        this.notifications = in.readInt() == 1;
        this.hidden = in.readInt() == 1;
        this.showOnMap = in.readInt() == 1;
        this.premium = in.readInt() == 1;
    }

    public int getSortType() {
        return sortType;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public boolean isShowOnMap() {
        return showOnMap;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    public boolean isWithPhoto() {
        return withPhoto;
    }

    public boolean isNewOnly() {
        return newOnly;
    }

    public boolean isVerifiedOnly() {
        return verifiedOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public void setOnlineOnly(boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    public void setWithPhoto(boolean withPhoto) {
        this.withPhoto = withPhoto;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setNewOnly(boolean newOnly) {
        this.newOnly = newOnly;
    }

    public void setVerifiedOnly(boolean verifiedOnly) {
        this.verifiedOnly = verifiedOnly;
    }

    /**
     * Zero because the parcel holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.minAge);
        parcel.writeInt(this.maxAge);
        parcel.writeInt(this.onlineOnly ? 1 : 0);
        parcel.writeInt(this.withPhoto ? 1 : 0);
        parcel.writeInt(this.newOnly ? 1 : 0);
        parcel.writeInt(this.verifiedOnly ? 1 : 0);
        parcel.writeInt(this.minDistance);
        parcel.writeInt(this.maxDistance);
        parcel.writeInt(this.sortType);
        parcel.writeInt(this.notifications ? 1 : 0);
        parcel.writeInt(this.hidden ? 1 : 0);
        parcel.writeInt(this.showOnMap ? 1 : 0);
        parcel.writeInt(this.premium ? 1 : 0);
    }

    /**
     * Lets Android rebuild FilterSetting objects and typed arrays from a parcel; createFromParcel
     * goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<FilterSetting> CREATOR = new Parcelable.Creator<FilterSetting>() {
        @Override
        public FilterSetting createFromParcel(Parcel in) {
            return new FilterSetting(in);
        }

        @Override
        public FilterSetting[] newArray(int size) {
            return new FilterSetting[size];
        }
    };

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
