/*
 * Registration operation: builds the sign-up parameters from the request plus a language derived
 * from the device locale. It then copies login, cookie and muid from the reply into the result
 * bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.LangHelper;

public class RegistrationOperation extends SingleOperation {

	public RegistrationOperation() {
		super("registration");
	}

	@Override
	public JSONObject getJsonParams() {
		JSONObject params = null;
		try {
			params = new JSONObject();
            params.put("name", getRequest().getString("name"));
            params.put("email", getRequest().getString("email"));
            params.put("gender", getRequest().getString("gender"));
            // Birthday parts are read with getInt and sent as JSON numbers, while the other fields
            // are sent as strings.
            params.put("birthday_year", getRequest().getInt("birthday_year"));
            params.put("birthday_month", getRequest().getInt("birthday_month"));
            params.put("birthday_day", getRequest().getInt("birthday_day"));
            // The language does not come from the request; it is taken from the default Locale at
            // call time and passed through LangHelper.resolveLanguage.
            params.put("lang", LangHelper.resolveLanguage(Locale.getDefault().getLanguage()));
            // city and pid are optional and are added only when the request contains them.
            // Otherwise the JSON lacks those keys entirely rather than holding null.
            if(getRequest().contains("city"))
                params.put("city", getRequest().getString("city"));
            if(getRequest().contains("pid"))
                params.put("pid", getRequest().getString("pid"));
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
            // A missing key stops the copy at that point without raising an error. For example, if
            // login is absent, neither cookie nor muid is written, and the bundle is still
            // returned.
            rd.putString("login", obj.getString("login"));
			rd.putString("cookie", obj.getString("cookie"));
			rd.putString("muid", obj.getString("muid"));
		} catch (JSONException e) {
		}
		return rd;
	}

}
