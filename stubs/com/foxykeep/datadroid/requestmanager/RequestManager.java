// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands requests to a RequestService (started with an Intent that carries the Request and a
 * ResultReceiver) and calls the request's listener on the main thread when the answer comes back.
 */
public abstract class RequestManager {
    private final Context context;
    private final Class<? extends RequestService> serviceClass;
    // Requests sent and not answered yet; touched on the main thread only.
    private final List<Receiver> pending = new ArrayList<>();

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.serviceClass = serviceClass;
    }

    /** Runs the request in the service; the listener (may be null) hears the outcome once. */
    public void execute(Request request, RequestListener listener) {
        // Each call here starts its own run, even when an equal request is still pending; the real
        // DataDroid RequestManager instead adds the listener to the request already in progress
        // and does not start it again.
        Receiver receiver = new Receiver(request, listener);
        pending.add(receiver);
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
        intent.putExtra(RequestService.INTENT_EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /** The listener hears no more of the requests it was given to; the requests still run. */
    public void unregisterListener(RequestListener listener) {
        for (Receiver receiver : pending) {
            if (receiver.listener == listener) {
                receiver.listener = null;
            }
        }
    }

    private final class Receiver extends ResultReceiver {
        private final Request request;
        private RequestListener listener;

        Receiver(Request request, RequestListener listener) {
            super(new Handler(Looper.getMainLooper()));
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            pending.remove(this);
            RequestListener l = listener;
            listener = null;
            if (l == null) {
                return;
            }
            if (resultCode == RequestService.SUCCESS) {
                l.onRequestFinished(request, resultData);
                return;
            }
            switch (resultData.getInt(RequestService.EXTRA_ERROR_TYPE)) {
                case RequestService.ERROR_TYPE_CONNECTION:
                    l.onRequestConnectionError(request,
                            resultData.getInt(RequestService.EXTRA_CONNECTION_ERROR_STATUS_CODE));
                    break;
                case RequestService.ERROR_TYPE_CUSTOM:
                    l.onRequestCustomError(request, resultData.getBundle(RequestService.EXTRA_CUSTOM_ERROR));
                    break;
                default:
                    l.onRequestDataError(request);
                    break;
            }
        }
    }

    /** Hears how one request ended, on the main thread. */
    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        /** customData is what RequestService.onCustomRequestException returned (may be null). */
        void onRequestCustomError(Request request, Bundle customData);
    }
}
