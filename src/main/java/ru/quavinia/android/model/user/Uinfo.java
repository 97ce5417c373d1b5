/*
 * Holds a user profile with identity, avatar links in several sizes, location, zodiac, counters,
 * flags and string lists, filled by Gson from the SerializedName keys. The same data travels
 * between Android components through Parcelable. writeToParcel writes every field in one fixed
 * sequence, and the Parcel constructor reads them back in that same sequence, so both must change
 * together. A second constructor builds a partial profile from a ChatContact. Role checks scan the
 * states list, and the HasAvatar queries map onto the moderated and strawberry flags.
 */
package ru.quavinia.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.utils.HasAvatar;

public class Uinfo implements Parcelable, HasAvatar {


    /**
     * Android calls this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<Uinfo> CREATOR = new Parcelable.Creator<Uinfo>() {
        @Override
        public Uinfo createFromParcel(Parcel source) {
            return new Uinfo(source);
        }

        @Override
        public Uinfo[] newArray(int size) {
            return new Uinfo[size];
        }
    };
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("is_blocked")
    @Expose
    private boolean blocked;
    @SerializedName("is_online")
    @Expose
    private boolean online;
    @SerializedName("last_seen")
    @Expose
    private String lastSeen;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("age")
    @Expose
    private int age;
    @SerializedName("sex")
    @Expose
    private String sex;
    /**
     * The only long field; it is parceled with writeLong and readLong at the same position on both
     * sides.
     */
    @SerializedName("avatar")
    @Expose
    private long avatarId;
    @SerializedName("avatar_100")
    @Expose
    private String avatar100;
    @SerializedName("avatar_180")
    @Expose
    private String avatar180;
    @SerializedName("avatar_360")
    @Expose
    private String avatar360;
    @SerializedName("avatar_540")
    @Expose
    private String avatar540;
    @SerializedName("avatar_big")
    @Expose
    private String avatarBig;
    @SerializedName("strawberry")
    @Expose
    private boolean strawberry;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("region")
    @Expose
    private String region;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("metro")
    @Expose
    private String metro;
    @SerializedName("country_id")
    @Expose
    private int countryId;
    @SerializedName("region_id")
    @Expose
    private int regionId;
    @SerializedName("city_id")
    @Expose
    private int cityId;
    @SerializedName("metro_id")
    @Expose
    private int metroId;
    @SerializedName("zodiac")
    @Expose
    private String zodiac;
    @SerializedName("zodiac_sign")
    @Expose
    private String zodiacSign;
    @SerializedName("birth")
    @Expose
    private String birth;
    /**
     * Gson fills this from a JSON array of numbers; it stays null when the location key is
     * missing.
     */
    @SerializedName("location")
    @Expose
    private double[] location = null;
    /**
     * Stays null when the JSON lacks states. The isAdmin, isAnonymous, isBanned and isDeleted
     * checks call contains on it and throw a NullPointerException in that case.
     */
    @SerializedName("states")
    @Expose
    private List<String> states = null;
    @SerializedName("is_vip")
    @Expose
    private boolean vip;
    @SerializedName("in_community")
    @Expose
    private boolean inCommunity;
    @SerializedName("photos_count")
    @Expose
    private int photosCount;
    @SerializedName("interest_age")
    @Expose
    private String interestAge;
    @SerializedName("lang_code")
    @Expose
    private String langCode;
    @SerializedName("is_favorite")
    @Expose
    private boolean favorite;
    @SerializedName("is_notify_online")
    @Expose
    private boolean notifyOnline;
    @SerializedName("width")
    @Expose
    private int width;
    @SerializedName("height")
    @Expose
    private int height;
    @SerializedName("crop_x")
    @Expose
    private int cropX;
    @SerializedName("crop_y")
    @Expose
    private int cropY;
    @SerializedName("crop_w")
    @Expose
    private int cropW;
    @SerializedName("crop_h")
    @Expose
    private int cropH;
    @SerializedName("recommend_up")
    @Expose
    private boolean recommendUp;
    @SerializedName("cnt_visitors_day")
    @Expose
    private int visitorsDay;
    @SerializedName("cnt_visitors_week")
    @Expose
    private int visitorsWeek;
    @SerializedName("is_vip_no_hidden")
    @Expose
    private boolean vipNoHidden;
    @SerializedName("rating")
    @Expose
    private int rating;
    @SerializedName("moderated")
    @Expose
    private boolean moderated;
    @SerializedName("sex_state")
    @Expose
    private String sexState;
    @SerializedName("last_up")
    @Expose
    private String lastUp;
    @SerializedName("interest")
    @Expose
    private List<String> interests = null;
    @SerializedName("target")
    @Expose
    private List<String> targets = null;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * A plain int, so a missing email_status reads as 0.
     */
    @SerializedName("email_status")
    @Expose
    private int emailStatus;
    @SerializedName("is_invisible")
    @Expose
    private boolean invisible;
    @SerializedName("in_search")
    @Expose
    private boolean inSearch;
    // flagged is not part of the DTO
    private boolean flagged;

