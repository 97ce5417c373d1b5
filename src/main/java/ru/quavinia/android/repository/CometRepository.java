/*
 * Lazily created singleton that hands out the service call for comet info without running it.
 */
package ru.quavinia.android.repository;

import retrofit2.Call;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.InfoComet;

public class CometRepository {
    private static CometRepository instance;

    private MyLoveService service;

    private CometRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * The first service passed in is kept; any later argument is ignored.
     */
    public static CometRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new CometRepository(service);
        }
        return instance;
    }

    /**
     * The Call is not enqueued here, so the caller chooses whether it runs synchronously or
     * asynchronously.
     */
    public Call<CommandResponse<InfoComet>> getComet() {
        return service.getCometInfo();
    }
}
