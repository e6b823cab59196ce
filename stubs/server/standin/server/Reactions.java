// Stand-in for the reactions endpoints (api.md section 10): reacting to an item and the list of its
// reactors, from the store's "reactions" rows {memberId, toMemberId, reactType, subDate, item{type,
// id, thumbnail, t, isIndex}}, one row a member and item. The counts every list shows (feeds,
// photos, videos, polls, messages) come from the same rows through fill().
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Reactions {
    // Item types: 0 stream activity, 1 photo, 2 video, 5 poll, 7 direct message, 8 group message.
    static final int ACTIVITY = 0, PHOTO = 1, VIDEO = 2, POLL = 5, MESSAGE = 7, GROUP_MESSAGE = 8;
    // The client's reactions: like, sweet, love, hot, wow (ids 0 to 4); on messages also lol and dislike (5 and 6).
    private static final int REACT_TYPES = 5, MESSAGE_REACT_TYPES = 7;

    private final StandInServer server;

    private Reactions(StandInServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Reactions r = new Reactions(s);
        s.route("POST", "reactions", false, r::react);
        s.route("GET", "reactions/(\\d+)/(\\d+)", false, r::reactors);
    }

    private static boolean is(JsonNode row, int type, int id) {
        return row.path("item").path("type").asInt() == type && row.path("item").path("id").asInt() == id;
    }

    /** The react fields of an item: its reaction types (in order of first use), total and the viewer's own (-1 none). */
    static void fill(Store store, ObjectNode o, int type, int id, int viewer) {
        Set<String> types = new LinkedHashSet<>();
        int total = 0, mine = -1;
        for (JsonNode r : store.array("reactions")) {
            if (!is(r, type, id)) continue;
            types.add(r.path("reactType").asText());
            total++;
            if (r.path("memberId").asInt() == viewer) mine = r.path("reactType").asInt();
        }
        o.put("reactTypes", String.join("|", types));
        o.put("reactTotal", total);
        o.put("vReact", mine);
    }

    /**
     * A stream activity that shows photos or videos (A1001, A1002, A1003, A1101, A1102) is reacted to
     * through its first media item, the item its reactItemId names and its reactors dialog asks for.
     */
    static int[] itemOf(JsonNode activity, int id) {
        if (activity.path("photos").size() > 0) return new int[]{PHOTO, activity.path("photos").get(0).path("id").asInt()};
        if (activity.path("videos").size() > 0) return new int[]{VIDEO, activity.path("videos").get(0).path("id").asInt()};
        return new int[]{ACTIVITY, id};
    }

    /** The owner of a reacted item and its media fields (filename, token), or null when the item is unknown. */
    private ObjectNode owned(int type, int id) {
        ObjectNode item = Store.JSON.createObjectNode();
        item.put("type", type);
        item.put("id", id);
        if (type == ACTIVITY) {
            ObjectNode m = store().member(id / 10);
            return m == null ? null : item.put("owner", id / 10);
        }
        if (type == PHOTO || type == VIDEO) {
            String list = type == PHOTO ? "photos" : "videos", key = type == PHOTO ? "photoId" : "videoId";
            for (JsonNode m : store().members()) {
                // the index photo of an activity is named memberId * 10 (album photos count on from it)
                if (type == PHOTO && id == m.path("memberId").asInt() * 10) {
                    return item.put("owner", id / 10).put("thumbnail", m.path("indexPhoto").asText()).put("t", "").put("isIndex", true);
                }
                for (JsonNode p : m.path(list)) {
                    if (p.path(key).asInt() != id) continue;
                    return item.put("owner", m.path("memberId").asInt()).put("thumbnail", p.path(type == PHOTO ? "filename" : "thumbnail").asText())
                            .put("t", p.path("t").asText()).put("isIndex", false);
                }
            }
            for (JsonNode r : store().array("moduleStream")) {
                for (JsonNode p : r.path(list)) {
                    if (p.path("id").asInt() == id) {
                        return item.put("owner", r.path("memberId").asInt()).put("thumbnail", p.path("item").asText())
                                .put("t", p.path("t").asText()).put("isIndex", false);
                    }
                }
            }
            return null;
        }
        if (type == POLL) {
            for (JsonNode p : store().array("polls")) {
                if (p.path("pollId").asInt() == id) return item.put("owner", 0).put("question", p.path("question").asText());
            }
            return null;
        }
        if (type == MESSAGE) {
            for (JsonNode m : store().array("messages")) {
                if (m.path("enoteId").asInt() == id) return item.put("owner", m.path("frMemberId").asInt());
            }
            return null;
        }
        if (type == GROUP_MESSAGE) {
            // group messages are kept in their group (Groups), numbered apart from direct messages
            for (JsonNode g : store().array("groups")) {
                for (JsonNode m : g.path("messages")) {
                    if (m.path("enoteId").asInt() == id) return item.put("owner", m.path("frMemberId").asInt());
                }
            }
            return null;
        }
        return null;
    }

    /** One reaction a member and item: a new type replaces the old one, the same type again takes it back. */
    private Reply react(Call c) {
        int me = c.session.memberId;
        int reactType = c.body.path("reactType").asInt(-1);
        int type = c.body.path("itemType").asInt(-1), id = c.body.path("itemId").asInt();
        if (reactType < 0 || reactType >= (type == MESSAGE || type == GROUP_MESSAGE ? MESSAGE_REACT_TYPES : REACT_TYPES)) return Reply.badRequest("Invalid reaction", "reactType");
        int mediaType = c.body.path("mediaItemType").asInt();
        if (type == ACTIVITY && (mediaType == PHOTO || mediaType == VIDEO) && c.body.path("mediaItemID0").asInt() > 0) {
            type = mediaType;
            id = c.body.path("mediaItemID0").asInt();
        }
        ObjectNode item = owned(type, id);
        if (item == null) return Reply.fail(0, "This item is not available.");
        int owner = item.path("owner").asInt();
        if (owner != 0 && store().blockedEitherWay(me, owner)) return Reply.fail(0, "This item is not available.");
        item.remove("owner");
        ArrayNode rows = store().array("reactions");
        boolean same = false;
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).path("memberId").asInt() == me && is(rows.get(i), type, id)) {
                same = rows.get(i).path("reactType").asInt() == reactType;
                rows.remove(i);
            }
        }
        if (!same) {
            ObjectNode r = rows.addObject();
            r.put("memberId", me);
            r.put("toMemberId", owner);
            r.put("reactType", reactType);
            r.put("subDate", Store.date(System.currentTimeMillis()) + "Z");
            r.set("item", item);
        }
        ObjectNode o = Store.JSON.createObjectNode();
        fill(store(), o, type, id, me);
        return Reply.ok(o);
    }

    /** The members who reacted to an item, latest first, as the reactions dialog reads them. */
    private Reply reactors(Call c) {
        int me = c.session.memberId;
        int type = c.group(1), id = c.group(2);
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode r : store().array("reactions")) {
            ObjectNode m = store().member(r.path("memberId").asInt());
            if (is(r, type, id) && m != null && !store().blockedEitherWay(me, m.path("memberId").asInt())) rows.add(r);
        }
        rows.sort(Comparator.comparing((JsonNode r) -> r.path("subDate").asText()).reversed());
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        int skip = Math.max(0, c.qInt("skip", 0));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = skip; i < rows.size() && i < skip + top; i++) {
            ObjectNode o = store().summary(store().member(rows.get(i).path("memberId").asInt()), c.member);
            o.put("reaction", rows.get(i).path("reactType").asInt());
            out.add(o);
        }
        return Reply.ok(out);
    }
}
