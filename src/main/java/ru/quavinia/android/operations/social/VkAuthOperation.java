/*
 * Completes VK sign-up or sign-in in one of two modes, chosen by whether the request has a "code"
 * extra. With a code, it forwards the code, the service and the mobile flag, plus email if
 * present. Without one, it packs whatever profile fields the request carries into a nested "data"
 * object. Either way the reply must carry cookie, login and muid; buildBundle copies these into
 * the result or raises an APIException.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.LangHelper;

public class VkAuthOperation extends SingleOperation {

    public VkAuthOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "oauth";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            JSONObject data = new JSONObject();
            // Example: a request with code and service but no email yields {code, service,
            // mobile}; no data object is built or sent in this branch.
            if (getRequest().contains("code")) {
                params.put("code", getRequest().getString("code"));
                params.put("service", getRequest().getString("service"));
                params.put("mobile", getRequest().getBoolean("mobile"));
                if (getRequest().contains("email")) {
                    params.put("email", getRequest().getString("email"));
                }
            } else {
                // Each profile field is added only if the request contains it, so absent extras
                // are left out of data instead of being sent empty.
                if (getRequest().contains("avatar_url")) {
                    data.put("avatar_url", getRequest().getString("avatar_url"));
                }
                if (getRequest().contains("birthday")) {
                    data.put("birthday", getRequest().getString("birthday"));
                }
                if (getRequest().contains("city")) {
                    data.put("city", getRequest().getString("city"));
                }
                if (getRequest().contains("country")) {
                    data.put("country", getRequest().getString("country"));
                }
                if (getRequest().contains("email")) {
                    data.put("email", getRequest().getString("email"));
                }
                if (getRequest().contains("gender")) {
                    data.put("gender", getRequest().getString("gender"));
                }
                // lang is always put into data, whatever the request holds; it comes from the
                // device's default locale language as mapped by LangHelper.
                data.put("lang", LangHelper.resolveLanguage(Locale.getDefault().getLanguage()));
                if (getRequest().contains("name")) {
                    data.put("name", getRequest().getString("name"));
                }
                if (getRequest().contains("photo_url")) {
                    data.put("photo_url", getRequest().getString("photo_url"));
                }
                if (getRequest().contains("region")) {
                    data.put("region", getRequest().getString("region"));
                }
                if (getRequest().contains("user_id")) {
                    // user_id is read as an int here, unlike the string fields around it.
                    data.put("user_id", getRequest().getInt("user_id"));
                }
                params.put("data", data);
                // In this branch the profile fields sit under data, while service stays at the top
                // level beside it.
                params.put("service", getRequest().getString("service"));
            }
            result = params;
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        try {
            JSONObject json = (JSONObject) response;
            res.putString("cookie", json.getString("cookie"));
            res.putString("login", json.getString("login"));
            res.putString("muid", json.getString("muid"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return res;
    }
}
