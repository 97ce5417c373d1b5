/*
 * Holds the signed-in user's profile: the fields shared with User plus rating, money, VIP and
 * search flags, lists of states and favourite tags, a bio and a language code. Construction passes
 * the shared fields to User and keeps the rest here. Parcelling writes User's part first and then
 * these fields, and the Parcel constructor reads them back in the same sequence after super(in).
 * The two lists are held by reference and returned as they are by their getters.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, from user/info: adds money, VIP and search state.
 */
public class UserOwner extends User {

    private boolean vipNoHidden;
    private int rating;
    private int money;
    private ArrayList<String> userStates;
    private boolean recommendUp;
    private boolean recommendExtendVip;
    private boolean invisible;
    private boolean inSearch;
    private int viewsCount;
    private String bio;
    private ArrayList<String> favoriteTags;
    private String langCode;

    /**
     * Parameters mix shared and own fields: vipNoHidden follows vip, and rating and money follow
     * photosCount. The order therefore differs from the super call, and positional callers must
     * follow this signature.
     */
    public UserOwner(String login, String name, short age, String sex, Long avatar, String avatar100, String avatar180, String country, String region, String city, String metro, String zodiac, String birth, boolean vip, boolean vipNoHidden, int photosCount, int rating, int money, ArrayList<String> interest, String interestAge, ArrayList<String> userStates, boolean blocked, boolean favorite, boolean notifyOnline, boolean recommendUp, boolean recommendExtendVip, boolean moderated, boolean strawberry, int cityId, int regionId, int countryId, String avatar540, boolean invisible, boolean inSearch, int viewsCount, String bio, ArrayList<String> favoriteTags, String langCode) {
        super(login, name, age, sex, avatar, avatar100, avatar180, country, region, city, metro, zodiac, birth, vip, photosCount, interest, interestAge, blocked, favorite, notifyOnline, moderated, strawberry, cityId, regionId, countryId, avatar540);
        this.vipNoHidden = vipNoHidden;
        this.rating = rating;
        this.money = money;
        // Both lists are kept as given, not copied, so later changes by the caller show through
        // getUserStates and getFavoriteTags.
        this.userStates = userStates;
        this.recommendUp = recommendUp;
        this.recommendExtendVip = recommendExtendVip;
        this.invisible = invisible;
        this.inSearch = inSearch;
        this.viewsCount = viewsCount;
        this.bio = bio;
        this.favoriteTags = favoriteTags;
        this.langCode = langCode;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected UserOwner(Parcel in) {
        // super(in) must come first because the parent's fields come before these in the Parcel.
        super(in);
        vipNoHidden = in.readByte() != 0;
        rating = in.readInt();
        money = in.readInt();
        // Comes back as a new ArrayList, or as null if a null list was written.
        userStates = in.createStringArrayList();
        recommendUp = in.readByte() != 0;
        recommendExtendVip = in.readByte() != 0;
        invisible = in.readByte() != 0;
        inSearch = in.readByte() != 0;
        viewsCount = in.readInt();
        bio = in.readString();
        favoriteTags = in.createStringArrayList();
        langCode = in.readString();
    }

    public boolean isVipNoHidden() {
        return vipNoHidden;
    }

    public int getRating() {
        return rating;
    }

    public int getMoney() {
        return money;
    }

    public ArrayList<String> getUserStates() {
        return userStates;
    }

    public boolean isRecommendUp() {
        return recommendUp;
    }

    public boolean isRecommendExtendVip() {
        return recommendExtendVip;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isInSearch() {
        return inSearch;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getBio() {
        return bio;
    }

    public ArrayList<String> getFavoriteTags() {
        return favoriteTags;
    }

    public String getLangCode() {
        return langCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent part first lets the Parcel constructor call super(in) before reading
        // its own fields; ints take four bytes, and each boolean takes one byte of 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (vipNoHidden ? 1 : 0));
        dest.writeInt(rating);
        dest.writeInt(money);
        dest.writeStringList(userStates);
        dest.writeByte((byte) (recommendUp ? 1 : 0));
        dest.writeByte((byte) (recommendExtendVip ? 1 : 0));
        dest.writeByte((byte) (invisible ? 1 : 0));
        dest.writeByte((byte) (inSearch ? 1 : 0));
        dest.writeInt(viewsCount);
        dest.writeString(bio);
        dest.writeStringList(favoriteTags);
        dest.writeString(langCode);
    }

    /**
     * Android reads this field under the name CREATOR; it rebuilds a UserOwner, not a plain User,
     * from the Parcel.
     */
    public static final Creator<UserOwner> CREATOR = new Creator<UserOwner>() {
        @Override
        public UserOwner createFromParcel(Parcel in) {
            return new UserOwner(in);
        }

        @Override
        public UserOwner[] newArray(int size) {
            return new UserOwner[size];
        }
    };
}
