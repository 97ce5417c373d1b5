/*
 * The profile screens' endpoints of the backend stand-in: a user's profile blocks, status,
 * contacts and interests, photos (albums, likes, comments, hidden photos), favourites, the block
 * list, sympathies and abuse reports. State per user id, answers computed from it and the request.
 *
 * Endpoints ("method#action"; all need a session, else error 9):
 *   user/profile (adds to Backend's answer)  profile.{target, interest_ages, target_description, in_wedding,
 *                                             money, type, about-sex and property fields, map_url and location of
 *                                             the city}, mood {title, diary_id},
 *                                             whitelisted_interests_list, sympathy (sended / mutual), surprises
 *                                             {id: gift} of the gifts the pay area gave (the sender hidden from
 *                                             others for an only_user gift)
 *   user/info (adds)                          interest, interest_age, avatar* of the avatar photo, is_favorite, is_blocked
 *   user/profile#status-update {login, status} -> {id};  #status-delete {id, login}
 *   user/profile#save-znakomstva, #save-type, #save-aboutsex, #save-property {...} -> {}  (own profile only)
 *   user/profile#surprise-delete / #surprise-delete-text {id} (own gifts)
 *   user/profile#get-contacts {login}        -> {contacts: {vk|ok|fb|mr|in|tw: {contact_id, contact_value}}}
 *   user/profile#set-contact-value {contact_type, contact_value} (empty removes)
 *   user/profile#get-interests {login}       -> {interests: [{interest_id, interest_type, interest}]}
 *   user/profile#save-interest {interests: [names]}; info/attrs#get-whitelisted-interests -> {interests: [...]}
 *   user/photos {login}                      -> {photos: [...], hide_big_photo}  (hidden album: owner and watchers only)
 *   user/photos#get-albums {login}           -> {albums: [{album_id, album_name, is_others}]} (ids are numbers, the
 *                                             hidden album's is "hidden", as the oldest photos list reads them)
 *   user/photos#create-album {login, name} -> {album_id};  #rename-album {login, album_id, name};
 *   #remove-album {login, album_id} (not the main or hidden album; its photos go to the main one)
 *   user/photos#upload-photo, #upload-photo-by-url {album_id, description, block_comments, block_rate, set_default}
 *                                             -> {photo_id, is_avatar, avatar_180}
 *   user/photos#remove-photo {photo_id}      -> {avatar_180?};  user/photo#set-as-avatar {photo_id}
 *   user/photo#edit-photo {photo_id, description, block_comments, block_rate} (album_id: the photo's own);  user/photo#ilike / #idislike {photo_id} -> {likes_count}
 *   user/photo#whos-like {photo_id, last_tms?} -> {likes: [users]} (newest first, 20 a page before last_tms);  user/photo#abuse {photo_id, abuse_cause_id, text}
 *   comments {object_id}                     -> {comments: {comments: {parent_id or 0: {id: comment}}}};  comments#comment-add {object_id, text}
 *   user/photos#hidden-contacts              -> {contacts: [...]} (watchers, favourites, sympathies; is_friend: may watch);  #hidden-who-can-watch-add / -del {login}
 *   user/photos#hidden-is-can-watch {login}  -> {watch}
 *   (favorites#add / #del, blocked#add / #del and sympathy#send are MainEndpoints': the favourites and
 *   blocked sets here are its lists, the sympathies its likes)
 *   feedback#abuse-user {login, cause_id, message} -> {}
 *   Errors: 15 with a field message (not found, not yours, empty text, already reported).
 * Pictures: /img/photo/<photo_id>_<size>.png.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Backend.bool;
import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

class ProfileEndpoints implements Endpoints {

    /** The interests a profile may list: id, name, sub-interests (id, name). */
    static final Object[][] INTERESTS = {
            {1, "Спорт", new Object[][]{{11, "Футбол"}, {12, "Теннис"}, {13, "Бег"}}},
            {2, "Музыка", new Object[][]{{21, "Рок"}, {22, "Джаз"}}},
            {3, "Путешествия", null},
            {4, "Кино", null}};
    static final String[] CONTACTS = {"vk", "ok", "fb", "mr", "in", "tw"};
    /** The option codes that save-type sends as "code=on" keys, by the profile list they go to. */
    static final Map<String, List<String>> TYPE_LISTS = Map.of(
            "bodyart", List.of("tattoo", "piercing", "bodyart_none"),
            "hair_other", List.of("body_hair_none", "body_hair_some"),
            "lang", List.of("ru", "en"));
    static final String[] HABITS = {"smoking", "gambling", "drug", "drink"};
    static final String[] TYPE_FIELDS = {"constitution", "height", "weight", "hair", "eye_color", "optics", "dreamtime",
            "religion", "sociotype", "language_edit", "appearance", "profession", "education", "have_baby", "baby_count",
            "partner_children", "willing_children", "income", "habitation"};

    static final class Photo {
        long id, owner;
        String albumId, description = "";
        boolean blockComments, blockRate;
        final Set<Long> likes = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
        final Set<Long> abuses = new LinkedHashSet<>();
    }

    static final class State {
        String status;
        long statusId;
        final JsonObject fields = new JsonObject();
        final List<String> acquaintance = new ArrayList<>();
        String interestAges = "";
        final Map<String, String> contacts = new LinkedHashMap<>();
        final List<String> interests = new ArrayList<>();
        final Map<String, String> albums = new LinkedHashMap<>();
        final List<Photo> photos = new ArrayList<>();
        long avatarPhoto;
        /** The main area's favourites and blocked lists of the user (one state for both areas). */
        Set<Long> favorites, blocked;
        final Set<Long> watchers = new LinkedHashSet<>();
        final List<JsonObject> abuses = new ArrayList<>();
    }

    private final Backend backend;
    final Map<Long, State> states = new HashMap<>();
    private long nextId = 1000;
    private long nextAlbumId = 1;

    ProfileEndpoints(Backend backend) {
        this.backend = backend;
    }

    State state(Backend.User u) {
        return states.computeIfAbsent(u.id, id -> {
            State s = new State();
            s.favorites = backend.main.favorites.computeIfAbsent(id, k -> new LinkedHashSet<>());
            s.blocked = backend.main.blocked.computeIfAbsent(id, k -> new LinkedHashSet<>());
            s.albums.put(String.valueOf(nextAlbumId++), "Основной");
            s.albums.put("hidden", "Скрытые");
            return s;
        });
    }

    @Override
    public JsonObject answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "user/profile#status-update": return statusUpdate(p, context);
            case "user/profile#status-delete":
                own(p, context).status = null;
                return new JsonObject();
            case "user/profile#save-znakomstva": return saveDating(own(p, context), p);
            case "user/profile#save-type": return saveType(own(p, context), p);
            case "user/profile#save-aboutsex": return saveAboutSex(own(p, context), p);
            case "user/profile#save-property": return saveProperty(own(p, context), p);
            case "user/profile#get-contacts": return contacts(backend.target(p, context));
            case "user/profile#surprise-delete":
            case "user/profile#surprise-delete-text": {
                own(p, context);
                JsonObject gift = receivedGift(backend.me(context), num(p, "id", 0));
                if (endpoint.endsWith("-text")) gift.addProperty("text", "");
                else backend.pay.gifts.get(backend.me(context).id).remove(gift);
                return new JsonObject();
            }
            case "user/profile#set-contact-value": return setContact(own(p, context), p);
            case "user/profile#get-interests": return interests(backend.target(p, context));
            case "user/profile#save-interest": return saveInterests(own(p, context), p);
            case "info/attrs#get-whitelisted-interests": return obj("interests", catalog());
            case "user/photos": return photos(backend.target(p, context), backend.me(context));
            case "user/photos#get-albums": return albums(backend.target(p, context));
            case "user/photos#create-album": return createAlbum(own(p, context), p);
            case "user/photos#rename-album": return renameAlbum(own(p, context), p);
            case "user/photos#remove-album": return removeAlbum(own(p, context), p);
            case "user/photos#upload-photo":
            case "user/photos#upload-photo-by-url": return upload(backend.me(context), p);
            case "user/photos#remove-photo": return removePhoto(backend.me(context), p);
            case "user/photo#set-as-avatar": return setAvatar(backend.me(context), p);
            case "user/photo#edit-photo": return editPhoto(backend.me(context), p);
            case "user/photo#ilike":
            case "user/photo#idislike": return like(backend.me(context), p, endpoint.endsWith("ilike"));
            case "user/photo#whos-like": return whoLiked(backend.me(context), p);
            case "user/photo#abuse": return photoAbuse(backend.me(context), p);
            case "comments": return comments(backend.me(context), p);
            case "comments#comment-add": return addComment(backend.me(context), p);
            case "user/photos#hidden-contacts": return hiddenContacts(backend.me(context));
            case "user/photos#hidden-who-can-watch-add":
            case "user/photos#hidden-who-can-watch-del": return watcher(backend.me(context), p, endpoint.endsWith("-add"));
            case "user/photos#hidden-is-can-watch": {
                Backend.User owner = other(p, context);
                return obj("watch", state(owner).watchers.contains(backend.me(context).id));
            }
            case "feedback#abuse-user": return userAbuse(backend.me(context), other(p, context), p);
            default: return null;
        }
    }

    // ---- Backend's user/info and user/profile ----

    @Override
    public void addUserInfo(Backend.User u, JsonObject info, Backend.Context context) {
        State s = state(u);
        JsonArray interest = new JsonArray();
        s.acquaintance.forEach(interest::add);
        info.add("interest", interest);
        info.addProperty("interest_age", s.interestAges);
        Photo avatar = photo(s.avatarPhoto);
        if (avatar != null) {
            info.addProperty("avatar", avatar.id);
            for (int size : new int[]{100, 180, 540}) info.addProperty("avatar_" + size, url(avatar, size));
        }
        info.addProperty("photos_count", s.photos.size());
        if (context.user != null && context.user != u) {
            info.addProperty("is_favorite", state(context.user).favorites.contains(u.id));
            info.addProperty("is_blocked", state(context.user).blocked.contains(u.id));
        }
    }

    @Override
    public void addProfile(Backend.User u, JsonObject answer, Backend.Context context) {
        State s = state(u);
        JsonObject profile = answer.getAsJsonObject("profile");
        for (Map.Entry<String, JsonElement> field : s.fields.entrySet()) profile.add(field.getKey(), field.getValue());
        // where the user is: the city's map and its point
        double[] point = u.cityId == 2 ? new double[]{59.94, 30.31} : new double[]{55.75, 37.62};
        profile.addProperty("map_url", backend.baseUrl + "/img/map/" + u.cityId + ".png");
        JsonArray location = new JsonArray();
        location.add(point[0]);
        location.add(point[1]);
        profile.add("location", location);
        if (s.status != null) answer.add("mood", obj("title", s.status, "diary_id", String.valueOf(s.statusId)));
        JsonObject surprises = new JsonObject();
        for (JsonObject gift : backend.pay.gifts.getOrDefault(u.id, List.of())) {
            if (!gift.has("id")) gift.addProperty("id", nextId++);
            Backend.User from = backend.findLogin(str(gift, "from"));
            boolean shown = from != null && (!bool(gift, "only_user") || context.user == u);
            JsonObject info = shown ? backend.userInfo(from, new Backend.Context(null)) : new JsonObject();
            // The gift's state is always an empty array and moderated is always true. The sender's
            // city, age and avatar are read from a fresh user/info built without a session.
            surprises.add(str(gift, "id"), obj("surl", backend.baseUrl + "/img/gift/" + str(gift, "surprise_id") + ".png",
                    "message", str(gift, "text"), "only_user", bool(gift, "only_user"), "place_city_name", str(info, "city"),
                    "age", info.get("age"), "login", shown ? from.login : null, "avatar_180", str(info, "avatar_180"),
                    "name", shown ? from.name : null, "sex", shown ? from.sex : null, "state", new JsonArray(), "moderated", true));
        }
        if (surprises.size() > 0) answer.add("surprises", surprises);
        JsonArray whitelisted = new JsonArray();
        for (String name : s.interests) whitelisted.add(obj("whitelist_id", interestId(name), "interest", name));
        answer.add("whitelisted_interests_list", whitelisted);
        Backend.User viewer = context.user;
        if (viewer != null && viewer != u && backend.main.liked(viewer).contains(u.id)) {
            answer.addProperty("sympathy", backend.main.liked(u).contains(viewer.id) ? "mutual" : "sended");
        }
    }

    // ---- profile blocks ----

    /** The signed-in user, who may only change the own profile (a login, when sent, must be theirs). */
    private State own(JsonObject p, Backend.Context context) {
        Backend.User me = backend.me(context);
        String login = str(p, "login");
        if (login != null && !login.isEmpty() && !login.equalsIgnoreCase(me.login)) {
            throw new Backend.ApiError(15, "Это не ваша анкета", obj("login", "Это не ваша анкета"));
        }
        return state(me);
    }

    private Backend.User other(JsonObject p, Backend.Context context) {
        backend.me(context);
        Backend.User u = backend.findLogin(str(p, "login") == null ? "" : str(p, "login"));
        if (u == null) throw new Backend.ApiError(15, "Пользователь не найден", obj("login", "Пользователь не найден"));
        return u;
    }

    private JsonObject statusUpdate(JsonObject p, Backend.Context context) {
        State s = own(p, context);
        String status = str(p, "status") == null ? "" : str(p, "status").trim();
        if (status.isEmpty()) throw new Backend.ApiError(15, "Напишите статус", obj("status", "Напишите статус"));
        s.status = status;
        s.statusId = nextId++;
        return obj("id", String.valueOf(s.statusId));
    }

    /** The "name_code=on" keys of a form, in their order. */
    private static JsonArray codes(JsonObject p, String name) {
        JsonArray codes = new JsonArray();
        for (String key : p.keySet()) {
            if (key.startsWith(name + "_") && "on".equals(str(p, key))) codes.add(key.substring(name.length() + 1));
        }
        return codes;
    }

    private JsonObject saveDating(State s, JsonObject p) {
        JsonArray acquaintance = codes(p, "interest");
        if (acquaintance.size() == 0) {
            throw new Backend.ApiError(15, "Выберите, с кем познакомиться", obj("interest", "Выберите, с кем познакомиться"));
        }
        s.acquaintance.clear();
        acquaintance.forEach(code -> s.acquaintance.add(code.getAsString()));
        List<String> ages = new ArrayList<>();
        codes(p, "interest_ages").forEach(code -> ages.add(code.getAsString()));
        s.interestAges = String.join(",", ages);
        s.fields.add("target", codes(p, "target"));
        for (String key : new String[]{"target_description", "in_wedding", "money"}) {
            s.fields.addProperty(key, str(p, key) == null ? "" : str(p, key));
        }
        return new JsonObject();
    }

    private JsonObject saveType(State s, JsonObject p) {
        for (String key : TYPE_FIELDS) {
            if (p.has(key)) s.fields.addProperty(key, str(p, key));
        }
        for (Map.Entry<String, List<String>> list : TYPE_LISTS.entrySet()) {
            JsonArray chosen = new JsonArray();
            for (String code : list.getValue()) if ("on".equals(str(p, code))) chosen.add(code);
            s.fields.add(list.getKey(), chosen);
        }
        for (String habit : HABITS) {
            if (p.has(habit)) s.fields.addProperty(habit, "on".equals(str(p, habit)) ? habit : "");
        }
        return new JsonObject();
    }

    private JsonObject saveAboutSex(State s, JsonObject p) {
        for (String key : new String[]{"orientation", "sex_frequently", "excite_edit"}) {
            if (p.has(key)) s.fields.addProperty(key, str(p, key).trim());
        }
        s.fields.addProperty("hiv", "on".equals(str(p, "hiv")));
        return new JsonObject();
    }

    private JsonObject saveProperty(State s, JsonObject p) {
        s.fields.add("property", codes(p, "property"));
        s.fields.add("animals", codes(p, "animals"));
        for (String key : new String[]{"property_edit", "animal_edit"}) {
            s.fields.addProperty(key, str(p, key) == null ? "" : str(p, key));
        }
        s.fields.addProperty("car_have_firm", num(p, "car_have_firm", 0));
        s.fields.addProperty("car_have_model", num(p, "car_have_model", 0));
        return new JsonObject();
    }

    /** A gift the user got (the pay area keeps them), by the id user/profile gave it. */
    private JsonObject receivedGift(Backend.User me, long id) {
        for (JsonObject gift : backend.pay.gifts.getOrDefault(me.id, List.of())) {
            if (gift.has("id") && gift.get("id").getAsLong() == id) return gift;
        }
        throw new Backend.ApiError(15, "Подарок не найден", obj("id", "Подарок не найден"));
    }

    private JsonObject contacts(Backend.User u) {
        JsonObject contacts = new JsonObject();
        State s = state(u);
        for (int i = 0; i < CONTACTS.length; i++) {
            String value = s.contacts.get(CONTACTS[i]);
            if (value != null) contacts.add(CONTACTS[i], obj("contact_id", i + 1, "contact_value", value));
        }
        return obj("contacts", contacts);
    }

    private JsonObject setContact(State s, JsonObject p) {
        String type = str(p, "contact_type");
        if (!Arrays.asList(CONTACTS).contains(type)) {
            throw new Backend.ApiError(15, "Неизвестный контакт", obj("contact_type", "Неизвестный контакт"));
        }
        String value = str(p, "contact_value") == null ? "" : str(p, "contact_value").trim();
        if (value.isEmpty()) s.contacts.remove(type); else s.contacts.put(type, value);
        return new JsonObject();
    }

    private static JsonArray catalog() {
        JsonArray list = new JsonArray();
        for (Object[] interest : INTERESTS) {
            JsonObject item = obj("id", interest[0], "interest_name", interest[1], "interest_type", "whitelist");
            if (interest[2] != null) {
                JsonArray subs = new JsonArray();
                for (Object[] sub : (Object[][]) interest[2]) {
                    subs.add(obj("id", sub[0], "interest_name", sub[1], "interest_type", "whitelist"));
                }
                item.add("subinterests", subs);
            }
            list.add(item);
        }
        return list;
    }

    /** The catalog id of an interest or sub-interest name; 0 for one not in it. */
    private static int interestId(String name) {
        for (Object[] interest : INTERESTS) {
            if (interest[1].equals(name)) return (Integer) interest[0];
            for (Object[] sub : interest[2] == null ? new Object[0][] : (Object[][]) interest[2]) {
                if (sub[1].equals(name)) return (Integer) sub[0];
            }
        }
        return 0;
    }

    private JsonObject interests(Backend.User u) {
        JsonArray list = new JsonArray();
        for (String name : state(u).interests) {
            list.add(obj("interest_id", interestId(name), "interest_type", "whitelist", "interest", name));
        }
        return obj("interests", list);
    }

    private JsonObject saveInterests(State s, JsonObject p) {
        List<String> chosen = new ArrayList<>();
        JsonArray names = p.has("interests") && p.get("interests").isJsonArray() ? p.getAsJsonArray("interests") : new JsonArray();
        for (JsonElement element : names) {
            String name = element.getAsString();
            if (name.trim().isEmpty()) continue;
            if (interestId(name.trim()) == 0) {
                throw new Backend.ApiError(15, "Нет такого интереса: " + name, obj("interests", "Нет такого интереса: " + name));
            }
            if (!chosen.contains(name.trim())) chosen.add(name.trim());
        }
        s.interests.clear();
        s.interests.addAll(chosen);
        return new JsonObject();
    }

    // ---- photos ----

    Photo photo(long id) {
        for (State s : states.values()) {
            for (Photo photo : s.photos) if (photo.id == id) return photo;
        }
        return null;
    }

    private Photo photo(JsonObject p) {
        Photo photo = photo(num(p, "photo_id", 0));
        if (photo == null) throw new Backend.ApiError(15, "Фото не найдено", obj("photo_id", "Фото не найдено"));
        return photo;
    }

    Photo ownPhoto(Backend.User me, JsonObject p) {
        Photo photo = photo(p);
        if (photo.owner != me.id) throw new Backend.ApiError(15, "Это не ваше фото", obj("photo_id", "Это не ваше фото"));
        return photo;
    }

    private String url(Photo photo, int size) {
        return backend.baseUrl + "/img/photo/" + photo.id + "_" + size + ".png";
    }

    private boolean mayWatch(State owner, Photo photo, Backend.User viewer) {
        return !photo.albumId.startsWith("hidden") || photo.owner == viewer.id || owner.watchers.contains(viewer.id);
    }

    private JsonObject photoJson(State s, Photo photo, Backend.User viewer) {
        // Width and height are always 540, and photo_big is the 540 link, whatever was sent.
        // moderated is always true, strawberry always false and is_others always false, so these
        // flags never change with the photo.
        return obj("photo_id", photo.id, "album_id", photo.albumId, "album_name", s.albums.get(photo.albumId),
                "photo_description", photo.description, "ord", s.photos.indexOf(photo), "width", 540, "height", 540,
                "likes_count", photo.likes.size(), "comments_count", photo.comments.size(),
                "photo_100", url(photo, 100), "photo_180", url(photo, 180), "photo_360", url(photo, 360),
                "photo_540", url(photo, 540), "photo_big", url(photo, 540),
                "hidden", photo.albumId.startsWith("hidden"), "is_others", false, "allow_rate", !photo.blockRate,
                "i_like", photo.likes.contains(viewer.id), "strawberry", false, "is_comments", !photo.blockComments,
                "moderated", true, "is_avatar", photo.id == s.avatarPhoto);
    }

    private JsonObject photos(Backend.User u, Backend.User viewer) {
        State s = state(u);
        JsonArray list = new JsonArray();
        for (Photo photo : s.photos) if (mayWatch(s, photo, viewer)) list.add(photoJson(s, photo, viewer));
        // hide_big_photo is always "0", whoever the owner or viewer is.
        return obj("photos", list, "hide_big_photo", "0");
    }

    private JsonObject albums(Backend.User u) {
        JsonArray list = new JsonArray();
        state(u).albums.forEach((id, name) -> list.add(obj("album_id", id, "album_name", name, "is_others", false)));
        return obj("albums", list);
    }

    private String albumName(JsonObject p) {
        String name = str(p, "name") == null ? "" : str(p, "name").trim();
        if (name.isEmpty()) throw new Backend.ApiError(15, "Введите название альбома", obj("name", "Введите название альбома"));
        return name;
    }

    private String ownAlbum(State s, JsonObject p) {
        String album = str(p, "album_id");
        if (album == null || !s.albums.containsKey(album)) {
            throw new Backend.ApiError(15, "Альбом не найден", obj("album_id", "Альбом не найден"));
        }
        return album;
    }

    private JsonObject createAlbum(State s, JsonObject p) {
        String name = albumName(p);
        String id = String.valueOf(nextAlbumId++);
        // the hidden album stays the last
        s.albums.remove("hidden");
        s.albums.put(id, name);
        s.albums.put("hidden", "Скрытые");
        return obj("album_id", id);
    }

    private JsonObject renameAlbum(State s, JsonObject p) {
        String album = ownAlbum(s, p);
        s.albums.put(album, albumName(p));
        return new JsonObject();
    }

    private JsonObject removeAlbum(State s, JsonObject p) {
        String album = ownAlbum(s, p);
        String main = s.albums.keySet().iterator().next();
        if (album.equals(main) || album.equals("hidden")) {
            throw new Backend.ApiError(15, "Этот альбом нельзя удалить", obj("album_id", "Этот альбом нельзя удалить"));
        }
        s.albums.remove(album);
        for (Photo photo : s.photos) if (photo.albumId.equals(album)) photo.albumId = main;
        return new JsonObject();
    }

    /**
     * No image data or URL is read: both upload-photo and upload-photo-by-url only record the
     * album, description and flags. The picture later served is generated from the new id. The
     * first photo a user uploads becomes the avatar even without set_default.
     */
    private JsonObject upload(Backend.User me, JsonObject p) {
        State s = state(me);
        String album = str(p, "album_id");
        if (album == null || !s.albums.containsKey(album)) {
            throw new Backend.ApiError(15, "Выберите альбом", obj("album_id", "Выберите альбом"));
        }
        Photo photo = new Photo();
        photo.id = nextId++;
        photo.owner = me.id;
        photo.albumId = album;
        photo.description = str(p, "description") == null ? "" : str(p, "description");
        photo.blockComments = bool(p, "block_comments");
        photo.blockRate = bool(p, "block_rate");
        s.photos.add(photo);
        boolean avatar = bool(p, "set_default") || s.avatarPhoto == 0;
        if (avatar) s.avatarPhoto = photo.id;
        return obj("photo_id", photo.id, "is_avatar", avatar, "avatar_180", avatar ? url(photo, 180) : null);
    }

    private JsonObject removePhoto(Backend.User me, JsonObject p) {
        State s = state(me);
        Photo photo = ownPhoto(me, p);
        s.photos.remove(photo);
        backend.notices.photoRemoved(me, photo.id);
        if (s.avatarPhoto == photo.id) {
            s.avatarPhoto = s.photos.isEmpty() ? 0 : s.photos.get(0).id;
            return s.photos.isEmpty() ? new JsonObject() : obj("avatar_180", url(s.photos.get(0), 180));
        }
        return new JsonObject();
    }

    private JsonObject setAvatar(Backend.User me, JsonObject p) {
        state(me).avatarPhoto = ownPhoto(me, p).id;
        return new JsonObject();
    }

    private JsonObject editPhoto(Backend.User me, JsonObject p) {
        Photo photo = ownPhoto(me, p);
        // album_id names the photo's album (the app moves a photo with move-photo, PhotoEndpoints)
        if (str(p, "description") != null) photo.description = str(p, "description").trim();
        if (p.has("block_comments")) photo.blockComments = bool(p, "block_comments");
        if (p.has("block_rate")) photo.blockRate = bool(p, "block_rate");
        return new JsonObject();
    }

    private JsonObject like(Backend.User me, JsonObject p, boolean like) {
        Photo photo = photo(p);
        if (photo.owner == me.id) throw new Backend.ApiError(15, "Своё фото оценить нельзя", obj("photo_id", "Своё фото оценить нельзя"));
        if (photo.blockRate) throw new Backend.ApiError(15, "Оценки закрыты", obj("photo_id", "Оценки закрыты"));
        if (like && !photo.likes.contains(me.id)) backend.notices.photoRate(me, backend.users.get(photo.owner), photo.id, url(photo, 180));
        if (like) photo.likes.add(me.id); else photo.likes.remove(me.id);
        return obj("likes_count", photo.likes.size());
    }

    private JsonObject userJson(Backend.User u) {
        // zodiac is always empty, moderated always true and state always an empty list. tms is the
        // current Moscow time here; whoLiked then overwrites it with the like's position.
        return obj("login", u.login, "name", u.name, "sex", u.sex, "age", backend.userInfo(u, new Backend.Context(null)).get("age"),
                "city_name", backend.userInfo(u, new Backend.Context(null)).get("city"), "zodiac", "",
                "avatar_180", backend.avatar(u, 180), "tms", LocalDateTime.now(ChatEndpoints.MOSCOW).format(Backend.TIME),
                "moderated", true, "strawberry", false, "state", new JsonArray());
    }

    /**
     * Newest like first, 20 a page; a like's tms is its place among the photo's likes (1 the first),
     * and last_tms asks for the likes before that one.
     */
    private JsonObject whoLiked(Backend.User me, JsonObject p) {
        List<Long> ids = new ArrayList<>(photo(p).likes);
        int before = str(p, "last_tms") == null ? ids.size() + 1 : num(p, "last_tms", 0);
        JsonArray likes = new JsonArray();
        for (int i = Math.min(before, ids.size() + 1) - 1; i >= 1 && likes.size() < 20; i--) {
            JsonObject user = userJson(backend.users.get(ids.get(i - 1)));
            user.addProperty("tms", String.valueOf(i));
            likes.add(user);
        }
        return obj("likes", likes);
    }

    /**
     * Only who reported is kept. abuse_cause_id and text are not read, so the check that refuses a
     * second report from the same user is the only effect.
     */
    private JsonObject photoAbuse(Backend.User me, JsonObject p) {
        Photo photo = photo(p);
        if (!photo.abuses.add(me.id)) {
            throw new Backend.ApiError(15, "Вы уже пожаловались на это фото", obj("photo_id", "Вы уже пожаловались на это фото"));
        }
        return new JsonObject();
    }

    /** The comments grouped by the comment they answer ("0": the photo's own), each group {id: comment}. */
    private JsonObject comments(Backend.User me, JsonObject p) {
        Photo photo = photo(num(p, "object_id", 0));
        JsonObject groups = new JsonObject();
        if (photo != null) for (JsonObject comment : photo.comments) {
            String parent = comment.has("parent_id") ? str(comment, "parent_id") : "0";
            if (!groups.has(parent)) groups.add(parent, new JsonObject());
            groups.getAsJsonObject(parent).add(str(comment, "comment_id"), comment);
        }
        return obj("comments", obj("comments", groups, "total", photo == null ? 0 : photo.comments.size()));
    }

    private JsonObject addComment(Backend.User me, JsonObject p) {
        Photo photo = photo(num(p, "object_id", 0));
        if (photo == null) throw new Backend.ApiError(15, "Фото не найдено", obj("object_id", "Фото не найдено"));
        String text = str(p, "text") == null ? "" : str(p, "text").trim();
        if (text.isEmpty()) throw new Backend.ApiError(15, "Напишите комментарий", obj("text", "Напишите комментарий"));
        if (photo.blockComments) throw new Backend.ApiError(15, "Комментарии закрыты", obj("text", "Комментарии закрыты"));
        // parent_id is stored as sent and is not checked against the photo's comments. A reply to
        // a missing comment just opens a group of its own in the comments answer. Ratings start
        // and stay at zero, and city_ru is always empty.
        JsonObject comment = obj("comment_id", nextId++, "parent_id", str(p, "parent_id"), "rating_plus", 0, "rating_minus", 0,
                "user_id", me.id, "tms", System.currentTimeMillis() / 1000, "login", me.login, "name", me.name, "sex", me.sex,
                "city_ru", "", "txt_safe", text, "avatar_100", backend.avatar(me, 100), "avatar_180", backend.avatar(me, 180),
                "states", new JsonObject(), "moderated", true);
        photo.comments.add(comment);
        if (photo.owner != me.id) backend.notices.photoComment(me, backend.users.get(photo.owner), photo.id, url(photo, 180), text);
        return obj("comment_id", str(comment, "comment_id"));
    }

    /** The users the owner keeps (watchers, favourites, sympathies sent), is_friend for those who may watch. */
    private JsonObject hiddenContacts(Backend.User me) {
        JsonArray list = new JsonArray();
        Set<Long> ids = new LinkedHashSet<>(state(me).watchers);
        ids.addAll(state(me).favorites);
        ids.addAll(backend.main.liked(me));
        for (long id : ids) {
            Backend.User u = backend.users.get(id);
            JsonObject info = backend.userInfo(u, new Backend.Context(null));
            list.add(obj("login", u.login, "name", u.name, "age", info.get("age"), "sex", u.sex,
                    "is_friend", state(me).watchers.contains(id),
                    "avatar_100", backend.avatar(u, 100), "avatar_180", backend.avatar(u, 180), "state", new JsonArray()));
        }
        return obj("contacts", list);
    }

    private JsonObject watcher(Backend.User me, JsonObject p, boolean add) {
        Backend.User u = backend.findLogin(str(p, "login") == null ? "" : str(p, "login"));
        if (u == null || u == me) throw new Backend.ApiError(15, "Пользователь не найден", obj("login", "Пользователь не найден"));
        if (add) state(me).watchers.add(u.id); else state(me).watchers.remove(u.id);
        return new JsonObject();
    }

    // ---- another user ----

    private JsonObject userAbuse(Backend.User me, Backend.User u, JsonObject p) {
        String message = str(p, "message") == null ? "" : str(p, "message").trim();
        if (message.length() < 4) throw new Backend.ApiError(15, "Опишите причину", obj("message", "Опишите причину"));
        // The report is stored on the reported user's state and shows only in dump. Nothing else
        // acts on it, and cause_id is kept without being checked.
        state(u).abuses.add(obj("from", me.login, "cause_id", num(p, "cause_id", 0), "message", message));
        return new JsonObject();
    }

    // ---- for the tests' checks (MyLoveServer) ----

    long addPhoto(Backend.User u, boolean hidden, String description) {
        JsonObject p = obj("album_id", hidden ? "hidden" : state(u).albums.keySet().iterator().next(), "description", description);
        return upload(u, p).get("photo_id").getAsLong();
    }

    /** The user's profile state: blocks, status, contacts, interests, photos, lists and reports. */
    JsonObject dump(Backend.User u) {
        State s = state(u);
        JsonArray photos = new JsonArray();
        for (Photo photo : s.photos) {
            JsonArray comments = new JsonArray();
            photo.comments.forEach(c -> comments.add(str(c, "txt_safe")));
            photos.add(obj("id", photo.id, "album", photo.albumId, "description", photo.description,
                    "likes", logins(photo.likes), "comments", comments, "reports", photo.abuses.size(),
                    "avatar", photo.id == s.avatarPhoto));
        }
        JsonObject contacts = new JsonObject();
        s.contacts.forEach(contacts::addProperty);
        JsonArray interests = new JsonArray(), acquaintance = new JsonArray(), reports = new JsonArray();
        s.interests.forEach(interests::add);
        s.acquaintance.forEach(acquaintance::add);
        s.abuses.forEach(reports::add);
        return obj("fields", s.fields, "status", s.status, "about", u.about, "acquaintance", acquaintance,
                "interest_ages", s.interestAges, "contacts", contacts, "interests", interests, "photos", photos,
                "favorites", logins(s.favorites), "blocked", logins(s.blocked), "sympathies", logins(backend.main.liked(u)),
                "watchers", logins(s.watchers), "reports", reports, "albums", albums(u).get("albums"));
    }

    private JsonArray logins(Set<Long> ids) {
        JsonArray list = new JsonArray();
        for (long id : ids) list.add(backend.users.get(id).login);
        return list;
    }

    // ---- pictures ----

    /** "photo/<photo_id>_<size>": a square of the photo's colour; null for an unknown photo. */
    byte[] picture(String name) {
        if (!name.startsWith("photo/")) return null;
        try {
            String[] parts = name.substring(6).split("_");
            Photo photo = photo(Long.parseLong(parts[0]));
            // Any known photo is served as a flat square in a colour taken from its id, whatever
            // was uploaded. The size is capped at 540. A malformed name or a size that does not
            // parse gives null here, not an error.
            return photo == null ? null : Png.square(Math.min(Integer.parseInt(parts[1]), 540), (int) (photo.id * 2654435761L));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
