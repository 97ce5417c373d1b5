/*
 * Retrofit interface for video chat. One call returns a ResultVideoChat and two return
 * ResultEmpty. All three GET the same 1/ endpoint, so only the already-encoded query string tells
 * the server which operation to run.
 */
package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.videochat.ResultVideoChat;

public interface VideochatModelApi {

    @GET("1/")
    Call<ResultVideoChat> getVideoChat(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> postVideochatAction(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> postVideochatCommand(@Query(value = "query", encoded = true) String query);

}
