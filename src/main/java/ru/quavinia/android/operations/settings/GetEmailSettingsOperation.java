/*
 * Reads the current and pending email addresses from the "get-settings" response. Each one is
 * copied into the result bundle under the same key only when it is present and not JSON null.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetEmailSettingsOperation extends SingleOperation {

    public GetEmailSettingsOperation() {
        super("settings/email");
    }

    @Override
    public String getMethod() {
        return "get-settings";
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject jsonObject = (JSONObject) data;
            // isNull is true both for a missing key and for an explicit null, so in either case
            // the bundle key is simply absent rather than holding a null string.
            if (!jsonObject.isNull("old_email")) {
                String oldEmail = jsonObject.getString("old_email");
                bundle.putString("old_email", oldEmail);
            }
            if (!jsonObject.isNull("new_email")) {
                String newEmail = jsonObject.getString("new_email");
                bundle.putString("new_email", newEmail);
            }
        } catch (JSONException ignored) {
        }
        return bundle;
    }

}
