// Stand-in for the app's backend endpoints: device, account, stats and the citizens lists
// (api.md sections 1 to 3), each answer computed from the store and the request.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Handlers turn a parsed Call into a Reply by reading and changing the shared JSON that the
 * server's Store holds. register binds each handler to a method and path pattern, and handlers
 * read that pattern's capture groups from c.groups. The global, recent, birthday, nearby and top
 * lists start from everyone, which drops the caller, hidden accounts and blocks. They then narrow
 * or rank the members, apply the client's query through filter, sort, and let page cut the
 * skip/top window and turn each row into a summary. Login and stats share badges for their counts.
 * The favorites, keys, blocks and views lists live as store relation rows holding the acting
 * memberId and the targetId.
 */
class Api {
    /**
     * memLevel at or above which followers answers. A member with no memLevel counts as 10 there
     * and is refused.
     */
    static final int PREMIUM = 20;
    // The client's plural community tags and the identAs values members hold.
    private static final Map<String, String> TAGS = Map.of("chubs", "Chub", "chasers", "Chaser", "bears", "Bear",
            "chubs4chub", "Chub4Chub", "notag", "notag");
    // Limit rows: list name, level key, LimitReached type.
    private static final Map<String, Object[]> LIMITS = Map.of(
            "favorites", new Object[]{"favorites", 1}, "keys", new Object[]{"keys", 0}, "blocks", new Object[]{"blocks", 2});

    private final StandInServer server;

    Api(StandInServer server) {
        this.server = server;
    }

    /**
     * Reads server.store on every call, so each request sees whatever Store the server holds at
     * that moment.
     */
    private Store store() {
        return server.store;
    }

    /**
     * One Api instance serves every route below. In a pattern such as
     * users/(favorites|keys|blocks)/(\d+), group 1 is the list name and group 2 the member id. The
     * anonymous global route captures whatever follows its path, and filter adds that text as a
     * tag unless it is empty or all.
     */
    static void register(StandInServer s) {
        Api a = new Api(s);
        s.route("POST", "app/device/register", true, a::deviceRegister);
        s.route("POST", "app/device/([^/]+)/status", false, a::deviceStatus);
        s.route("POST", "account/login", true, a::login);
        s.route("POST", "account/logout/([^/]+)", true, a::logout);
        s.route("DELETE", "account", false, a::deleteAccount);
        s.route("GET", "app/account/register", true, a::registerPage);
        s.route("POST", "app/account/register", true, a::registerPage);
        s.route("POST", "user/terms/agree", false, a::agreeTerms);
        s.route("POST", "user/stats", false, a::stats);
        s.route("GET", "users/global", false, c -> a.list(c, a.everyone(c), byOnline()));
        s.route("GET", "anon/users/global(.*)", true, c -> a.list(c, a.everyone(c), byOnline()));
        s.route("GET", "users/nearby", false, a::nearby);
        s.route("GET", "users/(recent|birthdays)/([^/]*)", false, a::discover);
        s.route("GET", "users/top/(hottest|followed|flirted|viewed)/([^/]*)", false, a::top);
        s.route("GET", "users/featured", false, a::featured);
        // Viewers are the views rows that point at the caller. Each row is stamped with its
        // visited time and marked seen once listed.
        s.route("GET", "users/viewers", false, c -> a.related(c, "views", true, "visited", true));
        s.route("GET", "users/followers", false, a::followers);
        s.route("GET", "users/followers/count", false, a::followersCount);
        s.route("GET", "users/favorites", false, c -> a.related(c, "favorites", false, null, false));
        s.route("GET", "users/unlocked", false, a::unlocked);
        s.route("GET", "users/keys", false, c -> a.related(c, "keys", false, null, false));
        s.route("GET", "users/blocks", false, c -> a.related(c, "blocks", false, null, false));
        s.route("GET", "users/reactions", false, a::reactedToMe);
        s.route("GET", "users/reactions/(\\d+)", false, a::reactionsBy);
        s.route("POST", "users/(favorites|keys|blocks)/(\\d+)", false, a::addRelation);
        s.route("DELETE", "users/(favorites|keys)/(\\d+)", false, a::removeRelation);
        // The 0 is part of the path: this route clears every view of the caller, not one viewer.
        s.route("DELETE", "users/viewers/0", false, a::clearViewers);
        // messages
        Messages.register(s);
        // editing
        Profiles.register(s);
        // settings, help, contact
        Settings.register(s);
        Talk.register(s);
        // social
        Social.register(s);
        Relations.register(s);
        // events
        Events.register(s);
        Groups.register(s);
        Search.register(s);
        Reactions.register(s);
        Coins.register(s);
    }

    // 1. Device, session, account

