/*
 * Builds the body for the save-type call on the user/profile endpoint from a
 * SaveUserTypeParameters object stored under settings in the request, plus the request's login
 * string. Scalar values go under fixed keys. Each string from the list getters becomes its own key
 * with the value on, except the looking-for entries, which get an empty value. Numeric fields that
 * are not positive are sent as a blank string instead of a number.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.parameters.SaveUserTypeParameters;

public class SaveUserTypeRequest extends SingleOperation {

    public SaveUserTypeRequest() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "save-type";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            // The request must carry a SaveUserTypeParameters under settings; with none,
            // parameters is null and the getter calls throw a NullPointerException, which this
            // catch does not handle.
            SaveUserTypeParameters parameters = (SaveUserTypeParameters) getRequest().getParcelable("settings");

            json.put("constitution", parameters.getName());

            // A height of 0 or below is sent as "" rather than 0, so, for example, a height of 0
            // goes out as "height": "".
            if (parameters.getHeight() > 0) {
                json.put("height", parameters.getHeight());
            } else {
                json.put("height", "");
            }

            if (parameters.getWidth() > 0) {
                json.put("weight", parameters.getWidth());
            } else {
                json.put("weight", "");
            }

            for (String str : parameters.getInterests()) {
                json.put(str, "on");
            }

            json.put("hair", parameters.getCity());

            for (String str : parameters.getHobbies()) {
                json.put(str, "on");
            }

            if (parameters.getAge() > 0) {
                json.put("eye_color", parameters.getAge());
            } else {
                json.put("eye_color", "");
            }

            json.put("optics", parameters.getCountry());
            json.put("dreamtime", parameters.getStatus());
            json.put("religion", parameters.getJob());
            // Unlike the other numeric fields, a value of 0 or below here is sent as a single
            // space rather than an empty string.
            if (parameters.getWeight() > 0) {
                json.put("sociotype", parameters.getWeight());
            } else {
                json.put("sociotype", " ");
            }

            for (String str : parameters.getLanguages()) {
                json.put(str, "on");
            }

            json.put("language_edit", parameters.getEducation());
            json.put("appearance", parameters.getPhone());
            json.put("profession", parameters.getZodiac());
            json.put("education", parameters.getEmail());
            json.put("have_baby", parameters.getAlcohol());

            // baby_count is added only when the have_baby value is y or g in either letter case;
            // getAlcohol must not return null, or equalsIgnoreCase throws.
            if (parameters.getAlcohol().equalsIgnoreCase("y") || parameters.getAlcohol().equalsIgnoreCase("g")) {
                json.put("baby_count", parameters.getIncome());
            }

            json.put("partner_children", parameters.getHairColor());
            json.put("willing_children", parameters.getEyeColor());
            json.put("income", parameters.getReligion());
            json.put("habitation", parameters.getSmoking());

            for (String str : parameters.getGoals()) {
                json.put(str, "on");
            }

            for (String str : parameters.getLookingFor()) {
                json.put(str, "");
            }

            // login is taken from the request bundle, not from the parameters object; a missing
            // key yields null, and JSONObject.put with a null value removes the key.
            json.put("login", getRequest().getString("login"));

            return json;
        } catch (JSONException exc) {
            return null;
        }
    }
}
