/*
 * Loads the user's counters from the "util" group with method "counters" and packs them into one
 * UserCounters parcelable. buildBundle reads the nested "counters" object of the response and
 * copies each known integer field across, so the bundle from SingleOperation gains a "counters"
 * entry.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserCounters;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserCounters extends SingleOperation {

    public GetUserCounters() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "counters";
    }

    @Override
    protected Bundle buildBundle(Object resultData) throws CustomRequestException {
        Bundle bundle = super.buildBundle(resultData);

        try {
            JSONObject _rootJsonObject = (JSONObject) resultData;

            JSONObject _counterJsonObjectUsers = _rootJsonObject.getJSONObject("counters");

            // Each field below is copied only when present and non-null; a skipped field keeps
            // whatever value UserCounters starts with, so a partial response still yields an
            // object.
            UserCounters counters = new UserCounters();

            // A value that cannot be read as an int throws JSONException, which skips every
            // remaining field and the put below.
            if (_counterJsonObjectUsers.has("cnt_ac") && !_counterJsonObjectUsers.isNull("cnt_ac")) {
                counters.setCntAc( _counterJsonObjectUsers.getInt("cnt_ac"));
            }

            if (_counterJsonObjectUsers.has("cnt_cc") && !_counterJsonObjectUsers.isNull("cnt_cc")) {
                counters.setCntCc(_counterJsonObjectUsers.getInt("cnt_cc"));
            }

            if (_counterJsonObjectUsers.has("cnt_cd") && !_counterJsonObjectUsers.isNull("cnt_cd")) {
                counters.setCntCd(_counterJsonObjectUsers.getInt("cnt_cd"));
            }

            if (_counterJsonObjectUsers.has("cnt_dc") && !_counterJsonObjectUsers.isNull("cnt_dc")) {
                counters.setCntDc( _counterJsonObjectUsers.getInt("cnt_dc"));
            }

            if (_counterJsonObjectUsers.has("cnt_dn") && !_counterJsonObjectUsers.isNull("cnt_dn")) {
                counters.setCntDn(_counterJsonObjectUsers.getInt("cnt_dn"));
            }

            if (_counterJsonObjectUsers.has("cnt_vc_unread") && !_counterJsonObjectUsers.isNull("cnt_vc_unread")) {
                counters.setCntVcUnread( _counterJsonObjectUsers.getInt("cnt_vc_unread"));
            }

            if (_counterJsonObjectUsers.has("cnt_pc") && !_counterJsonObjectUsers.isNull("cnt_pc")) {
                counters.setCntPc( _counterJsonObjectUsers.getInt("cnt_pc"));
            }

            if (_counterJsonObjectUsers.has("cnt_pr") && !_counterJsonObjectUsers.isNull("cnt_pr")) {
                counters.setCntPr( _counterJsonObjectUsers.getInt("cnt_pr"));
            }

            if (_counterJsonObjectUsers.has("cnt_cpc") && !_counterJsonObjectUsers.isNull("cnt_cpc")) {
                counters.setCntCpc( _counterJsonObjectUsers.getInt("cnt_cpc"));
            }

            // unread is read from the same nested object as the cnt_ fields, not from the response
            // root.
            if (_counterJsonObjectUsers.has("unread") && !_counterJsonObjectUsers.isNull("unread")) {
                counters.setUnread(_counterJsonObjectUsers.getInt("unread"));
            }


            // cash also goes through getInt, so a fractional amount such as 12.5 is truncated to
            // 12.
            if (_counterJsonObjectUsers.has("cash") && !_counterJsonObjectUsers.isNull("cash")) {
                counters.setCash( _counterJsonObjectUsers.getInt("cash"));
            }

            if (_counterJsonObjectUsers.has("cnt_sr") && !_counterJsonObjectUsers.isNull("cnt_sr")) {
                counters.setCntSr( _counterJsonObjectUsers.getInt("cnt_sr") );
            }

            if (_counterJsonObjectUsers.has("sympathy") && !_counterJsonObjectUsers.isNull("sympathy")) {
                counters.setSympathy( _counterJsonObjectUsers.getInt("sympathy"));
            }

            if (_counterJsonObjectUsers.has("cnt_cb") && !_counterJsonObjectUsers.isNull("cnt_cb")) {
                counters.setCntCb( _counterJsonObjectUsers.getInt("cnt_cb"));
            }

            // Only here does the bundle get "counters"; if the response has no "counters" object
            // or any read throws, the empty catch returns the bundle without it.
            bundle.putParcelable("counters", counters);
        } catch (JSONException e) {
        }

        return bundle;
    }

}
