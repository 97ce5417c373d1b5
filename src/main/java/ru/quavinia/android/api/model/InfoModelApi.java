/*
 * Deprecated Retrofit service for account status, email settings and resending the registration
 * email, each a GET to "1/" with a pre-encoded "query" string.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.settings.EmailSettings;

@Deprecated
public interface InfoModelApi {

    @GET("1/")
    Call<ResultEmpty> getInfoStatus(@Query(encoded = true, value = "query") String request);

	/**
	 * Same request shape as getInfoStatus, returned as a Flowable instead of a Call.
	 */
	@GET("1/")
	Flowable<ResultEmpty> observeInfoStatus(@Query(encoded = true, value = "query") String request);

    @GET("1/")
    Call<EmailSettings> getEmailSettings(@Query(encoded = true, value = "query") String request);

    @GET("1/")
    Call<ResultEmpty> resendRegistrationEmail(@Query(encoded = true, value = "query") String request);
}
