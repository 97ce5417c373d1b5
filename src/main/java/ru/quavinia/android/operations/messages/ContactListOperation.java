/*
 * Fetches the contact list for one folder from messages/contact-list and returns it as parcelable
 * Contact objects. getJsonParams turns the request's unread flag, folder, optional paging id and
 * optional filter into the request JSON. buildBundle accepts "contacts" either as an object keyed
 * by login or as an array, and parses each entry with parseContact. Any JSON error is surfaced as
 * an APIException.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Contact;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public final class ContactListOperation extends SingleOperation {

    public ContactListOperation() {
        super("messages/contact-list");
    }

    /**
     * Optional fields fall back to defaults: is_online to false, last_seen to null, state to an
     * empty list, avatars to null, and moderated and strawberry to false. login, name, age, sex,
     * count_total, count_unread and last_message_id are required, and a missing one throws.
     */
    private Contact parseContact(JSONObject jsonObject) throws JSONException {
        boolean isOnline = false;
        try {
            // getBoolean also throws when the value is not a boolean, so a malformed is_online
            // reads as offline.
            isOnline = jsonObject.getBoolean("is_online");
        } catch (JSONException ignored) {
        }

        String lastSeen = null;
        try {
            lastSeen = jsonObject.getString("last_seen");
        } catch (JSONException ignored) {
        }

        ArrayList<String> state = new ArrayList<>();
        if (jsonObject.has("state"))
            state.addAll(JsonHelper.toStringList(jsonObject.getJSONArray("state")));

        Contact contact = new Contact(jsonObject.getString("login"),
                jsonObject.getString("name"),
                (short) jsonObject.getInt("age"),
                jsonObject.getString("sex"),
                isOnline,
                lastSeen,
                jsonObject.has("avatar_100") ? jsonObject.getString("avatar_100") : null,
                jsonObject.has("avatar_180") ? jsonObject.getString("avatar_180") : null,
                jsonObject.getInt("count_total"),
                jsonObject.getInt("count_unread"),
                jsonObject.getLong("last_message_id"),
                state,
                jsonObject.has("moderated") && jsonObject.getBoolean("moderated"),
                jsonObject.has("strawberry") && jsonObject.getBoolean("strawberry")
        );
        return contact;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("unread", getRequest().getBoolean("unread"));

            // A zero or negative id means no paging point, so last_message_id is sent only when it
            // is positive.
            long lastMessageId = getRequest().getLong("last_message_id");
            if (lastMessageId > 0) {
                jsonObject.put("last_message_id", lastMessageId);
            }

            jsonObject.put("folder", getRequest().getString("folder"));

            // filter is optional, and a failure while adding it is ignored so the rest of the
            // parameters still go out.
            try {
                jsonObject.put("filter", getRequest().getString("filter"));
            } catch (JSONException ignored) {
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle data = super.buildBundle(result);
        try {
            ArrayList<Parcelable> contacts = new ArrayList<>();
            JSONObject jsonObject = (JSONObject) result;
            // A missing "contacts" key throws and becomes an APIException.
            Object contactsObject = jsonObject.get("contacts");
            // Both shapes feed the same list. Any other value type leaves the list empty.
            if (contactsObject instanceof JSONObject) {

                JSONObject contactsJSONObject = (JSONObject) contactsObject;
                Iterator<?> keys = contactsJSONObject.keys();

                while (keys.hasNext()) {
                    String login = (String) keys.next();
                    JSONObject contactJSONObject = (JSONObject) contactsJSONObject.get(login);
                    Contact contact = parseContact(contactJSONObject);
                    contacts.add(contact);
                }
            } else if (contactsObject instanceof JSONArray) {
                JSONArray contactArray = (JSONArray) contactsObject;
                for (int i = 0; i < contactArray.length(); i++) {
                    Contact contact = parseContact(contactArray.getJSONObject(i));
                    contacts.add(contact);
                }
            }


            // The list is always stored, even when empty, so callers can rely on the key existing.
            data.putParcelableArrayList("contacts", contacts);

            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
