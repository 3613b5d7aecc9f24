// Stand-in for the member server (member.example, tests and manual runs only): the member module's own request
// types, answered through FhcGateway. Members are kept in memory, seeded from stubs/data/members.txt (sign-ups and
// changes live until the JVM ends); each member's push news comes from stubs/data/member_news.txt.
// Every answer: {"code":0,"type":...,"desc":"","data":{"isValid":0|1,"desc":message,"datas":{...}}}.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class MemberAccounts {
    private static final Map<String, Member> MEMBERS = new LinkedHashMap<>();

    private static final class Member {
        String idNo, birthday, pwd, name, token = "";
        /** {yyyy/MM/dd, title, message, action}. */
        final List<String[]> news = new ArrayList<>();
        int read;
    }

    private MemberAccounts() {
    }

    static void install() {
        synchronized (MemberAccounts.class) {
            if (MEMBERS.isEmpty()) {
                for (String[] r : FhcGateway.rows("members.txt")) add(r[0], r[1], r[2], r[3]);
                for (String[] r : FhcGateway.rows("member_news.txt")) {
                    Member m = MEMBERS.get(r[0]);
                    if (m != null) m.news.add(new String[]{FhcGateway.date(r[1]).toString().replace('-', '/'), r[2], r[3], r[4]});
                }
            }
        }
        type("fm_memberLogin", MemberAccounts::login);
        type("fm_memberVerification", MemberAccounts::verification);
        type("fm_memberForgetPassword", MemberAccounts::forgetPassword);
        type("fm_memberSignUp", MemberAccounts::signUp);
        type("fm_memberUpdate", MemberAccounts::update);
        type("fm_memberPushNewsCount", MemberAccounts::pushNewsCount);
        type("fm_memberPushNewsList", MemberAccounts::pushNewsList);
    }

    /** A member's {birthday, pwd, name, token}, or null when there is none (read-only copy, for tests). */
    public static synchronized Map<String, String> member(String idNo) {
        Member m = MEMBERS.get(idNo);
        if (m == null) return null;
        return Map.of("birthday", m.birthday, "pwd", m.pwd, "name", m.name, "token", m.token);
    }

    /** What a handler decided: refused (isValid 1) with a message, or accepted with the message and datas. */
    private static final class Answer {
        final boolean ok;
        final String desc;
        final JsonObject datas = new JsonObject();

        Answer(boolean ok, String desc) {
            this.ok = ok;
            this.desc = desc;
        }
    }

    private static void type(String type, Function<JsonObject, Answer> handler) {
        FhcGateway.memberType(type, data -> {
            Answer a;
            synchronized (MemberAccounts.class) {
                a = handler.apply(data);
            }
            JsonObject inner = new JsonObject();
            inner.addProperty("isValid", a.ok ? 0 : 1);
            inner.addProperty("desc", a.desc);
            inner.add("datas", a.datas);
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.addProperty("type", type);
            o.addProperty("desc", "");
            o.add("data", inner);
            return o.toString();
        });
    }

    private static Member add(String idNo, String birthday, String pwd, String name) {
        Member m = new Member();
        m.idNo = idNo;
        m.birthday = birthday;
        m.pwd = pwd;
        m.name = name;
        MEMBERS.put(idNo, m);
        return m;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** The member whose ID number, birthday and password all match, else null. */
    private static Member check(JsonObject d) {
        Member m = MEMBERS.get(str(d, "idNo"));
        return m != null && m.birthday.equals(str(d, "birthday")) && m.pwd.equals(str(d, "pwd")) ? m : null;
    }

    private static Answer profile(Member m, String desc) {
        Answer a = new Answer(true, desc);
        a.datas.addProperty("idNo", m.idNo);
        a.datas.addProperty("birthday", m.birthday);
        a.datas.addProperty("name", m.name);
        return a;
    }

    private static Answer login(JsonObject d) {
        if (str(d, "idNo").isEmpty() || str(d, "birthday").isEmpty() || str(d, "pwd").isEmpty()) {
            return new Answer(false, "請輸入身分證字號、出生年月日及密碼。");
        }
        Member m = check(d);
        if (m == null) return new Answer(false, "身分證字號、出生年月日或密碼錯誤。");
        m.token = str(d, "token");
        return profile(m, "登入成功");
    }

    private static Answer verification(JsonObject d) {
        Member m = check(d);
        if (m == null) return new Answer(false, "會員驗證失敗，請重新登入。");
        m.token = str(d, "token");
        return profile(m, "");
    }

    /** The password becomes the birthday (ROC yyyMMdd), which the member then changes on the profile page. */
    private static Answer forgetPassword(JsonObject d) {
        Member m = MEMBERS.get(str(d, "idNo"));
        if (m == null || !m.birthday.equals(str(d, "birthday"))) return new Answer(false, "查無此會員資料，請確認身分證字號及出生年月日。");
        m.pwd = m.birthday;
        return new Answer(true, "密碼已重設為您的出生年月日(民國年月日7碼，例如0850312)，請登入後修改密碼。");
    }

    private static Answer signUp(JsonObject d) {
        String idNo = str(d, "idNo"), birthday = str(d, "birthday"), pwd = str(d, "pwd"), name = str(d, "name");
        if (idNo.isEmpty() || !birthday.matches("\\d{7}") || pwd.isEmpty() || name.isEmpty()) {
            return new Answer(false, "請完整填寫身分證字號、出生年月日、姓名及密碼。");
        }
        if (MEMBERS.containsKey(idNo)) return new Answer(false, "此身分證字號已註冊，請直接登入。");
        return profile(add(idNo, birthday, pwd, name), "註冊成功，請登入。");
    }

    private static Answer update(JsonObject d) {
        Member m = check(d);
        if (m == null) return new Answer(false, "會員驗證失敗，請重新登入。");
        String name = str(d, "name"), newPwd = str(d, "newPwd");
        if (name.isEmpty() || newPwd.isEmpty()) return new Answer(false, "姓名及密碼不可空白。");
        m.name = name;
        m.pwd = newPwd;
        return profile(m, "會員資料已更新。");
    }

    private static Answer pushNewsCount(JsonObject d) {
        Member m = check(d);
        if (m == null) return new Answer(false, "會員驗證失敗，請重新登入。");
        Answer a = new Answer(true, "");
        a.datas.addProperty("count", m.news.size() - m.read);
        return a;
    }

    /** Newest first; the member has then read them all. */
    private static Answer pushNewsList(JsonObject d) {
        Member m = check(d);
        if (m == null) return new Answer(false, "會員驗證失敗，請重新登入。");
        List<String[]> news = new ArrayList<>(m.news);
        news.sort((a, b) -> b[0].compareTo(a[0]));
        JsonArray result = new JsonArray();
        for (String[] n : news) {
            JsonObject item = new JsonObject();
            item.addProperty("date", n[0]);
            item.addProperty("title", n[1]);
            item.addProperty("message", n[2]);
            item.addProperty("action", n[3]);
            result.add(item);
        }
        m.read = m.news.size();
        Answer a = new Answer(true, "");
        a.datas.add("result", result);
        return a;
    }
}
