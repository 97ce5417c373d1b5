/*
 * Builds the "oauth" parameters and reads the user fields from the reply. getJsonParams picks one
 * of two request shapes. With a "code" it sends that code with the service, the mobile flag and an
 * optional state. Without one it sends an optional access token and a nested "data" object of
 * profile fields. In both shapes, any login, email, pid and name in the request go at the top
 * level. buildBundle requires five response fields.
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

public class OAuthOperation extends SingleOperation {

    public OAuthOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "oauth";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (getRequest().contains("login")) {
                jsonObject.put("login", getRequest().getString("login"));
            }
            if (getRequest().contains("email")) {
                jsonObject.put("email", getRequest().getString("email"));
            }
            if (getRequest().contains("pid")) {
                jsonObject.put("pid", getRequest().getString("pid"));
            }
            if (getRequest().contains("name")) {
                jsonObject.put("name", getRequest().getString("name"));
            }
            // In the code branch, service and mobile are read unconditionally, so a request with a
            // code must also hold both, while state is optional. For example, code, service and
            // mobile give code, service and mobile keys, plus any top-level fields added above.
            if (getRequest().contains("code")) {
                jsonObject.put("code", getRequest().getString("code"));
                jsonObject.put("service", getRequest().getString("service"));
                jsonObject.put("mobile", getRequest().getBoolean("mobile"));
                if (getRequest().contains("state")) {
                    jsonObject.put("state", getRequest().getString("state"));
                }
            } else {
                // Without a code, the access token is sent only if present, and the profile fields
                // go into a separate "data" object.
                if (getRequest().contains("access_token")) {
                    jsonObject.put("access_token", getRequest().getString("access_token"));
                }
                JSONObject dataJsonObject = new JSONObject();
                // Request keys prefixed with "data_" are copied without the prefix, which keeps
                // them apart from the top-level login and email taken above. For example,
                // "data_login" becomes data.login.
                if (getRequest().contains("data_login")) {
                    dataJsonObject.put("login", getRequest().getString("data_login"));
                }
                if (getRequest().contains("data_email")) {
                    dataJsonObject.put("email", getRequest().getString("data_email"));
                }
                if (getRequest().contains("avatar_url")) {
                    dataJsonObject.put("avatar_url", getRequest().getString("avatar_url"));
                }
                if (getRequest().contains("birthday")) {
                    dataJsonObject.put("birthday", getRequest().getString("birthday"));
                }
                if (getRequest().contains("city")) {
                    dataJsonObject.put("city", getRequest().getString("city"));
                }
                if (getRequest().contains("country")) {
                    dataJsonObject.put("country", getRequest().getString("country"));
                }
                if (getRequest().contains("gender")) {
                    dataJsonObject.put("gender", getRequest().getString("gender"));
                }
                // lang is the one data field sent in every request without a code. It is taken
                // from the device's default locale through LangHelper.resolveLanguage, whatever
                // the request holds.
                dataJsonObject.put("lang", LangHelper.resolveLanguage(Locale.getDefault().getLanguage()));
                // When present, name is written both at the top level and inside data.
                if (getRequest().contains("name")) {
                    dataJsonObject.put("name", getRequest().getString("name"));
                }
                if (getRequest().contains("photo_url")) {
                    dataJsonObject.put("photo_url", getRequest().getString("photo_url"));
                }
                if (getRequest().contains("region")) {
                    dataJsonObject.put("region", getRequest().getString("region"));
                }
                if (getRequest().contains("data_user_id")) {
                    dataJsonObject.put("user_id", getRequest().getString("data_user_id"));
                }
                jsonObject.put("data", dataJsonObject);
                // service is read in both branches and always ends up at the top level.
                jsonObject.put("service", getRequest().getString("service"));
            }
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject jsonObject = (JSONObject) data;
            // All five fields are required. The first missing or mistyped one jumps to the catch,
            // so a bundle is returned only when every value was read.
            String uId = jsonObject.getString("uid");
            String cookie = jsonObject.getString("cookie");
            String login = jsonObject.getString("login");
            String muid = jsonObject.getString("muid");
            boolean isNewUser = jsonObject.getBoolean("new");
            bundle.putString("uid", uId);
            bundle.putString("cookie", cookie);
            bundle.putString("login", login);
            bundle.putString("muid", muid);
            bundle.putBoolean("new", isNewUser);
            return bundle;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The JSON error is logged and replaced by an APIException with code 0, so callers get
            // an API failure instead of a partial bundle.
            throw new APIException(0, "JSONException");
        }
    }

}
