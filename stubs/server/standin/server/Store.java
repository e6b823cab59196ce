// Stand-in for the app's backend store: members, devices, sessions and the lists built on them,
// loaded from data.json and kept in memory.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    static final long ONLINE_MS = TimeUnit.MINUTES.toMillis(10);
    static final long RECENT_MS = TimeUnit.HOURS.toMillis(1);
    private static final SecureRandom RANDOM = new SecureRandom();

    final ObjectNode data;
    final Map<String, Session> sessionsByJwt = new HashMap<>();
    final Map<String, Session> sessionsByWsat = new HashMap<>();
    private int nextMemberId;

    public static class Session {
        final int memberId;
        final String instanceId;
        final String jwt = token(32);
        final String xsrf = token(16);
        final String wsat = token(24);
        long expires;

        Session(int memberId, String instanceId, long expires) {
            this.memberId = memberId;
            this.instanceId = instanceId;
            this.expires = expires;
        }
    }

    Store(InputStream in) throws IOException {
        data = (ObjectNode) JSON.readTree(in);
        long now = System.currentTimeMillis();
        int maxId = 0;
        for (JsonNode n : members()) {
            ObjectNode m = (ObjectNode) n;
            maxId = Math.max(maxId, m.path("memberId").asInt());
            // The file gives times relative to the start so that online states hold on every run.
            m.put("onlineTime", now - TimeUnit.MINUTES.toMillis(m.path("lastOnMinutesAgo").asLong(60 * 24)));
            m.put("registered", now - TimeUnit.DAYS.toMillis(m.path("regDaysAgo").asLong(365)));
            m.remove("lastOnMinutesAgo");
            m.remove("regDaysAgo");
        }
        nextMemberId = maxId + 1;
        for (String list : new String[]{"favorites", "keys", "blocks", "views"}) {
            for (JsonNode n : array(list)) {
                ObjectNode r = (ObjectNode) n;
                r.put("created", now - TimeUnit.MINUTES.toMillis(r.path("minutesAgo").asLong()));
                r.remove("minutesAgo");
            }
        }
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    ArrayNode array(String name) {
        JsonNode n = data.get(name);
        if (n == null || !n.isArray()) {
            n = data.putArray(name);
        }
        return (ArrayNode) n;
    }

    ObjectNode object(String name) {
        JsonNode n = data.get(name);
        if (n == null || !n.isObject()) {
            n = data.putObject(name);
        }
        return (ObjectNode) n;
    }

    ArrayNode members() {
        return array("members");
    }

    ObjectNode member(int memberId) {
        for (JsonNode m : members()) {
            if (m.path("memberId").asInt() == memberId && !m.path("deleted").asBoolean()) return (ObjectNode) m;
        }
        return null;
    }

    ObjectNode memberByUsername(String username) {
        for (JsonNode m : members()) {
            if (m.path("username").asText().equalsIgnoreCase(username) && !m.path("deleted").asBoolean()) {
                return (ObjectNode) m;
            }
        }
        return null;
    }

    ObjectNode createMember(String username, String password, String email, String identAs, String dob) {
        ObjectNode m = JSON.createObjectNode();
        m.put("memberId", nextMemberId++);
        m.put("username", username);
        m.put("password", password);
        m.put("email", email);
        m.put("memLevel", 10);
        m.put("statusId", 1);
        m.put("identAs", identAs);
        m.put("dob", dob);
        m.put("indexPhoto", "");
        m.put("coverPhoto", "");
        m.put("showLastOn", true);
        m.put("allowFlirts", true);
        m.put("allowGifts", true);
        m.put("talk", true);
        m.put("onlineTime", System.currentTimeMillis());
        m.put("registered", System.currentTimeMillis());
        members().add(m);
        return m;
    }

    /** The limits and feature flags of a member's level; levels without an entry take the next lower one. */
    ObjectNode level(ObjectNode member) {
        int memLevel = member.path("memLevel").asInt(10);
        ObjectNode levels = object("levels");
        ObjectNode best = null;
        int bestLevel = Integer.MIN_VALUE;
        for (Map.Entry<String, JsonNode> e : levels.properties()) {
            int l = Integer.parseInt(e.getKey());
            if (l <= memLevel && l > bestLevel) {
                bestLevel = l;
                best = (ObjectNode) e.getValue();
            }
        }
        return best != null ? best : JSON.createObjectNode();
    }

    /** The level above this member's whose limit for the given key is higher, 0 when there is none. */
    int upgradeFor(ObjectNode member, String limitKey) {
        int own = level(member).path(limitKey).asInt();
        int memLevel = member.path("memLevel").asInt(10);
        int found = 0;
        for (Map.Entry<String, JsonNode> e : object("levels").properties()) {
            int l = Integer.parseInt(e.getKey());
            if (l > memLevel && e.getValue().path(limitKey).asInt() > own && (found == 0 || l < found)) found = l;
        }
        return found;
    }

    Session login(ObjectNode member, String instanceId) {
        long expSecs = object("settings").path("jwtExpSecs").asLong(3600);
        Session s = new Session(member.path("memberId").asInt(), instanceId,
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expSecs));
        sessionsByJwt.put(s.jwt, s);
        sessionsByWsat.put(s.wsat, s);
        return s;
    }

    Session session(String jwt) {
        Session s = jwt == null ? null : sessionsByJwt.get(jwt);
        if (s == null) return null;
        if (s.expires < System.currentTimeMillis() || member(s.memberId) == null) {
            endSession(s);
            return null;
        }
        return s;
    }

    Session sessionByWsat(String wsat) {
        Session s = wsat == null ? null : sessionsByWsat.get(wsat);
        return s != null && session(s.jwt) != null ? s : null;
    }

    void endSession(Session s) {
        sessionsByJwt.remove(s.jwt);
        sessionsByWsat.remove(s.wsat);
    }

    List<Session> sessionsOf(int memberId) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessionsByJwt.values()) {
            if (s.memberId == memberId) list.add(s);
        }
        return list;
    }

    long jwtExpSecs(Session s) {
        return Math.max(0, TimeUnit.MILLISECONDS.toSeconds(s.expires - System.currentTimeMillis()));
    }

    ObjectNode tokens(Session s) {
        ObjectNode t = JSON.createObjectNode();
        t.put("jwt", s.jwt);
        t.put("jwtExpSecs", jwtExpSecs(s));
        t.put("xsrf", s.xsrf);
        t.put("wsat", s.wsat);
        return t;
    }

    // Relations (favorites, keys, blocks, views) are rows {memberId, targetId, created}.

    ObjectNode relation(String list, int memberId, int targetId) {
        for (JsonNode r : array(list)) {
            if (r.path("memberId").asInt() == memberId && r.path("targetId").asInt() == targetId) return (ObjectNode) r;
        }
        return null;
    }

    List<ObjectNode> relationsOf(String list, int memberId, boolean asTarget) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode r : array(list)) {
            if (r.path(asTarget ? "targetId" : "memberId").asInt() == memberId) rows.add((ObjectNode) r);
        }
        rows.sort((a, b) -> Long.compare(b.path("created").asLong(), a.path("created").asLong()));
        return rows;
    }

    void removeRelation(String list, int memberId, int targetId) {
        ArrayNode rows = array(list);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonNode r = rows.get(i);
            if (r.path("memberId").asInt() == memberId && (targetId == 0 || r.path("targetId").asInt() == targetId)) {
                rows.remove(i);
            }
        }
    }

    ObjectNode addRelation(String list, int memberId, int targetId) {
        ObjectNode r = relation(list, memberId, targetId);
        if (r == null) {
            r = array(list).addObject();
            r.put("memberId", memberId);
            r.put("targetId", targetId);
        }
        r.put("created", System.currentTimeMillis());
        return r;
    }

    boolean blockedEitherWay(int a, int b) {
        return relation("blocks", a, b) != null || relation("blocks", b, a) != null;
    }

    static int age(String dob) {
        try {
            Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            birth.setTime(day().parse(dob));
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean birthdayToday(String dob) {
        return dob != null && dob.length() == 10 && dob.substring(5).equals(day().format(new Date()).substring(5));
    }

    static SimpleDateFormat day() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    /** The "yyyy-MM-dd'T'HH:mm:ss" GMT form the client reads for online, visit and follow times. */
    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    static long parseDate(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    static int onlineStatusId(ObjectNode m) {
        long since = System.currentTimeMillis() - m.path("onlineTime").asLong();
        boolean shown = m.path("showLastOn").asBoolean(true);
        if (since <= ONLINE_MS) return shown ? 4 : 2;
        if (since <= RECENT_MS) return shown ? 3 : 1;
        return 0;
    }

    /** Great-circle distance in miles, the unit of the client's rad filter. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The CitizenSummary of member m as seen by viewer (null for anonymous viewing). */
    ObjectNode summary(ObjectNode m, ObjectNode viewer) {
        int id = m.path("memberId").asInt();
        int vid = viewer == null ? 0 : viewer.path("memberId").asInt();
        ObjectNode s = JSON.createObjectNode();
        s.put("memberId", id);
        s.put("memLevel", m.path("memLevel").asInt(10));
        s.put("username", m.path("username").asText());
        s.put("indexPhoto", m.path("indexPhoto").asText());
        s.put("statusId", m.path("statusId").asInt(1));
        s.put("regAge", (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - m.path("registered").asLong()));
        s.put("onlineStatusId", onlineStatusId(m));
        s.put("unlocked", viewer != null && relation("keys", id, vid) != null);
        ObjectNode st = s.putObject("stats");
        st.put("age", age(m.path("dob").asText()));
        st.put("bDay", birthdayToday(m.path("dob").asText()));
        st.put("identAs", m.path("identAs").asText("notag"));
        st.put("city", m.path("city").asText());
        st.put("area", m.path("area").asText());
        st.put("flag", m.path("countryCode").asText());
        st.put("traveling", m.path("traveling").asBoolean());
        st.put("status", m.path("status").asInt());
        st.put("lookFor", m.path("lookFor").asInt());
        st.put("withA", m.path("withA").asInt());
        st.put("langs", m.path("langs").asText());
        st.put("contacts", m.path("contacts").asText());
        st.put("showLastOn", m.path("showLastOn").asBoolean(true));
        s.put("vFaved", viewer != null && relation("favorites", vid, id) != null);
        s.put("vKey", viewer != null && relation("keys", vid, id) != null);
        s.put("vBlocked", viewer != null && relation("blocks", vid, id) != null);
        if (viewer != null && viewer.has("lat") && m.has("lat")) {
            s.put("distance", Math.round(miles(viewer.path("lat").asDouble(), viewer.path("lng").asDouble(),
                    m.path("lat").asDouble(), m.path("lng").asDouble()) * 10) / 10.0);
        }
        s.put("showLastOn", m.path("showLastOn").asBoolean(true));
        s.put("onlineTime", date(m.path("onlineTime").asLong()));
        if (m.has("geoUpdated")) s.put("gepUpdated", date(m.path("geoUpdated").asLong()));
        s.put("talk", m.path("talk").asBoolean() && level(m).path("talk").asBoolean(true) && m.path("talkSetupId").asInt() != 0);
        s.put("eventBadges", m.path("eventBadges").asText());
        s.put("flirts", m.path("allowFlirts").asBoolean(true));
        s.put("gifts", m.path("allowGifts").asBoolean(true));
        s.put("dsc", false);
        return s;
    }
}