    private Reply deviceRegister(Call c) {
        String instanceId = c.body.path("instanceId").asText();
        // Only the length is checked, so any 36-character string is taken as an instance id.
        if (instanceId.length() != 36) return Reply.badRequest("Invalid device", "instanceId");
        String minVers = store().object("settings").path("minAppVers").asText("");
        String appVers = c.body.path("appVers").asText();
        // An empty appVers skips the version check. A version below minAppVers answers code -100
        // and leaves the device unregistered.
        if (!appVers.isEmpty() && compareVersions(appVers, minVers) < 0) {
            return Reply.fail(-100, "Please update the app to version " + minVers + " or later.");
        }
        // a later call (the push token upload) updates the fields it sends and keeps the others
        ObjectNode devices = store().object("devices");
        ObjectNode device = devices.has(instanceId) ? (ObjectNode) devices.get(instanceId) : devices.putObject(instanceId);
        // Body keys outside this list are ignored.
        for (String k : Arrays.asList("clientId", "devModel", "osName", "osVers", "appVers", "devCult", "appPush", "devTzName", "devTzOffs", "fcmToken")) {
            if (c.body.has(k)) device.set(k, c.body.get(k));
        }
        // Every register call, even for a known device, sets statusId back to 1 and restamps
        // registered.
        device.put("statusId", 1);
        device.put("registered", System.currentTimeMillis());
        return Reply.ok(null);
    }

    /**
     * Compares dotted versions part by part as numbers and pads the shorter one with zeros. For
     * example, "2.10" against "2.9" compares 10 with 9 and gives 1, "1.0" equals "1", and "3.1b"
     * reads its second part as 1.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            // Keeps only the leading digits of a part. A part that is empty or starts with a
            // non-digit makes parseInt throw and so becomes 0.
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply deviceStatus(Call c) {
        // Group 1 of the path is the device instance id.
        JsonNode device = store().object("devices").get(c.groups.group(1));
        if (device == null) return Reply.fail(0, "Unknown device.");
        int statusId = c.body.path("statusId").asInt();
        // Only 1 and 2 are accepted. A missing statusId reads as 0 and is refused.
        if (statusId != 1 && statusId != 2) return Reply.badRequest("Invalid status", "statusId");
        ((ObjectNode) device).put("statusId", statusId);
        ((ObjectNode) device).put("memberId", c.session.memberId);
        return Reply.ok(null);
    }

    private Reply login(Call c) {
        String username = c.body.path("username").asText().trim();
        String password = c.body.path("password").asText();
        if (username.isEmpty() || password.isEmpty()) return Reply.badRequest("Username and password are required");
        ObjectNode m = store().memberByUsername(username);
        // An unknown username and a wrong password get the same message.
        if (m == null || !m.path("password").asText().equals(password)) {
            return Reply.fail(0, "The username or password is incorrect.");
        }
        // statusId 0 marks a suspended member. A member with no statusId counts as 1 and may log
        // in.
        if (m.path("statusId").asInt(1) == 0) return Reply.fail(0, "This account is suspended.");
        // Logging in clears a deactivation, and the reply's reactivated flag reports that it
        // happened.
        boolean reactivated = m.path("deactivated").asBoolean();
        m.remove("deactivated");
        m.put("onlineTime", System.currentTimeMillis());
        String instanceId = c.body.path("instanceId").asText();
        JsonNode device = store().object("devices").get(instanceId);
        // Ties a known device to the member; logout later removes this memberId again.
        if (device != null) ((ObjectNode) device).put("memberId", m.path("memberId").asInt());
        Store.Session s = store().login(m, instanceId);
        ObjectNode level = store().level(m);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("reactivated", reactivated);
        r.put("memberId", m.path("memberId").asInt());
        // tid falls back to the member's own id, and memLevel below defaults to 10.
        r.put("tid", m.path("tid").asInt(m.path("memberId").asInt()));
        r.put("memLevel", m.path("memLevel").asInt(10));
        r.put("username", m.path("username").asText());
        r.put("indexPhoto", m.path("indexPhoto").asText());
        r.put("coverPhoto", m.path("coverPhoto").asText());
        // Whole days since the registered time, rounded down by toDays.
        r.put("regAge", (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - m.path("registered").asLong()));
        r.put("camLock", m.path("camLock").asBoolean());
        r.set("tokens", store().tokens(s));
        ObjectNode push = r.putObject("push");
        // With no settings object every setting read below takes its default.
        ObjectNode settings = m.has("settings") ? (ObjectNode) m.get("settings") : Store.JSON.createObjectNode();
        for (String k : Arrays.asList("pushEnotes", "pushFlirts", "pushViewers", "pushNtf")) {
            // Each push switch is on unless the member's settings turn it off.
            push.put(k, settings.path(k).asBoolean(true));
        }
        ObjectNode geo = r.putObject("geo");
        geo.put("lat", m.path("lat").asDouble());
        geo.put("lng", m.path("lng").asDouble());
        geo.put("city", m.path("city").asText());
        geo.put("stateProv", m.path("stateProv").asText());
        geo.put("countryCode", m.path("countryCode").asText());
        ObjectNode stats = badges(store(), m, c.body.path("callCheck").asBoolean());
        r.set("stats", stats);
        ObjectNode talk = r.putObject("talk");
        // Talk is on only if neither the member nor its level turns it off; both default to on.
        talk.put("enabled", m.path("talk").asBoolean(true) && level.path("talk").asBoolean(true));
        talk.put("setupId", m.path("talkSetupId").asInt());
        talk.put("wsServer", server.baseUrl() + "ws");
        r.put("startupGrid", settings.path("startupGrid").asInt());
        r.put("startupBuzz", settings.path("startupBuzz").asInt());
        r.put("effects", settings.path("effects").asInt());
        r.put("units", settings.path("units").asInt());
        r.put("eventPromos", settings.path("eventPromos").asText(""));
        r.put("ads", level.path("ads").asInt(1));
        r.put("sendRR", settings.path("sendRR").asBoolean(true));
        r.put("ppc", profileComplete(m));
        r.put("ams", settings.path("ams").asInt());
        r.put("coins", m.path("coins").asInt());
        r.set("filters", m.has("filters") ? m.get("filters") : Store.JSON.createArrayNode());
        r.put("eventModule", store().object("settings").path("eventModule").asInt());
        for (String k : Arrays.asList("fpm", "mbm", "maf", "goals", "msgCache")) {
            // Level flags default to false when the level omits them, except maf, which defaults
            // to true.
            r.put(k, level.path(k).asBoolean(k.equals("maf")));
        }
        r.put("rtca", m.path("rtca").asBoolean());
        // Topics are all plus one per level. A member with no memLevel gets level10.
        ArrayNode topics = r.putArray("fcmTopics");
        topics.add("all");
        topics.add("level" + m.path("memLevel").asInt(10));
        return Reply.ok(r);
    }

    /** Percent of the profile filled in: headline, description, index photo, cover, identity, home town. */
    static int profileComplete(ObjectNode m) {
        // Each of the six fields adds a sixth, rounded down by integer division: four filled gives
        // 400 / 6 = 66, and all six give 100.
        String[] keys = {"headline", "desc", "indexPhoto", "coverPhoto", "identAs", "city"};
        int filled = 0;
        for (String k : keys) {
            if (!m.path(k).asText().isEmpty()) filled++;
        }
        return filled * 100 / keys.length;
    }

