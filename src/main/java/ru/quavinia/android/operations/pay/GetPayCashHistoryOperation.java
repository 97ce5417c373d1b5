/*
 * Requests a page of cash-payment history and turns the JSON reply into a list of PaymentHistory
 * objects in the result Bundle. getJsonParams sends an optional page number taken from the
 * request. buildBundle takes the Bundle built by the base class and adds the parsed list under
 * "history".
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.PaymentHistory;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetPayCashHistoryOperation extends SingleOperation {

    public GetPayCashHistoryOperation() {
        super("pay/cash");
    }

    @Override
    public String getMethod() {
        return "history";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject object;
        try {
            object = new JSONObject();
            // The page is optional; without it the object stays empty, and the isEmpty check below
            // then returns null rather than an empty object.
            if (getRequest().contains("page"))
                object.put("page", getRequest().getInt("page"));

            if (JsonHelper.isEmpty(object)) return null;
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);

        try {
            // A missing "history" array, or any item lacking "description" or "money", throws; the
            // catch then returns the Bundle with no "history" key rather than a partial list.
            JSONArray array = ((JSONObject) object).getJSONArray("history");
            ArrayList<PaymentHistory> list = new ArrayList<>();

            for(int i = 0; i < array.length(); i++) {
                PaymentHistory history = new PaymentHistory();
                JSONObject item = array.getJSONObject(i);
                history.setDescription(item.getString("description"));
                history.setAmount(item.getInt("money"));

                // isNull is true both for an absent key and for JSON null, so either case gives
                // false.
                if(!item.isNull("is_income")) {
                    history.setRefunded(item.getBoolean("is_income"));
                } else {
                    history.setRefunded(false);
                }

                if(!item.isNull("is_income")) {
                    history.setCompleted(item.getBoolean("is_income"));
                } else {
                    history.setCompleted(false);
                }

                // "tms" is optional; when it is absent or null, setDate is not called.
                if(!item.isNull("tms")) history.setDate(item.getString("tms"));

                list.add(history);
            }

            bundle.putParcelableArrayList("history", list);
        } catch (JSONException e) {
        }

        return bundle;
    }
}
