// Stand-in for the own-profile editor and the photo and video endpoints (api.md sections 5 and 6):
// the editor's profile, its section saves, uploads (multipart, stored through Media), the level's
// photo and video limits, managing own media and the photo and video lists the viewers load.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class Profiles {
    // The about section's keys as the editor sends them and as the profile gives them back.
    private static final String[] ABOUT = {"heightIn", "weightLbs", "eyes", "hair", "ethnicity", "build", "facialHair",
            "bodyHair", "status", "role", "smoking", "drinking", "langs"};
    private static final String[] GOALS = {"gSeeking", "gComTags", "gBuilds", "gAgeMin", "gAgeMax", "gContacts"};
    // LimitReached types of the client (Globals.LIMIT_REACHED_TYPE).
    private static final int PHOTOS = 3, VIDEOS = 4;

    private final StandInServer server;
    // Album files uploaded here, by name, for a later "use as profile photo".
    private final Map<String, byte[]> uploads = new HashMap<>();

    private Profiles(StandInServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Profiles p = new Profiles(s);
        s.route("GET", "user/profile/edit", false, p::profile);
        s.route("POST", "user/profile/edit/intro", false, p::intro);
        s.route("POST", "user/profile/edit/about", false, p::about);
        s.route("POST", "user/profile/edit/goals/validate", false, p::validateGoals);
        s.route("POST", "user/profile/edit/goals", false, p::goals);
        s.route("POST", "user/profile/edit/options", false, p::options);
        s.route("POST", "user/profile/edit/contacts", false, c -> p.save(c, "contacts"));
        s.route("POST", "user/profile/edit/traits", false, c -> p.save(c, "personality", "interests"));
        s.route("GET", "user/profile/edit/social/platforms", false, p::platforms);
        s.route("POST", "user/profile/edit/social", false, p::addSocial);
        s.route("DELETE", "user/profile/edit/social/(\\d+)", false, c -> p.removeItem(c, "social", "linkId"));
        s.route("POST", "user/profile/edit/travel", false, p::addTravel);
        s.route("DELETE", "user/profile/edit/travel/(\\d+)", false, c -> p.removeItem(c, "travel", "travelId"));
        s.route("GET", "user/photos/album/precheck", false, p::photoPrecheck);
        s.route("POST", "user/photos/(index|cover|album)", false, p::upload);
        s.route("DELETE", "user/photos/(index|cover)", false, p::deleteProfilePhoto);
        s.route("DELETE", "user/photos/album/(\\d+)", false, c -> p.removeItem(c, "photos", "photoId"));
        s.route("POST", "user/photos/album/(\\d+)/update", false, c -> p.describe(c, "photos", "photoId"));
        s.route("POST", "user/photos/album/(\\d+)/index", false, p::useAsIndex);
        s.route("POST", "user/videos/album/precheck", false, p::videoPrecheck);
        s.route("DELETE", "user/videos/album/(\\d+)", false, c -> p.removeItem(c, "videos", "videoId"));
        s.route("POST", "user/videos/album/(\\d+)/update", false, c -> p.describe(c, "videos", "videoId"));
        s.route("GET", "users/(\\d+)/photos", false, p::photos);
        s.route("GET", "users/(\\d+)/photos/index", false, p::indexPhoto);
        s.route("GET", "users/(\\d+)/videos", false, p::videos);
        s.route("GET", "users/(\\d+)/profile", false, p::memberProfile);
        s.route("POST", "user/videos/album", false, p::uploadVideo);
        s.route("POST", "users/(\\d+)/videos/(\\d+)", false, p::countView);
        s.route("POST", "user/profile/edit/basics", false, p::basics);
        s.route("GET", "user/photos/album", false, p::album);
    }

    // 5.1 The editor's profile

    private Reply profile(Call c) {
        ObjectNode m = c.member;
        ObjectNode r = store().summary(m, m);
        r.put("dob", m.path("dob").asText() + "T00:00:00Z");
        r.put("ldob", m.path("ldob").asBoolean());
        r.put("lusr", Settings.lusr(m));
        r.put("llcc", m.path("llcc").asText());
        r.put("birthdayList", m.path("birthdayList").asBoolean(true));
        r.put("hCity", m.path("city").asText());
        r.put("hShowCity", m.path("hShowCity").asBoolean(true));
        r.put("hLat", m.path("lat").asDouble());
        r.put("hLng", m.path("lng").asDouble());
        r.put("hShowDist", m.path("hShowDist").asBoolean(true));
        r.put("allowFlirts", m.path("allowFlirts").asBoolean(true));
        r.put("allowGifts", m.path("allowGifts").asBoolean(true));
        r.put("talkSetupId", m.path("talkSetupId").asInt(1));
        r.put("noCaptures", m.path("noCaptures").asBoolean());
        r.put("require", require(m));
        r.put("bvData", m.path("bvData").asText());
        r.put("ppc", ppc(m));
        r.set("details", details(m, m));
        return Reply.ok(r);
    }

    /** 1 a description of at least 30 characters is needed, 2 an index photo, 3 both. */
    private static int require(ObjectNode m) {
        return (m.path("desc").asText().trim().length() < 30 ? 1 : 0) + (m.path("indexPhoto").asText().isEmpty() ? 2 : 0);
    }

    /** Profile completeness in percent: the share of the editor's sections that hold something. */
    static int ppc(ObjectNode m) {
        boolean[] parts = {
                !m.path("indexPhoto").asText().isEmpty(),
                !m.path("coverPhoto").asText().isEmpty(),
                !m.path("headline").asText().isEmpty(),
                m.path("desc").asText().trim().length() >= 30,
                m.path("heightIn").asDouble() > 0 && m.path("weightLbs").asDouble() > 0,
                m.path("photos").size() > 0,
                !m.path("personality").asText().isEmpty() || !m.path("interests").asText().isEmpty(),
                !m.path("contacts").asText().isEmpty(),
                !m.path("gSeeking").asText().isEmpty(),
                m.path("travel").size() > 0 || m.path("social").size() > 0};
        int n = 0;
        for (boolean b : parts) if (b) n++;
        return n * 100 / parts.length;
    }

    private ObjectNode ppcResult(ObjectNode m) {
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("ppc", ppc(m));
        return r;
    }

    // 5.2 Section saves

    private Reply intro(Call c) {
        String headline = c.body.path("headline").asText().trim();
        String desc = c.body.path("description").asText().trim();
        if (headline.length() > 100) return Reply.badRequest("The headline is too long", "headline");
        if (desc.length() > 4000) return Reply.badRequest("The description is too long", "description");
        c.member.put("headline", headline);
        c.member.put("desc", desc);
        ObjectNode r = ppcResult(c.member);
        r.set("tokens", store().tokens(c.session));
        return Reply.ok(r);
    }

    private Reply about(Call c) {
        for (String k : ABOUT) {
            if (!c.body.has(k)) continue;
            JsonNode v = c.body.get(k);
            if (k.equals("langs")) {
                c.member.put(k, v.asText());
            } else if (k.equals("heightIn") || k.equals("weightLbs")) {
                c.member.put(k, v.asDouble());
            } else {
                c.member.put(k, v.asInt());
            }
        }
        return Reply.ok(ppcResult(c.member));
    }

    private Reply validateGoals(Call c) {
        ObjectNode r = Store.JSON.createObjectNode();
        int min = c.body.path("gAgeMin").asInt(18), max = c.body.path("gAgeMax").asInt(99);
        if (min > max) {
            r.put("adviseId", 2);
            r.put("advise", "The lowest age is above the highest.");
        } else if (c.body.path("gSeeking").asText().isEmpty()) {
            r.put("adviseId", 1);
            r.put("advise", "Say what you are seeking so that others can find you.");
        } else {
            r.put("adviseId", 0);
            r.put("advise", "");
        }
        return Reply.ok(r);
    }

    private Reply goals(Call c) {
        int statusId = c.body.path("gStatusId").asInt(1);
        c.member.put("gStatusId", statusId);
        if (statusId != 2) {
            if (c.body.has("identAs")) c.member.put("identAs", c.body.path("identAs").asText());
            for (String k : GOALS) {
                if (!c.body.has(k)) continue;
                if (k.startsWith("gAge") || k.equals("gContacts")) c.member.put(k, c.body.path(k).asInt());
                else c.member.put(k, c.body.path(k).asText());
            }
        }
        ObjectNode r = ppcResult(c.member);
        r.put("identAs", c.member.path("identAs").asText("notag"));
        r.put("gStatusId", statusId);
        for (String k : GOALS) {
            if (k.startsWith("gAge") || k.equals("gContacts")) r.put(k, c.member.path(k).asInt());
            else r.put(k, c.member.path(k).asText());
        }
        return Reply.ok(r);
    }

    private Reply options(Call c) {
        for (String k : new String[]{"allowFlirts", "allowGifts", "noCaptures"}) {
            if (c.body.has(k)) c.member.put(k, c.body.path(k).asBoolean());
        }
        if (c.body.has("talkSetupId")) c.member.put("talkSetupId", c.body.path("talkSetupId").asInt());
        return Reply.ok(ppcResult(c.member));
    }

    private Reply save(Call c, String... keys) {
        for (String k : keys) {
            if (c.body.has(k)) c.member.put(k, c.body.path(k).asText());
        }
        return Reply.ok(ppcResult(c.member));
    }

    /** The platforms come from the store's settings ("socialPlatforms"); none when it has none. */
    private Reply platforms(Call c) {
        JsonNode list = store().object("settings").path("socialPlatforms");
        return Reply.ok(list.isArray() ? list : Store.JSON.createArrayNode());
    }

    private Reply addSocial(Call c) {
        int platformId = c.body.path("platformId").asInt();
        String accountId = c.body.path("accountId").asText().trim();
        JsonNode platform = null;
        for (JsonNode p : store().object("settings").path("socialPlatforms")) {
            if (p.path("platformId").asInt() == platformId) platform = p;
        }
        if (platform == null || accountId.isEmpty()) return Reply.badRequest("Invalid link", "platformId", "accountId");
        ObjectNode link = list(c.member, "social").addObject();
        link.put("linkId", nextId(c.member, "social", "linkId"));
        link.put("platformId", platformId);
        link.put("name", platform.path("name").asText());
        link.put("accountId", accountId);
        link.put("url", platform.path("urlMask").asText().replace("{0}", accountId));
        ObjectNode r = ppcResult(c.member);
        r.set("social", c.member.get("social"));
        return Reply.ok(r);
    }

    private Reply addTravel(Call c) {
        long arrival = Store.parseDate(c.body.path("arrival").asText().replace("Z", ""));
        long departure = Store.parseDate(c.body.path("departure").asText().replace("Z", ""));
        if (arrival == Long.MAX_VALUE || departure == Long.MAX_VALUE || departure < arrival) {
            return Reply.badRequest("Invalid dates", "arrival", "departure");
        }
        ObjectNode plan = list(c.member, "travel").addObject();
        int id = nextId(c.member, "travel", "travelId");
        plan.put("travelId", id);
        plan.put("locationId", c.body.path("locationId").asText());
        plan.put("methodId", c.body.path("methodId").asInt());
        plan.put("eventId", c.body.path("eventId").asInt());
        plan.put("lookingFor", c.body.path("lookingFor").asText());
        // the list rows name the plan's place or its event
        ObjectNode place = Search.address(store(), plan.path("locationId").asText());
        if (place != null) for (String k : Arrays.asList("city", "stateProv", "countryCode")) plan.set(k, place.get(k));
        for (JsonNode e : store().array("events")) {
            if (e.path("eventId").asInt() == plan.path("eventId").asInt()) plan.put("eventName", e.path("name").asText());
        }
        plan.put("arrival", Store.date(arrival));
        plan.put("departure", Store.date(departure));
        ObjectNode r = ppcResult(c.member);
        r.put("travelId", id);
        return Reply.ok(r);
    }

    // 6.1 Uploads and limits

    private Reply photoPrecheck(Call c) {
        return limit(c, "photos", PHOTOS, -200);
    }

    private Reply videoPrecheck(Call c) {
        return limit(c, "videos", VIDEOS, -300);
    }

    private Reply limit(Call c, String list, int type, int status) {
        int count = c.member.path(list).size();
        int limit = store().level(c.member).path(list).asInt(Integer.MAX_VALUE);
        if (count < limit) return Reply.ok(null);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("type", type);
        r.put("count", count);
        r.put("limit", limit);
        r.put("upgrade", store().upgradeFor(c.member, list));
        return Reply.envelope(status, "You have reached your limit of " + limit + " " + list + ".", r);
    }

    private Reply upload(Call c) {
        Map<String, byte[]> form = multipart(c);
        byte[] file = form.get("file");
        if (file == null || file.length == 0) return Reply.badRequest("No file", "file");
        String kind = c.groups.group(1);
        int me = c.session.memberId;
        String name = kind.substring(0, 3) + "_" + me + "_" + Store.token(6) + ".jpg";
        if (kind.equals("album")) {
            if (c.member.path("photos").size() >= store().level(c.member).path("photos").asInt(Integer.MAX_VALUE)) {
                return limit(c, "photos", PHOTOS, -200);
            }
            server.media.put("prot/members/" + name, file);
            uploads.put(name, file);
            ObjectNode p = list(c.member, "photos").addObject();
            p.put("photoId", nextId(c.member, "photos", "photoId"));
            p.put("filename", name);
            p.put("t", Store.token(8));
            p.put("securityId", parseInt(text(form, "securityId"), 1));
            p.put("description", text(form, "description"));
        } else {
            server.media.put("pub/" + kind + "/" + name, file);
            c.member.put(kind.equals("index") ? "indexPhoto" : "coverPhoto", name);
        }
        return Reply.ok(ppcResult(c.member));
    }

    /**
     * The parts of a multipart/form-data body by name (the client's VolleyMultipartRequest: a
     * boundary in the content type, text fields and the file part "file").
     */
    static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = c.raw;
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 > raw.length || (raw[start] == '-' && raw[start + 1] == '-')) break;
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                // the part ends with the CRLF before the next delimiter
                parts.put(name.group(1), Arrays.copyOfRange(raw, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String text(Map<String, byte[]> form, String key) {
        byte[] b = form.get(key);
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // 6.2 Managing own media

    private Reply deleteProfilePhoto(Call c) {
        c.member.put(c.groups.group(1).equals("index") ? "indexPhoto" : "coverPhoto", "");
        return Reply.ok(ppcResult(c.member));
    }

    private Reply removeItem(Call c, String list, String idKey) {
        ArrayNode items = list(c.member, list);
        int id = c.group(1);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).path(idKey).asInt() == id) {
                items.remove(i);
                return Reply.ok(ppcResult(c.member));
            }
        }
        return Reply.fail(0, "Not found.");
    }

    private Reply describe(Call c, String list, String idKey) {
        ObjectNode item = find(c.member, list, idKey, c.group(1));
        if (item == null) return Reply.fail(0, "Not found.");
        if (c.body.has("securityId")) item.put("securityId", c.body.path("securityId").asInt());
        if (c.body.has("description")) item.put("description", c.body.path("description").asText());
        return Reply.ok(null);
    }

    /** An album photo becomes the index photo: its file is copied to the public index folder. */
    private Reply useAsIndex(Call c) throws java.io.IOException {
        ObjectNode photo = find(c.member, "photos", "photoId", c.group(1));
        if (photo == null) return Reply.fail(0, "Not found.");
        String filename = photo.path("filename").asText();
        String name = "ind_" + c.session.memberId + "_" + Store.token(6) + ".jpg";
        byte[] bytes = uploads.get(filename);
        server.media.put("pub/index/" + name, bytes != null ? bytes : Media.placeholder(filename));
        c.member.put("indexPhoto", name);
        return Reply.ok(ppcResult(c.member));
    }

    // 6.3 Viewing

    private Reply photos(Call c) {
        ObjectNode m = viewed(c);
        if (m == null) return Reply.fail(0, "This member is not available.");
        boolean own = m == c.member;
        boolean unlocked = own || store().relation("keys", m.path("memberId").asInt(), c.session.memberId) != null;
        boolean premium = c.member.path("memLevel").asInt(10) >= Api.PREMIUM;
        int limit = store().level(m).path("photos").asInt(Integer.MAX_VALUE);
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode p : m.path("photos")) {
            // securityId: 0 everyone, 1 premium members, 2 unlocked members
            int sec = p.path("securityId").asInt();
            if (!own && ((sec == 1 && !premium) || (sec == 2 && !unlocked))) continue;
            ObjectNode o = media(c, p, Reactions.PHOTO, p.path("photoId").asInt());
            o.put("photoId", p.path("photoId").asInt());
            o.put("filename", p.path("filename").asText());
            o.put("photosLimitReached", own && m.path("photos").size() >= limit);
            list.add(o);
        }
        return Reply.ok(list);
    }

    private Reply indexPhoto(Call c) {
        ObjectNode m = viewed(c);
        if (m == null) return Reply.fail(0, "This member is not available.");
        // the index photo is reacted to as memberId * 10, as in the activity feed
        ObjectNode o = media(c, Store.JSON.createObjectNode(), Reactions.PHOTO, m.path("memberId").asInt() * 10);
        o.put("photoId", m.path("memberId").asInt() * 10);
        o.put("filename", m.path("indexPhoto").asText());
        return Reply.ok(o);
    }

    private Reply videos(Call c) {
        ObjectNode m = viewed(c);
        if (m == null) return Reply.fail(0, "This member is not available.");
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode v : m.path("videos")) {
            ObjectNode o = media(c, v, Reactions.VIDEO, v.path("videoId").asInt());
            o.put("videoId", v.path("videoId").asInt());
            o.put("thumbnail", v.path("thumbnail").asText());
            o.put("filenameStub", v.path("filenameStub").asText());
            o.put("numViews", v.path("numViews").asInt());
            o.put("x", v.path("x").asText());
            list.add(o);
        }
        return Reply.ok(list);
    }

    private ObjectNode viewed(Call c) {
        int id = c.group(1);
        if (id != c.session.memberId && store().blockedEitherWay(id, c.session.memberId)) return null;
        return store().member(id);
    }

    private ObjectNode media(Call c, JsonNode item, int type, int id) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("description", item.path("description").asText());
        o.put("t", item.path("t").asText());
        o.put("securityId", item.path("securityId").asInt());
        o.put("ccs", false);
        Reactions.fill(store(), o, type, id, c.session.memberId);
        return o;
    }

    // helpers

    private static ArrayNode list(ObjectNode m, String name) {
        return m.has(name) && m.get(name).isArray() ? (ArrayNode) m.get(name) : m.putArray(name);
    }

    private static ObjectNode find(ObjectNode m, String list, String idKey, int id) {
        for (JsonNode n : m.path(list)) {
            if (n.path(idKey).asInt() == id) return (ObjectNode) n;
        }
        return null;
    }

    private static int nextId(ObjectNode m, String list, String idKey) {
        int max = m.path("memberId").asInt() * 10;
        for (JsonNode n : m.path(list)) max = Math.max(max, n.path(idKey).asInt());
        return max + 1;
    }

    // The profile view (ProfileFragContainer): one member's whole profile

    /**
     * The member's stats as the grid lists give them, with the details as the editor's profile
     * gives them for oneself; a blocked or missing member is not available.
     */
    private Reply memberProfile(Call c) {
        ObjectNode m = viewed(c);
        if (m == null) return Reply.fail(0, "This member is not available.");
        ObjectNode r = store().summary(m, c.member);
        r.set("details", details(m, c.member));
        return Reply.ok(r);
    }

    /**
     * The profile's details as viewer sees them: private photos only to a holder of m's key, the
     * premium members' photos only to premium members.
     */
    private ObjectNode details(ObjectNode m, ObjectNode viewer) {
        boolean own = m == viewer;
        boolean premium = viewer.path("memLevel").asInt(10) >= Api.PREMIUM;
        ObjectNode d = Store.JSON.createObjectNode();
        d.put("coverPhoto", m.path("coverPhoto").asText());
        d.put("unlocked", !own && store().relation("keys", m.path("memberId").asInt(), viewer.path("memberId").asInt()) != null);
        d.put("hasPersonal", m.path("photos").size() > 0);
        d.put("headline", m.path("headline").asText());
        d.put("desc", m.path("desc").asText());
        d.put("heightIn", m.path("heightIn").asDouble());
        d.put("weightLbs", m.path("weightLbs").asDouble());
        for (String k : new String[]{"eyes", "hair", "ethnicity", "build", "facialHair", "bodyHair", "smoking", "drinking", "role"}) {
            d.put(k, m.path(k).asInt());
        }
        d.set("travel", m.has("travel") ? m.get("travel") : d.arrayNode());
        d.put("personality", m.path("personality").asText());
        d.put("interests", m.path("interests").asText());
        ArrayNode photos = d.putArray("photos");
        for (JsonNode p : m.path("photos")) {
            // securityId: 0 everyone, 1 premium members, 2 unlocked members
            int sec = p.path("securityId").asInt();
            if (own || sec == 0 || (sec == 1 && premium) || (sec == 2 && d.path("unlocked").asBoolean())) photos.add(p);
        }
        d.put("photosCount", photos.size());
        d.put("videosCount", m.path("videos").size());
        d.set("videos", m.has("videos") ? m.get("videos") : d.arrayNode());
        d.put("gStatusId", m.path("gStatusId").asInt(1));
        d.put("gSeeking", m.path("gSeeking").asText());
        d.put("gComTags", m.path("gComTags").asText());
        d.put("gBuilds", m.path("gBuilds").asText());
        d.put("gAgeMin", m.path("gAgeMin").asInt(18));
        d.put("gAgeMax", m.path("gAgeMax").asInt(99));
        d.put("gContacts", m.path("gContacts").asInt());
        d.set("social", m.has("social") ? m.get("social") : d.arrayNode());
        return d;
    }

    // 6.1 The video upload and 6.3 the view counter

    /** The video multipart upload (the part "file", after the app's transcoding), kept as a finished video. */
    private Reply uploadVideo(Call c) {
        Map<String, byte[]> form = multipart(c);
        byte[] file = form.get("file");
        if (file == null || file.length == 0) return Reply.badRequest("No file", "file");
        if (c.member.path("videos").size() >= store().level(c.member).path("videos").asInt(Integer.MAX_VALUE)) {
            return limit(c, "videos", VIDEOS, -300);
        }
        String stub = "vid_" + c.session.memberId + "_" + Store.token(6);
        server.media.put("prot/videos/" + stub + ".mp4", file);
        int id = nextId(c.member, "videos", "videoId");
        ObjectNode v = list(c.member, "videos").addObject();
        v.put("videoId", id);
        v.put("thumbnail", stub + ".jpg");
        v.put("filenameStub", stub);
        v.put("x", Store.token(8));
        v.put("t", Store.token(8));
        v.put("securityId", parseInt(text(form, "securityId"), 2));
        v.put("description", text(form, "description"));
        // 20: processed and ready to play (the stand-in keeps the file as it came)
        v.put("statusId", 20);
        v.put("numViews", 0);
        ObjectNode r = ppcResult(c.member);
        r.put("videoId", id);
        return Reply.ok(r);
    }

    /** A view of a member's video: counted on the video; the count is returned as the viewer reads it. */
    private Reply countView(Call c) {
        ObjectNode m = viewed(c);
        ObjectNode v = m == null ? null : find(m, "videos", "videoId", c.group(2));
        if (v == null) return Reply.fail(0, "This video is not available.");
        v.put("numViews", v.path("numViews").asInt() + 1);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("views", v.path("numViews").asInt());
        return Reply.ok(r);
    }

    // 5.2 The basics section

    /**
     * Username (the rules of user/settings/login), birthday (unless locked; 18 or older), identity,
     * the birthday-list and home-town flags and the home town (kept in the locked country llcc).
     */
    private Reply basics(Call c) {
        ObjectNode m = c.member;
        String username = c.body.path("username").asText("").trim();
        String refused = Settings.usernameRefused(store(), m, username);
        if (refused != null) return Reply.fail(0, refused);
        String dob = c.body.path("dob").asText("");
        dob = dob.length() >= 10 ? dob.substring(0, 10) : m.path("dob").asText();
        if (!dob.equals(m.path("dob").asText())) {
            if (m.path("ldob").asBoolean()) return Reply.fail(0, "Your birthday cannot be changed.");
            long born = Store.parseDate(dob + "T00:00:00");
            java.util.Calendar adult = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
            adult.add(java.util.Calendar.YEAR, -18);
            if (born == Long.MAX_VALUE || born > adult.getTimeInMillis()) return Reply.badRequest("Invalid birthday", "dob");
        }
        String country = c.body.path("countryCode").asText(m.path("countryCode").asText());
        String llcc = m.path("llcc").asText();
        if (!llcc.isEmpty() && !llcc.equalsIgnoreCase(country)) return Reply.fail(0, "Your home town must stay in " + llcc + ".");
        Settings.setUsername(m, username);
        m.put("dob", dob);
        if (c.body.has("identAs")) m.put("identAs", c.body.path("identAs").asText());
        for (String k : new String[]{"birthdayList", "hShowCity", "hShowDist"}) {
            if (c.body.has(k)) m.put(k, c.body.path(k).asBoolean());
        }
        if (c.body.has("hCity")) {
            m.put("city", c.body.path("hCity").asText());
            m.put("area", c.body.path("stateProv").asText());
            m.put("countryCode", country);
            m.put("lat", c.body.path("hLat").asDouble());
            m.put("lng", c.body.path("hLng").asDouble());
            m.put("locationId", c.body.path("locationId").asText());
        }
        ObjectNode r = ppcResult(m);
        r.set("tokens", store().tokens(c.session));
        return Reply.ok(r);
    }

    /** The own album (the blast's photo picker), paged by top and skip; sfw=1 keeps the public photos. */
    private Reply album(Call c) {
        ArrayNode list = Store.JSON.createArrayNode();
        int skip = c.qInt("skip", 0), top = c.qInt("top", 50), i = 0;
        for (JsonNode p : c.member.path("photos")) {
            if (c.q("sfw").equals("1") && p.path("securityId").asInt() != 0) continue;
            if (i++ < skip || list.size() >= top) continue;
            ObjectNode o = media(c, p, Reactions.PHOTO, p.path("photoId").asInt());
            o.put("photoId", p.path("photoId").asInt());
            o.put("filename", p.path("filename").asText());
            list.add(o);
        }
        return Reply.ok(list);
    }
}
