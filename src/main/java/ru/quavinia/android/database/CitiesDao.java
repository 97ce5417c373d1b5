/*
 * Declares city storage by region: an observable lookup, a bulk insert and per-region deletion.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.City;

public interface CitiesDao {

    LiveData<List<City>> getCities(Long regionId);

    void insertAll(List<City> count);

    void deleteByRegion(Long regionId);

}
