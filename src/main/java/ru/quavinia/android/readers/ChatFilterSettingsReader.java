/*
 * Maps a JSON object of chat filter settings onto a FilterSetting. It reads the age range, the sex
 * and searched flags, the three place ids and four more flags.
 */
package ru.quavinia.android.readers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;

public class ChatFilterSettingsReader {
    public FilterSetting readFilterSetting(JSONObject json) throws JSONException {
        // getInt and getBoolean throw JSONException when a key is missing, so every key except the
        // three place keys is required.
        final int ageFrom = json.getInt("age_from");
        final int ageTo = json.getInt("age_to");

        final boolean isSexBoy = json.getBoolean("sex_b");
        final boolean isSexGirl = json.getBoolean("sex_g");

        final boolean searchedB = json.getBoolean("searched_b");
        final boolean searchedG = json.getBoolean("searched_g");

        // A missing or JSON-null place id becomes -1. For example, place_country 7 with no
        // place_region gives 7 and -1.
        final int placeCountry = json.isNull("place_country") ? -1 : json.getInt("place_country");
        final int placeRegion = json.isNull("place_region") ? -1 : json.getInt("place_region");
        final int placeCity = json.isNull("place_city") ? -1 : json.getInt("place_city");

        final boolean withPhoto = json.getBoolean("with_photo");
        final boolean afterGift = json.getBoolean("after_gift");
        final boolean afterSympathy = json.getBoolean("after_sympathy");
        final boolean blockComments = json.getBoolean("block_comments");

        // The constructor takes afterGift before withPhoto, which is the reverse of the order in
        // which they are read.
        return new FilterSetting(ageFrom, ageTo, isSexBoy, isSexGirl, searchedB, searchedG, placeCountry, placeRegion, placeCity, afterGift, withPhoto, afterSympathy, blockComments);
    }
}
