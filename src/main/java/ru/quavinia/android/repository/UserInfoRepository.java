/*
 * Keeps the signed-in user's profile values as key-value rows in a local table and exposes them as
 * an RxJava Flowable. Each setter wraps one value in a UserInfo with a fixed id and key,
 * converting numbers and booleans to text. It then hands the row to saveInfo, which writes it on a
 * background thread. The whitelisted interests call goes straight to the service.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.model.search.settings.WhitelistedInterest;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.UserInfo;

public class UserInfoRepository {

    private final MyLoveService service;
    /**
     * Set by the first getInstance call; later arguments are ignored.
     */
    private static UserInfoRepository instance;
    private final MyLoveDatabase database;

    private UserInfoRepository(MyLoveService service, MyLoveDatabase database) {
        this.service = service;
        this.database = database;
    }

    public static UserInfoRepository getInstance(MyLoveService service, MyLoveDatabase database) {
        if (instance == null) {
            instance = new UserInfoRepository(service, database);
        }
        return instance;
    }

    public Flowable<List<UserInfo>> getUserInfos() {
        return database.getUserInfoDao().getInfo();
    }

    public void setName(String name) {
        // Each key has its own fixed id, so repeated writes of one key always use the same id. For
        // example, setAge(30) stores id 6, key "age" and value "30".
        saveInfo(new UserInfo(1L, "name", name));
    }

    public void setAvatar(String avatar) {
        saveInfo(new UserInfo(2L, "avatar", avatar));
    }

    public void setPlace(int place) {
        saveInfo(new UserInfo(3L, "place", String.valueOf(place)));

        // The place is also kept in AppPreferences. That write happens at once on the caller's
        // thread, while the database write may still be pending.
        AppPreferences.getInstance().setPlace(place);
    }

    public void setSex(String sex) {
        saveInfo(new UserInfo(4L, "sex", sex));
    }

    public void setInSearch(boolean inSearch) {
        saveInfo(new UserInfo(5L, "in_search", String.valueOf(inSearch)));
    }

    public void setAge(int age) {
        saveInfo(new UserInfo(6L, "age", String.valueOf(age)));
    }

    public void setActivated(boolean activated) {
        saveInfo(new UserInfo(7L, "is_activated", String.valueOf(activated)));
    }

    public void setVip(boolean vip) {
        saveInfo(new UserInfo(8L, "is_vip", String.valueOf(vip)));
    }

    public void setLang(String lang) {
        saveInfo(new UserInfo(9L, "lang", lang));
    }

    /**
     * Returns immediately while the insert runs on the RxJava io scheduler, so a read right after
     * a setter may not yet see the new value.
     */
    private void saveInfo(UserInfo userInfo) {
        Single.just(userInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(info -> database.getUserInfoDao().insert(info));
    }

    /**
     * Returns the raw service LiveData without wrapping it in a Resource.
     */
    public LiveData<CommandResponse<WhitelistedInterest>> loadWhitelistedInterests2() {
        Log.d("UserInfoRepository", "-----------> loadWhitelistedInterests()");
        return service.getWhitelistedInterests();
    }
}