    /** The badge counts of login and user/stats, from what the store holds for the member. */
    static ObjectNode badges(Store store, ObjectNode m, boolean callCheck) {
        int id = m.path("memberId").asInt();
        ObjectNode b = Store.JSON.createObjectNode();
        // Counts unread, undeleted messages to the member. emCount below counts the expiring ones
        // whether read or not.
        b.put("inbox", count(store, "messages", r -> r.path("toMemberId").asInt() == id && !r.path("read").asBoolean()
                && !r.path("deleted").asBoolean()));
        b.put("flirts", count(store, "flirts", r -> r.path("toMemberId").asInt() == id && !r.path("seen").asBoolean()));
        b.put("ntf", count(store, "notifications", r -> r.path("memberId").asInt() == id && !r.path("seen").asBoolean()));
        b.put("visits", count(store, "views", r -> r.path("targetId").asInt() == id && !r.path("seen").asBoolean()));
        b.put("emCount", count(store, "messages", r -> r.path("toMemberId").asInt() == id && r.path("expiring").asBoolean()
                && !r.path("deleted").asBoolean()));
        // log is true only if the level allows the view log (default on) and the member has not
        // turned on stealthView.
        b.put("log", store.level(m).path("viewLog").asBoolean(true) && !m.path("settings").path("stealthView").asBoolean());
        // With callCheck, the first call in the store that is still ringing for the member is
        // added as call. Ringing means status 0 and started no more than Talk.RING_MS ago. A ring
        // from a caller no longer in the store is skipped, and the search goes on.
        if (callCheck) {
            for (JsonNode call : store.array("calls")) {
                if (call.path("toMemberId").asInt() == id && call.path("status").asInt() == 0
                        && System.currentTimeMillis() - call.path("initiated").asLong() <= Talk.RING_MS) {
                    ObjectNode caller = store.member(call.path("frMemberId").asInt());
                    if (caller == null) continue;
                    ObjectNode o = b.putObject("call");
                    o.put("frMemberId", caller.path("memberId").asInt());
                    o.put("frMemLevel", caller.path("memLevel").asInt());
                    o.put("frUsername", caller.path("username").asText());
                    o.put("frIndexPhoto", caller.path("indexPhoto").asText());
                    o.put("sessionId", call.path("sessionId").asText());
                    o.put("callType", call.path("callType").asInt());
                    // videoTX defaults to 5 when the settings do not set it.
                    o.put("videoTX", store.object("settings").path("videoTX").asInt(5));
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Scans the whole store array, so each badge walks its list once per call.
     */
    private static int count(Store store, String list, Predicate<JsonNode> p) {
        int n = 0;
        for (JsonNode r : store.array(list)) {
            if (p.test(r)) n++;
        }
        return n;
    }

    private Reply logout(Call c) {
        String instanceId = c.groups.group(1);
        // open: a session the server already ended (account deleted) still logs out
        String auth = c.exchange.getRequestHeaders().getFirst("Authorization");
        // The session comes from the Bearer header here rather than being required. A missing or
        // unknown token still reaches the device cleanup below and answers ok.
        c.session = auth != null && auth.startsWith("Bearer ") ? store().session(auth.substring(7)) : null;
        // Ends the calling session and every other session of the member on the named device,
        // dropping each realtime link before the session is ended.
        if (c.session != null) for (Store.Session s : store().sessionsOf(c.session.memberId)) {
            if (s == c.session || s.instanceId.equals(instanceId)) {
                server.realtime.dropSession(s, false);
                store().endSession(s);
            }
        }
        JsonNode device = store().object("devices").get(instanceId);
        // Unlinks the device from its member whether or not a session was found.
        if (device != null) ((ObjectNode) device).remove("memberId");
        return Reply.ok(null);
    }

    private Reply deleteAccount(Call c) {
        // The member row stays in the store, flagged deleted, which everyone then skips. Every
        // session of the member is then dropped and ended.
        c.member.put("deleted", true);
        for (Store.Session s : store().sessionsOf(c.session.memberId)) {
            server.realtime.dropSession(s, true);
            store().endSession(s);
        }
        return Reply.ok(null);
    }

    private Reply agreeTerms(Call c) {
        // login reports rtca from this field, so after agreeing it reads false.
        c.member.put("rtca", false);
        c.member.put("termsAgreed", System.currentTimeMillis());
        return Reply.ok(null);
    }

    // 2. Stats

    private Reply stats(Call c) {
        int me = c.session.memberId;
        // The view log: profiles this member opened, with the time of each view.
        for (JsonNode v : c.body.path("log")) {
            int target = v.path("mid").asInt();
            if (target == me || store().member(target) == null) continue;
            ObjectNode row = store().addRelation("views", me, target);
            long uts = v.path("uts").asLong();
            // uts is in seconds. A zero or missing uts leaves created as addRelation set it.
            if (uts > 0) row.put("created", TimeUnit.SECONDS.toMillis(uts));
            row.put("count", row.path("count").asInt() + 1);
            row.put("seen", false);
        }
        // Badges are computed after the log is recorded, so they already include these views.
        ObjectNode r = badges(store(), c.member, c.body.path("callCheck").asBoolean());
        // Each stats call keeps the session alive for another jwtExpSecs.
        c.session.expires = System.currentTimeMillis()
                + TimeUnit.SECONDS.toMillis(store().object("settings").path("jwtExpSecs").asLong(3600));
        r.set("tokens", store().tokens(c.session));
        return Reply.ok(r);
    }

    // 3. Citizens lists

    static Comparator<ObjectNode> byOnline() {
        // Most recently online first; equal times fall back to the lower memberId, so the order is
        // the same on every call.
        return Comparator.comparingLong((ObjectNode m) -> m.path("onlineTime").asLong()).reversed()
                .thenComparingInt(m -> m.path("memberId").asInt());
    }

    /** Every member the caller may see: not itself, not deleted or deactivated, no block either way. */
    List<ObjectNode> everyone(Call c) {
        List<ObjectNode> list = new ArrayList<>();
        // An anonymous call has no session and uses 0 as its id, which also skips the block check.
        int me = c.session != null ? c.session.memberId : 0;
        for (JsonNode n : store().members()) {
            ObjectNode m = (ObjectNode) n;
            int id = m.path("memberId").asInt();
            // statusId 0 (suspended) hides a member, while a missing statusId counts as 1.
            if (id == me || m.path("deleted").asBoolean() || m.path("deactivated").asBoolean()
                    || m.path("statusId").asInt(1) == 0) continue;
            if (me != 0 && store().blockedEitherWay(me, id)) continue;
            list.add(m);
        }
        return list;
    }

    /**
     * Filters, sorts and pages a list of members by online time. With lsDate (the last onlineTime
     * of the page before) a page starts after the rows that are not older; otherwise "skip" rows
     * are dropped.
     */
    Reply list(Call c, List<ObjectNode> members, Comparator<ObjectNode> order) {
        List<ObjectNode> rows = filter(c, members);
        rows.sort(order);
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            // onlineTime is cut to whole seconds before the compare. For example,
            // 1,700,000,000,900 becomes 1,700,000,000,000, so against a cursor of that value the
            // row counts as already shown and is dropped. skip still applies afterwards in page.
            rows.removeIf(m -> m.path("onlineTime").asLong() / 1000 * 1000 >= cursor);
        }
        return page(c, rows, m -> summary(c, m));
    }

    private ObjectNode summary(Call c, ObjectNode m) {
        return store().summary(m, c.member);
    }

    private Reply page(Call c, List<ObjectNode> rows, java.util.function.Function<ObjectNode, ObjectNode> toJson) {
        // top is clamped to 1..100 and defaults to 50; skip is at least 0. For example, skip=40
        // and top=20 over 45 rows give rows 40 to 44. Only rows inside the window are converted,
        // so toJson runs at most top times.
        int top = Math.max(1, Math.min(c.qInt("top", 50), 100));
        int skip = Math.max(0, c.qInt("skip", 0));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = skip; i < rows.size() && i < skip + top; i++) out.add(toJson.apply(rows.get(i)));
        return Reply.ok(out);
    }

    /** The client's filter query string (api.md 0.6). Multi-values are "|"-separated. */
    List<ObjectNode> filter(Call c, List<ObjectNode> members) {
        List<ObjectNode> out = new ArrayList<>();
        Set<String> tags = multi(c.q("tag"));
        // On the anonymous global route the text captured after the path joins the tag set, unless
        // it is all.
        String ident = c.groups.groupCount() > 0 && c.path.startsWith("anon/users/global") ? c.groups.group(1) : "";
        if (!ident.isEmpty() && !ident.equals("all")) tags.add(ident);
        Set<String> tagValues = new HashSet<>();
        // Plural client tags map to identAs values. An unknown tag is kept as given, so a raw
        // identAs such as Bear also matches.
        for (String t : tags) tagValues.add(TAGS.getOrDefault(t, t));
        for (ObjectNode m : members) {
            // A member with no identAs counts as notag.
            if (!tagValues.isEmpty() && !tagValues.contains(m.path("identAs").asText("notag"))) continue;
            // oneOf passes every member when its filter is empty or holds only the wildcards 0 or
            // any.
            if (!oneOf(c.q("sta"), m.path("status").asText())) continue;
            if (!oneOf(c.q("lkf"), m.path("lookFor").asText())) continue;
            if (!oneOf(c.q("rol"), m.path("role").asText())) continue;
            if (!oneOf(c.q("bld"), m.path("build").asText())) continue;
            if (!oneOf(c.q("eth"), m.path("ethnicity").asText())) continue;
            // Languages match if any of the member's |-separated langs is among those asked for.
            if (!c.q("lang").isEmpty()) {
                Set<String> has = multi(m.path("langs").asText());
                has.retainAll(multi(c.q("lang")));
                if (has.isEmpty()) continue;
            }
            // ons=1 keeps members whose online status is 2 or more.
            if (c.q("ons").equals("1") && Store.onlineStatusId(m) < 2) continue;
            if (c.q("idx").equals("1") && m.path("indexPhoto").asText().isEmpty()) continue;
            if (c.q("vid").equals("1") && m.path("videos").size() == 0) continue;
            int age = Store.age(m.path("dob").asText());
            // Age, weight and height ranges apply only when both bounds are positive, and the
            // bounds are inclusive. For example, a1=25 with no a2 filters nothing.
            if (c.qInt("a1", 0) > 0 && c.qInt("a2", 0) > 0 && (age < c.qInt("a1", 0) || age > c.qInt("a2", 0))) continue;
            double w = m.path("weightLbs").asDouble();
            if (c.qDouble("w1", 0) > 0 && c.qDouble("w2", 0) > 0 && (w < c.qDouble("w1", 0) || w > c.qDouble("w2", 0))) continue;
            double h = m.path("heightIn").asDouble();
            if (c.qDouble("h1", 0) > 0 && c.qDouble("h2", 0) > 0 && (h < c.qDouble("h1", 0) || h > c.qDouble("h2", 0))) continue;
            // rec=1 keeps members registered within the last 30 days.
            if (c.q("rec").equals("1") && System.currentTimeMillis() - m.path("registered").asLong() > TimeUnit.DAYS.toMillis(30)) continue;
            if (c.q("trv").equals("1") && !m.path("traveling").asBoolean()) continue;
            // A reverse match needs a signed-in caller; anonymous calls skip it even with rm set.
            if (c.member != null && c.qInt("rm", 0) > 0 && !reverseMatch(c, m)) continue;
            out.add(m);
        }
        return out;
    }

    /**
     * Reverse match: rm=1 keeps members whose goals accept the caller as the caller is; rm=2 tests
     * them against the age (rma), tag (rmt) and build (rmb) the caller gives instead.
     */
    private boolean reverseMatch(Call c, ObjectNode m) {
        JsonNode goals = m.path("goals");
        // Members with no goals, or with goals whose gStatusId is not 1, accept anyone.
        if (goals.isMissingNode() || goals.path("gStatusId").asInt() != 1) return true;
        boolean given = c.qInt("rm", 0) == 2;
        // A given age below 18 is ignored in favour of the caller's real age.
        int age = given && c.qInt("rma", 0) >= 18 ? c.qInt("rma", 0) : Store.age(c.member.path("dob").asText());
        if (goals.path("gAgeMin").asInt() > 0 && age < goals.path("gAgeMin").asInt()) return false;
        if (goals.path("gAgeMax").asInt() > 0 && age > goals.path("gAgeMax").asInt()) return false;
        String tag = c.member.path("identAs").asText();
        // rmt indexes the fixed tag order: rmt=2 means Bear. An index past the end gives an empty
        // tag, which no non-empty gComTags contains, so the member is dropped.
        if (given && c.qInt("rmt", -1) >= 0) {
            String[] order = {"Chub", "Chaser", "Bear", "Chub4Chub", "notag"};
            int i = c.qInt("rmt", 0);
            tag = i < order.length ? order[i] : "";
        }
        if (!goals.path("gComTags").asText().isEmpty() && !multi(goals.path("gComTags").asText()).contains(tag)) return false;
        // rmb replaces the caller's build only when it is positive; 0 or absent uses the caller's
        // own build.
        String build = given && c.qInt("rmb", -1) > 0 ? c.q("rmb") : c.member.path("build").asText();
        return goals.path("gBuilds").asText().isEmpty() || multi(goals.path("gBuilds").asText()).contains(build);
    }

    private static Set<String> multi(String s) {
        Set<String> set = new HashSet<>();
        // Splits on | and drops empty parts and the wildcards 0 and any. For example, "any|Bear"
        // gives {Bear}, and "0|any" gives the empty set.
        for (String p : s.split("\\|")) {
            if (!p.isEmpty() && !p.equals("0") && !p.equals("any")) set.add(p);
        }
        return set;
    }

    private static boolean oneOf(String filter, String value) {
        Set<String> set = multi(filter);
        return set.isEmpty() || set.contains(value);
    }

    private Reply nearby(Call c) {
        double lat = c.qDouble("lat", Double.NaN), lng = c.qDouble("lng", Double.NaN);
        // Both lat and lng are required; either one missing answers a bad request naming both.
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.badRequest("Location required", "lat", "lng");
        // A rad of 0 or less sets no distance limit.
        double rad = c.qDouble("rad", 0);
        // The searched location is saved as the caller's position before the search runs.
        c.member.put("lat", lat);
        c.member.put("lng", lng);
        c.member.put("geoUpdated", System.currentTimeMillis());
        Map<ObjectNode, Double> dist = new HashMap<>();
        List<ObjectNode> near = new ArrayList<>();
        for (ObjectNode m : everyone(c)) {
            // Members who never sent a location are left out.
            if (!m.has("lat")) continue;
            double d = Store.miles(lat, lng, m.path("lat").asDouble(), m.path("lng").asDouble());
            if (rad > 0 && d > rad) continue;
            dist.put(m, d);
            near.add(m);
        }
        // The query filters are applied after the distance cut. filter only removes members, so
        // dist still holds every remaining row for the sort.
        List<ObjectNode> rows = filter(c, near);
        // Nearest first; equal distances fall back to the lower memberId.
        rows.sort(Comparator.comparingDouble((ObjectNode m) -> dist.get(m)).thenComparingInt(m -> m.path("memberId").asInt()));
        return page(c, rows, m -> summary(c, m));
    }

    private Reply discover(Call c) {
        String kind = c.groups.group(1);
        // Group 2 may be empty or all, and either one keeps every community tag.
        String ident = c.groups.group(2);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : everyone(c)) {
            if (!ident.isEmpty() && !ident.equals("all") && !TAGS.getOrDefault(ident, ident).equals(m.path("identAs").asText("notag"))) continue;
            // recent keeps members registered in the last 30 days. birthdays keeps those whose
            // birthday is today, while both the site's birthdayList setting and the member's own
            // flag are on (each defaults to on).
            boolean keep = kind.equals("recent")
                    ? System.currentTimeMillis() - m.path("registered").asLong() <= TimeUnit.DAYS.toMillis(30)
                    : Store.birthdayToday(m.path("dob").asText()) && store().object("settings").path("birthdayList").asBoolean(true)
                    && m.path("birthdayList").asBoolean(true);
            if (keep) rows.add(m);
        }
        // list then applies the query filters, online order, lsDate and paging.
        return list(c, rows, byOnline());
    }

    /** Top lists rank members by what they received: reactions, followers, flirts or views. */
    private Reply top(Call c) {
        String kind = c.groups.group(1);
        String ident = c.groups.group(2);
        String source = Map.of("hottest", "reactions", "followed", "favorites", "flirted", "flirts", "viewed", "views").get(kind);
        // reactions and flirts name the receiver in toMemberId; favorites and views use targetId.
        String key = source.equals("reactions") || source.equals("flirts") ? "toMemberId" : "targetId";
        Map<Integer, Integer> counts = new HashMap<>();
        for (JsonNode r : store().array(source)) counts.merge(r.path(key).asInt(), 1, Integer::sum);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : everyone(c)) {
            if (!ident.isEmpty() && !ident.equals("all") && !TAGS.getOrDefault(ident, ident).equals(m.path("identAs").asText("notag"))) continue;
            // Only members who received at least one row are ranked, so counts.get in the sort
            // below always finds them.
            if (counts.getOrDefault(m.path("memberId").asInt(), 0) > 0) rows.add(m);
        }
        rows = filter(c, rows);
        // Highest count first; equal counts fall back to online order.
        rows.sort(Comparator.comparingInt((ObjectNode m) -> -counts.get(m.path("memberId").asInt())).thenComparing(byOnline()));
        return page(c, rows, m -> summary(c, m));
    }

