// Stand-in for the coin endpoints (api.md sections 15 and 16): the wallet, the Play store receipts
// (checked against the store's record of paid Play purchases, "playPurchases"), gifts, the
// featured-profile bid and message blasts, computed from the store. A member's balance is its
// "coins"; each change is a "wallets" row {memberId, typeId, itemId, amount, balance, created,
// giftMemberId}; typeIds as the wallet's texts read them: 0 purchase, 1 bonus, 10 refund,
// 11 adjustment, 20/21 gift sent/received, 30/31 message photo, 40/41 featured bid and its
// refund, 50/51 message blast and its refund.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves the coin, gift, profile-boost and message-blast routes from the store: register binds
 * each route to a handler, and every coin change goes through book, which adjusts the member's
 * coins and appends a wallets row holding the new balance. The receipt handlers match the request
 * against playPurchases and mark the matched record usedBy the caller, so a coin receipt sent
 * again credits nothing more. Ordering a gift debits the sender, credits the recipient (zero when
 * the item grants a level) and delivers a gift message whose link carries the gift code; validate
 * and redeem look that code up among the caller's received gifts. A bid refunds any coins held by
 * the caller's earlier bid, holds the new bid's coins and re-ranks every member with a bid for the
 * featured spots, while a blast is priced from its recipient count before the debit and the
 * deliveries.
 */
class Coins {
    static final int PURCHASE = 0, GIFT_SENT = 20, GIFT_RECEIVED = 21, BID = 40, BID_REFUND = 41, BLAST = 50;
    // A gift not redeemed within this time expires.
    static final long GIFT_DAYS = 30;

    private final StandInServer server;

    private Coins(StandInServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Coins a = new Coins(s);
        s.route("GET", "coins/wallet", false, a::wallet);
        s.route("GET", "store/google/coins/bundles", false, a::bundles);
        s.route("POST", "store/google/coins/transaction", false, a::coinsReceipt);
        s.route("POST", "store/google/subscriptions/transaction", false, a::subscriptionReceipt);
        s.route("GET", "gifts/items", false, c -> Reply.ok(a.store().array("giftItems").deepCopy()));
        s.route("POST", "gifts/order", false, a::order);
        s.route("GET", "gifts/([^/]+)/validate", false, a::validate);
        s.route("POST", "gifts/([^/]+)/redeem", false, a::redeem);
        s.route("GET", "user/profile/boost", false, a::boostStatus);
        s.route("POST", "user/profile/boost", false, a::bid);
        s.route("GET", "messages/blast", false, a::blastStatus);
        s.route("POST", "messages/blast/personal", false, a::personalBlast);
        s.route("POST", "messages/blast/commercial", false, a::commercialBlast);
    }

    // The wallet

    /** Adds amount (negative for a debit) to the member's coins and writes its wallet row. */
    private void book(ObjectNode m, int typeId, int itemId, int amount, ObjectNode partner) {
        int balance = m.path("coins").asInt() + amount;
        m.put("coins", balance);
        ObjectNode r = store().array("wallets").addObject();
        r.put("memberId", m.path("memberId").asInt());
        r.put("typeId", typeId);
        r.put("itemId", itemId);
        r.put("amount", amount);
        r.put("balance", balance);
        r.put("created", System.currentTimeMillis());
        if (partner != null) r.put("giftMemberId", partner.path("memberId").asInt());
    }

