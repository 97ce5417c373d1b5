/*
 * Reads the country list as LiveData, and replaces or clears stored countries.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Country;

public interface CountriesDao {
    LiveData<List<Country>> getAll();

    void insertAll(List<Country> country);

    void clear();
}
