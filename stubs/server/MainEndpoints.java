/*
 * The main screen's endpoints of the backend stand-in (stories, sympathy, the people search,
 * guests and visits history, favourites and blocked users). Every answer is computed from the
 * state below and Backend's users; * = needs a session (else error 9).
 *
 *   story*                                      -> {stories: [...]} (the stories running now)
 *   story#ilike* {story_id}                     -> {ilike} (the like toggled)
 *   story#hit* {story_id, frame_number, frame_time, direction, why}
 *                                               -> {story_id, hits_count} (a first view counts)
 *   sympathy* {ps_next?}                        -> {users, is_last_page, ps_next}: people not yet liked or
 *                                                  skipped, in the sympathy settings' age range, 10 a page
 *   sympathy#send* {login, cancel?}             -> {is_match} (a like; cancel takes it back)
 *   sympathy#accept* {login, cancel?}           -> {is_match} (a like back to a received one)
 *   sympathy#skip*, #reject* {login, cancel?}   -> {login} (cancel takes it back)
 *   sympathy#list-received*, #list-mutual*, #list-sent*
 *                                               -> {users, is_last_page, ps_next}
 *   sympathy#get-settings*                      -> {settings: {age_from, age_to, place_*, starget, target}}
 *   sympathy#set-settings* {age_from, age_to, ...} -> the same; 15 when the range is empty
 *   pay/sympathy*                               -> {price, money} (money: the "cash" counter)
 *   pay/sympathy#pay-info* {login}              -> {invoice_id, price, money}
 *   pay/sympathy#pay-invoice* {invoice_id}      -> {is_match} (a super like, paid from money);
 *                                                  15 when money is short, 15 for an unknown invoice
 *   search* {page?, ps_user?}                   -> {users: [...]}: the others that the search settings find (age
 *                                                  range, sex, online/newbly/recently), 20 a page, after ps_user
 *   search#get-settings*                        -> {settings: {age_from, age_to, target, starget, place_*, online,
 *                                                  newbly, recently...}, interests: [], user_is_vip (while VIP)}
 *   search#set-settings* {age_from, age_to, ...} -> {settings}; 15 when the age range is empty
 *   search#map* {sw_y, sw_x, ne_y, ne_x, source} -> {result: [{login, name, sex, avatar_180, location: [lng, lat]}]}:
 *                                                  the others whose city's centre lies inside the bounds
 *   util#location-by-city-id {city_id}           -> {lat, lng}: the city's centre
 *   guests* {last_tms_unix?}                    -> {guests, hidden, last_tms_unix, hits_day, hits_week, hits_month}:
 *                                                  who opened the user's profile (user/profile), newest first
 *   guests#guests-clean*                        -> {cleaned}
 *   hits-history* {last_tms_unix?}              -> {users, last_tms_unix}: whose profiles the user opened
 *   hits-history#my-history-clean*              -> {cleaned}
 *   favorites* {page?}, blocked* {page?}        -> {users: {id: {...}}}, 20 a page
 *   favorites#add*, #del*, blocked#add*, #del* {login}
 *                                               -> {login}; 15 for an unknown login
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Backend.bool;
import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

/**
 * Answers the main screen's endpoints from in-memory maps keyed by user id, and returns null for
 * any other endpoint. A like or skip is kept in decisions; those same records choose who is
 * offered in sympathy, fill the received, mutual and sent lists, and give a match when the other
 * side already liked back. Super likes go through an invoice and take the price from the "cash"
 * counter. Profile views come in through visit() or are taken from each user's visitors, and
 * guests and hits-history read them newest first, 20 at a time. Adding someone to favourites takes
 * them off blocked, and the reverse.
 */
final class MainEndpoints implements Endpoints {

    static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Moscow");
    static final int SUPER_SYMPATHY_PRICE = 50;
    /** A sympathy burns a day after it was sent, unless it is super. */
    static final long BURN_MINUTES = 24 * 60;

    static final class Story {
        long id;
        String title;
        boolean dark;
        final List<String[]> pages = new ArrayList<>();
        final Set<Long> likes = new HashSet<>();
        final Set<Long> viewers = new HashSet<>();
    }

    /** One user's answer to another: a like (super or not) or a skip, and when. */
    static final class Decision {
        final boolean like;
        final boolean superLike;
        final ZonedDateTime time = ZonedDateTime.now(SERVER_ZONE);

