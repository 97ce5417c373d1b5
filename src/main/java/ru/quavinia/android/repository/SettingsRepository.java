/*
 * Wraps settings calls to the service in one shared instance. One call goes through
 * NetworkResource and arrives as a Resource. The notification and privacy calls are returned as
 * RxJava Singles for the caller to subscribe to.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.Privacy;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SettingsNotifyEmail;

public class SettingsRepository {

    private MyLoveService service;
    private static SettingsRepository instance;

    public SettingsRepository(MyLoveService service) {
        this.service = service;
    }

    public static SettingsRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new SettingsRepository(service);
        }
        return instance;
    }

    /**
     * Issues the service's enableUserInSearch request and maps its response to a Resource; nothing
     * is cached and each call sends it again.
     */
    public LiveData<Resource<Object>> getSettings(){
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.enableUserInSearch();
            }
        }.getResult();
    }

    public Single<CommandResponse<SettingsNotifyEmail>> getNotifyEmail(){
        return service.getNotifyEmailSettings();
    }

    /**
     * Both flags go to the privacy-settings endpoint in one call, and the request runs only when
     * the Single is subscribed.
     */
    public Single<EmptyResponse> setNotifications(boolean pushEnable, boolean emailEnable){
        return service.setPrivacySettings(pushEnable, emailEnable);
    }

    public Single<CommandResponse<Privacy>> getPrivacy(){
        return service.getPrivacySettings();
    }
}
