/*
 * The notifications of the backend stand-in: what others did to a user (a like, a gift, a like or
 * a comment on one of the user's photos) and the bonuses the site gave, each kept when it happens
 * (MainEndpoints.decide, PayEndpoints.give, ProfileEndpoints.like / addComment) and dropped with
 * the photo it is about (ProfileEndpoints.removePhoto). Answers computed from them and the request.
 *
 *   notifications* {filter?, last_notify_id?}  -> {notifications: {notify_id: {...}}}: the user's notifications of
 *                                                the kinds the filter names ("surprises|photo|sympathy|cash-bonus";
 *                                                all when absent), newest first, 20 a page, older than last_notify_id;
 *                                                each with notify_id, object_type, tms, is_readed, is_new, the actor
 *                                                (actor_login, actor_name, actor_sex, actor_age, actor_city,
 *                                                actor_state: "deleted" once the account is gone, actor_avatar_180,
 *                                                actor_avatar_moderated, actor_avatar_strawberry) and what the kind adds:
 *                                                sympathy {is_super}; surprise {surprise_url, surprise_message,
 *                                                surprise_owner_state}; photo-comment {photo_id, photo_owner_login,
 *                                                photo_owner_avatar_180, comment_txt, comment_owner_state}; photo-rate
 *                                                {photo_id, photo_owner_login, photo_owner_avatar_180, rate_owner_state};
 *                                                cash-bonus {description, money} (no actor). Listed ones are read after.
 */
package server;

import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NoticeEndpoints implements Endpoints {

    static final int PAGE = 20;
    /** The filter's words and the kinds each one lists. */
    static final Map<String, List<String>> FILTER = Map.of("surprises", List.of("surprise"),
            "photo", List.of("photo-comment", "photo-rate"), "sympathy", List.of("sympathy"), "cash-bonus", List.of("cash-bonus"));

    /** Something that happened to a user: its kind, who did it, and what the kind adds. */
    static final class Notice {
        long id;
        String type;
        Backend.User actor;
        final LocalDateTime time = LocalDateTime.now(ChatEndpoints.MOSCOW);
        boolean read;
        final JsonObject fields = new JsonObject();
        long photoId;
    }

    private final Backend backend;
    /** Per user id: the user's notifications, oldest first. */
    final Map<Long, List<Notice>> notices = new HashMap<>();
    private long nextId = 1;

    NoticeEndpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonElement answer(String endpoint, JsonObject p, Backend.Context context) {
        if (!endpoint.equals("notifications")) return null;
        return list(backend.me(context), p);
    }

    private JsonObject list(Backend.User me, JsonObject p) {
        List<String> kinds = new ArrayList<>();
        String filter = str(p, "filter");
        for (String word : filter == null ? FILTER.keySet().toArray(new String[0]) : filter.split("\\|")) {
            kinds.addAll(FILTER.getOrDefault(word, List.of()));
        }
        long before = str(p, "last_notify_id") == null ? Long.MAX_VALUE : num(p, "last_notify_id", 0);
        List<Notice> mine = notices.getOrDefault(me.id, List.of());
        JsonObject page = new JsonObject();
        for (int i = mine.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Notice n = mine.get(i);
            if (n.id >= before || !kinds.contains(n.type)) continue;
            page.add(String.valueOf(n.id), json(n));
            n.read = true;
        }
        return obj("notifications", page);
    }

    private JsonObject json(Notice n) {
        JsonObject o = obj("notify_id", n.id, "object_type", n.type, "tms", n.time.format(Backend.TIME),
                "is_readed", n.read, "is_new", !n.read);
        if (n.actor != null) {
            JsonObject info = backend.userInfo(n.actor, new Backend.Context(null));
            JsonObject actor = obj("actor_login", n.actor.login, "actor_name", n.actor.name, "actor_sex", n.actor.sex,
                    "actor_age", info.get("age"), "actor_city", info.get("city"), "actor_state", state(n.actor),
                    "actor_avatar_180", backend.avatar(n.actor, 180), "actor_avatar_moderated", true,
                    "actor_avatar_strawberry", false);
            for (Map.Entry<String, JsonElement> e : actor.entrySet()) o.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : n.fields.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** The actor's state: "deleted" once the account is gone. */
    private String state(Backend.User u) {
        return backend.users.containsValue(u) ? "active" : "deleted";
    }

    private JsonArray states(Backend.User u) {
        return state(u).equals("active") ? new JsonArray() : array(state(u));
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        Arrays.stream(values).forEach(a::add);
        return a;
    }

    private Notice add(Backend.User to, String type, Backend.User actor) {
        Notice n = new Notice();
        n.id = nextId++;
        n.type = type;
        n.actor = actor;
        notices.computeIfAbsent(to.id, k -> new ArrayList<>()).add(n);
        return n;
    }

    // ---- what makes them (called where it happens) ----

    void sympathy(Backend.User from, Backend.User to, boolean superLike) {
        add(to, "sympathy", from).fields.addProperty("is_super", superLike);
    }

    void surprise(Backend.User from, Backend.User to, String pictureUrl, String text) {
        Notice n = add(to, "surprise", from);
        n.fields.addProperty("surprise_url", pictureUrl);
        n.fields.addProperty("surprise_message", text);
        n.fields.add("surprise_owner_state", states(from));
    }

    void photoRate(Backend.User from, Backend.User owner, long photoId, String photoUrl) {
        Notice n = photoNotice(from, owner, "photo-rate", photoId, photoUrl);
        n.fields.add("rate_owner_state", states(from));
    }

    void photoComment(Backend.User from, Backend.User owner, long photoId, String photoUrl, String text) {
        Notice n = photoNotice(from, owner, "photo-comment", photoId, photoUrl);
        n.fields.addProperty("comment_txt", text);
        n.fields.add("comment_owner_state", states(from));
    }

    private Notice photoNotice(Backend.User from, Backend.User owner, String type, long photoId, String photoUrl) {
        Notice n = add(owner, type, from);
        n.photoId = photoId;
        n.fields.addProperty("photo_id", photoId);
        n.fields.addProperty("photo_owner_login", owner.login);
        n.fields.addProperty("photo_owner_avatar_180", photoUrl);
        return n;
    }

    /** The photo is gone: so are the notifications about it. */
    void photoRemoved(Backend.User owner, long photoId) {
        notices.getOrDefault(owner.id, new ArrayList<>()).removeIf(n -> n.photoId == photoId);
    }

    /** Coins the site gives the user as a bonus. */
    void bonus(Backend.User to, int coins, String description) {
        backend.pay.addMoney(to, coins, description);
        Notice n = add(to, "cash-bonus", null);
        n.fields.addProperty("description", description);
        n.fields.addProperty("money", coins);
    }

    /** The kinds of the user's notifications, newest first. */
    List<String> kinds(Backend.User u) {
        List<String> kinds = new ArrayList<>();
        List<Notice> mine = notices.getOrDefault(u.id, List.of());
        for (int i = mine.size() - 1; i >= 0; i--) kinds.add(mine.get(i).type);
        return kinds;
    }
}
