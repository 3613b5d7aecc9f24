// Stand-in for the app's servers (tests and manual runs only): the reminder service clinic-service.example.
// POST /{unit}/getUserRemindList with method=addRemind|deleteRemind, key=yyyyMMdd+session and token = the app's
// record "3,<device token, ':' as '#'>,dept,room,doctor,registerNo,remindNo". Reminders are kept in memory per
// device token; tests read them through forToken(...) / all().
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reminders {
    /** Unit names the app sends (CommandPool.UnitEName). */
    private static final List<String> UNITS = Arrays.asList("ansn", "chansn", "husin", "cdansn", "anhe", "yoan");
    private static final Map<String, List<Remind>> BY_TOKEN = new LinkedHashMap<>();

    private Reminders() {
    }

    /** One reminder as the service stores it. */
    public static final class Remind {
        public final String unit, key, token, dept, room, doctor;
        public final int registerNo, remindNo;

        Remind(String unit, String key, String[] f) {
            this.unit = unit;
            this.key = key;
            this.token = f[1].replace('#', ':');
            this.dept = f[2];
            this.room = f[3];
            this.doctor = f[4];
            this.registerNo = Integer.parseInt(f[5].trim());
            this.remindNo = Integer.parseInt(f[6].trim());
        }

        boolean sameVisit(Remind o) {
            return unit.equals(o.unit) && key.equals(o.key) && dept.equals(o.dept) && room.equals(o.room)
                    && doctor.equals(o.doctor) && registerNo == o.registerNo;
        }

        @Override
        public String toString() {
            return unit + " " + key + " " + dept + " " + room + " " + doctor + " No." + registerNo + " remind " + remindNo;
        }
    }

    static void install() {
        StandInServer.route("clinic-service.example", Reminders::handle);
    }

    /** The reminders kept for a device token (read-only copy). */
    public static synchronized List<Remind> forToken(String token) {
        return Collections.unmodifiableList(new ArrayList<>(BY_TOKEN.getOrDefault(token, Collections.emptyList())));
    }

    /** Every device token with its reminders (read-only copy). */
    public static synchronized Map<String, List<Remind>> all() {
        Map<String, List<Remind>> copy = new LinkedHashMap<>();
        BY_TOKEN.forEach((t, l) -> copy.put(t, Collections.unmodifiableList(new ArrayList<>(l))));
        return Collections.unmodifiableMap(copy);
    }

    private static synchronized Reply handle(Request req) {
        String[] parts = req.path.split("/");
        if (parts.length != 3 || !parts[2].equals("getUserRemindList") || !UNITS.contains(parts[1])) return null;
        if (!req.method.equals("POST")) return Reply.text(405, "POST only");
        Map<String, String> form = req.form();
        String method = form.get("method"), key = form.get("key"), record = form.get("token");
        if (!"addRemind".equals(method) && !"deleteRemind".equals(method)) return Reply.text(400, "unknown method");
        if (key == null || !key.matches("\\d{9}")) return Reply.text(400, "bad key");
        String[] f = record == null ? new String[0] : record.split(",", -1);
        if (f.length != 7 || f[1].isEmpty()) return Reply.text(400, "bad token record");
        Remind r;
        try {
            r = new Remind(parts[1], key, f);
        } catch (NumberFormatException e) {
            return Reply.text(400, "bad token record");
        }
        List<Remind> list = BY_TOKEN.computeIfAbsent(r.token, t -> new ArrayList<>());
        boolean existed = list.removeIf(r::sameVisit);
        if ("addRemind".equals(method)) {
            list.add(r);
            return Reply.text(200, (existed ? "updated" : "added") + ", " + list.size() + " reminder(s)");
        }
        if (list.isEmpty()) BY_TOKEN.remove(r.token);
        return Reply.text(200, (existed ? "deleted" : "not found") + ", " + list.size() + " reminder(s)");
    }
}
