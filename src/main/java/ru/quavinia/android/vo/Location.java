/*
 * Gson-read geo ids and names of one place; any id or name is null when its key is missing.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The geo ids of a place.
 */
public class Location {
    @SerializedName("city_id")
    private Long cityId;
    @SerializedName("region_id")
    private Long regionId;
    @SerializedName("country_id")
    private Long countryId;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("city_name")
    private String cityName;

    public Long getCityId() {
        return cityId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public String toString() {
        // Prints only the three ids and leaves out the country and city names; a null id prints as
        // "null".
        return "Location{cityId=" + cityId + ", regionId=" + regionId + ", countryId=" + countryId + "}";
    }
}
