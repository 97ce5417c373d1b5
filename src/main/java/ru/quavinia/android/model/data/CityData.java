/*
 * City list from the server, mapped by Gson, plus a list of top cities. getCities sorts the cities
 * by numeric id, and saveToPreferences stores their ids and names in AppPreferences in that order.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

public class CityData {
    @Expose
    @SerializedName(value = "city")
    private List<City> cities = null;
    @Expose
    @SerializedName(value = "city_top")
    private List<CityTop> topCities = null;

    /**
     * Sorts in place on every call, by numeric id. A missing list is returned as null, and a
     * non-numeric id throws NumberFormatException.
     */
    public List<City> getCities() {
        if (cities != null) {
            Collections.sort(cities);
        }
        return cities;
    }

    public String getTopCityId() {
        // Gives the first top city's id as text, or null when the list is empty; a response
        // without "city_top" leaves the list null and this throws NullPointerException.
        return !topCities.isEmpty() ? String.valueOf(topCities.get(0).getCityId()) : null;
    }

    /**
     * Ids and names are saved as two parallel lists, so index i in one matches index i in the
     * other; when no cities came back, nothing is written.
     */
    public void saveToPreferences() {
        List<City> cities = this.getCities();
        List<String> cityIds = new ArrayList<>();
        List<String> cityNames = new ArrayList<>();
        if (cities != null) {
            for (City city : cities) {
                cityIds.add(city.getCityId());
                cityNames.add(city.getCityName());
            }
            AppPreferences.getInstance().setCityIds(cityIds);
            AppPreferences.getInstance().setCityNames(cityNames);
        }
    }

    public static class City implements Comparable{
        @Expose
        @SerializedName(value = "city")
        private String cityName;
        @Expose
        @SerializedName(value = "city_id")
        private String cityId;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        @Override
        public int compareTo(Object another) {
            // Ids are compared as numbers, not strings. Example: "10" against "9" gives a=10, b=9,
            // so b<a returns 1 and "9" sorts before "10", which string order would reverse.
            int a = Integer.valueOf(this.getCityId());
            int b = Integer.valueOf(((City) another).getCityId());
            return b < a ? 1 : a == b ? 0 : -1;
        }
    }

    public static class CityTop {
        @Expose
        @SerializedName(value = "city_id")
        private int cityId;

        public int getCityId() {
            return cityId;
        }
    }
}
