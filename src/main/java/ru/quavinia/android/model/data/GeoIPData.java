/*
 * Location guessed by the server from the device's IP address, with city, region and country ids
 * and the city name, or an error object.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class GeoIPData {
    @Expose
    @SerializedName(value = "geo")
    private Geo geo;
    @Expose
    @SerializedName(value = "error")
    private Error error;

    public Geo getGeo() {
        return geo;
    }

    public Error getError() {
        return error;
    }

    /**
     * Usable only when a "geo" object arrived and no "error" came with it; both are checked
     * because either may be missing.
     */
    public boolean isValid() {
        return getGeo() != null && getError() == null;
    }

    /**
     * All ids stay strings, exactly as they appear in the JSON.
     */
    public class Geo {
        @Expose
        @SerializedName(value = "city_id")
        private String cityId;
        @Expose
        @SerializedName(value = "region_id")
        private String regionId;
        @Expose
        @SerializedName(value = "country_id")
        private String countryId;
        @Expose
        @SerializedName(value = "city_name")
        private String cityName;

        public String getCityId() {
            return cityId;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getCountryId() {
            return countryId;
        }

        public String getCityName() {
            return cityName;
        }
    }
}
