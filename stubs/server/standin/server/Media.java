// Stand-in for the media host (api.md section 22): files stored under their path below media/
// and served back; a member photo named in data.json, or an app image, without a file gets a small
// generated PNG.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import standin.server.StandInServer.Call;
import standin.server.StandInServer.Reply;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Media {
    private final File dir;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    Media(File dir) {
        this.dir = dir;
    }

    void register(StandInServer server) {
        server.route("GET", "media/(.+)", true, c -> serve(server, c));
    }

    /** Stores a file (an upload) under its path below media/, e.g. "pub/index/abc.jpg". */
    public void put(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** Stores a protected upload (a message's photo or voice) with the item token that opens it. */
    public void put(String path, byte[] bytes, String token) {
        put(path, bytes);
        tokens.put(path, token);
    }

    /** Stores a file that many rows name (a gift's picture) once, and gives the token that opens it. */
    String share(String path, byte[] bytes) {
        files.putIfAbsent(path, bytes);
        return tokens.computeIfAbsent(path, p -> Store.token(8));
    }

    /**
     * Public files (pub/, app/, promos/) are served to anyone; protected ones (prot/) need the
     * item token or a session jwt as "Authorization: Bearer".
     */
    private Reply serve(StandInServer server, Call c) throws IOException {
        String path = c.groups.group(1);
        if (path.contains("..")) return Reply.http(404, "Not found");
        if (path.startsWith("prot/")) {
            String auth = c.exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : c.q("t");
            if (server.store.session(token) == null && !tokens.getOrDefault(path, tokenOf(server.store, path)).equals(token)) {
                return Reply.http(401, "Unauthorized");
            }
        }
        byte[] bytes = find(server.store, path);
        if (bytes == null) return Reply.http(404, "Not found");
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return Reply.bytes(png ? "image/png" : type(path), bytes);
    }

    /** The token of the stored photo or video this path names, "" when it has none. */
    private static String tokenOf(Store store, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (JsonNode m : store.members()) {
            for (String list : new String[]{"photos", "videos"}) {
                for (JsonNode p : m.path(list)) {
                    if (name.equals(p.path("filename").asText()) || name.equals(p.path("thumbnail").asText())) {
                        return p.path("t").asText();
                    }
                }
            }
        }
        return "\u0000";
    }

    byte[] find(Store store, String path) throws IOException {
        byte[] b = files.get(path);
        if (b != null) return b;
        File f = new File(dir, path);
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The app's own images (gifts, coin bundles, promos) have no file here either.
        if (named(store, name) || path.startsWith("app/img/")) {
            b = placeholder(name);
            files.put(path, b);
            return b;
        }
        return null;
    }

    /** Whether a member's index, cover, album photo or video thumbnail has this file name. */
    private static boolean named(Store store, String name) {
        for (JsonNode m : store.members()) {
            if (name.equals(m.path("indexPhoto").asText()) || name.equals(m.path("coverPhoto").asText())) return true;
            for (String list : new String[]{"photos", "videos"}) {
                for (JsonNode p : m.path(list)) {
                    if (name.equals(p.path("filename").asText()) || name.equals(p.path("thumbnail").asText())) return true;
                }
            }
        }
        return false;
    }

    /** A 96x96 PNG in a colour taken from the name, so each photo looks different. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color base = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                // A lighter disc in the middle, the shape of a head on the shoulders below it.
                int dx = x - 48, dy = y - 38, sy = y - 100;
                boolean figure = dx * dx + dy * dy < 18 * 18 || (dx * dx + sy * sy < 42 * 42);
                img.setRGB(x, y, figure ? base.brighter().getRGB() : base.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".m4a")) return "audio/mp4";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "image/jpeg";
    }
}
