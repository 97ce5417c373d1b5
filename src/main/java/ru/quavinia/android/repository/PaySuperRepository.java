/*
 * Keeps one shared instance that forwards the paid-super request to the service as a Single.
 */
package ru.quavinia.android.repository;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PaySuper;

public class PaySuperRepository {
    private MyLoveService service;

    private static PaySuperRepository instance;

    public PaySuperRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * Only the first call's service is kept.
     */
    public static PaySuperRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new PaySuperRepository(service);
        }
        return instance;
    }

    public Single<CommandResponse<PaySuper>> getPaySuper(){
        return service.getPaySuper();
    }
}