    /**
     * No-argument constructor that Gson can use before it sets fields by reflection; until then
     * every field keeps its default.
     */
    public Uinfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so swapping two reads of the same type would silently exchange their values, and a
     * type mismatch would misread everything after it.
     */
    protected Uinfo(Parcel in) {
        this.login = in.readString();
        this.name = in.readString();
        this.age = in.readInt();
        this.sex = in.readString();
        this.avatarId = in.readLong();
        this.avatar100 = in.readString();
        this.avatar180 = in.readString();
        this.avatar360 = in.readString();
        this.avatar540 = in.readString();
        this.avatarBig = in.readString();
        // A fresh list is created first because readStringList fills an existing list. After
        // unparceling, states, interests and targets are therefore never null.
        this.states = new ArrayList<>();
        in.readStringList(this.states);
        this.country = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.metro = in.readString();
        this.zodiac = in.readString();
        this.birth = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false; any other value reads back as
        // false.
        this.vip = in.readInt() == 1;
        this.photosCount = in.readInt();
        this.location = in.createDoubleArray();
        this.interests = new ArrayList<>();
        in.readStringList(this.interests);
        this.interestAge = in.readString();
        this.blocked = in.readInt() == 1;
        this.favorite = in.readInt() == 1;
        this.notifyOnline = in.readInt() == 1;
        this.moderated = in.readInt() == 1;
        this.strawberry = in.readInt() == 1;
        this.cityId = in.readInt();
        this.regionId = in.readInt();
        this.countryId = in.readInt();
        this.zodiacSign = in.readString();
        this.lastUp = in.readString();
        this.inCommunity = in.readInt() == 1;
        this.langCode = in.readString();
        this.sexState = in.readString();
        this.email = in.readString();
        this.emailStatus = in.readInt();
        this.inSearch = in.readInt() == 1;
        this.invisible = in.readInt() == 1;
        this.targets = new ArrayList<>();
        in.readStringList(this.targets);
        this.lastSeen = in.readString();
        this.online = in.readInt() == 1;
        this.metroId = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.cropX = in.readInt();
        this.cropY = in.readInt();
        this.cropW = in.readInt();
        this.cropH = in.readInt();
        this.visitorsDay = in.readInt();
        this.visitorsWeek = in.readInt();
        this.rating = in.readInt();
        this.recommendUp = in.readInt() == 1;
        this.vipNoHidden = in.readInt() == 1;
        // flagged is read last, matching its position as the final write.
        this.flagged = in.readInt() == 1;
    }

    /**
     * Copies only login, name, sex, two avatar sizes and states from the chat contact, and takes
     * flagged from its isDeletedAllowMail result. Age, location, the other avatars and every other
     * flag keep their defaults, so moderated is false and hasAvatarImage reports false.
     */
    public Uinfo(ChatContact chatContact) {
        this.login = chatContact.getLogin();
        this.name = chatContact.getName();
        this.sex = chatContact.getSex();
        this.avatar100 = chatContact.getAvatar100();
        this.avatar180 = chatContact.getAvatar180();
        this.states = chatContact.getStates();
        this.blocked = false;
        this.flagged = chatContact.isDeletedAllowMail();
    }

