// Stand-in for the event module's group chat (api.md section 7.5, and 7.2 and 7.3 for a group):
// membership, the chat's messages, sync, text, photo and audio messages, the owner's actions and
// each member's options. A group is a row of "groups" {groupId (the module's id), ownerMID,
// statusId (0 disabled, 1 registered attendees only, 2 open to join), name, description, photo,
// eventUrl, members [{memberId, pushNtf, lastSeen}], muted [memberId], banned [memberId],
// messages [{enoteId, frMemberId, message, msgType, photos, media, statusId (0 hidden), created or
// minutesAgo}]}; it is offered while settings.eventModule names its module. The app hears of group
// messages by push only (dataType groupchat), so no realtime notice is sent; members get them by
// loading and syncing the chat.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class Groups {
    private final StandInServer server;
    private final Messages messages;

    private Groups(StandInServer server) {
        this.server = server;
        this.messages = new Messages(server);
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Groups g = new Groups(s);
        s.route("POST", "groups/(\\d+)/membership", false, g::join);
        s.route("DELETE", "groups/(\\d+)/membership", false, g::leave);
        s.route("GET", "groups/(\\d+)/chat/messages", false, g::messages);
        s.route("POST", "groups/(\\d+)/chat/messages/sync", false, g::sync);
        s.route("POST", "groups/(\\d+)/chat/message", false, g::send);
        s.route("POST", "groups/(\\d+)/chat/photo", false, c -> g.sendMedia(c, "groups_photo"));
        s.route("POST", "groups/(\\d+)/chat/audio", false, c -> g.sendMedia(c, "groups_audio"));
        s.route("POST", "groups/(\\d+)/action", false, g::action);
        s.route("GET", "groups/(\\d+)/options", false, g::options);
        s.route("POST", "groups/(\\d+)/options", false, g::options);
    }

    // The store's rows

    /** The group of the module the settings offer, or null. */
    private static ObjectNode group(Store store, int groupId) {
        if (groupId <= 0 || groupId != store.object("settings").path("eventModule").asInt()) return null;
        for (JsonNode g : store.array("groups")) {
            if (g.path("groupId").asInt() == groupId) return (ObjectNode) g;
        }
        return null;
    }

    private static ArrayNode list(ObjectNode g, String name) {
        return g.path(name).isArray() ? (ArrayNode) g.get(name) : g.putArray(name);
    }

    private static ObjectNode member(ObjectNode g, int memberId) {
        for (JsonNode m : list(g, "members")) {
            if (m.path("memberId").asInt() == memberId) return (ObjectNode) m;
        }
        return null;
    }

    private static boolean in(ObjectNode g, String name, int memberId) {
        for (JsonNode id : list(g, name)) {
            if (id.asInt() == memberId) return true;
        }
        return false;
    }

    private static void removeMember(ObjectNode g, int memberId) {
        for (Iterator<JsonNode> it = list(g, "members").elements(); it.hasNext(); ) {
            if (it.next().path("memberId").asInt(-1) == memberId) it.remove();
        }
    }

    /** The chat's state for a member as the module's setup gives it: 0 disabled, 1 register first, 2 may join, 3 joined. */
    private static int statusFor(Store store, ObjectNode g, int memberId) {
        int statusId = g.path("statusId").asInt();
        if (statusId == 0) return 0;
        if (member(g, memberId) != null) return 3;
        if (statusId == 1) {
            for (JsonNode r : store.array("moduleRegistrations")) {
                if (r.path("moduleId").asInt() == g.path("groupId").asInt() && r.path("memberId").asInt() == memberId) return 2;
            }
            return 1;
        }
        return 2;
    }

    /** Puts the group's details and the member's state into the module's setup answer (Events.moduleSetup). */
    static void setup(Store store, int groupId, int memberId, ObjectNode chat) {
        ObjectNode g = group(store, groupId);
        if (g == null) return;
        for (String k : Arrays.asList("name", "description", "photo", "eventUrl")) chat.put(k, g.path(k).asText());
        chat.put("ownerMID", g.path("ownerMID").asInt());
        chat.put("statusId", statusFor(store, g, memberId));
    }

    /** The group's messages, newest first; times given in the data as minutesAgo are fixed on first use. */
    private static List<ObjectNode> rows(ObjectNode g) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode n : list(g, "messages")) {
            ObjectNode m = (ObjectNode) n;
            if (!m.has("created")) {
                m.put("created", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(m.path("minutesAgo").asLong()));
                m.remove("minutesAgo");
            }
            rows.add(m);
        }
        rows.sort(Comparator.comparingInt((ObjectNode m) -> m.path("enoteId").asInt()).reversed());
        return rows;
    }

    /** Hidden messages and those of muted or banned members are seen by their sender and the owner only. */
    private static boolean visible(ObjectNode g, ObjectNode m, int me) {
        int fr = m.path("frMemberId").asInt();
        if (me == fr || me == g.path("ownerMID").asInt()) return true;
        return m.path("statusId").asInt(1) != 0 && !in(g, "muted", fr) && !in(g, "banned", fr);
    }

    /** A group message as the client reads it: the thread's message row (Messages) with the group's fields. */
    private ObjectNode message(ObjectNode g, ObjectNode m, ObjectNode me) {
        ObjectNode o = messages.message(m, "inbox", me.path("memberId").asInt());
        Reactions.fill(store(), o, Reactions.GROUP_MESSAGE, m.path("enoteId").asInt(), me.path("memberId").asInt());
        int fr = m.path("frMemberId").asInt();
        o.put("groupId", g.path("groupId").asInt());
        o.put("memberId", me.path("memberId").asInt());
        o.put("statusId", m.path("statusId").asInt(1));
        o.put("frMuted", in(g, "muted", fr));
        o.put("userBanned", in(g, "banned", fr));
        o.put("msgStatus", 1);
        o.put("unseen", fr != me.path("memberId").asInt() && m.path("enoteId").asInt() > me.path("lastSeen").asInt());
        if (m.has("media")) o.set("media", m.get("media").deepCopy());
        return o;
    }

    private Reply unavailable() {
        return Reply.fail(0, "This group chat is not available.");
    }

    // Membership

    private Reply join(Call c) {
        ObjectNode g = group(store(), c.group(1));
        if (g == null) return unavailable();
        int me = c.session.memberId;
        ObjectNode r = Store.JSON.createObjectNode();
        int state = statusFor(store(), g, me);
        if (state == 0 || state == 1 || in(g, "banned", me)) {
            r.put("statusId", 255);
            return Reply.ok(r);
        }
        if (member(g, me) == null) {
            ObjectNode m = list(g, "members").addObject();
            m.put("memberId", me);
            m.put("pushNtf", true);
        }
        r.put("statusId", 2);
        return Reply.ok(r);
    }

    private Reply leave(Call c) {
        ObjectNode g = group(store(), c.group(1));
        if (g == null || member(g, c.session.memberId) == null) return unavailable();
        removeMember(g, c.session.memberId);
        return Reply.ok(null);
    }

    // Reading: a page newest first (lsMinId to older ones, lsMaxId to newer ones), and sync

    private Reply messages(Call c) {
        ObjectNode g = group(store(), c.group(1));
        ObjectNode me = g == null ? null : member(g, c.session.memberId);
        if (me == null) return unavailable();
        int lsMinId = c.qInt("lsMinId", Integer.MAX_VALUE), lsMaxId = c.qInt("lsMaxId", 0);
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        ArrayNode out = Store.JSON.createArrayNode();
        int seen = me.path("lastSeen").asInt();
        for (ObjectNode m : rows(g)) {
            int id = m.path("enoteId").asInt();
            if (id < lsMinId && id > lsMaxId && out.size() < top && visible(g, m, c.session.memberId)) {
                out.add(message(g, m, me));
                seen = Math.max(seen, id);
            }
        }
        me.put("lastSeen", seen);
        return Reply.ok(out);
    }

    private Reply sync(Call c) {
        ObjectNode g = group(store(), c.group(1));
        ObjectNode me = g == null ? null : member(g, c.session.memberId);
        if (me == null) return unavailable();
        int newest = 0;
        for (JsonNode id : c.body.path("recents")) newest = Math.max(newest, id.asInt());
        ObjectNode r = Store.JSON.createObjectNode();
        ArrayNode out = r.putArray("messages");
        int seen = me.path("lastSeen").asInt();
        for (ObjectNode m : rows(g)) {
            if (m.path("enoteId").asInt() > newest && visible(g, m, c.session.memberId)) {
                out.add(message(g, m, me));
                seen = Math.max(seen, m.path("enoteId").asInt());
            }
        }
        me.put("lastSeen", seen);
        r.put("lastRR", 0);
        return Reply.ok(r);
    }

    // Sending

    private ObjectNode newRow(ObjectNode g, int me, int msgType) {
        int enoteId = 1;
        for (JsonNode other : store().array("groups")) {
            for (JsonNode m : list((ObjectNode) other, "messages")) enoteId = Math.max(enoteId, m.path("enoteId").asInt() + 1);
        }
        ObjectNode row = list(g, "messages").addObject();
        row.put("enoteId", enoteId);
        row.put("frMemberId", me);
        row.put("message", "");
        row.put("msgType", msgType);
        row.putArray("photos");
        row.put("statusId", 1);
        row.put("created", System.currentTimeMillis());
        return row;
    }

    private Reply send(Call c) {
        ObjectNode g = group(store(), c.group(1));
        if (g == null || member(g, c.session.memberId) == null) return unavailable();
        int msgType = c.body.path("msgType").asInt();
        String text = c.body.path("message").asText().trim();
        String photosList = c.body.path("photosList").asText();
        if (msgType != 0 && msgType != 2) return Reply.badRequest("Invalid message type", "msgType");
        if (msgType == 0 ? text.isEmpty() : photosList.isEmpty()) return Reply.badRequest("The message is empty", "message");
        if (text.length() > 1000) return Reply.badRequest("The message is too long", "message");
        ObjectNode row = newRow(g, c.session.memberId, msgType);
        row.put("message", text);
        ArrayNode photos = (ArrayNode) row.get("photos");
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
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("enoteId", row.path("enoteId").asInt());
        r.put("enoteMsgId", row.path("enoteId").asInt());
        r.set("photos", photos.deepCopy());
        return Reply.ok(r);
    }

    /** A photo (media/prot/groups_photo/) or voice message (media/prot/groups_audio/), the multipart part "file". */
    private Reply sendMedia(Call c, String folder) throws IOException {
        ObjectNode g = group(store(), c.group(1));
        if (g == null || member(g, c.session.memberId) == null) return unavailable();
        Map<String, byte[]> form = Profiles.multipart(c);
        byte[] file = form.get("file");
        if (file == null || file.length == 0) return Reply.badRequest("No file", "file");
        boolean audio = folder.equals("groups_audio");
        boolean gif = !audio && file.length > 3 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F';
        String name = "grp_" + c.session.memberId + "_" + Store.token(6) + (audio ? ".m4a" : gif ? ".gif" : ".jpg");
        String t = Store.token(8);
        server.media.put("prot/" + folder + "/" + name, file, t);
        ObjectNode row = newRow(g, c.session.memberId, audio ? 5 : gif ? 17 : 3);
        ObjectNode media = row.putObject("media");
        media.put("t", t);
        media.put("filename", name);
        media.put("url", server.baseUrl() + "media/prot/" + folder + "/" + name);
        if (!audio) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
            ObjectNode geo = media.putObject("geo");
            geo.put("lat", 0);
            geo.put("lng", 0);
            media.put("width", img == null ? 0 : img.getWidth());
            media.put("height", img == null ? 0 : img.getHeight());
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("enoteId", row.path("enoteId").asInt());
        r.put("enoteMsgId", row.path("enoteId").asInt());
        r.set("media", media.deepCopy());
        return Reply.ok(r);
    }

    // The owner's actions: 2 ban, 3 mute, 4 unmute (targetId a member), 10 hide, 11 show, 12 delete (targetId a message)

    private Reply action(Call c) {
        ObjectNode g = group(store(), c.group(1));
        if (g == null) return unavailable();
        if (g.path("ownerMID").asInt() != c.session.memberId) return Reply.fail(0, "Only the group's owner can do this.");
        int type = c.body.path("type").asInt();
        int targetId = c.body.path("targetId").asInt();
        if (type >= 2 && type <= 4) {
            if (store().member(targetId) == null || targetId == c.session.memberId) return Reply.fail(0, "This member is not available.");
            ArrayNode muted = list(g, "muted");
            if (type == 2) {
                if (!in(g, "banned", targetId)) list(g, "banned").add(targetId);
                removeMember(g, targetId);
            } else if (type == 3 && !in(g, "muted", targetId)) {
                muted.add(targetId);
            } else if (type == 4) {
                for (int i = muted.size() - 1; i >= 0; i--) if (muted.get(i).asInt() == targetId) muted.remove(i);
            }
            return Reply.ok(null);
        }
        if (type < 10 || type > 12) return Reply.badRequest("Invalid action", "type");
        ArrayNode msgs = list(g, "messages");
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i).path("enoteId").asInt() != targetId) continue;
            if (type == 12) msgs.remove(i);
            else ((ObjectNode) msgs.get(i)).put("statusId", type == 10 ? 0 : 1);
            return Reply.ok(null);
        }
        return Reply.fail(0, "This message is not available.");
    }

    // A member's options: notifications of the chat's messages

    private Reply options(Call c) {
        ObjectNode g = group(store(), c.group(1));
        ObjectNode me = g == null ? null : member(g, c.session.memberId);
        if (me == null) return unavailable();
        if (c.method.equals("POST")) {
            if (!c.body.path("pushNtf").isBoolean()) return Reply.badRequest("Invalid option", "pushNtf");
            me.put("pushNtf", c.body.path("pushNtf").asBoolean());
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("pushNtf", me.path("pushNtf").asBoolean(true));
        return Reply.ok(r);
    }
}
