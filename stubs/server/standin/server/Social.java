// Stand-in for the app's backend endpoints of flirts and buzz (api.md sections 8 and 9): the flirt
// list, sending and deleting flirts, the activity stream, New & Hot and the notifications, each
// answer computed from the store and the request.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class Social {
    // Flirts a day for a level without a "flirts" limit in the store: basic members only.
    private static final int BASIC_FLIRTS_A_DAY = 10;

    private final StandInServer server;
    private final Api api;

    private Social(StandInServer server) {
        this.server = server;
        this.api = new Api(server);
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Social a = new Social(s);
        s.route("GET", "flirts", false, a::flirts);
        s.route("POST", "flirts", false, a::sendFlirt);
        s.route("DELETE", "flirts", false, a::deleteFlirts);
        s.route("DELETE", "flirts/(\\d+)", false, a::deleteFlirt);
        s.route("GET", "stream/activities/(global|nearby|favorites)", false, a::activities);
        s.route("GET", "stream/activity/(\\d+)", false, a::activity);
        s.route("GET", "stream/photos/topnew", false, a::topNew);
        s.route("GET", "stream/notifications", false, a::notifications);
        s.route("DELETE", "stream/notifications/(\\d+)", false, a::hideNotification);
    }

    private boolean visible(int me, ObjectNode m) {
        return m != null && m.path("memberId").asInt() != me && !m.path("deactivated").asBoolean()
                && m.path("statusId").asInt(1) != 0 && !store().blockedEitherWay(me, m.path("memberId").asInt());
    }

    private static ArrayNode page(Call c, List<ObjectNode> rows) {
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        int skip = Math.max(0, c.qInt("skip", 0));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = skip; i < rows.size() && i < skip + top; i++) out.add(rows.get(i));
        return out;
    }

    // 8. Flirts: one row a sender and recipient {flirtId, memberId, toMemberId, emotion, updated,
    // seen}; a new flirt to the same member replaces the row. Each side deletes its own view.

    private ArrayNode flirtRows() {
        ArrayNode rows = store().array("flirts");
        int max = 0;
        for (JsonNode r : rows) max = Math.max(max, r.path("flirtId").asInt());
        for (JsonNode r : rows) {
            if (!r.has("flirtId")) ((ObjectNode) r).put("flirtId", ++max);
        }
        return rows;
    }

    private static boolean deletedFor(JsonNode r, int me) {
        return r.path("memberId").asInt() == me ? r.path("frDeleted").asBoolean() : r.path("toDeleted").asBoolean();
    }

    private Reply flirts(Call c) {
        int me = c.session.memberId;
        // The latest row each way between the caller and every other member.
        Map<Integer, ObjectNode[]> pairs = new LinkedHashMap<>();
        for (JsonNode n : flirtRows()) {
            ObjectNode r = (ObjectNode) n;
            boolean out = r.path("memberId").asInt() == me;
            if ((!out && r.path("toMemberId").asInt() != me) || deletedFor(r, me)) continue;
            int other = r.path(out ? "toMemberId" : "memberId").asInt();
            if (!visible(me, store().member(other))) continue;
            pairs.computeIfAbsent(other, k -> new ObjectNode[2])[out ? 1 : 0] = r;
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (Map.Entry<Integer, ObjectNode[]> e : pairs.entrySet()) {
            ObjectNode in = e.getValue()[0], out = e.getValue()[1];
            boolean sent = out != null && (in == null || out.path("updated").asText().compareTo(in.path("updated").asText()) >= 0);
            ObjectNode latest = sent ? out : in;
            ObjectNode m = store().member(e.getKey());
            ObjectNode o = store().summary(m, c.member);
            o.put("flirtId", latest.path("flirtId").asInt());
            o.put("type", sent ? 1 : 0);
            o.put("emotion", in == null ? "" : in.path("emotion").asText("F01"));
            o.put("received", in == null || in.path("seen").asBoolean());
            o.put("replied", sent);
            o.put("reEmotion", out == null ? "" : out.path("emotion").asText("F01"));
            o.put("updated", latest.path("updated").asText());
            rows.add(o);
        }
        rows.sort(Comparator.comparing((ObjectNode o) -> o.path("updated").asText()).reversed()
                .thenComparingInt(o -> -o.path("flirtId").asInt()));
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            rows.removeIf(o -> Store.parseDate(o.path("updated").asText()) >= cursor);
        }
        ArrayNode out = page(c, rows);
        // Reading the list clears the flirt badge.
        for (JsonNode r : store().array("flirts")) {
            if (r.path("toMemberId").asInt() == me) ((ObjectNode) r).put("seen", true);
        }
        return Reply.ok(out);
    }

    private Reply sendFlirt(Call c) {
        int me = c.session.memberId;
        int to = c.body.path("toMemberId").asInt();
        String emotion = c.body.path("emotion").asText("");
        if (emotion.isEmpty()) emotion = "F01";
        ObjectNode target = store().member(to);
        if (to == me || !visible(me, target)) return Reply.fail(0, "This member is not available.");
        if (!target.path("allowFlirts").asBoolean(true)) {
            return Reply.fail(0, target.path("username").asText() + " does not accept flirts.");
        }
        // The level's flirts a day; the log keeps the times of the sends of the last day.
        int limit = store().level(c.member).path("flirts").asInt(
                c.member.path("memLevel").asInt(10) < Api.PREMIUM ? BASIC_FLIRTS_A_DAY : Integer.MAX_VALUE);
        ArrayNode log = c.member.withArray("flirtLog");
        long now = System.currentTimeMillis();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (now - log.get(i).asLong() > TimeUnit.DAYS.toMillis(1)) log.remove(i);
        }
        if (log.size() >= limit) {
            return Reply.fail(-4, "You have sent your " + limit + " flirts for today. Upgrade to send more.");
        }
        log.add(now);
        ObjectNode row = null;
        for (JsonNode r : flirtRows()) {
            if (r.path("memberId").asInt() == me && r.path("toMemberId").asInt() == to) row = (ObjectNode) r;
        }
        if (row == null) {
            int max = 0;
            for (JsonNode r : store().array("flirts")) max = Math.max(max, r.path("flirtId").asInt());
            row = store().array("flirts").addObject();
            row.put("flirtId", max + 1);
            row.put("memberId", me);
            row.put("toMemberId", to);
        }
        row.put("emotion", emotion);
        row.put("updated", Store.date(now));
        row.put("seen", false);
        row.remove("frDeleted");
        row.remove("toDeleted");
        ObjectNode payload = Store.JSON.createObjectNode();
        payload.put("byMemberId", me);
        payload.put("byUsername", c.member.path("username").asText());
        payload.put("byIndexPhoto", c.member.path("indexPhoto").asText());
        server.realtime.notify(to, Realtime.FLIRT, payload);
        return Reply.ok(null);
    }

    /** Removes the flirts between the caller and one member (or everyone) from the caller's list. */
    private void deleteFor(int me, int other) {
        for (JsonNode n : flirtRows()) {
            ObjectNode r = (ObjectNode) n;
            if (r.path("memberId").asInt() == me && (other == 0 || r.path("toMemberId").asInt() == other)) {
                r.put("frDeleted", true);
            } else if (r.path("toMemberId").asInt() == me && (other == 0 || r.path("memberId").asInt() == other)) {
                r.put("toDeleted", true);
                r.put("seen", true);
            }
        }
    }

    private Reply deleteFlirt(Call c) {
        int me = c.session.memberId;
        for (JsonNode r : flirtRows()) {
            if (r.path("flirtId").asInt() != c.group(1) || deletedFor(r, me)) continue;
            if (r.path("memberId").asInt() == me) deleteFor(me, r.path("toMemberId").asInt());
            else if (r.path("toMemberId").asInt() == me) deleteFor(me, r.path("memberId").asInt());
            else break;
            return Reply.ok(null);
        }
        return Reply.fail(0, "This flirt is not available.");
    }

    private Reply deleteFlirts(Call c) {
        deleteFor(c.session.memberId, 0);
        return Reply.ok(null);
    }

    // 9. Buzz. Activities come from the members' media: A1001 the profile photo (at joining),
    // A1002 the album photos the viewer may see. Ids are memberId * 10 + kind.

    /** Whether the viewer may see a photo: 0 everyone, 1 premium members, 2 members the owner gave a key. */
    private boolean mayView(JsonNode photo, ObjectNode owner, ObjectNode viewer) {
        int security = photo.path("securityId").asInt();
        int vid = viewer.path("memberId").asInt();
        return security == 0 || owner.path("memberId").asInt() == vid
                || (security == 1 && viewer.path("memLevel").asInt(10) >= Api.PREMIUM)
                || (security == 2 && store().relation("keys", owner.path("memberId").asInt(), vid) != null);
    }

    private static ObjectNode media(int id, String item, String t, boolean isIndex) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("id", id);
        o.put("item", item);
        o.put("t", t);
        o.put("isIndex", isIndex);
        return o;
    }

    /** React fields of an item from the store's reactions (item {type, id}); vReact -1 when the viewer has none. */
    private void reactions(ObjectNode o, int type, int id, int viewer) {
        Reactions.fill(store(), o, type, id, viewer);
    }

    private ObjectNode activityItem(Call c, ObjectNode m, int kind, long time, ArrayNode photos) {
        int id = m.path("memberId").asInt() * 10 + kind;
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("id", id);
        o.put("memberId", m.path("memberId").asInt());
        o.put("username", m.path("username").asText());
        o.put("indexPhoto", m.path("indexPhoto").asText());
        o.put("onlineStatusId", Store.onlineStatusId(m));
        o.put("actionKey", "A100" + kind);
        o.put("displayData", "");
        o.put("displayCount", photos.size());
        o.set("photos", photos);
        o.putArray("videos");
        o.putArray("litems");
        o.put("subDate", Store.date(time));
        int[] item = Reactions.itemOf(o, id);
        reactions(o, item[0], item[1], c.session.memberId);
        o.put("reactItemId", item[1]);
        o.put("dsc", false);
        o.put("time", time);
        return o;
    }

    private List<ObjectNode> activitiesOf(Call c, ObjectNode m) {
        List<ObjectNode> list = new ArrayList<>();
        long registered = m.path("registered").asLong();
        if (!m.path("indexPhoto").asText().isEmpty()) {
            ArrayNode photos = Store.JSON.createArrayNode();
            photos.add(media(m.path("memberId").asInt() * 10, m.path("indexPhoto").asText(), "", true));
            list.add(activityItem(c, m, 1, registered, photos));
        }
        ArrayNode photos = Store.JSON.createArrayNode();
        for (JsonNode p : m.path("photos")) {
            if (mayView(p, m, c.member)) photos.add(media(p.path("photoId").asInt(), p.path("filename").asText(), p.path("t").asText(), false));
        }
        if (photos.size() > 0) list.add(activityItem(c, m, 2, m.path("photosUpdated").asLong(registered + TimeUnit.MINUTES.toMillis(1)), photos));
        return list;
    }

    private static final Comparator<ObjectNode> NEWEST = Comparator.comparingLong((ObjectNode o) -> -o.path("time").asLong())
            .thenComparingInt(o -> -o.path("id").asInt());

    private Reply activities(Call c) {
        String feed = c.groups.group(1);
        int me = c.session.memberId;
        List<ObjectNode> members = new ArrayList<>();
        for (JsonNode n : store().members()) {
            ObjectNode m = (ObjectNode) n;
            if (!visible(me, m) || m.path("deleted").asBoolean()) continue;
            if (feed.equals("favorites") && store().relation("favorites", me, m.path("memberId").asInt()) == null) continue;
            members.add(m);
        }
        if (feed.equals("nearby")) {
            double lat = c.qDouble("lat", c.member.path("lat").asDouble(Double.NaN));
            double lng = c.qDouble("lng", c.member.path("lng").asDouble(Double.NaN));
            if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.badRequest("Location required", "lat", "lng");
            double rad = c.qDouble("rad", 0);
            members.removeIf(m -> !m.has("lat") || (rad > 0 && Store.miles(lat, lng, m.path("lat").asDouble(), m.path("lng").asDouble()) > rad));
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : api.filter(c, members)) rows.addAll(activitiesOf(c, m));
        rows.sort(NEWEST);
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            rows.removeIf(o -> o.path("time").asLong() / 1000 * 1000 >= cursor);
        }
        ArrayNode out = page(c, rows);
        for (JsonNode o : out) ((ObjectNode) o).remove("time");
        return Reply.ok(out);
    }

    private Reply activity(Call c) {
        int id = c.group(1);
        ObjectNode m = store().member(id / 10);
        if (m != null && (m.path("memberId").asInt() == c.session.memberId || visible(c.session.memberId, m))) {
            for (ObjectNode o : activitiesOf(c, m)) {
                if (o.path("id").asInt() == id) {
                    o.remove("time");
                    return Reply.ok(o);
                }
            }
        }
        return Reply.fail(0, "This activity is not available.");
    }

    /** New & Hot: the album photos the caller may see, most reacted to first, then the newest members'. */
    private Reply topNew(Call c) {
        int me = c.session.memberId;
        List<ObjectNode> members = new ArrayList<>();
        for (JsonNode n : store().members()) {
            if (visible(me, (ObjectNode) n) && !n.path("deleted").asBoolean()) members.add((ObjectNode) n);
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : api.filter(c, members)) {
            for (JsonNode p : m.path("photos")) {
                if (!mayView(p, m, c.member)) continue;
                ObjectNode o = Store.JSON.createObjectNode();
                o.put("viewerMemberId", me);
                o.put("memberId", m.path("memberId").asInt());
                o.put("username", m.path("username").asText());
                o.put("indexPhoto", m.path("indexPhoto").asText());
                o.put("photoId", p.path("photoId").asInt());
                o.put("filename", p.path("filename").asText());
                o.put("isIndex", p.path("filename").asText().equals(m.path("indexPhoto").asText()));
                o.put("width", p.path("width").asInt(600));
                o.put("height", p.path("height").asInt(600));
                reactions(o, 1, p.path("photoId").asInt(), me);
                o.put("t", p.path("t").asText());
                o.put("dsc", false);
                o.put("time", m.path("registered").asLong());
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparingInt((ObjectNode o) -> -o.path("reactTotal").asInt())
                .thenComparingLong(o -> -o.path("time").asLong()).thenComparingInt(o -> -o.path("photoId").asInt()));
        ArrayNode out = page(c, rows);
        for (JsonNode o : out) ((ObjectNode) o).remove("time");
        return Reply.ok(out);
    }

    /**
     * The caller's notifications: the store's rows {id, memberId (to), byMemberId, actionKey,
     * created, seen, hidden}, with a row added for each favorite (N2002), profile view (N2005),
     * key (N2013) and photo reaction (N2018) the caller has received.
     */
    private void addNotifications(int me) {
        ArrayNode rows = store().array("notifications");
        Set<String> known = new LinkedHashSet<>();
        int max = 0;
        for (JsonNode r : rows) {
            known.add(r.path("src").asText());
            max = Math.max(max, r.path("id").asInt());
        }
        List<Object[]> found = new ArrayList<>();
        for (Object[] k : new Object[][]{{"favorites", "N2002"}, {"views", "N2005"}, {"keys", "N2013"}}) {
            for (ObjectNode r : store().relationsOf((String) k[0], me, true)) {
                found.add(new Object[]{k[1], r.path("memberId").asInt(), 0, r.path("created").asLong(), null});
            }
        }
        for (JsonNode r : store().array("reactions")) {
            if (r.path("toMemberId").asInt() != me || r.path("item").path("type").asInt() != 1) continue;
            found.add(new Object[]{"N2018", r.path("memberId").asInt(), r.path("item").path("id").asInt(),
                    Store.parseDate(r.path("subDate").asText()), r.path("item")});
        }
        for (Object[] f : found) {
            String src = f[0] + ":" + me + ":" + f[1] + ":" + f[2];
            if (known.contains(src)) continue;
            ObjectNode n = rows.addObject();
            n.put("id", ++max);
            n.put("memberId", me);
            n.put("byMemberId", (Integer) f[1]);
            n.put("actionKey", (String) f[0]);
            n.put("created", (Long) f[3]);
            n.put("seen", false);
            n.put("src", src);
            if (f[4] != null) {
                JsonNode item = (JsonNode) f[4];
                n.putArray("photos").add(media(item.path("id").asInt(), item.path("thumbnail").asText(), item.path("t").asText(), item.path("isIndex").asBoolean()));
            }
        }
    }

    private Reply notifications(Call c) {
        int me = c.session.memberId;
        addNotifications(me);
        List<ObjectNode> mine = new ArrayList<>();
        for (JsonNode r : store().array("notifications")) {
            if (r.path("memberId").asInt() != me || r.path("hidden").asBoolean()) continue;
            ObjectNode by = store().member(r.path("byMemberId").asInt());
            if (by == null || store().blockedEitherWay(me, by.path("memberId").asInt())) continue;
            mine.add((ObjectNode) r);
        }
        mine.sort(Comparator.comparingLong((ObjectNode r) -> -r.path("created").asLong()).thenComparingInt(r -> -r.path("id").asInt()));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode r : mine) {
            ObjectNode by = store().member(r.path("byMemberId").asInt());
            ObjectNode o = Store.JSON.createObjectNode();
            o.put("id", r.path("id").asInt());
            o.put("memberId", by.path("memberId").asInt());
            o.put("username", by.path("username").asText());
            o.put("indexPhoto", by.path("indexPhoto").asText());
            o.put("onlineStatusId", Store.onlineStatusId(by));
            o.put("actionKey", r.path("actionKey").asText());
            o.put("displayData", r.path("displayData").asText());
            o.put("displayCount", r.path("photos").size());
            o.set("photos", r.has("photos") ? r.get("photos").deepCopy() : Store.JSON.createArrayNode());
            o.putArray("videos");
            o.putArray("litems");
            o.put("subDate", Store.date(r.path("created").asLong()));
            o.put("reactTypes", "");
            o.put("reactTotal", 0);
            o.put("vReact", -1);
            o.put("reactItemId", 0);
            o.put("dsc", false);
            o.put("unseen", !r.path("seen").asBoolean());
            rows.add(o);
        }
        ArrayNode out = page(c, rows);
        // Reading the list clears the notification badge.
        for (ObjectNode r : mine) r.put("seen", true);
        return Reply.ok(out);
    }

    private Reply hideNotification(Call c) {
        for (JsonNode r : store().array("notifications")) {
            if (r.path("id").asInt() == c.group(1) && r.path("memberId").asInt() == c.session.memberId) {
                ((ObjectNode) r).put("hidden", true);
                ((ObjectNode) r).put("seen", true);
                return Reply.ok(null);
            }
        }
        return Reply.fail(0, "This notification is not available.");
    }
}
