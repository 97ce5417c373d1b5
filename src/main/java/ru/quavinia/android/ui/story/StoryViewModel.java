/*
 * Exposes story data as LiveData driven by four trigger values: one each to reload the list, fetch
 * one story, toggle a like and submit a view record. Setting a trigger makes the matching
 * switchMap call the repository with the new value and pass on the LiveData it returns, dropping
 * the previous one. The repository is called only while a result is observed, so the views must
 * observe the getters. The triggers use setValue, so the calling methods must run on the main
 * thread.
 */
package ru.quavinia.android.ui.story;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;

class StoryViewModel extends ViewModel {

    private final LiveData<Resource<List<Story>>> stories;
    private final MutableLiveData<Long> refreshTrigger = new MutableLiveData<>();

    private final LiveData<Story> storyById;
    private final MutableLiveData<Long> storyRequestTrigger = new MutableLiveData<>();

    private final LiveData<Resource<Story>> storyResource;
    private final MutableLiveData<Long> storyIdTrigger = new MutableLiveData<>();

    private final LiveData<Resource<Object>> hitResult;
    private final MutableLiveData<Hit> hitTrigger = new MutableLiveData<>();

    StoryViewModel(final StoryRepository storyRepository) {

        // The trigger's value is ignored; any new value reloads the full list with
        // getStories(true).
        stories = Transformations.switchMap(refreshTrigger, (v) ->
                storyRepository.getStories(true));

        storyById = Transformations.switchMap(storyRequestTrigger, (id) ->
                storyRepository.getStory(id));

        // Each setStoryId call toggles the like on that story, and the result appears in
        // getStoryResource.
        storyResource = Transformations.switchMap(storyIdTrigger, (i) ->
                storyRepository.toggleLike(i));

        hitResult = Transformations.switchMap(hitTrigger, (h) ->
                storyRepository.submitHit(h));

    }

    void setStoryId(long id) {
        storyIdTrigger.setValue(id);
    }

    public LiveData<Resource<Object>> getHitResult() {
        return hitResult;
    }

    public LiveData<Resource<Story>> getStoryResource() {
        return storyResource;
    }

    public LiveData<Resource<List<Story>>> getStories() {
        return stories;
    }

    LiveData<Story> getStoryById() {
        return storyById;
    }

    void recordHit(long storyId, int slideIndex,
                   @Nullable Long slideStartTimeMillis, Hit.Direction d, Hit.Why why) {
        // Nothing is recorded when the slide's start time is unknown.
        if (slideStartTimeMillis == null) {
            return;
        }
        Hit hit = Hit.create(storyId, slideIndex,
                System.currentTimeMillis() - slideStartTimeMillis, d, why);
        hitTrigger.setValue(hit);
    }

    public void refresh() {
        // null is enough to fire the trigger, because refreshTrigger's value is never read.
        refreshTrigger.setValue(null);
    }

    public void requestStory(long storyId) {
        storyRequestTrigger.setValue(storyId);
    }

}
