/*
 * The backend stand-in's login and registration endpoints (native screens). State is kept
 * here, keyed by user id: the registration stage, the phone being confirmed and its code, password
 * restore requests, linked social accounts (uploaded photos are the profile's, ProfileEndpoints; the
 * e-mail settings the settings group's).
 *
 * Endpoints ("method#action"; * = needs a session, else error 9):
 *   registration#get-phone-info          -> {allow_phone, phone_prefix, muid?, need_confirm_by_phone?}
 *   registration#submit-stage* {stage_name, code?, gender?, birthday?, city_id?, new_email?, next_stage?}
 *                                        -> {stage: the next stage}; 15 on a wrong code or e-mail ({new_email})
 *   registration#get-confirmation-form*  -> {gender, gender_trust, birthday, country_id, region_id, city_id, geo_names}
 *   registration#set-confirmation-form* {gender, birthday, city_id}  -> {}; 15 without a sex
 *   settings/phone#get-settings*         -> {phone, phone_new, phone_confirmed, resend, type, code_length, prefix_example, phone_example}
 *   settings/phone#set-settings* {phone, force?} -> a code is issued: {phone, phone_new, resend, type, code_length};
 *                                           15 on a bad number; 15 with {need_force} when another user holds it
 *   settings/phone#code-confirm* {code}  -> {phone}; 15 on a wrong code
 *   settings/profile#set-username* {name} -> {name}; 15 without one
 *   login#password-restore {email_or_login} -> {email}; 15 when no user has it
 *   registration#oauth {service, access_token, data{user_id, email, name}}
 *                                        -> {uid, cookie, login, muid, new}; 15 with {name} when none is given
 *   info/geo/country, info/geo/region {country}, info/geo/city {region} -> the stand-in's places
 *   util#location-to-city-id {lat, lon}  -> the nearest city: {city_id, region_id, country_id, city_name, country_name}
 *   util#get-total-user-count            -> {total_users}
 */
package server;

