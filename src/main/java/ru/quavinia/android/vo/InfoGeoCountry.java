/*
 * Holds two Gson-read country lists: the full one under "country" and the top ones under
 * "country_top". Either list is null when its key is absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Countries, with the top countries listed apart.
 */
public class InfoGeoCountry {
    @SerializedName("country")
    private List<Country> countries;
    @SerializedName("country_top")
    private List<Country> topCountries;

    public List<Country> getCountries() {
        return countries;
    }

    public List<Country> getTopCountries() {
        return topCountries;
    }
}
