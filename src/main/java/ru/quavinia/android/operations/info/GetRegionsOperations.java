/*
 * Requests the region list for a language and a country, both read from the request, and turns the
 * reply into three parallel lists in the result bundle. buildBundle adds to the base bundle by
 * running one shared parser over "region_top" and then "region", so the top regions come first in
 * every list. The Region objects, the id strings and the name strings stay index-aligned. A
 * missing array, a missing key or a malformed entry fails the whole parse with an APIException.
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Region;
import ru.quavinia.android.operations.SingleOperation;

public class GetRegionsOperations extends SingleOperation {

    public GetRegionsOperations() {
        super("info/geo/region");
    }

    /**
     * Appends to all three lists together for each element, so the two calls build one
     * concatenated, aligned result. A non-numeric region_id makes Long.valueOf throw
     * NumberFormatException rather than JSONException.
     */
    private void parseRegions(JSONArray array, List<Region> regions, List<String> ids, List<String> names) throws JSONException {
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            final String id = json.getString("region_id");
            final String name = json.getString("region");
            ids.add(id);
            names.add(name);

            Region region = new Region();
            region.setRegionId(Long.valueOf(id));
            region.setRegionName(name);
            regions.add(region);
        }
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject jsonParams = new JSONObject();
            // Both the language and the country must be present in the request. If put throws
            // JSONException, the method returns null instead of a partial body.
            jsonParams.put("lang", getRequest().getString("lang"));
            jsonParams.put("country", getRequest().getString("country"));
            return jsonParams;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle resultData = super.buildBundle(response);
        ArrayList<Region> regions = new ArrayList<Region>();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        try {
            JSONObject jsonResponse = (JSONObject) response;
            // Both arrays are required. For example, three top regions plus four others give seven
            // entries per list, with the top regions at indices 0 to 2.
            JSONArray jsonTopArray = jsonResponse.getJSONArray("region_top");

            parseRegions(jsonTopArray, regions, ids, names);

            JSONArray jsonArray = jsonResponse.getJSONArray("region");
            parseRegions(jsonArray, regions, ids, names);

            // The three lists are stored under separate keys, and readers must match them by
            // index.
            resultData.putParcelableArrayList("region_additional", regions);
            resultData.putStringArrayList("region_ids_additional", ids);
            resultData.putStringArrayList("region_names_additional", names);
            return resultData;
        } catch (JSONException e) {
            // Logs the failure and reports it as APIException with code 0, so half-built lists are
            // never returned.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
