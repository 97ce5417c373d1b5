/*
 * Requests the "configuration" method of the "util" resource and flattens the reply's optional
 * "bonus" object and "menu" array into plain bundle values. Any JSONException becomes an
 * APIException with code 0.
 */
package ru.quavinia.android.operations.configuration;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class UtilConfigurationOperation extends SingleOperation {

    public UtilConfigurationOperation() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "configuration";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        try {
            JSONObject rawRoot = (JSONObject) response;
            // "bonus" is optional, but once it is present its "coef" is required, and a missing
            // coef fails the whole request.
            if (rawRoot.has("bonus")) {
                JSONObject rawBonus = rawRoot.getJSONObject("bonus");
                double bonusCoef = rawBonus.getDouble("coef");
                res.putDouble("bonus_coef", bonusCoef);
                // The image url is stored only when the key exists and holds a non-null value.
                if (rawBonus.has("image_url") && !rawBonus.isNull("image_url")) {
                    res.putString("bonus_image_url", rawBonus.getString("image_url"));
                }
            }

            if (rawRoot.has("menu")) {
                JSONArray menuArray = rawRoot.getJSONArray("menu");
                // Each entry writes the same three keys, so only the last entry remains: with two
                // entries the bundle holds the second one's title, url and place. An empty array
                // stores none of them.
                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject menu = menuArray.getJSONObject(i);
                    String title = menu.getString("title");
                    String url = menu.getString("url");
                    String place = menu.getString("place");
                    res.putString("competition_title", title);
                    res.putString("competition_url", url);
                    res.putString("competition_place", place);
                }
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }

        return res;
    }
}