    @Override
    public boolean hasAvatarImage() {
        // Avatar availability comes from the moderated flag, not from whether an avatar link is
        // set.
        return isModerated();
    }

    @Override
    public boolean isAvatarPrivate() {
        // Avatar privacy follows the strawberry flag.
        return isStrawberry();
    }

    public int getAge() {
        return age;
    }

    public String getAvatar100() {
        return avatar100;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isOnline() {
        return online;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    /**
     * Fails fast with a NullPointerException when login is null, instead of returning null. This
     * can happen, for example, with a profile built from a ChatContact whose getLogin returned
     * null.
     */
    public String getLogin2() {
        if (login == null) {
            throw new NullPointerException("return login is null at method getLogin()");
        }

        return login;

    }

    public boolean isModerated() {
        return moderated;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getStates() {
        return states;
    }

    public boolean isStrawberry() {
        return strawberry;
    }

    /**
     * Each role check is a plain membership test on states, so admin and banned can both be true
     * at once.
     */
    public boolean isAdmin() {
        return states.contains("admin");
    }

    public boolean isAnonymous() {
        return states.contains("anonymous");
    }

    public boolean isBanned() {
        return states.contains("banned");
    }

    public boolean isDeleted() {
        return states.contains("deleted");
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Changes only local state, but the value persists through parceling because flagged is
     * written.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Defines the wire order that the Parcel constructor depends on; adding a field means
     * appending it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.login);
        dest.writeString(this.name);
        dest.writeInt(this.age);
        dest.writeString(this.sex);
        dest.writeLong(this.avatarId);
        dest.writeString(this.avatar100);
        dest.writeString(this.avatar180);
        dest.writeString(this.avatar360);
        dest.writeString(this.avatar540);
        dest.writeString(this.avatarBig);
        // A null list is accepted here, but the reader always rebuilds it as a list, so a null
        // states value comes back as a non-null list.
        dest.writeStringList(this.states);
        dest.writeString(this.country);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.metro);
        dest.writeString(this.zodiac);
        dest.writeString(this.birth);
        dest.writeInt(this.vip ? 1 : 0);
        dest.writeInt(this.photosCount);
        // location is the only array. writeDoubleArray records its length before the values so
        // that createDoubleArray can size the result.
        dest.writeDoubleArray(this.location);
        dest.writeStringList(this.interests);
        dest.writeString(this.interestAge);
        dest.writeInt(this.blocked ? 1 : 0);
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeInt(this.notifyOnline ? 1 : 0);
        dest.writeInt(this.moderated ? 1 : 0);
        dest.writeInt(this.strawberry ? 1 : 0);
        dest.writeInt(this.cityId);
        dest.writeInt(this.regionId);
        dest.writeInt(this.countryId);
        dest.writeString(this.zodiacSign);
        dest.writeString(this.lastUp);
        dest.writeInt(this.inCommunity ? 1 : 0);
        dest.writeString(langCode);
        dest.writeString(sexState);
        dest.writeString(email);
        dest.writeInt(emailStatus);
        dest.writeInt(inSearch ? 1 : 0);
        dest.writeInt(invisible ? 1 : 0);
        dest.writeStringList(targets);
        dest.writeString(lastSeen);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(metroId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(cropX);
        dest.writeInt(cropY);
        dest.writeInt(cropW);
        dest.writeInt(cropH);
        dest.writeInt(visitorsDay);
        dest.writeInt(visitorsWeek);
        dest.writeInt(rating);
        dest.writeInt(recommendUp ? 1 : 0);
        dest.writeInt(vipNoHidden ? 1 : 0);
        // flagged has no JSON key but is still carried through parceling, so it survives a Parcel
        // round trip.
        dest.writeInt(flagged ? 1 : 0);
    }
}
