/*
 * The oldest version's screens' endpoints of the backend stand-in (its DataDroid operations), over
 * the chat's contacts and the users' own state kept here per user id. Every answer comes from this
 * state and the request.
 *
 * Endpoints ("method#action"; all need a session, else error 9):
 *   messages/contact-list {folder, filter: online?, last_message_id?}
 *                                         -> {contacts: [{login, name, age, sex, is_online, last_seen, avatar_100,
 *                                            avatar_180, count_total, count_unread, last_message_id, state,
 *                                            moderated}]}: 20 a page, newest conversation first, those older
 *                                            than last_message_id; past the end an empty list
 *   messages/contact-list#contact-move {folder, contacts}, #clear-trash -> as the chat's contact-list2
 *   messages/filter#get                   -> {filters: {age_from, age_to, sex_b, sex_g, searched_b, searched_g,
 *                                            with_photo, after_gift, after_sympathy, block_comments,
 *                                            place_country, place_region, place_city}}
 *   messages/filter#set {the same fields} -> {filters}; an age out of 16..99 or from above to: 15
 *   messages/filter#reset                 -> {filters} (everyone may write)
 *   videochat {contact, call_id?}         -> {videochat_url}: a new call, or the open call_id the contact made
 *                                            to the user; an unknown contact, oneself, or one who blocked the
 *                                            user's video chats: 15
 *   videochat#videochat-reject {contact, call_id} -> [] (the user's calls with the contact end)
 *   videochat#videochat-block / #videochat-unblock {contact} -> [] (the contact's calls to the user refused)
 *   settings/vip#get-settings             -> {settings: {shadow_b, shadow_g, is_invisible, hide_zodiac, hide_vcard,
 *                                            hide_vip, hide_visitors_count, hide_big_photo}, interval: VIP seconds
 *                                            left (only while the user is VIP)}
 *   settings/vip#set-settings {the eight flags} -> the same; flags not sent keep their value
 * Pages: /videochat/<call_id> (the call's page, for the chat's WebView).
 */
package server;

