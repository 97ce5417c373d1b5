/*
 * Abstract DAO for guests. Its only concrete method, replaceAll, clears the table first and then
 * inserts the given list, in that order.
 */
package ru.quavinia.android.database;

import androidx.paging.DataSource;

import java.util.List;

import ru.quavinia.android.vo.Guest;

public abstract class GuestsDao {

    public abstract DataSource.Factory<Integer, Guest> getGuests();

    public abstract void insertAll(List<Guest> guests);

    abstract void deleteAll();

    public void replaceAll(List<Guest> guests) {
        deleteAll();
        insertAll(guests);
    }

    public abstract void updateFlags(String login, boolean favorite, boolean blocked);
}
