/*
 * The settings part of the backend stand-in: each user's e-mail (the confirmed one and one waiting
 * for confirmation), password, push and e-mail notification choices, and the account's deletion.
 * Every answer comes from this state and the request. Callers hold the lock on Backend.
 *
 * Endpoints ("method#action"; all need a session, else error 9):
 *   settings/email#get-settings               -> {old_email, old_email_status, old_email_error_text,
 *                                                 new_email, new_email_status, new_email_error_text}
 *                                                 (new: the one waiting for its letter's link, else the current one;
 *                                                 status 1 confirmed, 0 waiting)
 *   settings/email#set-settings {new_email}   -> the same; bad or taken address: 15 {new_email}
 *   settings/email#resend, registration#resend-registration-email
 *                                             -> {email, sent, email_service_domain, _name, _url, _android_app};
 *                                                 no address to confirm: 15
 *   settings/password {old_password, new_password}
 *                                             -> {changed}; wrong old one: 15 {old_password}, empty new one: 15 {new_password}
 *   settings/phone#info                       -> {allow_confirm_phone} (a phone can be attached)
 *   settings/delete {reason, reason_text?}    -> {deleted}; the user and all its sessions are gone
 *   settings/notify#get-push-settings {push_token}
 *   settings/notify#set-push-settings {push_action: subscribe|unsubscribe, push_token, push_*}
 *                                             -> {settings: {push_message ... push_revoked}}; no token: 15 (set);
 *                                                 a token sent is kept as the user's device's
 *   settings/notify#get-mail-settings         -> {email_status: {email, status, message}, settings: {notify_* , unsubscribed},
 *                                                 need_confirm_email}
 *   settings/notify#set-mail-settings {notify_*}, settings/notify#block-email {block_email}
 *                                             -> {settings: {notify_*, unsubscribed}}
 * Help (no session needed, except for the own requests and the photo confirmation):
 *   feedback {flags?}                         -> {ordered_services: [{service, title}], categories: [{category_id,
 *                                                 name, form, text, order, service, flags}]}; the photo
 *                                                 confirmation category only with the flag gesture_verification
 *   feedback#send {category_id, message?, uname?, email?, json_info?} (+ multipart part file_name)
 *                                             -> {feedback_id}; no message (a photo for the confirmation): 15;
 *                                                 without a session uname and a valid email are needed: 15
 *   feedback#my-feedback                      -> {feedback: [{feedback_id, category_name, message, assigned}]}
 *                                                 (empty without a session)
 *   feedback#close-feedback* {feedback_id}    -> {closed}
 *   feedback#photo-verify-list*               -> {photos: [{photo_url, tms, accepted}]}, newest first
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SettingsEndpoints implements Endpoints {

    /** Per user: the e-mail waiting for confirmation, the push and the e-mail notification choices. */
    static final class State {
        String pendingEmail;
        final JsonObject push = Backend.obj("push_message", "always", "push_sympathy", "always",
                "push_comment_photo", "always", "push_surprise", "always", "push_comment_diary", "never",
                "push_article", "never", "push_peoples", true, "push_visitors", true, "push_birthday", true,
                "push_site_gift", true, "push_site_bonus", true, "push_revoked", false);
        final JsonObject mail = Backend.obj("notify_message", "daily", "notify_sympathy", "daily",
                "notify_comment_photo", "daily", "notify_surprise", "daily", "notify_comment_diary", "never",
                "notify_article", "never", "notify_peoples", true, "notify_visitors", true, "notify_birthday", true,
                "notify_site_gift", true, "notify_site_bonus", true, "unsubscribed", false);
        String pushToken;
        String deleteReason;
        /** The photos sent for the photo confirmation: {photo_url, tms, accepted}. */
        final List<JsonObject> verifyPhotos = new ArrayList<>();
    }

    /** The help categories: {category_id, name, form, text, order, service, flags}, by service. */
    static final String[][] SERVICES = {{"profile", "Profile"}, {"payments", "Payments"}, {"other", "Other"}};
    static final Object[][] CATEGORIES = {
            {"10", "I cannot log in", "textarea", "Tell us what happens when you log in", "1", "profile", ""},
            {"83", "Confirm my photos", "photo", "Take a photo of yourself showing the gesture", "2", "profile", "is_photo_verify"},
            {"20", "A payment did not arrive", "textarea", "Tell us the date and the amount", "1", "payments", ""},
            {"77", "An idea for the site", "textarea", "We read every idea", "1", "other", ""}};

    /** Feedback sent: id, user id (0 without a session), category, message, sender's name and e-mail, file size. */
    final List<JsonObject> feedback = new ArrayList<>();
    private int nextFeedbackId = 1;

    private final Backend backend;
    final Map<Long, State> states = new HashMap<>();

    SettingsEndpoints(Backend backend) {
        this.backend = backend;
    }

    State state(long userId) {
        return states.computeIfAbsent(userId, id -> new State());
    }

    @Override
    public JsonObject answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "settings/email#get-settings": return email(backend.me(context));
            case "settings/email#set-settings": return setEmail(backend.me(context), Backend.str(p, "new_email"));
            case "settings/email#resend":
            case "registration#resend-registration-email": {
                Backend.User u = backend.me(context);
                String email = state(u.id).pendingEmail != null ? state(u.id).pendingEmail : u.email;
                if (email == null) throw new Backend.ApiError(15, "Нет адреса для подтверждения", null);
                // the mail service of the address, for the dialog's "open the mail" button
                String domain = email.substring(email.indexOf('@') + 1);
                // No letter is sent to the address in this stub, and sent is the literal true,
                // unlike the real backend, which mails a new confirmation link before reporting it
                // as sent.
                return Backend.obj("email", email, "sent", true, "email_service_domain", domain, "email_service_name", domain,
                        "email_service_url", "https://" + domain + "/", "email_service_android_app", new com.google.gson.JsonArray());
            }
            case "settings/password": return password(backend.me(context), p);
            case "settings/phone#info": return Backend.obj("allow_confirm_phone", backend.me(context) != null);
            case "settings/delete": return delete(backend.me(context), p, context);
            case "settings/notify#get-push-settings":
            case "settings/notify#set-push-settings": return push(endpoint, backend.me(context), p);
            case "settings/notify#get-mail-settings": return mail(backend.me(context));
            case "settings/notify#set-mail-settings":
            case "settings/notify#block-email": return setMail(endpoint, backend.me(context), p);
            case "feedback": return categories(p);
            case "feedback#send": return sendFeedback(p, context);
            case "feedback#my-feedback": {
                JsonArray mine = new JsonArray();
                for (JsonObject f : feedback) {
                    if (context.user != null && f.get("user_id").getAsLong() == context.user.id && !f.has("closed")) {
                        mine.add(Backend.obj("feedback_id", f.get("feedback_id").getAsString(), "category_name", f.get("category_name"),
                                "message", f.get("message"), "assigned", false));
                    }
                }
                return Backend.obj("feedback", mine);
            }
            case "feedback#close-feedback": {
                Backend.User u = backend.me(context);
                for (JsonObject f : feedback) {
                    if (f.get("feedback_id").getAsString().equals(Backend.str(p, "feedback_id")) && f.get("user_id").getAsLong() == u.id) {
                        f.addProperty("closed", true);
                        return Backend.obj("closed", true);
                    }
                }
                throw new Backend.ApiError(15, "Обращение не найдено", null);
            }
            case "feedback#photo-verify-list": {
                JsonArray photos = new JsonArray();
                for (JsonObject photo : state(backend.me(context).id).verifyPhotos) photos.add(photo);
                return Backend.obj("photos", photos);
            }
            default: return null;
        }
    }

    private JsonObject categories(JsonObject p) {
        boolean gesture = p.has("flags") && p.get("flags").toString().contains("gesture_verification");
        JsonArray services = new JsonArray(), categories = new JsonArray();
        for (String[] service : SERVICES) services.add(Backend.obj("service", service[0], "title", service[1]));
        for (Object[] c : CATEGORIES) {
            if (c[6].equals("is_photo_verify") && !gesture) continue;
            JsonArray flags = new JsonArray();
            if (!c[6].toString().isEmpty()) flags.add(c[6].toString());
            categories.add(Backend.obj("category_id", c[0], "name", c[1], "form", c[2], "text", c[3], "order", c[4],
                    "service", c[5], "flags", flags));
        }
        return Backend.obj("ordered_services", services, "categories", categories);
    }

    private JsonObject sendFeedback(JsonObject p, Backend.Context context) {
        Object[] category = null;
        for (Object[] c : CATEGORIES) if (c[0].equals(Backend.str(p, "category_id"))) category = c;
        if (category == null) throw new Backend.ApiError(15, "Нет такой категории", Backend.obj("category_id", "Нет такой категории"));
        byte[] file = ChatEndpoints.multipartFile(context.body, context.contentType);
        String message = Backend.str(p, "message");
        boolean photoVerify = category[6].equals("is_photo_verify");
        if (photoVerify ? file == null : message == null || message.trim().isEmpty()) {
            throw new Backend.ApiError(15, photoVerify ? "Прикрепите фото" : "Введите сообщение", null);
        }
        if (context.user == null) {
            if (Backend.str(p, "uname") == null || Backend.str(p, "uname").trim().isEmpty()) {
                throw new Backend.ApiError(15, "Введите имя", Backend.obj("uname", "Введите имя"));
            }
            if (Backend.str(p, "email") == null || !Backend.str(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Backend.ApiError(15, "Неверный e-mail", Backend.obj("email", "Неверный e-mail"));
            }
        }
        if (photoVerify) {
            if (context.user == null) throw new Backend.ApiError(9, "Войдите на сайт", null);
            // The photo_url recorded is the user's avatar at size 180, not the uploaded file, and
            // only the file's length reaches the feedback entry below, unlike the real backend,
            // which keeps the photo that was sent for review.
            state(context.user.id).verifyPhotos.add(0, Backend.obj("photo_url", backend.avatar(context.user, 180),
                    "tms", LocalDateTime.now(ChatEndpoints.MOSCOW).format(Backend.TIME), "accepted", null));
        }
        JsonObject entry = Backend.obj("feedback_id", nextFeedbackId++, "user_id", context.user == null ? 0 : context.user.id,
                "category_name", category[1], "message", message == null ? "" : message, "uname", Backend.str(p, "uname"),
                "email", Backend.str(p, "email"), "file_size", file == null ? 0 : file.length);
        feedback.add(entry);
        return Backend.obj("feedback_id", entry.get("feedback_id"));
    }

    private JsonObject email(Backend.User u) {
        String pending = state(u.id).pendingEmail;
        String current = u.email == null ? "" : u.email;
        // the new address is the one waiting for its letter's link, else the current one
        return Backend.obj("old_email", current, "old_email_status", u.email == null ? 0 : 1,
                "old_email_error_text", u.email == null ? "" : "Подтверждён",
                "new_email", pending != null ? pending : current, "new_email_status", pending == null && u.email != null ? 1 : 0,
                "new_email_error_text", pending != null ? "Ждёт подтверждения" : u.email == null ? "" : "Подтверждён");
    }

    private JsonObject setEmail(Backend.User u, String email) {
        email = email == null ? "" : email.trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Backend.ApiError(15, "Неверный e-mail", Backend.obj("new_email", "Неверный e-mail"));
        }
        for (Backend.User other : backend.users.values()) {
            if (other != u && email.equalsIgnoreCase(other.email)) {
                throw new Backend.ApiError(15, "E-mail уже занят", Backend.obj("new_email", "E-mail уже занят"));
            }
        }
        // Only the waiting address is recorded in this stub, and no confirmation letter goes out,
        // unlike the real backend, which mails a link to the new address to confirm it.
        state(u.id).pendingEmail = email;
        return email(u);
    }

    private JsonObject password(Backend.User u, JsonObject p) {
        if (!u.password.equals(Backend.str(p, "old_password"))) {
            throw new Backend.ApiError(15, "Неверный пароль", Backend.obj("old_password", "Неверный пароль"));
        }
        String password = Backend.str(p, "new_password");
        if (password == null || password.isEmpty()) {
            throw new Backend.ApiError(15, "Введите новый пароль", Backend.obj("new_password", "Введите новый пароль"));
        }
        u.password = password;
        return Backend.obj("changed", true);
    }

    private JsonObject delete(Backend.User u, JsonObject p, Backend.Context context) {
        String reason = Backend.str(p, "reason");
        if (reason == null || reason.isEmpty()) {
            throw new Backend.ApiError(15, "Укажите причину", Backend.obj("reason", "Укажите причину"));
        }
        state(u.id).deleteReason = reason + (Backend.str(p, "reason_text") == null ? "" : ": " + Backend.str(p, "reason_text"));
        backend.sessions.values().removeIf(id -> id == u.id);
        backend.users.remove(u.id);
        context.user = null;
        return Backend.obj("deleted", true);
    }

    private JsonObject push(String endpoint, Backend.User u, JsonObject p) {
        State s = state(u.id);
        // the token the app reads its settings with is its device's, kept as the set call keeps it
        if (Backend.str(p, "push_token") != null) s.pushToken = Backend.str(p, "push_token");
        if (endpoint.endsWith("#set-push-settings")) {
            if (Backend.str(p, "push_token") == null) throw new Backend.ApiError(15, "Нет токена", Backend.obj("push_token", "Нет токена"));
            s.push.addProperty("push_revoked", "unsubscribe".equals(Backend.str(p, "push_action")));
            copy(p, s.push);
        }
        return Backend.obj("settings", s.push);
    }

    private JsonObject mail(Backend.User u) {
        State s = state(u.id);
        String address = s.pendingEmail != null ? s.pendingEmail : u.email;
        JsonObject status = Backend.obj("email", address == null ? "" : address,
                "status", u.email == null ? "0" : "1", "message", u.email == null ? "Подтвердите e-mail" : "E-mail подтверждён");
        return Backend.obj("email_status", status, "settings", s.mail, "need_confirm_email", u.email == null);
    }

    private JsonObject setMail(String endpoint, Backend.User u, JsonObject p) {
        State s = state(u.id);
        if (endpoint.endsWith("#block-email")) {
            s.mail.addProperty("unsubscribed", Backend.bool(p, "block_email"));
        } else {
            copy(p, s.mail);
        }
        return Backend.obj("settings", s.mail);
    }

    /** The request's values for the keys the settings hold, each kept as the settings' type. */
    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : to.deepCopy().entrySet()) {
            if (!from.has(e.getKey()) || e.getKey().equals("push_revoked") || e.getKey().equals("unsubscribed")) continue;
            if (e.getValue().getAsJsonPrimitive().isBoolean()) {
                to.addProperty(e.getKey(), Backend.bool(from, e.getKey()));
            } else {
                to.addProperty(e.getKey(), Backend.str(from, e.getKey()));
            }
        }
    }
}
