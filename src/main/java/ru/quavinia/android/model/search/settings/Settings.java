/*
 * Gson model of four string flags, which getSearchSource reduces to a single numeric search
 * source.
 */
package ru.quavinia.android.model.search.settings;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings {

    @SerializedName("online")
    @Expose
    private String online;
    @SerializedName("recently")
    @Expose
    private String recently;
    @SerializedName("newbly")
    @Expose
    private String newbly;
    @SerializedName("searchme")
    @Expose
    private String searchme;

    /**
     * Checks the fields in a fixed priority (online, recently, newbly, searchme) and returns 1 to
     * 4 for the first one that is neither null nor empty, or 0 if none qualifies. For example,
     * online "" and recently "1" give 2, whatever newbly and searchme hold.
     */
    public int getSearchSource() {
        int source;

        if (!TextUtils.isEmpty(online)) {
            source = 1;
        } else if (!TextUtils.isEmpty(recently)) {
            source = 2;
        } else if (!TextUtils.isEmpty(newbly)) {
            source = 3;
        } else if (!TextUtils.isEmpty(searchme)) {
            source = 4;
        } else {
            source = 0;
        }

        return source;
    }
}
