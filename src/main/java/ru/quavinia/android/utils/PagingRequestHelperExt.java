/*
 * Turns the paging library's PagingRequestHelper status reports into a LiveData of NetworkState
 * for the UI.
 */
package ru.quavinia.android.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingRequestHelper;

import java.util.concurrent.Executor;

import ru.quavinia.android.repository.NetworkState;

public class PagingRequestHelperExt extends PagingRequestHelper {

    public PagingRequestHelperExt(@NonNull Executor retryExecutor) {
        super(retryExecutor);
    }

    /**
     * The failure message is the whole report's toString, not a single request's error text.
     */
    private String statusMessage(@NonNull StatusReport report) {
        return report.toString();
    }

    /**
     * Each call creates a new LiveData and adds another listener to the helper. A running request
     * takes priority: a report that has both running and failed requests posts RUNNING. postValue
     * lets reports arrive on any thread.
     */
    public LiveData<NetworkState> getNetworkState() {
        MutableLiveData<NetworkState> liveData = new MutableLiveData<>();
        addListener(statusReport -> {
            if (statusReport.hasRunning()) {
                liveData.postValue(NetworkState.RUNNING);
            } else if (statusReport.hasError()) {
                liveData.postValue(NetworkState.failedWithMessage(statusMessage(statusReport)));
            } else {
                liveData.postValue(NetworkState.SUCCESS);
            }
        });
        return liveData;
    }
}
