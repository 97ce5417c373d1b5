/*
 * Retrofit interface whose single call GETs search settings from 1/, sending the prebuilt query
 * string as is, since it is marked encoded.
 */
package ru.quavinia.android.api;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.search.settings.SearchSettings;

public interface MyLoveApiService {
    @GET("1/")
    Single<CommandResponse<SearchSettings>> getSearchSettings(@Query(value = "query", encoded = true) String query);
}
