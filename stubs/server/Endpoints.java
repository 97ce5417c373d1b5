package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A group of endpoints of the backend stand-in, kept in its own file and registered in Backend.areas. */
interface Endpoints {

    /** The answer's "result" (an object, or [] for "done") for "method#action", or null when the endpoint is not this group's. */
    JsonElement answer(String endpoint, JsonObject params, Backend.Context context);

    /** Adds this group's fields to the user/info answer about u. */
    default void addUserInfo(Backend.User u, JsonObject info, Backend.Context context) {
    }

    /** Adds this group's fields to the user/profile answer about u (its "profile" object and top level). */
    default void addProfile(Backend.User u, JsonObject answer, Backend.Context context) {
    }
}
