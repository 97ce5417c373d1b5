/*
 * Reports a client error to the server through util with method log-error, built mainly from
 * purchase details in the request.
 */
package ru.quavinia.android.operations;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLogOperation extends SingleOperation {

    public ServerLogOperation() {super("util");}

    @Override
    public String getMethod() {
        return "log-error";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            // When the request has no message, the fixed text android_purchase_listener_error is
            // sent instead.
            result.put("message", request.contains("message") ? request.getString("message") : "android_purchase_listener_error");

            // Holds only the purchase_* extras the request contains. purchase_response and
            // purchase_state are read as ints and the rest as strings.
            JSONObject context = new JSONObject();
            if(request.contains("purchase_message")) {
                context.put("purchase_message", request.getString("purchase_message"));
            }
            if(request.contains("purchase_response")) {
                context.put("purchase_response", request.getInt("purchase_response"));
            }
            if(request.contains("purchase_app_store")) {
                context.put("purchase_app_store", request.getString("purchase_app_store"));
            }
            if(request.contains("purchase_invoice")) {
                context.put("purchase_invoice", request.getString("purchase_invoice"));
            }
            if(request.contains("purchase_state")) {
                context.put("purchase_state", request.getInt("purchase_state"));
            }
            if(request.contains("purchase_sku")) {
                context.put("purchase_sku", request.getString("purchase_sku"));
            }
            if(request.contains("purchase_sku")) {
                context.put("purchase_sku", request.getString("purchase_sku"));
            }
            if(request.contains("purchase_order_id")) {
                context.put("purchase_order_id", request.getString("purchase_order_id"));
            }
            if(request.contains("purchase_data")) {
                context.put("purchase_data", request.getString("purchase_data"));
            }
            if(request.contains("purchase_sign")) {
                context.put("purchase_sign", request.getString("purchase_sign"));
            }
            if(request.contains("purchase_error_string")) {
                context.put("purchase_error_string", request.getString("purchase_error_string"));
            }

            // context is sent as a JSON string, not a nested object; e.g. {"purchase_state":1}
            // becomes the string "{\"purchase_state\":1}".
            result.put("context", context.toString());
            // backtrace and params are always sent empty: an empty array and an empty object.
            result.put("backtrace", new JSONArray());
            result.put("params", new JSONObject());

            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
