// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started by RequestManager with a Request and a ResultReceiver. Runs the request's operation on a
 * worker thread and sends back the operation's Bundle (SUCCESS) or an error (ERROR, with
 * EXTRA_ERROR_TYPE), then stops itself when no work is left.
 */
public abstract class RequestService extends Service {
    public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final String EXTRA_ERROR_TYPE = "com.foxykeep.datadroid.extra.error";
    public static final String EXTRA_CONNECTION_ERROR_STATUS_CODE =
            "com.foxykeep.datadroid.extra.connectionErrorStatusCode";
    public static final String EXTRA_CUSTOM_ERROR = "com.foxykeep.datadroid.extra.customError";
    public static final int ERROR_TYPE_CONNECTION = 1;
    public static final int ERROR_TYPE_DATA = 2;
    public static final int ERROR_TYPE_CUSTOM = 3;

    private static final String TAG = "RequestService";
    /**
     * Up to three requests run at once here, on one pool shared by every RequestService; the real
     * DataDroid RequestService runs them on its own threads, sized by getMaximumNumberOfThreads,
     * which is one by default.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    // Both touched on the main thread only.
    private int running;
    private int lastStartId;

    /** One kind of request; returns the Bundle handed to RequestListener.onRequestFinished. */
    public interface Operation {
        Bundle execute(Context context, Request request)
                throws ConnectionException, DataException, CustomRequestException;
    }

    /** The operation for a request type, or null if there is none (the request then fails as a data error). */
    public abstract Operation getOperationForType(int requestType);

    /** The Bundle handed to RequestListener.onRequestCustomError; null by default. */
    protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        final Request request = intent == null ? null : intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
        final ResultReceiver receiver = intent == null ? null : intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
        if (request == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        running++;
        final Handler main = new Handler(getMainLooper());
        EXECUTOR.execute(() -> {
            final Bundle data = new Bundle();
            final int resultCode = run(request, data);
            // The answer leaves from the main thread (Robolectric's ResultReceiver calls
            // onReceiveResult on the sending thread).
            main.post(() -> {
                if (receiver != null) {
                    receiver.send(resultCode, data);
                }
                running--;
                stopIfIdle();
            });
        });
        return START_NOT_STICKY;
    }

    // Runs the operation and puts its answer, or an error with EXTRA_ERROR_TYPE, into data.
    private int run(Request request, Bundle data) {
        try {
            Operation operation = getOperationForType(request.getRequestType());
            if (operation == null) {
                Log.w(TAG, "no operation for request type " + request.getRequestType());
                data.putInt(EXTRA_ERROR_TYPE, ERROR_TYPE_DATA);
                return ERROR;
            }
            Bundle result = operation.execute(this, request);
            if (result != null) {
                data.putAll(result);
            }
            return SUCCESS;
        } catch (ConnectionException e) {
            Log.w(TAG, "connection error for " + request, e);
            data.putInt(EXTRA_ERROR_TYPE, ERROR_TYPE_CONNECTION);
            data.putInt(EXTRA_CONNECTION_ERROR_STATUS_CODE, e.getStatusCode());
        } catch (CustomRequestException e) {
            data.putInt(EXTRA_ERROR_TYPE, ERROR_TYPE_CUSTOM);
            data.putBundle(EXTRA_CUSTOM_ERROR, onCustomRequestException(request, e));
        } catch (DataException | RuntimeException e) {
            Log.w(TAG, "data error for " + request, e);
            data.putInt(EXTRA_ERROR_TYPE, ERROR_TYPE_DATA);
        }
        return ERROR;
    }

    private void stopIfIdle() {
        if (running == 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
