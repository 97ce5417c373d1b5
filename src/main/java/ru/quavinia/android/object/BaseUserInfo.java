/*
 * Abstract base for users shown in lists. Subclasses supply every field, and getShortInfo is the
 * one shared piece: it joins the pluralised age with the city. Because it is Parcelable and
 * HasAvatar, each concrete subclass must also provide CREATOR, writeToParcel and the avatar
 * checks.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dating.mylove.R;

import java.util.List;

import ru.quavinia.android.utils.HasAvatar;
import ru.quavinia.android.utils.PluralHelper;

/**
 * What the user lists (guests, likes) show of a user; the subclasses keep the fields and parcel
 * them.
 */
public abstract class BaseUserInfo implements Parcelable, HasAvatar {

    public abstract int getAge();

    public abstract String getStatus();

    public abstract String getBirthday();

    public abstract String getMaritalStatus();

    public abstract String getPhotoUrl();

    public abstract String getCity();

    public abstract List<String> getInterestList();

    public abstract boolean isPremium();

    // what the user lists (UsersAdapter) show of a user

    public abstract String getName();

    public abstract String getSex();

    public abstract String getAvatarUrl();

    /** When the user was last seen (epoch seconds or "yyyy-mm-dd hh:mm:ss"); null if unknown. */
    public abstract String getLastSeen();

    public abstract boolean isOnline();

    /** The age in words and the city, e.g. "25 лет, Москва"; the age alone when there is no city. */
    public String getShortInfo(Context context) {
        // The age count picks the plural form from the ages resource.
        String age = PluralHelper.getPluralString(context, R.plurals.ages, getAge());
        // TextUtils.isEmpty treats null and "" alike, so both give the age alone. getCity is
        // called twice and should return the same value each time.
        return TextUtils.isEmpty(getCity()) ? age : age + ", " + getCity();
    }
}
