/*
 * Only unwraps the counters object; getCounters returns null when the key is absent.
 */
package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.SerializedName;

/**
 * The util#counters reply as the legacy unwrap leaves it: {"counters":{...}}.
 */
public class ResultCounters {
    @SerializedName("counters")
    private Counters counters;

    public Counters getCounters() {
        return counters;
    }
}
