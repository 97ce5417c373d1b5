/*
 * Turns one network call into a LiveData of Resource values without any database: each response
 * becomes success with its data, or an error Resource with no data.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.dating.mylove.R;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.vo.Resource;

abstract class NetworkResource<RequestType> {

    public LiveData<Resource<RequestType>> getResult() {
        return result;
    }

    /**
     * Built while the object is constructed, so createCall is called once per instance. A null
     * response maps to a null Resource; error code -1 uses the network-connection string resource,
     * and any other error passes on the server message and code.
     */
    private  final LiveData<Resource<RequestType>> result = Transformations.map(createCall(), response -> {
        if (response == null) {
            return null;
        }
        final ErrorApi error = response.getError();

        if (error != null)
        {
            if (error.getCode() == -1)
            {
                return Resource.errorWithCode(R.string.error_network_connection, null, error.getCode());
            }
            return Resource.errorWithMessage(error.getMessage(), null, error.getCode());
        }

        return Resource.success(response.getData());
    });

    protected abstract LiveData<CommandResponse<RequestType>> createCall();

}
