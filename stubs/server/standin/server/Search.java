// Stand-in for the app's backend endpoints of places and search (api.md section 4, and the travel
// plan events of section 5): place autocomplete and details from the store's "places", the member's
// location update, member searches by place, keywords and username, and the saved ("recent")
// searches, each answer computed from the store and the request.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Search {
    // Place levels, as the client's searchLevel: 0 city, 1 region, 2 country.
    private static final int CITY = 0, REGION = 1, COUNTRY = 2;
    // A point this close to a listed place (miles) is that place; a point near none takes the members round it.
    private static final double AT_PLACE = 1, ROUND_POINT = 50;
    // A search text needs as many characters as the app's search screens ask for.
    private static final int MIN_TEXT = 3;

    private final StandInServer server;
    private final Api api;

    private Search(StandInServer server) {
        this.server = server;
        this.api = new Api(server);
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Search a = new Search(s);
        s.route("GET", "users/search/location/autocomplete", false, c -> a.autocomplete(c, COUNTRY, ""));
        s.route("GET", "user/location/autocomplete", false, c -> a.autocomplete(c, CITY, c.q("llcc")));
        s.route("GET", "user/location/travel/autocomplete", false, c -> a.autocomplete(c, CITY, ""));
        s.route("GET", "events/location/autocomplete", false, c -> a.autocomplete(c, CITY, ""));
        s.route("GET", "events/location/autocomplete/street", false, a::streets);
        s.route("GET", "(users/search|events)/location/details", false, a::details);
        s.route("POST", "user/location", false, a::location);
        s.route("GET", "users/search/location", false, a::byLocation);
        s.route("GET", "users/search/country", false, a::byCountry);
        s.route("GET", "users/search/keywords", false, a::byKeywords);
        s.route("GET", "users/search/username", false, a::byUsername);
        s.route("GET", "user/searches", false, a::searches);
        s.route("POST", "user/searches", false, a::storeSearch);
        s.route("DELETE", "user/searches/(\\d+)", false, a::deleteSearch);
        s.route("GET", "events/travelplans", false, a::travelPlans);
    }

    // Places: each city of the store's list, and the regions and countries they make up (a region or
    // country lies at the mean of its cities), in the form of the place details the client reads.

    static List<ObjectNode> places(Store store) {
        Map<String, List<JsonNode>> groups = new LinkedHashMap<>();
        for (JsonNode p : store.array("places")) {
            groups.computeIfAbsent(p.path("placeId").asText(), k -> new ArrayList<>()).add(p);
            if (!p.path("region").asText().isEmpty()) {
                groups.computeIfAbsent("r-" + p.path("countryCode").asText() + "-" + p.path("region").asText(), k -> new ArrayList<>()).add(p);
            }
            groups.computeIfAbsent("c-" + p.path("countryCode").asText(), k -> new ArrayList<>()).add(p);
        }
        List<ObjectNode> out = new ArrayList<>();
        for (Map.Entry<String, List<JsonNode>> g : groups.entrySet()) {
            JsonNode p = g.getValue().get(0);
            int level = g.getKey().startsWith("c-") ? COUNTRY : g.getKey().startsWith("r-") ? REGION : CITY;
            double lat = 0, lng = 0;
            for (JsonNode q : g.getValue()) {
                lat += q.path("lat").asDouble() / g.getValue().size();
                lng += q.path("lng").asDouble() / g.getValue().size();
            }
            ObjectNode o = Store.JSON.createObjectNode();
            o.put("locationId", g.getKey());
            o.put("lat", lat);
            o.put("lng", lng);
            o.put("city", level == CITY ? p.path("name").asText() : "");
            o.put("stateProv", level == COUNTRY ? "" : p.path("region").asText());
            o.put("country", p.path("country").asText());
            o.put("countryCode", p.path("countryCode").asText());
            o.put("searchlocation.searchLevel", level);
            List<String> parts = new ArrayList<>(List.of(o.path("city").asText(), o.path("stateProv").asText(), o.path("country").asText()));
            parts.removeIf(String::isEmpty);
            o.put("displayText", String.join(", ", parts));
            out.add(o);
        }
        return out;
    }

    private static ObjectNode prediction(String label, ObjectNode place) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("label", label);
        o.put("locationId", place.path("locationId").asText());
        o.put("countryCode", place.path("countryCode").asText());
        return o;
    }

    /** Places up to a level whose name starts with the typed text, in the locked country if one is given. */
    private Reply autocomplete(Call c, int maxLevel, String country) {
        String q = c.q("query").trim().toLowerCase(Locale.ROOT);
        ArrayNode out = Store.JSON.createArrayNode();
        if (q.isEmpty()) return Reply.ok(out);
        for (ObjectNode p : places(store())) {
            if (p.path("searchlocation.searchLevel").asInt() > maxLevel) continue;
            if (!country.isEmpty() && !country.equalsIgnoreCase(p.path("countryCode").asText())) continue;
            if (p.path("displayText").asText().toLowerCase(Locale.ROOT).startsWith(q)) out.add(prediction(p.path("displayText").asText(), p));
        }
        return Reply.ok(out);
    }

    /** An event's address: the typed street and each listed city the text names, e.g. "12 Lake St, Chicago" (locationId "1|12 Lake St"). */
    private Reply streets(Call c) {
        String q = c.q("query").trim();
        ArrayNode out = Store.JSON.createArrayNode();
        for (ObjectNode p : places(store())) {
            int at = q.toLowerCase(Locale.ROOT).indexOf(p.path("city").asText().toLowerCase(Locale.ROOT));
            if (p.path("searchlocation.searchLevel").asInt() != CITY || at <= 0) continue;
            String street = q.substring(0, at).replaceAll("[,\\s]+$", "");
            if (!street.isEmpty()) out.add(prediction(street + ", " + p.path("displayText").asText(), p).put("locationId", p.path("locationId").asText() + "|" + street));
        }
        return Reply.ok(out);
    }

    /** The place a locationId names, with its fullAddress: a street's ("1|12 Lake St") before the place's text; or null. */
    static ObjectNode address(Store store, String locationId) {
        String[] id = locationId.split("\\|", 2);
        for (ObjectNode p : places(store)) {
            if (p.path("locationId").asText().equals(id[0])) return p.put("fullAddress", (id.length > 1 ? id[1] + ", " : "") + p.path("displayText").asText());
        }
        return null;
    }

    private Reply details(Call c) {
        for (ObjectNode p : places(store())) {
            if (p.path("locationId").asText().equals(c.q("locationId"))) return Reply.ok(p);
        }
        return Reply.fail(0, "This place is not available.");
    }

    /** The listed place at a point, up to a level: the broadest, then the nearest (a region of one city lies on it); or null. */
    private ObjectNode placeAt(double lat, double lng, double within, int maxLevel) {
        ObjectNode found = null;
        double best = 0;
        for (ObjectNode p : places(store())) {
            int level = p.path("searchlocation.searchLevel").asInt();
            double d = Store.miles(lat, lng, p.path("lat").asDouble(), p.path("lng").asDouble());
            if (level > maxLevel || d > within) continue;
            int foundLevel = found == null ? -1 : found.path("searchlocation.searchLevel").asInt();
            if (level > foundLevel || level == foundLevel && d < best) {
                found = p;
                best = d;
            }
        }
        return found;
    }

    /** Stores the member's position and the nearest listed city as its place; fresh tokens as login gives. */
    private Reply location(Call c) {
        double lat, lng;
        try {
            lat = Double.parseDouble(c.body.path("lat").asText());
            lng = Double.parseDouble(c.body.path("lng").asText());
        } catch (NumberFormatException e) {
            return Reply.badRequest("Location required", "lat", "lng");
        }
        c.member.put("lat", lat);
        c.member.put("lng", lng);
        c.member.put("geoUpdated", System.currentTimeMillis());
        ObjectNode place = placeAt(lat, lng, ROUND_POINT, CITY);
        if (place != null) {
            for (String k : List.of("city", "stateProv", "countryCode")) c.member.put(k, place.path(k).asText());
        }
        ObjectNode r = Store.JSON.createObjectNode();
        r.set("tokens", store().tokens(store().login(c.member, c.session.instanceId)));
        r.put("city", place != null ? place.path("city").asText() : "");
        r.put("stateProv", place != null ? place.path("stateProv").asText() : "");
        r.put("countryCode", place != null ? place.path("countryCode").asText() : "");
        r.put("lat", lat);
        r.put("lng", lng);
        return Reply.ok(r);
    }

    // Searches: the citizens lists' filters and paging (Api.list), nearest or latest online first.

    /** The members of the listed city or region at lat/lng by their stored place, else those round the point. */
    private Reply byLocation(Call c) {
        double lat = c.qDouble("lat", Double.NaN), lng = c.qDouble("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.badRequest("Location required", "lat", "lng");
        ObjectNode place = placeAt(lat, lng, AT_PLACE, REGION);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : api.everyone(c)) {
            if (place != null ? inPlace(place, m)
                    : m.has("lat") && Store.miles(lat, lng, m.path("lat").asDouble(), m.path("lng").asDouble()) <= ROUND_POINT) rows.add(m);
        }
        return api.list(c, rows, Comparator.comparingDouble((ObjectNode m) -> Store.miles(lat, lng, m.path("lat").asDouble(),
                m.path("lng").asDouble())).thenComparingInt(m -> m.path("memberId").asInt()));
    }

    private static boolean inPlace(ObjectNode place, ObjectNode m) {
        for (String k : List.of("city", "stateProv", "countryCode")) {
            if (!place.path(k).asText().isEmpty() && !place.path(k).asText().equalsIgnoreCase(m.path(k).asText())) return false;
        }
        return true;
    }

    private Reply byCountry(Call c) {
        if (c.q("cc").isEmpty()) return Reply.badRequest("Country required", "cc");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : api.everyone(c)) {
            if (m.path("countryCode").asText().equalsIgnoreCase(c.q("cc"))) rows.add(m);
        }
        return api.list(c, rows, Api.byOnline());
    }

    /** Members whose headline or description holds every word, or "quoted phrase", of the search. */
    private Reply byKeywords(Call c) {
        String search = c.q("search").trim().toLowerCase(Locale.ROOT);
        if (search.length() < MIN_TEXT) return Reply.fail(0, "Enter at least " + MIN_TEXT + " characters to search.");
        List<String> terms = new ArrayList<>();
        Matcher t = Pattern.compile("\"([^\"]+)\"|([^\\s\"]+)").matcher(search);
        while (t.find()) terms.add(t.group(1) != null ? t.group(1) : t.group(2));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : api.everyone(c)) {
            String text = (m.path("headline").asText() + " " + m.path("desc").asText()).toLowerCase(Locale.ROOT);
            if (terms.stream().allMatch(text::contains)) rows.add(m);
        }
        return api.list(c, rows, Api.byOnline());
    }

    /** Members whose username holds the text, those starting with it first, then in alphabetical order. */
    private Reply byUsername(Call c) {
        String search = c.q("search").trim().toLowerCase(Locale.ROOT);
        if (search.length() < MIN_TEXT) return Reply.fail(0, "Enter at least " + MIN_TEXT + " characters to search.");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode m : api.everyone(c)) {
            if (m.path("username").asText().toLowerCase(Locale.ROOT).contains(search)) rows.add(m);
        }
        return api.list(c, rows, Comparator.comparing((ObjectNode m) -> !m.path("username").asText().toLowerCase(Locale.ROOT).startsWith(search))
                .thenComparing(m -> m.path("username").asText().toLowerCase(Locale.ROOT)));
    }

    // Saved searches: rows {searchId, memberId, created, jsonData} in "searches"; the same search
    // again only renews its row's time.

    private Reply searches(Call c) {
        List<JsonNode> own = new ArrayList<>();
        for (JsonNode r : store().array("searches")) {
            if (r.path("memberId").asInt() == c.session.memberId) own.add(r);
        }
        own.sort(Comparator.comparingLong((JsonNode r) -> r.path("created").asLong()).thenComparingInt(r -> r.path("searchId").asInt()).reversed());
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode r : own) {
            ObjectNode o = out.addObject();
            o.put("searchId", r.path("searchId").asInt());
            o.put("created", Store.date(r.path("created").asLong()));
            o.put("jsonData", r.path("jsonData").asText());
        }
        return Reply.ok(out);
    }

    private Reply storeSearch(Call c) {
        if (!c.body.isObject() || c.body.size() == 0) return Reply.badRequest("Invalid search");
        // the app's own expiry of its copy of the last search comes along in the body: not part of the search
        ObjectNode search = c.body.deepCopy();
        search.remove("expiresUts");
        ArrayNode rows = store().array("searches");
        int next = 1;
        for (JsonNode r : rows) {
            next = Math.max(next, r.path("searchId").asInt() + 1);
            if (r.path("memberId").asInt() == c.session.memberId && r.path("jsonData").asText().equals(search.toString())) {
                ((ObjectNode) r).put("created", System.currentTimeMillis());
                return Reply.ok(null);
            }
        }
        ObjectNode r = rows.addObject();
        r.put("searchId", next);
        r.put("memberId", c.session.memberId);
        r.put("created", System.currentTimeMillis());
        r.put("jsonData", search.toString());
        return Reply.ok(null);
    }

    private Reply deleteSearch(Call c) {
        ArrayNode rows = store().array("searches");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).path("searchId").asInt() == c.group(1) && rows.get(i).path("memberId").asInt() == c.session.memberId) {
                rows.remove(i);
                return Reply.ok(null);
            }
        }
        return Reply.fail(0, "This search is not available.");
    }

    /** Published events not yet over, by start date: the events a travel plan can name. */
    private Reply travelPlans(Call c) {
        String today = Store.day().format(new Date());
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode e : store().array("events")) {
            if (e.path("statusId").asInt(1) == 1 && e.path("endDate").asText().compareTo(today) >= 0) rows.add(e);
        }
        rows.sort(Comparator.comparing((JsonNode e) -> e.path("startDate").asText()).thenComparingInt(e -> e.path("eventId").asInt()));
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode e : rows) {
            ObjectNode o = out.addObject();
            o.put("eventId", e.path("eventId").asInt());
            for (String k : List.of("name", "city", "stateProv", "countryCode")) o.put(k, e.path(k).asText());
            for (String k : List.of("startDate", "endDate")) {
                try {
                    o.put(k, Events.zDate(Store.day().parse(e.path(k).asText()).getTime()));
                } catch (java.text.ParseException x) {
                    o.put(k, "");
                }
            }
            o.put("featured", e.path("featured").asBoolean());
            o.put("guests", e.path("guests").size());
        }
        return Reply.ok(out);
    }
}
