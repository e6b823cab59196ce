// Stand-in for the app's message endpoints (api.md section 7.1 to 7.4): thread lists by folder,
// a thread's messages, sending (text, profile photos, location, photo and voice uploads), sync,
// read state and receipts, moving and deleting threads, disappearing photos, message settings and
// the limit reward. Messages are rows {enoteId, frMemberId, toMemberId, message, msgType, photos,
// media, created, read, rr} (a disappearing photo also keeps when it was opened and closed);
// each member's side of a conversation is a row in "threads" {memberId, targetId, folder,
// unread, hideUpTo} (hideUpTo: the newest enoteId deleted for good on that side).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class Messages {
    private static final Set<String> FOLDERS = Set.of("inbox", "saved", "trash");
    private static final Set<Integer> AUTO_EXPIRE = Set.of(14, 30, 90, 180), BLASTS = Set.of(0, 1, 7, 30, 255);
    /** How long a disappearing photo shows once its receiver opened it. */
    private static final long EPHOTO_TTL = TimeUnit.SECONDS.toMillis(10);

    private final StandInServer server;

    Messages(StandInServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Messages a = new Messages(s);
        s.route("GET", "messages/(inbox|unread|saved|trash)/app", false, a::threads);
        s.route("GET", "messages/(inbox|unread|saved|trash)/(\\d+)", false, a::thread);
        s.route("POST", "messages", false, a::send);
        s.route("POST", "messages/inbox/(\\d+)/sync", false, a::sync);
        s.route("POST", "messages/inbox/(\\d+)/rreceipt", false, a::readReceipt);
        s.route("POST", "messages/inbox/(\\d+)", false, a::markRead);
        s.route("POST", "messages/(inbox|unread|saved|trash)/(\\d+)/move", false, a::move);
        s.route("DELETE", "messages/trash/(\\d+)", false, a::delete);
        s.route("DELETE", "messages/trash", false, a::emptyTrash);
        s.route("POST", "messages/inbox/(\\d+)/photos", false, a::sendPhoto);
        s.route("POST", "messages/inbox/(\\d+)/audio", false, a::sendAudio);
        s.route("GET", "messages/ephoto", false, a::ephotoStatus);
        s.route("GET", "messages/ephoto/(\\d+)", false, a::ephoto);
        s.route("POST", "messages/ephoto/(\\d+)", false, a::closeEphoto);
        s.route("GET", "messages/settings", false, a::settings);
        s.route("POST", "messages/settings", false, a::saveSettings);
        s.route("POST", "messages/limitreward", false, a::limitReward);
    }

    // The store's rows

    private ObjectNode side(int memberId, int targetId, boolean create) {
        for (JsonNode t : store().array("threads")) {
            if (t.path("memberId").asInt() == memberId && t.path("targetId").asInt() == targetId) return (ObjectNode) t;
        }
        if (!create) return null;
        ObjectNode t = store().array("threads").addObject();
        t.put("memberId", memberId);
        t.put("targetId", targetId);
        t.put("folder", "inbox");
        return t;
    }

    /** The messages between me and the other member that my side still shows, newest first. */
    private List<ObjectNode> between(int me, int other) {
        ObjectNode side = side(me, other, false);
        int hideUpTo = side == null ? 0 : side.path("hideUpTo").asInt();
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode m : store().array("messages")) {
            int fr = m.path("frMemberId").asInt(), to = m.path("toMemberId").asInt();
            if (((fr == me && to == other) || (fr == other && to == me)) && m.path("enoteId").asInt() > hideUpTo) {
                rows.add((ObjectNode) m);
            }
        }
        rows.sort(Comparator.comparingInt((ObjectNode m) -> m.path("enoteId").asInt()).reversed());
        return rows;
    }

    /** 0 unread, 1 read, 2 replied (the newest message is mine). */
    private static int lastMsgStatus(ObjectNode side, ObjectNode last, int me) {
        if (side.path("unread").asBoolean()) return 0;
        if (last.path("frMemberId").asInt() == me) return 2;
        return last.path("read").asBoolean() ? 1 : 0;
    }

    static String subDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    /** A message as the client reads it (api.md 7.2). */
    ObjectNode message(ObjectNode m, String folder, int viewer) {
        ObjectNode from = store().member(m.path("frMemberId").asInt());
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("enoteId", m.path("enoteId").asInt());
        o.put("enoteMsgId", m.path("enoteId").asInt());
        o.put("frMemberId", m.path("frMemberId").asInt());
        o.put("frUsername", from == null ? "" : from.path("username").asText());
        o.put("frIndexPhoto", from == null ? "" : from.path("indexPhoto").asText());
        o.put("frOnlineStatusId", from == null ? 0 : Store.onlineStatusId(from));
        o.put("frRegAge", from == null ? 0 : (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - from.path("registered").asLong()));
        o.put("folder", folder);
        o.put("message", m.path("message").asText());
        o.put("url", m.path("url").asText());
        o.set("photos", m.path("photos").isArray() ? m.get("photos").deepCopy() : Store.JSON.createArrayNode());
        // A disappearing photo is fetched through messages/ephoto, so its file is not named here.
        if (m.path("media").isObject() && m.path("msgType").asInt() != 15) o.set("media", m.get("media").deepCopy());
        // the sender's copy of a gift links to the wallet, the receiver's to its redeem
        if (m.path("msgType").asInt() == 7 && viewer == m.path("frMemberId").asInt()) ((ObjectNode) o.get("media")).put("url", server.baseUrl() + "coins/wallet");
        o.put("subDate", subDate(m.path("created").asLong()));
        o.put("msgType", m.path("msgType").asInt());
        o.put("msgStatus", m.path("read").asBoolean() ? 1 : 0);
        o.put("rr", m.path("rr").asBoolean());
        o.put("memberId", m.path("toMemberId").asInt());
        o.put("statusId", 1);
        Reactions.fill(store(), o, Reactions.MESSAGE, m.path("enoteId").asInt(), viewer);
        o.put("unseen", !m.path("read").asBoolean());
        return o;
    }

    private static String folderOf(String pathFolder) {
        return pathFolder.equals("unread") ? "inbox" : pathFolder;
    }

    // 7.1 Thread list, newest thread first, paged by lsMinId (the lastEnoteId of the last row).

    private Reply threads(Call c) {
        int me = c.session.memberId;
        String folder = c.groups.group(1);
        int lsMinId = c.qInt("lsMinId", Integer.MAX_VALUE);
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode n : store().array("threads")) {
            ObjectNode side = (ObjectNode) n;
            if (side.path("memberId").asInt() != me || !side.path("folder").asText().equals(folderOf(folder))) continue;
            ObjectNode other = store().member(side.path("targetId").asInt());
            if (other == null) continue;
            List<ObjectNode> msgs = between(me, other.path("memberId").asInt());
            if (msgs.isEmpty()) continue;
            ObjectNode last = msgs.get(0);
            int status = lastMsgStatus(side, last, me);
            if (folder.equals("unread") && status != 0) continue;
            if (last.path("enoteId").asInt() >= lsMinId) continue;
            ObjectNode o = store().summary(other, c.member);
            o.put("folder", side.path("folder").asText());
            o.put("lastEnoteId", last.path("enoteId").asInt());
            o.put("lastSubject", last.path("message").asText());
            o.put("lastSubDate", Store.date(last.path("created").asLong()));
            o.put("lastMsgStatus", status);
            o.put("lastMsgType", last.path("msgType").asInt());
            o.put("lastFrMemberId", last.path("frMemberId").asInt());
            rows.add(o);
        }
        rows.sort(Comparator.comparingInt((ObjectNode o) -> o.path("lastEnoteId").asInt()).reversed());
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = 0; i < rows.size() && i < top; i++) out.add(rows.get(i));
        return Reply.ok(out);
    }

    // 7.2 A thread's messages, newest first: lsMinId pages to older ones, lsMaxId to newer ones.

    private Reply thread(Call c) {
        int me = c.session.memberId;
        int other = c.group(2);
        if (store().member(other) == null) return Reply.fail(0, "This member is not available.");
        int lsMinId = c.qInt("lsMinId", Integer.MAX_VALUE), lsMaxId = c.qInt("lsMaxId", 0);
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        ObjectNode side = side(me, other, false);
        String folder = side == null ? "inbox" : side.path("folder").asText();
        ArrayNode out = Store.JSON.createArrayNode();
        for (ObjectNode m : between(me, other)) {
            int id = m.path("enoteId").asInt();
            if (id < lsMinId && id > lsMaxId && out.size() < top) out.add(message(m, folder, me));
        }
        return Reply.ok(out);
    }

    // 7.3 Sending a text, profile photos or location message

    private Reply send(Call c) throws IOException {
        int to = c.body.path("toMemberId").asInt();
        int msgType = c.body.path("msgType").asInt();
        String text = c.body.path("message").asText().trim();
        String photosList = c.body.path("photosList").asText();
        JsonNode media = c.body.path("media");
        if (media.isTextual()) media = Store.JSON.readTree(media.asText());
        if (msgType != 0 && msgType != 2 && msgType != 6) return Reply.badRequest("Invalid message type", "msgType");
        boolean empty = msgType == 0 ? text.isEmpty() : msgType == 2 ? photosList.isEmpty()
                : !media.path("geo").path("lat").isNumber() || !media.path("geo").path("lng").isNumber();
        if (empty) return Reply.badRequest("The message is empty", "message");
        if (text.length() > 1000) return Reply.badRequest("The message is too long", "message");
        Reply refused = refusal(c, to);
        if (refused != null) return refused;
        ArrayNode photos = Store.JSON.createArrayNode();
        if (msgType == 2) {
            for (String p : photosList.split("\\|")) {
                String[] parts = p.split("\\?");
                if (parts.length != 2) continue;
                ObjectNode ph = photos.addObject();
                ph.put("filename", parts[0]);
                ph.put("t", "");
                ph.put("photoId", Integer.parseInt(parts[1]));
            }
        }
        ObjectNode geo = null;
        if (msgType == 6) {
            geo = Store.JSON.createObjectNode();
            geo.putObject("geo").put("lat", media.path("geo").path("lat").asDouble()).put("lng", media.path("geo").path("lng").asDouble());
        }
        return Reply.ok(deliver(c, to, msgType, text, photos, geo));
    }

    /** Why the caller may not write to this member now, or null when it may. */
    private Reply refusal(Call c, int to) {
        int me = c.session.memberId;
        ObjectNode target = store().member(to);
        if (to == me || target == null || store().blockedEitherWay(me, to)) return Reply.fail(0, "This member is not available.");
        // The level's daily message limit, raised by the ads watched that day; a level without
        // messages may not write at all.
        int limit = store().level(c.member).path("messages").asInt(Integer.MAX_VALUE);
        if (limit <= 0) return Reply.fail(-140, "Sending messages is a premium feature.");
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        for (JsonNode t : c.member.path("limitRewards")) {
            if (t.asLong() >= since) limit += store().level(c.member).path("messagesReward").asInt();
        }
        int sent = 0;
        for (JsonNode m : store().array("messages")) {
            if (m.path("frMemberId").asInt() == me && m.path("created").asLong() >= since) sent++;
        }
        if (sent >= limit) return Reply.fail(-130, "You have reached your limit of " + limit + " messages a day.");
        return null;
    }

    /**
     * Stores a message from the caller, shows the thread on both sides and tells the receiver
     * (the realtime new-message notice); gives the sender's answer.
     */
    private ObjectNode deliver(Call c, int to, int msgType, String text, ArrayNode photos, ObjectNode media) {
        int me = c.session.memberId;
        int enoteId = 1;
        for (JsonNode m : store().array("messages")) enoteId = Math.max(enoteId, m.path("enoteId").asInt() + 1);
        ObjectNode row = store().array("messages").addObject();
        row.put("enoteId", enoteId);
        row.put("frMemberId", me);
        row.put("toMemberId", to);
        row.put("message", text);
        row.put("msgType", msgType);
        row.set("photos", photos);
        if (media != null) row.set("media", media);
        row.put("created", System.currentTimeMillis());
        row.put("read", false);
        row.put("rr", false);
        // Both sides show the thread; a new message brings a thread back from the trash.
        for (ObjectNode side : new ObjectNode[]{side(me, to, true), side(to, me, true)}) {
            if (side.path("folder").asText().equals("trash") || side.path("folder").asText().equals("deleted")) {
                side.put("folder", "inbox");
            }
        }
        side(me, to, false).put("unread", false);

        ObjectNode payload = Store.JSON.createObjectNode();
        payload.set("message", message(row, side(to, me, false).path("folder").asText(), to));
        ObjectNode thread = payload.putObject("thread");
        thread.put("lastEnoteId", enoteId);
        thread.put("username", c.member.path("username").asText());
        thread.put("indexPhoto", c.member.path("indexPhoto").asText());
        thread.put("lastMsgType", msgType);
        thread.put("lastSubject", text);
        thread.put("lastSubDate", Store.date(row.path("created").asLong()));
        thread.put("regAge", (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - c.member.path("registered").asLong()));
        thread.put("memLevel", c.member.path("memLevel").asInt(10));
        thread.put("lastMsgStatus", 0);
        server.realtime.notify(to, Realtime.NEW_MESSAGE, payload);

        ObjectNode r = Store.JSON.createObjectNode();
        r.put("enoteId", enoteId);
        r.put("enoteMsgId", enoteId);
        r.set("photos", photos.deepCopy());
        if (media != null) r.set("media", media.deepCopy());
        return r;
    }

    // Photo and voice uploads (multipart, the part "file"), sent like any message

    private Reply sendPhoto(Call c) throws IOException {
        Map<String, byte[]> form = Profiles.multipart(c);
        byte[] file = form.get("file");
        if (file == null || file.length == 0) return Reply.badRequest("No file", "file");
        int to = c.group(1);
        Reply refused = refusal(c, to);
        if (refused != null) return refused;
        // A disappearing photo costs a member of a level with a price that many coins.
        boolean ephemeral = Profiles.text(form, "ephemeral").equals("true");
        int price = ephemeral ? store().level(c.member).path("ephoto").asInt() : 0;
        int coins = c.member.path("coins").asInt();
        if (price > coins) return Reply.fail(0, "You do not have enough coins to send a disappearing photo.");
        boolean gif = file.length > 3 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F';
        boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        String name = "enote_" + c.session.memberId + "_" + Store.token(6) + (gif ? ".gif" : png ? ".png" : ".jpg");
        String t = Store.token(8);
        server.media.put("prot/enotes/" + name, file, t);
        c.member.put("coins", coins - price);
        // The size the thread shows it at, in dp: the longer side 200.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        int w = img == null ? 200 : img.getWidth(), h = img == null ? 200 : img.getHeight();
        ObjectNode media = Store.JSON.createObjectNode();
        media.put("t", t);
        media.put("filename", name);
        media.put("url", "");
        media.put("width", 200 * w / Math.max(w, h));
        media.put("height", 200 * h / Math.max(w, h));
        return Reply.ok(deliver(c, to, ephemeral ? 15 : gif ? 17 : 3, "", Store.JSON.createArrayNode(), media));
    }

    private Reply sendAudio(Call c) {
        byte[] file = Profiles.multipart(c).get("file");
        if (file == null || file.length == 0) return Reply.badRequest("No file", "file");
        int to = c.group(1);
        Reply refused = refusal(c, to);
        if (refused != null) return refused;
        String name = "audio_" + c.session.memberId + "_" + Store.token(6) + ".m4a";
        String t = Store.token(8);
        server.media.put("prot/enotes_audio/" + name, file, t);
        ObjectNode media = Store.JSON.createObjectNode();
        media.put("t", t);
        media.put("filename", name);
        media.put("url", "");
        return Reply.ok(deliver(c, to, 5, "", Store.JSON.createArrayNode(), media));
    }

    // Disappearing photos: the price, and the receiver's one viewing for the photo's time to live

    private Reply ephotoStatus(Call c) {
        JsonNode price = store().level(c.member).path("ephoto");
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("statusId", price.isInt() ? 1 : 0);
        r.put("price", price.asInt());
        r.put("balance", c.member.path("coins").asInt());
        return Reply.ok(r);
    }

    /** The disappearing photo with this id sent to the caller, null when there is none. */
    private ObjectNode received(Call c) {
        for (JsonNode m : store().array("messages")) {
            if (m.path("enoteId").asInt() == c.group(1) && m.path("msgType").asInt() == 15
                    && m.path("toMemberId").asInt() == c.session.memberId) return (ObjectNode) m;
        }
        return null;
    }

    private Reply ephoto(Call c) {
        ObjectNode m = received(c);
        if (m == null) return Reply.fail(0, "This photo is not available.");
        long now = System.currentTimeMillis();
        if (!m.has("opened")) m.put("opened", now);
        long ttl = m.path("closed").asBoolean() ? 0 : m.path("opened").asLong() + EPHOTO_TTL - now;
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("filename", m.path("media").path("filename").asText());
        r.put("t", m.path("media").path("t").asText());
        r.put("ttl", Math.max(0, ttl));
        return Reply.ok(r);
    }

    private Reply closeEphoto(Call c) {
        ObjectNode m = received(c);
        if (m == null || !m.has("opened")) return Reply.fail(0, "This photo is not available.");
        m.put("closed", true);
        return Reply.ok(null);
    }

    // Sync: the messages newer than the ids the client holds, and how far the other member read.

    private Reply sync(Call c) {
        int me = c.session.memberId;
        int other = c.group(1);
        int newest = 0;
        for (JsonNode id : c.body.path("recents")) newest = Math.max(newest, id.asInt());
        ObjectNode side = side(me, other, false);
        String folder = side == null ? "inbox" : side.path("folder").asText();
        ObjectNode r = Store.JSON.createObjectNode();
        ArrayNode out = r.putArray("messages");
        int lastRR = 0;
        for (ObjectNode m : between(me, other)) {
            if (m.path("enoteId").asInt() > newest) out.add(message(m, folder, me));
            if (m.path("frMemberId").asInt() == me && m.path("rr").asBoolean()) lastRR = Math.max(lastRR, m.path("enoteId").asInt());
        }
        r.put("lastRR", lastRR);
        return Reply.ok(r);
    }

    // Read state and receipts

    /** Marks the other member's messages to me as read and tells the sender how far (type 4). */
    private void sendReceipt(int me, int other) {
        int lastRR = 0;
        for (ObjectNode m : between(me, other)) {
            if (m.path("frMemberId").asInt() != other) continue;
            m.put("read", true);
            m.put("rr", true);
            lastRR = Math.max(lastRR, m.path("enoteId").asInt());
        }
        if (lastRR == 0) return;
        ObjectNode payload = Store.JSON.createObjectNode();
        payload.put("frMemberId", me);
        payload.put("lastRR", lastRR);
        server.realtime.notify(other, Realtime.READ_RECEIPT, payload);
    }

    private Reply readReceipt(Call c) {
        sendReceipt(c.session.memberId, c.group(1));
        return Reply.ok(null);
    }

    private Reply markRead(Call c) {
        int me = c.session.memberId;
        int other = c.group(1);
        ObjectNode side = side(me, other, false);
        List<ObjectNode> msgs = between(me, other);
        if (side == null || msgs.isEmpty()) return Reply.fail(0, "This conversation is not available.");
        int msgStatus = c.body.path("msgStatus").asInt();
        if (msgStatus == 1) {
            side.put("unread", false);
            for (ObjectNode m : msgs) {
                if (m.path("frMemberId").asInt() == other) m.put("read", true);
            }
            if (c.body.path("updateRR").asBoolean()) sendReceipt(me, other);
        } else {
            side.put("unread", true);
            for (ObjectNode m : msgs) {
                if (m.path("frMemberId").asInt() == other) {
                    m.put("read", false);
                    break;
                }
            }
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("msgStatus", lastMsgStatus(side, msgs.get(0), me));
        return Reply.ok(r);
    }

    // 7.4 Moving and deleting threads

    private Reply move(Call c) {
        int me = c.session.memberId;
        ObjectNode side = side(me, c.group(2), false);
        String to = c.body.path("folder").asText();
        if (!FOLDERS.contains(to)) return Reply.badRequest("Invalid folder", "folder");
        if (side == null || !side.path("folder").asText().equals(folderOf(c.groups.group(1)))) {
            return Reply.fail(0, "This conversation is not in that folder.");
        }
        side.put("folder", to);
        return Reply.ok(null);
    }

    /** Deletes my side for good: its messages so far are hidden from me and count as read. */
    private void deleteSide(ObjectNode side) {
        int me = side.path("memberId").asInt(), other = side.path("targetId").asInt();
        int hideUpTo = side.path("hideUpTo").asInt();
        for (ObjectNode m : between(me, other)) {
            hideUpTo = Math.max(hideUpTo, m.path("enoteId").asInt());
            if (m.path("toMemberId").asInt() == me) m.put("read", true);
        }
        side.put("hideUpTo", hideUpTo);
        side.put("folder", "deleted");
        side.put("unread", false);
    }

    private Reply delete(Call c) {
        ObjectNode side = side(c.session.memberId, c.group(1), false);
        if (side == null || side.path("folder").asText().equals("deleted")) return Reply.fail(0, "This conversation is not available.");
        deleteSide(side);
        return Reply.ok(null);
    }

    private Reply emptyTrash(Call c) {
        for (JsonNode n : store().array("threads")) {
            if (n.path("memberId").asInt() == c.session.memberId && n.path("folder").asText().equals("trash")) deleteSide((ObjectNode) n);
        }
        return Reply.ok(null);
    }

    // Message settings, kept per member

    private Reply settings(Call c) {
        JsonNode own = c.member.path("msgSettings");
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("sendRR", own.path("sendRR").asBoolean(true));
        r.put("autoExpire", own.path("autoExpire").asInt(30));
        r.put("persBlasts", own.path("persBlasts").asInt());
        if (own.has("persBlastsExp")) r.put("persBlastsExp", Store.date(own.path("persBlastsExp").asLong()));
        r.put("commBlasts", own.path("commBlasts").asInt());
        if (own.has("commBlastsExp")) r.put("commBlastsExp", Store.date(own.path("commBlastsExp").asLong()));
        return Reply.ok(r);
    }

    private Reply saveSettings(Call c) {
        if (!AUTO_EXPIRE.contains(c.body.path("autoExpire").asInt())) return Reply.badRequest("Invalid value", "autoExpire");
        if (!BLASTS.contains(c.body.path("persBlasts").asInt())) return Reply.badRequest("Invalid value", "persBlasts");
        if (!BLASTS.contains(c.body.path("commBlasts").asInt())) return Reply.badRequest("Invalid value", "commBlasts");
        ObjectNode own = c.member.has("msgSettings") ? (ObjectNode) c.member.get("msgSettings") : c.member.putObject("msgSettings");
        own.put("sendRR", c.body.path("sendRR").asBoolean(true));
        own.put("autoExpire", c.body.path("autoExpire").asInt());
        // Blasts are received for the days chosen (0 none, 255 always), counted from the change.
        for (String kind : new String[]{"persBlasts", "commBlasts"}) {
            int days = c.body.path(kind).asInt();
            if (own.has(kind) && own.path(kind).asInt() == days) continue;
            own.put(kind, days);
            if (days == 0 || days == 255) own.remove(kind + "Exp");
            else own.put(kind + "Exp", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days));
        }
        return Reply.ok(null);
    }

    /** A rewarded ad watched to its end: the level's reward is added to the day's message limit. */
    private Reply limitReward(Call c) {
        ArrayNode rewards = c.member.has("limitRewards") ? (ArrayNode) c.member.get("limitRewards") : c.member.putArray("limitRewards");
        rewards.add(System.currentTimeMillis());
        return Reply.ok(null);
    }
}
