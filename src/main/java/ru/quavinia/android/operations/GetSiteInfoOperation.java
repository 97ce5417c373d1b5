/*
 * Operation for the "configuration" method under "util" that turns the JSON reply into two bundle
 * entries: whether a bonus applies and the number of seconds left.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

public class GetSiteInfoOperation extends SingleOperation {

    public GetSiteInfoOperation() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "configuration";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle rd = super.buildBundle(response);
        try {
            JSONObject obj = (JSONObject) response;
            boolean hasBonus = obj.has("bonus");
            // A bonus counts only when its coef exceeds 1: coef 1.5 gives true, while 1.0 gives
            // false.
            if (hasBonus) hasBonus = obj.getJSONObject("bonus").getDouble("coef") > 1;
            rd.putBoolean("hasBonus", hasBonus);
            rd.putInt("seconds_left", obj.has("seconds_left") ? obj.getInt("seconds_left") : 0);
        } catch (Exception e) {
        }

        return rd;
    }
}
