/*
 * Declares storage operations for sympathy users and photos: list inserts, a single-user insert
 * from a login, friendsCount and a Date, several deletes plus clearAll, and LiveData reads that
 * pair users with their photos.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

public interface SympathyDao {

    void deleteUsers();

    void insertUsers(List<SympathyUser> sympathy);

    void insertUser(String login, int friendsCount, Date place);

    void deletePhotos();

    void deleteReceived();

    void deleteMutual();

    void insertPhotos(List<SympathyPhoto> sympathy);

    void clearAll();

    LiveData<SympathyUserAndPhotos> getUserAndPhotos(String login);

    void deleteSent();

    LiveData<List<SympathyUserAndPhotos>> getAllUsersAndPhotos();
}
