/*
 * The payments part of the backend stand-in: a user's coins (the util#counters "cash" value, so
 * user/info's money and the counters show the same), the coins history, VIP, the place in search
 * and its raise, the paid gallery and gifts. Something bought with coins goes through an invoice:
 * pay-info makes it (with the coins the user has and the price), pay-invoice pays it with coins.
 * No store receipt can be checked here, so android-pay-invoice never approves one: only coins pay.
 * Every answer comes from this state, the catalog below and the request.
 *
 * Endpoints ("method#action"; all but pay/price need a session, else error 9):
 *   pay/cash                                 -> {money, bonus_coef, bonus_left, bonus_title, variants: [coin pack]}
 *   pay/cash#pay-info {coins}                -> {invoice_id, id, money, price} (price: the coins bought)
 *   pay/cash#android-pay-invoice {invoice_id, receipt_data, receipt_sign} -> {result: false}
 *   pay/cash#history {page}                  -> {history: [{description, money, is_income, tms}]}, 20 a page
 *                                               from page 1, newest first; past the end an empty list
 *   pay/cash#free-coins                      -> {reward_list: [{id, text, is_rewarded}]}
 *   pay/price {thing_name}                   -> {price}; unknown thing: 15
 *   pay/super                                -> {interval (VIP seconds left), money, variants: [{days, price, android_sku, thing_name}]}
 *   pay/super#pay-info {days, login_to?}     -> invoice; unknown days or login: 15
 *   pay/up                                   -> {money, place, in_search}
 *   pay/up#pay-info {count}                  -> invoice
 *   pay/up#free-up                           -> the first time a raise to place 1: {success: true, msg};
 *                                               then {success: false, confirm}
 *   pay/gallery {flags?}                     -> {photos: [{photo_id, avatar_100, avatar_180, state}]}
 *   pay/gallery#pay-info {photos, photo_id}  -> invoice for that many placements; a photo not allowed: 15
 *   pay/gallery#guarantee-use                -> as pay/up#free-up, one placement of the allowed photo
 *   pay/surprise {login}                     -> {surprises: {category: [{surprise_id, title, coins, ord_sex, url}]}}
 *   pay/surprise#pay-info {login, surprise_id, text?} -> invoice
 *   pay/surprise#pay-free {login, surprise_id, text?} -> [] for a free gift; else 15
 *   pay/up#hide-pay-hint, pay/gallery#hide-pay-hint, pay/cash#hide-bonus-popup -> {} (that hint is not offered again)
 *   pay/{super,up,gallery,surprise}#pay-invoice {invoice_id} -> [] once the coins are taken and the thing
 *                                               given; too few coins: 15; an unknown or paid invoice: 15
 */
package server;

