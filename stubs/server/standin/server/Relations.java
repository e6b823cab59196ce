// Stand-in for the citizens filter store the app posts to (api.md section 4.4): each member's
// saved filter sets, returned by login as "filters".
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

class Relations {
    private Relations() {
    }

    static void register(StandInServer s) {
        s.route("POST", "user/filters", false, Relations::storeFilter);
    }

    /** Keeps {name, expiresUts, jsonData}, replacing the member's set of the same name. */
    private static Reply storeFilter(Call c) {
        String name = c.body.path("name").asText();
        if (name.isEmpty()) return Reply.badRequest("Invalid filter", "name");
        ObjectNode set = Store.JSON.createObjectNode();
        set.put("name", name);
        set.put("expiresUts", c.body.path("expiresUts").asLong());
        set.put("jsonData", c.body.path("jsonData").asText());
        ArrayNode filters = c.member.has("filters") ? (ArrayNode) c.member.get("filters") : c.member.putArray("filters");
        for (int i = 0; i < filters.size(); i++) {
            JsonNode f = filters.get(i);
            if (f.path("name").asText().equals(name)) {
                filters.set(i, set);
                return Reply.ok(null);
            }
        }
        filters.add(set);
        return Reply.ok(null);
    }
}
