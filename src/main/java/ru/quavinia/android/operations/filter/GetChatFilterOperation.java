/*
 * Requests the "get" method of "messages/filter", passes the reply's "filters" object to
 * ChatFilterSettingsReader, and stores the result as the "filter" parcelable.
 */
package ru.quavinia.android.operations.filter;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.readers.ChatFilterSettingsReader;

public class GetChatFilterOperation extends SingleOperation {
    /**
     * One reader per operation instance, reused by each buildBundle call on it.
     */
    private ChatFilterSettingsReader settingsReader = new ChatFilterSettingsReader();

    public GetChatFilterOperation() {
        super("messages/filter");
    }

    @Override
    public String getMethod() {
        return "get";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        try {
            JSONObject rawRoot = (JSONObject) response;
            // If "filters" is absent or reading it throws a JSONException, the exception is
            // swallowed and the bundle is returned without a "filter" entry.
            JSONObject rawFilterSettings = rawRoot.getJSONObject("filters");

            res.putParcelable("filter", settingsReader.readFilterSetting(rawFilterSettings));

        } catch (JSONException ignored) {
        }
        return res;
    }
}
