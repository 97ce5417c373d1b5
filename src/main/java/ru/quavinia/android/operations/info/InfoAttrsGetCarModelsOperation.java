/*
 * Fetches the car models of one maker by calling method "get-car-models" under "info/attrs", with
 * the maker id taken from the request. buildBundle parses each element of the "models" array into
 * a CarModel and stores the list, in reply order, in the base bundle under "models". Any parse
 * failure becomes an APIException.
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
import ru.quavinia.android.object.CarModel;
import ru.quavinia.android.operations.SingleOperation;

public final class InfoAttrsGetCarModelsOperation extends SingleOperation {

    public InfoAttrsGetCarModelsOperation() {
        super("info/attrs");
    }

    /**
     * auto_id and auto_name are both required. The cast narrows auto_id to short, so a value above
     * 32767 wraps; for example, 32768 becomes -32768.
     */
    private CarModel parseCarModel(JSONObject json) throws JSONException {
        return new CarModel((short) json.getInt("auto_id"), json.getString("auto_name"));
    }

    @Override
    public String getMethod() {
        return "get-car-models";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject jsonParams = new JSONObject();
            // firm_id is read from the request as an int. If put throws JSONException, the trace
            // is printed and the method returns null instead of a body.
            jsonParams.put("firm_id", getRequest().getInt("firm_id"));
            return jsonParams;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle resultData = super.buildBundle(response);
        try {
            final JSONObject jsonResponse = (JSONObject) response;
            // A missing "models" array throws and ends as an APIException. An empty array stores
            // an empty list.
            final JSONArray jsonArray = jsonResponse.getJSONArray("models");
            final ArrayList<CarModel> models = new ArrayList<CarModel>();
            // A single malformed element fails the whole list, not just that model.
            for (int i = 0; i < jsonArray.length(); i++) {
                models.add(parseCarModel(jsonArray.getJSONObject(i)));
            }
            resultData.putParcelableArrayList("models", models);
            return resultData;
        } catch (JSONException e) {
            // Logs the failure and reports it as APIException with code 0.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
