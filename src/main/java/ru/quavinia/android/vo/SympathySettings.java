/*
 * Sympathy search filter: an age range, place ids from country down to metro, and two target
 * strings. The constructor copies its arguments into a nested Settings object, so Gson reads and
 * writes them under a settings key. Each getter reads through that nested object.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class SympathySettings {
    @SerializedName("settings")
    private Settings settings;

    /**
     * All parameters are boxed types, so any of them may be null and is stored as given.
     */
    public SympathySettings(Integer ageFrom, Integer ageTo, Long placeCountry, Long placeRegion, Long placeCity, Long placeMetro, String starget, String target) {
        settings = new Settings();
        settings.ageFrom = ageFrom;
        settings.ageTo = ageTo;
        settings.placeCountry = placeCountry;
        settings.placeRegion = placeRegion;
        settings.placeCity = placeCity;
        settings.placeMetro = placeMetro;
        settings.starget = starget;
        settings.target = target;
    }

    public Integer getAgeFrom() {
        // If Gson built this object from JSON without a settings key, settings is null and every
        // getter throws NullPointerException.
        return settings.ageFrom;
    }

    public Integer getAgeTo() {
        return settings.ageTo;
    }

    public Long getPlaceCity() {
        return settings.placeCity;
    }

    public Long getPlaceCountry() {
        return settings.placeCountry;
    }

    public Long getPlaceMetro() {
        return settings.placeMetro;
    }

    public Long getPlaceRegion() {
        return settings.placeRegion;
    }

    public String getStarget() {
        return settings.starget;
    }

    public String getTarget() {
        return settings.target;
    }

    /**
     * Its fields are private but reachable from the enclosing class, which is how the constructor
     * fills them directly.
     */
    class Settings {
        @SerializedName("age_from")
        private Integer ageFrom;
        @SerializedName("age_to")
        private Integer ageTo;
        @SerializedName("place_country")
        private Long placeCountry;
        @SerializedName("place_region")
        private Long placeRegion;
        @SerializedName("place_city")
        private Long placeCity;
        @SerializedName("place_metro")
        private Long placeMetro;
        @SerializedName("starget")
        private String starget;
        @SerializedName("target")
        private String target;
    }
}
