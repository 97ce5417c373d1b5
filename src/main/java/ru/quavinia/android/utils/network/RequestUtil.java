/*
 * Packs a method, an action and a parameter map into a RequestObject with null options, and
 * returns the string produced by its encodeRequest.
 */
package ru.quavinia.android.utils.network;

import java.util.Map;

import ru.quavinia.android.api.rest.RequestObject;

public class RequestUtil {

    public static String buildRequest(String method, String action, Map<String, Object> params) {

        RequestObject requestObject = new RequestObject();

        requestObject.setAction(action);

        requestObject.setOptions(null);
        requestObject.setParams(params);

        requestObject.debugLog("1");

        requestObject.setMethod(method);

        return requestObject.encodeRequest();
    }

}
