/*
 * Handles the "resend" response for the email settings. It logs the raw result and, when the
 * result is a JSONObject, puts its serialised text into the bundle under "jsonResponse" for the
 * caller to parse.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class ResendEmailSettingsOperation extends SingleOperation {

    private static final String TAG = ResendEmailSettingsOperation.class.toString();

    public ResendEmailSettingsOperation() {
        super("settings/email");
    }

    @Override
    public String getMethod() {
        return "resend";
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        Log.d(TAG, "--------> processResult() resendEmailSettings");
        Log.d(TAG, "-----------> jsonObjectResendEmail = " + data.toString());

        // For any other result type, the bundle holds only what SingleOperation.buildBundle put
        // into it.
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            Log.d(TAG, "-----------> jsonObject = " + jsonObject.toString());
            bundle.putString("jsonResponse", jsonObject.toString());
        }
        return bundle;
    }

}