import static server.Backend.bool;
import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class V1Endpoints implements Endpoints {

    static final int PAGE = 20;
    static final String[] VIP_FLAGS = {"shadow_b", "shadow_g", "is_invisible", "hide_zodiac", "hide_vcard", "hide_vip",
            "hide_visitors_count", "hide_big_photo"};
    static final String[] FILTER_FLAGS = {"sex_b", "sex_g", "searched_b", "searched_g", "with_photo", "after_gift",
            "after_sympathy", "block_comments"};

    private final Backend backend;
    /** Per user id: the chat filter (who may write). */
    final Map<Long, JsonObject> filters = new HashMap<>();
    /** Per user id: the VIP settings' flags. */
    final Map<Long, JsonObject> vipSettings = new HashMap<>();
    /** Per user id: the users whose video calls they refuse. */
    final Map<Long, Set<Long>> videoBlocked = new HashMap<>();
    /** Open video calls: id -> {caller id, callee id}. */
    final Map<Long, long[]> calls = new LinkedHashMap<>();
    private long nextCall = 1;

    V1Endpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonElement answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "messages/contact-list": return contacts(backend.me(context), p, context);
            case "messages/contact-list#contact-move":
            case "messages/contact-list#clear-trash":
                return backend.chat.answer(endpoint.replace("contact-list", "contact-list2"), p, context);
            case "messages/filter#get": return obj("filters", filter(backend.me(context)));
            case "messages/filter#set": return obj("filters", setFilter(backend.me(context), p));
            case "messages/filter#reset":
                filters.remove(backend.me(context).id);
                return obj("filters", filter(backend.me(context)));
            case "settings/vip#get-settings": return vipSettings(backend.me(context), new JsonObject());
            case "settings/vip#set-settings": return vipSettings(backend.me(context), p);
            case "videochat": return videochat(backend.me(context), p);
            case "videochat#videochat-reject": {
                Backend.User me = backend.me(context), other = contact(me, p);
                calls.values().removeIf(c -> c[0] == me.id && c[1] == other.id || c[0] == other.id && c[1] == me.id);
                return new JsonArray();
            }
            case "videochat#videochat-block":
            case "videochat#videochat-unblock": {
                Backend.User me = backend.me(context), other = contact(me, p);
                Set<Long> blocked = videoBlocked.computeIfAbsent(me.id, k -> new HashSet<>());
                if (endpoint.endsWith("-block")) blocked.add(other.id); else blocked.remove(other.id);
                return new JsonArray();
            }
            default: return null;
        }
    }

    /** The user's VIP settings with the flags the request sets; the interval only while the user is VIP. */
    private JsonObject vipSettings(Backend.User me, JsonObject p) {
        JsonObject settings = vipSettings.computeIfAbsent(me.id, k -> new JsonObject());
        for (String flag : VIP_FLAGS) settings.addProperty(flag, p.has(flag) ? bool(p, flag) : bool(settings, flag));
        JsonObject answer = obj("settings", settings);
        long vip = backend.pay.vipSeconds(me);
        if (vip > 0) answer.addProperty("interval", vip);
        return answer;
    }

    /** The chat's contacts of a folder, paged by the last message id as the oldest list pages them. */
    private JsonObject contacts(Backend.User me, JsonObject p, Backend.Context context) {
        JsonObject all = backend.chat.answer("messages/contact-list2",
                obj("folder", str(p, "folder"), "filter", str(p, "filter"), "limit", Integer.MAX_VALUE), context);
        long before = num(p, "last_message_id", 0);
        JsonArray page = new JsonArray();
        for (JsonElement e : all.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            long last = c.get("last_message_muid").getAsLong();
            if (page.size() == PAGE || before > 0 && last >= before) continue;
            Backend.User u = backend.findLogin(str(c, "login"));
            c.addProperty("count_total", backend.chat.texts(me.login, u.login).size());
            c.addProperty("last_message_id", last);
            c.addProperty("last_seen", u.lastSeen.format(Backend.TIME));
            page.add(c);
        }
        return obj("contacts", page);
    }

    private Backend.User contact(Backend.User me, JsonObject p) {
        Backend.User other = str(p, "contact") == null ? null : backend.findLogin(str(p, "contact"));
        if (other == null || other == me) throw new Backend.ApiError(15, "Пользователь не найден", obj("contact", "Пользователь не найден"));
        return other;
    }

    private JsonObject videochat(Backend.User me, JsonObject p) {
        Backend.User other = contact(me, p);
        if (videoBlocked.getOrDefault(other.id, Set.of()).contains(me.id)) {
            throw new Backend.ApiError(15, "Пользователь не принимает видеозвонки", obj("contact", "Пользователь не принимает видеозвонки"));
        }
        long id = num(p, "call_id", 0);
        long[] call = calls.get(id);
        if (call == null || call[0] != other.id || call[1] != me.id) {
            id = nextCall++;
            calls.put(id, new long[]{me.id, other.id});
        }
        return obj("videochat_url", backend.baseUrl + "/videochat/" + id);
    }

    /** The page of an open call (the two users' names), or null. */
    String callPage(String id) {
        long[] call;
        try {
            call = calls.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
        // The call page in this stub only names the caller and the callee, and no video connection
        // is set up, unlike the real video chat page, which runs the call itself.
        return call == null ? null : "<html><body>" + backend.users.get(call[0]).name + " — " + backend.users.get(call[1]).name + "</body></html>";
    }

    /** Whether a video call between the two users is open. */
    boolean callOpen(String a, String b) {
        long x = backend.user(a).id, y = backend.user(b).id;
        for (long[] c : calls.values()) if (c[0] == x && c[1] == y || c[0] == y && c[1] == x) return true;
        return false;
    }

    private JsonObject filter(Backend.User me) {
        JsonObject f = filters.get(me.id);
        if (f == null) {
            f = obj("age_from", 18, "age_to", 99);
            for (String flag : FILTER_FLAGS) f.addProperty(flag, !flag.equals("block_comments") && !flag.startsWith("after") && !flag.equals("with_photo"));
            for (String place : new String[]{"place_country", "place_region", "place_city"}) f.add(place, com.google.gson.JsonNull.INSTANCE);
        }
        return f;
    }

    private JsonObject setFilter(Backend.User me, JsonObject p) {
        int from = num(p, "age_from", -1), to = num(p, "age_to", -1);
        if (from < 16 || to > 99 || from > to) throw new Backend.ApiError(15, "Неверный возраст", obj("age_from", "Неверный возраст"));
        JsonObject f = obj("age_from", from, "age_to", to);
        for (String flag : FILTER_FLAGS) f.addProperty(flag, bool(p, flag));
        for (String place : new String[]{"place_country", "place_region", "place_city"}) {
            f.add(place, str(p, place) == null || str(p, place).isEmpty() ? com.google.gson.JsonNull.INSTANCE : new JsonPrimitive(num(p, place, 0)));
        }
        filters.put(me.id, f);
        return f;
    }
}
