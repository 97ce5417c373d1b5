/*
 * Sends the "set" method to "messages/filter" with a body that FilterSettingsWriter builds from
 * the FilterSetting stored under "filter" in the request.
 */
package ru.quavinia.android.operations.filter;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.writes.FilterSettingsWriter;

public class SaveChatFilterOperation extends SingleOperation {
    private FilterSettingsWriter settingsWriter = new FilterSettingsWriter();

    public SaveChatFilterOperation() {
        super("messages/filter");
    }

    @Override
    public String getMethod() {
        return "set";
    }

    @Override
    public JSONObject getJsonParams() {
        try  {
            FilterSetting filterSetting = (FilterSetting) getRequest().getParcelable("filter");

            return settingsWriter.toJson(filterSetting);
        } catch (JSONException e)  {
            // If conversion throws a JSONException, the superclass parameters are sent instead of
            // null.
            return super.getJsonParams();
        }
    }
}
