// Stand-in for the app's servers (tests and manual runs only): the static file hosts. clinic-files.example serves
// the memo and team file (stubs/data/memo.txt), storage.example the lab-code list (stubs/data/labitem.txt) and the
// team photos, media.example the doctor photos of the register board. Photos exist for the doctors that memo.txt
// (team section) or timetable.txt name; each is a small JPEG portrait drawn at run time.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public final class ClinicFiles {
    private ClinicFiles() {
    }

    static void install() {
        StandInServer.route("clinic-files.example", req -> req.path.equals("/team/ansn/memo.txt") ? memo() : null);
        StandInServer.route("storage.example", ClinicFiles::storage);
        StandInServer.route("media.example", ClinicFiles::media);
    }

    // /team/ansn/labitem.txt; /team/clinic/<pictureID>.jpg (team section of memo.txt)
    private static Reply storage(Request req) throws IOException {
        if (req.path.equals("/team/ansn/labitem.txt")) return file("labitem.txt");
        String id = photoId(req.path);
        if (id == null) return null;
        boolean inTeam = false;
        for (String line : lines("memo.txt").split("\nteamlist\n", 2)[1].split("\n")) {
            String[] f = line.split(",");
            if (f.length >= 6 && f[2].equalsIgnoreCase(id)) inTeam = true;
        }
        return inTeam ? Reply.bytes(200, "image/jpeg", portrait(id)) : null;
    }

    // /team/clinic/<doctorID>.jpg or /team/clinic/live<doctorID>.jpg (doctors of timetable.txt)
    private static Reply media(Request req) throws IOException {
        String id = photoId(req.path);
        if (id == null) return null;
        String doc = id.startsWith("live") ? id.substring(4) : id;
        for (String[] f : Timetables.rows("timetable.txt")) {
            if (f.length >= 11 && f[7].equalsIgnoreCase(doc)) return Reply.bytes(200, "image/jpeg", portrait(id));
        }
        return null;
    }

    private static String photoId(String path) {
        if (!path.startsWith("/team/clinic/") || !path.endsWith(".jpg")) return null;
        String id = path.substring("/team/clinic/".length(), path.length() - 4);
        return id.isEmpty() || id.contains("/") ? null : id;
    }

    /** Memo lines set by a test (key -> the part after '@'), served instead of memo.txt's line of that key. */
    private static final Map<String, String> MEMO = new ConcurrentHashMap<>();

    /** Test hook: serves the memo line of key as key@values from now on; values null goes back to memo.txt's line. */
    public static void memo(String key, String values) {
        if (values == null) MEMO.remove(key);
        else MEMO.put(key, values);
    }

    private static Reply memo() throws IOException {
        StringBuilder out = new StringBuilder();
        for (String line : lines("memo.txt").split("\n", -1)) {
            String key = line.split("@", 2)[0];
            out.append(line.contains("@") && MEMO.containsKey(key) ? key + "@" + MEMO.get(key) : line).append('\n');
        }
        return Reply.text(200, out.substring(0, out.length() - 1));
    }

    private static Reply file(String name) throws IOException {
        return Reply.text(200, lines(name));
    }

    private static String lines(String name) throws IOException {
        return new String(Files.readAllBytes(StandInServer.data(name)), StandardCharsets.UTF_8);
    }

    /** A 64x64 head-and-shoulders silhouette on a background colour taken from the id. */
    static byte[] portrait(String id) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id.toLowerCase().hashCode() & 0xff) / 255f, 0.35f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(250, 250, 250));
        g.fillOval(20, 8, 24, 26);
        g.fillRoundRect(8, 38, 48, 40, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
