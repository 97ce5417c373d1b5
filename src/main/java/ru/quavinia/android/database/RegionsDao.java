/*
 * Contract for region storage: insert a list, observe one country's regions as LiveData, and
 * delete them by country.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Region;

public interface RegionsDao {

    void insertAll(List<Region> regions);
    LiveData<List<Region>> getRegions(Long countryId);
    void deleteByCountry(Long countryId);

}
