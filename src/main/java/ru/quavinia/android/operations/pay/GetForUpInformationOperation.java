/*
 * Reads "money", "place" and "in_search" from the reply on path "pay/up" into the bundle and
 * stores "place" in AppPreferences. It overrides neither getMethod nor getJsonParams, so both come
 * from SingleOperation.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;

public class GetForUpInformationOperation extends SingleOperation {

    public GetForUpInformationOperation() {
        super("pay/up");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);

        try {
            JSONObject jsonObject = (JSONObject) result;

            bundle.putInt("money", jsonObject.getInt("money"));
            bundle.putInt("place", jsonObject.getInt("place"));
            bundle.putBoolean("in_search", jsonObject.getBoolean("in_search"));

            // Runs only after all three reads succeed. If money is present but place is missing,
            // the bundle keeps money and the stored place is left unchanged.
            AppPreferences.getInstance().setPlace(jsonObject.getInt("place"));
        } catch (JSONException ignored) {
        }

        return bundle;
    }
}
