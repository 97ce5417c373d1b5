/*
 * Retrofit service for server version, counters and status, each a GET to "1/" with a pre-encoded
 * "query" string.
 */
package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.common.ResultVersion;
import ru.quavinia.android.model.configuration.ResultCounters;

public interface UtilModelApi {

	@GET("1/")
	Call<ResultVersion> getVersion(@Query(encoded = true, value = "query") String request);

	@GET("1/")
	Call<ResultCounters> getCounters(@Query(encoded = true, value = "query") String request);

	/**
	 * The parameter is named query here, but it fills the same "query" URL parameter as request
	 * does elsewhere.
	 */
	@GET("1/")
	Call<ResultEmpty> getUtilStatus(@Query(encoded = true, value = "query") String query);

}
