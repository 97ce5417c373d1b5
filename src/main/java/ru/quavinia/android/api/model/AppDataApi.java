/*
 * Static helpers that each build a request URL for one server method and pass it to the shared
 * data-model Retrofit API, returning the reactive stream it gives back. Each call fills a fresh
 * parameter map and lets RequestUtil.buildRequest combine it with a path and an optional action
 * name. Each stream subscribes on the IO scheduler and delivers results on the Android main
 * thread. The country, region and city lookups also send the device language as lang, and a region
 * or city lookup takes the parent id as its parameter.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.data.CityData;
import ru.quavinia.android.model.data.CountryData;
import ru.quavinia.android.model.data.GeoIPData;
import ru.quavinia.android.model.data.RegionData;
import ru.quavinia.android.model.data.RegistrationData;
import ru.quavinia.android.utils.network.RequestUtil;

public class AppDataApi {

    /**
     * Read once when the class loads, so the process keeps sending the first language even if the
     * device locale changes later.
     */
    private final static String language = Locale.getDefault().getLanguage();

    public static Flowable<CountryData> getCountries() {
        Map<String, Object> params = new HashMap<>();
        params.put("lang", language);
        // A null action means only the path and parameters form the request, while the
        // registration calls also pass an action name such as suggest-gender.
        String url = RequestUtil.buildRequest("info/geo/country", null, params);
        // subscribeOn runs the network work on the IO pool, and observeOn moves results to the
        // main thread, so subscribers can update views directly.
        return Application.getDataModelApi().getCountries(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<RegistrationData> suggestGender(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        String url = RequestUtil.buildRequest("registration", "suggest-gender", params);
        return Application.getDataModelApi().suggestGender(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<GeoIPData> getGeoIp() {
        Map<String, Object> params = new HashMap<>();
        // full is stored as a Boolean, so how it appears in the query depends on buildRequest.
        params.put("full", true);
        String url = RequestUtil.buildRequest("registration", "ip2geo", params);
        return Application.getDataModelApi().getGeoIp(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<RegistrationData> fixEmail(String email) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        String url = RequestUtil.buildRequest("registration", "fix-email", params);
        return Application.getDataModelApi().fixEmail(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    public static Flowable<RegionData> getRegions(String countryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("country", countryId);
        params.put("lang", language);
        String url = RequestUtil.buildRequest("info/geo/region", null, params);
        return Application.getDataModelApi().getRegions(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<CityData> getCities(String regionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("region", regionId);
        params.put("lang", language);
        String url = RequestUtil.buildRequest("info/geo/city", null, params);
        return Application.getDataModelApi().getCities(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
