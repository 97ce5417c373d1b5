/*
 * Requests "user/info" for the login in the Request and turns the reply's uinfo object into a
 * ProfileAdditional parcelable stored under "profile_additional". getMethod is not overridden, so
 * the method string comes from SingleOperation. Six uinfo keys are required, while money is
 * optional and also decides the enabled flag.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileAdditional;

public final class GetProfileAdditionalOperation extends SingleOperation {

    public GetProfileAdditionalOperation() {
        super("user/info");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("login", getRequest().getString("login"));
            return params;
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        JSONObject data = (JSONObject) response;
        try {
            JSONObject uInfo = data.getJSONObject("uinfo");
            ProfileAdditional profileAdditional = new ProfileAdditional();
            // Values reach the setters by the key each one is read from, not by the local variable
            // names: login feeds setSkype, name feeds setIcq, is_vip feeds setVk, zodiac feeds
            // setFacebook, photos_count feeds setLastActive and avatar_180 feeds setComment.
            String vkId = uInfo.getString("login");
            String icqId = uInfo.getString("name");
            String vipStatus = uInfo.getString("is_vip");
            String facebookId = uInfo.getString("zodiac");
            Long lastActive = uInfo.getLong("photos_count");
            String comment = uInfo.getString("avatar_180");
            // Enabled starts false and turns true only after money is read. If money is missing,
            // the inner catch leaves the note unset and enabled false, and the rest of the parse
            // goes on.
            profileAdditional.setEnabled(false);
            try {
                String balance = uInfo.getString("money");
                profileAdditional.setNote(balance);
                profileAdditional.setEnabled(true);
            } catch (JSONException ignored) { }
            profileAdditional.setFacebook(facebookId);
            profileAdditional.setVk(vipStatus);
            profileAdditional.setLastActive(lastActive);
            profileAdditional.setIcq(icqId);
            profileAdditional.setSkype(vkId);
            profileAdditional.setComment(comment);
            bundle.putParcelable("profile_additional", profileAdditional);
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ex.printStackTrace();
            // A missing or unreadable required uinfo key ends here as APIException code 0 instead
            // of a partly filled bundle.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }
}
