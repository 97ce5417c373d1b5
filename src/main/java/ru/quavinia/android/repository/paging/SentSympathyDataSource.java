/*
 * Pages the list of sent sympathies from the service, keyed by the server's next-page token.
 * loadInitial blocks on the first request with a null token on whatever thread calls it. loadAfter
 * enqueues each later request with the token from the page before. The next key becomes null once
 * the server flags the last page, which ends appending, and the null previous key from the initial
 * result leaves nothing to load before the first page.
 */
package ru.quavinia.android.repository.paging;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathySent;

public class SentSympathyDataSource extends PageKeyedDataSource<String, SympathySent> {

    private final MyLoveService service;

    public SentSympathyDataSource(MyLoveService service, Executor retryExecutor) {
        this.service = service;
    }

    /**
     * Delegates directly to the base class, which marks the source invalid and notifies its
     * listeners.
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<String> params, @NonNull LoadInitialCallback<String, SympathySent> callback) {
        try {
            Response<CommandResponse<SympathyList<SympathySent>>> response = service.getSympathySent(null).execute();
            if (response.isSuccessful()) {
                SympathyList<SympathySent> sympathyList = response.body().getData();
                // For a first page with lastPage false and psNext "s3", "s3" becomes the key for
                // the next loadAfter; a last page gives a null key.
                callback.onResult(sympathyList.getUsers(), null, sympathyList.getLastPage() ? null : sympathyList.getPsNext());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<String> params, @NonNull LoadCallback<String, SympathySent> callback) {

    }

    @Override
    public void loadAfter(@NonNull LoadParams<String> params, @NonNull LoadCallback<String, SympathySent> callback) {
        // params.key carries the token from the previous page, and the result comes back
        // asynchronously through the Retrofit callback.
        service.getSympathySent(params.key).enqueue(new Callback<CommandResponse<SympathyList<SympathySent>>>() {
            @Override
            public void onResponse(Call<CommandResponse<SympathyList<SympathySent>>> call, Response<CommandResponse<SympathyList<SympathySent>>> response) {
                if (response.isSuccessful()) {
                    SympathyList<SympathySent> sympathyList = response.body().getData();
                    // A null next key on the last page stops further loadAfter calls, as in loadInitial.
                    callback.onResult(sympathyList.getUsers(), sympathyList.getLastPage() ? null : sympathyList.getPsNext());
                }

            }

            @Override
            public void onFailure(Call<CommandResponse<SympathyList<SympathySent>>> call, Throwable t) {

            }
        });
    }
}
