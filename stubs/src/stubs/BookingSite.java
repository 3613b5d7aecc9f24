// Stand-in for the app's servers (tests and manual runs only): the hospitals' older booking web site
// booking.hospital.example (ASP.NET WebForms pages under /CAN/HO.V2/NetReg/KReg/), which the service's
// OnLineBookingHelper reads before a booking: a department's doctor list, the chosen session's date page and the
// booking form with the number of people booked so far. The sessions come from the timetable
// (timetable.txt, clinics 0014 and 0015); the numbers from the register that register.example books into. Each
// visitor's state (chosen session, the page's hidden fields) is kept in memory under its ASP.NET_SessionId cookie.
// It answers https only.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BookingSite {
    private static final String BASE = "/CAN/HO.V2/NetReg/KReg/";
    private static final String[] TIMES = {"早上診", "下午診", "晚上診"};
    private static final Map<String, Visit> VISITS = new ConcurrentHashMap<>();

    private BookingSite() {
    }

    static void install() {
        StandInServer.route("booking.hospital.example", BookingSite::site);
    }

    /** One visitor: the sessions its doctor list offered, the one it chose, and the hidden fields last sent. */
    private static final class Visit {
        final List<Timetables.Slot> offered = new ArrayList<>();
        Timetables.Slot chosen;
        String viewState = "";
    }

    private static Reply site(Request req) throws IOException {
        if (!req.tls) return Reply.text(403, "https only");
        Map<String, String> form = req.form();
        String cookie = req.headers.getOrDefault("cookie", "").split(";")[0].trim();
        Visit visit = cookie.startsWith("ASP.NET_SessionId=") ? VISITS.get(cookie.substring(18)) : null;
        boolean post = req.method.equals("POST");
        if (post && (visit == null || !visit.viewState.equals(form.get("__VIEWSTATE")))) {
            return Reply.text(500, "Validation of viewstate MAC failed.");
        }
        switch (req.path.replace(BASE, "")) {
            case "DoctorList.aspx":
                if (!post) return doctorList(form.getOrDefault("DivInfo", ""));
                // the link posted back names the row of the session chosen
                String target = form.getOrDefault("__EVENTTARGET", "");
                int row = target.matches(".*\\$ctl\\d+\\$lnkReg") ? Integer.parseInt(target.replaceAll(".*\\$ctl(\\d+)\\$lnkReg", "$1")) - 2 : -1;
                if (row < 0 || row >= visit.offered.size()) return Reply.text(500, "Invalid postback or callback argument.");
                visit.chosen = visit.offered.get(row);
                return Reply.redirect(BASE + "RegDate.aspx");
            case "RegDate.aspx":
                if (visit == null || visit.chosen == null) return Reply.redirect(BASE + "Login.aspx");
                if (post) return form.containsKey("ctl00$ContentPlaceHolder1$btnReg") ? Reply.redirect(BASE + "RegInput.aspx") : null;
                return page(visit, "RegDate.aspx", "<table><tr><td>" + rocDate(visit.chosen.date) + "</td><td>"
                        + TIMES[visit.chosen.session.time] + "</td><td>" + visit.chosen.session.docName
                        + "</td><td><input type=\"submit\" name=\"ctl00$ContentPlaceHolder1$btnReg\" value=\"確定掛號\" /></td></tr></table>", null);
            case "RegInput.aspx":
                if (visit == null || visit.chosen == null || post) return null;
                Timetables.Slot s = visit.chosen;
                return page(visit, "RegInput.aspx", "<p>" + rocDate(s.date) + " " + TIMES[s.session.time] + " " + s.session.deptName + " "
                        + s.session.docName + " 醫師</p><p>目前掛號人數：<span id=\"ctl00_ContentPlaceHolder1_REG_NUM\">"
                        + FhcGateway.booked(s.key()) + "</span></p>" + "<p>身分證號 <input name=\"ctl00$ContentPlaceHolder1$ID_NO\" type=\"text\" /></p>", null);
            default:
                return null;
        }
    }

    /** The department's sessions from today on that still take bookings, one postback link each. */
    private static Reply doctorList(String dept) throws IOException {
        Visit visit = new Visit();
        StringBuilder rows = new StringBuilder("<table id=\"ctl00_ContentPlaceHolder1_gvDoctor\">");
        for (String code : new String[]{"0014", "0015"}) {
            for (Timetables.Slot s : Timetables.slots(code)) {
                if (!s.session.deptId.equals(dept) || s.status != 0) continue;
                String link = String.format("ctl00$ContentPlaceHolder1$gvDoctor$ctl%02d$lnkReg", visit.offered.size() + 2);
                visit.offered.add(s);
                rows.append("<tr><td>").append(rocDate(s.date)).append("</td><td>").append(TIMES[s.session.time])
                        .append("</td><td>").append(s.session.deptName).append("</td><td>").append(s.session.docName)
                        .append("</td><td>").append(s.key()).append("</td><td><a href=\"javascript:__doPostBack(&#39;")
                        .append(link).append("&#39;,&#39;&#39;)\">掛號</a></td></tr>");
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        VISITS.put(id, visit);
        return page(visit, "DoctorList.aspx", rows.append("</table>").toString(), "ASP.NET_SessionId=" + id + "; path=/; HttpOnly");
    }

    /** A page with the form's hidden fields (new ones each time); a new visitor also gets its session cookie. */
    private static Reply page(Visit visit, String name, String content, String setCookie) {
        visit.viewState = UUID.randomUUID().toString().replace("-", "");
        String html = "<html><head><meta charset=\"utf-8\"><title>網路掛號</title></head><body>"
                + "<form method=\"post\" action=\"./" + name + "\" id=\"aspnetForm\">"
                + hidden("__VIEWSTATE", visit.viewState) + hidden("__VIEWSTATEGENERATOR", Integer.toHexString(name.hashCode()).toUpperCase())
                + hidden("__EVENTVALIDATION", Integer.toHexString(visit.viewState.hashCode())) + content + "</form></body></html>";
        Reply r = Reply.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return setCookie == null ? r : r.header("Set-Cookie", setCookie);
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + value + "\" />";
    }

    private static String rocDate(LocalDate d) {
        return String.format("%03d/%02d/%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }
}
