/*
 * Converts between org.json values and plain Java maps and lists, and parses query strings. toMap
 * and toList walk a JSON tree recursively through unwrapJsonValue, so nested objects and arrays
 * become maps and lists and JSON null becomes Java null. toJsonValue goes the other way for maps.
 * queryToJsonObject and parseQueryMap split a query on & and = without URL decoding.
 */
package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    private static Object unwrapJsonValue(Object input) throws JSONException {
        // JSON null is matched by identity against the JSONObject.NULL sentinel; other scalars
        // such as strings, numbers and booleans pass through unchanged.
        if (input == JSONObject.NULL) {
            return null;
        }
        else if (input instanceof JSONObject) {
            return toMap((JSONObject) input);
        } else if (input instanceof JSONArray) {
            return toList((JSONArray) input);
        }
        return input;
    }


    public static JSONObject queryToJsonObject(String query) throws JSONException {
        JSONObject result = new JSONObject();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Only the text before a second = is kept as the value, and a key with no value maps
            // to empty text; e.g. a=1&b&c=x=y gives a "1", b "" and c "x". A repeated key keeps
            // its last value, and a null query throws.
            String[] keyVal = pair.split("=");
            if ( keyVal.length > 1) {
                result.put(keyVal[0], keyVal[1]);
            } else if ( keyVal.length == 1) {
                result.put(keyVal[0], "");
            }
        }
        return  result;
    }

    public static boolean isEmpty(JSONObject jso) {
        // names() is null when the object has no keys, so this is true only for an object without
        // keys.
        return jso.names() == null;
    }

    public static Object toJsonValue(Object o) throws JSONException {
        Object result = o;

        if (o instanceof Map) {
            JSONObject jso = new JSONObject();
            Map map = (Map)o;
            for (Object k : map.keySet()) {
                Object v = map.get(k);
                Object jv = JsonHelper.toJsonValue(v);
                jso.put(k.toString(), jv);
            }
            result = jso;
        } else if (o instanceof Iterable) {
            JSONArray jsa = new JSONArray();
            Iterable items = (Iterable)o;
            for (Object vi : items) {
                jsa.put(vi);
            }
            result = jsa;
        }

        return result;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for(int i = 0; i < array.length(); i++) {
            Object val = array.get(i);
            Object value = unwrapJsonValue(val);
            list.add(value);
        }
        return list;
    }

    @Deprecated
    public static Map<String,String> parseQueryMap(String queryString) throws JSONException {

        Map<String,String> queryParams = new HashMap<>();

        // A null or empty string gives an empty map, unlike queryToJsonObject.
        if (!TextUtils.isEmpty(queryString)) {
            String[] pairs = queryString.split("&");
            for (String pair : pairs) {
                String[] keyVal = pair.split("=");
                if ( keyVal.length > 1) {
                    queryParams.put(keyVal[0], keyVal[1]);
                } else if ( keyVal.length == 1) {
                    queryParams.put(keyVal[0], "");
                }
            }
        }
        return  queryParams;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object objValue = object.get(key);

            Object value = unwrapJsonValue(objValue);
            map.put(key, value);
        }

        return map;
    }

    public static ArrayList<String> toStringList(JSONArray array) throws JSONException {
        ArrayList<String> result = new ArrayList<>();
        for (Object item : toList(array)) {
            // Each unwrapped element is turned into text, so numbers give their decimal form and
            // nested objects give the Map's text.
            result.add(item.toString());
        }
        return result;
    }
}