import static server.Backend.bool;
import static server.Backend.num;
import static server.Backend.obj;
import static server.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PayEndpoints implements Endpoints {

    /** Coin packs: store SKU, coins, price in roubles. */
    static final Object[][] COIN_PACKS = {{"coins_100_1", 100, "75 ₽"}, {"coins_200", 200, "149 ₽"},
            {"coins_300", 300, "199 ₽"}, {"coins_500", 500, "299 ₽"}, {"coins_1000_1", 1000, "549 ₽"}};
    /** VIP variants: days, coins, store SKU. */
    static final Object[][] VIP = {{7, 150, "vip_7"}, {30, 500, "vip_25"}, {90, 1200, "vip_50"}, {180, 2000, "vip_100"}};
    /** Prices in coins by thing name (pay/price): the raise and the gallery tiers with their photo counts. */
    static final Map<String, Integer> PRICES = Map.of("up", 50, "gallery", 30, "gallery2", 55, "gallery3", 80, "gallery5", 120);
    static final Map<String, Integer> GALLERY_PHOTOS = Map.of("gallery", 1, "gallery2", 2, "gallery3", 3, "gallery5", 5);
    /** Gifts: id, title, coins (0: free). */
    static final Object[][] GIFTS = {{"1", "Rose", 0}, {"2", "Heart", 100}, {"3", "Bear", 300}, {"4", "Ring", 1000}};
    static final int HISTORY_PAGE = 20;

    /** Something a user is about to buy with coins. */
    private static final class Invoice {
        long id;
        Backend.User buyer;
        String kind, description;
        int price;
        boolean paid;
        Runnable give;
    }

    private final Backend backend;
    private final Map<Long, Invoice> invoices = new HashMap<>();
    private long nextInvoice = 1000;
    /** Per user id: the coins history, newest last. */
    final Map<Long, List<JsonObject>> history = new HashMap<>();
    final Map<Long, LocalDateTime> vipUntil = new HashMap<>();
    /** When each user was last raised in search; the latest raised comes first. */
    final Map<Long, LocalDateTime> raisedAt = new HashMap<>();
    /** The photos placed in the paid gallery, as user ids, one entry a placement. */
    final List<Long> galleryPlacements = new ArrayList<>();
    /** A user's photo's moderation state (allow unless set). */
    final Map<Long, String> photoState = new HashMap<>();
    final Set<Long> freeUpUsed = new HashSet<>(), freeGalleryUsed = new HashSet<>();
    /** The hints (up, gallery, cash) each user has closed. */
    final Map<Long, Set<String>> hintsHidden = new HashMap<>();
    /** Gifts received, by user id: {from, surprise_id, text}. */
    final Map<Long, List<JsonObject>> gifts = new HashMap<>();

    PayEndpoints(Backend backend) {
        this.backend = backend;
    }

    @Override
    public JsonElement answer(String endpoint, JsonObject p, Backend.Context context) {
        if (endpoint.equals("pay/price")) return obj("price", price(str(p, "thing_name")));
        if (!endpoint.startsWith("pay/")) return null;
        Backend.User me = backend.me(context);
        switch (endpoint) {
            case "pay/cash": return payCash(me);
            case "pay/cash#pay-info":
                int coins = num(p, "coins", 0);
                for (Object[] pack : COIN_PACKS) {
                    if (pack[1].equals(coins)) {
                        JsonObject invoice = invoice(me, "cash", coins, "Coins bought", null);
                        invoice.add("id", invoice.get("invoice_id"));
                        return invoice;
                    }
                }
                throw new Backend.ApiError(15, "No such coin pack", null);
            case "pay/cash#android-pay-invoice": return obj("result", false);
            case "pay/cash#history": return obj("history", historyPage(me, num(p, "page", 1)));
            case "pay/cash#free-coins": return obj("reward_list", freeCoins(me));
            case "pay/super": return paySuper(me);
            case "pay/super#pay-info": return vipInvoice(me, p);
            case "pay/up": return obj("money", money(me), "place", place(me), "in_search", inSearch(me));
            case "pay/up#pay-info":
                return invoice(me, "up", PRICES.get("up") * Math.max(num(p, "count", 1), 1), "Raise in search",
                        () -> raisedAt.put(me.id, LocalDateTime.now()));
            case "pay/up#free-up": return freeUp(me);
            case "pay/gallery": return obj("photos", photos(me));
            case "pay/gallery#pay-info": return galleryInvoice(me, p);
            case "pay/gallery#guarantee-use": return freeGallery(me);
            case "pay/surprise": return obj("surprises", obj("gifts", giftCatalog()));
            case "pay/surprise#pay-info": return giftInvoice(me, p);
            case "pay/surprise#pay-free": return freeGift(me, p);
            case "pay/up#hide-pay-hint":
            case "pay/gallery#hide-pay-hint":
            case "pay/cash#hide-bonus-popup":
                hintsHidden.computeIfAbsent(me.id, id -> new HashSet<>()).add(endpoint.substring(4, endpoint.indexOf('#')));
                return new JsonObject();
            case "pay/super#pay-invoice":
            case "pay/up#pay-invoice":
            case "pay/gallery#pay-invoice":
            case "pay/surprise#pay-invoice": return payInvoice(me, endpoint.substring(4, endpoint.indexOf('#')), p);
            default: return null;
        }
    }

    // ---- coins ----

    int money(Backend.User u) {
        return u.counters.getOrDefault("cash", 0);
    }

    /** Adds (or takes, when negative) coins and writes the history entry. */
    void addMoney(Backend.User u, int coins, String description) {
        u.counters.put("cash", money(u) + coins);
        history.computeIfAbsent(u.id, id -> new ArrayList<>()).add(obj("description", description,
                "money", Math.abs(coins), "is_income", coins > 0, "tms", LocalDateTime.now(ChatEndpoints.MOSCOW).format(Backend.TIME)));
    }

    private JsonObject payCash(Backend.User me) {
        JsonArray variants = new JsonArray();
        for (Object[] pack : COIN_PACKS) {
            variants.add(obj("thing_name", pack[0], "price", pack[1], "description", pack[1] + " coins",
                    "thing_description", pack[1] + " coins", "price_rub", pack[2], "price_bonus", pack[1], "bonus", 0));
        }
        return obj("money", money(me), "bonus_coef", 1, "bonus_left", 0, "variants", variants);
    }

    private JsonArray historyPage(Backend.User me, int page) {
        List<JsonObject> all = history.getOrDefault(me.id, List.of());
        JsonArray items = new JsonArray();
        for (int i = all.size() - 1 - (Math.max(page, 1) - 1) * HISTORY_PAGE, n = 0; i >= 0 && n < HISTORY_PAGE; i--, n++) {
            items.add(all.get(i));
        }
        return items;
    }

    /** Ways to earn coins, each rewarded once the profile has it. */
    private JsonArray freeCoins(Backend.User me) {
        JsonArray list = new JsonArray();
        list.add(obj("id", 1, "text", "Tell about yourself in <a href=\"" + backend.baseUrl + "/profile/\">your profile</a>",
                "is_rewarded", !me.about.isEmpty()));
        list.add(obj("id", 2, "text", "Give your e-mail", "is_rewarded", me.email != null));
        list.add(obj("id", 3, "text", "Put your photo <a href=\"/cash/why/gallery/\">into the gallery</a>",
                "is_rewarded", galleryPlacements.contains(me.id)));
        return list;
    }

    // ---- invoices ----

    private JsonObject invoice(Backend.User buyer, String kind, int price, String description, Runnable give) {
        Invoice invoice = new Invoice();
        invoice.id = nextInvoice++;
        invoice.buyer = buyer;
        invoice.kind = kind;
        invoice.price = price;
        invoice.description = description;
        invoice.give = give;
        invoices.put(invoice.id, invoice);
        return obj("invoice_id", String.valueOf(invoice.id), "money", String.valueOf(money(buyer)), "price", String.valueOf(price));
    }

    private JsonElement payInvoice(Backend.User me, String kind, JsonObject p) {
        Invoice invoice = invoices.get((long) num(p, "invoice_id", 0));
        if (invoice == null || invoice.paid || invoice.buyer != me || !invoice.kind.equals(kind)) {
            throw new Backend.ApiError(15, "No such invoice", null);
        }
        if (money(me) < invoice.price) {
            throw new Backend.ApiError(15, "Not enough coins: " + invoice.price + " needed, " + money(me) + " on the account", null);
        }
        invoice.paid = true;
        addMoney(me, -invoice.price, invoice.description);
        invoice.give.run();
        return new JsonArray();
    }

    // ---- VIP ----

    long vipSeconds(Backend.User u) {
        LocalDateTime until = vipUntil.get(u.id);
        return until == null ? 0 : Math.max(0, ChronoUnit.SECONDS.between(LocalDateTime.now(), until));
    }

    private JsonObject paySuper(Backend.User me) {
        JsonArray variants = new JsonArray();
        for (Object[] v : VIP) {
            variants.add(obj("days", v[0], "price", v[1], "android_sku", v[2], "thing_name", "vip" + v[0]));
        }
        return obj("interval", vipSeconds(me), "money", money(me), "variants", variants);
    }

    private JsonObject vipInvoice(Backend.User me, JsonObject p) {
        int days = num(p, "days", 0);
        Backend.User to = str(p, "login_to") == null ? me : backend.findLogin(str(p, "login_to"));
        if (to == null) throw new Backend.ApiError(15, "No such user", null);
        for (Object[] v : VIP) {
            if (v[0].equals(days)) {
                return invoice(me, "super", (Integer) v[1], to == me ? "VIP, " + days + " days" : "VIP for " + to.name, () -> {
                    LocalDateTime from = vipSeconds(to) > 0 ? vipUntil.get(to.id) : LocalDateTime.now();
                    vipUntil.put(to.id, from.plusDays(days));
                });
            }
        }
        throw new Backend.ApiError(15, "No such VIP variant", null);
    }

    // ---- raise in search ----

    private static boolean inSearch(Backend.User u) {
        return !u.settings.has("in_search") || u.settings.get("in_search").getAsBoolean();
    }

    /** 1 + the users shown before u: those raised later than u, then (not raised) those who joined earlier. */
    int place(Backend.User u) {
        int place = 1;
        for (Backend.User other : backend.users.values()) {
            if (other != u && inSearch(other) && before(other, u)) place++;
        }
        return place;
    }

    private boolean before(Backend.User a, Backend.User b) {
        LocalDateTime ra = raisedAt.get(a.id), rb = raisedAt.get(b.id);
        if (ra != null || rb != null) return rb == null || (ra != null && ra.isAfter(rb));
        return a.id < b.id;
    }

    private JsonObject freeUp(Backend.User me) {
        if (freeUpUsed.add(me.id)) {
            raisedAt.put(me.id, LocalDateTime.now());
            return obj("success", true, "msg", "Your profile is at place " + place(me) + " now");
        }
        return obj("success", false, "confirm", "The free raise is used. Raise for " + PRICES.get("up") + " coins?");
    }

    // ---- the paid gallery ----

    private String state(Backend.User u) {
        return photoState.getOrDefault(u.id, "allow");
    }

    /** The user's photo that the gallery can show: the avatar. */
    private JsonArray photos(Backend.User me) {
        JsonArray photos = new JsonArray();
        photos.add(obj("photo_id", me.id, "avatar_100", backend.avatar(me, 100), "avatar_180", backend.avatar(me, 180),
                "state", state(me)));
        return photos;
    }

    private JsonObject galleryInvoice(Backend.User me, JsonObject p) {
        int count = num(p, "photos", 1);
        String thing = null;
        for (Map.Entry<String, Integer> tier : GALLERY_PHOTOS.entrySet()) {
            if (tier.getValue() == count) thing = tier.getKey();
        }
        if (thing == null) throw new Backend.ApiError(15, "No such placement", null);
        if (num(p, "photo_id", 0) != me.id || !state(me).equals("allow")) {
            throw new Backend.ApiError(15, "This photo can't be placed in the gallery", null);
        }
        return invoice(me, "gallery", PRICES.get(thing), "Photo in the gallery", () -> {
            for (int i = 0; i < count; i++) galleryPlacements.add(me.id);
        });
    }

    private JsonObject freeGallery(Backend.User me) {
        if (state(me).equals("allow") && freeGalleryUsed.add(me.id)) {
            galleryPlacements.add(me.id);
            return obj("success", true, "msg", "Your photo is in the gallery now");
        }
        return obj("success", false, "confirm", "The free placement is used. Place the photo for " + PRICES.get("gallery") + " coins?");
    }

    // ---- gifts ----

    private JsonArray giftCatalog() {
        JsonArray list = new JsonArray();
        for (Object[] g : GIFTS) {
            list.add(obj("surprise_id", g[0], "title", g[1], "coins", g[2], "ord_sex", g[0],
                    "url", backend.baseUrl + "/img/gift/" + g[0] + ".png"));
        }
        return list;
    }

    private Object[] gift(JsonObject p) {
        for (Object[] g : GIFTS) {
            if (g[0].equals(str(p, "surprise_id"))) return g;
        }
        throw new Backend.ApiError(15, "No such gift", null);
    }

    private Backend.User giftReceiver(Backend.User me, JsonObject p) {
        Backend.User to = backend.findLogin(str(p, "login") == null ? "" : str(p, "login"));
        if (to == null || to == me) throw new Backend.ApiError(15, "No such user", null);
        return to;
    }

    private JsonObject giftInvoice(Backend.User me, JsonObject p) {
        Object[] gift = gift(p);
        Backend.User to = giftReceiver(me, p);
        return invoice(me, "surprise", (Integer) gift[2], "Gift for " + to.name, () -> give(me, to, gift, p));
    }

    private JsonElement freeGift(Backend.User me, JsonObject p) {
        Object[] gift = gift(p);
        Backend.User to = giftReceiver(me, p);
        if ((Integer) gift[2] != 0) throw new Backend.ApiError(15, "This gift is not free", null);
        give(me, to, gift, p);
        return new JsonArray();
    }

    private void give(Backend.User from, Backend.User to, Object[] gift, JsonObject p) {
        gifts.computeIfAbsent(to.id, id -> new ArrayList<>()).add(obj("from", from.login, "surprise_id", gift[0],
                "text", str(p, "text") == null ? "" : str(p, "text"), "only_user", bool(p, "only_user")));
        backend.notices.surprise(from, to, backend.baseUrl + "/img/gift/" + gift[0] + ".png", str(p, "text") == null ? "" : str(p, "text"));
    }

    private static int price(String thing) {
        Integer price = thing == null ? null : PRICES.get(thing);
        if (price == null) throw new Backend.ApiError(15, "No such thing", null);
        return price;
    }
}
