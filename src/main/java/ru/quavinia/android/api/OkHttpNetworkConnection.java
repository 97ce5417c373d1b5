/*
 * Runs datadroid NetworkConnection requests over an OkHttp client that the constructor builds once
 * per instance. execute hands the inherited request fields to the nested OkHttpRequest. That class
 * turns the parameter list into a URL-encoded query string and sends the URL with OkHttp's default
 * GET method through Firebase Performance's client wrapper. It returns the response headers and
 * body text as a ConnectionResult, and any IOException reaches the caller as a
 * ConnectionException.
 */
package ru.quavinia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

import ru.quavinia.android.api.interactor.EndpointInterceptor;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.UserAgentUtils;

@Deprecated
public class OkHttpNetworkConnection extends NetworkConnection {

    private OkHttpClient httpClient;

    public OkHttpNetworkConnection(Context context, String url) {
        super(context, url);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.retryOnConnectionFailure(true);

        // The host is rewritten only outside production. This interceptor is added before
        // HeadersInterceptor and so runs first, which means the Referer that interceptor builds
        // uses the rewritten host.
        if (!AppPreferences.getInstance().isProduction()) {
            builder.addInterceptor(new EndpointInterceptor());
        }
        builder.addInterceptor(new HeadersInterceptor(UserAgentUtils.buildUserAgent(context)));

        builder.dns(new AppDns());

        // Each limit applies separately to connect, read and write; a timeout surfaces as an
        // IOException and so as a ConnectionException.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        httpClient = builder.build();
    }

    @Override
    public ConnectionResult execute() throws ConnectionException {
        return OkHttpRequest.performRequest(httpClient, url, method, parameters, headers, gzip, contentType, contentCharset, credentials, forcePutAsPostRequest,
                tag);
    }

    /**
     * Executes the request with OkHttp, sending the parameters in the query string.
     */

    private static class OkHttpRequest {
        public static ConnectionResult performRequest(OkHttpClient httpClient,
                                                      String url,
                                                      Method method,
                                                      ArrayList<BasicNameValuePair> postParameters,
                                                      HashMap<String, String> headers,
                                                      boolean gzip,
                                                      String contentType,
                                                      String contentCharset,
                                                      UsernamePasswordCredentials credentials,
                                                      boolean forcePutAsPostRequest,
                                                      String tag) throws ConnectionException {
            try {
                StringBuilder sb = new StringBuilder();

                // A null or empty list leaves the query string empty, and the URL is then sent
                // unchanged.
                if (postParameters != null && !postParameters.isEmpty()) {
                    int size = postParameters.size();

                    for (int i = 0; i < size; i++) {
                        BasicNameValuePair parameter = postParameters.get(i);

                        String parameterName = parameter.getName();
                        String parameterValue = parameter.getValue();

                        // Pairs with an empty or null name are dropped. A null value is sent as an
                        // empty value, so name "a" with value null becomes "a=&".
                        if (TextUtils.isEmpty(parameterName)) {
                            continue;
                        }

                        if (parameterValue == null) {
                            parameterValue = "";
                        }

                        sb.append(URLEncoder.encode(parameterName, "UTF-8"));
                        sb.append("=");
                        sb.append(URLEncoder.encode(parameterValue, "UTF-8"));
                        // Every pair ends with '&', including the last: name "q" with value "a b"
                        // gives "q=a+b&", since URLEncoder turns spaces into '+'.
                        sb.append("&");
                    }
                }


                String queryString = sb.toString();

                // We add the GET parameters
                if (queryString.length() > 0) {
                    url += "?" + queryString;
                }

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);

                // Blocks the calling thread until the response arrives; the Firebase wrapper times
                // the call while delegating it.
                Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(requestBuilder.build()));
                // The status code is not inspected, so an error response's body is returned the
                // same way as a success. string() reads the whole body into memory and closes it.
                ConnectionResult result =
                        new ConnectionResult(response.headers().toMultimap(), response.body().string());
                return result;
            } catch (IOException e) {
                // URLEncoder's UnsupportedEncodingException is also an IOException, so it is
                // wrapped here too.
                throw new ConnectionException(e);
            }
        }
    }
}
