/*
 * Base for operations that POST a local file as multipart form data. execute stores the request,
 * builds the query through API.buildQuery from the subclass's path, JSON parameters, array
 * parameters and method, and places it URL-encoded in the URL. It attaches cookie, referer and
 * user-agent headers, sends the call through OkHttp under Firebase Performance monitoring, then
 * passes the body through the inherited parseResponse and the subclass's buildBundle. Subclasses
 * read the request in getJsonParams, so it must be stored before the query is built.
 */
package ru.quavinia.android.operations.media;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public abstract class UploadOperation extends SingleOperation {

    /**
     * Each operation instance creates its own client, with OkHttp's default settings.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    protected UploadOperation(String path) {
        super(path);
    }

    /**
     * A stored API URL takes priority, and the fixed default is used only when none is stored; the
     * result serves as both the request host and the Referer header.
     */
    public static String getBaseUrl() {
        if (AppPreferences.getInstance().getApiUrl() == null) {
            return "https://api.app.example";
        } else {
            return AppPreferences.getInstance().getApiUrl();
        }
    }

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        // This must come first, since getJsonParams and buildBundle read the request through
        // getRequest().
        this.request = request;

        HashMap query = API.buildQuery(getPath(), getJsonParams(), getArrayParams(), getMethod(), false);

        String urlString = null;
        String baseUrl = getBaseUrl();

        try {
            // The URL takes the form base + "/1/?query=" + encoded query; for example, a query
            // text {"a":1} is sent as %7B%22a%22%3A1%7D. The URL is also recorded as a Crashlytics
            // custom key.
            urlString = baseUrl + "/1/?query=" + URLEncoder.encode((String) query.get("query"), "UTF-8");
            FirebaseCrashlytics.getInstance().setCustomKey("last_url", urlString);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch exists to satisfy the
            // checked exception.
            throw new ConnectionException("url is null", e);
        }

        AppPreferences preferences = AppPreferences.getInstance();
        String userId = preferences.getMuid();
        String sessionId = preferences.getCookie();

        // The file path comes from the request's "file" entry, not from getJsonParams.
        File file = new File(request.getString("file"));
        String mimeType = getMimeType(file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // The part is named "file_name" and uses the file's own name as the filename, with its
        // content type taken from getMimeType.
        builder.addFormDataPart("file_name", file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));

        MultipartBody requestBody = builder.build();

        Log.d("UploadOperation", "-------------> url = " + urlString);
        Log.d("UploadOperation", "-----------> file.getName() = " + file.getName());

        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
        // The session cookie and user id from preferences are combined into a single Cookie
        // header.
        reqBuilder.header("Cookie", CookieUtil.buildCookie(sessionId, userId));
        reqBuilder.header("Referer", baseUrl);
        reqBuilder.header("User-Agent", UserAgentUtils.buildUserAgent(context));
        reqBuilder.url(urlString);
        reqBuilder.post(requestBody);
        okhttp3.Request req = reqBuilder.build();

        Response response = null;
        try {
            Call call = httpClient.newCall(req);
            response = FirebasePerfOkHttpClient.execute(call);
            ResponseBody body = response.body();
            // A non-2xx status or a missing body is raised as APIException with code 0 before
            // anything is parsed.
            if (body == null || !response.isSuccessful()) {
                throw new APIException(0, "body error");
            }

            return buildBundle(parseResponse(body.string()));
        } catch (IOException e) {
            // SSL failures are also recorded in Crashlytics; every IOException is rethrown as
            // ConnectionException.
            if(e instanceof SSLException){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            throw new ConnectionException(e);
        } finally {
            // Closing the response in finally releases the connection on success and on every
            // thrown path.
            if (response != null)
                response.close();
        }
    }

    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }

        if (type == null) {
            type = "image/*";
        }
        return type;
    }
}