        Decision(boolean like, boolean superLike) {
            this.like = like;
            this.superLike = superLike;
        }
    }

    private final Backend backend;
    final List<Story> stories = new ArrayList<>();
    /** from -> (to -> decision). */
    final Map<Long, Map<Long, Decision>> decisions = new HashMap<>();
    final Map<Long, JsonObject> sympathySettings = new HashMap<>();
    final Map<Long, JsonObject> searchSettings = new HashMap<>();
    /** invoice id -> {payer, target}. */
    final Map<Long, long[]> invoices = new HashMap<>();
    /** target -> (viewer -> when the viewer opened the target's profile, first seen). */
    final Map<Long, Map<Long, ZonedDateTime>> visits = new HashMap<>();
    final Map<Long, ZonedDateTime> guestsCleared = new HashMap<>();
    final Map<Long, ZonedDateTime> historyCleared = new HashMap<>();
    final Map<Long, Set<Long>> favorites = new HashMap<>();
    final Map<Long, Set<Long>> blocked = new HashMap<>();
    private long nextId = 1;

    MainEndpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "story": return stories(backend.me(context));
            case "story#ilike": return likeStory(backend.me(context), story(p));
            case "story#hit": return hit(backend.me(context), story(p));
            case "sympathy": return sympathyUsers(backend.me(context), str(p, "ps_next"));
            case "sympathy#send":
            case "sympathy#accept": return decide(backend.me(context), p, true);
            case "sympathy#skip":
            case "sympathy#reject": return decide(backend.me(context), p, false);
            case "sympathy#list-received":
            case "sympathy#list-mutual":
            case "sympathy#list-sent": return sympathyList(backend.me(context), endpoint.substring(endpoint.indexOf('-') + 1));
            case "sympathy#get-settings": return obj("settings", sympathySettings(backend.me(context)));
            case "sympathy#set-settings": return obj("settings", setSympathySettings(backend.me(context), p));
            case "pay/sympathy": return obj("price", SUPER_SYMPATHY_PRICE, "money", money(backend.me(context)));
            case "pay/sympathy#pay-info": return invoice(backend.me(context), p);
            case "pay/sympathy#pay-invoice": return payInvoice(backend.me(context), p);
            case "search": return search(backend.me(context), p);
            case "search#get-settings":
                return obj("settings", searchSettings(backend.me(context)), "interests", new JsonArray(),
                        "user_is_vip", backend.pay.vipSeconds(backend.me(context)) > 0);
            case "search#set-settings": return obj("settings", setSearchSettings(backend.me(context), p));
            case "guests": return guests(backend.me(context), p);
            case "guests#guests-clean":
                guestsCleared.put(backend.me(context).id, ZonedDateTime.now(SERVER_ZONE));
                return obj("cleaned", true);
            case "hits-history": return history(backend.me(context), p);
            case "hits-history#my-history-clean":
                historyCleared.put(backend.me(context).id, ZonedDateTime.now(SERVER_ZONE));
                return obj("cleaned", true);
            case "favorites": return userList(backend.me(context), favorites, num(p, "page", 1));
            case "blocked": return userList(backend.me(context), blocked, num(p, "page", 1));
            case "favorites#add": return mark(backend.me(context), p, favorites, blocked, true);
            case "favorites#del": return mark(backend.me(context), p, favorites, blocked, false);
            case "blocked#add": return mark(backend.me(context), p, blocked, favorites, true);
            case "blocked#del": return mark(backend.me(context), p, blocked, favorites, false);
            case "search#map": return onMap(backend.me(context), p);
            case "util#location-by-city-id": {
                double[] point = CITY_POINTS.getOrDefault(num(p, "city_id", 0), CITY_POINTS.get(1));
                return obj("lat", point[0], "lng", point[1]);
            }
            default: return null;
        }
    }

    // ---- stories ----

    Story addStory(String title, boolean dark, String... pageTexts) {
        Story story = new Story();
        story.id = nextId++;
        story.title = title;
        story.dark = dark;
        for (String text : pageTexts) {
            story.pages.add(new String[]{text, ""});
        }
        stories.add(story);
        return story;
    }

    private Story story(JsonObject p) {
        long id = num(p, "story_id", 0);
        for (Story story : stories) {
            if (story.id == id) return story;
        }
        throw new Backend.ApiError(15, "История не найдена", null);
    }

    private JsonObject stories(Backend.User me) {
        JsonArray list = new JsonArray();
        ZonedDateTime now = ZonedDateTime.now(SERVER_ZONE);
        for (Story story : stories) {
            JsonArray pages = new JsonArray();
            int number = 0;
            for (String[] page : story.pages) {
                pages.add(obj("number", number++, "img", picture(story.id * 100 + number), "is_dark", story.dark,
                        "visible_time_sec", 5, "title", page[0], "text", page[1]));
            }
            list.add(obj("story_id", story.id, "title", story.title, "is_dark", story.dark,
                    "hits_count", story.viewers.size(), "likes_count", story.likes.size(), "content", pages,
                    "img", picture(story.id * 100), "is_liked_by_my", story.likes.contains(me.id),
                    "readed", story.viewers.contains(me.id),
                    "start_time", now.minusDays(1).format(Backend.TIME), "end_time", now.plusDays(1).format(Backend.TIME)));
        }
        return obj("stories", list);
    }

    private JsonObject likeStory(Backend.User me, Story story) {
        if (!story.likes.remove(me.id)) story.likes.add(me.id);
        return obj("ilike", story.likes.contains(me.id));
    }

    private JsonObject hit(Backend.User me, Story story) {
        story.viewers.add(me.id);
        return obj("story_id", story.id, "hits_count", story.viewers.size());
    }

    private String picture(long id) {
        return backend.baseUrl + "/img/avatar/" + Math.max(1, id % Math.max(1, backend.users.size())) + "_540.png";
    }

    // ---- sympathy ----

    void decide(Backend.User from, Backend.User to, boolean like, boolean superLike) {
        decisions.computeIfAbsent(from.id, k -> new LinkedHashMap<>()).put(to.id, new Decision(like, superLike));
        if (like) backend.notices.sympathy(from, to, superLike);
    }

    /** Whom the user has liked (super or not). */
    Set<Long> liked(Backend.User u) {
        Set<Long> ids = new LinkedHashSet<>();
        decisions.getOrDefault(u.id, Map.of()).forEach((id, d) -> { if (d.like) ids.add(id); });
        return ids;
    }

    private Decision decision(long from, long to) {
        return decisions.getOrDefault(from, Map.of()).get(to);
    }

    private boolean likes(long from, long to) {
        Decision d = decision(from, to);
        return d != null && d.like;
    }

    private JsonObject decide(Backend.User me, JsonObject p, boolean like) {
        Backend.User other = other(me, p);
        if (bool(p, "cancel")) {
            decisions.getOrDefault(me.id, new HashMap<>()).remove(other.id);
            return obj("login", other.login, "is_match", false);
        }
        decide(me, other, like, false);
        return obj("login", other.login, "is_match", like && likes(other.id, me.id));
    }

    JsonObject sympathySettings(Backend.User me) {
        return sympathySettings.computeIfAbsent(me.id, k -> obj("age_from", 18, "age_to", 80,
                "place_country", 0, "place_region", 0, "place_city", 0, "place_metro", 0, "starget", "", "target", ""));
    }

    private JsonObject setSympathySettings(Backend.User me, JsonObject p) {
        JsonObject settings = sympathySettings(me);
        int from = num(p, "age_from", num(settings, "age_from", 18)), to = num(p, "age_to", num(settings, "age_to", 80));
        if (from > to) {
            throw new Backend.ApiError(15, "Возраст «от» больше возраста «до»", obj("age_from", "Возраст «от» больше возраста «до»"));
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (settings.has(e.getKey()) && !e.getValue().isJsonNull()) settings.add(e.getKey(), e.getValue());
        }
        return settings;
    }

    private JsonObject sympathyUsers(Backend.User me, String psNext) {
        JsonObject settings = sympathySettings(me);
        int from = num(settings, "age_from", 18), to = num(settings, "age_to", 80);
        List<Backend.User> offered = new ArrayList<>();
        for (Backend.User u : backend.users.values()) {
            int age = age(u);
            if (u != me && decision(me.id, u.id) == null && age >= from && age <= to) offered.add(u);
        }
        int start = psNext == null ? 0 : Integer.parseInt(psNext), end = Math.min(start + 10, offered.size());
        JsonArray users = new JsonArray();
        for (Backend.User u : offered.subList(Math.min(start, end), end)) {
            JsonArray photos = new JsonArray();
            photos.add(obj("photo_id", u.id, "avatar_100", backend.avatar(u, 100), "avatar_180", backend.avatar(u, 180),
                    "avatar_360", backend.avatar(u, 360), "avatar_540", backend.avatar(u, 540), "url", backend.avatar(u, 540)));
            JsonObject user = person(u);
            user.add("photos", photos);
            users.add(user);
        }
        return obj("users", users, "is_last_page", end >= offered.size(), "ps_next", end >= offered.size() ? null : String.valueOf(end));
    }

    private JsonObject sympathyList(Backend.User me, String kind) {
        JsonArray users = new JsonArray();
        for (Backend.User u : backend.users.values()) {
            Decision mine = decision(me.id, u.id), theirs = decision(u.id, me.id);
            boolean shown;
            Decision sent;
            switch (kind) {
                case "received": shown = theirs != null && theirs.like && mine == null; sent = theirs; break;
                case "mutual": shown = theirs != null && theirs.like && mine != null && mine.like; sent = theirs; break;
                default: shown = mine != null && mine.like && (theirs == null || !theirs.like); sent = mine; break;
            }
            if (u == me || !shown) continue;
            JsonObject user = person(u);
            user.addProperty("tms_create", sent.time.format(Backend.TIME));
            user.addProperty("tms_expired", sent.time.plusMinutes(BURN_MINUTES).format(Backend.TIME));
            user.addProperty("is_canceled", false);
            user.addProperty("is_super", sent.superLike);
            user.addProperty("is_online", backend.sessions.containsValue(u.id));
            user.addProperty("last_seen", u.lastSeen.atZone(ZoneId.systemDefault()).withZoneSameInstant(SERVER_ZONE).format(Backend.TIME));
            users.add(user);
        }
        return obj("users", users, "is_last_page", true);
    }

    private int money(Backend.User me) {
        return me.counters.getOrDefault("cash", 0);
    }

    private JsonObject invoice(Backend.User me, JsonObject p) {
        Backend.User other = other(me, p);
        long id = nextId++;
        invoices.put(id, new long[]{me.id, other.id});
        return obj("invoice_id", id, "price", SUPER_SYMPATHY_PRICE, "money", money(me));
    }

    private JsonObject payInvoice(Backend.User me, JsonObject p) {
        long[] invoice = invoices.get((long) num(p, "invoice_id", 0));
        if (invoice == null || invoice[0] != me.id) throw new Backend.ApiError(15, "Счёт не найден", null);
        if (money(me) < SUPER_SYMPATHY_PRICE) throw new Backend.ApiError(15, "Недостаточно монет", null);
        me.counters.put("cash", money(me) - SUPER_SYMPATHY_PRICE);
        invoices.remove((long) num(p, "invoice_id", 0));
        Backend.User other = backend.users.get(invoice[1]);
        decide(me, other, true, true);
        return obj("is_match", likes(other.id, me.id));
    }

    // ---- search ----

    /** Where a city's people stand on the map: its centre (lat, lng), as their profiles give it. */
    static final Map<Integer, double[]> CITY_POINTS = Map.of(1, new double[]{55.75, 37.62}, 2, new double[]{59.94, 30.31});

    /** The others whose city's point lies inside the map's bounds (y latitude, x longitude). */
    private JsonObject onMap(Backend.User me, JsonObject p) {
        double swY = Double.parseDouble(str(p, "sw_y")), swX = Double.parseDouble(str(p, "sw_x"));
        double neY = Double.parseDouble(str(p, "ne_y")), neX = Double.parseDouble(str(p, "ne_x"));
        JsonArray people = new JsonArray();
        for (Backend.User u : backend.users.values()) {
            double[] point = CITY_POINTS.get(u.cityId);
            if (u == me || point == null || point[0] < swY || point[0] > neY || point[1] < swX || point[1] > neX
                    || marked(blocked, me, u)) continue;
            JsonArray location = new JsonArray();
            location.add(point[1]);
            location.add(point[0]);
            people.add(obj("login", u.login, "name", u.name, "sex", u.sex, "avatar_180", backend.avatar(u, 180),
                    "location", location, "strawberry", false, "moderated", true));
        }
        return obj("result", people);
    }

    JsonObject searchSettings(Backend.User me) {
        return searchSettings.computeIfAbsent(me.id, k -> obj("age_from", "18", "age_to", "80", "target", " ", "starget", " ",
                "place_country", "", "place_region", "", "place_city", "", "online", "", "newbly", "", "recently", ""));
    }

    private JsonObject setSearchSettings(Backend.User me, JsonObject p) {
        JsonObject settings = searchSettings(me);
        int from = num(p, "age_from", num(settings, "age_from", 18)), to = num(p, "age_to", num(settings, "age_to", 80));
        if (from > to) {
            throw new Backend.ApiError(15, "Возраст «от» больше возраста «до»", null);
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!"flags".equals(e.getKey()) && !e.getValue().isJsonNull()) settings.add(e.getKey(), e.getValue());
        }
        return settings;
    }

    /** Whether u is one that the user's search settings find. */
    private boolean found(Backend.User me, Backend.User u) {
        JsonObject settings = searchSettings(me);
        int age = age(u);
        String target = str(settings, "target") == null ? "" : str(settings, "target").trim();
        boolean male = "b".equals(u.sex);
        return age >= num(settings, "age_from", 18) && age <= num(settings, "age_to", 80)
                && (target.isEmpty() || "b".equals(target) == male)
                && (!"on".equals(str(settings, "online")) || backend.sessions.containsValue(u.id))
                && (!"on".equals(str(settings, "recently")) || u.lastSeen.isAfter(java.time.LocalDateTime.now().minusDays(1)));
    }

    private JsonObject search(Backend.User me, JsonObject p) {
        String after = str(p, "ps_user");
        boolean started = after == null || after.isEmpty();
        JsonArray users = new JsonArray();
        for (Backend.User u : backend.users.values()) {
            if (u == me) continue;
            if (!started) {
                started = u.login.equals(after);
                continue;
            }
            if (users.size() == 20) break;
            if (!found(me, u)) continue;
            JsonObject user = person(u);
            user.addProperty("is_online", backend.sessions.containsValue(u.id));
            user.addProperty("last_seen", u.lastSeen.format(Backend.TIME));
            user.addProperty("photos_count", 1);
            user.addProperty("is_avatar_private", false);
            ZonedDateTime visited = visits.getOrDefault(u.id, Map.of()).get(me.id);
            if (visited != null) user.addProperty("last_visit", visited.format(Backend.TIME));
            users.add(user);
        }
        return obj("users", users);
    }

    // ---- guests and history ----

    /** Takes in the profile views that user/profile has counted, each at the time it is first seen here. */
    private void syncVisits() {
        for (Backend.User target : backend.users.values()) {
            Map<Long, ZonedDateTime> times = visits.computeIfAbsent(target.id, k -> new HashMap<>());
            for (Long viewer : target.visitors) times.putIfAbsent(viewer, ZonedDateTime.now(SERVER_ZONE));
        }
    }

    void visit(Backend.User viewer, Backend.User target, ZonedDateTime when) {
        target.visitors.add(viewer.id);
        visits.computeIfAbsent(target.id, k -> new HashMap<>()).put(viewer.id, when);
    }

    private JsonObject guests(Backend.User me, JsonObject p) {
        syncVisits();
        long before = num(p, "last_tms_unix", 0);
        ZonedDateTime cleared = guestsCleared.get(me.id);
        List<Map.Entry<Long, ZonedDateTime>> list = new ArrayList<>(visits.getOrDefault(me.id, Map.of()).entrySet());
        list.removeIf(e -> (cleared != null && !e.getValue().isAfter(cleared)) || (before > 0 && e.getValue().toEpochSecond() >= before));
        list.sort(Map.Entry.<Long, ZonedDateTime>comparingByValue(Comparator.reverseOrder()));
        JsonArray guests = new JsonArray();
        long last = 0;
        for (Map.Entry<Long, ZonedDateTime> e : list.subList(0, Math.min(20, list.size()))) {
            Backend.User u = backend.users.get(e.getKey());
            JsonObject guest = obj("login", u.login, "name", u.name, "sex", u.sex, "age", age(u), "city", city(u),
                    "avatar_100", backend.avatar(u, 100), "states", new JsonArray(), "is_online", backend.sessions.containsValue(u.id),
                    "is_blocked", marked(blocked, me, u), "is_favorite", marked(favorites, me, u),
                    "last_tms", e.getValue().format(Backend.TIME), "is_strawberry", false, "is_moderated", true);
            guests.add(guest);
            last = e.getValue().toEpochSecond();
        }
        ZonedDateTime now = ZonedDateTime.now(SERVER_ZONE);
        return obj("guests", guests, "hidden", new JsonArray(), "last_tms_unix", last == 0 ? null : last,
                "hits_day", count(list, now.minusDays(1)), "hits_week", count(list, now.minusWeeks(1)),
                "hits_month", count(list, now.minusMonths(1)));
    }

    private static int count(List<Map.Entry<Long, ZonedDateTime>> list, ZonedDateTime since) {
        int n = 0;
        for (Map.Entry<Long, ZonedDateTime> e : list) if (e.getValue().isAfter(since)) n++;
        return n;
    }

    private JsonObject history(Backend.User me, JsonObject p) {
        syncVisits();
        long before = num(p, "last_tms_unix", 0);
        ZonedDateTime cleared = historyCleared.get(me.id);
        List<Map.Entry<Long, ZonedDateTime>> list = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, ZonedDateTime>> target : visits.entrySet()) {
            ZonedDateTime when = target.getValue().get(me.id);
            if (when != null && (cleared == null || when.isAfter(cleared)) && (before == 0 || when.toEpochSecond() < before)) {
                list.add(Map.entry(target.getKey(), when));
            }
        }
        list.sort(Map.Entry.<Long, ZonedDateTime>comparingByValue(Comparator.reverseOrder()));
        JsonArray users = new JsonArray();
        long last = 0;
        for (Map.Entry<Long, ZonedDateTime> e : list.subList(0, Math.min(20, list.size()))) {
            Backend.User u = backend.users.get(e.getKey());
            JsonObject user = person(u);
            user.addProperty("last_visit", e.getValue().format(Backend.TIME));
            user.addProperty("is_favorite", marked(favorites, me, u));
            user.addProperty("is_blocked", marked(blocked, me, u));
            users.add(user);
            last = e.getValue().toEpochSecond();
        }
        return obj("users", users, "last_tms_unix", last == 0 ? null : last);
    }

    // ---- favourites and blocked ----

    /** The list's page (20 a page, the first is 1). */
    private JsonObject userList(Backend.User me, Map<Long, Set<Long>> lists, int page) {
        JsonObject users = new JsonObject();
        lists.getOrDefault(me.id, Set.of()).stream().skip((page - 1) * 20L).limit(20)
                .forEach(id -> users.add(String.valueOf(id), person(backend.users.get(id))));
        return obj("users", users);
    }

    /** Adds to or removes from one list; a user is never in both lists. */
    private JsonObject mark(Backend.User me, JsonObject p, Map<Long, Set<Long>> list, Map<Long, Set<Long>> other, boolean add) {
        Backend.User u = other(me, p);
        if (add) {
            list.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(u.id);
            other.getOrDefault(me.id, new HashSet<>()).remove(u.id);
        } else {
            list.getOrDefault(me.id, new HashSet<>()).remove(u.id);
        }
        return obj("login", u.login);
    }

    boolean marked(Map<Long, Set<Long>> lists, Backend.User me, Backend.User u) {
        return lists.getOrDefault(me.id, Set.of()).contains(u.id);
    }

    // ---- helpers ----

    private Backend.User other(Backend.User me, JsonObject p) {
        Backend.User u = backend.findLogin(str(p, "login") == null ? "" : str(p, "login"));
        if (u == null || u == me) throw new Backend.ApiError(15, "Пользователь не найден", null);
        return u;
    }

    /** The fields that every list of people carries (the lists' operations read these). */
    private JsonObject person(Backend.User u) {
        return obj("login", u.login, "name", u.name, "sex", u.sex, "age", age(u), "city", city(u),
                "avatar_100", backend.avatar(u, 100), "avatar_180", backend.avatar(u, 180),
                "avatar_360", backend.avatar(u, 360), "avatar_540", backend.avatar(u, 540),
                "state", new JsonArray(), "is_online", backend.sessions.containsValue(u.id),
                "last_seen", u.lastSeen.format(Backend.TIME), "moderated", true, "strawberry", false);
    }

    private static int age(Backend.User u) {
        return Period.between(u.birth, LocalDate.now()).getYears();
    }

    private static String city(Backend.User u) {
        Object[] city = Backend.CITIES.get(u.cityId);
        return city == null ? "" : (String) city[2];
    }
}
