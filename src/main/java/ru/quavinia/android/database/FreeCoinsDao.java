/*
 * Reads all free-coin entries as LiveData, replaces them in bulk, and deletes every entry.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.FreeCoins;

public interface FreeCoinsDao {
    LiveData<List<FreeCoins>> getAll();

    void insertAll(List<FreeCoins> coins);

    void deleteAll();
}
