package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Story;

public interface StoriesDao {

    public LiveData<List<Story>> getActiveStories();

    public void insert(List<Story> stories);

    public void deleteAll();

    /**
     * Changes only the read flag of the story with this id.
     */
    public void setReaded(long storyId, boolean readed);

    /**
     * Changes only the liked-by-me flag of the story with this id.
     */
    public void setLiked(long storyId, boolean liked);

    /**
     * Observes one story by id, which keeps updating as it changes.
     */
    public LiveData<Story> getStory(long storyId);

}
