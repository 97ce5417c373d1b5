/*
 * Combines a local database LiveData with one network call into a single LiveData of Resource
 * states for the UI. The constructor first posts loading, reads the database once, and lets
 * shouldFetch decide between serving cached data as success and fetching. A fetch republishes
 * database data as loading and runs createCall. It then saves the response on the disk executor
 * through saveCallResult and reports success from a fresh loadFromDb. API errors, a null response
 * or a constraint failure while saving become error Resources that still carry the database data.
 * Subclasses supply the four abstract methods, and the expiry helpers serve shouldFetch checks.
 */
package ru.quavinia.android.repository;

import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Application;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Expired;
import ru.quavinia.android.vo.Resource;

public abstract class NetworkBoundResource<ResultType, RequestType> {

    private final AppExecutors appExecutors;
    /**
     * The one LiveData handed out; sources are attached to and detached from it as the load moves
     * through its stages, and values reach it only through setValue on the main thread.
     */
    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    public NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        // Posting loading before reading the database lets observers see a loading state even
        // while loadFromDb has produced nothing yet.
        result.setValue(Resource.loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            // Removing the source at once means the fetch decision uses only the first database
            // emission; later emissions are routed by whichever branch re-adds dbSource.
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                // Re-adding the same source delivers its current value again, so the cached data
                // is published as success and each later database change follows as success.
                result.addSource(dbSource, newData -> setValue(Resource.success(newData)));
            }
        });
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        // createCall runs through the switch map only after tigger receives a value, which is set
        // at the end of this method once both sources are attached.
        final MediatorLiveData<Integer> tigger = new MediatorLiveData<>();
        final LiveData<CommandResponse<RequestType>> apiResponse = Transformations.switchMap(tigger, v -> createCall());
        // Until the response arrives, each database emission is republished as loading with the
        // cached data.
        result.addSource(dbSource, newData -> setValue(Resource.loading(newData)));
        result.addSource(apiResponse, response -> {
            Log.d("NetworkBoundResource", "fetchFromNetwork: " + response);
            // Both sources are detached on the first response, so the outcome below is decided
            // once and no later loading value overwrites it.
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response != null && response.getError() == null) {
                // Processing and saving run on the disk executor; addSource and setValue are then
                // called back on the main thread.
                appExecutors.getDiskIO().execute(() -> {
                    try {
                        saveCallResult(processResponse(response));
                        // A new loadFromDb LiveData is observed, so success carries the data as
                        // read after saveCallResult finished.
                        appExecutors.getMainThread().execute(() -> result.addSource(loadFromDb(), newData -> setValue(Resource.success(newData))));
                    }catch (SQLiteConstraintException e){
                        appExecutors.getMainThread().execute(() -> {
                            onFetchFailed();
                            // This callback runs on each dbSource emission, and each run records
                            // the exception, sends a logError report and posts the 503 error with
                            // the current data.
                            result.addSource(dbSource, newData -> {
                                int errCode = 503;
                                FirebaseCrashlytics.getInstance().recordException(e);

                                String errorMessage = e.getMessage();
                                JSONObject backtrace = new JSONObject();
                                try {
                                    backtrace.put("uid", AppPreferences.getInstance().getUid());

                                    // The data's class name is added only when the response has
                                    // data.
                                    if (response.getData()!= null)
                                    backtrace.put("className", response.getData().getClass().getSimpleName());

                                    backtrace.put("error_time", new Date(System.currentTimeMillis()).toString());

                                    JSONObject exception = new JSONObject();
                                    exception.put("name", "SQLiteConstraintException");

                                    if(response.getRequestedUrl()!=null){
                                        backtrace.put("requested_url", response.getRequestedUrl());
                                    }

                                    Log.d("NetworkBoundResource", "--------------> backtrace = "+backtrace.toString());
                                    // replace removes every space from both JSON strings,
                                    // including spaces inside values such as the date text; the
                                    // report is sent asynchronously and its outcome is only
                                    // logged.
                                    Application.getApi().logError("Service is temporarily unavailable", errorMessage, backtrace.toString().replace(" ", ""), exception.toString().replace(" ", "")).enqueue(new Callback<CommandResponse<EmptyResponse>>() {
                                        @Override
                                        public void onResponse(Call<CommandResponse<EmptyResponse>> call, Response<CommandResponse<EmptyResponse>> response) {
                                            Log.d("NetworkBoundResource", "-----------> send logError to server SUCCESSFUL");
                                        }

                                        @Override
                                        public void onFailure(Call<CommandResponse<EmptyResponse>> call, Throwable t) {
                                            Log.e("NetworkBoundResource", "-----------> send logError to server FAILED");
                                        }
                                    });

                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }

                                setValue(Resource.errorWithCode(R.string.error_unavaliable, newData, errCode));

                            });
                        });
                    }
                });
            } else {
                onFetchFailed();
                result.addSource(dbSource, newData -> {
                    Resource<ResultType> resource;
                    if (response != null) {
                        ErrorApi error = response.getError();
                        // Code -1 maps to the network-connection string resource instead of the
                        // server's message.
                        if (error.getCode() == -1)
                        {
                            resource = Resource.errorWithCode(R.string.error_network_connection, newData, error.getCode());
                        }else {
                            // For code 16 no value is posted, so result keeps the loading state it
                            // held before the response.
                            if (error.getCode() == 16)
                                return;
                            resource = Resource.errorWithMessage(response.getError().getMessage(), newData, error.getCode());
                        }
                    } else {
                        // A null response is shown with the unavailable message text and code 0.
                        resource = Resource.errorWithMessage(AppPreferences.getContext().getResources().getString(R.string.error_unavaliable), newData, 0);
                    }
                    setValue(resource);
                });
            }
        });
        // Starts the network call through the switch map above
        tigger.setValue(0);
    }

    /**
     * By default the response payload goes to saveCallResult unchanged; subclasses may override
     * this to reshape it. It runs on the disk executor.
     */
    protected RequestType processResponse(CommandResponse<RequestType> response) {
        return response.getData();
    }

    /**
     * Hook called on the main thread just before an error source is attached; it does nothing by
     * default.
     */
    protected void onFetchFailed() {
    }

    public final LiveData<Resource<ResultType>> getResult() {
        return result;
    }

    /**
     * Skips the update only when the identical Resource object is already held; an equal but
     * separate object is still posted.
     */
    private void setValue(Resource<ResultType> newValue) {
        if (result.getValue() != newValue) {
            result.setValue(newValue);
        }
    }

    protected abstract LiveData<CommandResponse<RequestType>> createCall();

    protected abstract void saveCallResult(RequestType data);

    protected abstract boolean shouldFetch(ResultType data);

    protected abstract LiveData<ResultType> loadFromDb();

    <T extends Expired> boolean hasExpired(List<T> expired) {
        // Null or empty counts as expired, so a missing cache leads to a fetch. Otherwise one item
        // with no date or a past date expires the whole list; for example, dates of now+10 min and
        // now-1 s give true.
        if (expired == null || expired.isEmpty()) {
            return true;
        }
        final Date now = new Date();
        for (T item : expired) {
            if (item.getDate() == null || item.getDate().before(now))
                return true;
        }
        return false;
    }

    <T extends Expired> boolean isExpired(T expired) {
        // Null or undated counts as expired; a date exactly equal to now is not before now, so it
        // is not expired.
        if (expired == null) {
            return true;
        }
        final Date now = new Date();
        return expired.getDate() == null || expired.getDate().before(now);
    }

    <T extends Expired> void setExpiration(List<T> list, Integer ttl, int defaultTTL) {
        // Every item gets the same Date object: now plus ttl seconds, or plus defaultTTL when ttl
        // is null; for example, ttl null with defaultTTL 300 gives now+5 min.
        final Calendar instance = Calendar.getInstance();
        instance.add(Calendar.SECOND, ttl != null ? ttl : defaultTTL);

        final Date date = instance.getTime();
        for (T item : list) {
            item.setDate(date);
        }
    }

}
