/*
 * State and endpoints of the backend stand-in (see MyLoveServer for the wire form). Every answer
 * is computed from the state below and the request. Callers hold the lock on this object.
 *
 * Endpoints ("method#action"; * = needs a session, else error 9):
 *   util#version-check {app_uid, version}      -> {action: none|confirm|alert-exit, message, url?, cancelable?}
 *   util#counters*                              -> {counters: {cnt_ac ... cnt_cb}}
 *   user/info* {login?, my?}                    -> {uinfo: {...}} (own when my or no login)
 *   user/profile* {login?, from?}               -> {profile: {...}, incognito, sympathy, cnt_visitors_month}
 *   user/profile#save-aboutme* {about}          -> {about}
 *   global/gallery {page?, last_item_id?}       -> {gallery: [...], filters: {city_id: city}, page, total}
 *   settings/profile#get-settings*              -> {settings: {...}}
 *   settings/profile#set-settings* {name, ...}  -> {settings: {...}} (empty name: 15 with {name})
 *   settings/privacy#get-settings*, #set-settings* {in_search?, blur_photo?}, #enable-user-in-search*
 *                                               -> {in_search, blur_photo}
 *   login {login, password}                     -> {uid, cookie, login, muid}; else 19 with {login} or {password}
 *   login#logout*                               -> {logout: true}
 *   registration, registration#quick {name, email?, gender?, birthday_*?}
 *                                               -> {uid, cookie, login, muid, password, type};
 *                                                  15 with {name} / {email, email_dup}; 19 with captcha data
 *   captcha#recreate {uid}                      -> {data: {type: "image", uid, captcha: {key, url}}}
 *   captcha#solve {uid, solution}               -> {successful, data: {...}}
 *   anything else                               -> error 16
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Backend {

    /** The keys GetUserCounters reads; all are answered, 0 unless set. */
    static final String[] COUNTERS = {"cnt_ac", "cnt_cc", "cnt_cd", "cnt_dc", "cnt_dn", "cnt_vc_unread",
            "cnt_pc", "cnt_pr", "cnt_cpc", "unread", "cash", "cnt_sr", "sympathy", "cnt_cb"};
    /** city_id -> region_id, country_id, city, region, country. */
    static final Map<Integer, Object[]> CITIES = Map.of(
            1, new Object[]{1, 1, "Москва", "Москва", "Россия"},
            2, new Object[]{2, 1, "Санкт-Петербург", "Ленинградская область", "Россия"});
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        long id;
        String login, password, name, email, muid, sex = "g", about = "";
        LocalDate birth = LocalDate.of(1995, 1, 1);
        int cityId = 1;
        LocalDateTime lastSeen = LocalDateTime.now();
        final Map<String, Integer> counters = new HashMap<>();
        final Set<Long> visitors = new HashSet<>();
        /** settings/profile flags and values besides name, sex, birth and city_id. */
        final JsonObject settings = obj("in_search", true, "public_place", false, "hide_sex_on_money", false,
                "mute_tyndyn", false, "lang", "ru", "metro_id", 0);
    }

    static final class Captcha {
        final String uid;
        String answer;
        boolean solved;
        int round;

        Captcha(String uid) {
            this.uid = uid;
        }
    }

    /** One HTTP request: its session, and the cookies that a login in it sets. */
    static final class Context {
        final List<String> setCookies = new ArrayList<>();
        final List<String> cookieValues = new ArrayList<>();
        User user;
        String cookie;
        /** The request body (an upload's multipart form) and its type. */
        byte[] body;
        String contentType;
        /** The answer's lifetime in seconds ("expire"), when an endpoint gives one. */
        Integer expire;

        Context(List<String> cookieHeaders) {
            for (String header : cookieHeaders == null ? List.<String>of() : cookieHeaders) {
                for (String pair : header.split(";")) {
                    cookieValues.add(pair.substring(pair.indexOf('=') + 1).trim());
                }
            }
        }
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement data;

        ApiError(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Captcha> captchas = new HashMap<>();
    String baseUrl = "";
    boolean captchaRequired;
    int minVersion, latestVersion;
    private long nextId = 1;
    /** The native screens' endpoint groups, each in its own file; asked in turn for what the switch doesn't hold. */
    final List<Endpoints> areas = new ArrayList<>();
    final MainEndpoints main;
    final ChatEndpoints chat;
    final PayEndpoints pay;
    final V1Endpoints v1;
    final ProfileEndpoints profile;
    final UtilEndpoints util;
    final NoticeEndpoints notices;

    Backend() {
        // one line per group: areas.add(new XxxEndpoints(this));
        areas.add(main = new MainEndpoints(this));
        areas.add(new SettingsEndpoints(this));
        areas.add(chat = new ChatEndpoints(this));
        areas.add(pay = new PayEndpoints(this));
        areas.add(v1 = new V1Endpoints(this));
        areas.add(new LoginEndpoints(this));
        areas.add(profile = new ProfileEndpoints(this));
        areas.add(util = new UtilEndpoints(this));
        areas.add(new PhotoEndpoints(this));
        areas.add(notices = new NoticeEndpoints(this));
    }

    /** Runs one call and returns {"result":...} or {"error":...}. */
    JsonObject call(JsonElement request, Context context) {
        try {
            if (!request.isJsonObject()) throw new ApiError(0, "a call must be a JSON object", null);
            JsonObject call = request.getAsJsonObject();
            String method = str(call, "method"), action = str(call, "action");
            JsonObject params = call.has("params") && call.get("params").isJsonObject()
                    ? call.getAsJsonObject("params") : new JsonObject();
            if ((method == null || method.isEmpty()) && str(params, "query") != null) {
                // a pre-encoded query wrapped once more by RequestInterceptor (protocol.md §2.1)
                JsonObject inner = JsonParser.parseString(MyLoveServer.decode(str(params, "query"))).getAsJsonObject();
                return call(inner.entrySet().iterator().next().getValue(), context);
            }
            for (String value : context.cookieValues) {
                if (context.user == null && sessions.containsKey(value)) {
                    context.user = users.get(sessions.get(value));
                    context.cookie = value;
                }
            }
            if (context.user != null) context.user.lastSeen = LocalDateTime.now();
            String endpoint = (method == null ? "" : method)
                    + (action == null || action.trim().isEmpty() ? "" : "#" + action.trim());
            JsonObject answer = obj("result", answer(endpoint, params, context), "expire", context.expire);
            context.expire = null;
            return answer;
        } catch (ApiError e) {
            return obj("error", obj("code", e.code, "message", e.getMessage(), "data", e.data));
        } catch (RuntimeException e) {
            return obj("error", obj("code", 0, "message", String.valueOf(e)));
        }
    }

    private JsonElement answer(String endpoint, JsonObject p, Context context) {
        switch (endpoint) {
            case "util#version-check": return versionCheck(p);
            case "util#counters": return obj("counters", counters(me(context)));
            case "user/info": return obj("uinfo", userInfo(target(p, context), context));
            case "user/profile": {
                User u = target(p, context);
                JsonObject profile = profile(u, me(context));
                for (Endpoints area : areas) area.addProfile(u, profile, context);
                return profile;
            }
            case "user/profile#save-aboutme":
                me(context).about = str(p, "about") == null ? "" : str(p, "about");
                return obj("about", me(context).about);
            case "global/gallery": return gallery(p);
            case "settings/profile#get-settings": return obj("settings", settings(me(context)));
            case "settings/profile#set-settings": return obj("settings", setSettings(me(context), p));
            case "settings/privacy#get-settings":
            case "settings/privacy#set-settings":
            case "settings/privacy#enable-user-in-search": return privacy(endpoint, me(context), p);
            case "login": return login(p, context);
            case "login#logout":
                me(context);
                sessions.remove(context.cookie);
                context.user = null;
                return obj("logout", true);
            case "registration":
            case "registration#quick": return register(p, context);
            case "captcha#recreate": return obj("data", captchaData(newRound(captcha(p))));
            case "captcha#solve": return solve(p);
            default:
                for (Endpoints area : areas) {
                    JsonElement answer = area.answer(endpoint, p, context);
                    if (answer != null) return answer;
                }
                throw new ApiError(16, "Unknown method " + endpoint, null);
        }
    }

    // ---- endpoints ----

    private JsonObject versionCheck(JsonObject p) {
        int version = num(p, "version", 0);
        String url = "market://details?id=" + (str(p, "app_uid") == null ? "com.dating.mylove" : str(p, "app_uid"));
        if (version < minVersion) {
            return obj("action", "alert-exit", "message", "Версия " + version + " устарела, обновите приложение",
                    "url", url, "cancelable", false);
        } else if (version < latestVersion) {
            return obj("action", "confirm", "message", "Вышла версия " + latestVersion + ", обновить?",
                    "url", url, "cancelable", true);
        }
        return obj("action", "none", "message", "Версия " + version + " последняя");
    }

    private JsonObject counters(User u) {
        JsonObject counters = new JsonObject();
        for (String key : COUNTERS) counters.addProperty(key, u.counters.getOrDefault(key, 0));
        return counters;
    }

    JsonObject userInfo(User u, Context context) {
        Object[] city = CITIES.getOrDefault(u.cityId, new Object[]{0, 0, "", "", ""});
        JsonObject info = obj("uid", String.valueOf(u.id), "login", u.login, "name", u.name,
                "age", Period.between(u.birth, LocalDate.now()).getYears(), "sex", u.sex, "birth", u.birth.toString(),
                "avatar", u.id, "avatar_100", avatar(u, 100), "avatar_180", avatar(u, 180), "avatar_540", avatar(u, 540),
                "city_id", u.cityId, "region_id", city[0], "country_id", city[1],
                "city", city[2], "region", city[3], "country", city[4],
                "is_vip", false, "photos_count", 1, "interest", new JsonArray(), "states", new JsonArray(),
                "moderated", true, "is_online", sessions.containsValue(u.id),
                "last_seen", u.lastSeen.format(TIME), "last_seen_type", "exact");
        if (u == context.user) {
            info.addProperty("money", u.counters.getOrDefault("cash", 0));
            info.add("in_search", u.settings.get("in_search"));
            info.add("lang_code", u.settings.get("lang"));
        }
        for (Endpoints area : areas) area.addUserInfo(u, info, context);
        return info;
    }

    private JsonObject profile(User u, User viewer) {
        if (u != viewer) u.visitors.add(viewer.id);
        JsonObject profile = obj("about", u.about, "sex", u.sex, "city_id", u.cityId, "target", new JsonArray(),
                "interest_ages", new JsonArray(), "lang", new JsonArray(), "hiv", false);
        return obj("profile", profile, "incognito", false, "sympathy", sympathy(u, viewer), "cnt_visitors_month", u.visitors.size());
    }

    /** user/profile's sympathy state (UserProfileOperation): none can be sent to oneself, any other may get one. */
    private static String sympathy(User u, User viewer) {
        return u == viewer ? "unavailable" : "ready";
    }

    private JsonObject gallery(JsonObject p) {
        int page = num(p, "page", 0), perPage = 20;
        long lastItem = num(p, "last_item_id", 0);
        List<User> list = new ArrayList<>(users.values());
        Collections.reverse(list);
        list.removeIf(u -> lastItem > 0 && u.id >= lastItem);
        JsonArray items = new JsonArray();
        JsonObject filters = new JsonObject();
        for (User u : list.subList(Math.min(page * perPage, list.size()), Math.min((page + 1) * perPage, list.size()))) {
            Object[] city = CITIES.getOrDefault(u.cityId, new Object[]{0, 0, "", "", ""});
            items.add(obj("id", u.id, "photo_id", u.id, "item_id", u.id, "avatar_100", avatar(u, 100), "avatar_180", avatar(u, 180),
                    "login", u.login, "name", u.name, "message", u.about, "sex", u.sex,
                    "age", Period.between(u.birth, LocalDate.now()).getYears(),
                    "state", sessions.containsValue(u.id) ? "online" : "offline",
                    "link", baseUrl + "/" + u.login + "/", "is_vip", "0", "city", city[2], "country", city[4]));
            if (u.cityId > 0 && !city[2].equals("")) filters.addProperty(String.valueOf(u.cityId), (String) city[2]);
        }
        return obj("gallery", items, "filters", filters, "page", page, "total", list.size());
    }

    private JsonObject settings(User u) {
        Object[] city = CITIES.getOrDefault(u.cityId, new Object[]{0, 0, "", "", ""});
        JsonObject settings = obj("name", u.name, "sex", u.sex, "birth", u.birth.toString(),
                "city_id", u.cityId, "region_id", city[0], "country_id", city[1]);
        for (Map.Entry<String, JsonElement> e : u.settings.entrySet()) settings.add(e.getKey(), e.getValue());
        return settings;
    }

    private JsonObject setSettings(User u, JsonObject p) {
        if (p.has("name") && (str(p, "name") == null || str(p, "name").trim().isEmpty())) {
            throw new ApiError(15, "Укажите имя", obj("name", "Укажите имя"));
        }
        if (p.has("name")) u.name = str(p, "name").trim();
        if (str(p, "sex") != null) u.sex = str(p, "sex");
        if (p.has("city_id")) u.cityId = num(p, "city_id", u.cityId);
        if (str(p, "birth") != null) u.birth = date(str(p, "birth"), u.birth);
        for (String key : new String[]{"in_search", "public_place", "hide_sex_on_money", "mute_tyndyn"}) {
            if (p.has(key)) u.settings.addProperty(key, bool(p, key));
        }
        if (p.has("metro_id")) u.settings.addProperty("metro_id", num(p, "metro_id", 0));
        if (str(p, "lang") != null) u.settings.addProperty("lang", str(p, "lang"));
        return settings(u);
    }

    /** The privacy flags (the in_search flag is the one settings/profile shows). */
    private JsonObject privacy(String endpoint, User u, JsonObject p) {
        if (endpoint.endsWith("#enable-user-in-search")) u.settings.addProperty("in_search", true);
        if (endpoint.endsWith("#set-settings")) {
            for (String key : new String[]{"in_search", "blur_photo"}) {
                if (p.has(key)) u.settings.addProperty(key, bool(p, key));
            }
        }
        return obj("in_search", u.settings.get("in_search"),
                "blur_photo", u.settings.has("blur_photo") ? u.settings.get("blur_photo") : new JsonPrimitive(false));
    }

    private JsonObject login(JsonObject p, Context context) {
        String login = str(p, "login") == null ? "" : str(p, "login").trim();
        if (login.isEmpty()) throw new ApiError(19, "Введите логин", obj("login", "Введите логин"));
        User found = null;
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login) || login.equalsIgnoreCase(u.email)) found = u;
        }
        if (found == null) throw new ApiError(19, "Пользователь не найден", obj("login", "Пользователь не найден"));
        if (!found.password.equals(str(p, "password"))) {
            throw new ApiError(19, "Неверный пароль", obj("password", "Неверный пароль"));
        }
        return openSession(found, context);
    }

    private JsonObject register(JsonObject p, Context context) {
        String name = str(p, "name") == null ? "" : str(p, "name").trim();
        String email = str(p, "email") == null || str(p, "email").trim().isEmpty() ? null : str(p, "email").trim();
        if (name.isEmpty()) throw new ApiError(15, "Укажите имя", obj("name", "Укажите имя"));
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(15, "Неверный e-mail", obj("email", "Неверный e-mail"));
        }
        for (User u : users.values()) {
            if (email != null && email.equalsIgnoreCase(u.email)) {
                throw new ApiError(15, "E-mail уже занят", obj("email", "E-mail уже занят", "email_dup", true));
            }
        }
        if (captchaRequired && !captchas.values().removeIf(c -> c.solved)) {
            Captcha c = newRound(new Captcha(hex(8)));
            captchas.put(c.uid, c);
            throw new ApiError(19, "Решите капчу", captchaData(c));
        }
        String password = hex(4);
        String login = email != null ? email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_]", "") : "";
        while (login.isEmpty() || findLogin(login) != null) login = (login.isEmpty() ? "user" : login) + (nextId + random.nextInt(1000));
        User u = addUser(login, password, name, email);
        if (str(p, "gender") != null) u.sex = str(p, "gender");
        if (p.has("birthday_year")) {
            u.birth = LocalDate.of(num(p, "birthday_year", 1995), num(p, "birthday_month", 1), num(p, "birthday_day", 1));
        }
        JsonObject auth = openSession(u, context);
        auth.addProperty("password", password);
        auth.addProperty("type", email != null ? "email" : "quick");
        return auth;
    }

    private JsonObject solve(JsonObject p) {
        Captcha c = captcha(p);
        String solution = str(p, "solution") == null ? "" : str(p, "solution").trim();
        if (c.solved || solution.equals(c.answer)) {
            c.solved = true;
            return obj("successful", true, "data", captchaData(c));
        }
        return obj("successful", false, "data", captchaData(newRound(c)));
    }

    // ---- state helpers ----

    User addUser(String login, String password, String name, String email) {
        if (findLogin(login) != null) throw new IllegalArgumentException("login taken: " + login);
        User u = new User();
        u.id = nextId++;
        u.login = login;
        u.password = password;
        u.name = name;
        u.email = email;
        u.muid = hex(8);
        users.put(u.id, u);
        return u;
    }

    User findLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login)) return u;
        }
        return null;
    }

    User user(String login) {
        User u = findLogin(login);
        if (u == null) throw new IllegalArgumentException("no user " + login);
        return u;
    }

    /** A new session for u; its credentials as the login answer gives them. */
    JsonObject openSession(User u, Context context) {
        String cookie = hex(16);
        sessions.put(cookie, u.id);
        if (context != null) {
            context.user = u;
            context.cookie = cookie;
            context.setCookies.add("mlsid=" + cookie);
            context.setCookies.add("muid=" + u.muid);
        }
        return obj("uid", String.valueOf(u.id), "cookie", cookie, "login", u.login, "muid", u.muid);
    }

    User me(Context context) {
        if (context.user == null) throw new ApiError(9, "Войдите на сайт", null);
        return context.user;
    }

    /** The user named by "login", or the signed-in one when it is absent, empty or "my" is true. */
    User target(JsonObject p, Context context) {
        String login = str(p, "login");
        if (login == null || login.isEmpty() || bool(p, "my")) return me(context);
        me(context);
        User u = findLogin(login);
        if (u == null) throw new ApiError(15, "Пользователь не найден", null);
        return u;
    }

    private Captcha captcha(JsonObject p) {
        Captcha c = captchas.get(str(p, "uid"));
        if (c == null) throw new ApiError(15, "Капча не найдена", null);
        return c;
    }

    private Captcha newRound(Captcha c) {
        c.answer = String.format("%04d", random.nextInt(10000));
        c.solved = false;
        c.round++;
        return c;
    }

    private JsonObject captchaData(Captcha c) {
        return obj("type", "image", "uid", c.uid,
                "captcha", obj("key", c.uid, "url", baseUrl + "/img/captcha/" + c.uid + ".png?round=" + c.round));
    }

    String avatar(User u, int size) {
        return baseUrl + "/img/avatar/" + u.id + "_" + size + ".png";
    }

    /** "avatar/<uid>_<size>" or "captcha/<uid>"; null when unknown. */
    byte[] picture(String name) {
        if (name.startsWith("chat/") || name.startsWith("sticker/")) return chat.picture(name);
        if (name.startsWith("photo/")) return profile.picture(name);
        if (name.startsWith("captcha/")) {
            Captcha c = captchas.get(name.substring(8));
            return c == null ? null : Png.digits(c.answer);
        }
        String[] parts = name.startsWith("avatar/") ? name.substring(7).split("_") : new String[0];
        try {
            User u = parts.length == 2 ? users.get(Long.parseLong(parts[0])) : null;
            return u == null ? null : Png.square(Math.min(Integer.parseInt(parts[1]), 540), u.login.hashCode());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    // ---- JSON helpers ----

    /** {k1: v1, k2: v2...}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null || v instanceof JsonNull) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key, int fallback) {
        try {
            return str(o, key) == null ? fallback : (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }

    /** yyyy-M-d (or yyyy-MM-dd HH:mm...); the old date when it doesn't parse. */
    static LocalDate date(String s, LocalDate fallback) {
        try {
            String[] ymd = s.trim().split("[- T]");
            // the profile settings send day-month-year
            if (ymd.length == 3 && ymd[2].length() == 4) ymd = new String[]{ymd[2], ymd[1], ymd[0]};
            return LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
