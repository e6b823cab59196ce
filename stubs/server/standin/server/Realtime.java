// Stand-in for the WebSync realtime server: the /ws endpoints of PROTOCOL.md (connect, bind,
// service, poll, disconnect) and the queue of api.md section 20 messages for connected members.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Realtime {
    public static final int NEW_MESSAGE = 0;
    public static final int FLIRT = 1;
    public static final int TYPING = 3;
    public static final int READ_RECEIPT = 4;
    public static final int CALL = 5;
    public static final int DISCONNECT = 253;
    public static final int LOGOUT = 254;
    public static final int SYSTEM_MESSAGE = 255;
    static final int UNKNOWN_CLIENT = 801;
    // Queued when a client is removed, to end its waiting poll at once.
    private static final ObjectNode CLOSED = Store.JSON.createObjectNode();

    private final StandInServer server;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();

    private static class Client {
        final String id = Store.token(16);
        final Store.Session session;
        final ObjectNode extensions;
        final ObjectNode records = Store.JSON.createObjectNode();
        final LinkedBlockingQueue<ObjectNode> queue = new LinkedBlockingQueue<>();
        volatile boolean closed;

        Client(Store.Session session, ObjectNode extensions) {
            this.session = session;
            this.extensions = extensions;
        }
    }

    Realtime(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "ws/connect", true, this::connect);
        server.route("POST", "ws/bind", true, this::bind);
        server.route("POST", "ws/service", true, this::service);
        server.route("POST", "ws/poll", true, this::poll);
        server.route("POST", "ws/disconnect", true, this::disconnect);
    }

    private static Reply unknown(String error) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("errorCode", UNKNOWN_CLIENT);
        o.put("error", error);
        return Reply.json(200, o);
    }

    private static Reply okReply() {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("ok", true);
        return Reply.json(200, o);
    }

    /** The client whose id the call names, while its member's session lasts. */
    private Client client(Call c) {
        Client cl = clients.get(c.body.path("clientId").asText());
        if (cl == null) return null;
        if (server.store.sessionByWsat(cl.session.wsat) == null) {
            remove(cl);
            return null;
        }
        return cl;
    }

    private Reply connect(Call c) {
        JsonNode ext = c.body.path("extensions");
        String wsat = ext.path("authToken").asText();
        // The app sends the token as JSON text ("\"<wsat>\"").
        try {
            JsonNode parsed = Store.JSON.readTree(wsat);
            if (parsed != null && parsed.isTextual()) wsat = parsed.asText();
        } catch (Exception ignored) {
        }
        Store.Session s = server.store.sessionByWsat(wsat);
        if (s == null) return unknown("Unknown or expired auth token");
        Client cl = new Client(s, ext.isObject() ? (ObjectNode) ext.deepCopy() : Store.JSON.createObjectNode());
        clients.put(cl.id, cl);
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("clientId", cl.id);
        return Reply.json(200, o);
    }

    private Reply bind(Call c) {
        Client cl = client(c);
        if (cl == null) return unknown("Unknown client");
        for (JsonNode r : c.body.path("records")) {
            cl.records.put(r.path("key").asText(), r.path("valueJson").asText());
        }
        return okReply();
    }

    /** Service calls from the app: the typing indicator goes to the member it names. */
    private Reply service(Call c) {
        Client cl = client(c);
        if (cl == null) return unknown("Unknown client");
        String channel = c.body.path("channel").asText();
        JsonNode data;
        try {
            data = Store.JSON.readTree(c.body.path("dataJson").asText("{}"));
        } catch (Exception e) {
            return Reply.badRequest("Malformed dataJson", e.getMessage());
        }
        if (channel.equals("/messages/tindicator")) {
            int fr = data.path("fr").asInt();
            int to = data.path("to").asInt();
            if (fr == cl.session.memberId && to != fr && server.store.member(to) != null
                    && !server.store.blockedEitherWay(fr, to)) {
                ObjectNode payload = Store.JSON.createObjectNode();
                payload.put("fr", fr);
                payload.put("on", data.path("on").asBoolean());
                notify(to, TYPING, payload);
            }
            return okReply();
        }
        return Reply.badRequest("Unknown channel", channel);
    }

    /** Long poll: answers once something is queued for the client, or after "wait" ms. */
    private Reply poll(Call c) throws InterruptedException {
        Client cl = client(c);
        if (cl == null) return unknown("Unknown client");
        long wait = Math.max(0, Math.min(c.body.path("wait").asLong(20000), 60000));
        ArrayNode messages = Store.JSON.createArrayNode();
        // The wait happens outside the server's lock so that other calls go on meanwhile.
        server.releaseLock();
        try {
            ObjectNode first = cl.queue.poll(wait, TimeUnit.MILLISECONDS);
            if (first != null) {
                List<ObjectNode> rest = new ArrayList<>();
                rest.add(first);
                cl.queue.drainTo(rest);
                for (ObjectNode m : rest) {
                    if (m != CLOSED) messages.add(m);
                }
            }
        } finally {
            server.takeLock();
        }
        if (cl.closed && messages.isEmpty()) return unknown("Client disconnected");
        ObjectNode o = Store.JSON.createObjectNode();
        o.set("messages", messages);
        return Reply.json(200, o);
    }

    private Reply disconnect(Call c) {
        Client cl = clients.get(c.body.path("clientId").asText());
        if (cl != null) remove(cl);
        return okReply();
    }

    private void remove(Client cl) {
        clients.remove(cl.id);
        cl.closed = true;
        cl.queue.add(CLOSED);
    }

    /**
     * Queues a realtime message {type, badgeCount, payload} for every connected client of the
     * member; the badge count is the store's count of the notice's kind, the one the app sets from it
     * (a flirt: the member's new flirts; else the new messages).
     */
    public void notify(int memberId, int type, JsonNode payload) {
        server.takeLock();
        try {
            ObjectNode member = server.store.member(memberId);
            if (member != null) queue(memberId, message(type, Api.badges(server.store, member, false), payload));
        } finally {
            server.releaseLock();
        }
    }

    private static ObjectNode message(int type, ObjectNode badges, JsonNode payload) {
        ObjectNode data = Store.JSON.createObjectNode();
        data.put("type", type);
        data.put("badgeCount", badges.path(type == FLIRT ? "flirts" : "inbox").asInt());
        data.set("payload", payload != null ? payload : Store.JSON.createObjectNode());
        ObjectNode message = Store.JSON.createObjectNode();
        message.put("channel", "/notify");
        message.put("dataJson", data.toString());
        message.put("sentByMe", false);
        return message;
    }

    private void queue(int memberId, ObjectNode message) {
        for (Client cl : clients.values()) {
            if (cl.session.memberId == memberId) cl.queue.add(message.deepCopy());
        }
    }

    /** A system message (type 255) to every connected member. */
    public void broadcast(String text) {
        ObjectNode payload = Store.JSON.createObjectNode();
        payload.put("message", text);
        List<Integer> members = new ArrayList<>();
        for (Client cl : clients.values()) {
            if (!members.contains(cl.session.memberId)) members.add(cl.session.memberId);
        }
        for (int m : members) notify(m, SYSTEM_MESSAGE, payload);
    }

    /** Whether the member has a connected realtime client. */
    public boolean connected(int memberId) {
        for (Client cl : clients.values()) {
            if (cl.session.memberId == memberId) return true;
        }
        return false;
    }

    /**
     * A session that ends: its clients are forgotten; with tell (the server ended it, not the
     * app's own logout) they first get a forced logout (type 254).
     */
    void dropSession(Store.Session s, boolean tell) {
        for (Client cl : new ArrayList<>(clients.values())) {
            if (cl.session == s) {
                if (tell) cl.queue.add(message(LOGOUT, Store.JSON.createObjectNode(), null));
                remove(cl);
            }
        }
    }

    void close() {
        for (Client cl : new ArrayList<>(clients.values())) remove(cl);
    }
}
