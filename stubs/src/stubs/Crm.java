// Stand-in for the app's servers (tests and manual runs only): the CRM mobile API (POST https://203.0.113.10/crm/mobileapi,
// https only, form field "command", JSON answers {"code":"0","result":...}). Users, plans, articles, seed messages and lab results
// come from stubs/data (crm_users.txt, crm_plans.txt, crm_articles.txt, crm_messages.txt, patients.txt, labresults.txt);
// tokens and each user's blood sugar / blood pressure / BMI records and messages are kept in memory.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Crm {
    private static final String[] BP = {"bp1H", "bp1L", "hb1", "bp2H", "bp2L", "hb2"};
    private static final String[] BMI = {"ht", "bw", "waist"};
    /** token -> {ID number, device id} */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    /** ID number -> kind (bs, bp, bmi) -> date (yyyy-MM-dd) -> record */
    private static final Map<String, Map<String, TreeMap<String, JsonObject>>> RECORDS = new ConcurrentHashMap<>();
    /** ID number -> top-level messages, newest first, each with its "replies" */
    private static final Map<String, List<JsonObject>> MESSAGES = new ConcurrentHashMap<>();
    private static long lastMessageId;

    private Crm() {
    }

    static void install() {
        StandInServer.route("203.0.113.10", Crm::handle);
    }

    /** A user's records of one kind ("bs", "bp" or "bmi") by yyyy-MM-dd date (copies). */
    public static synchronized Map<String, JsonObject> records(String idNo, String kind) {
        Map<String, JsonObject> copy = new TreeMap<>();
        records(idNo).getOrDefault(kind, new TreeMap<>()).forEach((k, v) -> copy.put(k, v.deepCopy()));
        return copy;
    }

    /** A user's messages, newest first (copies, replies included). */
    public static synchronized List<JsonObject> messages(String idNo) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject m : messageList(idNo)) copy.add(m.deepCopy());
        return copy;
    }

    private static Reply json(String code, JsonElement result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (result != null) o.add("result", result);
        if (message != null) o.addProperty("message", message);
        return Reply.bytes(200, "application/json; charset=UTF-8", o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement result) {
        return json("0", result, null);
    }

    private static Reply fail(String message) {
        return json("1", null, message);
    }

    private static synchronized Reply handle(Request req) {
        if (!req.path.equals("/crm/mobileapi") || !req.method.equals("POST")) return null;
        if (!req.tls) return Reply.text(403, "https only");
        Map<String, String> f = req.form();
        String command = f.getOrDefault("command", "");
        if (command.equals("login")) return login(f);
        String[] session = TOKENS.get(f.getOrDefault("token", ""));
        if (session == null || !session[1].equals(f.get("did"))) return json("9", null, "請重新登入");
        String id = session[0];
        String[] patient = FhcGateway.patient(id);
        switch (command) {
            case "plan": {
                JsonArray list = new JsonArray();
                for (String[] r : FhcGateway.rows("crm_plans.txt")) {
                    if (r[0].equals(id)) list.add(object("clinic_date", r[1], "owner_name", r[2], "plan", r[3]));
                }
                return ok(list);
            }
            case "articleList": {
                JsonArray list = new JsonArray();
                for (String[] r : articles()) {
                    if (r[2].equals(f.get("cate"))) list.add(object("id", r[0], "date", r[1], "cate", r[2], "subject", r[3]));
                }
                return ok(list);
            }
            case "articleLoad":
                for (String[] r : articles()) {
                    if (r[0].equals(f.get("id"))) return ok(object("id", r[0], "date", r[1], "cate", r[2], "context", r[4]));
                }
                return fail("查無此文章");
            case "labOrders": {
                TreeMap<String, String> dates = new TreeMap<>();
                for (String[] r : FhcGateway.labResults(patient[3])) dates.put(r[1].substring(0, 8), r[1]);
                JsonArray list = new JsonArray();
                for (String d : dates.descendingKeySet()) list.add(object("clinic_date", d));
                return ok(list);
            }
            case "labDetail": {
                JsonArray list = new JsonArray();
                for (String[] r : FhcGateway.labResults(patient[3])) {
                    if (!r[1].substring(0, 8).equals(f.get("clinicDate"))) continue;
                    JsonObject o = object("code", r[2], "value", r[4], "isNromal", FhcGateway.flag(r[4], r[6], r[7]));
                    if (!r[6].isEmpty()) o.addProperty("limitLower", Double.parseDouble(r[6]));
                    if (!r[7].isEmpty()) o.addProperty("limitUpper", Double.parseDouble(r[7]));
                    list.add(o);
                }
                return ok(list);
            }
            case "msgList": {
                List<JsonObject> all = messageList(id);
                int page, size;
                try {
                    page = Integer.parseInt(f.get("page"));
                    size = Integer.parseInt(f.get("size"));
                } catch (NumberFormatException e) {
                    return fail("分頁參數錯誤");
                }
                JsonArray list = new JsonArray();
                for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
                return ok(list);
            }
            case "msgInsert": {
                String text = f.getOrDefault("context", "").trim();
                if (text.isEmpty()) return fail("內容不能為空");
                List<JsonObject> list = messageList(id);
                String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                JsonObject m = message(++lastMessageId, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                        html, patient[2], "病患");
                m.add("replies", null);
                list.add(0, m);
                return ok(null);
            }
            case "msgDelete":
                for (JsonObject m : messageList(id)) {
                    if (String.valueOf(m.get("id").getAsLong()).equals(f.get("id"))) {
                        messageList(id).remove(m);
                        return ok(null);
                    }
                }
                return fail("查無此留言");
            case "bs":
            case "bp":
            case "bmi":
                return save(id, command, f);
            case "bsList":
            case "bpList":
            case "bmiList": {
                JsonArray list = new JsonArray();
                records(id).getOrDefault(command.replace("List", ""), new TreeMap<>()).descendingMap().values().forEach(list::add);
                return ok(list);
            }
            case "bsDelete":
            case "bpDelete":
            case "bmiDelete": {
                TreeMap<String, JsonObject> kind = records(id).get(command.replace("Delete", ""));
                return kind != null && kind.remove(f.getOrDefault("date", "")) != null ? ok(null) : fail("查無此日期的紀錄");
            }
            default:
                return fail("unknown command");
        }
    }

    /** uid is the ID number or the chart number, left-padded with '0' to 10 characters. */
    private static Reply login(Map<String, String> f) {
        String uid = f.getOrDefault("uid", ""), password = f.getOrDefault("password", ""), did = f.getOrDefault("did", "");
        for (String[] u : FhcGateway.rows("crm_users.txt")) {
            String[] p = FhcGateway.patient(u[0]);
            if (p == null || !(pad(p[0]).equalsIgnoreCase(uid) || !p[3].isEmpty() && pad(p[3]).equals(uid))) continue;
            if (!u[1].equals(password) || did.isEmpty()) return fail("帳號或密碼錯誤");
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, new String[]{p[0], did});
            return ok(new JsonPrimitive(token));
        }
        return fail("帳號或密碼錯誤");
    }

    private static String pad(String s) {
        return s.length() >= 10 ? s : "0000000000".substring(s.length()) + s;
    }

    /** bs (bs1..bs8 ints, bs1Desc..bs8Desc), bp (bp1H..hb2 ints) or bmi (ht, bw, waist numbers) of one date, merged. */
    private static Reply save(String id, String kind, Map<String, String> f) {
        String date = f.getOrDefault("date", "");
        try {
            LocalDate.parse(date);
        } catch (Exception e) {
            return fail("日期格式錯誤");
        }
        TreeMap<String, JsonObject> dates = records(id).computeIfAbsent(kind, k -> new TreeMap<>());
        JsonObject r = dates.containsKey(date) ? dates.get(date).deepCopy() : object("measure_date", date);
        String[] keys = kind.equals("bs") ? new String[]{"bs1", "bs2", "bs3", "bs4", "bs5", "bs6", "bs7", "bs8"}
                : kind.equals("bp") ? BP : BMI;
        try {
            for (String key : keys) {
                String v = f.get(key);
                if (v == null) continue;
                r.remove(key);
                if (kind.equals("bs")) r.remove(key + "Desc");
                if (v.isBlank()) continue;
                if (kind.equals("bmi")) r.addProperty(key, Double.parseDouble(v));
                else r.addProperty(key, Integer.parseInt(v.trim()));
                if (kind.equals("bs") && f.get(key + "Desc") != null) r.addProperty(key + "Desc", f.get(key + "Desc"));
            }
        } catch (NumberFormatException e) {
            return fail("數值格式錯誤");
        }
        if (r.size() == 1) dates.remove(date);
        else dates.put(date, r);
        return ok(null);
    }

    private static Map<String, TreeMap<String, JsonObject>> records(String id) {
        return RECORDS.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    }

    /** crm_articles.txt: id|yyyy-MM-dd|cate|subject|HTML content, newest first. */
    private static List<String[]> articles() {
        List<String[]> list = FhcGateway.rows("crm_articles.txt");
        list.sort((a, b) -> b[1].compareTo(a[1]));
        return list;
    }

    /** crm_messages.txt: ID_NO|id|reply-to id (0 = a question)|yyyy-MM-dd HH:mm|owner name|owner title|HTML content. */
    private static List<JsonObject> messageList(String id) {
        return MESSAGES.computeIfAbsent(id, k -> {
            List<JsonObject> list = new ArrayList<>();
            Map<String, JsonObject> byId = new TreeMap<>();
            for (String[] r : FhcGateway.rows("crm_messages.txt")) {
                lastMessageId = Math.max(lastMessageId, Long.parseLong(r[1]));
                if (!r[0].equals(k)) continue;
                JsonObject m = message(Long.parseLong(r[1]), r[3], r[6], r[4], r[5]);
                if (r[2].equals("0")) {
                    m.add("replies", new JsonArray());
                    byId.put(r[1], m);
                    list.add(0, m);
                } else {
                    byId.get(r[2]).getAsJsonArray("replies").add(m);
                }
            }
            list.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
            return list;
        });
    }

    private static JsonObject message(long id, String date, String html, String owner, String title) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("date", date);
        m.addProperty("context", html);
        m.addProperty("ownerName", owner);
        m.addProperty("ownerTitle", title);
        return m;
    }

    private static JsonObject object(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }
}
