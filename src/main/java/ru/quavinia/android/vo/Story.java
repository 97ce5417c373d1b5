/*
 * Story made of a sequence of pages, parsed from JSON and handled as a list item through BaseItem.
 * isSameItem matches on the story id, while isSameContent compares only title and image, so a
 * change in counts, like state or pages is not a content change. The date field sits outside the
 * constructor and is read and written through the overridden getDate and setDate.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import androidx.core.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Story implements BaseItem, Expired {
    @SerializedName("story_id")
    private long storyId;
    @SerializedName("title")
    private String title;
    @SerializedName("is_dark")
    private boolean dark;
    @SerializedName("hits_count")
    private int hitsCount;
    @SerializedName("likes_count")
    private int likesCount;
    @SerializedName("content")
    private List<StoryPage> pages;
    @SerializedName("img")
    private Uri image;
    @SerializedName("is_liked_by_my")
    private boolean likedByMy;
    @SerializedName("readed")
    private boolean readed;
    @SerializedName("start_time")
    private Date startTime;
    @SerializedName("end_time")
    private Date endTime;
    @SerializedName("podcast")
    private String podcast;
    /**
     * Has no SerializedName, so Gson fills it only from a key literally named date; the
     * constructor leaves it null.
     */
    private Date date;

    public Story(long storyId, String title, boolean dark, int hitsCount, int likesCount, List<StoryPage> pages, Uri image, boolean likedByMy, boolean readed, Date startTime, Date endTime, String podcast) {
        this.storyId = storyId;
        this.title = title;
        this.dark = dark;
        this.hitsCount = hitsCount;
        this.likesCount = likesCount;
        this.pages = pages;
        this.image = image;
        this.likedByMy = likedByMy;
        this.readed = readed;
        this.startTime = startTime;
        this.endTime = endTime;
        this.podcast = podcast;
    }

    @Override
    public boolean isSameItem(Object item) {
        // Identity by story id alone; any non-Story argument, including null, gives false.
        return item instanceof Story && (storyId == ((Story) item).getStoryId());
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public boolean isSameContent(Object item) {
        // The cast requires item to be a Story, or it throws ClassCastException;
        // ObjectsCompat.equals counts two nulls as equal.
        Story story = ((Story) item);
        return ObjectsCompat.equals(title, story.getTitle()) && ObjectsCompat.equals(image, story.getImage());
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    public List<StoryPage> getPages() {
        return pages;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getHitsCount() {
        return hitsCount;
    }

    public long getStoryId() {
        return storyId;
    }

    public Uri getImage() {
        return image;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getPodcast() {
        return podcast;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean getDark() {
        return dark;
    }

    public boolean getLikedByMy() {
        return likedByMy;
    }

    public boolean getReaded() {
        return readed;
    }
}
