/*
 * Parses a cash summary reply into the base Bundle: the balance, a bonus coefficient, optional
 * bonus details and an optional list of coin variants. It overrides neither getMethod nor
 * getJsonParams, so the request uses the base class defaults for "pay/cash".
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;
import android.os.Parcelable;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.model.cash.CoinModel;
import ru.quavinia.android.operations.SingleOperation;

@Deprecated
public class GetPayCashOperation extends SingleOperation {

    public GetPayCashOperation() {
        super("pay/cash");
    }


    /**
     * Maps one variant to a CoinModel with arguments in this order: name, price, description,
     * ruble price as text, bonus price and bonus. Any missing key throws, which ends the whole
     * parse in buildBundle.
     */
    private CoinModel parseCoin(JSONObject variant) throws JSONException {
        return new CoinModel(variant.getString("thing_name"),
                variant.getInt("price"), variant.getString("thing_description"),
                variant.getString("price_rub"),
                variant.getInt("price_bonus"), variant.getInt("bonus"));
    }


    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject result = (JSONObject) object;
            // "money" and "bonus_coef" are required. If "bonus_coef" is absent, the catch returns
            // a Bundle holding "money" alone.
            bundle.putInt("money", result.getInt("money"));
            bundle.putDouble("bonus_coef", result.getDouble("bonus_coef"));

            if (result.has("bonus_left") && !result.isNull("bonus_left")) {
                bundle.putInt("bonus_left", result.getInt("bonus_left"));
            }

            if (result.has("bonus_title") && !result.isNull("bonus_title")) {
                bundle.putString("bonus_title", result.getString("bonus_title"));
            }
            if (result.has("bonus_personal") && !result.isNull("bonus_personal")) {
                bundle.putBoolean("bonus_personal", result.getBoolean("bonus_personal"));
            }
            if (result.has("variants") && !result.isNull("variants")) {
                Object item = result.get("variants");
                // A "variants" value that is not an array, such as an object, is skipped without
                // error.
                if (item instanceof JSONArray) {
                    JSONArray variants = result.getJSONArray("variants");
                    List<CoinModel> coinModelList = new ArrayList<>();
                    for (int i = 0; i < variants.length(); i++) {
                        JSONObject variant = variants.getJSONObject(i);
                        coinModelList.add(parseCoin(variant));
                    }
                    // The cast holds at runtime because the list was created as an ArrayList. If
                    // any variant fails to parse, no "variants" key is set.
                    bundle.putParcelableArrayList("variants", (ArrayList<? extends Parcelable>) coinModelList);
                }

            }
        } catch (JSONException ignore) {
        }
        return bundle;
    }

}
