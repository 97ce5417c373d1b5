/*
 * Pairs a SympathyUser with its photos, and both equality and the helper checks go through that
 * user.
 */
package ru.quavinia.android.vo;

import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.List;

public class SympathyUserAndPhotos {

    private SympathyUser user;
    /**
     * Starts as an empty list, but setPhotos stores whatever it is given, including null.
     */
    private List<SympathyPhoto> photos = new ArrayList<>();

    public boolean hasSameScore(SympathyUserAndPhotos item) {
        // Both scores are ints boxed for ObjectsCompat.equals, so this is a plain value
        // comparison; both wrappers need a non-null user.
        return ObjectsCompat.equals(user.getScore(), item.user.getScore());
    }

    public boolean hasSameLogin(SympathyUserAndPhotos item) {
        // Throws NullPointerException if this user or its login is null.
        return user.getLogin().equals(item.user.getLogin());
    }

    public List<SympathyPhoto> getPhotos() {
        return photos;
    }

    public SympathyUser getUser() {
        return user;
    }

    public void setPhotos(List<SympathyPhoto> photos) {
        this.photos = photos;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Delegates to User.equals on the other wrapper's user, which is true when that user's
        // login matches this user's.
        if (o instanceof SympathyUserAndPhotos)
            return ((SympathyUserAndPhotos) o).getUser().equals(user);

        return super.equals(o);
    }

    public void setUser(SympathyUser user) {
        this.user = user;
    }
}
