/*
 * Builds a paged list of guests read from the database, with GuestsBoundaryCallback loading more
 * from the network when the list runs out. getGuests wraps the paged list, the callback's network
 * state, a retry action, a refresh action and the refresh state into a Listing. The favorite and
 * hidden setters write flag changes on the disk-IO executor.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.paging.GuestsBoundaryCallback;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Guest;

public class GuestsRepository {
    private static GuestsRepository instance;

    private final MyLoveService service;
    private final AppExecutors executors;
    private MyLoveDatabase database;
    /**
     * Created on the first getGuests call and then reused, so every Listing from this instance
     * shares one callback and its network state.
     */
    private GuestsBoundaryCallback boundaryCallback;

    public GuestsRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    public static GuestsRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new GuestsRepository(service, database, executors);
        }

        return instance;
    }

    public Listing<Guest> getGuests() {
        DataSource.Factory dataSourceFactory = database.guestsDao().getGuests();

        if (boundaryCallback == null) {
            boundaryCallback = new GuestsBoundaryCallback(service, database, executors);
        }

        // Each refresh sets this to null; switchMap then calls refreshGuests again and
        // refreshState follows the LiveData it returns. Before the first refresh, refreshState
        // emits nothing.
        MutableLiveData refreshTrigger = new MutableLiveData<>();

        LiveData refreshState = Transformations.switchMap(refreshTrigger, input -> boundaryCallback.refreshGuests());

        // Pages hold 50 guests.
        LivePagedListBuilder builder = new LivePagedListBuilder<>(dataSourceFactory, 50);

        builder.setBoundaryCallback(boundaryCallback);

        LiveData liveData = builder.build();

        // Retry waits 2000 ms on the network executor before retrying every failed request. If the
        // thread is interrupted during the wait, the retry is skipped.
        return new Listing<>(liveData, boundaryCallback.getNetworkState(), () -> executors.getNetworkIO().execute(() -> {
            try {
                Thread.sleep(2000);
                boundaryCallback.getRequestHelper().retryAllFailed();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }), () -> refreshTrigger.setValue(null), refreshState);
    }

    public void setGuestFavorite(String oppName, boolean isFavorite) {
        executors.getDiskIO().execute(() -> {
            // Passes the favorite value with false as the third argument to updateFlags.
            database.guestsDao().updateFlags(oppName, isFavorite, false);
        });
    }

    public void setGuestHidden(String oppName, boolean isHidden) {
        executors.getDiskIO().execute(() -> {
            // Passes false as the second argument and the hidden value as the third.
            database.guestsDao().updateFlags(oppName, false, isHidden);
        });
    }
}
