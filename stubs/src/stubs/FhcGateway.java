// Stand-in for the app's servers (tests and manual runs only): the FHC gateways register.example (per-unit booking,
// booking query, cancel, identity check and lab report jobs, answered through the two-phase job key + GetData poll)
// and member.example (refill prescriptions fm_getRF/fm_createRF/fm_cancelRF, other member types by registry).
// Patients, lab results and prescriptions come from stubs/data; bookings are kept in memory.
package stubs;

import com.dradetor.mobile.library.common.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class FhcGateway {
    static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");
    static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Gson GSON = new Gson();
    private static final Map<String, Function<JsonObject, String>> MEMBER_TYPES = new ConcurrentHashMap<>();
    /** Jobs of register.example not yet fetched: job key -> the work, done by the hospital system at the poll. */
    private static final Map<String, Callable<String>> JOBS = new ConcurrentHashMap<>();
    /** While false, register.example is down: every request gets 503 (tests switch it off and back on). */
    public static volatile boolean gatewayUp = true;
    /** While false, the hospital system behind the gateway is down: jobs wait and GetData answers "Not yet". */
    public static volatile boolean hospitalSystemUp = true;
    /** Bookings per unit and ID number (RegItem JSON objects). */
    private static final Map<String, List<JsonObject>> BOOKINGS = new ConcurrentHashMap<>();
    /** Last number given out per unit and timetable slot. */
    private static final Map<String, Integer> NUMBERS = new ConcurrentHashMap<>();
    /** Patients not in patients.txt, created by a first-visit booking. */
    private static final Map<String, String[]> NEW_PATIENTS = new ConcurrentHashMap<>();
    private static List<Refill> refills;

    private FhcGateway() {
    }

    static void install() {
        StandInServer.route("register.example", FhcGateway::register);
        StandInServer.route("member.example", FhcGateway::member);
    }

    /** Answers member.example requests of the given type with the function's text (sent encoded, in one phase). */
    public static void memberType(String type, Function<JsonObject, String> answer) {
        MEMBER_TYPES.put(type, answer);
    }

    /** Bookings the register stand-in holds for a unit (path name, e.g. "ansn") and ID number, oldest first. */
    public static synchronized List<JsonObject> bookings(String unit, String idNo) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : BOOKINGS.getOrDefault(unit + "/" + idNo, List.of())) copy.add(o.deepCopy());
        return copy;
    }

    /** How many bookings a timetable slot (Timetables.Slot.key()) holds now. */
    static synchronized int booked(String slotKey) {
        int n = 0;
        for (List<JsonObject> list : BOOKINGS.values()) for (JsonObject b : list) if (slotKey.equals(str(b, "slotKey"))) n++;
        return n;
    }

    /** Refill bookings of a patient: "prescriptionNo/times" -> "yyyyMMdd HHmm". */
    public static synchronized Map<String, String> refillBookings(String idNo) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Refill r : refills()) {
            if (r.idNo.equals(idNo) && r.bookedDate != null) m.put(r.prescriptionNo + "/" + r.times, r.bookedDate + " " + r.bookedTime);
        }
        return m;
    }

    /** The request envelope {type,key,data}; null when the form has the wrong id or no readable data. */
    private static JsonObject envelope(Request req, String id) {
        Map<String, String> form = req.form();
        if (!"POST".equals(req.method) || !id.equals(form.get("id")) || form.get("data") == null) return null;
        try {
            return JsonParser.parseString(ZipUtils.gxunzip(form.get("data"))).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- data files ----

    /** Rows of a '|'-separated data file; blank lines and lines starting with '#' are skipped. */
    static List<String[]> rows(String file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(StandInServer.data(file), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file missing: " + file, e);
        }
        return rows;
    }

    /** A date of a data file: yyyyMMdd, or +N / -N days from today (so that the data stays current). */
    static LocalDate date(String s) {
        s = s.trim();
        if (s.startsWith("+") || s.startsWith("-")) return LocalDate.now(TAIPEI).plusDays(Integer.parseInt(s.replace("+", "")));
        return LocalDate.parse(s.substring(0, 8), YMD);
    }

    /** Patient by ID number: {ID_NO, BIRTH_DATE yyyyMMdd, NAME, CHART_NO, SEX} (patients.txt, then first-visit ones). */
    static String[] patient(String idNo) {
        for (String[] p : rows("patients.txt")) if (p[0].equalsIgnoreCase(idNo)) return p;
        return NEW_PATIENTS.get(idNo.toUpperCase());
    }

    static String[] patientByChart(String chartNo) {
        for (String[] p : rows("patients.txt")) if (p[3].equals(chartNo)) return p;
        return null;
    }

    /** Lab results of a chart: {CHART_NO, checkTime yyyyMMdd[HHmm], code, name, value, unit, low, high}. */
    static List<String[]> labResults(String chartNo) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : rows("labresults.txt")) if (r[0].equals(chartNo)) list.add(r);
        return list;
    }

    /** "H" above the high limit, "L" below the low one, else "N" (non-numeric values and open limits count as normal). */
    static String flag(String value, String low, String high) {
        try {
            double v = Double.parseDouble(value);
            if (!high.isEmpty() && v > Double.parseDouble(high)) return "H";
            if (!low.isEmpty() && v < Double.parseDouble(low)) return "L";
        } catch (NumberFormatException e) {
            return "N";
        }
        return "N";
    }

    // ---- register.example ----

    private static Reply register(Request req) throws IOException {
        String unit = req.path.replaceAll("^/+|/+$", "");
        if (unit.isEmpty() || unit.contains("/")) return null;
        if (!gatewayUp) return Reply.text(503, "Service Unavailable");
        JsonObject env = envelope(req, "ymi");
        if (env == null) return Reply.text(400, "bad FHC request");
        String type = str(env, "type");
        JsonObject data = env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
        String answer;
        if (type.equals("GetData")) {
            // the hospital system works a job off when it is up; until then the job waits ("Not yet")
            String key = str(data, "key");
            Callable<String> job = hospitalSystemUp ? JOBS.remove(key) : null;
            answer = job != null ? run(job) : JOBS.containsKey(key) ? "Not yet" : "{\"Status\":0,\"Messaage\":\"查無此工作\"}";
        } else {
            Callable<String> job;
            switch (type) {
                case "Booking": job = () -> booking(unit, data); break;
                case "Reading": job = () -> reading(unit, data); break;
                case "Cancel": job = () -> cancel(unit, data); break;
                case "CheckIdentityByIdNos": job = () -> checkIdentity(data); break;
                case "GetPtReport": job = () -> ptReport(data); break;
                default: return Reply.text(200, ZipUtils.gxzip(""));
            }
            answer = UUID.randomUUID().toString();
            JOBS.put(answer, job);
        }
        return Reply.text(200, ZipUtils.gxzip(answer));
    }

    private static String run(Callable<String> job) throws IOException {
        try {
            return job.call();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String status(int status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("Messaage", message);
        // Result is always there (empty when there is nothing): the app's Booking reader requires the key
        o.add("Result", result != null ? result : new com.google.gson.JsonPrimitive(""));
        return o.toString();
    }

    /** Checks ID and birth date; returns the patient, or null with the reason in why[0]. */
    private static String[] identify(String idNo, String birthDate, String[] why) {
        String[] p = patient(idNo);
        if (p == null) why[0] = "查無病患資料";
        else if (!p[1].equals(birthDate)) why[0] = "身分證號與出生日期不符";
        return why[0] == null ? p : null;
    }

    static synchronized String booking(String unit, JsonObject d) throws IOException {
        String idNo = str(d, "IdNo").toUpperCase(), birth = str(d, "BirthDate"), key = str(d, "key");
        if (idNo.isEmpty() || !birth.matches("\\d{8}")) return status(0, "身分證號或出生日期格式錯誤", null);
        Timetables.Slot slot = Timetables.slot(key);
        if (slot == null || Timetables.UNITS.indexOf(unit) + 14 != Integer.parseInt(slot.session.code)) return status(0, "查無此門診時段，請重新查詢門診表", null);
        if (slot.status != 0) return status(0, slot.status == 1 ? "此門診停診" : "此門診已停止掛號", null);
        String[] p = patient(idNo);
        if (p == null) {
            if (str(d, "PatientName").isBlank()) return status(0, "初診病患請填寫姓名", null);
            p = new String[]{idNo, birth, str(d, "PatientName").trim(), "", ""};
            NEW_PATIENTS.put(idNo, p);
        } else if (!p[1].equals(birth)) {
            return status(0, "身分證號與出生日期不符", null);
        }
        List<JsonObject> mine = BOOKINGS.computeIfAbsent(unit + "/" + idNo, k -> new ArrayList<>());
        for (JsonObject b : mine) if (key.equals(str(b, "slotKey"))) return status(0, "您已預約此門診，預約號碼為" + str(b, "VIEW_NO"), null);
        int number = NUMBERS.merge(unit + "/" + key, 1, Integer::sum);
        JsonObject r = new JsonObject();
        r.addProperty("CHART_NO", p[3]);
        r.addProperty("ID_NO", idNo);
        r.addProperty("PT_NAME", p[2]);
        r.addProperty("SEX", p[4]);
        r.addProperty("CLINIC_DATE", slot.date.format(YMD));
        r.addProperty("CLINIC_APN", String.valueOf(slot.session.time + 1));
        r.addProperty("CLINIC_NO", slot.session.roomId);
        r.addProperty("REG_STATUS", "1");
        r.addProperty("DIV_NO", slot.session.deptId);
        r.addProperty("DOCTOR_NO", slot.session.docId);
        r.addProperty("DIV_SHORT_NAME", slot.session.deptName);
        r.addProperty("DOCTOR_NAME", slot.session.docName);
        r.addProperty("CLINIC_NAME", slot.session.deptName);
        r.addProperty("REG_SYMPTOM_DESC", "");
        r.addProperty("VIEW_NO", String.valueOf(number));
        r.addProperty("VIEW_TIME", slot.session.hours);
        r.addProperty("WEEK", String.valueOf(slot.session.weekday));
        mine.add(r);
        JsonObject sent = r.deepCopy();
        r.addProperty("slotKey", key);
        return status(1, "掛號成功", sent);
    }

    private static synchronized String reading(String unit, JsonObject d) {
        String idNo = str(d, "IdNo").toUpperCase();
        String[] why = new String[1];
        if (identify(idNo, str(d, "BirthDate"), why) == null) return status(0, why[0], null);
        JsonArray list = new JsonArray();
        String today = LocalDate.now().format(YMD);
        for (JsonObject b : BOOKINGS.getOrDefault(unit + "/" + idNo, List.of())) {
            if (str(b, "CLINIC_DATE").compareTo(today) < 0) continue;
            JsonObject o = b.deepCopy();
            o.remove("slotKey");
            list.add(o);
        }
        return status(1, list.size() == 0 ? "查無掛號記錄" : "查詢成功", list);
    }

    private static synchronized String cancel(String unit, JsonObject d) {
        String idNo = str(d, "IdNo").toUpperCase();
        String[] why = new String[1];
        if (identify(idNo, str(d, "BirthDate"), why) == null) return status(0, why[0], null);
        List<JsonObject> mine = BOOKINGS.getOrDefault(unit + "/" + idNo, new ArrayList<>());
        for (JsonObject b : mine) {
            if (str(b, "CLINIC_DATE").equals(str(d, "ClinicDate")) && str(b, "CLINIC_APN").equals(str(d, "ClinicApn"))
                    && str(b, "CLINIC_NO").equals(str(d, "ClinicNo")) && str(b, "VIEW_NO").equals(str(d, "ViewNo"))
                    && str(b, "DIV_NO").equals(str(d, "DIV_NO"))) {
                if (str(b, "CLINIC_DATE").compareTo(LocalDate.now().format(YMD)) < 0) return status(0, "此門診已過，無法取消", null);
                mine.remove(b);
                return status(1, "取消掛號成功", null);
            }
        }
        return status(0, "查無此掛號記錄", null);
    }

    private static String checkIdentity(JsonObject d) {
        String idNo = str(d, "idNo").toUpperCase();
        JsonArray list = new JsonArray();
        String[] p = patient(idNo);
        if (p != null && !p[3].isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("ID_NO", p[0]);
            o.addProperty("BIRTH_DATE", p[1]);
            o.addProperty("CHART_NO", p[3]);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Status", "1");
        o.addProperty("Result", list.toString());
        return "<CheckIdentityByIdNoResponse><CheckIdentityByIdNoResult>" + o + "</CheckIdentityByIdNoResult></CheckIdentityByIdNoResponse>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String ptReport(JsonObject d) {
        String chart = str(d, "sChartNo");
        List<String[]> results = chart.isEmpty() ? List.of() : labResults(chart);
        if (results.isEmpty()) return "<GetPtReportResponse><GetPtReportResult>false</GetPtReportResult><XmlString></XmlString></GetPtReportResponse>";
        StringBuilder x = new StringBuilder("<Report ChartNo=\"").append(xml(chart)).append("\">");
        for (String[] r : results) {
            String type = r[4].matches("-?\\d+(\\.\\d+)?") ? "N" : "C";
            x.append("<ItemResult Code=\"").append(xml(r[2])).append("\" DataType=\"").append(type).append("\" ParentCode=\"\">")
                    .append("<Name>").append(xml(r[3])).append("</Name><Value>").append(xml(r[4])).append("</Value>")
                    .append("<Unit>").append(xml(r[5])).append("</Unit><IsNormal>").append(flag(r[4], r[6], r[7])).append("</IsNormal>")
                    .append("<CheckTime>").append(r[1]).append("</CheckTime>");
            // a limit the lab has not set is left out (no danger limits are kept)
            if (!r[7].isEmpty()) x.append("<NormalUpper>").append(r[7]).append("</NormalUpper>");
            if (!r[6].isEmpty()) x.append("<NormalDown>").append(r[6]).append("</NormalDown>");
            x.append("</ItemResult>");
        }
        x.append("</Report>");
        // the report travels as a string inside the answer, escaped once more (a value "<5" arrives as &amp;lt;5)
        return "<GetPtReportResponse><GetPtReportResult>true</GetPtReportResult><XmlString>"
                + xml(x.toString()) + "</XmlString></GetPtReportResponse>";
    }

    // ---- member.example ----

    private static Reply member(Request req) throws IOException {
        if (!req.path.startsWith("/ask/")) return null;
        JsonObject env = envelope(req, req.path.substring(5));
        if (env == null) return Reply.text(400, "bad FHC request");
        String type = str(env, "type");
        JsonObject data = env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
        String answer;
        if (type.startsWith("fm_") && type.endsWith("RF")) {
            answer = refill(type, data);
        } else if (MEMBER_TYPES.containsKey(type)) {
            answer = MEMBER_TYPES.get(type).apply(data);
        } else {
            answer = rfReturn(1, type, "unknown type", null).toString();
        }
        return Reply.text(200, ZipUtils.gxzip(answer));
    }

    private static JsonObject rfReturn(int code, String type, String desc, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("type", type);
        o.addProperty("desc", desc);
        o.add("data", data);
        return o;
    }

    /** One refill (the times-th dispensing) of a refillable prescription, from prescriptions.txt. */
    private static final class Refill {
        int no, times, total, days;
        String idNo, prescriptionNo, dept, doctor, collected, bookedDate, bookedTime;
        LocalDate issued;
    }

    /** prescriptions.txt: ID_NO|prescriptionNo|issue date|dept|doctor|total times|days per time|collected dates (comma list). */
    private static synchronized List<Refill> refills() {
        if (refills == null) {
            refills = new ArrayList<>();
            for (String[] r : rows("prescriptions.txt")) {
                String[] collected = r[7].isBlank() ? new String[0] : r[7].split(",");
                for (int t = 1; t <= Integer.parseInt(r[5]); t++) {
                    Refill f = new Refill();
                    f.no = refills.size() + 1;
                    f.idNo = r[0].toUpperCase();
                    f.prescriptionNo = r[1];
                    f.issued = date(r[2]);
                    f.dept = r[3];
                    f.doctor = r[4];
                    f.total = Integer.parseInt(r[5]);
                    f.days = Integer.parseInt(r[6]);
                    f.times = t;
                    f.collected = t <= collected.length ? date(collected[t - 1]).format(YMD) : null;
                    refills.add(f);
                }
            }
        }
        return refills;
    }

    /** Pick-up window of a refill: the issue day for the first, else the 10 days before the previous supply runs out. */
    private static LocalDate[] window(Refill f) {
        if (f.times == 1) return new LocalDate[]{f.issued, f.issued};
        LocalDate due = f.issued.plusDays((long) (f.times - 1) * f.days);
        return new LocalDate[]{due.minusDays(10), due.minusDays(1)};
    }

    /** The refill's iType: 0 collected, 1 next to collect (bookable), 2 not yet (an earlier one is not collected). */
    private static int type(Refill f) {
        if (f.collected != null) return 0;
        for (Refill g : refills()) {
            if (g.idNo.equals(f.idNo) && g.prescriptionNo.equals(f.prescriptionNo) && g.times < f.times && g.collected == null) return 2;
        }
        return 1;
    }

    private static List<String> bookableDates(Refill f) {
        List<String> dates = new ArrayList<>();
        if (type(f) != 1) return dates;
        LocalDate[] w = window(f);
        LocalDate today = LocalDate.now(TAIPEI);
        for (LocalDate d = w[0].isBefore(today) ? today : w[0]; !d.isAfter(w[1]); d = d.plusDays(1)) dates.add(d.format(YMD));
        return dates;
    }

    private static JsonArray prescriptionList(String[] p) {
        Map<String, JsonObject> byNo = new LinkedHashMap<>();
        for (Refill f : refills()) {
            if (!f.idNo.equals(p[0])) continue;
            JsonObject head = byNo.get(f.prescriptionNo);
            if (head == null) {
                head = new JsonObject();
                head.addProperty("sDeptName", f.dept);
                head.addProperty("sDoctorName", f.doctor);
                head.addProperty("sDate", f.issued.format(YMD));
                head.addProperty("sPrescriptionNo", f.prescriptionNo);
                head.add("data", new JsonArray());
                byNo.put(f.prescriptionNo, head);
            }
            LocalDate[] w = window(f);
            JsonObject i = new JsonObject();
            i.addProperty("no", f.no);
            i.addProperty("sDate", f.issued.format(YMD));
            i.addProperty("sDeptName", f.dept);
            i.addProperty("sDoctorName", f.doctor);
            i.addProperty("isBooking", f.bookedDate != null ? 1 : 0);
            i.addProperty("sBDate", f.bookedDate == null ? "" : f.bookedDate);
            i.addProperty("sBTime", f.bookedTime == null ? "" : f.bookedTime);
            i.addProperty("sPatientID", p[0]);
            i.addProperty("sPrescriptionNo", f.prescriptionNo);
            i.addProperty("iHowManyTimes", f.times);
            i.addProperty("iTotalTimes", f.total);
            i.addProperty("iType", type(f));
            i.addProperty("sGDate", f.collected == null ? "" : f.collected);
            i.addProperty("sName", p[2]);
            i.addProperty("sPatientNo", p[3]);
            i.addProperty("sFHCPatientNo", p[3]);
            i.addProperty("isPrint", 0);
            i.addProperty("sSDate", w[0].format(YMD));
            i.addProperty("sEDate", w[1].format(YMD));
            i.add("aDate", GSON.toJsonTree(bookableDates(f)));
            head.getAsJsonArray("data").add(i);
        }
        JsonArray list = new JsonArray();
        byNo.values().forEach(list::add);
        return list;
    }

    private static synchronized String refill(String type, JsonObject d) {
        String idNo = str(d, "userid").toUpperCase();
        String[] p = patient(idNo);
        JsonObject body = new JsonObject();
        body.addProperty("isValid", 1);
        if (p == null || !p[1].equals(str(d, "birthdate"))) {
            body.addProperty("desc", "身分證號或出生日期錯誤");
            return rfReturn(0, type, "", body).toString();
        }
        String message = "";
        switch (type) {
            case "fm_getRF":
                break;
            case "fm_createRF": {
                Refill f = null;
                for (Refill g : refills()) {
                    if (g.idNo.equals(idNo) && g.prescriptionNo.equals(str(d, "sPrescriptionNo")) && String.valueOf(g.times).equals(str(d, "iHowManyTimes"))) f = g;
                }
                String day = str(d, "sBDate");
                if (f == null || !p[3].equals(str(d, "sPatientNo"))) message = "查無此慢箋";
                else if (f.bookedDate != null) message = "此慢箋已預約";
                else if (!bookableDates(f).contains(day)) message = "此日期不可預約";
                else {
                    f.bookedDate = day;
                    f.bookedTime = str(d, "sBTime");
                    body.addProperty("popupMessage", "已預約" + day.substring(0, 4) + "年" + day.substring(4, 6) + "月" + day.substring(6) + "日領取第" + f.times + "次慢箋");
                }
                break;
            }
            case "fm_cancelRF": {
                Refill f = null;
                for (Refill g : refills()) if (g.idNo.equals(idNo) && String.valueOf(g.no).equals(str(d, "no"))) f = g;
                if (f == null || f.bookedDate == null) message = "此慢箋尚未預約";
                else {
                    body.addProperty("popupMessage", "已取消第" + f.times + "次慢箋的預約");
                    f.bookedDate = f.bookedTime = null;
                }
                break;
            }
            default:
                return rfReturn(1, type, "unknown type", null).toString();
        }
        if (!message.isEmpty()) {
            body.addProperty("desc", message);
            return rfReturn(0, type, "", body).toString();
        }
        JsonArray list = prescriptionList(p);
        JsonObject datas = new JsonObject();
        datas.addProperty("userid", p[0]);
        datas.addProperty("birthdate", p[1]);
        datas.addProperty("name", p[2]);
        datas.addProperty("popupMessage", body.has("popupMessage") ? body.remove("popupMessage").getAsString() : "");
        // fm_getRF sends an empty text when there is nothing (the app then says so); create/cancel always send the list
        if (type.equals("fm_getRF") && list.size() == 0) datas.addProperty("result", "");
        else datas.add("result", list);
        body.addProperty("isValid", 0);
        body.addProperty("desc", "");
        body.add("datas", datas);
        return rfReturn(0, type, "", body).toString();
    }
}
