// Replacement server for the app's real server, which cannot be had: leave endpoints (leave calendar,
// leave requests of type 26005 and their approval, annual-leave balance) and the password change.
// A leave request keeps its requested values in Auth.v: "date" (yyyyMMdd) and "code" (leave code, list 22000).
package server;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.*;
import server.Store.*;

public final class HolidayApi {
    /** Leave code -> days of annual leave it uses; codes whose whole day is off. */
    static final Map<String, Double> annual = new HashMap<>();
    static final Set<String> wholeDay = new HashSet<>();

    public static void register(StubServer s) {
        annual.clear(); wholeDay.clear();
        for (String[] r : Seed.rows("leave")) {
            annual.put(r[0], Double.parseDouble(r[1]));
            if (r[2].equals("Y")) wholeDay.add(r[0]);
        }
        Store.appliers.put("26005", HolidayApi::apply);

        s.on("apiWeek52_UserHolidayList", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate first = U.date(r.f("yyyyMM") + "01");
            if (u == null || first == null || Store.sched(u) == null) return StubServer.NONE;
            LocalDate from = first.minusDays(first.getDayOfWeek().getValue() % 7), last = first.plusMonths(1).minusDays(1);
            List<J> out = new ArrayList<>();
            for (LocalDate x = from; !x.isAfter(last) || U.weekDay(x) != 1; x = x.plusDays(1)) {
                Day d = Store.day(u, x);
                Auth a = pending(d);
                out.add(new J().putAll("swgID", d.id, "companyID", u.company, "tmDate", d.date, "workTypeCode", d.type,
                        "workStateCode", d.state, "holidayCode", d.holCode, "holidayName", d.holName,
                        "authID", a == null ? "-" : a.id, "authHolidayCode", a == null ? "-" : a.v("code"),
                        "authHolidayName", a == null ? "-" : Store.codeName(a.v("code")), "authHolidayDesc", a == null ? "" : a.reason,
                        "weekNum", ChronoUnit.DAYS.between(from, x) / 7 + 1, "weekDay", U.weekDay(x)));
            }
            return J.arr(out);
        });
        s.on("apiWeek52_AuthHoliday", r -> {
            User u = Store.user(r.f("empHP"));
            Day d = Store.dayIds.get(r.f("idCommuteHist"));
            if (d == null || u == null || !d.hp.equals(u.hp)) d = Store.day(u, r.f("holidayDate"));
            String code = r.f("holidayType"), err = u == null ? "등록되지 않은 사용자입니다." : d == null ? "근무스케쥴 정보가 존재하지 않습니다." : check(u, code, r.f("authReqReason"));
            if (err == null && d.date.compareTo(U.today()) < 0) err = "지난 날짜는 휴가 신청이 불가능 합니다.";
            if (err == null && !d.holCode.equals("-")) err = "해당 일자는 이미 휴가(" + d.holName + ")로 설정되어 있습니다.";
            if (err == null && pending(d) != null) err = "이미 승인 대기중인 휴가 요청이 있습니다.";
            if (err == null && !HomeApi.DUTY.contains(d.state)) err = "근무일이 아닌 날(" + Store.codeName(d.state) + ")은 휴가를 신청할 수 없습니다.";
            if (err != null) return J.nok(err);
            Store.addAuth(u, d, "26005", "R", r.f("authReqReason"), "date", d.date, "code", code);
            return J.ok(U.date(d.date) + " " + Store.codeName(code) + " 승인요청이 등록되었습니다.");
        });
        s.on("apiWeek52_UserDutyAuthUpdate", r -> {
            Auth a = Store.auths.get(r.f("authID"));
            if (a == null || !a.type.equals("26005") || !a.v("date").equals(r.f("tmDate"))) return J.nok("휴가 신청 내역을 찾을 수 없습니다.");
            if (!a.state.equals("24001")) return J.nok("승인 대기중인 요청만 변경할 수 있습니다.");
            String err = check(Store.user(a.hp), r.f("holidayCode"), r.f("authReq"));
            if (err != null) return J.nok(err);
            a.v.put("code", r.f("holidayCode"));
            a.reason = r.f("authReq");
            return J.ok(U.date(a.v("date")) + " " + Store.codeName(a.v("code")) + " 신청 내용이 변경되었습니다.");
        });
        s.on("apiWeek52_DeleteCommuteHist", r -> {
            Day d = Store.dayIds.get(r.f("swgID"));
            if (d == null || !d.hp.equals(r.f("empHP")) || !d.date.equals(r.f("tmDate"))) return J.nok("근무 정보를 찾을 수 없습니다.");
            if (d.holCode.equals("-")) return J.nok("해당 일자는 휴가로 설정되지 않아 삭제할 수 없습니다.");
            if (d.date.compareTo(U.today()) < 0) return J.nok("지난 날짜는 휴가 삭제가 불가능 합니다.");
            String name = d.holName;
            d.holCode = "-"; d.holName = "-";
            if (d.state.equals("25005")) d.state = "25001";
            Store.auths.values().removeIf(a -> a.type.equals("26005") && a.state.equals("24002") && a.swgID.equals(d.id));
            return J.ok(U.date(d.date) + " " + name + " 휴가가 취소되었습니다.");
        });
        s.on("apiWeek52_UserAuthHolidayList", r -> {
            List<J> out = new ArrayList<>();
            for (Auth a : Store.auths.values())
                if (a.hp.equals(r.f("empHP")) && a.type.equals("26005") && a.v("date").startsWith(r.f("year")))
                    out.add(0, new J().putAll("authID", a.id, "authReqDT", a.reqDate, "authReqTime", a.reqTime, "holidayDT", a.v("date"),
                            "holidayName", Store.codeName(a.v("code")), "idSWG", a.swgID, "authState", a.state, "authStateName", Store.codeName(a.state)));
            return J.arr(out);
        });
        s.on("apiWeek52_UserHolidayAnnualLeaveList", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate jan = U.date(r.f("year") + "0101"), join = u == null ? null : U.date(u.joinDate);
            if (jan == null || join == null) return StubServer.NONE;
            LocalDate today = U.date(U.today()), ref = today.isBefore(jan) ? jan : today.getYear() > jan.getYear() ? jan.withDayOfYear(jan.lengthOfYear()) : today;
            Period p = ref.isBefore(join) ? Period.ZERO : Period.between(join, ref);
            int over = p.getYears() < 1 ? 0 : Math.min(25, 15 + (p.getYears() - 1) / 2), under = p.getYears() < 1 ? (int) p.toTotalMonths() : 0;
            double used = 0;
            Map<String, Double> months = new TreeMap<>();
            for (Day d : Store.days.values())
                if (d.hp.equals(u.hp) && d.date.startsWith(r.f("year")) && annual.getOrDefault(d.holCode, 0.0) > 0) {
                    used += annual.get(d.holCode);
                    months.merge(d.date.substring(0, 6), annual.get(d.holCode), Double::sum);
                }
            List<J> data = new ArrayList<>();
            for (Map.Entry<String, Double> e : months.entrySet()) data.add(new J().putAll("TM_YYMM", e.getKey(), "ANNUAL_CNT", n(e.getValue())));
            return new J().putAll("EMP_JOINDT", u.joinDate, "WORK_DAY", ref.isBefore(join) ? 0 : ChronoUnit.DAYS.between(join, ref) + 1,
                    "WORK_YEAR", p.getYears(), "ANNUAL_OVER_YEAR", over, "ANNUAL_UNDER_YEAR", under, "ADJUST_DAY", 0,
                    "TOT_ANNUAL_CNT", over + under, "AVAIL_ANNUAL_CNT", n(over + under - used), "USE_ANNUAL_CNT", n(used),
                    "ROW_CNT", data.size(), "DATA", data);
        });
        s.on("apiWeek52_ChangePasswd", r -> {
            User u = Store.userByLogin(r.f("userID"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (r.f("userPasswd").isEmpty()) return J.nok("새 비밀번호를 입력해 주세요.");
            u.pw = r.f("userPasswd");
            return J.ok("비밀번호가 변경되었습니다. 다음 로그인부터 새 비밀번호를 사용하세요.");
        });
        s.admin("joinDate", r -> {
            User u = Store.userByLogin(r.f("userID"));
            if (u == null || !U.isDate(r.f("value"))) return J.nok("no user " + r.f("userID") + " or no date yyyyMMdd");
            u.joinDate = r.f("value");
            return J.ok(u.id + " joined " + u.joinDate);
        });
    }

    /** Approving a leave request puts the leave on the day's record. */
    static void apply(Auth a) {
        Day d = Store.dayIds.get(a.swgID);
        if (d == null) return;
        d.holCode = a.v("code");
        d.holName = Store.codeName(d.holCode);
        if (wholeDay.contains(d.holCode) && d.state.equals("25001")) d.state = "25005";
    }

    /** The pending leave request of the record, or null. */
    static Auth pending(Day d) {
        for (Auth a : Store.auths.values()) if (a.type.equals("26005") && a.state.equals("24001") && a.swgID.equals(d.id)) return a;
        return null;
    }

    static String check(User u, String code, String reason) {
        boolean known = false;
        for (Code c : Store.codes(u == null ? "" : u.company, "22000")) known |= c.id.equals(code);
        if (!known) return "휴가를 선택하세요";
        if (reason.trim().isEmpty()) return "요청사항을 입력해 주세요.";
        return null;
    }

    /** Days as the app shows them: "1", "0.5". */
    static String n(double x) { return x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(x); }
}
