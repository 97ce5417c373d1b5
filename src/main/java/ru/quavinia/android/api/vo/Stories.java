/*
 * Holds the list parsed from the stories key; getStories returns it, or null.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Story;

public class Stories {

    @SerializedName("stories")
    List<Story> stories;

    public List<Story> getStories() {
        return stories;
    }

}
