/*
 * Ids and names of country, region, city and metro, as Gson reads them from geo_names in
 * RegConfirmation. Only the city and country names have getters; the other fields are
 * package-private and can be read only from this package.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class GeoNames {

    @SerializedName("country_id")
    Long countryId;
    @SerializedName("country_name")
    String countryName;
    @SerializedName("region_id")
    Long regionId;
    @SerializedName("region_name")
    String regionName;
    @SerializedName("city_id")
    Long cityId;
    @SerializedName("city_name")
    String cityName;
    @SerializedName("metro_id")
    Long metroId;
    @SerializedName("metro_name")
    String metroName;

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }
}
