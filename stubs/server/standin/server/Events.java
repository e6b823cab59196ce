// Stand-in for the events, event module and polls endpoints (api.md sections 11, 12 and 14), each
// answer computed from the store ("events", "polls", "eventModules", "moduleRegistrations") and the
// request.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Registers the event, event module and poll routes on the server and answers each call from JSON
 * nodes held in the shared Store. Handlers take ids from the path groups and options from the
 * query or body. Most handlers first pass a visibility check (visible, module or pollById), which
 * turns a missing or hidden item into a fail(0) reply. Write handlers edit the returned store
 * nodes in place, so later requests see the change without any save step here. Guest and vote
 * arrays are created on their event or poll node the first time a handler asks for them.
 */
class Events {
    // Event status: 0 pending review, 1 published, 2 unpublished (0 and 2: only its publisher sees it), 3 deleted.
    private static final String[] TABS = {"info", "register", "registered", "checkedIn", "schedule", "maps", "stream",
            "survey", "hotel", "groupChat"};
    /**
     * The tabs backed by a configured page address, a subset of TABS; moduleSetup shows one by
     * default only when its address is non-empty.
     */
    private static final String[] WEB_VIEWS = {"info", "register", "schedule", "maps", "survey", "hotel"};

    private final StandInServer server;

    private Events(StandInServer server) {
        this.server = server;
    }

    /**
     * Reads server.store on every call instead of keeping its own reference to it.
     */
    private Store store() {
        return server.store;
    }

    /**
     * Each route pattern's capture groups come back as c.group(n). The same publish handler serves
     * both the create and the edit route; it tells them apart by whether the pattern captured an
     * id. The attend and upload lambdas fix the add and video flags, and poll gets null so that it
     * looks the poll up by its path id.
     */
    static void register(StandInServer s) {
        Events e = new Events(s);
        s.route("GET", "events", false, e::list);
        s.route("POST", "events", false, e::publish);
        s.route("GET", "events/(\\d+)", false, e::detail);
        s.route("GET", "events/(\\d+)/edit", false, e::editData);
        s.route("POST", "events/(\\d+)/edit", false, e::publish);
        s.route("POST", "events/(\\d+)/guests", false, c -> e.attend(c, true));
        s.route("DELETE", "events/(\\d+)/guests", false, c -> e.attend(c, false));
        s.route("GET", "events/(\\d+)/guests", false, e::guests);
        s.route("POST", "events/(\\d+)/status/(\\d+)", false, e::status);
        s.route("GET", "events/module/(\\d+)/setup", false, e::moduleSetup);
        s.route("POST", "events/module/(\\d+)/update", false, e::moduleUpdate);
        s.route("GET", "events/module/(\\d+)/(registered|checkedin)", false, e::moduleMembers);
        s.route("GET", "events/module/(\\d+)/stream", false, e::moduleStream);
        s.route("POST", "events/module/(\\d+)/photos", false, c -> e.moduleUpload(c, false));
        s.route("POST", "events/module/(\\d+)/videos", false, c -> e.moduleUpload(c, true));
        s.route("GET", "events/module/(\\d+)/(\\d+)/(photos|videos)", false, e::moduleMedia);
        s.route("DELETE", "events/module/(\\d+)/(photos|videos)/(\\d+)", false, e::moduleDelete);
        s.route("GET", "polls/home", false, e::pollsHome);
        s.route("GET", "polls/(\\d+)", false, c -> e.poll(c, null));
        s.route("POST", "polls/(\\d+)", false, e::vote);
        s.route("GET", "polls/(\\d+)/details/(\\d+)", false, e::pollDetails);
    }

