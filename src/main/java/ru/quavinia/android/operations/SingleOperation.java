/*
 * Base operation that sends one API call and turns its reply into a Bundle. Subclasses pass the
 * API path to the constructor and override getMethod, getJsonParams, getArrayParams and
 * buildBundle. execute stores the request, sets up the connection with the stored session cookie
 * and language headers, sends the parameters, and hands the "result" part of the "single" reply to
 * buildBundle. MultiOperation uses the same hooks through setRequest without calling execute. The
 * request field must be set by execute or setRequest before any hook that reads it runs.
 */
package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.OkHttpNetworkConnection;
import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public class SingleOperation implements RequestService.Operation {
    /**
     * Built once in the static block with a US locale and the Europe/Moscow time zone, so
     * formatting does not follow the device's locale or zone.
     */
    protected static final DateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }

    /**
     * The API path given by the subclass constructor; it stays null when the no-argument
     * constructor is used.
     */
    private String path = null;

    /**
     * Subclasses return the API method name; the default null is handed to API.buildParams as is.
     */
    public String getMethod() {
        return null;
    }

    /**
     * Set by execute or setRequest and read by the hooks through getRequest.
     */
    protected Request request;

    public SingleOperation() {

    }

    public SingleOperation(String path) {
        this.path = path;
    }

    private String getBaseUrl() {
        if (AppPreferences.getInstance().getServerUrl() == null) {
            return "https://api.dating-app.example";
        } else {
            return AppPreferences.getInstance().getServerUrl();
        }
    }

    @Override
    public Bundle execute(final Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        // Stored first because getJsonParams and the other hooks read it through getRequest.
        this.request = request;
        final String baseUrl = getBaseUrl();
        String url = baseUrl + "/1/";
        OkHttpNetworkConnection networkConnection = new OkHttpNetworkConnection(context, url);

        AppPreferences p = AppPreferences.getInstance();
        String cookie = p.getCookie();
        String muid = p.getMuid();

        networkConnection.setCookie(CookieUtil.buildCookie(cookie, muid));
        networkConnection.setHeaders(new HashMap<String, String>(){{
            put("Referer", baseUrl );
            put("Accept-Language", LangHelper.getCurrentLanguage());
            put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
            put("LimitRequestLine", "5000");

        }});
        networkConnection.setUserAgent(UserAgentUtils.buildUserAgent(context));

        // May be null when a subclass has nothing to send or fails to build its JSON.
        JSONObject params = getJsonParams();

        //Добавляем искусственную задержку
        try{
            // Any failure reading debug_sleep is swallowed, so a bad value never stops the call;
            // when params was null, a new object is made just to carry it.
            if(getRequest().contains("debug_sleep")){
                int debug_sleep = getRequest().getInt("debug_sleep");
                if(params == null)
                    params = new JSONObject();

                params.put("debug_sleep", debug_sleep);
            }
        } catch (Exception e) { }


        // The constructor path, the subclass parameters and the method name are merged into the
        // query parameters of the one call.
        HashMap<String, String> queryParams = API.buildParams(path, params, getArrayParams(), getMethod(), false);

        networkConnection.setParams(queryParams);
        NetworkConnection.ConnectionResult result = networkConnection.execute();
        Map<String, List<String> > headers = result.headerMap;

        // Records the URL and only the query parameter names for crash reports; cookie and muid
        // appear only as present or absent, and any failure here is ignored.
        try {
            StringBuilder b = new StringBuilder();
            b.append("url = ").append(url);
            Iterator i = queryParams.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                b.append(entry.getKey()).append("&");
            }
            b.append("\ncoockie = ").append(!TextUtils.isEmpty(cookie)).append("\nmuid = ").append(!TextUtils.isEmpty(muid));
            FirebaseCrashlytics.getInstance().setCustomKey("last_url", b.toString());
        } catch (Exception e) {

        }
        // The body is parsed twice: this first pass only tests for a null result, and it lets API
        // errors from checkErrors surface before buildBundle runs.
        if (parseResponse(result.body) == null)
            throw new ConnectionException();

        return buildBundle(parseResponse(result.body));
    }

    /**
     * Reads the "single" object of the reply, lets API.checkErrors raise server errors, and
     * returns its "result" value, which may be an object, array or plain value. Malformed JSON or
     * a missing "single" or "result" key returns null, which execute turns into
     * ConnectionException.
     */
    protected Object parseResponse(String strResponse) throws CustomRequestException {
        try {
            JSONObject o = new JSONObject(strResponse);
            o = o.getJSONObject("single");
            API.checkErrors(o);
            return o.get("result");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPath() {
        return path;
    }

    public JSONArray getArrayParams() {
        return null;
    }

    public JSONObject getJsonParams() {
        return null;
    }

    protected Request getRequest() {
        return request;
    }

    /**
     * Gives a single space, not an empty string, when the field is missing or JSON null, and gives
     * null only if reading it throws.
     */
    protected String getStringOrBlank(JSONObject o, String name) {
        try {
            return o.isNull(name) ? " " : o.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The default result is an empty Bundle; subclasses call this first and add their own keys.
     */
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        return new Bundle();
    }

    /**
     * Вызывается из MultiOperation
     */
    public void setRequest(Request request) {
        // Only stores the request, with no network call, so getPath, getJsonParams and getMethod
        // can be read for a batched call.
        this.request = request;
    }
}
