// Stand-in for the settings and help endpoints (api.md sections 17 and 19): credentials, e-mail
// with an e-mailed code, app options, support messages and member reports, from the store.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves a member's settings, credential and help requests by reading and changing that member's
 * JSON node and appending rows to the store's lists. Each handler checks its input first and
 * answers with a failure text, so nothing is changed unless every check passes. A credential
 * change needs the current password and ends every session of the member, telling all but the
 * caller's own with a forced logout before the caller gets fresh tokens. A new e-mail takes two
 * calls: the first keeps a six-digit code in the member's emailChange entry and writes a row to
 * the store's mail list, and only the second, carrying that code and the same address, replaces
 * the e-mail. Support messages, reports and password-reset requests are only appended to the
 * store's support, reports and resets lists.
 */
class Settings {
    // After a change the username stays locked for this long (the client reads lusr as that date).
    static final long USERNAME_LOCK_MS = TimeUnit.DAYS.toMillis(30);
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final List<String> OPTIONS = Arrays.asList("stealthView", "appearOffline", "pushEnotes", "pushFlirts",
            "pushViewers", "pushNtf", "newsletter");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInServer server;

    private Settings(StandInServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    static void register(StandInServer s) {
        Settings a = new Settings(s);
        s.route("GET", "user/settings", false, a::settings);
        s.route("POST", "user/settings/login", false, a::login);
        s.route("POST", "user/settings/email/verify", false, a::verifyEmail);
        s.route("POST", "user/settings/email", false, a::email);
        s.route("POST", "user/settings/options/app", false, a::options);
        s.route("GET", "help/email", false, c -> {
            ObjectNode r = Store.JSON.createObjectNode();
            r.put("email", c.member.path("email").asText());
            return Reply.ok(r);
        });
        s.route("POST", "help/support/app", true, a::support);
        s.route("POST", "help/report", false, a::report);
        s.route("GET", "app/account/recover", true, a::recoverPage);
        s.route("POST", "app/account/recover", true, a::recoverPage);
        s.route("GET", "app/device/([^/]+)/check", true, a::checkPage);
    }

    private static ObjectNode settingsOf(ObjectNode m) {
        return m.has("settings") ? (ObjectNode) m.get("settings") : m.putObject("settings");
    }

    /** lusr: until when the username may not change again, in the client's UTC 'Z' form. */
    static String lusr(ObjectNode m) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(m.path("usernameChanged").asLong(-USERNAME_LOCK_MS) + USERNAME_LOCK_MS));
    }

    private Reply settings(Call c) {
        ObjectNode m = c.member;
        ObjectNode set = settingsOf(m);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("username", m.path("username").asText());
        r.put("lusr", lusr(m));
        r.put("email", m.path("email").asText());
        for (String k : OPTIONS) {
            r.put(k, set.path(k).asBoolean(!k.equals("stealthView") && !k.equals("appearOffline")));
        }
        r.put("eventPromos", set.path("eventPromos").asText(""));
        return Reply.ok(r);
    }

    private Reply login(Call c) {
        ObjectNode m = c.member;
        if (!m.path("password").asText().equals(c.body.path("password").asText())) {
            return Reply.fail(0, "The current password is incorrect.");
        }
        String newUsername = c.body.path("newUsername").asText("").trim();
        String newPassword = c.body.path("newPassword").asText("");
        String refused = usernameRefused(store(), m, newUsername);
        if (refused != null) return Reply.fail(0, refused);
        if (c.body.has("newPassword") && newPassword.length() < 6) return Reply.fail(0, "The new password is too short.");
        setUsername(m, newUsername);
        if (c.body.has("newPassword")) m.put("password", newPassword);
        // the other sessions end; this device goes on with fresh tokens
        for (Store.Session s : store().sessionsOf(m.path("memberId").asInt())) {
            server.realtime.dropSession(s, s != c.session);
            store().endSession(s);
        }
        Store.Session fresh = store().login(m, c.session.instanceId);
        ObjectNode r = Store.JSON.createObjectNode();
        r.put("username", m.path("username").asText());
        r.put("lusr", lusr(m));
        r.set("tokens", store().tokens(fresh));
        return Reply.ok(r);
    }

    /** Why the member may not take this username (the 30-day lock, the pattern, a taken name), or null. */
    static String usernameRefused(Store store, ObjectNode m, String newUsername) {
        if (newUsername.isEmpty() || newUsername.equalsIgnoreCase(m.path("username").asText())) return null;
        if (System.currentTimeMillis() < m.path("usernameChanged").asLong(-USERNAME_LOCK_MS) + USERNAME_LOCK_MS) {
            return "Your username was changed recently and cannot be changed yet.";
        }
        if (!newUsername.matches("[A-Za-z0-9][A-Za-z0-9_.-]{2,16}")) return "Choose another username.";
        if (store.memberByUsername(newUsername) != null) return "This username is taken.";
        return null;
    }

    static void setUsername(ObjectNode m, String newUsername) {
        if (!newUsername.isEmpty() && !newUsername.equals(m.path("username").asText())) {
            m.put("username", newUsername);
            m.put("usernameChanged", System.currentTimeMillis());
        }
    }

    private Reply verifyEmail(Call c) {
        ObjectNode m = c.member;
        String newEmail = c.body.path("newEmail").asText().trim();
        if (!m.path("password").asText().equals(c.body.path("password").asText())) {
            return Reply.fail(0, "The current password is incorrect.");
        }
        if (!newEmail.matches(EMAIL)) return Reply.fail(0, "Enter a valid email address.");
        for (JsonNode o : store().members()) {
            if (o != m && o.path("email").asText().equalsIgnoreCase(newEmail) && !o.path("deleted").asBoolean()) {
                return Reply.fail(0, "This email address is in use.");
            }
        }
        int code = 100000 + RANDOM.nextInt(900000);
        ObjectNode pending = m.putObject("emailChange");
        pending.put("newEmail", newEmail);
        pending.put("code", code);
        // the mail the member would receive
        ObjectNode mail = store().array("mail").addObject();
        mail.put("memberId", m.path("memberId").asInt());
        mail.put("to", newEmail);
        mail.put("subject", "Your email verification code");
        mail.put("code", code);
        mail.put("sent", System.currentTimeMillis());
        return Reply.ok(null);
    }

    private Reply email(Call c) {
        ObjectNode m = c.member;
        JsonNode pending = m.path("emailChange");
        if (pending.isMissingNode() || !pending.path("newEmail").asText().equalsIgnoreCase(c.body.path("newEmail").asText().trim())) {
            return Reply.fail(0, "Request a code for this email address first.");
        }
        if (pending.path("code").asInt() != c.body.path("token").asInt(-1)) {
            return Reply.fail(0, "The code is not valid.");
        }
        m.put("email", pending.path("newEmail").asText());
        m.remove("emailChange");
        return Reply.ok(null);
    }

    private Reply options(Call c) {
        ObjectNode m = c.member;
        boolean premium = m.path("memLevel").asInt(10) >= Api.PREMIUM;
        if (!premium && (c.body.path("stealthView").asBoolean() || c.body.path("appearOffline").asBoolean())) {
            return Reply.fail(-4, "Browsing in stealth and appearing offline are premium features.");
        }
        ObjectNode set = settingsOf(m);
        for (String k : Arrays.asList("startupGrid", "startupBuzz", "effects", "units")) {
            if (c.body.has(k)) set.put(k, c.body.path(k).asInt());
        }
        for (String k : OPTIONS) {
            if (c.body.has(k)) set.put(k, c.body.path(k).asBoolean());
        }
        if (c.body.has("eventPromos")) set.put("eventPromos", c.body.path("eventPromos").asText());
        return Reply.ok(null);
    }

    /** A support message (open: the contact form is also shown to anonymous users). */
    private Reply support(Call c) {
        String auth = c.exchange.getRequestHeaders().getFirst("Authorization");
        Store.Session s = auth != null && auth.startsWith("Bearer ") ? store().session(auth.substring(7)) : null;
        String error = message(c);
        if (error != null) return Reply.fail(0, error);
        ObjectNode row = store().array("support").addObject();
        row.put("memberId", s != null ? s.memberId : 0);
        for (String k : Arrays.asList("email", "subject", "subjectId", "message", "client")) row.put(k, c.body.path(k).asText());
        row.put("created", System.currentTimeMillis());
        return Reply.ok(null);
    }

    private Reply report(Call c) {
        String error = message(c);
        if (error != null) return Reply.fail(0, error);
        int target = c.body.path("targetId").asInt();
        if (target == c.session.memberId || store().member(target) == null) return Reply.fail(0, "This member is not available.");
        ObjectNode row = store().array("reports").addObject();
        row.put("memberId", c.session.memberId);
        row.put("targetId", target);
        row.put("sourceId", c.body.path("sourceId").asInt());
        for (String k : Arrays.asList("email", "subject", "subjectId", "message", "client")) row.put(k, c.body.path(k).asText());
        row.put("created", System.currentTimeMillis());
        return Reply.ok(null);
    }

    private static String message(Call c) {
        if (!c.body.path("email").asText().trim().matches(EMAIL)) return "Enter a valid email address.";
        String message = c.body.path("message").asText().trim();
        if (message.isEmpty()) return "Enter a message.";
        if (message.length() > 4000) return "The message is too long.";
        return null;
    }

    // The pages the app opens in a web view or browser: "forgot password" (a reset request written
    // to the store's `resets` list) and the network-error dialog's device check.

    private Reply recoverPage(Call c) {
        String error = "";
        if (c.method.equals("POST")) {
            String name = c.q("username").trim();
            ObjectNode m = store().memberByUsername(name);
            for (JsonNode n : store().members()) {
                if (m == null && !name.isEmpty() && n.path("email").asText().equalsIgnoreCase(name) && !n.path("deleted").asBoolean()) m = (ObjectNode) n;
            }
            if (m == null) {
                error = "No account matches that username or e-mail address.";
            } else {
                ObjectNode row = store().array("resets").addObject();
                row.put("memberId", m.path("memberId").asInt());
                row.put("did", c.q("did"));
                row.put("created", System.currentTimeMillis());
                return Api.html("<p>A link to reset your password has been sent to the e-mail address of your account.</p>");
            }
        }
        return Api.html((error.isEmpty() ? "" : "<p class=\"error\">" + Api.esc(error) + "</p>")
                + "<form method=\"post\" action=\"recover\">"
                + "<input type=\"hidden\" name=\"did\" value=\"" + Api.esc(c.q("did")) + "\">"
                + "<p><label>Username or e-mail <input name=\"username\" value=\"" + Api.esc(c.q("username")) + "\"></label></p>"
                + "<p><button type=\"submit\">Reset my password</button></p></form>");
    }

    private Reply checkPage(Call c) {
        JsonNode device = store().object("devices").get(c.groups.group(1));
        if (device == null) return Api.html("<p>The server is reachable. It does not know this device (" + Api.esc(c.groups.group(1)) + ") yet.</p>");
        StringBuilder rows = new StringBuilder();
        device.fields().forEachRemaining(f -> rows.append("<tr><th>").append(Api.esc(f.getKey())).append("</th><td>")
                .append(Api.esc(f.getKey().equals("registered") ? Store.date(f.getValue().asLong()) : f.getValue().asText())).append("</td></tr>"));
        ObjectNode m = store().member(device.path("memberId").asInt());
        return Api.html("<p>The server is reachable and knows this device" + (m == null ? "" : " (last used by " + Api.esc(m.path("username").asText()) + ")") + ".</p>"
                + "<table>" + rows + "</table>");
    }
}
