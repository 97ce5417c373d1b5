/*
 * Calls search with method reset-vip-settings and no parameters, then returns the settings the
 * server reports after the reset.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.settings.API;

public class ResetSearchVipSettingsOperation extends SingleOperation {

    public ResetSearchVipSettingsOperation() {
        super("search");
    }

    @Override
    public String getMethod() {
        return "reset-vip-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle result = super.buildBundle(data);

        // When the result is present, new_settings is parsed by API.parseSettings and stored under
        // "new_settings". A JSON error is only recorded to Crashlytics, and the bundle comes back
        // without that key.
        if (data != null) {
            JSONObject o = (JSONObject) data;

            try {
                result.putSerializable("new_settings", API.parseSettings(o.getJSONObject("new_settings")));
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return result;
    }

}
