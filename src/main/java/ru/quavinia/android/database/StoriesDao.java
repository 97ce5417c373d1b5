package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Story;

public interface StoriesDao {

    public LiveData<List<Story>> getAll();

    public void insertAll(List<Story> stories);

    public void clearAll();

    /**
     * Changes only the seen flag of the story with this id.
     */
    public void updateSeen(long storyId, boolean seen);

    /**
     * Changes only the hidden flag of the story with this id.
     */
    public void updateHidden(long storyId, boolean hidden);

    /**
     * Observes one story by id, which keeps updating as it changes.
     */
    public LiveData<Story> getById(long storyId);

}
