/*
 * Static helpers that turn one call or a batch of calls into the single "query" parameter
 * DataDroid sends, and that read errors and settings from parsed answers. Every call passes
 * through buildCall, which adds the signature, and toQuery, which serializes the whole object.
 */
package ru.quavinia.android.api.settings;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

/**
 * Builds the DataDroid request parameters and reads the server's errors. A request is the one
 * parameter "query": a JSON object holding each call under the name its answer carries
 * ("single" for one call, "path[:method]_index" for a batch); a call is
 * {"method":path,"action":method|null,"app_id":"1","params":{...}|null,"sig":...}, signed as
 * RequestObject.encodeRequest signs it.
 */
public class API {

    /** The parameters of one call; encoded: the query value URL-encoded. */
    public static HashMap<String, String> buildParams(String path, JSONObject params, JSONArray arrayParams, String method, boolean encoded) {
        return buildQuery(path, params, arrayParams, method, encoded);
    }

    /** The query of one call, under "single". */
    public static HashMap<String, String> buildQuery(String path, JSONObject params, JSONArray arrayParams, String method, boolean encoded) {
        JSONObject query = new JSONObject();
        try {
            query.put("single", buildCall(path, params, arrayParams, method));
        } catch (JSONException e) {
            // A JSONException is only printed; the query still goes out, then without its "single"
            // call.
            e.printStackTrace();
        }
        return toQuery(query, encoded);
    }

    /** The query of a batch: call i under path + (":" + method) + "_" + i. */
    public static HashMap<String, String> buildMultiParams(String[] paths, JSONObject[] params, JSONArray[] arrayParams, String[] methods, boolean encoded) {
        JSONObject query = new JSONObject();
        try {
            // Each array is indexed by i up to paths.length, so params, arrayParams and methods
            // must be at least as long as paths. Example: paths {"messages","users"} with methods
            // {"send",null} give the keys "messages:send_0" and "users_1"; the index keeps two
            // calls to one path apart.
            for (int i = 0; i < paths.length; i++) {
                query.put(paths[i] + (methods[i] == null ? "" : ":" + methods[i]) + "_" + i,
                        buildCall(paths[i], params[i], arrayParams[i], methods[i]));
            }
        } catch (JSONException e) {
            // If one call fails to build, the loop stops there and the query keeps only the calls
            // put before it.
            e.printStackTrace();
        }
        return toQuery(query, encoded);
    }

    /** Throws the answer's error ({"error":{"code","message","data"}}) as an APIException. */
    public static void checkErrors(JSONObject answer) throws APIException {
        JSONObject error = answer.optJSONObject("error");
        // No "error" object means the call succeeded and nothing is thrown.
        if (error == null) {
            return;
        }
        Map<String, String> errors = new HashMap<>();
        JSONObject data = error.optJSONObject("data");
        // Each data entry becomes a string through optString; a missing code gives 0 and a missing
        // message an empty string.
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                errors.put(key, data.optString(key));
            }
        }
        throw new APIException(error.optInt("code"), error.optString("message"), errors);
    }

    /** The settings object as a map of name to value. */
    public static HashMap<String, String> parseSettings(JSONObject settings) {
        HashMap<String, String> result = new HashMap<>();
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns a nested object or array into its JSON text.
            result.put(key, settings.optString(key));
        }
        return result;
    }

    private static JSONObject buildCall(String path, JSONObject params, JSONArray arrayParams, String method) throws JSONException {
        // A TreeMap sorts the signed keys, so the signature does not depend on the order the
        // params were put in. Example: params {"b":2,"a":1} with no method are signed as a, action
        // (""), app_id, b, in that order.
        Map<String, Object> signed = new TreeMap<>();
        JSONObject call = new JSONObject();
        call.put("method", path);
        // The call carries JSON null for a missing method, while the signed map holds an empty
        // string in its place.
        call.put("action", method == null ? JSONObject.NULL : method);
        signed.put("action", method == null ? "" : method);
        call.put("app_id", "1");
        signed.put("app_id", "1");
        if (params != null) {
            call.put("params", params);
            signed.putAll(JsonHelper.toMap(params));
        } else if (arrayParams != null) {
            // Array params go into the call but not into the signed map, so only action and app_id
            // are signed for them.
            call.put("params", arrayParams);
        } else {
            call.put("params", JSONObject.NULL);
        }
        // The signature is the MD5 of the path, a slash and the sorted pairs as
        // URLBuilder.buildQuery joins them.
        call.put("sig", CManUtils.md5(path + "/" + URLBuilder.buildQuery(signed)));
        return call;
    }

    private static HashMap<String, String> toQuery(JSONObject query, boolean encoded) {
        HashMap<String, String> result = new HashMap<>();
        // With encoded true the whole JSON text is URL-encoded; with false it is left raw.
        result.put("query", encoded ? URLEncoder.encode(query.toString()) : query.toString());
        return result;
    }
}
