/*
 * Retrofit search call: one GET to "1/" whose pre-encoded "query" string yields a list of
 * SearchResult.
 */
package ru.quavinia.android.api.model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.search.result.SearchResult;

public interface SearchModelApi {

    @GET("1/")
    Call<List<SearchResult>> search(@Query(encoded = true, value = "query") String request);
}
