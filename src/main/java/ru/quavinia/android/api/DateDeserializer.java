/*
 * Gson deserializer that turns the element's string into a Date using ServerTime.parse2.
 */
package ru.quavinia.android.api;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

import ru.quavinia.android.vo.ServerTime;

public class DateDeserializer implements JsonDeserializer {

    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            return ServerTime.parse2(jsonElement.getAsString());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
