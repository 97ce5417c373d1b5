/*
 * Login operation: getJsonParams sends the login and password taken from the request, and
 * buildBundle copies cookie, login and muid from the JSON reply into the result bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class LoginOperation extends SingleOperation {

	public LoginOperation() {
		super("login");
	}

	@Override
	public JSONObject getJsonParams() {
		JSONObject params = null;
			try {
				params = new JSONObject();
				// Any JSONException makes the whole parameter object null rather than leaving it
				// partly filled.
				params.put("login", getRequest().getString("login"));
                params.put("password", getRequest().getString("password"));
			} catch (JSONException e) {
				params = null;
			}
		return params;
	}

	@Override
	protected Bundle buildBundle(Object response) throws CustomRequestException {
		Bundle rd = super.buildBundle(response);
		try {
			JSONObject obj = (JSONObject) response;
			// All three keys are required. If any one is missing, an APIException with code 0 is
			// thrown, so no partial bundle is returned.
			rd.putString("cookie", obj.getString("cookie"));
			rd.putString("login", obj.getString("login"));
			rd.putString("muid", obj.getString("muid"));
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}
		return rd;
	}

}
