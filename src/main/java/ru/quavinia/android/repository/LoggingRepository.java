/*
 * Lazily created singleton that reports events to the backend as fire-and-forget requests. The
 * calls are enqueued asynchronously, and their empty callbacks discard both responses and
 * failures, so callers never learn the outcome.
 */
package ru.quavinia.android.repository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;

public class LoggingRepository {
    private static LoggingRepository instance;
    private MyLoveService service;

    private LoggingRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * Keeps the first service passed in; later arguments are ignored.
     */
    public static LoggingRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new LoggingRepository(service);
        }
        return instance;
    }

    public void logEvent(String userId, String event, boolean success) {
        // enqueue returns at once. Because both callbacks are empty, the event is reported at most
        // once and a failed request is not retried.
        service.openDeepLink(userId, event, success).enqueue(new Callback<CommandResponse<Object>>() {
            @Override
            public void onResponse(Call<CommandResponse<Object>> call, Response<CommandResponse<Object>> response) {

            }

            @Override
            public void onFailure(Call<CommandResponse<Object>> call, Throwable t) {

            }
        });
    }

    public void logEventWithExtra(String userId, String event, boolean success, String body) {
        // Same fire-and-forget pattern as logEvent, but it goes through trackPush and also sends a
        // body string.
        service.trackPush(userId, event, success, body).enqueue(new Callback<CommandResponse<Object>>() {
            @Override
            public void onResponse(Call<CommandResponse<Object>> call, Response<CommandResponse<Object>> response) {

            }

            @Override
            public void onFailure(Call<CommandResponse<Object>> call, Throwable t) {

            }
        });
    }
}
