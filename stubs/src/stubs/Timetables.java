// Stand-in for the app's servers (tests and manual runs only): the clinic timetables (clinic.example), the live
// register board (clinic-app.example), the news list (clinic-news.example), friendly links and traffic table
// (register-api.example) and the health-information pages (health-portal.example). Everything is built per request
// from stubs/data (timetable.txt, board.txt, news.txt, friendly.txt, traffic.txt, healthinfo.txt) and today's date.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Timetables {
    /** Unit names in the app's URL paths, by clinic index (code = index + 14). */
    static final List<String> UNITS = Arrays.asList("ansn", "chansn", "huisn", "cdansn", "anhe", "yoan");
    /** Days a hospital table covers, today included. */
    static final int DAYS = 28;
    private static final String[] WEEKDAY = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String HEALTH = "http://health-portal.example/index.php?module=HealthInfo&action=";
    private static final int PAGE_SIZE = 5;
    /** While false, the news server is down: every request gets 503 (tests switch it off and back on). */
    public static volatile boolean newsServerUp = true;
    /** While true, today is a holiday: no clinic holds sessions today (tests switch it on and back off). */
    public static volatile boolean holidayToday = false;

    private Timetables() {
    }

    static void install() {
        StandInServer.route("clinic.example", Timetables::timetable);
        StandInServer.route("clinic-app.example", Timetables::board);
        StandInServer.route("clinic-news.example", Timetables::news);
        StandInServer.route("register-api.example", Timetables::registerApi);
        StandInServer.route("health-portal.example", Timetables::healthPortal);
    }

    /** One weekly session of timetable.txt. */
    public static final class Session {
        public final String code, roomId, roomName, deptId, deptName, docId, docName, title, hours;
        /** weekday 1 = Monday .. 7 = Sunday; time 0 morning, 1 afternoon, 2 night. */
        public final int weekday, time;

        Session(String[] f) {
            code = f[0];
            weekday = Integer.parseInt(f[1]);
            time = Integer.parseInt(f[2]);
            roomId = f[3];
            roomName = f[4];
            deptId = f[5];
            deptName = f[6];
            docId = f[7];
            docName = f[8];
            title = f[9];
            hours = f[10];
        }

        LocalTime start() {
            return LocalTime.parse(hours.split("-")[0].trim());
        }

        LocalTime end() {
            return LocalTime.parse(hours.split("-")[1].trim());
        }
    }

    /** A dated slot of the hospital table; key() is the booking key the app sends back (register.example). */
    public static final class Slot {
        public final Session session;
        public final LocalDate date;
        /** 0 open, 1 停診 (doctor on leave), 2 停止掛號 (session already over). */
        public final int status;

        Slot(Session session, LocalDate date, int status) {
            this.session = session;
            this.date = date;
            this.status = status;
        }

        public String key() {
            return session.code + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + session.time + "-"
                    + session.roomId;
        }
    }

    /** The weekly sessions of a clinic code ("0014".."0019"). */
    public static List<Session> sessions(String code) throws IOException {
        List<Session> list = new ArrayList<>();
        for (String[] f : rows("timetable.txt")) {
            if (f.length >= 11 && f[0].equals(code)) list.add(new Session(f));
        }
        return list;
    }

    /** The dated slots of a clinic from today on for DAYS days, by date, time and room. */
    public static List<Slot> slots(String code) throws IOException {
        List<Session> sessions = sessions(code);
        List<String[]> leaves = new ArrayList<>();
        for (String[] f : rows("timetable.txt")) {
            if (f[0].equals("leave") && f.length >= 4 && f[1].equals(code)) leaves.add(f);
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate(), monday = today.with(DayOfWeek.MONDAY);
        List<Slot> slots = new ArrayList<>();
        for (int d = holidayToday ? 1 : 0; d < DAYS; d++) {
            LocalDate date = today.plusDays(d);
            long week = ChronoUnit.WEEKS.between(monday, date);
            List<Session> day = new ArrayList<>();
            for (Session s : sessions) if (s.weekday == date.getDayOfWeek().getValue()) day.add(s);
            day.sort((a, b) -> a.time != b.time ? a.time - b.time : a.roomId.compareTo(b.roomId));
            for (Session s : day) {
                int status = 0;
                for (String[] l : leaves) {
                    if (l[2].equals(s.docId) && Long.parseLong(l[3]) == week
                            && (l.length < 5 || Integer.parseInt(l[4]) == s.weekday)) status = 1;
                }
                if (status == 0 && d == 0 && !now.toLocalTime().isBefore(s.end())) status = 2;
                slots.add(new Slot(s, date, status));
            }
        }
        return slots;
    }

    /** The slot of a booking key, or null when no slot has that key in the table's days. */
    public static Slot slot(String key) throws IOException {
        String code = key.split("-")[0];
        for (Slot s : slots(code)) if (s.key().equals(key)) return s;
        return null;
    }

    // GET /common/showWeeklyClinicTable?method=show&clinicID=0014j (hospital format) or =0017 (clinic format)
    private static Reply timetable(Request req) throws IOException {
        Map<String, String> p = req.form();
        String id = p.getOrDefault("clinicID", "");
        if (!req.path.equals("/common/showWeeklyClinicTable") || !"show".equals(p.get("method"))) return null;
        boolean hospital = id.endsWith("j");
        String code = hospital ? id.substring(0, id.length() - 1) : id;
        if (sessions(code).isEmpty()) return null;
        return Reply.text(200, hospital ? hospitalTable(code) : clinicTable(code));
    }

    /** One line per dated slot: rocYear#month#day#weekday#weekdayName#dept#deptID#time#status#room#roomID#doctor#title#key#hours. */
    private static String hospitalTable(String code) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Slot slot : slots(code)) {
            Session s = slot.session;
            LocalDate d = slot.date;
            sb.append(String.join("#", String.valueOf(d.getYear() - 1911), String.valueOf(d.getMonthValue()),
                    String.valueOf(d.getDayOfMonth()), String.valueOf(s.weekday), WEEKDAY[s.weekday - 1], s.deptName,
                    s.deptId, String.valueOf(s.time), String.valueOf(slot.status), s.roomName, s.roomId, s.docName,
                    s.title, slot.key(), s.hours)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Seven weekday blocks, Monday first, each ending in "\n####"; then a closing line. A block has one line per room,
     * "room:morning,afternoon,night", an entry being "doctor;docID;title;dept;deptNo;roomID" (no ':' may appear in it).
     */
    private static String clinicTable(String code) throws IOException {
        List<Session> sessions = sessions(code);
        StringBuilder sb = new StringBuilder();
        for (int wd = 1; wd <= 7; wd++) {
            Map<String, String[]> rooms = new TreeMap<>();
            for (Session s : sessions) {
                if (s.weekday != wd) continue;
                String[] cells = rooms.computeIfAbsent(s.roomId + ":" + s.roomName, k -> new String[]{"", "", ""});
                cells[s.time] = String.join(";", s.docName, s.docId, s.title, s.deptName, s.deptId, s.roomId);
            }
            if (rooms.isEmpty()) sb.append("休診:,,\n");
            for (Map.Entry<String, String[]> e : rooms.entrySet()) {
                sb.append(e.getKey().substring(e.getKey().indexOf(':') + 1)).append(':')
                        .append(String.join(",", e.getValue())).append('\n');
            }
            sb.append("####");
        }
        return sb.append("更新時間 ").append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")))
                .append('\n').toString();
    }

    // GET /{unit}/showHistory — today's sessions with the number being seen now
    private static Reply board(Request req) throws IOException {
        String[] parts = req.path.split("/");
        if (parts.length != 3 || !parts[2].equals("showHistory") || !UNITS.contains(parts[1])) return null;
        String code = String.format("%04d", UNITS.indexOf(parts[1]) + 14);
        String[] conf = null;
        for (String[] f : rows("board.txt")) if (f[0].equals(code)) conf = f;
        if (conf == null) return null;
        int pace = Integer.parseInt(conf[1]);
        boolean byId = conf[2].equals("id");
        LocalTime now = LocalTime.now();
        StringBuilder sb = new StringBuilder("no;status;room;time;doctor;doctorID;titleName;dept;deptNo;title;hours\n");
        for (Slot slot : slots(code)) {
            if (!slot.date.equals(LocalDate.now()) || slot.status == 1) continue;
            Session s = slot.session;
            int no, status;
            if (now.isBefore(s.start())) {
                no = 0;
                status = 3; // not started yet
            } else if (now.isBefore(s.end())) {
                no = 1 + (int) (ChronoUnit.MINUTES.between(s.start(), now) / pace);
                status = 1; // seeing patients
            } else {
                no = (int) (ChronoUnit.MINUTES.between(s.start(), s.end()) / pace);
                status = 4; // finished
            }
            sb.append(String.join(";", String.valueOf(no), String.valueOf(status), byId ? s.roomId : s.roomName,
                    String.valueOf(s.time), s.docName, s.docId, s.title, s.deptName, s.deptId,
                    s.title.contains("主任") || s.title.contains("院長") ? "2" : "1", s.hours)).append('\n');
        }
        return Reply.text(200, sb.toString());
    }

    // GET /common/aboutNews?method=show&clinicID=0014 — "date;title" lines
    private static Reply news(Request req) throws IOException {
        if (!newsServerUp) return Reply.text(503, "Service Unavailable");
        Map<String, String> p = req.form();
        if (!req.path.equals("/common/aboutNews") || !"show".equals(p.get("method"))) return null;
        StringBuilder sb = new StringBuilder();
        for (String[] f : rows("news.txt")) if (f[0].equals(p.get("clinicID"))) sb.append(f[1]).append(';').append(f[2]).append('\n');
        return Reply.text(200, sb.toString());
    }

    // GET /{pt|ck}/showFriendList — "title#url" lines; GET /common/aboutTrafficTable — header + "key;item;..."
    private static Reply registerApi(Request req) throws IOException {
        String[] parts = req.path.split("/");
        StringBuilder sb = new StringBuilder();
        if (parts.length == 3 && parts[2].equals("showFriendList")) {
            for (String[] f : rows("friendly.txt")) if (f[0].equals(parts[1])) sb.append(f[1]).append('#').append(f[2]).append('\n');
            return sb.length() == 0 ? null : Reply.text(200, sb.toString());
        }
        Map<String, String> p = req.form();
        if (!req.path.equals("/common/aboutTrafficTable") || !"show".equals(p.get("method"))) return null;
        sb.append("交通方式;路線\n");
        int n = 0;
        for (String[] f : rows("traffic.txt")) {
            if (!f[0].equals(p.get("clinicID"))) continue;
            sb.append(String.join(";", Arrays.copyOfRange(f, 1, f.length))).append('\n');
            n++;
        }
        return n == 0 ? null : Reply.text(200, sb.toString());
    }

    // index.php?module=HealthInfo&action=health1_list[&page=n]; action=health1_detail&id=n
    private static Reply healthPortal(Request req) throws IOException {
        Map<String, String> p = req.form();
        if (!req.path.equals("/index.php") || !"HealthInfo".equals(p.get("module"))) return null;
        List<String[]> articles = new ArrayList<>();
        for (String[] f : rows("healthinfo.txt")) if (f.length >= 5) articles.add(f);
        articles.sort((a, b) -> b[1].compareTo(a[1]));
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>健康資訊</title></head><body>\n");
        if ("health1_list".equals(p.get("action"))) {
            int pages = Math.max(1, (articles.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Integer.parseInt(p.getOrDefault("page", "1"));
            if (page < 1 || page > pages) return Reply.text(404, "no such page");
            sb.append("<div class=\"list\">\n");
            for (String[] a : articles.subList((page - 1) * PAGE_SIZE, Math.min(articles.size(), page * PAGE_SIZE))) {
                sb.append("<div class=\"list_item\"><p class=\"list_font_date\">").append(a[1]).append("</p><p><a href=\"")
                        .append(HEALTH).append("health1_detail&id=").append(a[0]).append("\" class=\"list_font_link\" >")
                        .append(html(a[3])).append("</a></p></div>\n");
            }
            sb.append("</div>\n<div class=\"page\"><span class=\"list_font_page_link\">共").append(pages)
                    .append("頁</span> 第").append(page).append("頁</div>\n");
        } else if ("health1_detail".equals(p.get("action"))) {
            String[] a = null;
            for (String[] f : articles) if (f[0].equals(p.get("id"))) a = f;
            if (a == null) return Reply.text(404, "no such article");
            String cell = "<td colspan=\"7\" align=\"center\" valign=\"top\" bgcolor=\"#acc7ff\" scope=\"row\">";
            sb.append("<table>\n<tr><th scope=\"row\"><p>標題</p></th><td headers=\"文章標題\" scope=\"row\"><p class=\"list_font_title\">")
                    .append(html(a[3])).append("</p></td></tr>\n<tr><th scope=\"row\"><p>發表人</p></th><td scope=\"row\"><p>")
                    .append(html(a[2])).append("</p></td><td width=\"3%\" align=\"right\" scope=\"row\"></td></tr>\n")
                    .append("<tr><th scope=\"row\"><p>發表日期</p></th><td scope=\"row\"><p>").append(a[1])
                    .append("</p></td></tr>\n</table>\n<table><tr>").append(cell).append("文章內容</td></tr></table>\n");
            for (String para : a[4].split("\\|")) {
                sb.append("<table><tr>").append(cell).append("<p>").append(html(para)).append("</p></td></tr></table>\n");
            }
        } else {
            return null;
        }
        return Reply.bytes(200, "text/html; charset=UTF-8", sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The ';'-separated rows of a data file, without blank and '#' comment lines. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(StandInServer.data(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split(";"));
        }
        return rows;
    }
}
