/*
 * Retrofit service for payment calls, each sent to the relative path "1/" with the operation
 * carried in one "query" parameter. Because encoded is true, Retrofit inserts that string without
 * escaping, so callers must pass it already percent-encoded.
 */
package ru.quavinia.android.api.model;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import ru.quavinia.android.api.vo.UploadPhotoResult;
import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;

public interface CashModelApi {

    @GET("1/")
    Call<ResultEmpty> getCashResult(@Query(encoded = true, value = "query") String request);

	@GET("1/")
	Call<List<CashHistory>> getCashHistory(@Query(encoded = true, value = "query") String request);

	@GET("1/")
	Call<ResultPay> getPayResult(@Query(encoded = true, value = "query") String request);

	/**
	 * The only POST here: the query stays in the URL while the photo travels as a multipart part.
	 */
	@Multipart
    @POST("1/")
    Call<UploadPhotoResult> uploadPhoto(@Query(encoded = true, value = "query") String request,
                                        @Part MultipartBody.Part photoRequestBody);
	
}
