/*
 * Loads the full profile of the request's "login" from "user/profile" and stores the resulting
 * Profile in the Bundle under "profile". buildBundle requires the reply's "profile" object and its
 * "incognito" and "sympathy" fields. It also picks up the optional "surprises", "mood", "menu" and
 * "whitelisted_interests_list" sections and passes everything to parseProfile. parseProfile reads
 * each attribute on its own with a default when absent, and turns surprises into gifts, menu
 * entries into contests and whitelisted entries into WhitelistedInterest objects. It then builds a
 * single Profile. A JSONException that escapes the unguarded reads makes buildBundle throw
 * APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.model.search.settings.WhitelistedInterest;
import ru.quavinia.android.object.Contest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.vo.MenuChatData;

public final class UserProfileOperation extends SingleOperation {

    /**
     * Class.toString gives "class " followed by the full class name, so that is what the log tag
     * contains.
     */
    private static final String logTag = UserProfileOperation.class.toString();

    public UserProfileOperation() {
        super("user/profile");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject result = new JSONObject();

            result.put("login", this.getRequest().getString("login"));

            // The "from" field is sent only when the request carries "source"; otherwise the body
            // holds just "login".
            if(this.getRequest().contains("source")) {
                result.put("from", this.getRequest().getString("source"));
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultObject) throws CustomRequestException {

        // Starts from the parent's Bundle, so its entries are kept next to "profile".
        Bundle parcel = super.buildBundle(resultObject);

        try {
            JSONObject json = (JSONObject) resultObject;
            // The "profile" object is mandatory: without it the JSONException becomes an
            // APIException. The four sections read next are optional and stay null when missing or
            // of the wrong type.
            JSONObject profile_json = json.getJSONObject("profile");
            JSONObject surprises_json = null;

            try {
                surprises_json = json.getJSONObject("surprises");
            } catch (JSONException e) {
            }

            JSONObject mood_json = null;

            try {
                mood_json = json.getJSONObject("mood");
            } catch (JSONException e) {
            }

            JSONArray menu_json = null;

            try {
                menu_json = json.getJSONArray("menu");
            } catch (JSONException e) {
            }

            JSONArray interests_json = null;

            try {
                interests_json = json.getJSONArray("whitelisted_interests_list");
            } catch (JSONException ignored) {
            }

            // "incognito" and "sympathy" are applied after parsing, with "incognito" passed to
            // setComplete. Both are required, so a reply missing either fails even when the
            // profile itself parsed.
            Profile profile = parseProfile(profile_json, surprises_json, mood_json, menu_json, interests_json);
            profile.setComplete(json.getBoolean("incognito"));
            profile.setSympathyStatus(json.getString("sympathy"));

            // When cnt_visitors_month is absent or JSON null, setRating is not called and the
            // Profile keeps the rating its constructor set.
            if (json.has("cnt_visitors_month") && !json.isNull("cnt_visitors_month")) {
                profile.setRating(json.getInt("cnt_visitors_month"));
            }

            parcel.putParcelable("profile", profile);

            return parcel;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }

    }

    /**
     * Most attributes are read in their own try block, so one malformed field falls back to a
     * default without failing the profile. Defaults are 0 for the short fields and coordinates, -1
     * for distance, a single space for eye_color, sociotype and education, null for mood, diary_id
     * and baby_count, false for hiv and target_edit_toggle, and empty lists. Some reads are not
     * guarded and still throw JSONException out to buildBundle: car_have, location, the surprise
     * and menu entries, the whitelisted entries and the final "city_id".
     */
    private Profile parseProfile(JSONObject profile_json, JSONObject surprises_json, JSONObject mood_json, JSONArray menu_json, JSONArray interests_json) throws JSONException {
        Log.d(logTag, "---------------> parsingJSONObject()");

        String about = getStringOrBlank(profile_json,"about");

        String mood = null;
        String diary_id = null;
        // Title and diary_id are read separately, so a mood object that has a title but no
        // diary_id still yields the title.
        if (mood_json != null) {
            try {
                mood = mood_json.getString("title");
            } catch (JSONException ignored) {
            }

            try {
                diary_id = mood_json.getString("diary_id");
            } catch (JSONException ignored) {
            }
        }

        // -1 marks an unknown distance and stays when "distance" is absent or null.
        double distance = -1.;

        String sex = getStringOrBlank(profile_json,"sex");
        String target_desciption = getStringOrBlank(profile_json,"target_description");
        String partner_children = getStringOrBlank(profile_json,"partner_children");
        String willing_children = getStringOrBlank(profile_json,"willing_children");
        String target_edit = getStringOrBlank(profile_json,"target_edit");
        String in_wedding = getStringOrBlank(profile_json,"in_wedding");
        String money = getStringOrBlank(profile_json,"money");
        String have_baby = getStringOrBlank(profile_json,"have_baby");
        String constitution = getStringOrBlank(profile_json,"constitution");
        String hair = getStringOrBlank(profile_json,"hair");
        String optics = getStringOrBlank(profile_json,"optics");
        String dreamtime = getStringOrBlank(profile_json,"dreamtime");
        String religion = getStringOrBlank(profile_json,"religion");
        String language_edit = getStringOrBlank(profile_json,"language_edit");
        String appearance = getStringOrBlank(profile_json,"appearance");
        String profession = getStringOrBlank(profile_json,"profession");
        String income = getStringOrBlank(profile_json,"income");
        String habitation = getStringOrBlank(profile_json,"habitation");
        String smoking = getStringOrBlank(profile_json,"smoking");
        String drink = getStringOrBlank(profile_json,"drink");
        String drug = getStringOrBlank(profile_json,"drug");
        String gambling = getStringOrBlank(profile_json,"gambling");
        String property_edit = getStringOrBlank(profile_json,"property_edit");
        String animal_edit = getStringOrBlank(profile_json,"animal_edit");
        String orientation = getStringOrBlank(profile_json,"orientation");
        String sex_frequently = getStringOrBlank(profile_json,"sex_frequently");
        String excite_edit = getStringOrBlank(profile_json,"excite_edit");
        short height = 0;
        short weight = 0;
        String baby_count = null;
        String eye_color = " ";
        String sociotype = " ";
        String education = " ";
        short car_have_firm = 0;
        short car_have_model = 0;
        boolean hiv = false;
        boolean target_edit_toggle = false;
        boolean target_edit_toggle_value = true;
        ArrayList<String> property = new ArrayList<>();
        ArrayList<String> animals = new ArrayList<>();
        ArrayList<String> target = new ArrayList<>();
        ArrayList<String> interesting_ages = new ArrayList<>();

        ArrayList<String> body_arts = new ArrayList<>();
        ArrayList<String> hair_decoration = new ArrayList<>();

        // For each list field, a missing key or a non-array value leaves the list empty. An
        // element that cannot be read stops the loop and keeps the earlier elements. For example,
        // a failure at index 2 of a four-element "target" leaves two entries. "hair_other" and
        // "excite" stop the same way through their inner break.
        try {
            JSONArray target_json = profile_json.getJSONArray("target");

            int len = target_json.length();

            if (len > 0) {
                for (int n = 0; n < len; ++n) {
                    target.add(target_json.getString(n));
                }
            }
        } catch (JSONException ignored) {
        }
        try {
            JSONArray target_json = profile_json.getJSONArray("interest_ages");

            int len = target_json.length();

            if (len > 0) {
                for (int n = 0; n < len; ++n) {
                    interesting_ages.add(target_json.getString(n));
                }
            }
        } catch (JSONException ignored) {
        }
        try {
            JSONArray bodyart_json = profile_json.getJSONArray("bodyart");

            int len = bodyart_json.length();

            if (len > 0) {
                for (int n = 0; n < len; ++n) {
                    body_arts.add(bodyart_json.getString(n));
                }
            }
        } catch (JSONException ignored) {
        }
        try {
            JSONArray hair_json = profile_json.getJSONArray("hair_other");

            int len = hair_json.length();

            if (len > 0) {
                hair_decoration = new ArrayList<>();

                for (int n = 0; n < len; ++n) {
                    try {
                        hair_decoration.add(hair_json.getString(n));
                    } catch (JSONException e) {
                        break;
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        List<String> languages = new LinkedList<>();

        try {
            JSONArray languages_json = profile_json.getJSONArray("lang");

            int len = languages_json.length();

            if (len > 0) {
                int n = 0;
                for (; n < len; ++n) {
                    languages.add(languages_json.getString(n));
                }

                if (n > 0) {
                    List<String> reversed_languages = new LinkedList<>();

                    for (String language : languages) {
                        reversed_languages.add(language);
                    }

                    languages = reversed_languages;
                }
            }
        } catch (JSONException ignored) {
        }

        try {
            JSONArray property_json = profile_json.getJSONArray("property");

            int len = property_json.length();

            if (len > 0) {
                for (int n = 0; n < len; ++n) {
                    property.add(property_json.getString(n));
                }
            }
        } catch (JSONException ignored) {
        }

        try {
            JSONArray animals_json = profile_json.getJSONArray("animals");

            int len = animals_json.length();

            if (len > 0) {
                for (int n = 0; n < len; ++n) {
                    animals.add(animals_json.getString(n));
                }
            }
        } catch (JSONException ignored) {
        }

        ArrayList<String> excites = new ArrayList<>();

        try {
            JSONArray excites_json = profile_json.getJSONArray("excite");

            int len = excites_json.length();

            if (len > 0) {
                for (int n = 0; n < len; ++n) {
                    try {
                        excites.add(excites_json.getString(n));
                    } catch (JSONException e) {
                        break;
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        try {
            // The int is narrowed to short, which keeps only its low 16 bits, so 40000 becomes
            // -25536. The same holds for weight, car_have_firm and car_have_model.
            height = (short) profile_json.getInt("height");
        } catch (JSONException ignored) {
        }

        try {
            weight = (short) profile_json.getInt("weight");
        } catch (JSONException ignored) {
        }

        try {
            // isNull is true for a missing key as well as for JSON null, so in both cases
            // baby_count stays null.
            if (!profile_json.isNull("baby_count")) {
                baby_count = profile_json.getString("baby_count");
            }
        } catch (JSONException ignored) {
        }

        try {
            // eye_color and sociotype fall back to a single space both when the value is null and
            // when reading it fails.
            eye_color = !profile_json.isNull("eye_color") ? profile_json.getString("eye_color") : " ";
        } catch (JSONException ignored) {
        }

        try {
            sociotype = !profile_json.isNull("sociotype") ? profile_json.getString("sociotype") : " ";
        } catch (JSONException ignored) {
        }

        try {
            if (!profile_json.isNull("education")) {
                education = profile_json.getString("education");
            }
        } catch (JSONException ignored) {
        }

        try {
            car_have_firm = (short) profile_json.getInt("car_have_firm");
        } catch (JSONException ignored) {
        }

        try {
            car_have_model = (short) profile_json.getInt("car_have_model");
        } catch (JSONException ignored) {
        }

        try {
            // hiv stays false when the key is missing or does not hold a boolean.
            hiv = profile_json.getBoolean("hiv");
        } catch (JSONException ignored) {
        }

        try {
            final String target_edit_toggle_key = "target_edit_toggle";
            target_edit_toggle = profile_json.getBoolean(target_edit_toggle_key);
        } catch (JSONException ignored) {
        }

        try {
            final String target_edit_toggle_key = "target_edit_toggle";
            target_edit_toggle_value = profile_json.getBoolean(target_edit_toggle_key);
        } catch (JSONException ignored) {
        }

        // surprises
        ArrayList<Gift> gifts = null;
        // Each key of "surprises" is a gift id mapped to a gift object, and each value must be an
        // object. The key must also parse as a long: Long.valueOf throws NumberFormatException,
        // which the JSONException catch in buildBundle does not handle.
        if (surprises_json != null) {
            gifts = new ArrayList<>();
            Iterator<String> keys = surprises_json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject giftObj = surprises_json.getJSONObject(key);

                final String avatar_180 = "avatar_180";
                final String avatar_100 = "avatar_100";

                String avatarUrl = null;
                // The avatar uses "avatar_180" first, then "avatar_100", and is null when neither
                // holds a non-null value.
                if (giftObj.has(avatar_180) && !giftObj.isNull(avatar_180)) {
                    avatarUrl = giftObj.getString(avatar_180);
                } else if (giftObj.has(avatar_100) && !giftObj.isNull(avatar_100)) {
                    avatarUrl = giftObj.getString(avatar_100);
                }

                List<String> states = new LinkedList<>();
                // A missing or null "state" gives an empty list, not null.
                if (!giftObj.isNull("state")) {
                    JSONArray giftStatesArr = giftObj.getJSONArray("state");
                    int statesCount = giftStatesArr.length();

                    for (int n = 0; n < statesCount; ++n) {
                        states.add(giftStatesArr.getString(n));
                    }
                }

                Date tms = null;
                // tms is parsed with dateFormat. A ParseException is reported to Crashlytics and
                // leaves tms null without failing the gift.
                if (!giftObj.isNull("tms")) {
                    try {
                        tms = dateFormat.parse(giftObj.getString("tms"));
                    } catch (ParseException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // "surl" and "only_user" are required and throw when absent. Optional text fields
                // become null, a null age becomes -1, and "moderated" and "strawberry" are false
                // unless present and true.
                Gift gift = new Gift(Long.valueOf(key),
                        giftObj.getString("surl"),
                        giftObj.isNull("message") ? null : giftObj.getString("message"),
                        giftObj.getBoolean("only_user"),
                        giftObj.isNull("place_city_name") ? null : giftObj.getString("place_city_name"),
                        giftObj.isNull("age") ? -1 : giftObj.getInt("age"),
                        giftObj.isNull("login") ? null : giftObj.getString("login"),
                        avatarUrl,
                        giftObj.isNull("name") ? null : giftObj.getString("name"),
                        giftObj.isNull("sex") ? null : giftObj.getString("sex"),
                        states,
                        giftObj.has("moderated") && giftObj.getBoolean("moderated"),
                        giftObj.has("strawberry") && giftObj.getBoolean("strawberry"),
                        tms,
                        giftObj.has("large_url") && !giftObj.isNull("large_url") ? giftObj.getString("large_url") : null
                );

                gifts.add(gift);
            }

            // Orders gifts by descending gift id, so a gift with id 9 comes before one with id 4.
            Collections.sort(gifts, new Comparator<Gift>() {
                @Override
                public int compare(Gift o1, Gift o2) {
                    return (int) (o2.getGiftId() - o1.getGiftId());
                }
            });
        }
        // end surprises


        ArrayList<Contest> contests = null;
        // Each menu entry must be an object and becomes one Contest, whose text fields are null
        // when their key is absent. A "webview" object produces a WebViewData. Its optional
        // "position" copies only the edges that are present and leaves the others unset.
        if (menu_json != null){
            contests = new ArrayList<>();
            for (int i =0; i<menu_json.length(); i++){
                JSONObject contestObj = menu_json.getJSONObject(i);

                String title = contestObj.has("title") ? contestObj.getString("title") : null;
                String url = contestObj.has("url") ? contestObj.getString("url") : null;
                String place = contestObj.has("place") ? contestObj.getString("place") : null;
                String icon = contestObj.has("icon") ? contestObj.getString("icon") : null;
                String bundle = contestObj.has("bundle") ? contestObj.getString("bundle") : null;
                MenuChatData.WebViewData webViewData = null;
                if (contestObj.has("webview")) {
                    webViewData = new MenuChatData.WebViewData();
                    JSONObject webviewJsonObj = contestObj.getJSONObject("webview");
                    if (webviewJsonObj.has("position")) {
                        MenuChatData.WebViewData.Position position = new MenuChatData.WebViewData.Position();
                        JSONObject positionJsonObj = webviewJsonObj.getJSONObject("position");
                        if (positionJsonObj.has("left")) {
                            position.setLeft(positionJsonObj.getString("left"));
                        }
                        if (positionJsonObj.has("top")) {
                            position.setTop(positionJsonObj.getString("top"));
                        }
                        if (positionJsonObj.has("right")) {
                            position.setRight(positionJsonObj.getString("right"));
                        }
                        if (positionJsonObj.has("bottom")) {
                            position.setBottom(positionJsonObj.getString("bottom"));
                        }
                        webViewData.setPosition(position);
                    }
                }

                Contest contest = new Contest(title, url, place, icon, webViewData, bundle);
                contests.add(contest);
            }
        }

        String car_firm_name = null;
        String car_auto_name = null;
        // When car_have is present and not null, both "auto_name" and "firm_name" are required;
        // either one missing fails the whole profile.
        if(!profile_json.isNull("car_have")) {
            JSONObject car_have = profile_json.getJSONObject("car_have");
            car_auto_name = car_have.getString("auto_name");
            car_firm_name = car_have.getString("firm_name");
        }

        double latitude = 0;
        double longitude = 0;
        // Coordinates are taken only when "location" has at least two elements, the first as
        // latitude and the second as longitude. Otherwise both stay 0.
        if(!profile_json.isNull("location")) {
            JSONArray location_json = profile_json.getJSONArray("location");
            if(location_json.length() > 1) {
                latitude = location_json.getDouble(0);
                longitude = location_json.getDouble(1);
            }
        }

        String mapImageUrl = null;
        try {
            // mapImageUrl stays null when "map_url" is absent, null or unreadable.
            if (!profile_json.isNull("map_url")){
                mapImageUrl = profile_json.getString("map_url");
            }
        } catch (JSONException ignored){
        }

        String distanceKey = "distance";
        try {
            // Checking has and isNull keeps a JSON null away from getDouble. An absent distance is
            // logged as an error, but distance stays -1.
            if (profile_json.has(distanceKey) && !profile_json.isNull(distanceKey)) {
                distance = profile_json.getDouble(distanceKey);
                Log.d(logTag, "-----------> profile_json contain '" + distanceKey + "' = " + distance);
            } else {
                Log.e(logTag, "-----------> profile_json not contain '" + distanceKey + "' ");
            }
        } catch (JSONException ignored) {

        }

        // interests conversion
        Log.d(logTag, "-----------> trying to convert interests");
        ArrayList<WhitelistedInterest> interestsList = new ArrayList<>();

        // A missing list leaves interestsList empty rather than null. Each entry must be a JSON
        // object, since getJSONObject throws otherwise and the failure reaches buildBundle.
        if (interests_json != null) {
            Log.i(logTag, "-----------> interests_json = " + interests_json.toString());

            for (int i = 0; i < interests_json.length(); i++) {
                JSONObject interestJsonObject = interests_json.getJSONObject(i);

                if (interestJsonObject != null) {
                    Log.i(logTag, "---------> interestJsonObject = " + interestJsonObject);

                    // WhitelistedInterest is built from the raw JSON object, and entries are added
                    // in reply order.
                    WhitelistedInterest interestInstance = new WhitelistedInterest(interestJsonObject);

                    interestsList.add(interestInstance);
                }
            }
        }
        else {
            Log.e(logTag, "-------- json doesnt contain whitelisted_interests_list");
        }
        // end interests conversion

        return new Profile(about,
                mood,
                diary_id,
                sex,
                target,
                target_edit,
                target_desciption,
                in_wedding,
                education,
                partner_children,
                willing_children,
                money,
                have_baby,
                baby_count,
                constitution,
                height,
                weight,
                body_arts,
                hair,
                hair_decoration,
                eye_color,
                optics,
                dreamtime,
                religion,
                sociotype,
                languages,
                language_edit,
                appearance,
                profession,
                income,
                habitation,
                smoking,
                drink,
                drug,
                gambling,
                property,
                property_edit,
                animals,
                animal_edit,
                car_have_firm,
                car_have_model,
                orientation,
                sex_frequently,
                hiv,
                excites,
                excite_edit,
                gifts,
                contests,
                interesting_ages,
                target_edit_toggle,
                car_firm_name,
                car_auto_name,
                profile_json.getInt("city_id"),
                latitude,
                longitude,
                target_edit_toggle_value,
                mapImageUrl,
                distance,
                interestsList);
    }

}
