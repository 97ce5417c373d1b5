/*
 * Stamps every request with fixed client headers: the user agent given at construction, the
 * current language under two names, a Referer made of scheme and host, and the stored cookies.
 */
package ru.quavinia.android.api.interactor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;

public class HeadersInterceptor implements Interceptor {

    private String userAgent;

    public HeadersInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request chainRequest = chain.request();
        HttpUrl httpUrl = chainRequest.url();

        final String origin = String.format("%s://%s", httpUrl.scheme(), httpUrl.host());

        Request.Builder request = chainRequest.newBuilder();
        // header() replaces any value already set under that name rather than adding a second one.
        request.header("Referer", origin);
        request.header("User-Agent", userAgent);
        request.header("Accept-Language", LangHelper.getCurrentLanguage());
        request.header("X-Client-Device-Language", LangHelper.getCurrentLanguage());
        request.header("LimitRequestLine", "5000");
        request.header("Cookie", CookieUtil.getCookies());

        return chain.proceed(request.build());
    }

}
