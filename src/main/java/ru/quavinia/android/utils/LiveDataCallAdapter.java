/*
 * Adapts a Retrofit call into LiveData that enqueues the request when it is first observed. It
 * posts the response body on success, or a synthetic error response on failure. The AtomicBoolean
 * limits the call to one execution even if the LiveData goes inactive and active again.
 */
package ru.quavinia.android.utils;

import android.util.Log;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.MyResponse;

class LiveDataCallAdapter<R, E> implements CallAdapter<MyResponse<R, E>, LiveData<MyResponse<R, E>>> {

	/**
	 * The full parameterized response type, which Retrofit uses to choose the body converter.
	 */
	private Type responseType;

	public LiveDataCallAdapter(Type responseType) {
		this.responseType = responseType;
		Log.d("LiveDataCallAdapter", "constructor " + responseType);
	}

	@Override
	public Type responseType() {
		return responseType;
	}

	@Override
	public LiveData<MyResponse<R, E>> adapt(final Call<MyResponse<R, E>> call) {

		return new LiveData<MyResponse<R, E>>() {

			private AtomicBoolean started = new AtomicBoolean(false);

			// Enqueues the call once, on the first activation
			@Override
			protected void onActive() {
				super.onActive();
				// A Retrofit Call can be executed only once, so later activations skip it and
				// observers keep the last posted value.
				if (started.compareAndSet(false, true)) {
					call.enqueue(new Callback<MyResponse<R, E>>() {
						@Override
						public void onResponse(Call<MyResponse<R, E>> call, Response<MyResponse<R, E>> response) {
							// body() is null for non-2xx responses, so observers can receive null
							// here.
							postValue(response.body());
						}

						@Override
						public void onFailure(Call<MyResponse<R, E>> call, Throwable throwable) {
							// A failure becomes a CommandResponse with no data and an ErrorApi
							// code of -1, so observers still get a value.
							MyResponse<R, E> response = (MyResponse) CommandResponse.create(null, null, new ErrorApi<E>(null, -1));
							postValue(response);
							throwable.printStackTrace();
						}
					});
				}
			}
		};
	}
}
