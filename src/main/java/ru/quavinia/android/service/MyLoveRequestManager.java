/*
 * Runs a batch of DataDroid requests as one outer request and reports the outcome back to the
 * caller's listener per sub request. Callers get the one shared manager, bound to RestService,
 * through getInstance and call execute or executeRequests. The sub requests travel inside the
 * outer request as a parcelable. The wrapping listener reads that parcelable back in each callback
 * to match results to the original requests.
 */
package ru.quavinia.android.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

import ru.quavinia.android.operations.MultiOperation;

public class MyLoveRequestManager extends RequestManager {
    /**
     * Created lazily on the first getInstance call; later calls ignore their context argument and
     * return this same manager.
     */
    private static MyLoveRequestManager instance;

    private MyLoveRequestManager(Context context) {
        super(context, RestService.class);
    }

    public static MyLoveRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyLoveRequestManager(context);
        }
        return instance;
    }

    public final void execute(List<Request> listRequest, final RequestListener listener) {
        // Copies the list into an array so both entry points share one path.
        executeRequests(listRequest.toArray(new Request[listRequest.size()]), listener);
    }

    // Wraps the requests into a single multi request and reports each sub request's result to the listener.
    public final void executeRequests(Request[] requests, final RequestListener listener) {

        // The outer request has type 1, and the sub requests are stored under the key "requests",
        // which every callback below reads back.
        Request request = new Request(1);
        request.put("requests", new MultiOperation.RequestsParcelable(requests));
        super.execute(request, new RequestListener() {
            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {

            }

            @Override
            public void onRequestConnectionError(Request request, int connectionErrorStatusCode) {
                // A connection error on the outer request is reported once, against the first sub
                // request only, and an empty batch reports nothing.
                MultiOperation.RequestsParcelable parcelable = (MultiOperation.RequestsParcelable) request.getParcelable("requests");
                Request[] requests = parcelable.getRequests();
                if (requests.length > 0) {
                    listener.onRequestConnectionError(requests[0], connectionErrorStatusCode);
                }
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                MultiOperation.RequestsParcelable parcelable = (MultiOperation.RequestsParcelable) request.getParcelable("requests");
                Request[] requests = parcelable.getRequests();
                for (int i = 0; i < requests.length; i++) {
                    // Each result is looked up by type and position, e.g. a type 4 request at
                    // index 2 reads "multi_4_2", so duplicate types stay distinct; a missing entry
                    // gives null.
                    Bundle bundle = resultData.getBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i));
                    // The outer error extra applies to every sub request, and getInt yields 0 when
                    // it is absent, which falls to the default branch.
                    int errorExtra = resultData.getInt("com.foxykeep.datadroid.extra.error");
                    switch (errorExtra) {
                        default:
                            if (bundle == null) {
                                listener.onRequestFinished(requests[i], null);
                            } else if (bundle.getInt("com.foxykeep.datadroid.extra.error") != 3) {
                                listener.onRequestFinished(requests[i], bundle);
                            } else {
                                bundle.remove("com.foxykeep.datadroid.extra.error");
                                listener.onRequestCustomError(requests[i], bundle);
                            }
                            break;
                        case 1:
                            int connectionErrorStatusCode = resultData.getInt("com.foxykeep.datadroid.extra.connectionErrorStatusCode");
                            listener.onRequestConnectionError(requests[i], connectionErrorStatusCode);
                            break;
                        case 3:
                            // The sub request's bundle is passed on as found, so it may be null
                            // here.
                            listener.onRequestCustomError(requests[i], bundle);
                            break;
                        case 2:
                            listener.onRequestDataError(requests[i]);
                            break;
                    }
                }
            }

            @Override
            public void onRequestDataError(Request request) {
                // Like a connection error, only the first sub request is reported.
                MultiOperation.RequestsParcelable parcelable = (MultiOperation.RequestsParcelable) request.getParcelable("requests");
                Request[] requests = parcelable.getRequests();
                if (requests.length > 0) {
                    listener.onRequestDataError(requests[0]);
                }
            }
        });
    }
}
