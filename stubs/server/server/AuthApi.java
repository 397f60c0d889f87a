// Replacement server for the app's real server, which cannot be had: work records and duty authorisations
// (daily work list, change requests, request list and detail, approve / reject / withdraw, "other" inquiries,
// rest-time list) and the push message to one user.
package server;

import java.time.LocalDate;
import java.util.*;
import server.Store.*;

public final class AuthApi {
    public static void register(StubServer s) {
        for (String t : new String[]{"26001", "26002", "26003", "26004", "26006", "26008", "26009"})
            Store.appliers.put(t, a -> apply(a, Store.dayIds.get(a.swgID)));

        s.on("apiWeek52_UserWorkList", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate[] period = U.period(r);
            LocalDate from = period[0], to = period[1];
            List<J> out = new ArrayList<>();
            for (LocalDate x = from; u != null && x != null && to != null && !x.isAfter(to); x = x.plusDays(1)) {
                Day d = Store.day(u, x);
                if (d != null) out.add(workRow(d, x));
            }
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiWeek52_AuthChangeCommute", r -> {
            User u = Store.user(r.f("empHP"));
            Day d = HomeApi.dayFor(u, r);
            String g = r.f("scheduleGubun"), type = g.equals("P") ? "26001" : g.equals("W") ? "26002" : null, st = r.f("startTime"), et = r.f("endTime");
            if (type == null) return J.nok("변경 구분이 올바르지 않습니다.");
            String err = HomeApi.check(u, d, r, type);
            if (err == null && (!U.isTime(st) || !U.isTime(et) || st.equals(et))) err = "시작/종료시간이 올바르지 않습니다.";
            if (err != null) return J.nok(err);
            String was = type.equals("26001") ? d.planStart : d.start;
            Store.addAuth(u, d, type, was.equals("-") ? "R" : "C", r.f("authReqReason"), "date", d.date, "start", st, "end", et);
            return J.ok(Store.codeName(type) + "(" + U.fmt(st) + "~" + U.fmt(et) + ") 승인요청이 등록되었습니다.");
        });
        s.on("apiWeek52_AuthEtc", r -> {
            User u = Store.user(r.f("empHP"));
            String text = r.f("authReqReason").replace("\\r\\n", "\n");
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (text.trim().isEmpty()) return J.nok("요청사항을 입력해 주세요.");
            Store.addAuth(u, null, "26008", "R", text);
            return J.ok("기타 문의가 등록되었습니다.");
        });
        s.on("apiWeek52_UserDutyAuthList", r -> {
            String hp = r.f("empHP"), state = r.f("authState"), from = r.f("fromDate"), to = r.f("toDate");
            List<J> out = new ArrayList<>();
            for (Auth a : Store.auths.values()) {
                User u = Store.user(a.hp);
                if (u == null || (hp.isEmpty() ? !u.office.equals(r.f("officeCode")) : !a.hp.equals(hp))) continue;
                if (!state.equals("00000") && !a.state.equals(state)) continue;
                if (a.reqDate.compareTo(from) < 0 || a.reqDate.compareTo(to) > 0) continue;
                out.add(0, new J().putAll("authID", a.id, "authReqDT", a.reqDate, "empHP", a.hp, "empName", u.name, "authReqTime", a.reqTime,
                        "authTypeName", Store.codeName(a.type), "authType", a.type, "authGu", a.gu, "idSWG", a.swgID,
                        "authState", a.state, "authStateName", Store.codeName(a.state)));
            }
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiWeek52_UserDutyAuthDetail", r -> {
            Auth a = Store.auths.get(r.f("authID"));
            if (a == null) return StubServer.NONE;
            Day d = Store.dayIds.get(a.swgID);
            List<J> out = new ArrayList<>();
            if (a.gu.equals("C") && (d != null || Store.csites.containsKey(a.v("site")))) out.add(detail(a, d, false).put("GUBUN", "B").put("AUTH_REQ", "-"));
            out.add(detail(a, d, true).put("GUBUN", "A").put("AUTH_REQ", a.reason));
            return J.arr(out);
        });
        s.on("apiWeek52_UserDutyAuthAction", r -> {
            Auth a = Store.auths.get(r.f("authID"));
            String flag = r.f("authFlag");
            if (a == null) return J.nok("승인요청 내역을 찾을 수 없습니다.");
            if (!a.state.equals("24001")) return J.nok("이미 처리된 승인요청입니다. (" + Store.codeName(a.state) + ")");
            if (!flag.equals("Y") && !flag.equals("N")) return J.nok("승인 구분이 올바르지 않습니다.");
            a.state = flag.equals("Y") ? "24002" : "24003";
            if (flag.equals("Y") && Store.appliers.containsKey(a.type)) Store.appliers.get(a.type).accept(a);
            return J.ok(Store.codeName(a.type) + " 승인요청을 " + (flag.equals("Y") ? "승인" : "반려") + "하였습니다.");
        });
        s.on("apiWeek52_UserDutyAuthDelete", r -> {
            Auth a = Store.auths.get(r.f("authID"));
            if (a == null) return J.nok("승인요청 내역을 찾을 수 없습니다.");
            if (!a.state.equals("24001")) return J.nok("처리된 승인요청은 삭제할 수 없습니다.");
            Store.auths.remove(a.id);
            return J.ok("승인요청을 삭제하였습니다.");
        });
        s.on("apiWeek52_RegPushMessage", r -> {
            User u = Store.user(r.f("empID"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            Store.addMsg(u.hp, "승인요청 처리결과", r.f("pushMessage"));
            return J.ok("알림을 보냈습니다.");
        });
        s.on("apiWeek52_UserAuthRestTimeList", r -> {
            List<J> out = new ArrayList<>();
            for (Auth a : Store.auths.values())
                if (a.type.equals("26006") && a.hp.equals(r.f("empID")) && a.v("date").equals(r.f("restDT"))) {
                    int m = mins(a.v("start"), a.v("end"));
                    out.add(new J().putAll("REST_TIME_FROM", a.v("start"), "REST_TIME_TO", a.v("end"), "REST_TIME_HOUR", U.h(m),
                            "REST_TIME_MIN", U.m(m), "AUTH_STATE", a.state));
                }
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
    }

    /** Puts the requested values of a request of this area's types into a day record. */
    static void apply(Auth a, Day d) {
        if (d == null) return;
        switch (a.type) {
            case "26001": d.planStart = a.v("start"); d.planEnd = a.v("end"); break;
            case "26003": d.deemed = true; // and its times, as a commute correction
            case "26002": d.start = a.v("start"); d.end = a.v("end"); break;
            case "26004":
                d.overSD = a.v("startDate"); d.overST = a.v("start"); d.overED = a.v("endDate"); d.overET = a.v("end");
                if ("25001".equals(d.state)) d.state = "25002";
                break;
            case "26009":
                d.nightSD = a.v("startDate"); d.nightST = a.v("startTime"); d.nightED = a.v("endDate"); d.nightET = a.v("endTime");
                if ("25001".equals(d.state)) d.state = "25003";
                break;
            case "26006": d.rest += mins(a.v("start"), a.v("end")); break;
        }
    }

    static int mins(String st, String et) { int[] iv = Day.iv(st, et); return iv == null ? 0 : iv[1] - iv[0]; }

    static J workRow(Day d, LocalDate x) {
        return new J().putAll("commuteID", d.id, "workYYMM", d.date.substring(0, 6), "weekNum", U.weekNum(x), "weekDay", U.weekDay(x),
                "weekDayName", U.dayName(x), "workDate", d.date, "workState", d.state, "holidayCode", d.holCode,
                "workTypeName", Store.codeName(d.type), "workStateName", Store.codeName(d.state), "holidayName", d.holName,
                "planStartTime", d.planStart, "planEndTime", d.planEnd, "planTimeHour", U.h(d.plan()), "planTimeMin", U.m(d.plan()),
                "workStartTime", d.start, "workEndTime", d.end, "workTimeHour", U.h(d.gross()), "workTimeMin", U.m(d.gross()),
                "mealTimeHour", U.h(d.meal()), "mealTimeMin", U.m(d.meal()), "restTimeHour", U.h(d.rest), "restTimeMin", U.m(d.rest),
                "overStartDT", d.overSD, "overStartTime", d.overST, "overEndDT", d.overED, "overEndTime", d.overET,
                "overTimeHour", U.h(d.over()), "overTimeMin", U.m(d.over()), "restOverTimeHour", U.h(d.restOver), "restOverTimeMin", U.m(d.restOver),
                "nightShiftStartDT", d.nightSD, "nightShiftStartTime", d.nightST, "nightShiftEndDT", d.nightED, "nightShiftEndTime", d.nightET,
                "nightShiftTimeHour", U.h(d.night()), "nightShiftTimeMin", U.m(d.night()),
                "restNightShiftTimeHour", U.h(d.restNight), "restNightShiftTimeMin", U.m(d.restNight),
                "realWorkTimeHour", U.h(d.real()), "realWorkTimeMin", U.m(d.real()));
    }

    /** The detail row of a request: the record's current values, or (asked) the requested ones applied to a copy. */
    static J detail(Auth a, Day d, boolean asked) {
        Day t = new Day();
        if (d != null) {
            t.date = d.date; t.sched = d.sched; t.planStart = d.planStart; t.planEnd = d.planEnd; t.start = d.start; t.end = d.end;
            t.overSD = d.overSD; t.overST = d.overST; t.overED = d.overED; t.overET = d.overET;
            t.nightSD = d.nightSD; t.nightST = d.nightST; t.nightED = d.nightED; t.nightET = d.nightET; t.restOver = d.restOver; t.restNight = d.restNight;
        }
        if (asked) apply(a, t);
        String date = a.v("date").equals("-") ? (d == null ? "-" : d.date) : a.v("date");
        switch (a.type) {
            case "26001": return new J().putAll("TM_DATE", date, "PLAN_ST_TIME", t.planStart, "PLAN_ED_TIME", t.planEnd,
                    "PLAN_TIME_HOUR", U.h(t.plan()), "PLAN_TIME_MIN", U.m(t.plan()));
            case "26002": case "26003": return new J().putAll("TM_DATE", date, "WORK_ST_TIME", t.start, "WORK_ED_TIME", t.end,
                    "WORK_TIME_HOUR", U.h(t.gross()), "WORK_TIME_MIN", U.m(t.gross()));
            case "26004": return new J().putAll("TM_DATE", date, "OVERTIME_ST_TIME", t.overST, "OVERTIME_ED_TIME", t.overET,
                    "OVERTIME_TIME_HOUR", U.h(t.over()), "OVERTIME_TIME_MIN", U.m(t.over()));
            case "26009": return new J().putAll("NIGHT_SHIFT_ST_DATE", t.nightSD, "NIGHT_SHIFT_ST_TIME", t.nightST, "NIGHT_SHIFT_ED_DATE", t.nightED,
                    "NIGHT_SHIFT_ED_TIME", t.nightET, "NIGHT_SHIFT_HOUR", U.h(t.night()), "NIGHT_SHIFT_MIN", U.m(t.night()));
            case "26005": return new J().putAll("TM_DATE", date, "HOLIDAY_NM", asked ? Store.codeName(a.v("code")) : d == null ? "-" : d.holName);
            case "26006": return new J().putAll("REST_DT", date, "REST_TIME_FROM", a.v("start"), "REST_TIME_TO", a.v("end"),
                    "REST_TIME_HOUR", U.h(mins(a.v("start"), a.v("end"))), "REST_TIME_MIN", U.m(mins(a.v("start"), a.v("end"))));
            case "26007": { CSite c = asked ? null : Store.csites.get(a.v("site"));
                return c != null ? new J().putAll("SITE_NM", c.name, "LATITUDE", c.lat, "LONGITUDE", c.lng, "AREA_NM", Store.codeName(c.area), "SITE_ADDR", c.addr)
                        : new J().putAll("SITE_NM", a.v("name"), "LATITUDE", a.v("lat"), "LONGITUDE", a.v("lng"),
                        "AREA_NM", Store.codeName(a.v("area")), "SITE_ADDR", a.v("addr")); }
            default: return new J();
        }
    }
}
