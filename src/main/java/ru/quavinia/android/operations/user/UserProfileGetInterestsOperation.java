/*
 * Fetches the interest list of the user named by the request's "login" through the "get-interests"
 * method under "user/profile". It stores the list in the result Bundle as a ProfileInterest array
 * under "profile_interset_parcelable". buildBundle walks the reply's "interests" array and
 * converts each element through parseInterest.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileGetInterestsOperation extends SingleOperation {

    public UserProfileGetInterestsOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "get-interests";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject result = new JSONObject();
            result.put("login", this.getRequest().getString("login"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultObject) throws CustomRequestException {

        Bundle parcel = super.buildBundle(resultObject);

        try {
            JSONObject json = (JSONObject) resultObject;
            // The "interests" array is required. If it is missing, or any element lacks a field,
            // the JSONException becomes an APIException and no partial array is returned.
            JSONArray interests_json = json.getJSONArray("interests");

            // The array is sized to the reply, so result index n matches element n of "interests".
            // An empty array yields a zero-length result.
            ProfileInterest[] array = new ProfileInterest[interests_json.length()];

            for (int n = 0; n < interests_json.length(); ++n) {
                JSONObject json_interest = interests_json.getJSONObject(n);

                array[n] = parseInterest(json_interest);
            }

            parcel.putParcelableArray("profile_interset_parcelable", array);

            return parcel;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    /**
     * Every element needs int "interest_id" and strings "interest_type" and "interest". A missing
     * one throws to buildBundle instead of producing a partial ProfileInterest.
     */
    private ProfileInterest parseInterest(JSONObject jsonObject) throws JSONException {
        ProfileInterest profileInterest = null;

        if (jsonObject != null) {
            int id = jsonObject.getInt("interest_id");
            String type = jsonObject.getString("interest_type");
            String interest = jsonObject.getString("interest");


            profileInterest = new ProfileInterest(id, type, interest);
        }

        return profileInterest;
    }

}
