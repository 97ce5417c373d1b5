/*
 * Holds an album's id, name and couple flag, plus a photo list that both public constructors
 * create; add and size work on that list directly. It travels as a Parcelable, and the photo list
 * goes through writeValue so each Photo is parceled by its own type. getTitle and getDescription
 * are a second pair of names for id and name.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo album and the photos in it (user/photos).
 */
public class Album implements Parcelable {

    private String id;
    private String name;
    private boolean couple;
    private ArrayList<Photo> photos;

    public Album() {
        // Both public constructors start with an empty list, so add and size never meet null.
        this.photos = new ArrayList<>();
    }

    public Album(String id, String name, boolean couple) {
        this.id = id;
        this.name = name;
        this.couple = couple;
        this.photos = new ArrayList<>();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Album(Parcel in) {
        id = in.readString();
        name = in.readString();
        couple = in.readByte() != 0;
        // Uses this class's loader so the Photo class can be found while the list is read back.
        photos = (ArrayList<Photo>) in.readValue(Album.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The album's id, as the newer album list names it. */
    public String getTitle() {
        return id;
    }

    /**
     * Writes the same field as setId, so whichever is called last wins.
     */
    public void setTitle(String title) {
        this.id = title;
    }

    /** The album's name, as the newer album list names it. */
    public String getDescription() {
        return name;
    }

    public void setDescription(String description) {
        this.name = description;
    }

    public boolean isCouple() {
        return couple;
    }

    public ArrayList<Photo> getPhotos() {
        // Returns the album's own list, so changes made through it change the album.
        return photos;
    }

    public void add(Photo photo) {
        photos.add(photo);
    }

    public int size() {
        return photos.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // The boolean goes as one byte, 1 or 0, matching the != 0 test when read.
        dest.writeByte((byte) (couple ? 1 : 0));
        dest.writeValue(photos);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
