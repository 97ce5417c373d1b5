/*
 * Extends the blocked-list entry with a subscribed flag that starts true and can be toggled.
 * Parcelling appends that one byte after everything BlockedUser writes, and reading consumes
 * BlockedUser's part before it.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

/**
 * A user on the favorites list (user/favorites): the same entry as on the blocked list.
 */
public class FavoriteUser extends BlockedUser {

    /** Whether the user still follows this favourite; a listed favourite is followed until removed. */
    private boolean subscribed = true;

    public FavoriteUser() {
    }

    protected FavoriteUser(Parcel in) {
        // super(in) must run first so the parent's fields are consumed before the trailing
        // subscribed byte.
        super(in);
        subscribed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (subscribed ? 1 : 0));
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Declaring CREATOR here makes unparcelling build a FavoriteUser and read the extra byte.
     */
    public static final Creator<FavoriteUser> CREATOR = new Creator<FavoriteUser>() {
        @Override
        public FavoriteUser createFromParcel(Parcel in) {
            return new FavoriteUser(in);
        }

        @Override
        public FavoriteUser[] newArray(int size) {
            return new FavoriteUser[size];
        }
    };
}
