/*
 * Builds the Retrofit instances through which the app calls its backend, each over an OkHttp
 * client whose interceptors add headers and reshape requests and responses. createRetrofit and
 * createServiceRetrofit differ only in whether RequestInterceptor wraps outgoing requests. Both
 * build a fresh client with 30-second timeouts and a Gson that parses Uri, Date and CalendarDate.
 * createLegacyRetrofit uses the two inner interceptors instead and caches its first Retrofit.
 * Every factory writes the context and base URL into static fields that headerInterceptor reads
 * per request, so the factory that ran last decides the Referer and User-Agent of legacy requests.
 */
package ru.quavinia.android.api.rest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.AppDns;
import ru.quavinia.android.api.CalendarDateDeserializer;
import ru.quavinia.android.api.DateDeserializer;
import ru.quavinia.android.api.UriDeserializer;
import ru.quavinia.android.api.interactor.EndpointInterceptor;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.api.interactor.RequestInterceptor;
import ru.quavinia.android.api.interactor.SingleResponseInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.LiveDataCallAdapterFactory;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.vo.CalendarDate;

public class RetrofitClient {
    /**
     * Set only by createLegacyRetrofit on its first call; later calls return it unchanged.
     */
    private static Retrofit retrofit;
    /**
     * Overwritten by every factory call and read by headerInterceptor on each request.
     */
    private static String baseUrl;
    private static Context appContext;

    /**
     * Keys of a result object that unwrapResult returns whole, instead of pulling out the object's
     * first array value.
     */
    private static final ArrayList<String> geoKeys = new ArrayList<String>() {{
        add("country");
        add("country_top");
        add("region_top");
        add("region");
        add("city_top");
        add("city");
    }};

    /**
     * header() replaces any earlier value of the same name rather than adding one. All values are
     * read at request time, so they follow the latest baseUrl, appContext and language.
     */
    private static Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            requestBuilder.header("Referer", baseUrl);
            requestBuilder.header("User-Agent", UserAgentUtils.getUserAgent(appContext));

            requestBuilder.header("Accept-Language", LangHelper.getCurrentLanguage());
            requestBuilder.header("X-Client-Device-Language", LangHelper.getCurrentLanguage());
            requestBuilder.header("LimitRequestLine", "5000");
            requestBuilder.header("Cookie", CookieUtil.getCookies());

            Request request = requestBuilder.build();
            // Records the URL as it was before these headers were set, so a crash report carries
            // the last request attempted.
            FirebaseCrashlytics.getInstance().setCustomKey("last_url", original.url().toString());

