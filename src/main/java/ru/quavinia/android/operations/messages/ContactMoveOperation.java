/*
 * Moves a set of contacts into a folder with the contact-move method on messages/contact-list. The
 * login strings come from a string array named "contacts" inside a nested Bundle stored in the
 * request as the parcelable bundle_contacts. They are sent as a JSON array together with the
 * target folder. The result bundle is whatever the base class builds, with nothing added.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ContactMoveOperation extends SingleOperation {

    public ContactMoveOperation() {
        super("messages/contact-list");
    }

    @Override
    public String getMethod() {
        return "contact-move";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            // The contacts are nested in a Bundle parcelable, not stored directly on the request,
            // so callers must wrap them that way.
            Bundle b = (Bundle) getRequest().getParcelable("bundle_contacts");
            String[] contacts = b.getStringArray("contacts");


            // The order of the array follows the order of the string array.
            JSONArray array = new JSONArray();
            for (String contact : contacts)
                array.put(contact);

            jsonObject.put("folder", getRequest().getString("folder"));
            jsonObject.put("contacts", array);

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        return super.buildBundle(result);
    }
}
