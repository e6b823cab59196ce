// Stand-in for the talk endpoints (api.md section 18): the callee status that starts a call, the
// callee's answer, the member's own call setup and the call history, computed from the store.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class Talk {
    // Globals.CalleeStatus
    static final int AVAILABLE = 1, SELF = 2, DISABLED = 3, PREMIUM_ONLY = 4, FAVORITES_ONLY = 5, UNLOCKS_ONLY = 6,
            FAVS_OR_UNLOCKS = 7, BLOCKED = 8, NO_CLIENT = 9, BUSY = 10;
    // Globals.CallStatus
    static final int INITIATED = 0, ANSWERED = 1, COMPLETED = 2, IGNORED = 3, UNANSWERED = 4;
    // A call that rings this long without an answer is unanswered.
    static final long RING_MS = TimeUnit.SECONDS.toMillis(60);

    private final StandInServer server;

    private Talk(StandInServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Talk t = new Talk(s);
        s.route("GET", "talk/(\\d+)/status", false, t::status);
        s.route("POST", "talk/call/update", false, t::update);
        s.route("POST", "talk/setup", false, t::setup);
        s.route("GET", "talk/history", false, t::history);
        s.route("DELETE", "talk/history", false, t::clearHistory);
        s.route("DELETE", "talk/history/(\\d+)", false, t::deleteCall);
    }

    /**
     * The calls of the store; rows from data.json give their start as minutesAgo and, when the
     * call was answered, its length as secondsLong. A ring past RING_MS turns unanswered.
     */
    private ArrayNode calls() {
        ArrayNode calls = store().array("calls");
        for (JsonNode n : calls) {
            ObjectNode r = (ObjectNode) n;
            if (r.has("minutesAgo")) {
                long start = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(r.path("minutesAgo").asLong());
                r.put("initiated", start);
                if (r.has("secondsLong")) {
                    r.put("answered", start + 5000);
                    r.put("completed", start + 5000 + TimeUnit.SECONDS.toMillis(r.path("secondsLong").asLong()));
                }
                r.remove("minutesAgo");
                r.remove("secondsLong");
            }
            if (r.path("status").asInt() == INITIATED && System.currentTimeMillis() - r.path("initiated").asLong() > RING_MS) {
                r.put("status", UNANSWERED);
            }
        }
        return calls;
    }

    /**
     * The callee's talkSetupId (CallsFromFilterList) says who may call: 0 no one, 1 everyone,
     * 2 premium members, 3 its favorites, 4 members it gave a key, 5 favorites or keys.
     */
    private int calleeStatus(ObjectNode caller, ObjectNode callee) {
        int me = caller.path("memberId").asInt(), id = callee.path("memberId").asInt();
        if (id == me) return SELF;
        if (store().blockedEitherWay(me, id)) return BLOCKED;
        int setup = callee.path("talkSetupId").asInt();
        if (setup == 0 || !callee.path("talk").asBoolean(true) || !store().level(callee).path("talk").asBoolean(true)) return DISABLED;
        boolean faved = store().relation("favorites", id, me) != null;
        boolean key = store().relation("keys", id, me) != null;
        if (setup == 2 && caller.path("memLevel").asInt(10) < Api.PREMIUM) return PREMIUM_ONLY;
        if (setup == 3 && !faved) return FAVORITES_ONLY;
        if (setup == 4 && !key) return UNLOCKS_ONLY;
        if (setup == 5 && !faved && !key) return FAVS_OR_UNLOCKS;
        if (store().sessionsOf(id).isEmpty()) return NO_CLIENT;
        for (JsonNode r : calls()) {
            if (r.path("status").asInt() == INITIATED && (r.path("toMemberId").asInt() == id || r.path("frMemberId").asInt() == id)) {
                return BUSY;
            }
        }
        return AVAILABLE;
    }

    /** The callee's status for the caller; when available the call starts ringing at the callee. */
    private Reply status(Call c) {
        ObjectNode callee = store().member(c.group(1));
        if (callee == null || callee.path("deactivated").asBoolean()) return Reply.fail(0, "This member is not available.");
        int status = calleeStatus(c.member, callee);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("videoTX", store().object("settings").path("videoTX").asInt(5));
        r.put("status", status);
        if (status == AVAILABLE) {
            int callId = 1;
            for (JsonNode n : calls()) callId = Math.max(callId, n.path("callId").asInt() + 1);
            ObjectNode call = calls().addObject();
            call.put("callId", callId);
            call.put("sessionId", Store.token(16));
            call.put("frMemberId", c.session.memberId);
            call.put("toMemberId", callee.path("memberId").asInt());
            call.put("callType", c.qInt("callType", 0));
            call.put("status", INITIATED);
            call.put("initiated", System.currentTimeMillis());
            r.put("sessionId", call.path("sessionId").asText());
            server.realtime.notify(callee.path("memberId").asInt(), Realtime.CALL, incoming(call));
        }
        return Reply.ok(r);
    }

    /** The incoming-call object (api.md 18.4) the callee's app shows. */
    private ObjectNode incoming(ObjectNode call) {
        ObjectNode caller = store().member(call.path("frMemberId").asInt());
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("frMemberId", caller.path("memberId").asInt());
        o.put("frMemLevel", caller.path("memLevel").asInt(10));
        o.put("frUsername", caller.path("username").asText());
        o.put("frIndexPhoto", caller.path("indexPhoto").asText());
        o.put("sessionId", call.path("sessionId").asText());
        o.put("callType", call.path("callType").asInt());
        o.put("videoTX", store().object("settings").path("videoTX").asInt(5));
        return o;
    }

    /** The callee answers or ignores a ringing call; either side may end it. */
    private Reply update(Call c) {
        int me = c.session.memberId;
        int status = c.body.path("status").asInt(-1);
        ObjectNode call = null;
        for (JsonNode n : calls()) {
            if (n.path("sessionId").asText().equals(c.body.path("sessionId").asText())) call = (ObjectNode) n;
        }
        if (call == null || (call.path("toMemberId").asInt() != me && call.path("frMemberId").asInt() != me)) {
            return Reply.fail(0, "This call is no longer available.");
        }
        int now = call.path("status").asInt();
        boolean callee = call.path("toMemberId").asInt() == me;
        boolean allowed = status == ANSWERED || status == IGNORED ? callee && now == INITIATED : status == COMPLETED && now == ANSWERED;
        if (!allowed) return Reply.fail(0, "This call is no longer available.");
        call.put("status", status);
        if (status == ANSWERED) call.put("answered", System.currentTimeMillis());
        else call.put("completed", System.currentTimeMillis());
        call.put("turnRelay", c.body.path("turnRelay").asBoolean());
        return Reply.ok(null);
    }

    /** The member's own calls setting (the app's "enable" sends setupId 1). */
    private Reply setup(Call c) {
        int setupId = c.body.path("setupId").asInt(-1);
        if (setupId < 0 || setupId > 5) return Reply.badRequest("Invalid setup", "setupId");
        c.member.put("talkSetupId", setupId);
        return Reply.ok(null);
    }

    private List<ObjectNode> ownCalls(int me) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode n : calls()) {
            boolean mine = n.path("frMemberId").asInt() == me || n.path("toMemberId").asInt() == me;
            boolean deleted = false;
            for (JsonNode d : n.path("deletedBy")) deleted |= d.asInt() == me;
            if (mine && !deleted) rows.add((ObjectNode) n);
        }
        rows.sort(Comparator.comparingLong((ObjectNode r) -> -r.path("initiated").asLong()));
        return rows;
    }

    /** The member's calls, newest first, each with the member on the other end. */
    private Reply history(Call c) {
        int me = c.session.memberId;
        List<ObjectNode> rows = ownCalls(me);
        rows.removeIf(r -> {
            int other = r.path("frMemberId").asInt() == me ? r.path("toMemberId").asInt() : r.path("frMemberId").asInt();
            return store().member(other) == null;
        });
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        int skip = Math.max(0, c.qInt("skip", 0));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = skip; i < rows.size() && i < skip + top; i++) {
            ObjectNode r = rows.get(i);
            boolean outgoing = r.path("frMemberId").asInt() == me;
            ObjectNode o = store().summary(store().member(r.path(outgoing ? "toMemberId" : "frMemberId").asInt()), c.member);
            o.put("callId", r.path("callId").asInt());
            o.put("callType", r.path("callType").asInt());
            o.put("callInitiated", Store.date(r.path("initiated").asLong()));
            if (r.has("answered")) o.put("callAnswered", Store.date(r.path("answered").asLong()));
            if (r.has("completed")) o.put("callCompleted", Store.date(r.path("completed").asLong()));
            o.put("callStatus", r.path("status").asInt());
            o.put("callOut", outgoing);
            out.add(o);
        }
        return Reply.ok(out);
    }

    private static void deleteFor(ObjectNode call, int me) {
        call.withArray("deletedBy").add(me);
    }

    private Reply clearHistory(Call c) {
        for (ObjectNode r : ownCalls(c.session.memberId)) deleteFor(r, c.session.memberId);
        return Reply.ok(null);
    }

    private Reply deleteCall(Call c) {
        for (ObjectNode r : ownCalls(c.session.memberId)) {
            if (r.path("callId").asInt() == c.group(1)) {
                deleteFor(r, c.session.memberId);
                return Reply.ok(null);
            }
        }
        return Reply.fail(0, "This call is not in your history.");
    }
}
