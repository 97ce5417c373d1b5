/*
 * Reports a status for a suggestion notification to the suggest/notification endpoint using the
 * send-status method. It copies context, type, status and optional data from the request. It logs
 * the array result and adds nothing of its own to the response bundle.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SendSuggestStatusOperation extends SingleOperation {

    private static final String TAG = SendSuggestStatusOperation.class.toString();

    public SendSuggestStatusOperation() {
        super("suggest/notification");
    }

    @Override
    public String getMethod() {
        return "send-status";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();

            // Fields are copied only when context is present; without it the object stays empty
            // and the method returns null. type and status are read without a check, and a missing
            // one yields null, which put drops.
            if (getRequest().contains("context")) {
                json.put("context", getRequest().getString("context"));
                json.put("type", getRequest().getString("type"));
                json.put("status", getRequest().getString("status"));
                if (getRequest().contains("data")) {
                    json.put("data", getRequest().getString("data"));
                }

                Log.d(TAG, "-------> getParams() info = " + json.toString());
            }
            return JsonHelper.isEmpty(json) ? null : json;
        } catch (JSONException e) {

        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);

        Log.d(TAG, "--------> processResult()");
        // The result is cast to JSONArray, so a result of any other type throws a
        // ClassCastException here. The bundle from the superclass is returned unchanged.
        JSONArray jsonArray = (JSONArray) result;

        if (jsonArray != null) {
            Log.d(TAG, "-------> processResult() jsonArray = " + jsonArray.toString());
        }

        return bundle;
    }
}
