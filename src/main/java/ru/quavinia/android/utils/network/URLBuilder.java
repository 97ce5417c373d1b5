/*
 * Turns a parameter map into a URL query string. buildQuery walks the top-level entries and
 * chooses an encoding from each value's type. Nested maps and collections go through encodeMap and
 * encodeList, which recurse and build bracketed keys from a stack of parent keys with buildKey.
 * JSONArray and JSONObject values are flattened without their outer key, and any other value
 * becomes key=value. Leaf values pass through encodeValue, and the finished string has * rewritten
 * as %2A.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLBuilder {

    /**
     * Writes each scalar element as parent%5Bi%5D=value, using the element's index. A collection
     * that is not a List is first copied so it can be indexed, keeping its own iteration order.
     * For example, stack ["tags"] with ["x","y"] gives tags%5B0%5D=x&tags%5B1%5D=y.
     */
    private static String encodeList(List<String> keysStack, Collection collection) {
        StringBuilder resultBuilder = new StringBuilder();

        List list;
        if (!(collection instanceof List)) {
            list = new ArrayList(collection);
        } else {
            list = (List) collection;
        }

        for (int i = 0; i < list.size(); i++) {
            String param;
            Object value = list.get(i);

            String key;
            if (resultBuilder.length() > 0) {
                resultBuilder.append('&');
            }

            // A nested map or list pushes the index onto a copy of the stack, so siblings never
            // share keys. For example, stack ["p"] with element 0 equal to {"n":"v"} gives
            // p[0]%5Bn%5D=v.
            if (value instanceof Map) {
                List<String> copy = new ArrayList<>(keysStack);
                copy.add(String.valueOf(i));
                param = encodeMap(copy, (Map<Object, Object>) value);
            } else if (value instanceof List) {
                List<String> copy = new ArrayList<>(keysStack);
                copy.add(String.valueOf(i));
                param = encodeList(copy, (List) value);
            } else {
                key = buildKey(keysStack);
                value = encodeValue(value);
                param = key + "%5B" + i + "%5D" + "=" + value;
            }
            resultBuilder.append(param);
        }

        return resultBuilder.toString();
    }

    /**
     * Encodes a map as key[name]=value pairs, visiting values in sorted order of their keys as
     * strings.
     */
    private static String encodeMap(List<String> keysStack, Map<Object, Object> params) {
        StringBuilder resultBuilder = new StringBuilder();

        ArrayList<Object> keys = new ArrayList<>();
        for (Object key : params.keySet()) {
            keys.add(key);
        }

        // Keys are compared as text, so a key of 10 sorts before 9, and a null key sorts as
        // "null".
        Collections.sort(keys, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return String.valueOf(o1).compareTo(String.valueOf(o2));
            }
        });

        int idx = 0;
        for (int n = 0; n < keys.size(); n++) {
            String param;
            if (resultBuilder.length() > 0) {
                resultBuilder.append('&');
            }

            // The key comes from the sorted list by position.
            Object key = keys.get(idx);

            // A null value is not skipped; encodeValue writes it as the text null.
            Object value = params.get(key);

            if (value instanceof Map) {
                List<String> copy = new ArrayList<>(keysStack);
                copy.add(String.valueOf(key));
                param = encodeMap(copy, (Map<Object, Object>) value);
            } else if (value instanceof List) {
                List<String> copy = new ArrayList<>(keysStack);
                copy.add(String.valueOf(key));
                param = encodeList(copy, (List) value);
            } else {
                value = encodeValue(value);

                param = buildKey(keysStack) + "%5B" + key + "%5D=" + value;
            }

            resultBuilder.append(param);
            idx++;
        }

        return resultBuilder.toString();
    }

    /**
     * URLEncoder uses form encoding: a space becomes + and * is left unescaped, which is why
     * buildQuery rewrites * at the end. The default-charset fallback runs only if UTF-8 is
     * reported unsupported.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(String.valueOf(value));
        }
    }

    /**
     * Joins the stack as first[second][third] with raw, unencoded brackets; only the leaf index or
     * name is added as %5B...%5D by the callers. An empty stack gives an empty string.
     */
    private static String buildKey(List<String> keys) {
        StringBuilder keyBuilder = new StringBuilder();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);


            if (i != 0) {
                key = "[" + key + "]";
            }
            keyBuilder.append(key);
        }

        return keyBuilder.toString();
    }

    /**
     * Top-level keys follow the map's own iteration order, unlike nested maps, which encodeMap
     * sorts. An empty map returns an empty string.
     */
    public static String buildQuery(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> p : params.entrySet()) {
            // A separator goes in only when sb is non-empty and does not already end in &. An
            // empty or skipped entry can therefore leave a single trailing &, which is stripped
            // after the loop.
            if (!(sb.length() == 0 || sb.charAt(sb.length() - 1) == '&')) {
                sb.append('&');
            }

            String key = p.getKey();
            Object value = p.getValue();

            String encoded;
            if (value instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) value;

                if (map.isEmpty()) {
                    continue;
                }

                List<String> keys = new ArrayList<>();
                keys.add(key);
                encoded = encodeMap(keys, map);

            } else if (value instanceof Collection) {
                List<String> keys = new ArrayList<>();
                keys.add(key);
                // An empty collection encodes to an empty string, so its key is dropped as well.
                encoded = encodeList(keys, (Collection) value);

            }
            else if(value instanceof JSONArray){

                JSONArray  jsonArray = (JSONArray )value;
                Map<String, String> placeTag = new HashMap<>();
                try {
                    // Each object field, or each "name:value" plain element, becomes one pair;
                    // the outer key is not used.
                    for(int k = 0; k < jsonArray.length(); k++) {
                        Object element = jsonArray.get(k);
                        if (element instanceof JSONObject) {
                            JSONObject object = (JSONObject) element;
                            Iterator<String> names = object.keys();
                            while (names.hasNext()) {
                                String name = names.next();
                                placeTag.put(name, String.valueOf(object.get(name)));
                            }
                        } else {
                            // Splits at the first colon only: "a:b:c" gives key a with value b:c,
                            // and "a" gives key a with an empty value. A repeated key replaces the
                            // earlier one.
                            String[] splitElement = String.valueOf(element).split(":", 2);
                            placeTag.put(splitElement[0], splitElement.length > 1 ? splitElement[1] : "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean flagperm = true;
                for (Map.Entry<String, String> entry : placeTag.entrySet()) {
                    // The loop head already supplied the & before this branch's first pair. Pairs
                    // come out in HashMap order, and on a JSON error the pairs gathered so far are
                    // still written.
                    if(flagperm != true)
                        sb.append("&");

                    flagperm = false;

                    // Перебираем все поля как 0[ключ]=значение
                    sb.append( encodeValue( "0" + "[" + entry.getKey() + "]" ) );
                    sb.append("=");
                    sb.append( encodeValue( entry.getValue() ) );
                }
                // These pairs are already in sb, so the shared append of encoded is skipped.
                continue;

            } else {

                // The outer key is not used. Array fields become k[j]=v with the whole name
                // encoded, Booleans become 1 or 0, and a field that fails to read is skipped.
                // Pairs are sorted as encoded strings, so {"b":true,"a":[1,2]} gives
                // a%5B0%5D=1&a%5B1%5D=2&b=1.
                if (value instanceof JSONObject) {

                    JSONObject parameters = (JSONObject) value;
                    Iterator<String> keys = parameters.keys();
                    Map<String, String> items = new HashMap<String, String>();
                    List<String> ret = new ArrayList<String>();

                    while (keys.hasNext()) {
                        String k = keys.next();
                        try {
                            Object o = parameters.get(k);
                            if (o instanceof JSONArray) {
                                JSONArray a = (JSONArray) o;
                                for (int j = 0; j < a.length(); j++) {
                                    String v = a.get(j).toString();
                                    ret.add(encodeValue(k + "[" + j  + "]") + "=" + encodeValue(v));
                                }

                            } else {
                                String v = o instanceof Boolean ? String.valueOf((Boolean) o ? 1 : 0) : o.toString();
                                ret.add(encodeValue(k) + "=" + encodeValue(v));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    Collections.sort(ret, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });

                    encoded = TextUtils.join("&", ret);
                }
                else
                {
                    // A Boolean becomes 1 or 0 before encoding, so {"ok":true} gives ok=1, and
                    // {"page":null} gives page=null.
                    sb.append(encodeValue(key));

                    sb.append("=");

                    if (value instanceof Boolean) {
                        value = ((Boolean) value) ? 1 : 0;
                    }

                    encoded = encodeValue(value);
                }

            }

            sb.append(encoded);
        }

        if(sb.length() > 0 && sb.charAt(sb.length()-1)=='&'){
            sb.deleteCharAt(sb.length()-1);
        }

        // Applies to the whole string, including the JSONArray pairs written directly into sb.
        return sb.toString().replace("*", "%2A");
    }
}