import static server.Backend.bool;
import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class LoginEndpoints implements Endpoints {

    /** city_id -> latitude, longitude. */
    private static final Map<Integer, double[]> PLACES = Map.of(1, new double[]{55.7558, 37.6173}, 2, new double[]{59.9386, 30.3141});

    static final class Registration {
        String stage = "activation_method";
        /** Whether the user gave the sex and birthday yet (a new user's are not known). */
        boolean aboutKnown;
        String phone, pendingPhone, code;
        long codeSentAt;
        boolean phoneConfirmed;
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    final Map<Long, Registration> registrations = new HashMap<>();
    final Map<Long, String> restoreRequests = new HashMap<>();
    /** "service:user_id" of a social account -> the user id it signs in. */
    final Map<String, Long> socialAccounts = new HashMap<>();
    boolean phasedRegistration = true;

    LoginEndpoints(Backend backend) {
        this.backend = backend;
    }

    Registration registration(Backend.User u) {
        return registrations.computeIfAbsent(u.id, id -> new Registration());
    }

    @Override
    public JsonObject answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "registration#get-phone-info": return phoneInfo(context);
            case "registration#submit-stage": return submitStage(backend.me(context), p);
            case "registration#get-confirmation-form": return confirmationForm(backend.me(context));
            case "registration#set-confirmation-form":
                setPlaceAndBirth(backend.me(context), p);
                return new JsonObject();
            case "settings/phone#get-settings": return phoneSettings(backend.me(context));
            case "settings/phone#set-settings": return sendCode(backend.me(context), p);
            case "settings/phone#code-confirm": return confirmCode(backend.me(context), p);
            case "settings/profile#set-username": return setName(backend.me(context), p);
            case "login#password-restore": return restorePassword(p);
            case "registration#oauth": return oauth(p, context);
            case "info/geo/country": return geo("country", null, 0);
            case "info/geo/region": return geo("region", "country", num(p, "country", 0));
            case "info/geo/city": return geo("city", "region", num(p, "region", 0));
            case "util#location-to-city-id": return nearestCity(p);
            case "util#get-total-user-count": return obj("total_users", String.valueOf(backend.users.size()));
            default: return null;
        }
    }

    private JsonObject phoneInfo(Backend.Context context) {
        JsonObject info = obj("allow_phone", phasedRegistration, "phone_prefix", "+7");
        if (context.user != null) {
            info.addProperty("muid", context.user.muid);
            if (!registration(context.user).phoneConfirmed) info.addProperty("need_confirm_by_phone", true);
        }
        return info;
    }

    /** The registration in phases: each stage's values are checked and kept, and the next stage given. */
    private JsonObject submitStage(Backend.User u, JsonObject p) {
        Registration r = registration(u);
        String stage = str(p, "stage_name") == null ? "" : str(p, "stage_name");
        switch (stage) {
            case "activation_method":
                r.stage = "activate_telegram".equals(str(p, "next_stage")) ? "activate_telegram" : "activate_phone";
                break;
            case "activate_telegram":
            case "code":
                confirmCode(u, obj("code", stage.equals("code") ? str(p, "code") : r.code));
                r.stage = "date_city";
                break;
            case "date_city":
                setPlaceAndBirth(u, p);
                r.stage = "email";
                break;
            case "email":
                String email = str(p, "new_email") == null ? "" : str(p, "new_email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Backend.ApiError(15, "Неверный e-mail", obj("new_email", "Неверный e-mail"));
                }
                for (Backend.User other : backend.users.values()) {
                    if (other != u && email.equalsIgnoreCase(other.email)) {
                        throw new Backend.ApiError(15, "E-mail уже занят", obj("new_email", "E-mail уже занят"));
                    }
                }
                u.email = email;
                r.stage = "photo";
                break;
            default:
                throw new Backend.ApiError(15, "Неизвестный этап " + stage, null);
        }
        return obj("stage", r.stage);
    }

    private JsonObject confirmationForm(Backend.User u) {
        Object[] city = Backend.CITIES.getOrDefault(u.cityId, new Object[]{0, 0, "", "", ""});
        boolean known = !registrations.containsKey(u.id) || registrations.get(u.id).aboutKnown;
        return obj("gender", known ? u.sex : null, "gender_trust", false, "birthday", known ? u.birth.toString() : null,
                "country_id", city[1], "region_id", city[0], "city_id", u.cityId,
                "geo_names", obj("country_id", city[1], "country_name", city[4], "region_id", city[0], "region_name", city[3],
                        "city_id", u.cityId, "city_name", city[2]));
    }

    private void setPlaceAndBirth(Backend.User u, JsonObject p) {
        if (str(p, "gender") == null || str(p, "gender").isEmpty()) {
            throw new Backend.ApiError(15, "Укажите пол", obj("gender", "Укажите пол"));
        }
        u.sex = str(p, "gender");
        if (str(p, "birthday") != null) u.birth = Backend.date(str(p, "birthday"), u.birth);
        registration(u).aboutKnown = true;
        if (Backend.CITIES.containsKey(num(p, "city_id", 0))) u.cityId = num(p, "city_id", 0);
    }

    private JsonObject phoneSettings(Backend.User u) {
        Registration r = registration(u);
        long left = r.pendingPhone == null ? 0 : Math.max(0, 60 - (System.currentTimeMillis() - r.codeSentAt) / 1000);
        return obj("phone", r.phone, "phone_new", r.pendingPhone, "phone_confirmed", r.phoneConfirmed, "resend", left,
                "type", "sms", "code_length", 4, "prefix_example", "+7", "phone_example", "+79001234567");
    }

    private JsonObject sendCode(Backend.User u, JsonObject p) {
        String phone = str(p, "phone") == null ? "" : str(p, "phone").replaceAll("[\\s()-]", "");
        if (!phone.matches("\\+?\\d{10,15}")) throw new Backend.ApiError(15, "Неверный номер телефона", null);
        if (!phone.startsWith("+")) phone = "+" + phone;
        for (Map.Entry<Long, Registration> other : registrations.entrySet()) {
            if (other.getKey() != u.id && phone.equals(other.getValue().phone) && !bool(p, "force")) {
                throw new Backend.ApiError(15, "Этот номер уже привязан к другой анкете", obj("need_force", true));
            }
        }
        Registration r = registration(u);
        r.pendingPhone = phone;
        r.code = String.format("%04d", random.nextInt(10000));
        r.codeSentAt = System.currentTimeMillis();
        return obj("phone", phone, "phone_new", phone, "resend", 60, "type", "sms", "code_length", 4);
    }

    private JsonObject confirmCode(Backend.User u, JsonObject p) {
        Registration r = registration(u);
        if (r.code == null || !r.code.equals(str(p, "code"))) throw new Backend.ApiError(15, "Неверный код", null);
        r.phone = r.pendingPhone;
        r.pendingPhone = null;
        r.code = null;
        r.phoneConfirmed = true;
        return obj("phone", r.phone);
    }

    private JsonObject setName(Backend.User u, JsonObject p) {
        String name = str(p, "name") == null ? "" : str(p, "name").trim();
        if (name.isEmpty()) throw new Backend.ApiError(15, "Укажите имя", obj("name", "Укажите имя"));
        u.name = name;
        return obj("name", name);
    }

    private JsonObject restorePassword(JsonObject p) {
        String key = str(p, "email_or_login") == null ? "" : str(p, "email_or_login").trim();
        for (Backend.User u : backend.users.values()) {
            if (u.login.equalsIgnoreCase(key) || key.equalsIgnoreCase(u.email)) {
                restoreRequests.put(u.id, String.format("%08x", random.nextInt()));
                return obj("email", u.email);
            }
        }
        throw new Backend.ApiError(15, "Пользователь не найден", null);
    }

    /** A social login: a linked account signs its user in, an unknown one registers a new user. */
    private JsonObject oauth(JsonObject p, Backend.Context context) {
        String service = str(p, "service");
        JsonObject data = p.has("data") && p.get("data").isJsonObject() ? p.getAsJsonObject("data") : new JsonObject();
        String userId = str(data, "user_id"), name = str(data, "name"), email = str(data, "email");
        if (userId == null || service == null) throw new Backend.ApiError(15, "Нет данных аккаунта", null);
        Long linked = socialAccounts.get(service + ":" + userId);
        boolean isNew = linked == null;
        Backend.User u;
        if (isNew) {
            if (name == null || name.trim().isEmpty()) throw new Backend.ApiError(15, "Укажите имя", obj("name", "Укажите имя"));
            String login = (email == null ? service + userId : email.substring(0, email.indexOf('@'))).replaceAll("[^A-Za-z0-9_]", "");
            while (backend.findLogin(login) != null) login = login + random.nextInt(10);
            u = backend.addUser(login, String.format("%08x", random.nextInt()), name.trim(), email);
            socialAccounts.put(service + ":" + userId, u.id);
        } else {
            u = backend.users.get(linked);
        }
        JsonObject auth = backend.openSession(u, context);
        auth.addProperty("new", isNew);
        return auth;
    }

    /** The places of the stand-in (Backend.CITIES), as the geo lists give them. */
    private JsonObject geo(String kind, String parentKind, int parent) {
        Map<Integer, JsonObject> items = new LinkedHashMap<>();
        for (Map.Entry<Integer, Object[]> c : Backend.CITIES.entrySet()) {
            Object[] v = c.getValue();
            int regionId = (Integer) v[0], countryId = (Integer) v[1];
            if ("country".equals(kind)) {
                items.put(countryId, obj("countryId", countryId, "name", v[4]));
            } else if ("region".equals(kind) && countryId == parent) {
                items.put(regionId, obj("id", regionId, "name", v[3], "countryId", countryId));
            } else if ("city".equals(kind) && regionId == parent) {
                items.put(c.getKey(), obj("cityId", c.getKey(), "name", v[2], "countryId", countryId));
            }
        }
        JsonArray list = new JsonArray();
        items.values().forEach(list::add);
        return obj(kind, list, kind + "_top", new JsonArray());
    }

    private JsonObject nearestCity(JsonObject p) {
        double lat = Double.parseDouble(str(p, "lat")), lon = Double.parseDouble(str(p, "lon"));
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<Integer, double[]> place : PLACES.entrySet()) {
            double d = Math.hypot(place.getValue()[0] - lat, place.getValue()[1] - lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = place.getKey();
            }
        }
        Object[] city = Backend.CITIES.get(best);
        return obj("city_id", best, "region_id", city[0], "country_id", city[1], "city_name", city[2], "country_name", city[4]);
    }
}
