// Replacement server for the app's real server, which cannot be had: start-up and account endpoints
// (device look-up, service notice, app version, login, sign-up, push token, employee/office look-ups).
package server;

import java.util.*;
import server.Store.*;

public final class AccountApi {
    /** deviceType -> {appVersion, downloadURL} */
    static final Map<String, String[]> versions = new HashMap<>();
    /** companyID or "*" -> {text, startDate, endDate}: the blocking service notice */
    static final Map<String, String[]> svc = new LinkedHashMap<>();

    public static void register(StubServer s) {
        versions.clear(); svc.clear();
        for (String[] r : Seed.rows("appver")) versions.put(r[0], new String[]{r[1], r[2]});
        for (String[] r : Seed.rows("svcnotice")) svc.put(r[0], new String[]{r[1], r[2], r[3]});

        s.on("apiWeek52_GetUserInfoByUDID", r -> {
            User u = Store.userByUuid(r.f("udid"));
            return info(u, true, u == null ? "등록되지 않은 기기입니다." : "정상적으로 처리하였습니다.");
        });
        s.on("apiServiceNotice", r -> {
            List<J> out = new ArrayList<>();
            String today = U.today();
            for (Map.Entry<String, String[]> e : svc.entrySet()) {
                String[] n = e.getValue();
                if ((e.getKey().equals("*") || e.getKey().equals(r.f("companyID"))) && n[1].compareTo(today) <= 0 && today.compareTo(n[2]) <= 0)
                    out.add(new J().put("NT_DESC", n[0]).put("START_DATE", n[1]).put("END_DATE", n[2]));
            }
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiWeek52_CheckAppVersion", r -> {
            String[] v = versions.get(r.f("deviceType"));
            if (v == null) return J.nok("지원하지 않는 기기 유형입니다.").put("AppVersion", "").put("DownloadURL", "");
            return J.ok("정상적으로 처리하였습니다.").put("AppVersion", v[0]).put("DownloadURL", v[1]);
        });
        s.on("apiWeek52_Login", r -> {
            User u = Store.userByLogin(r.f("userID"));
            if (u == null || !u.pw.equals(r.f("userPasswd"))) return info(null, false, "아이디(전화번호) 또는 비밀번호가 일치하지 않습니다.");
            Store.setUuid(u, r.f("uuid"));
            return info(u, false, u.name + "님 환영합니다.");
        });
        s.on("apiWeek52_CheckCommuteHist", r -> {
            User u = Store.userByLogin(r.f("userID"));
            Day open = null;
            if (u != null) for (Day d : Store.days.values())
                if (d.hp.equals(u.hp) && !d.start.equals("-") && d.end.equals("-") && !d.due().isAfter(U.now())
                        && (open == null || d.date.compareTo(open.date) > 0)) open = d;
            if (open == null) return J.nok("마감할 출근 기록이 없습니다.").putAll("EmpHP", u == null ? "" : u.hp, "WorkTypeCode", "",
                    "WorkStateCode", "", "WorkDT", "", "WorkEndTime", "", "WorkOutSiteID", "", "WorkLatitude", "", "WorkLongitude", "");
            return J.ok("퇴근 기록이 없는 근무일(" + open.date + ")이 있어 퇴근 처리합니다.").putAll("EmpHP", u.hp, "WorkTypeCode", open.type,
                    "WorkStateCode", open.state, "WorkDT", open.date, "WorkEndTime", U.hm(open.due()), "WorkOutSiteID", open.site,
                    "WorkLatitude", open.lat, "WorkLongitude", open.lng);
        });
        s.on("apiWeek52_CheckDupUser", r -> {
            String g = r.f("checkGubun"), v = r.f("checkValue");
            boolean phone = g.equals("P");
            if (!phone && !g.equals("U")) return J.nok("잘못된 확인 구분입니다.");
            String what = phone ? "전화번호" : "아이디";
            if (v.trim().isEmpty()) return J.nok(what + "를 입력해 주세요.");
            boolean taken = false;
            for (User u : Store.users.values()) taken |= (phone ? u.hp : u.id).equals(v);
            return taken ? J.nok("이미 등록된 " + what + "입니다.") : J.ok("사용 가능한 " + what + "입니다.");
        });
        s.on("apiWeek52_GetCompanyList", r -> {
            List<J> out = new ArrayList<>();
            for (Company c : Store.companies.values()) out.add(new J().put("CODE_ID", c.id).put("CODE_NM", c.name));
            return J.arr(out);
        });
        s.on("apiWeek52_GetOfficeList", r -> J.arr(offices(r.f("companyID"))));
        s.on("apiWeek52_NewUser", r -> {
            String id = r.f("userID"), hp = r.f("userHP"), c = r.f("companyID"), o = r.f("officeCode");
            if (id.isEmpty() || r.f("userPasswd").isEmpty() || hp.isEmpty() || r.f("userName").isEmpty())
                return J.nok("아이디, 비밀번호, 이름, 전화번호를 모두 입력해 주세요.");
            Office office = Store.offices.get(o);
            if (office == null || !office.company.equals(c)) return J.nok("회사와 근무지를 선택해 주세요.");
            for (User u : Store.users.values()) {
                if (u.id.equals(id)) return J.nok("이미 등록된 아이디입니다.");
                if (u.hp.equals(hp)) return J.nok("이미 등록된 전화번호입니다.");
            }
            User u = Store.newUser(id, r.f("userPasswd"), r.f("userName"), hp, c, o);
            u.deviceType = r.f("userDeviceType");
            Store.setUuid(u, r.f("uuid"));
            return J.ok("회원가입이 완료되었습니다. 로그인해 주세요.");
        });
        s.on("apiSetUDID", r -> {
            User u = Store.user(r.f("phoneNum"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (r.f("token").isEmpty()) return J.nok("푸시 토큰이 없어 등록하지 못했습니다.");
            u.token = r.f("token");
            return J.ok("푸시 알림이 등록되었습니다.");
        });
        s.on("apiWeek52_GetEMP", r -> {
            User u = Store.user(r.f("userHP"));
            return new J().putAll("ResultCode", u == null ? "NOK" : "OK", "empName", u == null ? "" : u.name,
                    "officeCode", u == null ? "" : u.office, "companyID", u == null ? "" : u.company);
        });
        s.on("apiEmpList", r -> {
            List<J> out = new ArrayList<>();
            for (User u : Store.users.values())
                if (u.company.equals(r.f("companyID")) && u.office.equals(r.f("officeCode"))) out.add(new J().put("EMP_NM", u.name).put("EMP_HP", u.hp));
            return J.arr(out);
        });
        s.on("apiWeek52_OfficeList", r -> {
            User u = null;
            for (User x : Store.users.values()) if (x.authToken.equals(r.f("deviceAuthID"))) u = x;
            if (u == null) return J.nok("등록되지 않은 기기 인증번호입니다.").put("CompanyID", "").put("OfficeList", new ArrayList<J>());
            return J.ok("정상적으로 처리하였습니다.").put("CompanyID", u.company).put("OfficeList", offices(u.company));
        });

        s.admin("serviceNotice", r -> {
            String c = r.f("companyID").isEmpty() ? "*" : r.f("companyID");
            if (r.f("text").isEmpty()) { svc.remove(c); return J.ok("service notice cleared for " + c); }
            String start = r.f("start").isEmpty() ? U.today() : r.f("start");
            svc.put(c, new String[]{r.f("text"), start, r.f("end").isEmpty() ? start : r.f("end")});
            return J.ok("service notice set for " + c);
        });
        s.admin("appVersion", r -> {
            String dt = r.f("deviceType").isEmpty() ? "10001" : r.f("deviceType");
            String[] old = versions.get(dt);
            versions.put(dt, new String[]{r.f("version"), r.has("url") ? r.f("url") : old == null ? "" : old[1]});
            return J.ok("app version of " + dt + " = " + r.f("version"));
        });
        s.admin("authGu", r -> {
            User u = Store.userByLogin(r.f("userID"));
            if (u == null) return J.nok("no user " + r.f("userID"));
            u.authGu = r.f("value");
            return J.ok(u.id + " AuthGu = " + u.authGu);
        });
        s.admin("user", r -> {
            User u = Store.userByLogin(r.f("userID"));
            return u == null ? J.nok("no user " + r.f("userID")) : J.ok(u.id).putAll("token", u.token, "uuid", u.uuid);
        });
    }

    static List<J> offices(String company) {
        List<J> out = new ArrayList<>();
        for (Office o : Store.offices.values()) if (o.company.equals(company)) out.add(new J().put("CODE_ID", o.id).put("CODE_NM", o.name));
        return out;
    }

    /** Login / GetUserInfoByUDID reply; every key present, "" when there is no user. */
    static J info(User u, boolean withLogin, String reason) {
        J j = u == null ? J.nok(reason) : J.ok(reason);
        if (withLogin) j.put("UserID", u == null ? "" : u.id).put("UserPasswd", u == null ? "" : u.pw);
        if (u == null) {
            for (String k : new String[]{"UserName", "UserHP", "CompanyName", "CompanyID", "OfficeName", "OfficeCode", "AuthGu",
                    "ScheduleGu", "DeviceType", "IsPushToken", "DeviceAuthToken", "PrivateGu"}) j.put(k, "");
            return j;
        }
        return j.putAll("UserName", u.name, "UserHP", u.hp, "CompanyName", Store.companyName(u.company), "CompanyID", u.company,
                "OfficeName", Store.officeName(u.office), "OfficeCode", u.office, "AuthGu", u.authGu, "ScheduleGu", u.scheduleGu,
                "DeviceType", u.deviceType, "IsPushToken", u.token.isEmpty() ? "N" : "Y", "DeviceAuthToken", u.authToken,
                "PrivateGu", u.privateGu);
    }
}
