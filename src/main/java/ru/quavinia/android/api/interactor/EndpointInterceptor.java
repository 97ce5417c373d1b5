package ru.quavinia.android.api.interactor;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.NetworkRepository;

/**
 * Replaces the request host with the repository's current base url, and changes endpoint when the
 * TLS handshake fails.
 */
public class EndpointInterceptor implements Interceptor {

    private final NetworkRepository repository;

    public EndpointInterceptor() {
        repository = Injection.createNetworkRepository();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request chainRequest = chain.request();

        String basicUrl = repository.getBaseUrl();
        HttpUrl.Builder builder = chainRequest.url().newBuilder();
        // Only the host changes; the scheme, path and query of the original url are kept.
        builder.host(basicUrl);
        HttpUrl httpUrl = builder.build();

        Request.Builder request = chainRequest.newBuilder();
        request.url(httpUrl);

        Request requestBuilder = request.build();
        try {
            Response response = chain.proceed(requestBuilder);
            return response;
        } catch (SSLHandshakeException e) {
            // The endpoint is switched only on a handshake failure; the exception is still
            // rethrown, so the switch affects later calls only and this call fails.
            repository.switchEndpoint(basicUrl);
            throw e;
        }
    }

}
