/*
 * Carries a user's profile data in a class marked deprecated: display name, avatar URL, four long
 * values, visibility and verification flags, a birth date string, age, city and a premium flag. It
 * is Parcelable, with writeToParcel and the Parcel constructor handling thirteen values in one
 * fixed order. It also exposes two shared SimpleDateFormat instances.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

@Deprecated
public class ProfileSettings implements Parcelable {

    /**
     * Uses a year-month-day pattern. The single d prints days below ten without a leading zero,
     * while the month always has two digits.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d");
    /**
     * Puts the fields in day-month-year order, the reverse of dateFormat. Both formatters are
     * public static, so every caller shares the same objects.
     */
    @Deprecated public static final SimpleDateFormat legacyDateFormat = new SimpleDateFormat("d-MM-yyy");

    private String displayName;
    private String avatarUrl;
    /**
     * The four long values default to 0 when never set; age likewise defaults to 0.
     */
    private long createdAt;
    private long updatedAt;
    private long lastVisitTime;
    private long expiresAt;
    /**
     * Deprecated, but still written and read through the Parcel, so it keeps its slot in the field
     * order.
     */
    @Deprecated
    private boolean legacyVisible;
    private boolean visible;
    private boolean verified;
    private String birthDate;
    private int age;
    private String city;
    private boolean premium;

    public long getCreatedAt() {
        return createdAt;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public int getAge() {
        return age;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastVisitTime() {
        return lastVisitTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isPremium() {
        return premium;
    }

    @Deprecated
    public boolean isLegacyVisible() {
        return legacyVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    @Deprecated
    public void setLegacyVisible(boolean legacyVisible) {
        this.legacyVisible = legacyVisible;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes two strings, four longs, three flags, then birth date, age, city and premium.
        // Strings may be null, and Parcel round-trips null strings as null.
        parcel.writeString(displayName);
        parcel.writeString(avatarUrl);
        parcel.writeLong(createdAt);
        parcel.writeLong(updatedAt);
        parcel.writeLong(lastVisitTime);
        parcel.writeLong(expiresAt);
        // Flags go out as 1 for true and 0 for false.
        parcel.writeInt(legacyVisible ? 1 : 0);
        parcel.writeInt(visible ? 1 : 0);
        parcel.writeInt(verified ? 1 : 0);
        parcel.writeString(birthDate);
        parcel.writeInt(age);
        parcel.writeString(city);
        parcel.writeInt(premium ? 1 : 0);
    }

    public ProfileSettings() {
    }

    /**
     * Must mirror writeToParcel step for step. Reading a long where an int was written would throw
     * off every following field.
     */
    public ProfileSettings(Parcel parcel) {
        displayName = parcel.readString();
        avatarUrl = parcel.readString();
        createdAt = parcel.readLong();
        updatedAt = parcel.readLong();
        lastVisitTime = parcel.readLong();
        expiresAt = parcel.readLong();
        // Only the value 1 reads back as true.
        legacyVisible = parcel.readInt() == 1;
        visible = parcel.readInt() == 1;
        verified = parcel.readInt() == 1;
        birthDate = parcel.readString();
        age = parcel.readInt();
        city = parcel.readString();
        premium = parcel.readInt() == 1;
    }

    /**
     * Public static CREATOR that Android uses to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ProfileSettings> CREATOR = new Parcelable.Creator<ProfileSettings>() {
        @Override
        public ProfileSettings createFromParcel(Parcel parcel) {
            return new ProfileSettings(parcel);
        }

        @Override
        public ProfileSettings[] newArray(int i) {
            return new ProfileSettings[i];
        }
    };
}
