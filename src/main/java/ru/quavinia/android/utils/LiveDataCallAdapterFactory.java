/*
 * Lets Retrofit service methods return LiveData of CommandResponse or MyResponse by handing them a
 * LiveDataCallAdapter built for the inner type.
 */
package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyResponse;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

	public static CallAdapter.Factory create() {
		return new LiveDataCallAdapterFactory();
	}

	@Override
	public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Returning null tells Retrofit this factory doesn't handle the return type, so other
		// factories are tried.
		if (getRawType(type) != LiveData.class) {
			return null;
		}

		// For LiveData<MyResponse<User, Err>>, the observable type is MyResponse<User, Err>; the
		// cast assumes LiveData itself is parameterized.
		Type observableType = getParameterUpperBound(0, (ParameterizedType) type);
		Class<?> rawObservableType = getRawType(observableType);
		if (rawObservableType == CommandResponse.class || rawObservableType == MyResponse.class) {
			if (observableType instanceof ParameterizedType) {
				return new LiveDataCallAdapter<>(observableType);

			} else {
				throw new IllegalArgumentException("resource must be parameterized");
			}
		}

		// Any other LiveData payload, such as LiveData<String>, fails here instead of falling
		// through to another factory.
		throw new IllegalArgumentException("type must be a resource");
	}

}