            return chain.proceed(request);
        }
    };

    @Deprecated
    private static Interceptor errorUnwrapInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String responseBody;
            String clearResponse = "";
            Response originalResponse = chain.proceed(chain.request());
            ResponseBody originalResponseBody = originalResponse.body();

            // string() reads the body to the end and closes it, so it cannot be passed on; a new
            // body with the same content type is built below.
            responseBody = originalResponseBody.string();
            if (!TextUtils.isEmpty(responseBody)) {
                // This is a plain substring test on the raw text, so a body containing "error":
                // anywhere, even in a nested value, takes this path. That path yields the whole
                // "_" payload, or the raw body when the payload cannot be parsed.
                if (responseBody.contains("\"error\":")) {
                    Object error = unwrapResult(responseBody, true);
                    clearResponse = error != null ? error.toString() : responseBody;
                } else {
                    Object obj = unwrapResult(responseBody, false);
                    if (obj instanceof JSONArray || obj instanceof JSONObject) {
                        clearResponse = obj.toString();
                    } else {
                        clearResponse = "";
                    }
                }
            }
            ResponseBody clearedResponseBody = ResponseBody.create(originalResponseBody.contentType(), clearResponse);
            Response.Builder responseBuilder = originalResponse.newBuilder();
            responseBuilder.body(clearedResponseBody);
            return responseBuilder.build();

        }
    };

    public static Retrofit createRetrofit(Context context, String baseUrl) {
        // Defaults to wrapping each request through RequestInterceptor.
        return createRetrofit(context, baseUrl, true);
    }

    /**
     * For the query-style MyLoveApiService: its calls carry the encoded command themselves, so the
     * request is not wrapped again; the answer is unwrapped as for MyLoveService.
     */
    public static Retrofit createServiceRetrofit(Context context, String baseUrl) {
        return createRetrofit(context, baseUrl, false);
    }

    private static Retrofit createRetrofit(Context context, String baseUrl, boolean wrapRequest) {
        // Overwrites the shared fields read by headerInterceptor, even though this client does not
        // add that interceptor.
        appContext = context;
        RetrofitClient.baseUrl = baseUrl;
        okhttp3.OkHttpClient.Builder okhttpClientBuilder = new okhttp3.OkHttpClient.Builder();
        okhttpClientBuilder.retryOnConnectionFailure(true);
        // EndpointInterceptor is added only when the dev server is not selected, and
        // HttpsTrustManager only when it is, so the two never apply to the same client.
        if (!AppPreferences.getInstance().isDevServer()) {
            okhttpClientBuilder.addInterceptor(new EndpointInterceptor());
        }
        okhttpClientBuilder.addInterceptor(new HeadersInterceptor(UserAgentUtils.getUserAgent(appContext)));
        // Application interceptors run in the order added on the way out and in reverse on the way
        // back, so SingleResponseInterceptor sees the response before the others.
        if (wrapRequest) {
            okhttpClientBuilder.addInterceptor(new RequestInterceptor());
        }
        okhttpClientBuilder.addInterceptor(new SingleResponseInterceptor());
        okhttpClientBuilder.dns(new AppDns());

        okhttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okhttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okhttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        if (AppPreferences.getInstance().isDevServer()) {
            HttpsTrustManager.apply(okhttpClientBuilder);
        }

        okhttp3.OkHttpClient client = okhttpClientBuilder.build();
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        gsonBuilder.registerTypeAdapter(java.util.Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(CalendarDate.class, new CalendarDateDeserializer());

        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names, instead of
        // failing the call.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        // Retrofit asks call adapter factories in order, so LiveData return types are matched
        // before RxJava2 ones.
        retrofitBuilder.addCallAdapterFactory(LiveDataCallAdapterFactory.create());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(client);
        // callbacks on the main thread, as Retrofit gives them on Android (the JVM host has no default)
        retrofitBuilder.callbackExecutor(AppExecutors.getInstance().getMainThread());

        return retrofitBuilder.build();
    }

    @Deprecated
    public static Retrofit createLegacyRetrofit(Context context, String baseUrl) {
        appContext = context;
        RetrofitClient.baseUrl = baseUrl;
        okhttp3.OkHttpClient.Builder okhttpClientBuilder = new okhttp3.OkHttpClient.Builder();
        okhttpClientBuilder.retryOnConnectionFailure(true);
        okhttpClientBuilder.addInterceptor(headerInterceptor);
        okhttpClientBuilder.addInterceptor(errorUnwrapInterceptor);

        // callTimeout caps the whole call at 360 seconds, covering connecting, writing, reading
        // and any retries, while connecting alone may take up to 300.
        okhttpClientBuilder.callTimeout(360, TimeUnit.SECONDS);
        okhttpClientBuilder.connectTimeout(300, TimeUnit.SECONDS);
        okhttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okhttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        if (AppPreferences.getInstance().isDevServer()) {
            HttpsTrustManager.apply(okhttpClientBuilder);
        }

        // The builder above is configured on every call but used only while nothing is cached. A
        // later baseUrl or dev-server setting therefore does not change the Retrofit that is
        // returned.
        if (retrofit == null) {
            final okhttp3.OkHttpClient client = okhttpClientBuilder.build();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setLenient();
            Gson gson = gsonBuilder.create();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            retrofitBuilder.client(client);
            retrofitBuilder.callbackExecutor(AppExecutors.getInstance().getMainThread());
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    /* Removes the "_" payload wrapper.
     * For errors the payload itself is returned.
     * An empty "result" array returns the payload; a non-empty array is returned itself.
     * A "result" object is returned whole when its first key is a geo key, otherwise
     * its first value is returned if that is an array, else the object itself.
     */
    public static Object unwrapResult(String unwrapObject, boolean isError) {
        try {
            JSONObject unwrapJSON = new JSONObject(unwrapObject);
            // A body that is not JSON or has no "_" object throws here and ends in a null return.
            JSONObject object = unwrapJSON.getJSONObject("_");
            Object clearObject;

            if (isError) {
                clearObject = object;
            } else {
                // get throws when result is missing, so a success payload without result also
                // returns null.
                Object innerObject = object.get("result");
                if (innerObject instanceof JSONArray) {
                    JSONArray inner = ((JSONArray) object.get("result"));
                    if (inner.length() == 0) {
                        clearObject = object;
                    } else {
                        clearObject = inner;
                    }
                } else if (innerObject instanceof JSONObject) {
                    JSONObject inner = (JSONObject) innerObject;
                    Iterator<String> firstEntryIterator = inner.keys();
                    // Examples: result {"items":[1,2],"total":2} gives [1,2] when items is the
                    // first key that keys() yields. Result {"city":{...}} is returned whole.
                    // Result {"total":2} is also returned whole, since 2 is not an array.
                    if (firstEntryIterator.hasNext()) {

                        String firstEntryKey = firstEntryIterator.next();
                        if (geoKeys.contains(firstEntryKey)) {
                            clearObject = innerObject;
                        } else {
                            Object firstEntryValue = inner.get(firstEntryKey);
                            if (firstEntryValue != null && firstEntryValue instanceof JSONArray) {
                                clearObject = firstEntryValue;
                            } else {
                                clearObject = innerObject;
                            }
                        }
                    } else {
                        // An empty result object gives null.
                        clearObject = null;
                    }
                } else {
                    // A scalar result, such as true or a string, gives null.
                    clearObject = null;
                }
            }

            return clearObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
