/*
 * Fetches hidden contacts through method "hidden-contacts" under "user/photos" and stores them as
 * HiddenContact objects under "contacts". The class does not override getJsonParams, so the base
 * class decides the request body. buildBundle accepts the "contacts" value in either of two shapes
 * and sends each entry through parseHiddenContact. A JSON failure anywhere becomes an
 * APIException.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.setting.HiddenContact;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class HiddenContactsOperation extends SingleOperation {

    public HiddenContactsOperation() {
        super("user/photos");
    }

    /**
     * login, name, age and sex are required and throw if absent. The remaining fields fall back to
     * defaults.
     */
    private HiddenContact parseHiddenContact(JSONObject jContact) throws JSONException {
        // A missing or non-boolean "is_friend" leaves this false; the value is passed in the
        // constructor's online position.
        boolean online = false;
        try {
            online = jContact.getBoolean("is_friend");
        } catch (JSONException je) {

        }
        ArrayList<String> interests = new ArrayList<String>();
        // Without "state", the contact gets an empty interest list rather than null.
        if (jContact.has("state")) {
            interests.addAll(JsonHelper.toStringList(jContact.getJSONArray("state")));
        }
        String login = jContact.getString("login");
        String name = jContact.getString("name");
        int age = jContact.getInt("age");
        String gender = jContact.getString("sex");
        // Each avatar URL is null when its key is absent or holds JSON null, so callers must
        // handle null.
        String avatarUrl100px = jContact.has("avatar_100") && !jContact.isNull("avatar_100") ? jContact.getString("avatar_100") : null;
        String avatarUrl180px = jContact.has("avatar_180") && !jContact.isNull("avatar_180") ? jContact.getString("avatar_180") : null;

        HiddenContact contact = new HiddenContact(login, name, age, gender, interests, online, avatarUrl100px, avatarUrl180px);

        return contact;
    }

    @Override
    public String getMethod() {
        return "hidden-contacts";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle resultData = super.buildBundle(response);
        try {
            ArrayList<HiddenContact> hiddenContacts = new ArrayList<>();

            JSONObject jResponse = (JSONObject) response;
            // get throws JSONException when "contacts" is absent, and that ends as an
            // APIException.
            Object jContactsObject = jResponse.get("contacts");

            // "contacts" may come either as an object keyed by id or as an array
            if (jContactsObject instanceof JSONObject) {
                JSONObject jContacts = (JSONObject) jContactsObject;
                // In the object form, each value must itself be an object, and the keys are not
                // passed to parseHiddenContact.
                for (Iterator<String> iterator = jContacts.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    JSONObject jContact = (JSONObject) jContacts.get(key);
                    hiddenContacts.add(parseHiddenContact(jContact));
                }
            } else if (jContactsObject instanceof JSONArray){
                JSONArray jContacts = (JSONArray) jContactsObject;
                for (int i = 0; i < jContacts.length(); i++) {
                    JSONObject jContact = jContacts.getJSONObject(i);
                    hiddenContacts.add(parseHiddenContact(jContact));
                }
            }

            resultData.putParcelableArrayList("contacts", hiddenContacts);

            return resultData;
        } catch (JSONException e) {
            // Logs the failure and reports it as APIException with code 0.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
