/*
 * Adapts an RxJava consumer of CommandResponse into onSuccess or onError callbacks, chosen by
 * which of data or error is non-null.
 */
package ru.quavinia.android.api;

import io.reactivex.functions.Consumer;

public abstract class ApiResponse<ResultType> implements Consumer<CommandResponse<ResultType>> {

    @Override
    public void accept(CommandResponse<ResultType> responseObject) {
        ResultType responseData = responseObject.getData();
        ErrorApi<Object> responseError = responseObject.getError();

        // Data is checked first, so when both are set only onSuccess runs; when both are null,
        // neither runs.
        if (responseData != null) {
            onSuccess(responseData);
        } else if (responseError != null) {
            onError(responseError);
        }
    }

    protected abstract void onSuccess(ResultType responseData);
    protected abstract void onError(ErrorApi errorApi);
}
