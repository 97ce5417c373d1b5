/*
 * Fetches the list of car makers by calling method "get-car-firms" under "info/attrs" with no
 * parameters of either kind. buildBundle parses each element of the "firms" array into a CarFirm
 * and stores the list in the base bundle under "firms", in reply order.
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.CarFirm;
import ru.quavinia.android.operations.SingleOperation;

public final class InfoAttrsGetCarFirmsOperation extends SingleOperation {

    public InfoAttrsGetCarFirmsOperation() {
        super("info/attrs");
    }

    /**
     * Both keys are required. The cast narrows firm_id to short, so values outside -32768..32767
     * wrap; for example, 40000 becomes -25536.
     */
    private CarFirm parseCarFirm(JSONObject json) throws JSONException {
        return new CarFirm((short) json.getInt("firm_id"), json.getString("firm_name"));
    }

    @Override
    public String getMethod() {
        return "get-car-firms";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle resultData = super.buildBundle(response);

        try {
            final ArrayList<CarFirm> firms = new ArrayList<CarFirm>();
            final JSONObject jsonResponse = (JSONObject) response;
            // A missing "firms" array throws JSONException, which ends as an APIException. An
            // empty array stores an empty list.
            final JSONArray jsonArray = jsonResponse.getJSONArray("firms");
            final Bundle additional = new Bundle();
            // Entries are added in the order they appear in the reply, and one malformed entry
            // fails the whole list.
            for (int i = 0; i < jsonArray.length(); i++) {
                firms.add(parseCarFirm(jsonArray.getJSONObject(i)));
            }
            resultData.putParcelableArrayList("firms", firms);
            return resultData;
        } catch (JSONException e) {
            // Logs the failure and reports it as APIException with code 0.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
