/*
 * Sends several API calls in one HTTP request and splits the reply into one bundle per call. The
 * caller packs the sub-requests into a RequestsParcelable under "requests". Each sub-request is
 * mapped to its SingleOperation by request type, which supplies path, method and parameters just
 * as when run alone, but through setRequest rather than execute. The collected arrays go to
 * API.buildMultiParams, and each reply entry is handed back to the matching operation's
 * buildBundle. Array positions tie it all together: index i of every array, of the reply key and
 * of the result key refers to the same sub-request.
 */
package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.OkHttpNetworkConnection;
import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.service.RestService;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public class MultiOperation extends SingleOperation {

    /**
     * The batch has no parameters of its own; everything sent comes from the sub-operations
     * collected in execute.
     */
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    /**
     * Falls back to the built-in host only when no server URL is stored; an empty stored value is
     * used as is.
     */
    private String getBaseUrl() {
        if (AppPreferences.getInstance().getServerUrl() == null) {
            return "https://api.dating-app.example";
        } else {
            return AppPreferences.getInstance().getServerUrl();
        }
    }

    @Override
    public Bundle execute(final Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        // Casts without a check, so the request must carry a RequestsParcelable under "requests";
        // the order of its array fixes every index used below.
        final Request[] requests = ((RequestsParcelable)request.getParcelable("requests")).getRequests();
        SingleOperation[] operations = new SingleOperation[requests.length];
        String[] mXUrls = new String[requests.length];
        JSONObject[] mXParams = new JSONObject[requests.length];
        JSONArray[] mXArrayParams = new JSONArray[requests.length];
        String[] mXMethods = new String[requests.length];

        for (int i = 0; i < requests.length; i++) {
            SingleOperation operation;
            // Each request type must map to an operation in RestService; the operation object is
            // kept so its buildBundle can turn the matching reply entry into a bundle later.
            operation = RestService.getOperation(requests[i].getRequestType());
            // setRequest, not execute, gives the operation its request, so getPath, getJsonParams
            // and the other hooks can read it without sending anything.
            operation.setRequest(requests[i]);
            operations[i] = operation;
            // The four arrays are parallel: entry i of each describes sub-request i.
            mXUrls[i] = operation.getPath();
            mXParams[i] = operation.getJsonParams();
            mXArrayParams[i] = operation.getArrayParams();
            mXMethods[i] = operation.getMethod();
        }

        final String baseUrl = getBaseUrl();
        String url = baseUrl + "/1/";

        // Host, cookie, headers and user agent are set up the same way as in
        // SingleOperation.execute, so a batch is sent with the same session and headers as a
        // single call.
        OkHttpNetworkConnection networkConnection = new OkHttpNetworkConnection(context, url);
        AppPreferences p = AppPreferences.getInstance();
        String cookie = p.getCookie();
        String muid = p.getMuid();

        networkConnection.setCookie(CookieUtil.buildCookie(cookie, muid));
        networkConnection.setHeaders(new HashMap<String, String>(){{
            put("Referer", baseUrl);
            put("Accept-Language", LangHelper.getCurrentLanguage());
            put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
            put("LimitRequestLine", "5000");
        }});
        networkConnection.setUserAgent(UserAgentUtils.buildUserAgent(context));

        // Turns the parallel arrays into the query parameters of the one batched call, passing the
        // same final false that SingleOperation passes to buildParams.
        HashMap<String, String> queryParams = API.buildMultiParams(mXUrls, mXParams, mXArrayParams, mXMethods, false);
        networkConnection.setParams(queryParams);
        NetworkConnection.ConnectionResult result = networkConnection.execute();
        // Diagnostics only: records the URL and query parameter names for crash reports, and records only whether
        // cookie and muid are present, not their values.
        try {
            StringBuilder b = new StringBuilder();
            b.append("url = ").append(url).append("\nquery string = ");
            Iterator i = queryParams.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                b.append(entry.getKey()).append("&");
            }
            b.append("\ncoockie = ").append(!TextUtils.isEmpty(cookie)).append("\nmuid = ").append(!TextUtils.isEmpty(muid));
            FirebaseCrashlytics.getInstance().setCustomKey("last_url", b.toString());
        } catch (Exception e) {

        }

        Bundle args = new Bundle();
        JSONObject o;
        try {
            // A reply body that is not a JSON object fails the whole batch with
            // ConnectionException below; failures of single entries are handled inside the loop.
            o = new JSONObject(result.body);
            for (int i = 0; i < requests.length; i++) {
                try {
                    // Reply entries are keyed by path, then ":" and the method when one is set,
                    // then "_" and the index; e.g. a PutToMapOperation at index 0 is looked up as
                    // "user/profile:map-iam-here_0", and an operation with path "p" and null
                    // method at index 3 as "p_3".
                    JSONObject obj = o.getJSONObject(mXUrls[i] + (mXMethods[i] == null ? "" : ":" + mXMethods[i]) + "_" + Integer.toString(i));
                    API.checkErrors(obj);
                    // Only object results are turned into a bundle; an array or plain value leaves
                    // no key at all for this index, unlike the null bundle stored on a JSON error.
                    if (obj.get("result") instanceof JSONObject) {
                        // Result keys are "multi_", the request type and the index, so two
                        // requests of the same type stay apart, e.g. type T at indexes 0 and 2
                        // gives multi_T_0 and multi_T_2.
                        args.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), operations[i].buildBundle(obj.getJSONObject("result")));
                    }
                } catch (JSONException e) {
                    // A missing or malformed entry stores a null bundle under its key, and the
                    // loop goes on with the next request.
                    args.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), null);
                    e.printStackTrace();
                } catch (APIException e) {
                    // An API error for one entry becomes an error bundle in its slot instead of
                    // failing the batch; the error extra is set next to the server's code, message
                    // and, when given, its parameters as JSON text.
                    Bundle errorBundle = new Bundle();
                    errorBundle.putInt("com.foxykeep.datadroid.extra.error", 3);
                    errorBundle.putInt("error_code", e.getErrorCode());
                    errorBundle.putString("error_message", e.getErrorMessage());
                    if (e.getParameters() != null) {
                        errorBundle.putString("errors", JsonHelper.toJsonValue(e.getParameters()).toString());
                    }

                    args.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), errorBundle);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Only an unreadable reply body as a whole is reported as a connection failure.
            throw new ConnectionException();
        }

        return args;

    }

    /**
     * Carries the sub-requests through a Bundle or Parcel; the order is kept on both write and
     * read, which execute relies on for its indexes.
     */
    public static class RequestsParcelable implements Parcelable {
        private Request[] requests;

        public RequestsParcelable(Request[] requests) {
            this.requests = requests;
        }

        public RequestsParcelable(Parcel in) {
            // readArray gives back Object[], so each element is cast back to Request; the Request
            // class loader is passed so the elements can be rebuilt.
            Object[] temp = in.readArray(Request.class.getClassLoader());
            requests = new Request[temp.length];
            for (int i = 0; i < temp.length; i++) {
                requests[i] = (Request) temp[i];
            }
        }

        public Request[] getRequests() {
            return requests;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeArray(requests);
        }

        /**
         * Required by Parcelable to rebuild the wrapper from a Parcel; it delegates to the Parcel
         * constructor.
         */
        public static final Creator<RequestsParcelable> CREATOR = new Creator<RequestsParcelable>() {

            @Override
            public RequestsParcelable[] newArray(int size) {
                return new RequestsParcelable[size];
            }

            @Override
            public RequestsParcelable createFromParcel(Parcel in) {
                return new RequestsParcelable(in);
            }
        };

    }


}
