/*
 * Pages guest entries into the database using a timestamp cursor. onZeroItemsLoaded fetches from
 * the start, onItemAtEndLoaded reads the cursor stored in the Page named after the Guest class and
 * fetches from there, and refreshGuests replaces every stored guest. Each successful write
 * converts the response with toGuestList and stores result.getLastTmsUnix as text in that Page,
 * which the next end-of-list load parses back into a Long. Paging requests run through
 * PagingRequestHelperExt, whose network state is exposed.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagingRequestHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Guests;
import ru.quavinia.android.api.vo.Hidden;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.PagingRequestHelperExt;
import ru.quavinia.android.vo.Guest;
import ru.quavinia.android.vo.Page;

public class GuestsBoundaryCallback extends PagedList.BoundaryCallback<Guest> {

    private final MyLoveService service;
    private final MyLoveDatabase database;
    private final AppExecutors executors;
    /**
     * Cursor of the last written page. It is written on disk IO threads and reset by
     * refreshGuests.
     */
    private Long lastTimestamp;

    private final PagingRequestHelperExt requestHelper;
    private final LiveData<NetworkState> networkState;

    public GuestsBoundaryCallback(MyLoveService service,
                                  MyLoveDatabase database,
                                  AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
        this.requestHelper = new PagingRequestHelperExt(executors.getNetworkIO());
        this.networkState = requestHelper.getNetworkState();
    }

    /**
     * Marks each visible guest "guest" and then appends one placeholder per hidden entry built
     * from its last timestamp: 3 guests and 2 hidden entries give 5 items. Both callers run this
     * inside a try block, so an exception thrown here is reported.
     */
    private static List<Guest> toGuestList(final Guests result) {
        final List<Guest> guests = new ArrayList<>();

        for (Guest guest : result.getGuests()) {
            guest.setMarker("guest");
            guests.add(guest);
        }

        List<Hidden> hiddenGuestList = result.getHidden();
        if (hiddenGuestList != null) {
            for (Hidden hidden : hiddenGuestList) {
                guests.add(Guest.createHidden(hidden.getLastTms()));
            }
        }

        return guests;
    }

    private void fetchGuests(Long lastTms, PagingRequestHelper.Request.Callback callback) {
        service.getGuests(lastTms, null).enqueue(new Callback<CommandResponse<Guests>>() {
            @Override
            public void onResponse(Call<CommandResponse<Guests>> call,
                                   Response<CommandResponse<Guests>> response1) {
                // A non-success response, an empty body or missing data all count as failure, so
                // the helper can retry.
                if (!response1.isSuccessful() || response1.body() == null || response1.body().getData() == null) {
                    callback.recordFailure(new Throwable());
                    return;
                }

                final Guests result = response1.body().getData();
                executors.getDiskIO().execute(() -> database.runInTransaction(() -> {
                    try {
                        List<Guest> guestList = toGuestList(result);
                        database.guestsDao().insertAll(guestList);
                        // An empty page leaves the stored cursor as it was.
                        if (guestList.size() > 0) {
                            lastTimestamp = result.getLastTmsUnix();
                            database.pageDao().insert(new Page(Guest.class.getName(), null,
                                    (lastTimestamp == null ? null : String.valueOf(lastTimestamp))));
                        }
                        callback.recordSuccess();
                    } catch (Exception e) {
                        // -1 is recorded when lastTms is null, meaning the first page;
                        // refreshGuests records -2 instead.
                        FirebaseCrashlytics.getInstance().setCustomKey("lastTms", lastTms != null ? lastTms : -1L);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        callback.recordFailure(e);
                    }
                }));
            }

            @Override
            public void onFailure(Call<CommandResponse<Guests>> call, Throwable t) {
                callback.recordFailure(t);
            }
        });
    }

    @Override
    public void onZeroItemsLoaded() {
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL,
                (PagingRequestHelper.Request.Callback callback) -> fetchGuests(null, callback));
    }

    /**
     * Exposed as the base PagingRequestHelper type.
     */
    public PagingRequestHelper getRequestHelper() {
        return requestHelper;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    @Override
    public void onItemAtEndLoaded(Guest itemAtEnd) {
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER,
                (PagingRequestHelper.Request.Callback callback) -> executors.getDiskIO().execute(() -> {
                    Page page = database.pageDao().getByName(Guest.class.getName());
                    // The token was written with String.valueOf of a Long, so Long.valueOf reads
                    // it back. A missing page or token fetches from the start.
                    fetchGuests((page != null && page.getNext() != null) ? Long.valueOf(page.getNext()) : null,
                            callback);
                }));
    }

    /**
     * Replaces all stored guests with the first page and overwrites the cursor even when the new
     * one is null. It returns a LiveData created fresh for this refresh.
     */
    public LiveData<NetworkState> refreshGuests() {
        final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
        networkState.setValue(NetworkState.RUNNING);
        lastTimestamp = null;

        service.getGuests(null, null).enqueue(new Callback<CommandResponse<Guests>>() {
            @Override
            public void onResponse(Call<CommandResponse<Guests>> call,
                                   Response<CommandResponse<Guests>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    networkState.postValue(NetworkState.failedWithMessage(null));
                    return;
                }

                final Guests result = response.body().getData();
                executors.getDiskIO().execute(() -> database.runInTransaction(() -> {
                    try {
                        List<Guest> guestList = toGuestList(result);

                        // replaceAll drops older rows, unlike the insertAll used when paging.
                        database.guestsDao().replaceAll(guestList);

                        lastTimestamp = result.getLastTmsUnix();
                        database.pageDao().insert(new Page(Guest.class.getName(), null,
                                (lastTimestamp == null ? null : String.valueOf(lastTimestamp))));

                        networkState.postValue(NetworkState.SUCCESS);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().setCustomKey("lastTms", -2);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        networkState.postValue(NetworkState.failedWithMessage(null));
                    }
                }));
            }

            @Override
            public void onFailure(Call<CommandResponse<Guests>> call, Throwable t) {
                // setValue is used here because Retrofit delivers callbacks on the Android main
                // thread.
                networkState.setValue(NetworkState.failedWithMessage(t.getMessage()));
            }
        });

        return networkState;
    }
}
