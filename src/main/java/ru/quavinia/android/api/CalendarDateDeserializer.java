/*
 * Gson deserializer that builds a CalendarDate from the element's string value.
 */
package ru.quavinia.android.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;

import ru.quavinia.android.vo.CalendarDate;

public class CalendarDateDeserializer implements JsonDeserializer<CalendarDate> {
    @Override
    public CalendarDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new CalendarDate(json.getAsString());
        } catch (ParseException e) {
            // A ParseException is not rethrown, so an unparsable value leaves the target field
            // null and the rest of the JSON still deserializes.
            return null;
        }
    }
}
