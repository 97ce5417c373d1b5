/*
 * The chat part of the backend stand-in: each user's contacts and folders, the messages between
 * users, the sticker catalog, and the realtime channel (comet) that hands new messages, edits,
 * deletions, read marks and typing to the other side. Every answer comes from this state and the
 * request. Callers hold the lock on Backend (the comet poll waits on it).
 *
 * Message text is stored as the user wrote it and served rendered, as the app's chat reads it:
 * HTML-escaped text, smile codes (":)", ";)" ...) as <sm_N title="code"></sm_N>, sticker codes
 * "*key*" of the catalog as <sticker class="sticker" title="key"></sticker>, photos as
 * <image><img src="..."></image>. Times are Moscow wall-clock "yyyy-MM-dd HH:mm:ss.SSS",
 * no two alike (the history pages by them).
 *
 * Endpoints ("method#action"; all but util#get-stickers need a session, else error 9):
 *   messages/contact-list2 {folder, filter: all|online, search?, limit?, ps_next?}
 *                                         -> {contacts: [contact], ps_next}; newest conversation first;
 *                                            ps_next: where the next page starts (at the end: none follow)
 *                                            folder "search" looks in all folders by name or login
 *   messages/contact-list2#contact-info {login}          -> {contact}
 *   messages/contact-list2#contact-move {folder, contacts} -> {}
 *   messages/contact-list2#clear-trash                    -> {} (the trash's contacts leave the list)
 *   messages/folders#get-messages-count                   -> {messages_count: [{sys_name, folder_name, total, unread,
 *                                                            count_total, count_unread}]}
 *   messages/folders#folder-add {folder_name}             -> folder; empty or taken name: 15
 *   messages/folders#folder-rename {sys_name, folder_name} -> folder
 *   messages/folders#folder-delete {sys_name, fate_users?} -> {} (its contacts go back to the inbox)
 *   messages/chat {contact, first_tms?, last_tms?}         -> {messages: {muid: message}, eof_history,
 *                                            incompatible_reason, filter, many_unread, menu}: 20 newest,
 *                                            or the 20 before last_tms, or those from first_tms on
 *   messages/chat#message-send {contact, text, puid?}      -> {message}; empty text: 15
 *   messages/chat#message-send-photo {contact, puid?} + multipart part file_name -> {message}
 *   messages/chat#message-send-photo-by-url {contact, photo_file_url, puid?}    -> {message}
 *   messages/chat#message-edit {muid, text}                -> {text, tms_read}; own messages only
 *   messages/chat#message-delete {muid}                    -> {muid, readed, count_unread, last_message...}
 *   messages/chat#set-messages-readed {contact}            -> {}
 *   messages/chat#history-clear {contact}                  -> {}
 *   messages/chat#typing {contact, status}                 -> {}
 *   util#get-stickers                                      -> {stickers_array: [{pack_name, category_ico, stickers}]}, expire 3600
 *   info/comet                                             -> {domain, cursor, prefix, identifier, comet_uid, ...}
 * Pictures: /img/chat/<id>.png (sent photos), /img/sticker/<key>.png.
 *
 * Comet (MyLoveServer serves it over TLS at https://<domain>/multiplexor/): the query
 * "identifier=<id>:<channel>,<id>:<channel>..." waits up to 15 s for events after those ids and
 * answers [{"ids": {channel: id}, "data": command or [commands]}] (empty on timeout). A user's
 * channels are <prefix>notify_<comet_uid> (new_message, receive_message, message_edit,
 * message_delete, messages_readed, suggest_notification_show) and <prefix>chat_chat_command_<comet_uid>
 * (messages_readed, message_typing). Ids are ten-digit numbers, so they compare as strings too.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatEndpoints implements Endpoints {

    static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    static final DateTimeFormatter TMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    static final String PREFIX = "rpl_";
    static final int PAGE = 20;
    /** The folders every user has, with their names. */
    static final Map<String, String> SYSTEM_FOLDERS = new LinkedHashMap<>();
    /** The smile codes the chat shows as emoji (SmileUtils), in the order they are matched. */
    static final List<String> SMILES = Arrays.asList("]:->", ":-(", ":-D", ":-/", ":-[", ":`(", "=-O", ":)", ";)", ":(", "%)",
            "*MAN_IN_LOVE*", "*KISSING*", "*TIRED*", "*SORRY*", "*IN_LOVE*");
    /** The sticker catalog: pack -> sticker keys. */
    static final Map<String, List<String>> STICKERS = new LinkedHashMap<>();

    static {
        SYSTEM_FOLDERS.put("inbox", "Входящие");
        SYSTEM_FOLDERS.put("favorites", "Избранное");
        SYSTEM_FOLDERS.put("black", "Чёрный список");
        SYSTEM_FOLDERS.put("trash", "Корзина");
        STICKERS.put("cats", Arrays.asList("st_cat_acrobat", "st_cat_banjo", "st_cat_box", "st_cat_cupid"));
        STICKERS.put("dogs", Arrays.asList("st_dog_ball", "st_dog_bone", "st_dog_hug"));
    }

    static final class Msg {
        long muid, from, to;
        String text;
        LocalDateTime sent, read;
        Msg parent;
        boolean deleted;
        /** A sent photo's id, else 0. */
        long photo;
    }

    static final class Event {
        final long id;
        final String channel;
        final JsonElement data;

        Event(long id, String channel, JsonElement data) {
            this.id = id;
            this.channel = channel;
            this.data = data;
        }
    }

    private final Backend backend;
    final Map<Long, Msg> messages = new LinkedHashMap<>();
    /** Per user: the folder each contact is in (inbox when absent). */
    final Map<Long, Map<Long, String>> folderOf = new HashMap<>();
    /** Per user: own folders, sys_name -> name. */
    final Map<Long, Map<String, String>> ownFolders = new HashMap<>();
    /** Per user: contacts left out of the list (cleared trash, cleared history) until a new message. */
    final Map<Long, Map<Long, LocalDateTime>> clearedBefore = new HashMap<>();
    final Map<Long, byte[]> photos = new HashMap<>();
    final List<Event> events = new ArrayList<>();
    private long nextMuid = 1, nextPhoto = 1, nextFolder = 1, nextEvent = 1_000_000_001L;
    String cometDomain = "";

    ChatEndpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject answer(String endpoint, JsonObject p, Backend.Context context) {
        switch (endpoint) {
            case "util#get-stickers":
                context.expire = 3600;
                return stickers();
            case "info/comet": return cometInfo(backend.me(context));
            case "messages/contact-list2": return contactList(backend.me(context), p);
            case "messages/contact-list2#contact-info":
                return Backend.obj("contact", contact(backend.me(context), other(p, "login", context)));
            case "messages/contact-list2#contact-move": return move(backend.me(context), p);
            case "messages/contact-list2#clear-trash": return clearTrash(backend.me(context));
            case "messages/folders#get-messages-count": return Backend.obj("messages_count", folders(backend.me(context)));
            case "messages/folders#folder-add": return addFolder(backend.me(context), Backend.str(p, "folder_name"));
            case "messages/folders#folder-rename": return renameFolder(backend.me(context), p);
            case "messages/folders#folder-delete": return deleteFolder(backend.me(context), Backend.str(p, "sys_name"));
            case "messages/chat": return history(backend.me(context), other(p, "contact", context), p);
            case "messages/chat#message-send":
                return Backend.obj("message", json(send(backend.me(context), other(p, "contact", context), Backend.str(p, "text"), parent(p), 0)));
            case "messages/chat#message-send-photo":
                return Backend.obj("message", json(sendPhoto(backend.me(context), other(p, "contact", context), parent(p),
                        multipartFile(context.body, context.contentType))));
            case "messages/chat#message-send-photo-by-url":
                return Backend.obj("message", json(send(backend.me(context), other(p, "contact", context),
                        "", parent(p), photoByUrl(Backend.str(p, "photo_file_url")))));
            case "messages/chat#message-edit": return edit(backend.me(context), Backend.num(p, "muid", 0), Backend.str(p, "text"));
            case "messages/chat#message-delete": return delete(backend.me(context), Backend.num(p, "muid", 0));
            case "messages/chat#set-messages-readed": return read(backend.me(context), other(p, "contact", context));
            case "messages/chat#history-clear": return clearHistory(backend.me(context), other(p, "contact", context));
            case "messages/chat#typing": {
                Backend.User me = backend.me(context), to = other(p, "contact", context);
                push(chatChannel(to), Backend.obj("command", "message_typing", "contact", me.login,
                        "data", Backend.obj("status", Backend.num(p, "status", 0))));
                return new JsonObject();
            }
            default: return null;
        }
    }

    // ---- what tests and the start seed ----

    /** A message from one user to another, as if sent from the app; returns its muid. */
    long sendMessage(String from, String to, String text) {
        return send(backend.user(from), backend.user(to), text, null, 0).muid;
    }

    /** The texts between two users as stored, oldest first ("(deleted)" for a deleted one). */
    List<String> texts(String a, String b) {
        long x = backend.user(a).id, y = backend.user(b).id;
        List<String> texts = new ArrayList<>();
        for (Msg m : conversation(x, y)) texts.add(m.deleted ? "(deleted)" : m.photo > 0 ? "(photo)" : m.text);
        return texts;
    }

    /** The text that the message with this text quotes, or null. */
    String quoted(String a, String b, String text) {
        for (Msg m : conversation(backend.user(a).id, backend.user(b).id)) {
            if (text.equals(m.text) && m.parent != null) return m.parent.text;
        }
        return null;
    }

    /** Puts a contact in one of its owner's folders (black: the contact can't write to the owner). */
    void move(String owner, String contact, String folder) {
        folderOf.computeIfAbsent(backend.user(owner).id, k -> new HashMap<>()).put(backend.user(contact).id, folder);
    }

    /** The folder a contact is in for its owner. */
    String folder(String owner, String contact) {
        return folderOf(backend.user(owner).id, backend.user(contact).id);
    }

    /** Pushes a command to the user's notify channel (a popup suggestion, ...). */
    void notify(String login, JsonObject command) {
        push(notifyChannel(backend.user(login)), command);
    }

    // ---- contacts and folders ----

    private Backend.User other(JsonObject p, String key, Backend.Context context) {
        String login = Backend.str(p, key);
        if (login == null || login.trim().isEmpty()) throw new Backend.ApiError(15, "Укажите собеседника", Backend.obj(key, "Укажите собеседника"));
        Backend.User u = backend.findLogin(login.trim());
        if (u == null || u == context.user) throw new Backend.ApiError(15, "Пользователь не найден", null);
        return u;
    }

    private String folderOf(long owner, long contact) {
        return folderOf.getOrDefault(owner, Map.of()).getOrDefault(contact, "inbox");
    }

    private List<Msg> conversation(long a, long b) {
        List<Msg> list = new ArrayList<>();
        LocalDateTime cleared = clearedBefore.getOrDefault(a, Map.of()).get(b);
        for (Msg m : messages.values()) {
            if ((m.from == a && m.to == b || m.from == b && m.to == a) && (cleared == null || m.sent.isAfter(cleared))) list.add(m);
        }
        return list;
    }

    /** The users this one has a conversation with, newest first. */
    private List<Backend.User> contacts(long me) {
        Map<Long, LocalDateTime> last = new HashMap<>();
        for (Msg m : messages.values()) {
            long other = m.from == me ? m.to : m.to == me ? m.from : 0;
            LocalDateTime cleared = clearedBefore.getOrDefault(me, Map.of()).get(other);
            if (other != 0 && (cleared == null || m.sent.isAfter(cleared))) last.merge(other, m.sent, (x, y) -> x.isAfter(y) ? x : y);
        }
        List<Backend.User> list = new ArrayList<>();
        for (Long id : last.keySet()) list.add(backend.users.get(id));
        list.sort(Comparator.comparing((Backend.User u) -> last.get(u.id)).reversed());
        return list;
    }

    /** Whether a contact shows in a folder: a contact is in one folder at a time (the inbox until moved). */
    private boolean inFolder(long me, long contact, String folder) {
        return folder.equals(folderOf(me, contact));
    }

    private int unread(long me, long contact) {
        int n = 0;
        for (Msg m : conversation(me, contact)) if (m.to == me && m.from == contact && m.read == null && !m.deleted) n++;
        return n;
    }

    JsonObject contact(Backend.User me, Backend.User u) {
        JsonObject c = Backend.obj("login", u.login, "name", u.name, "age", Period.between(u.birth, LocalDate.now()).getYears(),
                "sex", u.sex, "state", new JsonArray(), "is_online", backend.sessions.containsValue(u.id),
                "city", Backend.CITIES.getOrDefault(u.cityId, new Object[]{0, 0, ""})[2], "count_unread", unread(me.id, u.id),
                "avatar_100", backend.avatar(u, 100), "avatar_180", backend.avatar(u, 180), "deleted_allow_mail", false,
                "rank", 0, "sys_name", folderOf(me.id, u.id), "moderated", true);
        List<Msg> talk = conversation(me.id, u.id);
        if (!talk.isEmpty()) {
            Msg last = talk.get(talk.size() - 1);
            c.addProperty("last_message_muid", last.muid);
            c.addProperty("last_message", preview(last));
            c.addProperty("last_message_tms", last.sent.format(TMS));
            c.add("last_message_bits", bits(last));
            // the read mark tells the sender's own messages apart (LastMessage.mine)
            if (last.from == me.id) c.addProperty("last_message_readed", last.read != null);
        }
        return c;
    }

    private JsonObject contactList(Backend.User me, JsonObject p) {
        String folder = Backend.str(p, "folder") == null ? "inbox" : Backend.str(p, "folder");
        String search = Backend.str(p, "search") == null ? "" : Backend.str(p, "search").trim().toLowerCase();
        boolean online = "online".equals(Backend.str(p, "filter"));
        int from = Backend.num(p, "ps_next", 0), limit = Backend.num(p, "limit", 50);
        List<Backend.User> list = new ArrayList<>();
        for (Backend.User u : contacts(me.id)) {
            boolean shown = "search".equals(folder)
                    ? !search.isEmpty() && (u.name.toLowerCase().contains(search) || u.login.toLowerCase().contains(search))
                    : inFolder(me.id, u.id, folder);
            if (shown && (!online || backend.sessions.containsValue(u.id))) list.add(u);
        }
        JsonArray contacts = new JsonArray();
        for (Backend.User u : list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size()))) contacts.add(contact(me, u));
        // the place after the last one sent, also on the last page: the app takes a missing ps_next for "from the start"
        return Backend.obj("contacts", contacts, "ps_next", String.valueOf(Math.min((long) from + limit, list.size())));
    }

    private JsonObject move(Backend.User me, JsonObject p) {
        String folder = Backend.str(p, "folder");
        if (folder == null || !SYSTEM_FOLDERS.containsKey(folder) && !ownFolders.getOrDefault(me.id, Map.of()).containsKey(folder)) {
            throw new Backend.ApiError(15, "Папка не найдена", Backend.obj("folder", "Папка не найдена"));
        }
        JsonElement list = p.get("contacts");
        List<String> logins = new ArrayList<>();
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) logins.add(e.getAsString());
        else if (Backend.str(p, "contacts") != null) logins.addAll(Arrays.asList(Backend.str(p, "contacts").split(",")));
        for (String login : logins) {
            Backend.User u = backend.findLogin(login.trim());
            if (u != null) folderOf.computeIfAbsent(me.id, k -> new HashMap<>()).put(u.id, folder);
        }
        return new JsonObject();
    }

    private JsonObject clearTrash(Backend.User me) {
        for (Backend.User u : contacts(me.id)) {
            if ("trash".equals(folderOf(me.id, u.id))) {
                clearedBefore.computeIfAbsent(me.id, k -> new HashMap<>()).put(u.id, now());
                folderOf.get(me.id).remove(u.id);
            }
        }
        return new JsonObject();
    }

    private JsonArray folders(Backend.User me) {
        Map<String, String> all = new LinkedHashMap<>(SYSTEM_FOLDERS);
        all.putAll(ownFolders.getOrDefault(me.id, Map.of()));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> f : all.entrySet()) {
            int total = 0, unread = 0;
            for (Backend.User u : contacts(me.id)) {
                if (inFolder(me.id, u.id, f.getKey())) {
                    total++;
                    unread += unread(me.id, u.id);
                }
            }
            list.add(folder(f.getKey(), f.getValue(), total, unread));
        }
        return list;
    }

    private static JsonObject folder(String sysName, String name, int total, int unread) {
        // count_total and count_unread: the same counts under the names the oldest version's folders list reads
        return Backend.obj("sys_name", sysName, "folder_name", name, "total", total, "unread", unread,
                "count_total", total, "count_unread", unread);
    }

    private JsonObject addFolder(Backend.User me, String name) {
        name = name == null ? "" : name.trim();
        if (name.isEmpty()) throw new Backend.ApiError(15, "Укажите название папки", Backend.obj("folder_name", "Укажите название папки"));
        Map<String, String> own = ownFolders.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        if (own.containsValue(name) || SYSTEM_FOLDERS.containsValue(name)) {
            throw new Backend.ApiError(15, "Такая папка уже есть", Backend.obj("folder_name", "Такая папка уже есть"));
        }
        String sysName = "folder" + nextFolder++;
        own.put(sysName, name);
        return folder(sysName, name, 0, 0);
    }

    private JsonObject renameFolder(Backend.User me, JsonObject p) {
        String sysName = Backend.str(p, "sys_name"), name = Backend.str(p, "folder_name") == null ? "" : Backend.str(p, "folder_name").trim();
        Map<String, String> own = ownFolders.getOrDefault(me.id, new LinkedHashMap<>());
        if (!own.containsKey(sysName)) throw new Backend.ApiError(15, "Папка не найдена", null);
        if (name.isEmpty()) throw new Backend.ApiError(15, "Укажите название папки", Backend.obj("folder_name", "Укажите название папки"));
        own.put(sysName, name);
        return folder(sysName, name, 0, 0);
    }

    private JsonObject deleteFolder(Backend.User me, String sysName) {
        Map<String, String> own = ownFolders.getOrDefault(me.id, new LinkedHashMap<>());
        if (own.remove(sysName) == null) throw new Backend.ApiError(15, "Папка не найдена", null);
        folderOf.getOrDefault(me.id, new HashMap<>()).values().removeIf(sysName::equals);
        return new JsonObject();
    }

    // ---- messages ----

    /** The last time now() gave: the history pages by a message's time, so no two times are alike. */
    private static LocalDateTime lastNow = LocalDateTime.MIN;

    /** Moscow wall-clock time to the millisecond, at least a millisecond after the time given before. */
    private static synchronized LocalDateTime now() {
        LocalDateTime t = LocalDateTime.now(MOSCOW).truncatedTo(ChronoUnit.MILLIS);
        return lastNow = t.isAfter(lastNow) ? t : lastNow.plusNanos(1_000_000);
    }

    private static LocalDateTime time(String s) {
        try {
            String t = s.trim().replace('T', ' ');
            int dot = t.indexOf('.');
            String fraction = dot < 0 ? "" : (t.substring(dot + 1) + "000").substring(0, 3);
            return LocalDateTime.parse((dot < 0 ? t : t.substring(0, dot)) + "." + (fraction.isEmpty() ? "000" : fraction), TMS);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Msg parent(JsonObject p) {
        long puid = Backend.num(p, "puid", 0);
        return puid == 0 ? null : messages.get(puid);
    }

    private JsonObject history(Backend.User me, Backend.User u, JsonObject p) {
        List<Msg> talk = conversation(me.id, u.id);
        LocalDateTime before = Backend.str(p, "last_tms") == null ? null : time(Backend.str(p, "last_tms"));
        LocalDateTime after = Backend.str(p, "first_tms") == null ? null : time(Backend.str(p, "first_tms"));
        List<Msg> page;
        boolean eof;
        if (after != null) {
            page = new ArrayList<>();
            for (Msg m : talk) if (!m.sent.isBefore(after)) page.add(m);
            eof = page.size() <= PAGE;
            page = page.subList(0, Math.min(PAGE, page.size()));
        } else {
            List<Msg> older = new ArrayList<>();
            for (Msg m : talk) if (before == null || m.sent.isBefore(before)) older.add(m);
            eof = older.size() <= PAGE;
            page = older.subList(Math.max(0, older.size() - PAGE), older.size());
        }
        JsonObject list = new JsonObject();
        for (Msg m : page) list.add(String.valueOf(m.muid), json(m));
        String blocked = "black".equals(folderOf(u.id, me.id)) ? u.name + " ограничил(а) переписку с вами" : null;
        return Backend.obj("messages", list, "eof_history", eof, "incompatible_reason", blocked, "filter", "all",
                "many_unread", unread(me.id, u.id) > PAGE, "menu", new JsonArray());
    }

    private Msg send(Backend.User me, Backend.User to, String text, Msg parent, long photo) {
        if (photo == 0 && (text == null || text.trim().isEmpty())) {
            throw new Backend.ApiError(15, "Введите сообщение", Backend.obj("text", "Введите сообщение"));
        }
        if ("black".equals(folderOf(to.id, me.id))) throw new Backend.ApiError(15, to.name + " ограничил(а) переписку с вами", null);
        Msg m = new Msg();
        m.muid = nextMuid++;
        m.from = me.id;
        m.to = to.id;
        m.text = text == null ? "" : text.trim();
        m.sent = now();
        m.parent = parent;
        m.photo = photo;
        messages.put(m.muid, m);
        JsonObject received = Backend.obj("command", "receive_message", "msg", json(m));
        received.getAsJsonObject("msg").addProperty("preview", preview(m));
        JsonArray toReceiver = new JsonArray();
        toReceiver.add(Backend.obj("command", "new_message", "data", Backend.obj("login", me.login, "name", me.name,
                "sys_name", folderOf(to.id, me.id), "sex", me.sex, "age", Period.between(me.birth, LocalDate.now()).getYears(), "state", "")));
        toReceiver.add(received);
        push(notifyChannel(to), toReceiver);
        push(notifyChannel(me), received);
        return m;
    }

    private Msg sendPhoto(Backend.User me, Backend.User to, Msg parent, byte[] file) {
        if (file == null || file.length == 0) throw new Backend.ApiError(15, "Выберите фото", Backend.obj("file_name", "Выберите фото"));
        long id = nextPhoto++;
        photos.put(id, file);
        return send(me, to, "", parent, id);
    }

    /** A photo given by its URL: one of this server's pictures (a sent photo or an avatar). */
    private long photoByUrl(String url) {
        if (url == null || !url.startsWith(backend.baseUrl + "/img/")) throw new Backend.ApiError(15, "Фото не найдено", null);
        byte[] png = backend.picture(url.substring(backend.baseUrl.length() + 5, url.length() - 4));
        if (png == null) throw new Backend.ApiError(15, "Фото не найдено", null);
        long id = nextPhoto++;
        photos.put(id, png);
        return id;
    }

    private Msg own(Backend.User me, long muid) {
        Msg m = messages.get((long) muid);
        if (m == null || m.from != me.id || m.deleted) throw new Backend.ApiError(15, "Сообщение не найдено", null);
        return m;
    }

    private JsonObject edit(Backend.User me, long muid, String text) {
        Msg m = own(me, muid);
        if (text == null || text.trim().isEmpty()) throw new Backend.ApiError(15, "Введите сообщение", Backend.obj("text", "Введите сообщение"));
        m.text = text.trim();
        JsonObject edited = Backend.obj("command", "message_edit", "data", Backend.obj("muid", m.muid, "text", render(m), "preview", preview(m)));
        push(notifyChannel(backend.users.get(m.to)), edited);
        push(notifyChannel(me), edited);
        return Backend.obj("text", render(m), "tms_read", m.read == null ? null : m.read.format(TMS));
    }

    private JsonObject delete(Backend.User me, long muid) {
        Msg m = own(me, muid);
        Backend.User to = backend.users.get(m.to);
        boolean wasRead = m.read != null;
        // a message already read stays, marked deleted; an unread one is gone
        if (wasRead) m.deleted = true;
        else messages.remove(m.muid);
        JsonObject forMe = deleted(me, to, m, wasRead), forContact = deleted(to, me, m, wasRead);
        push(notifyChannel(to), Backend.obj("command", "message_delete", "contact", me.login, "data", forContact));
        return forMe;
    }

    /** message-delete's answer as the owner sees the conversation with the contact afterwards. */
    private JsonObject deleted(Backend.User owner, Backend.User contact, Msg m, boolean wasRead) {
        JsonObject data = Backend.obj("muid", m.muid, "readed", wasRead, "count_unread", unread(owner.id, contact.id));
        List<Msg> talk = conversation(owner.id, contact.id);
        if (!talk.isEmpty()) {
            Msg last = talk.get(talk.size() - 1);
            data.addProperty("last_message", preview(last));
            data.addProperty("last_message_muid", last.muid);
            data.addProperty("last_message_tms", last.sent.format(TMS));
            data.add("last_message_bits", bits(last));
            if (last.from == owner.id) data.addProperty("last_message_readed", last.read != null);
        }
        return data;
    }

    private JsonObject read(Backend.User me, Backend.User u) {
        LocalDateTime now = now();
        int count = 0;
        for (Msg m : conversation(me.id, u.id)) {
            if (m.to == me.id && m.read == null) {
                m.read = now;
                count++;
            }
        }
        if (count > 0) {
            push(chatChannel(u), Backend.obj("command", "messages_readed", "contact", me.login, "data", Backend.obj("tms_read", now.format(TMS))));
            push(notifyChannel(me), Backend.obj("command", "messages_readed",
                    "data", Backend.obj("contact", u.login, "sys_name", folderOf(me.id, u.id), "count_unread", count)));
        }
        return new JsonObject();
    }

    private JsonObject clearHistory(Backend.User me, Backend.User u) {
        clearedBefore.computeIfAbsent(me.id, k -> new HashMap<>()).put(u.id, now());
        return new JsonObject();
    }

    JsonObject json(Msg m) {
        JsonObject o = Backend.obj("muid", m.muid, "text", render(m), "bits", bits(m),
                "tms_sent", m.sent.format(TMS), "tms_send", m.sent.format(TMS), "tms_read", m.read == null ? null : m.read.format(TMS),
                "sender", backend.users.get(m.from).login, "receiver", backend.users.get(m.to).login, "preview", preview(m));
        if (m.parent != null) {
            o.add("parent", Backend.obj("muid", m.parent.muid, "text", render(m.parent),
                    "sender", backend.users.get(m.parent.from).login, "receiver", backend.users.get(m.parent.to).login));
        }
        return o;
    }

    private static JsonArray bits(Msg m) {
        JsonArray bits = new JsonArray();
        if (m.deleted) {
            bits.add("deleted");
            bits.add("system");
        }
        return bits;
    }

    /** The message as the chat shows it. */
    String render(Msg m) {
        if (m.deleted) return "Сообщение удалено";
        StringBuilder html = new StringBuilder();
        if (m.photo > 0) html.append("<image><img src=\"").append(backend.baseUrl).append("/img/chat/").append(m.photo).append(".png\"></image>");
        String text = m.text;
        int i = 0;
        StringBuilder plain = new StringBuilder();
        while (i < text.length()) {
            String code = codeAt(text, i);
            if (code == null) {
                plain.append(text.charAt(i++));
                continue;
            }
            html.append(escape(plain.toString()));
            plain.setLength(0);
            if (code.startsWith("*") && isSticker(code.substring(1, code.length() - 1))) {
                html.append("<sticker class=\"sticker\" title=\"").append(code, 1, code.length() - 1).append("\"></sticker>");
            } else {
                html.append("<sm_").append(SMILES.indexOf(code)).append(" title=\"").append(escape(code)).append("\"></sm_").append(SMILES.indexOf(code)).append(">");
            }
            i += code.length();
        }
        return html.append(escape(plain.toString())).toString();
    }

    /** The smile or sticker code that starts at i, or null. */
    private static String codeAt(String text, int i) {
        Matcher sticker = Pattern.compile("\\*([a-z0-9_]+)\\*").matcher(text);
        if (sticker.find(i) && sticker.start() == i && isSticker(sticker.group(1))) return sticker.group();
        for (String smile : SMILES) if (text.startsWith(smile, i)) return smile;
        return null;
    }

    private static boolean isSticker(String key) {
        for (List<String> keys : STICKERS.values()) if (keys.contains(key)) return true;
        return false;
    }

    /** The message as the contact list shows it. */
    private String preview(Msg m) {
        if (m.deleted) return "Сообщение удалено";
        String text = m.text.replaceAll("\\*([a-z0-9_]+)\\*", "Стикер");
        return m.photo > 0 && text.isEmpty() ? "Фото" : text;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The part "file_name" of a multipart/form-data body. */
    static byte[] multipartFile(byte[] body, String contentType) {
        if (body == null || contentType == null || !contentType.contains("boundary=")) return null;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(body, StandardCharsets.ISO_8859_1), b = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(b))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file_name\"")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---- stickers and pictures ----

    private JsonObject stickers() {
        JsonArray sets = new JsonArray();
        for (Map.Entry<String, List<String>> pack : STICKERS.entrySet()) {
            JsonObject stickers = new JsonObject();
            for (String key : pack.getValue()) stickers.addProperty(key, backend.baseUrl + "/img/sticker/" + key + ".png");
            sets.add(Backend.obj("pack_name", pack.getKey(), "category_ico", backend.baseUrl + "/img/sticker/" + pack.getValue().get(0) + ".png",
                    "stickers", stickers));
        }
        return Backend.obj("stickers_array", sets);
    }

    /** "chat/<id>" or "sticker/<key>"; null when unknown. */
    byte[] picture(String name) {
        if (name.startsWith("sticker/") && isSticker(name.substring(8))) return Png.square(96, name.hashCode());
        try {
            return name.startsWith("chat/") ? photos.get(Long.parseLong(name.substring(5))) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- the realtime channel ----

    static String uid(Backend.User u) {
        return "u" + u.id;
    }

    static String notifyChannel(Backend.User u) {
        return PREFIX + "notify_" + uid(u);
    }

    static String chatChannel(Backend.User u) {
        return PREFIX + "chat_chat_command_" + uid(u);
    }

    private JsonObject cometInfo(Backend.User me) {
        JsonArray global = new JsonArray();
        global.add("global");
        return Backend.obj("domain", cometDomain, "cursor", String.valueOf(nextEvent - 1), "prefix", PREFIX,
                "rpl_global_channels", global, "max_bounces", 3, "wait_reconnect_delay", 5, "wait_uri", "/multiplexor/",
                "wait_timeout", 15, "comet_uid", uid(me), "identifier", "identifier", "debug", false);
    }

    void push(String channel, JsonElement data) {
        events.add(new Event(nextEvent++, channel, data));
        // the poll waits on the Backend lock
        backend.notifyAll();
    }

    /**
     * One poll: the events after the given ids on the given channels, waiting up to timeoutMs for
     * the first; null when none came. The caller holds the Backend lock.
     */
    JsonArray poll(String query, long timeoutMs) throws InterruptedException {
        Map<String, Long> after = new LinkedHashMap<>();
        for (String item : query.split(",")) {
            int colon = item.indexOf(':');
            if (colon <= 0) continue;
            try {
                after.put(item.substring(colon + 1), Long.parseLong(item.substring(0, colon)));
            } catch (NumberFormatException ignored) {
                after.put(item.substring(colon + 1), nextEvent - 1);
            }
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            JsonArray answer = new JsonArray();
            for (Event e : events) {
                Long since = after.get(e.channel);
                if (since != null && e.id > since) {
                    JsonObject ids = new JsonObject();
                    ids.addProperty(e.channel, String.valueOf(e.id));
                    answer.add(Backend.obj("ids", ids, "data", e.data));
                }
            }
            long left = end - System.currentTimeMillis();
            if (answer.size() > 0 || left <= 0) return answer.size() > 0 ? answer : null;
            backend.wait(left);
        }
    }
}
