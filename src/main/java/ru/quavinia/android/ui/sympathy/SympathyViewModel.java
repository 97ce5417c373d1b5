/*
 * Backs the sympathy screens with LiveData streams. Each stream starts from a MutableLiveData
 * trigger: a caller sets a login or page URL through a package-private request method,
 * Transformations.switchMap runs the matching SympathyRepository call, and observers read the
 * outcome through a public getter. Each switchMap drops its previous inner source when a new
 * trigger value arrives, so only the latest request's result reaches observers. The three action
 * results wrap every Resource in a new Event, while pages passes Resource values through as they
 * are. getUser stands apart: it turns the UserInfoRepository publisher into a User built from
 * key/value entries.
 */
package ru.quavinia.android.ui.sympathy;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySend;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.quavinia.android.vo.UserInfo;

public class SympathyViewModel extends ViewModel {

    private final MutableLiveData<String> pageRequest = new MutableLiveData<>();

    /**
     * switchMap moves to a new loadSympathyUsers source on every pageRequest change, including a
     * change to null.
     */
    private final LiveData<Resource<Paging<SympathyUserAndPhotos>>> pages;

    /**
     * Each trigger holds the login its action targets; setting a value again, even the same login,
     * reruns the repository method through switchMap.
     */
    private final MutableLiveData<String> sendRequest = new MutableLiveData<>();
    private final MutableLiveData<String> sympathyRequest = new MutableLiveData<>();
    private final MutableLiveData<String> superSympathyRequest = new MutableLiveData<>();

    private final LiveData<Event<Resource<SympathySend>>> sendResult;
    private final LiveData<Event<Resource<Object>>> sympathyResult;
    private final LiveData<Event<Resource<Object>>> superSympathyResult;

    private UserInfoRepository userInfoRepository;

    SympathyViewModel(SympathyRepository repository, UserInfoRepository userInfoRepository) {
        pages = Transformations.switchMap(pageRequest,
                repository::loadSympathyUsers);

        this.userInfoRepository = userInfoRepository;

        // createSympathy is called with the fixed flags false and true, and the inner map wraps
        // each Resource emission in its own Event.
        sendResult = Transformations.switchMap(sendRequest,
                login -> Transformations.map(
                        repository.createSympathy(login, false, true), Event::new));

        // The plain and super variants call the same updateSympathyVisibility method and differ
        // only in its boolean flag, false here and true for superSympathyResult.
        sympathyResult = Transformations.switchMap(sympathyRequest,
                login -> Transformations.map(
                        repository.updateSympathyVisibility(login, false), Event::new));
        superSympathyResult = Transformations.switchMap(superSympathyRequest,
                login -> Transformations.map(
                        repository.updateSympathyVisibility(login, true), Event::new));
    }

    /**
     * setValue must be called on the main thread, so this and every other request method here must
     * be too.
     */
    void requestSuperSympathy(String login) {
        superSympathyRequest.setValue(login);
    }

    void requestSympathy(String login) {
        sympathyRequest.setValue(login);
    }

    void requestSend(String login) {
        sendRequest.setValue(login);
    }

    public LiveData<Event<Resource<Object>>> getSuperSympathyResult() {
        return superSympathyResult;
    }

    public LiveData<Event<Resource<Object>>> getSympathyResult() {
        return sympathyResult;
    }

    public LiveData<Event<Resource<SympathySend>>> getSendResult() {
        return sendResult;
    }

    /**
     * As an inner, non-static class, each instance keeps a reference to the enclosing view model.
     * Any field may be null when its entry is missing or empty.
     */
    public class User {

        private String name;
        private String sex;
        private Uri avatar;
        private Integer age;

        public User(String name, String sex, Uri avatar, Integer age) {
            this.name = name;
            this.sex = sex;
            this.avatar = avatar;
            this.age = age;
        }

        public Integer getAge() {
            return age;
        }

        public Uri getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public String getName() {
            return name;
        }
    }

    // Builds the current user's profile from the stored key/value entries
    public LiveData<User> getUser() {
        // Each call creates a new LiveData with its own subscription to getUserInfos.
        // LiveDataReactiveStreams subscribes while that LiveData has active observers, and every
        // emitted list rebuilds the User from scratch.
        return LiveDataReactiveStreams.fromPublisher(userInfoRepository.getUserInfos()
                .map(
                        userInfos -> {
                            // Keys that never appear leave these null, so a User can come out with
                            // every field null.
                            String name = null;
                            String sex = null;
                            String avatar = null;
                            Integer age = null;

                            // Entries are read in list order, and a later non-empty value for the
                            // same key overwrites an earlier one. Keys other than the four below
                            // are ignored, and a null nickname would throw NullPointerException
                            // from the string switch.
                            for (UserInfo userInfo : userInfos) {
                                switch (userInfo.nickname) {
                                    case "name":
                                        // Null or empty values are skipped and keep any earlier
                                        // value; the same rule applies to the other three keys.
                                        if (!TextUtils.isEmpty(userInfo.login)) {
                                            name = userInfo.login;
                                        }
                                        break;
                                    case "sex":
                                        if (!TextUtils.isEmpty(userInfo.login)) {
                                            sex = userInfo.login;
                                        }
                                        break;
                                    case "avatar":
                                        if (!TextUtils.isEmpty(userInfo.login)) {
                                            avatar = userInfo.login;
                                        }
                                        break;
                                    case "age":
                                        if (!TextUtils.isEmpty(userInfo.login)) {
                                            // A value that is not a decimal integer throws
                                            // NumberFormatException from the mapping function.
                                            age = Integer.valueOf(userInfo.login);
                                        }
                                        break;
                                }
                            }

                            // UriHelper.toUri receives null when no usable avatar entry was found.
                            return new User(name, sex, UriHelper.toUri(avatar), age);
                        }
                )
        );
    }

    public LiveData<Resource<Paging<SympathyUserAndPhotos>>> getPages() {
        return pages;
    }

    /**
     * The URL becomes the argument passed to loadSympathyUsers.
     */
    void loadPages(String pageUrl) {
        pageRequest.setValue(pageUrl);
    }

    /**
     * switchMap still passes on the null, so loadSympathyUsers is called with null and its result
     * replaces the current pages.
     */
    void clearPages() {
        pageRequest.setValue(null);
    }

}
