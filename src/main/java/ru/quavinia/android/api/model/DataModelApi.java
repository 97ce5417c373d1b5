/*
 * Retrofit service for country, region, city, geo-IP and registration-helper lookups, each a GET
 * to "1/" with a pre-encoded "query" string. The RxJava return types need an RxJava 2 call adapter
 * on the Retrofit instance that builds it.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.data.CityData;
import ru.quavinia.android.model.data.CountryData;
import ru.quavinia.android.model.data.GeoIPData;
import ru.quavinia.android.model.data.RegionData;
import ru.quavinia.android.model.data.RegistrationData;

/**
 * Retrofit service interface: the geo and registration lookups of AppDataApi, each taking a
 * pre-encoded "query" string.
 */
public interface DataModelApi {

    @GET("1/")
    Flowable<CountryData> getCountries(@Query(encoded = true, value = "query") String request);

    /**
     * suggestGender and fixEmail share the RegistrationData result type; only the query string
     * tells the server which operation to run.
     */
    @GET("1/")
    Single<RegistrationData> suggestGender(@Query(encoded = true, value = "query") String request);

    @GET("1/")
    Observable<GeoIPData> getGeoIp(@Query(encoded = true, value = "query") String request);

    @GET("1/")
    Single<RegistrationData> fixEmail(@Query(encoded = true, value = "query") String request);

    @GET("1/")
    Flowable<RegionData> getRegions(@Query(encoded = true, value = "query") String request);

    @GET("1/")
    Flowable<CityData> getCities(@Query(encoded = true, value = "query") String request);
}
