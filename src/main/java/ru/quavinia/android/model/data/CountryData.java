/*
 * Country list from the server, mapped by Gson. saveToPreferences sorts the countries by numeric
 * id and saves their ids and names to AppPreferences as parallel lists.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

public class CountryData {
    @Expose
    @SerializedName(value = "country")
    private List<Country> countries = null;
    @Expose
    @SerializedName(value = "country_top")
    private List<Object> topCountries = null;

    public List<Country> getCountries() {
        // Sorts in place on each call; a missing list is returned unsorted as null for the
        // check in saveToPreferences.
        if (countries != null) {
            Collections.sort(countries);
        }
        return countries;
    }

    /**
     * The lists are filled in sorted order, so the name at each index belongs to the id at the
     * same index; a null country list leaves the stored values unchanged.
     */
    public void saveToPreferences() {
        List<String> countryIds = new ArrayList<>();
        List<String> countryNames = new ArrayList<>();

        List<Country> countries = getCountries();
        if (countries != null) {
            for (Country country : countries) {
                countryIds.add(country.getCountryId());
                countryNames.add(country.getCountryName());
            }
            AppPreferences.getInstance().setCountryIds(countryIds);
            AppPreferences.getInstance().setCountryNames(countryNames);
        }
    }

    public static class Country implements Comparable {
        @Expose
        @SerializedName(value = "country_id")
        private String countryId;
        @Expose
        @SerializedName(value = "country")
        private String countryName;

        public String getCountryId() {
            return countryId;
        }

        public String getCountryName() {
            return countryName;
        }

        @Override
        public int compareTo(Object another) {
            // Both ids are parsed with Integer.valueOf, so a missing or non-numeric id throws
            // during sorting. Example: "7" against "12" gives -1, so 7 comes first.
            int a = Integer.valueOf(this.getCountryId());
            int b = Integer.valueOf(((Country) another).getCountryId());
            return b < a ? 1 : a == b ? 0 : -1;
        }
    }
}