    private Reply wallet(Call c) {
        int me = c.session.memberId;
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode n : store().array("wallets")) {
            ObjectNode r = (ObjectNode) n;
            // the file gives times relative to the start
            if (!r.has("created")) r.put("created", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(r.path("minutesAgo").asLong()));
            r.remove("minutesAgo");
            if (r.path("memberId").asInt() == me) rows.add(r);
        }
        // newest first; rows of the same instant in the order they were written
        List<ObjectNode> ordered = new ArrayList<>(rows);
        ordered.sort(Comparator.comparingLong((ObjectNode r) -> r.path("created").asLong()).thenComparingInt(rows::indexOf).reversed());
        ArrayNode out = Store.JSON.createArrayNode();
        int skip = c.qInt("skip", 0), top = c.qInt("top", 10);
        for (int i = skip; i < ordered.size() && i < skip + top; i++) {
            ObjectNode r = ordered.get(i);
            ObjectNode o = out.addObject();
            for (String k : new String[]{"typeId", "itemId", "amount", "balance"}) o.put(k, r.path(k).asInt());
            o.put("subDate", Store.date(r.path("created").asLong()));
            ObjectNode partner = store().member(r.path("giftMemberId").asInt());
            o.put("giftMemberId", partner == null ? 0 : partner.path("memberId").asInt());
            o.put("giftUsername", partner == null ? "" : partner.path("username").asText());
        }
        return Reply.ok(out);
    }

    // Play store: bundles and receipts

    private Reply bundles(Call c) {
        return Reply.ok(store().array("coinBundles").deepCopy());
    }

    /** The store's record of a paid Play purchase of that product, unused or already this member's. */
    private ObjectNode paid(Call c) {
        String token = c.body.path("purchaseToken").asText(), product = c.body.path("productId").asText();
        for (JsonNode n : store().array("playPurchases")) {
            if (!token.isEmpty() && n.path("purchaseToken").asText().equals(token) && n.path("productId").asText().equals(product)
                    && n.path("packageName").asText(c.body.path("packageName").asText()).equals(c.body.path("packageName").asText())
                    && n.path("usedBy").asInt(c.session.memberId) == c.session.memberId) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    private Reply coinsReceipt(Call c) {
        ObjectNode purchase = paid(c);
        ObjectNode bundle = null;
        for (JsonNode b : store().array("coinBundles")) {
            if (b.path("productId").asText().equals(c.body.path("productId").asText())) bundle = (ObjectNode) b;
        }
        if (purchase == null || bundle == null) return Reply.fail(0, "This purchase could not be verified.");
        // a receipt sent again (the purchase was not consumed yet) credits nothing more
        if (!purchase.has("usedBy")) {
            purchase.put("usedBy", c.session.memberId);
            book(c.member, PURCHASE, 0, bundle.path("quantity").asInt(), null);
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("balance", c.member.path("coins").asInt());
        return Reply.ok(r);
    }

    private Reply subscriptionReceipt(Call c) {
        ObjectNode purchase = paid(c);
        if (purchase == null || !c.body.path("productId").asText().startsWith("com.velsavo.biggercity.premium")) {
            return Reply.fail(0, "This purchase could not be verified.");
        }
        purchase.put("usedBy", c.session.memberId);
        c.member.put("memLevel", Math.max(c.member.path("memLevel").asInt(10), Api.PREMIUM));
        return Reply.ok(levelAndTokens(c));
    }

    /** memLevel and fresh tokens, as login gives them; the caller stores both. */
    private ObjectNode levelAndTokens(Call c) {
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("memLevel", c.member.path("memLevel").asInt(10));
        r.set("tokens", store().tokens(store().login(c.member, c.session.instanceId)));
        return r;
    }

    // Gifts: "gifts" rows {code, giftId, frMemberId, toMemberId, created, redeemed}

    private ObjectNode giftItem(int giftId) {
        for (JsonNode g : store().array("giftItems")) {
            if (g.path("giftId").asInt() == giftId) return (ObjectNode) g;
        }
        return null;
    }

    private Reply order(Call c) throws IOException {
        int me = c.session.memberId;
        ObjectNode to = store().member(c.body.path("targetId").asInt());
        ObjectNode item = giftItem(c.body.path("giftId").asInt(-1));
        if (item == null) return Reply.badRequest("Unknown gift", "giftId");
        if (to == null || to == c.member || store().blockedEitherWay(me, to.path("memberId").asInt())) {
            return Reply.fail(0, "This member is not available.");
        }
        if (!to.path("allowGifts").asBoolean(true)) return Reply.fail(0, to.path("username").asText() + " does not accept gifts.");
        int price = item.path("price").asInt();
        if (c.member.path("coins").asInt() < price) return Reply.fail(0, "You do not have enough coins for this gift.");
        String code = Store.token(8);
        ObjectNode gift = store().array("gifts").addObject();
        gift.put("code", code);
        gift.put("giftId", item.path("giftId").asInt());
        gift.put("frMemberId", me);
        gift.put("toMemberId", to.path("memberId").asInt());
        gift.put("created", System.currentTimeMillis());
        book(c.member, GIFT_SENT, item.path("giftId").asInt(), -price, to);
        // a gift that grants a level gives that on redeeming instead of coins
        book(to, GIFT_RECEIVED, item.path("giftId").asInt(), item.has("memLevel") ? 0 : price, c.member);
        // the gift message (msgType 7): its media shows the gift, and a tap on it opens the redeem link
        ObjectNode media = deliver(me, to.path("memberId").asInt(), c.body.path("message").asText().trim(), 7, null).putObject("media");
        String picture = "gift_" + item.path("giftId").asInt() + "_1.png";
        media.put("filename", picture);
        media.put("url", server.baseUrl() + "gifts/redeem/" + code);
        // the gift's picture is served at the path the message names, opened by the token it carries
        media.put("t", server.media.share("prot/enotes/" + picture, server.media.find(store(), "app/img/gifts/" + picture)));
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("balance", c.member.path("coins").asInt());
        return Reply.ok(r);
    }

    /** The caller's gift of that code, or null. */
    private ObjectNode gift(Call c) {
        for (JsonNode g : store().array("gifts")) {
            if (g.path("code").asText().equals(c.groups.group(1)) && g.path("toMemberId").asInt() == c.session.memberId) return (ObjectNode) g;
        }
        return null;
    }

    private static String giftDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static long expires(ObjectNode gift) {
        return gift.path("created").asLong() + TimeUnit.DAYS.toMillis(GIFT_DAYS);
    }

    private Reply validate(Call c) {
        ObjectNode g = gift(c);
        if (g == null) return Reply.fail(0, "This gift is not available.");
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("giftId", g.path("giftId").asInt());
        r.put("statusId", g.has("redeemed") ? 1 : expires(g) < System.currentTimeMillis() ? 2 : 0);
        if (g.has("redeemed")) r.put("redeemed", giftDate(g.path("redeemed").asLong()));
        r.put("expired", giftDate(expires(g)));
        return Reply.ok(r);
    }

    private Reply redeem(Call c) {
        ObjectNode g = gift(c);
        if (g == null) return Reply.fail(0, "This gift is not available.");
        if (g.has("redeemed")) return Reply.fail(0, "This gift was already redeemed.");
        if (expires(g) < System.currentTimeMillis()) return Reply.fail(0, "This gift has expired.");
        g.put("redeemed", System.currentTimeMillis());
        ObjectNode item = giftItem(g.path("giftId").asInt());
        if (item == null || !item.has("memLevel")) return Reply.ok(null);
        c.member.put("memLevel", Math.max(c.member.path("memLevel").asInt(10), item.path("memLevel").asInt()));
        return Reply.ok(levelAndTokens(c));
    }

    /** A message from one member to another as Messages keeps it, both sides showing the thread. */
    private ObjectNode deliver(int from, int to, String text, int msgType, String url) {
        int enoteId = 1;
        for (JsonNode m : store().array("messages")) enoteId = Math.max(enoteId, m.path("enoteId").asInt() + 1);
        ObjectNode row = store().array("messages").addObject();
        row.put("enoteId", enoteId);
        row.put("frMemberId", from);
        row.put("toMemberId", to);
        row.put("message", text);
        row.put("msgType", msgType);
        row.putArray("photos");
        if (url != null) row.put("url", url);
        row.put("created", System.currentTimeMillis());
        row.put("read", false);
        row.put("rr", false);
        for (int[] pair : new int[][]{{from, to}, {to, from}}) {
            ObjectNode side = null;
            for (JsonNode t : store().array("threads")) {
                if (t.path("memberId").asInt() == pair[0] && t.path("targetId").asInt() == pair[1]) side = (ObjectNode) t;
            }
            if (side == null) {
                side = store().array("threads").addObject();
                side.put("memberId", pair[0]);
                side.put("targetId", pair[1]);
            }
            if (!side.path("folder").asText().equals("saved")) side.put("folder", "inbox");
            side.put("unread", pair[0] == to);
        }
        return row;
    }

    // Featured-profile bid: settings "boost" {open, minBid, maxBid, interval (hours), featLimit,
    // spots, detailsUrl}. A bid holds its coins; the highest bids, as many as there are spots, are
    // featured for the interval from their bid (users/featured reads featuredUntil).

    private ObjectNode boost() {
        return store().object("boost");
    }

    private Reply boostStatus(Call c) {
        ObjectNode b = boost();
        int bid = c.member.path("boostBid").asInt();
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("statusId", !b.path("open").asBoolean() ? 0 : bid > 0 ? 4
                : c.member.path("coins").asInt() < b.path("minBid").asInt() ? 2 : 3);
        r.put("bid", bid);
        r.put("lastWinningBid", Store.date(c.member.path("boostTime").asLong(System.currentTimeMillis())));
        for (String k : new String[]{"minBid", "maxBid", "interval", "featLimit"}) r.put(k, b.path(k).asInt());
        r.put("detailsUrl", b.path("detailsUrl").asText());
        return Reply.ok(r);
    }

    private Reply bid(Call c) {
        ObjectNode b = boost();
        int bid = c.body.path("bid").asInt();
        int held = c.member.path("boostBid").asInt();
        if (!b.path("open").asBoolean()) return Reply.fail(0, "Bidding is closed.");
        if (bid != 0 && (bid < b.path("minBid").asInt() || bid > b.path("maxBid").asInt())) return Reply.badRequest("Invalid bid", "bid");
        if (bid > c.member.path("coins").asInt() + held) return Reply.fail(0, "You do not have enough coins for this bid.");
        if (held > 0) book(c.member, BID_REFUND, 0, held, null);
        c.member.remove("boostBid");
        c.member.remove("featuredUntil");
        if (bid > 0) {
            book(c.member, BID, 0, -bid, null);
            c.member.put("boostBid", bid);
            c.member.put("boostTime", System.currentTimeMillis());
        }
        List<ObjectNode> bidders = new ArrayList<>();
        for (JsonNode m : store().members()) {
            if (m.path("boostBid").asInt() > 0) bidders.add((ObjectNode) m);
        }
        bidders.sort(Comparator.comparingInt((ObjectNode m) -> -m.path("boostBid").asInt()).thenComparingLong(m -> m.path("boostTime").asLong()));
        long interval = TimeUnit.HOURS.toMillis(b.path("interval").asLong(1));
        for (int i = 0; i < bidders.size(); i++) {
            ObjectNode m = bidders.get(i);
            if (i < b.path("spots").asInt(1)) m.put("featuredUntil", m.path("boostTime").asLong() + interval);
            else m.remove("featuredUntil");
        }
        return Reply.ok(null);
    }

    // Message blasts: the level's "blast" {statusId, persMin, persMax, commMin, commMax, pmpr, pppr,
    // cmpr, cppr, radius (miles)}; each recipient gets a message of type 13 (personal) or 14
    // (commercial).

    private ObjectNode blastSettings(ObjectNode m) {
        ObjectNode level = store().level(m);
        return level.path("mbm").asBoolean() && level.path("blast").isObject() ? (ObjectNode) level.get("blast") : null;
    }

    /** The members a blast to the target reaches: 2 favourites, 3 followers, 4 keys, else those nearest the place. */
    private List<ObjectNode> recipients(Call c, int targetId, double lat, double lng, int limit, double radius) {
        int me = c.session.memberId;
        List<ObjectNode> out = new ArrayList<>();
        if (targetId >= 2 && targetId <= 4) {
            String list = targetId == 4 ? "keys" : "favorites";
            for (ObjectNode r : store().relationsOf(list, me, targetId == 3)) {
                ObjectNode m = store().member(r.path(targetId == 3 ? "memberId" : "targetId").asInt());
                if (m != null && !store().blockedEitherWay(me, m.path("memberId").asInt())) out.add(m);
            }
            return out;
        }
        for (JsonNode n : store().members()) {
            ObjectNode m = (ObjectNode) n;
            if (m == c.member || m.path("deleted").asBoolean() || !m.has("lat") || store().blockedEitherWay(me, m.path("memberId").asInt())) continue;
            if (Store.miles(lat, lng, m.path("lat").asDouble(), m.path("lng").asDouble()) <= radius) out.add(m);
        }
        out.sort(Comparator.comparingDouble(m -> Store.miles(lat, lng, m.path("lat").asDouble(), m.path("lng").asDouble())));
        return out.subList(0, Math.min(limit, out.size()));
    }

    private Reply blastStatus(Call c) {
        ObjectNode s = blastSettings(c.member);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("statusId", s == null ? 0 : s.path("statusId").asInt(1));
        for (String k : new String[]{"persMin", "persMax", "commMin", "commMax"}) r.put(k, s == null ? 0 : s.path(k).asInt());
        ObjectNode target = r.putObject("target");
        target.put("followers", recipients(c, 3, 0, 0, 0, 0).size());
        target.put("favorites", recipients(c, 2, 0, 0, 0, 0).size());
        target.put("keys", recipients(c, 4, 0, 0, 0, 0).size());
        ObjectNode coins = r.putObject("coins");
        for (String k : new String[]{"pmpr", "pppr", "cmpr", "cppr"}) coins.put(k, s == null ? 0 : s.path(k).asInt());
        return Reply.ok(r);
    }

    private Reply personalBlast(Call c) {
        ObjectNode s = blastSettings(c.member);
        if (s == null || s.path("statusId").asInt(1) == 3) return Reply.fail(-4, "Message blasts are a premium feature.");
        String text = c.body.path("message").asText().trim();
        if (text.length() < 10 || text.length() > 800) return Reply.badRequest("The message must have 10 to 800 characters", "message");
        int wanted = c.body.path("recipients").asInt();
        int targetId = c.body.path("targetId").asInt();
        if (targetId < 2 && (wanted < s.path("persMin").asInt() || wanted > s.path("persMax").asInt())) {
            return Reply.badRequest("Invalid number of recipients", "recipients");
        }
        List<ObjectNode> to = recipients(c, targetId, c.body.path("lat").asDouble(), c.body.path("lng").asDouble(), wanted, s.path("radius").asDouble(100));
        if (to.isEmpty()) return Reply.fail(0, "No member matches this blast.");
        String photosList = c.body.path("photosList").asText();
        int photos = photosList.isEmpty() ? 0 : photosList.split("\\|").length;
        int price = to.size() * s.path("pmpr").asInt();
        if (photos > 0) price += Math.round((float) price / Math.max(1, s.path("pppr").asInt()) * photos);
        if (c.member.path("coins").asInt() < price) return Reply.fail(0, "You do not have enough coins for this blast.");
        book(c.member, BLAST, 0, -price, null);
        for (ObjectNode m : to) {
            ArrayNode list = deliver(c.session.memberId, m.path("memberId").asInt(), text, 13, null).putArray("photos");
            for (String p : photosList.isEmpty() ? new String[0] : photosList.split("\\|")) {
                String[] parts = p.split("\\?");
                ObjectNode ph = list.addObject();
                ph.put("filename", parts[0]);
                ph.put("t", "");
                ph.put("photoId", parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0);
            }
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("recipients", to.size());
        r.put("balance", c.member.path("coins").asInt());
        return Reply.ok(r);
    }

    private Reply commercialBlast(Call c) {
        ObjectNode s = blastSettings(c.member);
        if (s == null || s.path("statusId").asInt(1) == 2) return Reply.fail(-4, "Commercial blasts are not available.");
        Map<String, byte[]> form = multipart(c);
        String text = text(form, "message").trim();
        if (text.length() < 10 || text.length() > 800) return Reply.badRequest("The message must have 10 to 800 characters", "message");
        int wanted;
        double lat, lng;
        try {
            wanted = Integer.parseInt(text(form, "recipients"));
            lat = Double.parseDouble(text(form, "lat"));
            lng = Double.parseDouble(text(form, "lng"));
        } catch (NumberFormatException e) {
            return Reply.badRequest("Invalid place or number of recipients", "recipients");
        }
        if (wanted < s.path("commMin").asInt() || wanted > s.path("commMax").asInt()) return Reply.badRequest("Invalid number of recipients", "recipients");
        List<ObjectNode> to = recipients(c, 1, lat, lng, wanted, s.path("radius").asDouble(100));
        if (to.isEmpty()) return Reply.fail(0, "No member matches this blast.");
        byte[] image = null;
        for (Map.Entry<String, byte[]> e : form.entrySet()) {
            if (e.getValue().length > 0 && !List.of("lat", "lng", "recipients", "message", "webUrl").contains(e.getKey())) image = e.getValue();
        }
        int price = to.size() * (s.path("cmpr").asInt() + (image != null ? s.path("cppr").asInt() : 0));
        if (c.member.path("coins").asInt() < price) return Reply.fail(0, "You do not have enough coins for this blast.");
        String name = "";
        if (image != null) {
            name = "blast_" + c.session.memberId + "_" + Store.token(6) + ".jpg";
            server.media.put("prot/members/" + name, image);
        }
        book(c.member, BLAST, 0, -price, null);
        for (ObjectNode m : to) {
            ObjectNode row = deliver(c.session.memberId, m.path("memberId").asInt(), text, 14, text(form, "webUrl"));
            if (!name.isEmpty()) {
                ObjectNode media = row.putObject("media");
                media.put("filename", name);
                media.put("t", "");
                media.put("url", text(form, "webUrl"));
            }
        }
        return Reply.ok(null);
    }

    /** The parts of a multipart/form-data body by name (the client's VolleyMultipartRequest). */
    private static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || c.raw == null) return parts;
        String raw = new String(c.raw, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(type.substring(at + 9).trim()))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) continue;
            String value = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> form, String key) {
        byte[] b = form.get(key);
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }
}
