/*
 * Retrofit user lookup: a GET to "1/" with a pre-encoded "query" string, returned as an RxJava
 * Single.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.user.UserObject;

public interface UserModelApi {

	@GET("1/")
	Single<UserObject> getUser(@Query(encoded = true, value = "query") String request);
}
