/*
 * Requests one page of search results from the server and hands the outcome to observers through
 * LiveData. getInstance keeps one shared repository. Each search call builds the request
 * parameters and sends them asynchronously through a freshly created API object. It returns a
 * LiveData that starts in the loading state and later holds either the result list or an error.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.api.model.SearchModelApi;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Resource;

/**
 * The people search: one page of the people that the saved search settings find, after the last
 * one already shown.
 */
public class SearchRepository {

    private static SearchRepository instance;

    public static SearchRepository getInstance() {
        if (instance == null) {
            instance = new SearchRepository();
        }
        return instance;
    }

    /**
     * Builds a new Retrofit client and API proxy on every call, reading the current base URL each
     * time.
     */
    private SearchModelApi api() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), Application.getBaseUrl()).create(SearchModelApi.class);
    }

    /** Page 1 has no last user; page n is asked for after the last user of page n - 1. */
    public LiveData<Resource<List<SearchResult>>> search(int page, String lastUser) {
        MutableLiveData<Resource<List<SearchResult>>> result = new MutableLiveData<>(Resource.loading(null));
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Example: page 3 with last user "u" sends page=3, ps_page=2 and ps_user=u. With a null
        // last user, only page=3 is sent.
        if (lastUser != null) {
            params.put("ps_page", page - 1);
            params.put("ps_user", lastUser);
        }
        api().search(RequestUtil.buildRequest("search", null, params)).enqueue(new Callback<List<SearchResult>>() {
            @Override
            public void onResponse(Call<List<SearchResult>> call, Response<List<SearchResult>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    result.postValue(Resource.success(response.body()));
                } else {
                    // A non-success status and a missing body both end here, carrying the HTTP
                    // message and code.
                    result.postValue(Resource.errorWithMessage(response.message(), null, response.code()));
                }
            }

            @Override
            public void onFailure(Call<List<SearchResult>> call, Throwable t) {
                // Network and conversion failures have no HTTP status, so 0 is passed as the code.
                result.postValue(Resource.errorWithMessage(t.getMessage(), null, 0));
            }
        });
        return result;
    }
}
