/*
 * Holds two Gson-read city lists: the full one under "city" and the top ones under "city_top".
 * Either list is null when its key is absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Cities of a region, with the top cities listed apart.
 */
public class InfoGeoCity {
    @SerializedName("city")
    private List<City> cities;
    @SerializedName("city_top")
    private List<City> topCities;

    public List<City> getCities() {
        return cities;
    }

    public List<City> getTopCities() {
        return topCities;
    }
}