    /** The "yyyy-MM-dd'T'HH:mm:ss'Z'" form the client reads for event and poll dates. */
    static String zDate(long ms) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The GMT zone
        // makes the literal 'Z' true: zDate(0) gives "1970-01-01T00:00:00Z".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static long day(String s) {
        try {
            return Store.day().parse(s).getTime();
        } catch (Exception e) {
            // -1 marks a missing or unparsable day: publish rejects it, and list drops such an
            // event because its end day is before today.
            return -1;
        }
    }

    // 11. Events

    private ObjectNode event(int id) {
        // Linear scan that returns the live store node, so callers' edits change the stored event;
        // with duplicate ids the first one wins.
        for (JsonNode e : store().array("events")) {
            if (e.path("eventId").asInt() == id) return (ObjectNode) e;
        }
        return null;
    }

    /** An event the caller may see: published, or its own while not deleted. */
    private ObjectNode visible(Call c, int id) {
        ObjectNode e = event(id);
        // A missing statusId counts as 1 (published); deleted events (3) are hidden from everyone,
        // their publisher included.
        if (e == null || e.path("statusId").asInt(1) == 3) return null;
        if (e.path("statusId").asInt(1) != 1 && e.path("pubMemberId").asInt() != c.session.memberId) return null;
        return e;
    }

    private ArrayNode guestRows(ObjectNode e) {
        // Replaces a missing or non-array "guests" value with an empty array on the stored event,
        // so even read paths such as row and attending can add the field.
        return e.has("guests") && e.get("guests").isArray() ? (ArrayNode) e.get("guests") : e.putArray("guests");
    }

    private boolean attending(ObjectNode e, int memberId) {
        for (JsonNode g : guestRows(e)) {
            if (g.path("memberId").asInt() == memberId) return true;
        }
        return false;
    }

    private ObjectNode row(Call c, ObjectNode e) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("eventId", e.path("eventId").asInt());
        o.put("categoryId", e.path("categoryId").asInt());
        for (String k : Arrays.asList("photo", "name", "city", "stateProv", "countryCode")) o.put(k, e.path(k).asText());
        // Distance is rounded to one decimal only when both the event and the caller's member
        // record have lat; for example 12.345 miles gives round(123.45) = 123, which is 12.3.
        // Otherwise it is 0.
        if (e.has("lat") && c.member.has("lat")) {
            o.put("distance", Math.round(Store.miles(c.member.path("lat").asDouble(), c.member.path("lng").asDouble(),
                    e.path("lat").asDouble(), e.path("lng").asDouble()) * 10) / 10.0);
        } else {
            o.put("distance", 0);
        }
        // Dates are stored as day strings and sent in zDate form; both go through day, so an
        // unparsable one becomes zDate(-1).
        o.put("startDate", zDate(day(e.path("startDate").asText())));
        o.put("endDate", zDate(day(e.path("endDate").asText())));
        o.put("featured", e.path("featured").asBoolean());
        o.put("guests", guestRows(e).size());
        o.put("statusId", e.path("statusId").asInt(1));
        o.put("safeUrl", e.path("safeUrl").asBoolean(true));
        return o;
    }

    /** Upcoming events by start date, filtered by category, month and distance (100 miles round lat/lng). */
    private Reply list(Call c) {
        // cid is "|"-separated, e.g. "3|0|7" becomes {3, 7}. Empty entries and "0" are dropped, so
        // "0" alone means no category filter. Categories are compared as text against categoryId.
        Set<String> cats = new HashSet<>(Arrays.asList(c.q("cid").split("\\|")));
        cats.remove("");
        cats.remove("0");
        int month = c.qInt("month", 0);
        double lat = c.qDouble("lat", Double.NaN), lng = c.qDouble("lng", Double.NaN);
        // Today is formatted and parsed back through the same day pattern, so it is the start of
        // the current day and an event ending today still lists.
        long today = day(Store.day().format(new Date()));
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode n : store().array("events")) {
            ObjectNode e = (ObjectNode) n;
            if (visible(c, e.path("eventId").asInt()) == null) continue;
            if (day(e.path("endDate").asText()) < today) continue;
            if (!cats.isEmpty() && !cats.contains(e.path("categoryId").asText())) continue;
            // The month comes from characters 5-7 of a yyyy-MM-dd start date; a missing startDate
            // reads as "0000-00", i.e. month 0, which never matches a requested month.
            if (month > 0 && Integer.parseInt(e.path("startDate").asText("0000-00").substring(5, 7)) != month) continue;
            // Distance filtering needs both lat and lng; with both given, events without their own
            // lat or farther than 100 miles are dropped.
            if (!Double.isNaN(lat) && !Double.isNaN(lng) && (!e.has("lat")
                    || Store.miles(lat, lng, e.path("lat").asDouble(), e.path("lng").asDouble()) > 100)) continue;
            rows.add(e);
        }
        // Start dates are day strings, so text order is date order; the eventId tie-break keeps
        // skip/top pages stable between calls.
        rows.sort(Comparator.comparing((ObjectNode e) -> e.path("startDate").asText()).thenComparingInt(e -> e.path("eventId").asInt()));
        // top is clamped to 1-100 (default 20) and skip to at least 0; skip=40, top=20 returns
        // sorted rows 40 to 59.
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        int skip = Math.max(0, c.qInt("skip", 0));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = skip; i < rows.size() && i < skip + top; i++) out.add(row(c, rows.get(i)));
        return Reply.ok(out);
    }

    private Reply detail(Call c) {
        ObjectNode e = visible(c, c.group(1));
        if (e == null) return Reply.fail(0, "This event is not available.");
        ObjectNode o = row(c, e);
        int pub = e.path("pubMemberId").asInt();
        ObjectNode publisher = store().member(pub);
        o.put("description", e.path("description").asText());
        // showPublisher falls back to true only when the publisher's member record still exists.
        o.put("showPublisher", e.path("showPublisher").asBoolean(publisher != null));
        o.put("pubMemberId", pub);
        o.put("pubUsername", publisher != null ? publisher.path("username").asText() : "");
        o.put("pubIndexPhoto", publisher != null ? publisher.path("indexPhoto").asText() : "");
        o.put("lat", e.path("lat").asDouble());
        o.put("lng", e.path("lng").asDouble());
        o.put("fullAddress", e.path("fullAddress").asText());
        o.put("email", e.path("email").asText());
        o.put("url", e.path("url").asText());
        o.put("attending", attending(e, c.session.memberId));
        // gpl=1 adds at most 8 guest summaries, taken after guestMembers has dropped blocked
        // members, so the preview can be shorter than the guests count in the row.
        if (c.q("gpl").equals("1")) {
            ArrayNode preview = o.putArray("guestsPreview");
            for (ObjectNode m : guestMembers(c, e)) {
                if (preview.size() == 8) break;
                preview.add(store().summary(m, c.member));
            }
        }
        return Reply.ok(o);
    }

    /** The guests the caller may see, latest first. */
    private List<ObjectNode> guestMembers(Call c, ObjectNode e) {
        // Guest rows are sorted by created, newest first. Each member is deep-copied before
        // guestSince is added, so the stored member stays unchanged. Missing members and blocks in
        // either direction are skipped.
        List<JsonNode> rows = new ArrayList<>();
        guestRows(e).forEach(rows::add);
        rows.sort(Comparator.comparingLong((JsonNode g) -> g.path("created").asLong()).reversed());
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode g : rows) {
            ObjectNode m = store().member(g.path("memberId").asInt());
            if (m == null || store().blockedEitherWay(c.session.memberId, m.path("memberId").asInt())) continue;
            ObjectNode copy = m.deepCopy();
            copy.put("guestSince", g.path("created").asLong());
            out.add(copy);
        }
        return out;
    }

    private Reply attend(Call c, boolean add) {
        ObjectNode e = visible(c, c.group(1));
        if (e == null) return Reply.fail(0, "This event is not available.");
        ArrayNode guests = guestRows(e);
        int me = c.session.memberId;
        // Removes every row of the caller, walking backwards so that removals do not shift
        // unvisited indexes. POST therefore never duplicates a guest, and attending again moves
        // the caller to the top with a fresh created time. DELETE for a non-guest only returns the
        // count.
        for (int i = guests.size() - 1; i >= 0; i--) {
            if (guests.get(i).path("memberId").asInt() == me) guests.remove(i);
        }
        if (add) {
            ObjectNode g = guests.addObject();
            g.put("memberId", me);
            g.put("created", System.currentTimeMillis());
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("guests", guests.size());
        return Reply.ok(r);
    }

    private Reply guests(Call c) {
        ObjectNode e = visible(c, c.group(1));
        if (e == null) return Reply.fail(0, "This event is not available.");
        List<ObjectNode> rows = guestMembers(c, e);
        // lsDate pages backwards: guestSince is cut to whole seconds (1700000000999 becomes
        // 1700000000000), and only rows strictly older than the cursor are kept.
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            rows.removeIf(m -> m.path("guestSince").asLong() / 1000 * 1000 >= cursor);
        }
        // No skip here; paging relies entirely on the lsDate cursor, with top clamped to 1-100
        // (default 50).
        int top = Math.max(1, Math.min(c.qInt("top", 50), 100));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = 0; i < rows.size() && i < top; i++) {
            ObjectNode s = store().summary(rows.get(i), c.member);
            s.put("subDate", Store.date(rows.get(i).path("guestSince").asLong()));
            out.add(s);
        }
        return Reply.ok(out);
    }

    /**
     * The checks run in this order: availability, publisher only, status range 1-3, review. An
     * event still pending review (0) can only be deleted (3), and a deleted event cannot be
     * changed again.
     */
    private Reply status(Call c) {
        ObjectNode e = event(c.group(1));
        int statusId = c.group(2);
        if (e == null || e.path("statusId").asInt(1) == 3) return Reply.fail(0, "This event is not available.");
        if (e.path("pubMemberId").asInt() != c.session.memberId) return Reply.fail(0, "Only the publisher can change this event.");
        if (statusId < 1 || statusId > 3) return Reply.badRequest("Invalid status", "statusId");
        if (e.path("statusId").asInt(1) == 0 && statusId != 3) return Reply.fail(0, "This event is awaiting review.");
        e.put("statusId", statusId);
        return Reply.ok(null);
    }

    /**
     * Only the publisher can load the edit data, whatever the status, except deleted.
     */
    private Reply editData(Call c) {
        ObjectNode e = event(c.group(1));
        if (e == null || e.path("statusId").asInt(1) == 3 || e.path("pubMemberId").asInt() != c.session.memberId) {
            return Reply.fail(0, "This event is not available.");
        }
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("eventId", e.path("eventId").asInt());
        for (String k : Arrays.asList("name", "url", "fullAddress", "description", "photo")) o.put(k, e.path(k).asText());
        o.put("startDate", zDate(day(e.path("startDate").asText())));
        o.put("endDate", zDate(day(e.path("endDate").asText())));
        return Reply.ok(o);
    }

    /** Creates an event (POST events) or changes the caller's own (POST events/{id}/edit), from the multipart form. */
    private Reply publish(Call c) {
        Map<String, String> form = new HashMap<>();
        boolean photo = multipart(c, form);
        ObjectNode e;
        if (c.groups.groupCount() > 0) {
            e = event(c.group(1));
            if (e == null || e.path("statusId").asInt(1) == 3 || e.path("pubMemberId").asInt() != c.session.memberId) {
                return Reply.fail(0, "This event is not available.");
            }
        } else {
            e = null;
        }
        String name = form.getOrDefault("name", "").trim();
        String start = form.getOrDefault("startDate", "");
        String end = form.getOrDefault("endDate", start);
        if (name.isEmpty()) return Reply.fail(0, "Please enter the event's name.");
        if (day(start) < 0 || day(end) < 0) return Reply.fail(0, "Please choose the event's dates.");
        if (day(end) < day(start)) return Reply.fail(0, "The event cannot end before it starts.");
        if (e == null) {
            int next = 1;
            // The new id is one more than the highest stored id, at least 1: with ids 1 and 4 the
            // next is 5.
            for (JsonNode x : store().array("events")) next = Math.max(next, x.path("eventId").asInt() + 1);
            e = store().array("events").addObject();
            e.put("eventId", next);
            e.put("pubMemberId", c.session.memberId);
            e.put("showPublisher", true);
            // New events start pending review, so only their publisher sees them and status allows
            // only deletion until the status is changed elsewhere.
            e.put("statusId", 0);
            e.put("categoryId", 0);
            // Location defaults come from the caller's member record; a resolved locationId below
            // overwrites them.
            e.put("city", c.member.path("city").asText());
            e.put("stateProv", c.member.path("stateProv").asText());
            e.put("countryCode", c.member.path("countryCode").asText());
            e.putArray("guests");
        }
        e.put("name", name);
        e.put("url", form.getOrDefault("url", ""));
        e.put("description", form.getOrDefault("description", ""));
        e.put("startDate", start);
        e.put("endDate", end);
        ObjectNode place = Search.address(store(), form.getOrDefault("locationId", ""));
        if (form.containsKey("locationId")) e.put("locationId", form.get("locationId"));
        // Search.address gets an empty id when locationId is missing; when it gives a place, its
        // six fields replace the event's.
        if (place != null) for (String k : Arrays.asList("fullAddress", "city", "stateProv", "countryCode", "lat", "lng")) e.set(k, place.get(k));
        if (photo) {
            e.put("photo", "event" + e.path("eventId").asInt() + ".jpg");
            // The file bytes come from a second parse of the same body by Profiles.multipart; this
            // one only reported that a non-empty file part exists.
            server.media.put("pub/events/" + e.path("photo").asText(), Profiles.multipart(c).get("file"));
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("eventId", e.path("eventId").asInt());
        return Reply.ok(r);
    }

    /** The text parts of a multipart body into form; true when it holds a file part. */
    private static boolean multipart(Call c, Map<String, String> form) {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return false;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        boolean file = false;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (head.contains("filename=")) {
                // An empty file part does not count as a photo.
                file |= !value.isEmpty();
            } else {
                form.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // 12. Event module

    /** The module's configuration, or null when it is not the one the settings offer. */
    private ObjectNode module(int id) {
        // Only the id named by settings.eventModule is served; any other id, or an id of 0 or
        // less, is unavailable. A missing or non-object config is replaced by an empty object, so
        // the settings value alone enables the module with default options.
        if (id <= 0 || id != store().object("settings").path("eventModule").asInt()) return null;
        JsonNode m = store().object("eventModules").get(String.valueOf(id));
        return m != null && m.isObject() ? (ObjectNode) m : store().object("eventModules").putObject(String.valueOf(id));
    }

    /**
     * Returns every registration row, duplicates included, so regCount counts rows; moduleMembers
     * removes duplicates by member id.
     */
    private List<JsonNode> registrations(int moduleId) {
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode r : store().array("moduleRegistrations")) {
            if (r.path("moduleId").asInt() == moduleId) rows.add(r);
        }
        return rows;
    }

    private Reply moduleSetup(Call c) {
        int id = c.group(1);
        ObjectNode m = module(id);
        if (m == null) return Reply.fail(0, "This event is not available.");
        boolean showRegistered = m.path("showRegistered").asBoolean(true);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("moduleId", id);
        r.put("showRegistered", showRegistered);
        r.put("regCount", registrations(id).size());
        ObjectNode webViews = Store.JSON.createObjectNode();
        for (String k : WEB_VIEWS) webViews.put(k, m.path("webViews").path(k).asText());
        ObjectNode chat = Store.JSON.createObjectNode();
        JsonNode g = m.path("groupChat");
        chat.put("statusId", g.path("statusId").asInt());
        for (String k : Arrays.asList("name", "description", "photo", "eventUrl")) chat.put(k, g.path(k).asText());
        chat.put("ownerMID", g.path("ownerMID").asInt());
        // Runs before the tab loop reads chat's statusId, so whatever it leaves in chat decides
        // the groupChat tab's default.
        Groups.setup(store(), id, c.session.memberId, chat);
        // A tab shows when it has something to show: a page, the attendee lists, the stream, an open chat.
        ObjectNode tabs = r.putObject("tabs");
        ObjectNode badges = r.putObject("badges");
        for (String k : TABS) {
            boolean on;
            if (Arrays.asList(WEB_VIEWS).contains(k)) on = !webViews.path(k).asText().isEmpty();
            else if (k.equals("registered")) on = showRegistered;
            else if (k.equals("groupChat")) on = chat.path("statusId").asInt() > 0;
            else on = true;
            // A stored tabs value overrides the derived default, e.g. tabs.stream false hides the
            // stream tab, while a missing key keeps the default.
            tabs.put(k, m.path("tabs").path(k).asBoolean(on));
            badges.put(k, false);
        }
        r.set("groupChat", chat);
        r.set("webViews", webViews);
        return Reply.ok(r);
    }

    private Reply moduleUpdate(Call c) {
        int id = c.group(1);
        if (module(id) == null) return Reply.fail(0, "This event is not available.");
        ObjectNode all = store().object("moduleStatus");
        ObjectNode state = all.has(String.valueOf(id)) ? (ObjectNode) all.get(String.valueOf(id)) : all.putObject(String.valueOf(id));
        // Keeps one chatOpened flag per member under moduleStatus[moduleId][memberId]; a body
        // without the field stores false.
        state.put(String.valueOf(c.session.memberId), c.body.path("chatOpened").asBoolean());
        return Reply.ok(null);
    }

    /** Registered or checked-in attendees, newest online first, paged by lsDate on onlineTime. */
    private Reply moduleMembers(Call c) {
        int id = c.group(1);
        ObjectNode mod = module(id);
        if (mod == null) return Reply.fail(0, "This event is not available.");
        // The route matches only lowercase "checkedin". The checked-in list is served even when
        // showRegistered hides the registered list.
        boolean checkedIn = c.groups.group(2).equals("checkedin");
        if (!checkedIn && !mod.path("showRegistered").asBoolean(true)) return Reply.fail(0, "The attendee list is not shown.");
        // Keyed by member id, so a member with several registration rows appears once; for the
        // checked-in list, a member qualifies when any of their rows is checked in.
        Map<Integer, ObjectNode> rows = new LinkedHashMap<>();
        for (JsonNode r : registrations(id)) {
            ObjectNode m = store().member(r.path("memberId").asInt());
            if (m == null || (checkedIn && !r.path("checkedIn").asBoolean())) continue;
            if (store().blockedEitherWay(c.session.memberId, m.path("memberId").asInt())) continue;
            rows.put(m.path("memberId").asInt(), m);
        }
        List<ObjectNode> list = new ArrayList<>(rows.values());
        // Sorted by onlineTime, newest first, with memberId ascending for ties. The lsDate cursor
        // then keeps only members whose onlineTime, cut to whole seconds, is before it.
        list.sort(Comparator.comparingLong((ObjectNode m) -> m.path("onlineTime").asLong()).reversed()
                .thenComparingInt(m -> m.path("memberId").asInt()));
        if (!c.q("lsDate").isEmpty()) {
            long cursor = Store.parseDate(c.q("lsDate"));
            list.removeIf(m -> m.path("onlineTime").asLong() / 1000 * 1000 >= cursor);
        }
        int top = Math.max(1, Math.min(c.qInt("top", 50), 100));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = 0; i < list.size() && i < top; i++) out.add(store().summary(list.get(i), c.member));
        return Reply.ok(out);
    }

    /** The module's photo and video posts (store "moduleStream"), latest first, paged by lsDate. */
    private Reply moduleStream(Call c) {
        int id = c.group(1);
        if (module(id) == null) return Reply.fail(0, "This event is not available.");
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode r : store().array("moduleStream")) {
            if (r.path("moduleId").asInt() != id || store().member(r.path("memberId").asInt()) == null) continue;
            // subDate is zDate text, so the cursor is compared as a string and only posts strictly
            // before it are kept; posts of deleted members are skipped.
            if (!c.q("lsDate").isEmpty() && r.path("subDate").asText().compareTo(c.q("lsDate")) >= 0) continue;
            rows.add(r);
        }
        // List.sort is stable, so posts with the same subDate keep their store order.
        rows.sort(Comparator.comparing((JsonNode r) -> r.path("subDate").asText()).reversed());
        int top = Math.max(1, Math.min(c.qInt("top", 20), 100));
        ArrayNode out = Store.JSON.createArrayNode();
        for (int i = 0; i < rows.size() && i < top; i++) {
            // A deep copy, so the member and react fields added below never reach the store; the
            // filter above guarantees m is not null.
            ObjectNode o = rows.get(i).deepCopy();
            ObjectNode m = store().member(o.path("memberId").asInt());
            o.put("username", m.path("username").asText());
            o.put("indexPhoto", m.path("indexPhoto").asText());
            o.put("onlineStatusId", Store.onlineStatusId(m));
            int[] item = Reactions.itemOf(o, o.path("id").asInt());
            Reactions.fill(store(), o, item[0], item[1], c.session.memberId);
            o.put("reactItemId", item[1]);
            out.add(o);
        }
        return Reply.ok(out);
    }

    // Event media: an upload adds a stream post {id, moduleId, memberId, actionKey A1101 (photo) or
    // A1102 (video), photos | videos [{id, item, t, isIndex, description, securityId, filenameStub,
    // numViews}], subDate}; the member's event photos and videos are those of its posts. Event media
    // ids count on from 900000, apart from the album ids (memberId * 10 + n) that reactions share.

    private int nextMediaId() {
        // Starts at 900000, so the first id handed out is 900001. Post ids and the media ids in
        // both arrays are all scanned because each post takes its media item's id; with a highest
        // id of 900004 the next is 900005.
        int max = 900000;
        for (JsonNode r : store().array("moduleStream")) {
            max = Math.max(max, r.path("id").asInt());
            for (JsonNode p : r.path("photos")) max = Math.max(max, p.path("id").asInt());
            for (JsonNode p : r.path("videos")) max = Math.max(max, p.path("id").asInt());
        }
        return max + 1;
    }

    /** A photo or video (multipart, the part "file") posted to the module's stream. */
    private Reply moduleUpload(Call c, boolean video) {
        int id = c.group(1);
        if (module(id) == null) return Reply.fail(0, "This event is not available.");
        Map<String, byte[]> form = Profiles.multipart(c);
        byte[] file = form.get("file");
        if (file == null || file.length == 0) return Reply.badRequest("No file", "file");
        int me = c.session.memberId;
        // The name stub is evt_{moduleId}_{memberId}_{6-char token}. Both kinds get an item named
        // stub.jpg, and a video's bytes go under stub.mp4. The t token is handed to media.put as
        // well.
        String stub = "evt_" + id + "_" + me + "_" + Store.token(6);
        ObjectNode media = Store.JSON.createObjectNode();
        media.put("id", nextMediaId());
        media.put("item", stub + ".jpg");
        media.put("t", Store.token(8));
        media.put("isIndex", false);
        media.put("description", Profiles.text(form, "description"));
        media.put("securityId", Profiles.parseInt(Profiles.text(form, "securityId"), 0));
        if (video) {
            media.put("filenameStub", stub);
            media.put("numViews", 0);
            server.media.put("prot/videos/" + stub + ".mp4", file, media.path("t").asText());
        } else {
            server.media.put("prot/members/" + stub + ".jpg", file, media.path("t").asText());
        }
        ObjectNode post = store().array("moduleStream").addObject();
        post.put("id", media.path("id").asInt());
        post.put("moduleId", id);
        post.put("memberId", me);
        post.put("actionKey", video ? "A1102" : "A1101");
        post.put("displayData", "");
        post.put("displayCount", 1);
        post.putArray("photos");
        post.putArray("videos");
        post.putArray("litems");
        // Each upload makes a post with exactly one item, in the array matching its kind; the
        // other array stays empty.
        post.withArray(video ? "videos" : "photos").add(media);
        post.put("subDate", zDate(System.currentTimeMillis()));
        return Reply.ok(null);
    }

    /** A member's event photos or videos in the module, latest first, with the viewer's react fields. */
    private Reply moduleMedia(Call c) {
        int id = c.group(1), memberId = c.group(2);
        boolean video = c.groups.group(3).equals("videos");
        if (module(id) == null) return Reply.fail(0, "This event is not available.");
        if (store().member(memberId) == null || store().blockedEitherWay(c.session.memberId, memberId)) {
            return Reply.fail(0, "This member is not available.");
        }
        List<JsonNode> posts = new ArrayList<>();
        for (JsonNode r : store().array("moduleStream")) {
            if (r.path("moduleId").asInt() == id && r.path("memberId").asInt() == memberId) posts.add(r);
        }
        posts.sort(Comparator.comparing((JsonNode r) -> r.path("subDate").asText()).reversed());
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode r : posts) {
            for (JsonNode p : r.path(video ? "videos" : "photos")) {
                ObjectNode o = out.addObject();
                o.put(video ? "videoId" : "photoId", p.path("id").asInt());
                o.put(video ? "thumbnail" : "filename", p.path("item").asText());
                if (video) {
                    o.put("filenameStub", p.path("filenameStub").asText());
                    o.put("numViews", p.path("numViews").asInt());
                    o.put("x", "");
                }
                o.put("description", p.path("description").asText());
                o.put("t", p.path("t").asText());
                o.put("securityId", p.path("securityId").asInt());
                o.put("ccs", false);
                o.put("photosLimitReached", false);
                Reactions.fill(store(), o, video ? Reactions.VIDEO : Reactions.PHOTO, p.path("id").asInt(), c.session.memberId);
            }
        }
        return Reply.ok(out);
    }

    /** Deletes one of the caller's own event photos or videos (and its post once it holds none). */
    private Reply moduleDelete(Call c) {
        // Group 2 names the array (photos or videos) and group 3 the media id. All posts in the
        // module are searched, so a match in another member's post fails with the owner message
        // instead of "Not found.".
        int id = c.group(1), mediaId = c.group(3);
        String list = c.groups.group(2);
        if (module(id) == null) return Reply.fail(0, "This event is not available.");
        ArrayNode posts = store().array("moduleStream");
        for (int i = 0; i < posts.size(); i++) {
            JsonNode r = posts.get(i);
            if (r.path("moduleId").asInt() != id || !r.path(list).isArray()) continue;
            ArrayNode items = (ArrayNode) r.get(list);
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).path("id").asInt() != mediaId) continue;
                if (r.path("memberId").asInt() != c.session.memberId) return Reply.fail(0, "Only its owner can delete it.");
                items.remove(j);
                // A post holds photos or videos, so it is removed only once both arrays are empty.
                // The method returns right after, so removing from the array being looped over
                // does not matter.
                if (r.path("photos").size() + r.path("videos").size() == 0) posts.remove(i);
                return Reply.ok(null);
            }
        }
        return Reply.fail(0, "Not found.");
    }

    // 14. Polls

    private ObjectNode pollById(int id) {
        for (JsonNode p : store().array("polls")) {
            if (p.path("pollId").asInt() == id) return (ObjectNode) p;
        }
        return null;
    }

    /**
     * The poll with the greatest published text; with the strict comparison, a tie keeps the
     * earlier poll in store order.
     */
    private ObjectNode latestPoll() {
        ObjectNode latest = null;
        for (JsonNode p : store().array("polls")) {
            if (latest == null || p.path("published").asText().compareTo(latest.path("published").asText()) > 0) latest = (ObjectNode) p;
        }
        return latest;
    }

    private ArrayNode voteRows(ObjectNode p) {
        return p.has("votes") && p.get("votes").isArray() ? (ArrayNode) p.get("votes") : p.putArray("votes");
    }

    /** Votes per choice of the members a group test keeps. */
    private int[] counts(ObjectNode p, java.util.function.Predicate<ObjectNode> keep) {
        // One counter per choice. Votes by deleted members, out-of-range choices or members the
        // test rejects are not counted: with 3 choices and votes 0, 2, 2, 5 the result is [1, 0,
        // 2].
        int[] n = new int[p.path("choices").size()];
        for (JsonNode v : voteRows(p)) {
            ObjectNode m = store().member(v.path("memberId").asInt());
            int choice = v.path("choice").asInt();
            if (m != null && choice >= 0 && choice < n.length && keep.test(m)) n[choice]++;
        }
        return n;
    }

    private ObjectNode pollJson(Call c, ObjectNode p) {
        ObjectNode o = Store.JSON.createObjectNode();
        int[] n = counts(p, m -> true);
        ObjectNode latest = latestPoll();
        o.put("pollId", p.path("pollId").asInt());
        o.put("latest", latest != null && latest.path("pollId").asInt() == p.path("pollId").asInt());
        o.put("question", p.path("question").asText());
        o.set("choices", p.path("choices").deepCopy());
        ArrayNode votes = o.putArray("votes");
        int total = 0;
        for (int x : n) {
            votes.add(x);
            total += x;
        }
        o.put("totalVotes", total);
        // -1 when the caller has not voted; vote keeps one row per member, so at most one row
        // matches.
        int vChoice = -1;
        for (JsonNode v : voteRows(p)) {
            if (v.path("memberId").asInt() == c.session.memberId) vChoice = v.path("choice").asInt();
        }
        o.put("vChoice", vChoice);
        Reactions.fill(store(), o, Reactions.POLL, p.path("pollId").asInt(), c.session.memberId);
        o.put("numChoices", n.length);
        // The flat choiceN and votesN fields stop at 10 choices, while the choices and votes
        // arrays carry all of them.
        for (int i = 0; i < n.length && i < 10; i++) {
            o.put("choice" + i, p.path("choices").get(i).asText());
            o.put("votes" + i, n[i]);
        }
        o.put("published", p.path("published").asText());
        return o;
    }

    private Reply pollsHome(Call c) {
        ObjectNode latest = latestPoll();
        if (latest == null) return Reply.fail(0, "There are no polls yet.");
        ObjectNode r = Store.JSON.createObjectNode();
        r.set("latest", pollJson(c, latest));
        List<JsonNode> recent = new ArrayList<>();
        store().array("polls").forEach(recent::add);
        recent.sort(Comparator.comparing((JsonNode p) -> p.path("published").asText()).reversed());
        ArrayNode list = r.putArray("recent");
        for (JsonNode p : recent) {
            // Compares by identity, which holds because latestPoll returns a node from the same
            // store array.
            if (p == latest) continue;
            ObjectNode o = list.addObject();
            o.put("pollId", p.path("pollId").asInt());
            o.put("question", p.path("question").asText());
            o.put("totalVotes", Arrays.stream(counts((ObjectNode) p, m -> true)).sum());
            o.put("published", p.path("published").asText());
            Reactions.fill(store(), o, Reactions.POLL, p.path("pollId").asInt(), c.session.memberId);
        }
        return Reply.ok(r);
    }

    private Reply poll(Call c, ObjectNode given) {
        // vote passes its already-found poll so that the reply shows the updated counts without a
        // second lookup.
        ObjectNode p = given != null ? given : pollById(c.group(1));
        if (p == null) return Reply.fail(0, "This poll is not available.");
        return Reply.ok(pollJson(c, p));
    }

    /** A member's vote: one per poll, a new choice replaces the old one. */
    private Reply vote(Call c) {
        ObjectNode p = pollById(c.group(1));
        if (p == null) return Reply.fail(0, "This poll is not available.");
        // A missing choice reads as -1 and fails the range check; share defaults to 2.
        int choice = c.body.path("choice").asInt(-1);
        if (choice < 0 || choice >= p.path("choices").size()) return Reply.fail(0, "Please choose an answer.");
        ArrayNode votes = voteRows(p);
        for (int i = votes.size() - 1; i >= 0; i--) {
            if (votes.get(i).path("memberId").asInt() == c.session.memberId) votes.remove(i);
        }
        ObjectNode v = votes.addObject();
        v.put("memberId", c.session.memberId);
        v.put("choice", choice);
        v.put("share", c.body.path("share").asInt(2));
        v.put("created", System.currentTimeMillis());
        return poll(c, p);
    }

    /** Results broken down by age (1), tag (2), relationship status (3) or build (4); premium members only. */
    private Reply pollDetails(Call c) {
        // A missing memLevel counts as 10, and anything below Api.PREMIUM fails with code -4.
        if (c.member.path("memLevel").asInt(10) < Api.PREMIUM) {
            return Reply.fail(-4, "Poll result filters are a premium feature.");
        }
        ObjectNode p = pollById(c.group(1));
        if (p == null) return Reply.fail(0, "This poll is not available.");
        int groupId = c.group(2);
        if (groupId < 1 || groupId > 4) return Reply.badRequest("Invalid group", "groupId");
        // One group per distinct groupName among existing voters, in the order of their first
        // vote. Each predicate recomputes the member's group name, so counts keeps only that
        // group's votes; voters aged 25, 34 and 61 give groups "18-29", "30-39" and "60+".
        Map<String, java.util.function.Predicate<ObjectNode>> groups = new LinkedHashMap<>();
        for (JsonNode v : voteRows(p)) {
            ObjectNode m = store().member(v.path("memberId").asInt());
            if (m == null) continue;
            String name = groupName(m, groupId);
            groups.putIfAbsent(name, x -> groupName(x, groupId).equals(name));
        }
        ObjectNode r = Store.JSON.createObjectNode();
        ArrayNode out = r.putArray("groups");
        for (Map.Entry<String, java.util.function.Predicate<ObjectNode>> g : groups.entrySet()) {
            int[] n = counts(p, g.getValue());
            ObjectNode o = out.addObject();
            o.put("groupName", g.getKey());
            ArrayNode votes = o.putArray("votes");
            for (int x : n) votes.add(x);
            o.put("totalVotes", Arrays.stream(n).sum());
            o.put("numChoices", n.length);
            for (int i = 0; i < n.length && i < 10; i++) o.put("votes" + i, n[i]);
        }
        return Reply.ok(r);
    }

    private static String groupName(ObjectNode m, int groupId) {
        switch (groupId) {
            case 1:
                int age = Store.age(m.path("dob").asText());
                // Under 30 falls in "18-29" and 60 or more in "60+"; in between the age is cut to
                // its decade, e.g. 47 becomes "40-49".
                return age < 30 ? "18-29" : age >= 60 ? "60+" : (age / 10 * 10) + "-" + (age / 10 * 10 + 9);
            case 2:
                // Members without identAs form a "notag" group; status and build are grouped by
                // their number, with a missing value counting as "0".
                return m.path("identAs").asText("notag");
            case 3:
                return String.valueOf(m.path("status").asInt());
            // groupId 4 lands here; pollDetails has already rejected ids outside 1-4.
            default:
                return String.valueOf(m.path("build").asInt());
        }
    }
}
