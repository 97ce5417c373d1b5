/*
 * Holds the profile fields common to user objects: identity, age and sex, an avatar id and avatar
 * URLs in three sizes, location names and ids, a string list of interests and several flags. The
 * class is abstract and does not declare describeContents, so concrete subclasses supply it, along
 * with the CREATOR that Android's Parcelable convention expects. A subclass with extra fields must
 * write them after super.writeToParcel and read them after super(in), so that these 26 values stay
 * first in the Parcel.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as user/info describes them: what the own and another user's answers share.
 */
public abstract class User implements Parcelable {

    private String login;
    private String name;
    /**
     * age is a short that travels as an int and is cast back, so every short value survives
     * unchanged.
     */
    private short age;
    private String sex;
    /**
     * avatar is a boxed Long and may be null, which is why it travels with writeValue rather than
     * writeLong.
     */
    private Long avatar;
    private String avatar100;
    private String avatar180;
    private String country;
    private String region;
    private String city;
    private String metro;
    private String zodiac;
    private String birth;
    private boolean vip;
    private int photosCount;
    /**
     * interest is an ArrayList of strings that may be null, and the Parcel keeps null apart from
     * an empty list.
     */
    private ArrayList<String> interest;
    private String interestAge;
    private boolean blocked;
    private boolean favorite;
    private boolean notifyOnline;
    private boolean moderated;
    private boolean strawberry;
    /**
     * Location appears twice, as names in country, region and city and as int ids in cityId,
     * regionId and countryId; the two sets are stored independently.
     */
    private int cityId;
    private int regionId;
    private int countryId;
    private String avatar540;

    /**
     * Stores every argument as given, including the interest list reference, so later changes to
     * that list show through getInterest.
     */
    protected User(String login, String name, short age, String sex, Long avatar, String avatar100, String avatar180, String country, String region, String city, String metro, String zodiac, String birth, boolean vip, int photosCount, ArrayList<String> interest, String interestAge, boolean blocked, boolean favorite, boolean notifyOnline, boolean moderated, boolean strawberry, int cityId, int regionId, int countryId, String avatar540) {
        this.login = login;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.avatar = avatar;
        this.avatar100 = avatar100;
        this.avatar180 = avatar180;
        this.country = country;
        this.region = region;
        this.city = city;
        this.metro = metro;
        this.zodiac = zodiac;
        this.birth = birth;
        this.vip = vip;
        this.photosCount = photosCount;
        this.interest = interest;
        this.interestAge = interestAge;
        this.blocked = blocked;
        this.favorite = favorite;
        this.notifyOnline = notifyOnline;
        this.moderated = moderated;
        this.strawberry = strawberry;
        this.cityId = cityId;
        this.regionId = regionId;
        this.countryId = countryId;
        this.avatar540 = avatar540;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected User(Parcel in) {
        login = in.readString();
        name = in.readString();
        // Reads back the int written from age; a value such as 25 fits in a short and comes back
        // as 25.
        age = (short) in.readInt();
        sex = in.readString();
        // readValue returns the boxed Long, or null, just as writeValue received it; the class
        // loader argument is used to resolve the value's type.
        avatar = (Long) in.readValue(Long.class.getClassLoader());
        avatar100 = in.readString();
        avatar180 = in.readString();
        country = in.readString();
        region = in.readString();
        city = in.readString();
        metro = in.readString();
        zodiac = in.readString();
        birth = in.readString();
        vip = in.readByte() != 0;
        photosCount = in.readInt();
        // createStringArrayList builds a new ArrayList from what writeStringList wrote, so the
        // receiving side never shares the sender's list.
        interest = in.createStringArrayList();
        interestAge = in.readString();
        blocked = in.readByte() != 0;
        favorite = in.readByte() != 0;
        notifyOnline = in.readByte() != 0;
        moderated = in.readByte() != 0;
        strawberry = in.readByte() != 0;
        cityId = in.readInt();
        regionId = in.readInt();
        countryId = in.readInt();
        avatar540 = in.readString();
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public short getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public Long getAvatar() {
        return avatar;
    }

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getMetro() {
        return metro;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getBirth() {
        return birth;
    }

    public boolean isVip() {
        return vip;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getInterest() {
        return interest;
    }

    public String getInterestAge() {
        return interestAge;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isNotifyOnline() {
        return notifyOnline;
    }

    public boolean isModerated() {
        return moderated;
    }

    public boolean isStrawberry() {
        return strawberry;
    }

    public int getCityId() {
        return cityId;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getAvatar540() {
        return avatar540;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        // age widens to int automatically here, and the reader narrows it back with a cast.
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeValue(avatar);
        dest.writeString(avatar100);
        dest.writeString(avatar180);
        dest.writeString(country);
        dest.writeString(region);
        dest.writeString(city);
        dest.writeString(metro);
        dest.writeString(zodiac);
        dest.writeString(birth);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeInt(photosCount);
        dest.writeStringList(interest);
        dest.writeString(interestAge);
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (notifyOnline ? 1 : 0));
        dest.writeByte((byte) (moderated ? 1 : 0));
        // The five flags follow interestAge in the same sequence the constructor reads them:
        // blocked, favorite, notifyOnline, moderated, strawberry.
        dest.writeByte((byte) (strawberry ? 1 : 0));
        dest.writeInt(cityId);
        dest.writeInt(regionId);
        dest.writeInt(countryId);
        dest.writeString(avatar540);
    }

}
