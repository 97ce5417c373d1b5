/*
 * Gson model whose exposed settings object is read through getSettings; the interests list is
 * filled by deserialization but has no accessor here.
 */
package ru.quavinia.android.model.search.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchSettings {

    @SerializedName("settings")
    @Expose
    private Settings settings;
    @SerializedName("interests")
    @Expose
    private List<Object> interests = null;

    public Settings getSettings() {
        return settings;
    }

}
