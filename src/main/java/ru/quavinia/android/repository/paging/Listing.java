/*
 * Bundles what a paged screen needs: the PagedList LiveData, the network and refresh state
 * LiveData, and the refresh and retry callbacks. It only holds these values, and the short
 * constructor leaves network state, the refresh callback and refresh state null, so callers must
 * check them before use.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.NetworkState;

public class Listing<T> {
    /**
     * No-argument action that the UI calls to refresh or retry.
     */
    public interface Callback {
        void call();
    }

    private final LiveData<PagedList<T>> pagedList;
    private final LiveData<NetworkState> networkState;
    private final Callback refreshCallback;
    private final Callback retryCallback;
    private final LiveData<NetworkState> refreshState;

    public Listing(LiveData<PagedList<T>> pagedList, LiveData<NetworkState> networkState, Callback refreshCallback, Callback retryCallback, LiveData<NetworkState> refreshState) {
        this.pagedList = pagedList;
        this.networkState = networkState;
        this.refreshCallback = refreshCallback;
        this.retryCallback = retryCallback;
        this.refreshState = refreshState;
    }

    /**
     * Sets only the paged list and the retry callback.
     */
    public Listing(LiveData<PagedList<T>> pagedList, Callback retryCallback) {
        this(pagedList, null, null, retryCallback, null);
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public LiveData<PagedList<T>> getPagedList() {
        return pagedList;
    }

    public Callback getRetryCallback() {
        return retryCallback;
    }

    public LiveData<NetworkState> getRefreshState() {
        return refreshState;
    }

    public Callback getRefreshCallback() {
        return refreshCallback;
    }
}
