/*
 * The util configuration of the backend stand-in: what the app reads at start and on the realtime
 * channel's "configuration-reload" (api/vo/UtilConfiguration). Computed from the state below (the
 * menu entries the server adds for a user), the user's VIP time and the super like's price.
 *
 *   util#configuration           -> {menu: [{title, url, place}], settings: {sympathy_title_value},
 *                                    is_show_ads (no VIP time left)}; no bonus runs, so none is given
 *
 * A menu entry added tells the user's realtime channel to reload the configuration.
 */
package server;

import static server.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UtilEndpoints implements Endpoints {

    private final Backend backend;
    /** Per user id: the menu's extra entries (a competition, a page), in the order they were added. */
    final Map<Long, List<JsonObject>> menu = new HashMap<>();

    UtilEndpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonElement answer(String endpoint, JsonObject p, Backend.Context context) {
        if (!endpoint.equals("util#configuration")) return null;
        JsonArray entries = new JsonArray();
        if (context.user != null) menu.getOrDefault(context.user.id, List.of()).forEach(entries::add);
        return obj("menu", entries,
                "settings", obj("sympathy_title_value", MainEndpoints.SUPER_SYMPATHY_PRICE + " coins"),
                "is_show_ads", context.user == null || backend.pay.vipSeconds(context.user) == 0);
    }

    /** Adds an entry to the user's menu ("top", "bottom", "after:<row>", "before:<row>", "index:<n>" or "page"). */
    void addMenuEntry(Backend.User u, String title, String url, String place) {
        menu.computeIfAbsent(u.id, id -> new ArrayList<>()).add(obj("title", title, "url", url, "place", place));
        backend.chat.push(ChatEndpoints.notifyChannel(u), obj("command", "configuration-reload"));
    }
}
