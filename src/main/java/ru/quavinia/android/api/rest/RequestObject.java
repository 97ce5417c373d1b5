/*
 * Builds the signed, URL-encoded command string that the query-style API expects. Callers fill
 * method, action, options and params through the setters, then call encodeRequest. It writes them
 * into a JSON object, signs method plus a sorted query of action, app_id and params with MD5, and
 * wraps the result under the "_" key. The setters keep the caller's list and map references, so
 * changes made to them later show up in the next encode.
 */
package ru.quavinia.android.api.rest;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

public class RequestObject {
    private String method;
    private Object action;

    private List<Object> options = null;
    private Map<String, Object> params = null;

    public String encodeRequest() {
        String url = null;
        // Keys are kept sorted so the query, and with it the signature, does not depend on
        // insertion order; for example, {b=2, a=1} always yields a before b.
        Map<String, Object> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        JSONObject request;

        try {
            JSONObject requestObject = new JSONObject();

            requestObject.put("method", method);
            if (action != null) {
                requestObject.put("action", action);
                map.put("action", action);
            } else {
                requestObject.put("action", JSONObject.NULL);
                // A null action is sent as JSON null but signed as an empty string.
                map.put("action", "");
            }
            requestObject.put("app_id", "1");
            map.put("app_id", "1");

            if (params != null) {
                JSONObject jsonObject = new JSONObject(params);

                requestObject.put("params", jsonObject);
                // These entries are added after action and app_id, so a params key with either
                // name replaces that value in the signed map only, not in the request object.
                map.putAll(JsonHelper.toMap(jsonObject));
            } else {
                requestObject.put("params", JSONObject.NULL);
            }
            if(options != null) {
                // When options is null it is left out entirely rather than sent as null.
                requestObject.put("options", options);
            }

            String query = URLBuilder.buildQuery(map);
            cacheSignature(CManUtils.md5(method + "/" + query));

            // The signature is md5 of method, a slash and the sorted query; for method m that is
            // md5("m/" + query).
            requestObject.put("sig", CManUtils.md5(method + "/" + query));
            request = new JSONObject();
            request.put("_", requestObject);
            // The one-argument encode uses the platform default charset. On a JSONException the
            // stack trace is printed and null is returned.
            url = URLEncoder.encode(request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    public void setAction(Object action) {
        this.action = action;
    }

    // No-op.
    public void debugLog(String log){
    }

    // No-op.
    public void cacheSignature(String signature){
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setOptions(List<Object> options) {
        this.options = options;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
