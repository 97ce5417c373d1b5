/*
 * Requests the contacts of the user named by the request's "login" through the "get-contacts"
 * method under "user/profile". The reply becomes a ProfileContacts stored in the result Bundle
 * under "profile_contacts". getJsonParams builds the request body. buildBundle takes the optional
 * "contacts" object from the reply and hands it to parseContacts, which fills one slot per known
 * key. Any failure inside buildBundle is logged and rethrown as an APIException with code 0.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileGetContactsOperation extends SingleOperation {

    private String logTag = UserProfileGetContactsOperation.class.getSimpleName();

    public UserProfileGetContactsOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "get-contacts";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject result = new JSONObject();
            // The login is copied from the request into the body; a JSONException here makes the
            // method return null rather than a partial body.
            result.put("login", this.getRequest().getString("login"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultObject) throws CustomRequestException {

        // Starts from the Bundle built by the parent's buildBundle, so its entries stay next to
        // "profile_contacts".
        Bundle parcel = super.buildBundle(resultObject);

        try {
            JSONObject json = (JSONObject) resultObject;


            JSONObject contacts_json = null;
            // A missing or non-object "contacts" entry is swallowed and leaves contacts_json null.
            // parseContacts turns that into an empty ProfileContacts instead of an error.
            try {
                contacts_json = json.getJSONObject("contacts");
            } catch (JSONException e) {
            }

            ProfileContacts profile_contacts = parseContacts(contacts_json);

            parcel.putParcelable("profile_contacts", profile_contacts);

            return parcel;
        }
        catch (Exception e) {
            Log.d(logTag, "Exception: " + e.toString());
            e.printStackTrace();
            throw new APIException(0, "Exception");
        }
    }

    /**
     * Fills the six slots independently: "vk" to contact1, "ok" to contact2, "fb" to contact3,
     * "mr" to contact4, "in" to contact5, "tw" to contact6. Each entry needs an int "contact_id"
     * and a string "contact_value". If the key or either field is missing, only that slot stays
     * unset and the whole contacts object is logged. For example, {"vk": {...}, "fb": 5} sets
     * contact1 and logs one error for "fb". A null argument yields a ProfileContacts with no slot
     * set.
     */
    private ProfileContacts parseContacts(JSONObject jsonObject) {
        ProfileContacts profileContacts = new ProfileContacts();

        if (jsonObject != null) {

            try {
                JSONObject json_contact = jsonObject.getJSONObject("fb");
                profileContacts.setContact3(new ProfileContact(
                        json_contact.getInt("contact_id"),
                        json_contact.getString("contact_value")
                ));
            } catch (JSONException e) {
                Log.d(logTag, "JSON parsing error: " + jsonObject.toString());
            }

            try {
                JSONObject json_contact = jsonObject.getJSONObject("ok");
                profileContacts.setContact2(new ProfileContact(
                        json_contact.getInt("contact_id"),
                        json_contact.getString("contact_value")
                ));
            } catch (JSONException e) {
                Log.d(logTag, "JSON parsing error: " + jsonObject.toString());
            }

            try {
                JSONObject json_contact = jsonObject.getJSONObject("vk");
                profileContacts.setContact1(new ProfileContact(
                        json_contact.getInt("contact_id"),
                        json_contact.getString("contact_value")
                ));
            } catch (JSONException e) {
                Log.d(logTag, "JSON parsing error: " + jsonObject.toString());
            }

            try {
                JSONObject json_contact = jsonObject.getJSONObject("mr");
                profileContacts.setContact4(new ProfileContact(
                        json_contact.getInt("contact_id"),
                        json_contact.getString("contact_value")
                ));
            } catch (JSONException e) {
                Log.d(logTag, "JSON parsing error: " + jsonObject.toString());
            }

            try {
                JSONObject json_contact = jsonObject.getJSONObject("in");
                profileContacts.setContact5(new ProfileContact(
                        json_contact.getInt("contact_id"),
                        json_contact.getString("contact_value")
                ));
            } catch (JSONException e) {
                Log.d(logTag, "JSON parsing error: " + jsonObject.toString());
            }

            try {
                JSONObject json_contact = jsonObject.getJSONObject("tw");
                profileContacts.setContact6(new ProfileContact(
                        json_contact.getInt("contact_id"),
                        json_contact.getString("contact_value")
                ));
            } catch (JSONException e) {
                Log.d(logTag, "JSON parsing error: " + jsonObject.toString());
            }
        }

        return profileContacts;
    }

}
