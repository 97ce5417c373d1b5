/*
 * Unwraps JSON responses. It reads the whole body, keeps only the object under the "_" key, adds a
 * "requested_url" field, and returns that object as the new body with the original status and
 * headers. If the body is absent, is not JSON or has no "_" object, the new body is an empty
 * string.
 */
package ru.quavinia.android.api.interactor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleResponseInterceptor implements Interceptor {

    private static final String TAG = SingleResponseInterceptor.class.toString();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response originalResponse = chain.proceed(request);

        String bodyString = "";
        MediaType mediaType = null;
        ResponseBody originalBody = originalResponse.body();

        Log.d(TAG, "-------------> intercept() response.code = " + originalResponse.code());

        if (originalBody != null) {
            String originalString = originalBody.string();

            Log.d(TAG, " ---------------------- body.string = " + "-----------------------");
            Log.d(TAG, originalString);
            Log.d(TAG, "-------------------------------------------------------------");

            mediaType = originalBody.contentType();

            JSONObject object;
            try {
                JSONObject original = new JSONObject(originalString);
                object = original.getJSONObject("_");
                // call().request() is the request the call started with, before any interceptor
                // rewrote it. For example, {"_":{"id":1}} becomes {"id":1,"requested_url":...}
                // holding that original URL.
                object.put("requested_url", chain.call().request().url().toString());
                bodyString = object.toString();
            } catch (JSONException e) {
                Log.d(TAG, "---------------- CATCH JSON EXCEPTION -------------------");
                e.printStackTrace();
            }
        }

        // A fresh body is needed because string() above consumed the original.
        ResponseBody responseBody = ResponseBody.create(mediaType, bodyString);
        Response.Builder responseBuilder = originalResponse.newBuilder();
        responseBuilder.body(responseBody);
        return responseBuilder.build();
    }

}
