/*
 * Rewrites GET and POST URLs into a single-endpoint form. Every query parameter moves into a typed
 * map, and every path segment after the first becomes a slash-joined method path.
 * RequestUtil.buildRequest turns that path, the fragment and the map into one pre-encoded "query"
 * parameter. Other methods keep their URL, but every final URL is stored in Crashlytics under
 * "last_url" and logged before the request proceeds.
 */
package ru.quavinia.android.api.interactor;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.utils.network.RequestUtil;

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequest = request.newBuilder();

        switch (request.method()) {
            // PUT, DELETE and other methods skip the rewrite; only the recording and logging below
            // apply to them.
            default: break;
            case "GET":
            case "POST":
                HttpUrl httpUrl = request.url();
                HttpUrl.Builder newUrl = httpUrl.newBuilder();

                Set<String> queryParameterNames = httpUrl.queryParameterNames();
                Map<String, Object> newQueryParameters = new HashMap<>();

                // Parameter names may carry a type suffix: "name:b" for boolean, "name:i" for long
                for (String paramName : queryParameterNames) {
                    newUrl.removeAllQueryParameters(paramName); // удаляем все GET / POST параметры
                    // An empty name is removed from the URL but not carried into the map.
                    if (TextUtils.isEmpty(paramName)) continue;

                    String[] params = paramName.split(":");
                    // Only the first value of a repeated name is read. "id:i=5" stores 5L under
                    // "id", while "on:b=yes" stores false, since Boolean.valueOf is true only for
                    // "true" in any case. A non-numeric ":i" value throws NumberFormatException,
                    // and two or more colons throw IllegalArgumentException, which fails the call.
                    switch (params.length) {
                        default: throw new IllegalArgumentException("Unsupported request format");
                        // Also reached for "a:", because split drops the trailing empty string;
                        // the key then keeps its colon.
                        case 1:
                            newQueryParameters.put(paramName, httpUrl.queryParameter(paramName));
                            break;
                        case 2:
                            Object value;
                            String paramValue = params[1];
                            switch (paramValue) {
                                default: throw new IllegalArgumentException("Incorrect data type");
                                case "b":
                                    paramValue = params[0];
                                    value = Boolean.valueOf(httpUrl.queryParameter(paramName));
                                    break;
                                case "i":
                                    paramValue = params[0];
                                    value = Long.valueOf(httpUrl.queryParameter(paramName));
                                    break;
                            }
                            newQueryParameters.put(paramValue, value);
                            break;
                    }
                }

                List<String> pathSegments = httpUrl.pathSegments();
                int count = pathSegments.size();
                List<String> core = new ArrayList<String>();

                // Walks from the last segment down to index 1, so a removal never shifts a segment
                // still to be read: "/1/user/get" leaves "/1" and collects "user/get".
                for (int i = count - 1; i >= 1; i--) {
                    core.add(0, pathSegments.get(i));
                    newUrl.removePathSegment(i);
                }

                // The empty segment adds the trailing slash, turning "/1" into "/1/".
                newUrl.addPathSegment("");

                String decodedQuery = RequestUtil.buildRequest(TextUtils.join("/", core),
                        httpUrl.fragment(), newQueryParameters);
                if (!TextUtils.isEmpty(decodedQuery)) {
                    // Added through addEncoded, so buildRequest's output must already be
                    // percent-encoded; an empty result adds no parameter.
                    newUrl.addEncodedQueryParameter("query", decodedQuery);
                }
                newUrl.fragment(null);
                newRequest.url(newUrl.build());
        }

        Request request1 = newRequest.build(); // собираем новый реквест

        FirebaseCrashlytics.getInstance().setCustomKey("last_url",
                request1.url().toString());

        Log.d("RequestInterceptor", "-----------> newRequest.url() = ------------- ");
        Log.d("RequestInterceptor", request1.url().toString());

        return chain.proceed(request1);
    }

}
