/*
 * A stand-in for the app's backend, for tests and the local start. It runs in the same JVM on
 * 127.0.0.1 (a free port) and answers from its own in-memory state (users with passwords, sessions
 * by cookie, per-user counters and settings); it never calls any other host.
 *
 * The request form it accepts (server/protocol.md §2; the app's api.settings.API must build this).
 * protocol.md fixes the URL (GET <serverUrl>/1/, params sent as k=v&), the reply names ("_",
 * "single", "<path>[:<method>]_<index>") and the ?query= of uploads (API.buildQuery(...)["query"]);
 * it leaves the parameter names of API.buildParams/buildMultiParams open. Here they are the one
 * parameter "query", as uploads send it, holding each call under the name its reply carries:
 *
 *   GET (or POST, body ignored) <base>[/any/prefix]/1/?query=<URL-encoded JSON object>
 *
 *   Every other parameter is ignored. The JSON object holds one or more calls, each under a name
 *   of the client's choice, and each call is
 *       {"method":"util","action":"counters"|null,"app_id":"1","params":{...}|null,"sig":"..."}
 *   (RequestObject.encodeRequest; "sig" and "app_id" are not checked). The answer is a JSON object
 *   with the same names, each holding {"result":{...}} or {"error":{"code":N,"message":"...","data":D}}.
 *   - Retrofit (RequestInterceptor, RequestUtil.buildRequest): the one name is "_", so the answer is
 *     {"_":{"result":...}} (SingleResponseInterceptor, RetrofitClient.unwrapResult). A query that was
 *     URL-encoded twice is decoded again, and the double wrap of §2.1 (method "" with
 *     params {"query":"<encoded request>"}) is unwrapped.
 *   - DataDroid single (SingleOperation, API.buildParams, API.buildQuery for uploads): the map is
 *     {"query": "{\"single\":{<call>}}"} and the answer is {"single":{"result":...}}.
 *   - DataDroid batch (MultiOperation, API.buildMultiParams): the map is {"query": "{<name_i>:<call_i>,...}"}
 *     with name_i = path + (method == null ? "" : ":" + method) + "_" + i, e.g. "util:counters_0",
 *     "user/info_1"; the answer carries one entry per name. Calls run in order.
 *   In a call, "method" is the path (user/info) and "action" the #fragment (counters); DataDroid's
 *   getPath() goes in "method" and its getMethod() in "action". Errors: "data" is an object of
 *   field -> message for field errors (API.checkErrors gives it as the APIException errors map),
 *   or the typed error payload (LoginError, RegistrationError). Codes: 9 no or dead session,
 *   15 field errors / not found (shown), 16 unknown endpoint (silent), 19 login error or captcha.
 *
 * The realtime channel (ChatEndpoints) is served over TLS, as the app polls it: a second server on
 * 127.0.0.1 answers https://<its address>/multiplexor/ with a self-signed certificate made at start
 * (the JDK's keytool); trustStore() is a store holding that certificate, for the device to trust.
 * info/comet gives its address as the comet domain.
 *
 * Credentials: login and registration answers carry uid, cookie, login and muid in "result" and
 * also set the cookies "mlsid" (the session) and "muid". A request is signed in when any value in
 * its Cookie header is a live session cookie, whatever the cookie's name (CookieUtil is missing).
 * Pictures: /img/avatar/<uid>_<size>.png and /img/captcha/<uid>.png.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyLoveServer {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Backend backend = new Backend();
    private HttpServer http;
    private HttpsServer comet;
    private ExecutorService executor;
    private String baseUrl;
    private Path trustStore;

    /**
     * Binds 127.0.0.1 on a free port and returns the base URL, e.g. http://127.0.0.1:41234.
     */
    public synchronized String start() throws IOException {
        if (http != null) return baseUrl;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MyLoveServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        backend.baseUrl = baseUrl;
        startComet();
        return baseUrl;
    }

    /** The realtime channel's TLS server, with a certificate for 127.0.0.1 made now. */
    private void startComet() throws IOException {
        Path dir = Files.createTempDirectory("mylove-comet");
        Path keys = dir.resolve("comet.p12");
        char[] password = "comet-pass".toCharArray();
        try {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "comet", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keys.toString(), "-storepass", new String(password), "-keypass", new String(password))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys)) {
                keyStore.load(in, password);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, password);
            trusted.setCertificateEntry("comet", keyStore.getCertificate("comet"));
            trustStore = dir.resolve("trusted.p12");
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                trusted.store(out, password);
            }
            javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            comet = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            comet.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        comet.setExecutor(executor);
        comet.createContext("/multiplexor/", this::poll);
        comet.start();
        synchronized (backend) {
            backend.chat.cometDomain = "127.0.0.1:" + comet.getAddress().getPort();
        }
    }

    /** A PKCS12 store (password "comet-pass") holding the realtime channel's certificate. */
    public String trustStore() {
        return trustStore.toString();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        comet.stop(0);
        executor.shutdownNow();
        http = null;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // ---- seeding, for tests ----

    /** A story running now, with one page per text; returns its id. */
    public long addStory(String title, String... pages) {
        synchronized (backend) {
            return backend.main.addStory(title, false, pages).id;
        }
    }

    /** Whether the user likes the story (story#ilike). */
    public boolean likesStory(String login, long storyId) {
        synchronized (backend) {
            for (MainEndpoints.Story story : backend.main.stories) {
                if (story.id == storyId) return story.likes.contains(backend.user(login).id);
            }
            return false;
        }
    }

    /** How many users have viewed the story (story#hit). */
    public int storyViews(long storyId) {
        synchronized (backend) {
            for (MainEndpoints.Story story : backend.main.stories) {
                if (story.id == storyId) return story.viewers.size();
            }
            return 0;
        }
    }

    /** A sympathy from one user to another (a super one when asked). */
    public void like(String from, String to, boolean superLike) {
        synchronized (backend) {
            backend.main.decide(backend.user(from), backend.user(to), true, superLike);
        }
    }

    /** "like", "super", "skip" or null: what from has answered to to. */
    public String decision(String from, String to) {
        synchronized (backend) {
            MainEndpoints.Decision d = backend.main.decisions.getOrDefault(backend.user(from).id, Map.of()).get(backend.user(to).id);
            return d == null ? null : d.superLike ? "super" : d.like ? "like" : "skip";
        }
    }

    /** The sympathy settings' age range, "from-to". */
    public String sympathyAges(String login) {
        synchronized (backend) {
            com.google.gson.JsonObject settings = backend.main.sympathySettings.get(backend.user(login).id);
            return settings == null ? "18-80" : settings.get("age_from").getAsString() + "-" + settings.get("age_to").getAsString();
        }
    }

    /** Sets the sympathy settings' age range. */
    public void setSympathyAges(String login, int from, int to) {
        synchronized (backend) {
            com.google.gson.JsonObject settings = backend.main.sympathySettings(backend.user(login));
            settings.addProperty("age_from", from);
            settings.addProperty("age_to", to);
        }
    }

    /** Sets one of the user's search settings (age_from, age_to, target "b" or "g"...). */
    public void setSearchSetting(String login, String key, String value) {
        synchronized (backend) {
            backend.main.searchSettings(backend.user(login)).addProperty(key, value);
        }
    }

    /** One of the user's search settings (age_from, age_to, target...). */
    public String searchSetting(String login, String key) {
        synchronized (backend) {
            return backend.main.searchSettings(backend.user(login)).get(key).getAsString();
        }
    }

    /** Sets a user's sex ("b" or "g", as the app sends it) and birth date. */
    public void setPerson(String login, String sex, java.time.LocalDate birth) {
        synchronized (backend) {
            backend.user(login).sex = sex;
            backend.user(login).birth = birth;
        }
    }

    /** A profile view, minutesAgo minutes ago (the target's guest, the viewer's history). */
    public void visit(String viewer, String target, int minutesAgo) {
        synchronized (backend) {
            backend.main.visit(backend.user(viewer), backend.user(target),
                    java.time.ZonedDateTime.now(MainEndpoints.SERVER_ZONE).minusMinutes(minutesAgo));
        }
    }

    /** Whether other is in the user's favourites ("favorites") or blocked list ("blocked"). */
    public boolean listed(String list, String login, String other) {
        synchronized (backend) {
            return backend.main.marked("favorites".equals(list) ? backend.main.favorites : backend.main.blocked,
                    backend.user(login), backend.user(other));
        }
    }

    /** Puts other in the user's favourites ("favorites") or blocked list ("blocked"). */
    public void addToList(String list, String login, String other) {
        synchronized (backend) {
            ("favorites".equals(list) ? backend.main.favorites : backend.main.blocked)
                    .computeIfAbsent(backend.user(login).id, k -> new java.util.LinkedHashSet<>()).add(backend.user(other).id);
        }
    }

    /** Adds a user who can log in with login (or e-mail) and password; returns the user id. */
    public long registerUser(String login, String password, String name) {
        synchronized (backend) {
            return backend.addUser(login, password, name, null).id;
        }
    }

    /** Sets one of the util#counters values (cnt_ac, cnt_dn, unread, cash, sympathy...). */
    public void setCounter(String login, String key, int value) {
        synchronized (backend) {
            backend.user(login).counters.put(key, value);
        }
    }

    /** Opens a session as a login would; returns its uid, cookie, login and muid. */
    public Map<String, String> openSession(String login) {
        synchronized (backend) {
            JsonObject auth = backend.openSession(backend.user(login), null);
            return Map.of("uid", auth.get("uid").getAsString(), "cookie", auth.get("cookie").getAsString(),
                    "login", auth.get("login").getAsString(), "muid", auth.get("muid").getAsString());
        }
    }

    /** Whether the session of this cookie is still open (a logout closes it). */
    public boolean isSessionOpen(String cookie) {
        synchronized (backend) {
            return backend.sessions.containsKey(cookie);
        }
    }

    /** Gives the user a confirmed e-mail address. */
    public void setEmail(String login, String email) {
        synchronized (backend) {
            backend.user(login).email = email;
        }
    }

    /** The help requests sent so far (feedback#send), oldest first: feedback_id, user_id, category_name, message, uname, email, file_size. */
    public java.util.List<JsonObject> feedbackSent() {
        synchronized (backend) {
            java.util.List<JsonObject> sent = new java.util.ArrayList<>();
            for (Endpoints area : backend.areas) {
                if (area instanceof SettingsEndpoints) sent.addAll(((SettingsEndpoints) area).feedback);
            }
            return sent;
        }
    }

    /** The moderators' answer to the user's latest photo sent for the photo confirmation. */
    public void moderateVerifyPhoto(String login, boolean accepted) {
        synchronized (backend) {
            for (Endpoints area : backend.areas) {
                if (area instanceof SettingsEndpoints) {
                    ((SettingsEndpoints) area).state(backend.user(login).id).verifyPhotos.get(0).addProperty("accepted", accepted);
                }
            }
        }
    }

    /**
     * What the settings screens changed for the user: the name, birth day and city, the settings/profile and privacy flags, the
     * e-mail and the one waiting for confirmation, the password, the push and e-mail notification
     * choices and the device's push token (one object); null once the account is deleted.
     */
    public JsonObject settingsOf(String login) {
        synchronized (backend) {
            Backend.User u = backend.findLogin(login);
            if (u == null) return null;
            JsonObject all = u.settings.deepCopy();
            all.addProperty("email", u.email);
            all.addProperty("password", u.password);
            all.addProperty("name", u.name);
            all.addProperty("birth", u.birth.toString());
            all.addProperty("city_id", u.cityId);
            for (Endpoints area : backend.areas) {
                if (area instanceof SettingsEndpoints) {
                    SettingsEndpoints.State state = ((SettingsEndpoints) area).state(u.id);
                    all.addProperty("pending_email", state.pendingEmail);
                    all.addProperty("push_token", state.pushToken);
                    for (String key : state.push.keySet()) all.add(key, state.push.get(key));
                    for (String key : state.mail.keySet()) all.add(key, state.mail.get(key));
                }
            }
            return all;
        }
    }

    /** util#version-check: below minVersion the app must update, below latestVersion it may. */
    public void setVersions(int minVersion, int latestVersion) {
        synchronized (backend) {
            backend.minVersion = minVersion;
            backend.latestVersion = latestVersion;
        }
    }

    /** When on, each registration needs a solved image captcha first (error 19, type "image"). */
    public void setCaptchaRequired(boolean required) {
        synchronized (backend) {
            backend.captchaRequired = required;
        }
    }

    /** The current answer of a captcha, or null. */
    public String captchaAnswer(String uid) {
        synchronized (backend) {
            Backend.Captcha c = backend.captchas.get(uid);
            return c == null ? null : c.answer;
        }
    }

    // ---- seeding and state, login and registration (LoginEndpoints) ----

    private LoginEndpoints login() {
        for (Endpoints area : backend.areas) {
            if (area instanceof LoginEndpoints) return (LoginEndpoints) area;
        }
        throw new IllegalStateException("no login endpoints");
    }

    /** The code that settings/phone#set-settings last sent to the user's phone, or null. */
    public String phoneCode(String login) {
        synchronized (backend) {
            return login().registration(backend.user(login)).code;
        }
    }

    /** The user's confirmed phone, or null. */
    public String confirmedPhone(String login) {
        synchronized (backend) {
            return login().registration(backend.user(login)).phone;
        }
    }

    /** The stage the user's registration in phases stands at (activation_method ... photo). */
    public String registrationStage(String login) {
        synchronized (backend) {
            return login().registration(backend.user(login)).stage;
        }
    }

    /** How many photos the user uploaded. */
    public int photoCount(String login) {
        synchronized (backend) {
            return backend.profile.state(backend.user(login)).photos.size();
        }
    }

    /** Whether a password restore was asked for the user. */
    public boolean passwordRestoreRequested(String login) {
        synchronized (backend) {
            return login().restoreRequests.containsKey(backend.user(login).id);
        }
    }

    /** What the user's profile holds: name, email, sex, birth (yyyy-MM-dd), city_id; null for an unknown login. */
    public Map<String, String> profile(String login) {
        synchronized (backend) {
            Backend.User u = backend.findLogin(login);
            if (u == null) return null;
            Map<String, String> profile = new java.util.HashMap<>();
            profile.put("name", u.name);
            profile.put("email", u.email);
            profile.put("sex", u.sex);
            profile.put("birth", u.birth.toString());
            profile.put("city_id", String.valueOf(u.cityId));
            return profile;
        }
    }

    /** The login of the user that the social account signs in, or null. */
    public String socialLogin(String service, String userId) {
        synchronized (backend) {
            Long id = login().socialAccounts.get(service + ":" + userId);
            return id == null ? null : backend.users.get(id).login;
        }
    }

    /** A message from one user to another, as if sent from the app (it reaches the realtime channel); its muid. */
    public long sendMessage(String from, String to, String text) {
        synchronized (backend) {
            return backend.chat.sendMessage(from, to, text);
        }
    }

    /** The conversation between two users as stored, oldest first: texts, "(photo)", "(deleted)". */
    public List<String> messages(String a, String b) {
        synchronized (backend) {
            return backend.chat.texts(a, b);
        }
    }

    /** The text that a reply (the message with this text) quotes, or null. */
    public String quoted(String a, String b, String text) {
        synchronized (backend) {
            return backend.chat.quoted(a, b, text);
        }
    }

    /** Puts a contact in one of its owner's folders (inbox, favorites, black, trash or an own one). */
    public void moveContact(String owner, String contact, String folder) {
        synchronized (backend) {
            backend.chat.move(owner, contact, folder);
        }
    }

    /** The folder (sys_name) that a contact is in for its owner. */
    public String folder(String owner, String contact) {
        synchronized (backend) {
            return backend.chat.folder(owner, contact);
        }
    }

    /** A popup suggestion (suggest_notification_show) pushed to the user's realtime channel. */
    public void suggest(String login, String title, String text, long timeoutSeconds) {
        synchronized (backend) {
            backend.chat.notify(login, Backend.obj("command", "suggest_notification_show", "data",
                    Backend.obj("type", "mail", "context", "chat", "title", title, "text", text,
                            "image", "img/suggest/" + backend.user(login).id + ".svg", "timeout", timeoutSeconds, "data", "null")));
        }
    }

    /** Coins a user has (util#counters "cash"). */
    public int coins(String login) {
        synchronized (backend) {
            return backend.pay.money(backend.user(login));
        }
    }

    /** Gives (or takes) coins, as a payment would, with its coins history entry. */
    public void addCoins(String login, int coins, String description) {
        synchronized (backend) {
            backend.pay.addMoney(backend.user(login), coins, description);
        }
    }

    /** Raises the user in search now, as a paid raise would. */
    public void raise(String login) {
        synchronized (backend) {
            backend.pay.raisedAt.put(backend.user(login).id, java.time.LocalDateTime.now());
        }
    }

    /** The user's place in search (pay/up). */
    public int searchPlace(String login) {
        synchronized (backend) {
            return backend.pay.place(backend.user(login));
        }
    }

    /** Seconds of VIP the user has left; 0 without VIP. */
    public long vipSeconds(String login) {
        synchronized (backend) {
            return backend.pay.vipSeconds(backend.user(login));
        }
    }

    /** Gives the user VIP for that many days from now. */
    public void setVip(String login, int days) {
        synchronized (backend) {
            backend.pay.vipUntil.put(backend.user(login).id, java.time.LocalDateTime.now().plusDays(days));
        }
    }

    /** The user's VIP settings as settings/vip keeps them (JSON). */
    public String vipSettings(String login) {
        synchronized (backend) {
            return String.valueOf(backend.v1.vipSettings.get(backend.user(login).id));
        }
    }

    /** How many paid placements of the user's photo the gallery holds. */
    public int galleryPlacements(String login) {
        synchronized (backend) {
            long id = backend.user(login).id;
            return (int) backend.pay.galleryPlacements.stream().filter(u -> u == id).count();
        }
    }

    /** The moderation state of the user's photo offered for the gallery: allow, wait or disallow. */
    public void setPhotoState(String login, String state) {
        synchronized (backend) {
            backend.pay.photoState.put(backend.user(login).id, state);
        }
    }

    /** Whether a video call between the two users is open (videochat, until videochat-reject). */
    public boolean videoCallOpen(String a, String b) {
        synchronized (backend) {
            return backend.v1.callOpen(a, b);
        }
    }

    /** Whether the owner refuses the contact's video calls (videochat-block). */
    public boolean videoBlocked(String owner, String contact) {
        synchronized (backend) {
            return backend.v1.videoBlocked.getOrDefault(backend.user(owner).id, java.util.Set.of()).contains(backend.user(contact).id);
        }
    }

    /** Whether the user closed that hint: "up", "gallery" (the pay hints) or "cash" (the bonus popup). */
    public boolean hintHidden(String login, String hint) {
        synchronized (backend) {
            return backend.pay.hintsHidden.getOrDefault(backend.user(login).id, java.util.Set.of()).contains(hint);
        }
    }

    /** Shows or hides the user in search (the privacy setting). */
    public void setInSearch(String login, boolean inSearch) {
        synchronized (backend) {
            backend.user(login).settings.addProperty("in_search", inSearch);
        }
    }

    /** Adds a photo to the user's main album (or the hidden one); returns its photo id. */
    public long addPhoto(String login, boolean hidden, String description) {
        synchronized (backend) {
            return backend.profile.addPhoto(backend.user(login), hidden, description);
        }
    }

    /** A comment on a photo by the user, as the app writes it (comments#comment-add); its comment id. */
    public long commentPhoto(String login, long photoId, String text) {
        synchronized (backend) {
            return call(login, "comments#comment-add", Backend.obj("object_id", photoId, "text", text))
                    .getAsJsonObject().get("comment_id").getAsLong();
        }
    }

    /** A like of a photo by the user, as the app sends it (user/photo#ilike). */
    public void likePhoto(String login, long photoId) {
        synchronized (backend) {
            call(login, "user/photo#ilike", Backend.obj("photo_id", photoId));
        }
    }

    /** A photo's comments as stored, as JSON: [{comment_id, parent_id?, login, txt_safe, del_tms?, ...}]. */
    public String photoComments(long photoId) {
        synchronized (backend) {
            return gson.toJson(backend.profile.photo(photoId).comments);
        }
    }

    /** The user's profile-screen state as JSON: fields, status, about, contacts, interests, photos, lists, reports. */
    public String profileState(String login) {
        synchronized (backend) {
            return gson.toJson(backend.profile.dump(backend.user(login)));
        }
    }

    /** A free gift (the catalog's first) from one user to another, through pay/surprise#pay-free as the sender. */
    public void giveGift(String from, String to, String text) {
        synchronized (backend) {
            call(from, "pay/surprise#pay-free", Backend.obj("login", to, "surprise_id", "1", "text", text));
        }
    }

    /** The gifts the user got, as JSON: [{from, surprise_id, text, only_user}]. */
    public String gifts(String login) {
        synchronized (backend) {
            return gson.toJson(backend.pay.gifts.getOrDefault(backend.user(login).id, List.of()));
        }
    }

    /** Coins the site gives the user as a bonus, with its notification. */
    public void giveBonus(String login, int coins, String description) {
        synchronized (backend) {
            backend.notices.bonus(backend.user(login), coins, description);
        }
    }

    /** Runs one call ("method#action", its params as JSON) as the user would send it from the app; its result as JSON. */
    public String callAs(String login, String endpoint, String params) {
        synchronized (backend) {
            return gson.toJson(call(login, endpoint, JsonParser.parseString(params)));
        }
    }

    /** One call as the user would send it from the app: its result, or IllegalArgumentException with the server's error. */
    private JsonElement call(String login, String endpoint, JsonElement params) {
        Backend.Context context = new Backend.Context(null);
        context.user = backend.user(login);
        String[] parts = endpoint.split("#", 2);
        JsonObject answer = backend.call(Backend.obj("method", parts[0], "action", parts.length > 1 ? parts[1] : null,
                "params", params), context);
        if (answer.has("error")) throw new IllegalArgumentException(answer.get("error").toString());
        return answer.get("result");
    }

    /** The kinds of the user's notifications, newest first ("sympathy", "surprise", "photo-rate", ...). */
    public List<String> notifications(String login) {
        synchronized (backend) {
            return backend.notices.kinds(backend.user(login));
        }
    }

    /** Puts the other user into the user's favourites. */
    public void addFavorite(String login, String other) {
        synchronized (backend) {
            backend.profile.state(backend.user(login)).favorites.add(backend.user(other).id);
        }
    }

    /** Sets the user's date of birth. */
    public void setBirth(String login, java.time.LocalDate birth) {
        synchronized (backend) {
            backend.user(login).birth = birth;
        }
    }

    /** Adds an entry to the user's app menu of the util configuration (place: "top", "after:sympathy" ...). */
    public void addMenuEntry(String login, String title, String url, String place) {
        synchronized (backend) {
            backend.util.addMenuEntry(backend.user(login), title, url, place);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        try {
            // the API lives at /1/ only (a page such as /videochat/1 is not the API)
            if (path.matches("/+1/?")) {
                api(exchange, body);
            } else if (path.startsWith("/videochat/")) {
                String page;
                synchronized (backend) {
                    page = backend.v1.callPage(path.substring("/videochat/".length()));
                }
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "no such call" : page).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".svg")) {
                send(exchange, 200, "image/svg+xml", Png.svg(path.substring(5, path.length() - 4).hashCode()));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] png;
                synchronized (backend) {
                    png = backend.picture(path.substring(5, path.length() - 4));
                }
                send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The realtime channel's long poll (ChatEndpoints.poll): ?<identifier>=<id>:<channel>,...&ncrnd=... */
    private void poll(HttpExchange exchange) throws IOException {
        String query = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !pair.substring(0, eq).equals("ncrnd")) query = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        JsonElement events;
        try {
            synchronized (backend) {
                events = backend.chat.poll(query, 15000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            events = null;
        }
        send(exchange, 200, "application/json; charset=utf-8",
                events == null ? new byte[0] : gson.toJson(events).getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange exchange, byte[] body) throws IOException {
        String query = null;
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("query")) {
                query = decode(pair.substring(eq + 1));
            }
        }
        JsonElement calls = null;
        try {
            calls = query == null ? null : JsonParser.parseString(query);
        } catch (RuntimeException ignored) {
        }
        if (calls == null || !calls.isJsonObject()) {
            JsonObject error = Backend.obj("error", Backend.obj("code", 0, "message", "query: a JSON object is expected"));
            send(exchange, 400, "application/json; charset=utf-8",
                    gson.toJson(Backend.obj("_", error)).getBytes(StandardCharsets.UTF_8));
            return;
        }

        Backend.Context context = new Backend.Context(exchange.getRequestHeaders().get("Cookie"));
        context.body = body;
        context.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject answer = new JsonObject();
        synchronized (backend) {
            for (Map.Entry<String, JsonElement> call : calls.getAsJsonObject().entrySet()) {
                answer.add(call.getKey(), backend.call(call.getValue(), context));
            }
        }
        for (String cookie : context.setCookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes the query value; a value still URL-encoded (an addQueryParameter over an encoded
     * string) is decoded once more.
     */
    static String decode(String value) {
        String s = URLDecoder.decode(value, StandardCharsets.UTF_8);
        while (s.regionMatches(true, 0, "%7B", 0, 3)) {
            s = URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
        return s;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
