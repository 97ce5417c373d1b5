/*
 * Builds the JSON parameters for deleting the account. "reason" is always sent, while the reason
 * text, period, mail flag and pid are added only when the request contains them.
 */
package ru.quavinia.android.operations.settings;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteAccountOperation extends SingleOperation {

    public DeleteAccountOperation() {
        super("settings/delete");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            Request request = getRequest();
            jsonObject.put("reason", request.getString("reason"));
            if (request.contains("reason_text")) {
                jsonObject.put("reason_text", request.getString("reason_text"));
            }
            if (request.contains("period")) {
                // The period is held as a string but sent as an integer, so it must be a decimal
                // number: "7" is sent as 7.
                jsonObject.put("period", Integer.parseInt(request.getString("period")));
            }
            if (request.contains("deleted_allow_mail")) {
                jsonObject.put("deleted_allow_mail", request.getBoolean("deleted_allow_mail"));
            }
            if (request.contains("pid")) {
                jsonObject.put("pid", getRequest().getString("pid"));
            }
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
