/*
 * Declares storing one UserInfo, observing all stored entries as a Flowable, and deleting them
 * all.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.UserInfo;

public interface UserInfoDao {

    void insert(UserInfo info);

    Flowable<List<UserInfo>> getInfo();

    void deleteAll();
}
