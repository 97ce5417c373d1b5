/*
 * Single shared repository for paid features: it reads the short-price test flag from Remote
 * Config and loads sympathy payment data as a one-shot network Resource.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.Resource;

public class PayRepository {

    private MyLoveService service;
    private FirebaseRemoteConfig remoteConfig;

    private static PayRepository instance;

    private PayRepository(MyLoveService service, FirebaseRemoteConfig remoteConfig) {
        this.service = service;
        this.remoteConfig = remoteConfig;
    }

    /**
     * The arguments count only on the first call; later calls return the instance built then.
     */
    public static PayRepository getInstance(MyLoveService service, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new PayRepository(service, remoteConfig);
        }
        return instance;
    }

    public boolean isShortPriceTest(){
        // Returns the Remote Config value for this key, which is false when no value is set.
        return remoteConfig.getBoolean("ab_test_short_price");
    }

    public LiveData<Resource<PaySympathy>> getSympathy() {
        // Each call starts a new request; nothing is cached.
        return new NetworkResource<PaySympathy>() {
            @Override
            protected LiveData<CommandResponse<PaySympathy>> createCall() {
                return service.getPaySympathy();
            }
        }.getResult();
    }

}
