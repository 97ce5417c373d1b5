/*
 * Fetches another user's profile by login from the network with no local cache and exposes it as
 * Resource LiveData. One instance is kept, created by the first getInstance call, whose service
 * argument then stays fixed.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.vo.Resource;

public class UserRepository {
	private static UserRepository instance;
	private MyLoveService service;

	public UserRepository(MyLoveService service) {
		this.service = service;
	}

	public static UserRepository getInstance(MyLoveService service) {
		if (instance == null) {
			instance = new UserRepository(service);
		}
		return instance;
	}

	/**
	 * Each call builds a new NetworkResource around getUserInfo for the given login.
	 */
	public LiveData<Resource<UserInfoResponse>> getUserInfo(String userLogin) {
		return new NetworkResource<UserInfoResponse>() {
			@Override
			protected LiveData<CommandResponse<UserInfoResponse>> createCall() {
				return service.getUserInfo(userLogin);
			}
		}.getResult();
	}
}
