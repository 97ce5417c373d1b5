/*
 * Parses the "pay/super" reply with the base class's default method and parameters. Only the
 * optional "interval" integer is added to the Bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetVipInfoOperation extends SingleOperation {

    public GetVipInfoOperation() {
        super("pay/super");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject result = (JSONObject) object;
            // has() is also true for a JSON null; getInt then throws, and the catch returns the
            // Bundle without "interval".
            if (result.has("interval")) bundle.putInt("interval", result.getInt("interval"));
        } catch (JSONException ignore) {
        }
        return bundle;
    }
}
