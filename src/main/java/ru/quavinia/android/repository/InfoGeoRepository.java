/*
 * Caches geographic reference lists (countries, regions of a country and cities of a country) in
 * the local database through NetworkBoundResource. Each list emits cached rows and always
 * refetches. The response is then flattened into one ordered list and stored in a transaction that
 * first removes the old rows for the same scope. When a response has more than 10 entries, its top
 * entries are stored first with the flag set to true, followed by all entries with the flag set to
 * false.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.CitiesDao;
import ru.quavinia.android.database.CountriesDao;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.database.RegionsDao;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.InfoGeoCity;
import ru.quavinia.android.vo.InfoGeoCountry;
import ru.quavinia.android.vo.InfoGeoRegion;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

public class InfoGeoRepository {
    private static InfoGeoRepository instance;

    private MyLoveService service;
    private MyLoveDatabase database;
    private AppExecutors executors;

    public InfoGeoRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    public static InfoGeoRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new InfoGeoRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * Observes the cached cities stored under countryId and refreshes them from the network on
     * every call.
     */
    public LiveData<Resource<List<City>>> getCities(Long countryId) {
        return new NetworkBoundResource<List<City>, InfoGeoCity>(executors) {
            @Override
            protected LiveData<CommandResponse<InfoGeoCity>> createCall() {
                // The country id is the only request value; the second argument is null.
                return service.getGeoCities(countryId, null);
            }

            @Override
            protected LiveData<List<City>> loadFromDb() {
                return database.citiesDao().getCities(countryId);
            }

            @Override
            protected void saveCallResult(InfoGeoCity item) {
                // Positions are zero-based and continue across both loops. For example, 3 top
                // cities and 12 cities give positions 0–2 for the flagged rows and 3–14 for the
                // rest, 15 rows in all, so top cities appear twice. With 8 cities the top list is
                // skipped and positions run 0–7.
                database.runInTransaction(() -> {
                    List<City> cities = new ArrayList<>();
                    int count = 1;
                    // The count of the full list, not of the top list, decides whether top rows
                    // are added; exactly 10 cities adds none.
                    if (item.getCities().size() > 10) {
                        for (City city : item.getTopCities()) {
                            cities.add(new City(city.getGeoId(), city.getName(), countryId, true, count - 1));
                            count++;
                        }
                    }
                    for (City city : item.getCities()) {
                        cities.add(new City(city.getGeoId(), city.getName(), countryId, false, count - 1));
                        count++;
                    }

                    CitiesDao dao = database.citiesDao();
                    // Rows for this country id are removed before the new ones are inserted,
                    // inside the same transaction, so observers see the old set or the new one and
                    // never a half-written mix.
                    dao.deleteByRegion(countryId);
                    dao.insertAll(cities);
                });
            }

            @Override
            protected boolean shouldFetch(List<City> data) {
                // Always true, so cached rows are shown first and then replaced by fresh data.
                return true;
            }
        }.getResult();
    }

    /**
     * Observes every cached country and refreshes the full list from the network on each call.
     */
    public LiveData<Resource<List<Country>>> getCountries() {
        return new NetworkBoundResource<List<Country>, InfoGeoCountry>(executors) {
            @Override
            protected LiveData<CommandResponse<InfoGeoCountry>> createCall() {
                // The single request argument is null.
                return service.loadGeoCountries(null);
            }

            @Override
            protected LiveData<List<Country>> loadFromDb() {
                return database.countriesDao().getAll();
            }

            @Override
            protected void saveCallResult(InfoGeoCountry item) {
                database.runInTransaction(() -> {
                    List<Country> countries = new ArrayList<>();
                    int count = 1;
                    // Top countries are stored only when there are more than 10 countries. For
                    // example, 2 top countries and 20 countries give 22 rows at positions 0–21.
                    if (item.getCountries().size() > 10) {
                        for (Country country : item.getTopCountries()) {
                            countries.add(new Country(country.getGeoId(), country.getName(), true, count - 1));
                            count++;
                        }
                    }

                    for (Country country : item.getCountries()) {
                        countries.add(new Country(country.getGeoId(), country.getName(), false, count - 1));
                        count++;
                    }

                    CountriesDao countriesDao = database.countriesDao();
                    // The whole table is cleared because countries are not scoped. Clearing and
                    // inserting run in one transaction.
                    countriesDao.clear();
                    countriesDao.insertAll(countries);
                });
            }

            @Override
            protected boolean shouldFetch(List<Country> data) {
                // Always refetches after the cached rows are emitted.
                return true;
            }
        }.getResult();
    }

    /**
     * Observes the cached regions stored under countryId and refreshes them from the network on
     * every call.
     */
    public LiveData<Resource<List<Region>>> getRegions(Long countryId) {
        return new NetworkBoundResource<List<Region>, InfoGeoRegion>(executors) {
            @Override
            protected LiveData<CommandResponse<InfoGeoRegion>> createCall() {
                return service.loadGeoRegions(countryId, null);
            }

            @Override
            protected LiveData<List<Region>> loadFromDb() {
                return database.regionsDao().getRegions(countryId);
            }

            @Override
            protected void saveCallResult(InfoGeoRegion item) {
                database.runInTransaction(() -> {
                    List<Region> regions = new ArrayList<>();
                    int count = 1;
                    // With more than 10 regions, the top regions come first at positions 0 onward,
                    // flagged true. All regions follow with the flag set to false, and their
                    // positions continue from where the top regions ended.
                    if (item.getRegions().size() > 10) {
                        for (Region region : item.getTopRegions()) {
                            regions.add(new Region(region.getGeoId(), region.getName(), countryId, true, count - 1));
                            count++;
                        }
                    }
                    for (Region region : item.getRegions()) {
                        regions.add(new Region(region.getGeoId(), region.getName(), countryId, false, count - 1));
                        count++;
                    }

                    RegionsDao dao = database.regionsDao();
                    // Only rows for this country id are removed before the new set is inserted, in
                    // the same transaction.
                    dao.deleteByCountry(countryId);
                    dao.insertAll(regions);
                });
            }

            @Override
            protected boolean shouldFetch(List<Region> data) {
                // Always true, so every observation triggers a network load.
                return true;
            }
        }.getResult();
    }
}
