/*
 * Base for attribute-list requests: subclasses supply only a resource path, and this class sends
 * the request's "lang" value. It turns each key of the reply's "attrs" object into an Attribute
 * pairing that key with its value read as a string, stored as a list under "attrs".
 */
package ru.quavinia.android.operations.attr;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.Attribute;
import ru.quavinia.android.operations.SingleOperation;

public class BaseGetAttributeOperation extends SingleOperation {


    public BaseGetAttributeOperation(final String resource) {
        super(resource);
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("lang", getRequest().getString("lang"));
            return jsonParams;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        // The list is created before parsing and is put into the bundle even when parsing fails,
        // so callers get an empty or partial list and never a missing entry.
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        try {
            JSONObject attrsObj = ((JSONObject) response).getJSONObject("attrs");
            Iterator<String> keys = attrsObj.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                String str_value = attrsObj.getString(name);
                Attribute tmpAttribute = new Attribute(name, str_value);
                attributes.add(tmpAttribute);
            }
        } catch (JSONException e) {
            // The error is logged, not rethrown; attributes added before the failure stay in the
            // list, so a failure on the third key leaves two.
            Log.e("ATTR_PARSER", e.getMessage());
        }

        res.putParcelableArrayList("attrs", attributes);

        return res;
    }
}
