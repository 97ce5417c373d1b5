/*
 * Sends the push notification settings through settings/notify with method set-push-settings. It
 * always sends the push type, a fixed app identifier, the action and the token, and then only
 * those optional settings the request contains.
 */
package ru.quavinia.android.operations;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPushSettingsOperation extends SingleOperation {

    public SetPushSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getMethod() {
        return "set-push-settings";
    }


    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            // push_type and push_app are constants rather than request values, so every call
            // reports the same push service and app.
            result.put("push_type", "fcm");
            result.put("push_app", "com.dating.mylove");
            // push_action and push_token are required here, unlike the settings below, which are
            // added only when the caller put them in the request.
            result.put("push_action", request.getString("push_action"));
            result.put("push_token", request.getString("push_token"));

            if(request.contains("push_message"))
                result.put("push_message", request.getString("push_message"));

            if(request.contains("push_surprise"))
                result.put("push_surprise", request.getString("push_surprise"));

            if(request.contains("push_comment_photo"))
                result.put("push_comment_photo", request.getString("push_comment_photo"));

            if(request.contains("push_comment_diary"))
                result.put("push_comment_diary", request.getString("push_comment_diary"));

            if(request.contains("push_article"))
                result.put("push_article", request.getString("push_article"));

            if(request.contains("push_sympathy"))
                result.put("push_sympathy", request.getString("push_sympathy"));

            // The flags from push_peoples onward are read as booleans, while the earlier ones are
            // read as strings; the preferred-time from/to hours are read as integers.
            if(request.contains("push_peoples"))
                result.put("push_peoples", request.getBoolean("push_peoples"));

            // Booleans go into the JSON as true/false, not as strings.
            if(request.contains("push_visitors"))
                result.put("push_visitors", request.getBoolean("push_visitors"));

            if(request.contains("push_birthday"))
                result.put("push_birthday", request.getBoolean("push_birthday"));

            if(request.contains("push_site_gift"))
                result.put("push_site_gift", request.getBoolean("push_site_gift"));

            if(request.contains("push_site_bonus"))
                result.put("push_site_bonus", request.getBoolean("push_site_bonus"));

            if(request.contains("push_preferred_time"))
                result.put("push_preferred_time", request.getBoolean("push_preferred_time"));

            // The hours are sent as JSON numbers, e.g. 22 rather than "22".
            if(request.contains("push_preferred_time_from"))
                result.put("push_preferred_time_from", request.getInt("push_preferred_time_from"));

            if(request.contains("push_preferred_time_to"))
                result.put("push_preferred_time_to", request.getInt("push_preferred_time_to"));

            // A JSON error yields null, and the call then goes out without parameters.
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

}
