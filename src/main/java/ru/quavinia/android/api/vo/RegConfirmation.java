/*
 * Data the server returns to confirm a registration: birthday, gender with a trust flag, geo ids
 * and their names. The birthday becomes a CalendarDate through the CalendarDateDeserializer
 * registered in createRetrofit. genderTrust is a primitive and reads false when absent, while the
 * id getters may return null; metroId has no getter.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.CalendarDate;

public class RegConfirmation {

    @SerializedName("birthday")
    CalendarDate birthday;
    @SerializedName("gender")
    String gender;
    @SerializedName("gender_trust")
    private boolean genderTrust;
    @SerializedName("geo_names")
    GeoNames geoNames;
    @SerializedName("country_id")
    Long countryId;
    @SerializedName("city_id")
    Long cityId;
    @SerializedName("metro_id")
    Long metroId;
    @SerializedName("region_id")
    Long regionId;

    public CalendarDate getBirthday() {
        return birthday;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getGender() {
        return gender;
    }

    public GeoNames getGeoNames() {
        return geoNames;
    }

    public Long getRegionId() {
        return regionId;
    }

    public boolean getGenderTrust() {
        return genderTrust;
    }
}
