/*
 * Holds the menu screen's state as LiveData driven by three data-less triggers. Each call to
 * refresh, refreshStories or refreshVisitors sets its trigger, and the matching switchMap asks a
 * repository for a fresh source, dropping the previous one. The profile chain loads settings,
 * marks the user as in search on success and wraps every resource in an Event. getSearchAndPlace
 * turns the user-info stream into an (in-search, place) pair, and getMaxStories reads the story
 * limit from Remote Config. Nothing is loaded until a trigger has been set at least once.
 */
package ru.quavinia.android.ui.menu;

import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;
import ru.quavinia.android.vo.UserInfo;

class MenuViewModel extends ViewModel {

    private FirebaseRemoteConfig remoteConfig;

    private UserInfoRepository userInfoRepository;

    /**
     * The triggers carry no data; setValue(null) is enough because LiveData notifies observers on
     * every setValue, even for the same value.
     */
    private MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();

    private LiveData<Event<Resource<Object>>> profileEvent;

    private MutableLiveData<Object> storiesTrigger = new MutableLiveData<>();

    private LiveData<Resource<List<Story>>> storiesResult;

    private MutableLiveData<Object> visitorsTrigger = new MutableLiveData<>();

    private LiveData<Resource<List<Story>>> visitorsResult;

    MenuViewModel(SettingsRepository settingsRepository,
                  UserInfoRepository userInfoRepository,
                  StoryRepository storyRepository,
                  FirebaseRemoteConfig remoteConfig
    ) {
        // This mapping, which marks the user as in search after a successful settings load, is
        // overwritten just below by a mapping that keeps the same setInSearch side effect.
        profileEvent = Transformations.switchMap(refreshTrigger,
                                                 v -> Transformations.map(
                                                         settingsRepository.getSettings(),
                                                         r -> {
                                                             // The map function runs for each settings resource
                                                             // delivered while observed, so every SUCCESS
                                                             // emission calls setInSearch(true) again.
                                                             if (r.status == Resource.Status.SUCCESS) {
                                                                 userInfoRepository.setInSearch(true);
                                                             }
                                                             return new Event<>(r);
                                                         }
                                                 ));

        this.userInfoRepository = userInfoRepository;
        //map to event
        profileEvent = Transformations.switchMap(refreshTrigger,
                                                 v -> Transformations.map(
                                                         settingsRepository.getSettings(),
                                                         r -> {
                                                             if (r.status == Resource.Status.SUCCESS) {
                                                                 userInfoRepository.setInSearch(true);
                                                             }
                                                             return new Event<>(r);
                                                         }));

        // Stories and visitors both come from storyRepository: stories through getStories(false),
        // visitors through refreshStories().
        storiesResult = Transformations.switchMap(storiesTrigger, ignored -> storyRepository.getStories(false));
        visitorsResult = Transformations.switchMap(visitorsTrigger, ignored -> storyRepository.refreshStories());

        this.remoteConfig = remoteConfig;
    }

    public void refresh() {
        // LiveData.setValue must be called on the main thread, so refresh and the other trigger
        // methods carry the same requirement.
        this.refreshTrigger.setValue(null);
    }

    public LiveData<Event<Resource<Object>>> getProfileEvent() {
        return profileEvent;
    }

    public int getMaxStories() {
        // Remote Config returns 0 when the key has no value. The cast keeps only the low 32 bits,
        // so a value beyond the int range wraps.
        long maxStories = remoteConfig.getLong("max_stories");
        return (int) maxStories;
    }

    LiveData<Pair<Boolean, Integer>> getSearchAndPlace() {
        // Each call builds a new LiveData that subscribes to the publisher while active and
        // cancels the subscription while inactive.
        return LiveDataReactiveStreams.fromPublisher(userInfoRepository.getUserInfos().map(
                (items) ->  {
                    Boolean state = null;
                    Integer place = null;

                    // Rows act as key/value pairs, with nickname as the key and login as the
                    // value. For example, ("place","42") and ("in_search","true") give Pair(true,
                    // 42). A missing row leaves null, a later duplicate overwrites an earlier one,
                    // and a non-numeric place makes Integer.valueOf throw NumberFormatException.
                    for(UserInfo info : items) {
                        switch (info.nickname) {
                            case "place":
                                if (!TextUtils.isEmpty(info.login)) {
                                    place = Integer.valueOf(info.login);
                                }
                               break;
                            case "in_search":
                                // Boolean.valueOf is true only for "true" in any letter case; any
                                // other text, or null, gives false.
                                state = Boolean.valueOf(info.login);
                                break;
                        }
                    }

                    return Pair.create(state, place);
                })
        );
    }

    public LiveData<Resource<List<Story>>> getStories() {
        return storiesResult;
    }

    public LiveData<Resource<List<Story>>> getVisitors() {
        return visitorsResult;
    }

    public void refreshStories() {
        this.storiesTrigger.setValue(null);
    }

    public void refreshVisitors() {
        this.visitorsTrigger.setValue(null);
    }
}