    private Reply featured(Call c) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : everyone(c)) {
            // A member counts as featured while featuredUntil is in the future or while the
            // featured flag is set. The result is not paged, so every match is returned.
            if (m.path("featuredUntil").asLong() > System.currentTimeMillis() || m.path("featured").asBoolean()) rows.add(m);
        }
        rows = filter(c, rows);
        rows.sort(byOnline());
        ArrayNode out = Store.JSON.createArrayNode();
        for (ObjectNode m : rows) out.add(summary(c, m));
        return Reply.ok(out);
    }

    /**
     * Lists built on a relation: the caller's own rows (favorites, keys, blocks) or the rows that
     * point at the caller (views). Time-keyed lists page by lsDate, the others by skip.
     */
    private Reply related(Call c, String list, boolean asTarget, String timeField, boolean clearBadge) {
        int me = c.session.memberId;
        // With asTarget the rows point at the caller and name the other member in memberId;
        // otherwise they are the caller's own rows and name it in targetId.
        List<ObjectNode> rows = store().relationsOf(list, me, asTarget);
        if (timeField != null && !c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            // Same whole-second truncation as in list, applied to the row's created time.
            rows.removeIf(r -> r.path("created").asLong() / 1000 * 1000 >= cursor);
        }
        // ao=1 sorts by username without regard to case, after the lsDate cut. A row whose member
        // is gone sorts as an empty name.
        if (c.q("ao").equals("1")) {
            rows.sort(Comparator.comparing((ObjectNode r) -> {
                ObjectNode m = store().member(r.path(asTarget ? "memberId" : "targetId").asInt());
                return m == null ? "" : m.path("username").asText().toLowerCase();
            }));
        }
        List<ObjectNode> shown = new ArrayList<>();
        for (ObjectNode r : rows) {
            ObjectNode m = store().member(r.path(asTarget ? "memberId" : "targetId").asInt());
            // Rows whose member is gone are hidden. Outside blocks, rows with a block either way
            // are hidden too, since the blocks list must show the blocked members.
            if (m == null || (!list.equals("blocks") && store().blockedEitherWay(me, m.path("memberId").asInt()))) continue;
            shown.add(r);
        }
        Reply reply = page(c, shown, r -> {
            ObjectNode m = store().member(r.path(asTarget ? "memberId" : "targetId").asInt());
            ObjectNode s = summary(c, m);
            if (timeField != null) s.put(timeField, Store.date(r.path("created").asLong()));
            // A view counted 3 times is labelled 3x; a single view gets an empty label.
            if (list.equals("views")) s.put("label", r.path("count").asInt(1) > 1 ? r.path("count").asInt() + "x" : "");
            return s;
        });
        if (clearBadge) {
            // Every row left after the lsDate cut is marked seen, including rows outside the page
            // and rows hidden above, which clears the visits badge.
            for (ObjectNode r : rows) r.put("seen", true);
        }
        return reply;
    }

    private Reply followers(Call c) {
        // Below PREMIUM the call fails with code -4 instead of listing.
        if (c.member.path("memLevel").asInt(10) < PREMIUM) {
            return Reply.fail(-4, "Seeing who follows you is a premium feature.");
        }
        int me = c.session.memberId;
        List<ObjectNode> rows = store().relationsOf("favorites", me, true);
        // Followers who no longer exist, or who have a block with the caller either way, are
        // dropped before the lsDate cut and paging.
        rows.removeIf(r -> store().member(r.path("memberId").asInt()) == null || store().blockedEitherWay(me, r.path("memberId").asInt()));
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            rows.removeIf(r -> r.path("created").asLong() / 1000 * 1000 >= cursor);
        }
        return page(c, rows, r -> {
            ObjectNode s = summary(c, store().member(r.path("memberId").asInt()));
            s.put("followTime", Store.date(r.path("created").asLong()));
            return s;
        });
    }

    private Reply followersCount(Call c) {
        int me = c.session.memberId;
        ObjectNode r = Store.JSON.createObjectNode();
        // Counts followers whose member still exists; blocks are not taken out here.
        r.put("followers", (int) store().relationsOf("favorites", me, true).stream()
                .filter(f -> store().member(f.path("memberId").asInt()) != null).count());
        return Reply.ok(r);
    }

    /** Members who gave the caller a key, newest online first. */
    private Reply unlocked(Call c) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode r : store().relationsOf("keys", c.session.memberId, true)) {
            ObjectNode m = store().member(r.path("memberId").asInt());
            if (m != null && !store().blockedEitherWay(c.session.memberId, m.path("memberId").asInt())) rows.add(m);
        }
        // Sorted by online time, with the lsDate cut applied afterwards as in list.
        rows.sort(byOnline());
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            rows.removeIf(m -> m.path("onlineTime").asLong() / 1000 * 1000 >= cursor);
        }
        return page(c, rows, m -> summary(c, m));
    }

    /** Members who reacted to the caller's items, latest reaction first. */
    private Reply reactedToMe(Call c) {
        int me = c.session.memberId;
        List<ObjectNode> rows = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        List<JsonNode> reactions = new ArrayList<>();
        store().array("reactions").forEach(reactions::add);
        // Sorted by subDate as text, descending.
        reactions.sort(Comparator.comparing((JsonNode r) -> r.path("subDate").asText()).reversed());
        for (JsonNode r : reactions) {
            // seen keeps one row per reacting member: given the sort, that is the member's latest
            // reaction.
            if (r.path("toMemberId").asInt() != me || !seen.add(r.path("memberId").asInt())) continue;
            ObjectNode m = store().member(r.path("memberId").asInt());
            if (m != null && !store().blockedEitherWay(me, m.path("memberId").asInt())) rows.add(m);
        }
        return page(c, rows, m -> summary(c, m));
    }

    /** What one member reacted to (LikesFragment). */
    private Reply reactionsBy(Call c) {
        int id = c.group(1);
        ObjectNode m = store().member(id);
        // An unknown member and a block either way get the same answer.
        if (m == null || store().blockedEitherWay(c.session.memberId, id)) return Reply.fail(0, "This member is not available.");
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode r : store().array("reactions")) {
            if (r.path("memberId").asInt() == id) rows.add((ObjectNode) r);
        }
        rows.sort(Comparator.comparing((ObjectNode r) -> r.path("subDate").asText()).reversed());
        return page(c, rows, r -> {
            ObjectNode o = Store.JSON.createObjectNode();
            o.put("memberId", id);
            o.put("username", m.path("username").asText());
            o.put("indexPhoto", m.path("indexPhoto").asText());
            o.put("onlineStatusId", Store.onlineStatusId(m));
            o.put("reactType", r.path("reactType").asInt());
            o.put("subDate", r.path("subDate").asText());
            // The item is deep-copied, so the reply holds its own node rather than the store's.
            o.set("item", r.path("item").deepCopy());
            return o;
        });
    }

    private Reply addRelation(Call c) {
        String list = c.groups.group(1);
        int me = c.session.memberId;
        int target = c.group(2);
        // Adding oneself or an unknown member fails.
        if (target == me || store().member(target) == null) return Reply.fail(0, "This member is not available.");
        // The limit applies only to a new relation; adding one that already exists skips the check
        // and just calls addRelation again.
        if (store().relation(list, me, target) == null) {
            String limitKey = (String) LIMITS.get(list)[0];
            // A level without this limit key allows any number.
            int limit = store().level(c.member).path(limitKey).asInt(Integer.MAX_VALUE);
            List<ObjectNode> own = store().relationsOf(list, me, false);
            if (own.size() >= limit) {
                // Without purgeOldest the call fails with -110 and the LimitReached details: the
                // type from LIMITS, the count, the limit and the upgrade. It also fails when own
                // is empty, as with a limit of 0.
                if (!c.body.path("purgeOldest").asBoolean() || own.isEmpty()) {
                    ObjectNode r = Store.JSON.createObjectNode();
                    r.put("type", (Integer) LIMITS.get(list)[1]);
                    r.put("count", own.size());
                    r.put("limit", limit);
                    r.put("upgrade", store().upgradeFor(c.member, limitKey));
                    return Reply.envelope(-110, "You have reached your limit of " + limit + " " + list + ".", r);
                }
                // Removes from the end of own down to index limit-1, leaving limit-1 rows so the
                // new one fits. For example, with limit 3 and 4 rows it removes indexes 3 and 2.
                // Which rows these are depends on the order relationsOf returns.
                for (int i = own.size() - 1; i >= limit - 1 && i >= 0; i--) {
                    store().removeRelation(list, me, own.get(i).path("targetId").asInt());
                }
            }
        }
        store().addRelation(list, me, target);
        // Blocking also removes the caller's favorite and key for the target; the target's own
        // relations are not touched.
        if (list.equals("blocks")) {
            store().removeRelation("favorites", me, target);
            store().removeRelation("keys", me, target);
        }
        return Reply.ok(null);
    }

    private Reply removeRelation(Call c) {
        // No check that the relation exists; the call answers ok either way.
        store().removeRelation(c.groups.group(1), c.session.memberId, c.group(2));
        return Reply.ok(null);
    }

    private Reply clearViewers(Call c) {
        ArrayNode views = store().array("views");
        // Walks backwards, so removing an element does not shift the ones still to check.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).path("targetId").asInt() == c.session.memberId) views.remove(i);
        }
        return Reply.ok(null);
    }

    // The account page the app opens for registration: a plain form that creates the member and
    // hands the credentials to the app's AndroidFunction.regUserData.

    private Reply registerPage(Call c) {
        String error = "";
        // A GET only shows the form. A POST checks the fields in order and shows the first failure
        // above the refilled form.
        if (c.method.equals("POST")) {
            String username = c.q("username").trim();
            String password = c.q("password");
            String email = c.q("email").trim();
            String dob = c.q("dob").trim();
            // An identAs outside the known values is stored as notag.
            String identAs = TAGS.containsValue(c.q("identAs")) ? c.q("identAs") : "notag";
            if (!username.matches("[A-Za-z0-9_]{3,16}")) {
                error = "Usernames have 3 to 16 letters, digits or underscores.";
            } else if (password.length() < 4 || password.length() > 16) {
                error = "Passwords have 4 to 16 characters.";
            } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                error = "Enter a valid email address.";
            } else if (Store.age(dob) < 18) {
                error = "You must be 18 or older to join.";
            } else if (store().memberByUsername(username) != null) {
                error = "That username is taken.";
            } else {
                ObjectNode m = store().createMember(username, password, email, identAs, dob);
                // A tid from the form, if any, replaces the member's tid.
                if (!c.q("tid").isEmpty()) m.put("tid", c.qInt("tid", 0));
                ObjectNode reg = Store.JSON.createObjectNode();
                reg.put("username", username);
                reg.put("password", password);
                // Escaping "</" stops a value containing "</script>" from ending the script block
                // early. The JSON itself goes into the page unquoted, as a script object literal.
                String json = reg.toString().replace("</", "<\\/");
                return html("<p>Welcome, " + esc(username) + ".</p>"
                        + "<script>var d=" + json + ";if(window.AndroidFunction)AndroidFunction.regUserData(JSON.stringify(d));</script>");
            }
        }
        StringBuilder opts = new StringBuilder();
        for (String t : new String[]{"Chub", "Chaser", "Bear", "Chub4Chub", "notag"}) {
            // Re-selects the submitted identAs, so a failed POST keeps the choice.
            opts.append("<option").append(t.equals(c.q("identAs")) ? " selected" : "").append('>').append(t).append("</option>");
        }
        // Username, email and dob are written back into the form, and the password never is.
        return html((error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"register\">"
                + "<input type=\"hidden\" name=\"tid\" value=\"" + esc(c.q("tid")) + "\">"
                + "<input type=\"hidden\" name=\"did\" value=\"" + esc(c.q("did")) + "\">"
                + "<p><label>Username <input name=\"username\" value=\"" + esc(c.q("username")) + "\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><label>Email <input type=\"email\" name=\"email\" value=\"" + esc(c.q("email")) + "\"></label></p>"
                + "<p><label>Birthday <input type=\"date\" name=\"dob\" value=\"" + esc(c.q("dob")) + "\"></label></p>"
                + "<p><label>I am <select name=\"identAs\">" + opts + "</select></label></p>"
                + "<p><button type=\"submit\">Register</button></p></form>");
    }

    static Reply html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Register</title></head><body>"
                + body + "</body></html>";
        // Sends the page as UTF-8 bytes under a matching content type.
        return Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped twice. Single quotes
        // are left as they are, and every attribute built above uses double quotes.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
