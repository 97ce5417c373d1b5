/*
 * Routes each Resource the observer receives to one of three optional callbacks, chosen by its
 * status: LOADING, SUCCESS or ERROR. Each setter returns the same instance, so callbacks can be
 * chained onto one observer before it is registered. A status with no callback set is dropped.
 */
package ru.quavinia.android.ui.common;

import androidx.lifecycle.Observer;

import ru.quavinia.android.vo.Resource;

public class ResourceObserver<T> implements Observer<Resource<T>> {

    private Proc<Resource<T>> loadingCallback;

    private Proc<Resource<T>> successCallback;

    private Proc<Resource<T>> errorCallback;


    @Override
    public void onChanged(Resource<T> resource) {
        // A null emission is ignored rather than passed to any callback.
        if (resource == null) {
            return;
        }

        Proc<Resource<T>> callback;
        switch (resource.status) {
            case LOADING:
                callback = loadingCallback;
                break;

            case SUCCESS:
                callback = successCallback;
                break;

            case ERROR:
                callback = errorCallback;
                break;

            // Any status other than the three handled ones reaches no callback.
            default:
                return;
        }

        // Callbacks are optional, so an unset one means that status is silently ignored.
        if (callback != null) {
            callback.accept(resource);
        }
    }


    public ResourceObserver<T> setErrorCallback(Proc<Resource<T>> errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public ResourceObserver<T> setLoadingCallback(Proc<Resource<T>> loadingCallback) {
        this.loadingCallback = loadingCallback;
        return this;
    }

    public ResourceObserver<T> setSuccessCallback(Proc<Resource<T>> successCallback) {
        this.successCallback = successCallback;
        return this;
    }


    /**
     * A single-method callback, so each status handler can be written as a lambda.
     */
    public interface Proc<R> {
        void accept(R resource);
    }
}
