// Replacement server for the app's real server, which cannot be had: home screen endpoints
// (work state, clock in/out, commute sites, flexible plan, overtime / night-shift / considered-work
// requests, approver notification, popup notices, location consent and the consent page).
package server;

import java.time.LocalDate;
import java.util.*;
import server.Store.*;

public final class HomeApi {
    /** Work states whose day has a clock-in/out button. */
    static final List<String> DUTY = Arrays.asList("25001", "25007", "25008");
    static final String[] STATE_KEYS = {"idCommuteHist", "workYYMM", "weekNum", "workPeriod", "workDate", "workType", "workState",
            "workTypeName", "workStateName", "holidayName", "weekDay", "weekDayName", "planStartTime", "planEndTime", "workStartTime",
            "workEndTime", "overTimeStartDate", "overTimeStartTime", "overTimeEndDate", "overTimeEndTime", "overTimeHour",
            "nightShiftStartDate", "nightShiftStartTime", "nightShiftEndDate", "nightShiftEndTime", "nightShiftHour", "availOverTime",
            "availWorkTime", "avgWorkTime", "flexPlanID", "avgWorkTimeHour", "avgWorkTimeMin", "weekWorkTimeHour", "weekWorkTimeMin",
            "weekWorkTime", "weekOverTimeHour", "weekOverTimeMin", "weekOverTime", "rowCnt"};

    public static void register(StubServer s) {
        s.on("apiWeek52_UserWorkState", r -> workState(Store.user(r.f("empID"))));
        s.on("apiWeek52_CheckCommuteTime", r -> {
            User u = Store.userByLogin(r.f("userID"));
            Day d = u == null ? null : current(u);
            if (d == null) return J.nok("근무스케쥴 정보가 존재하지 않습니다.");
            String refusal = clockInRefusal(d);
            if (refusal != null) return J.nok(refusal);
            if (!d.state.equals("25008") && !U.now().isBefore(U.at(d.date, "0000").plusMinutes(d.planIv()[1])))
                return J.nok("계획된 퇴근시간(" + U.fmt(d.planEnd) + ")이 지나 출근할 수 없습니다.");
            return J.ok(U.hhmm());
        });
        s.on("apiWeek52_Commute", r -> {
            User u = Store.user(r.f("empHP"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            String date = r.f("workDate"), time = r.f("workTime"), site = r.f("workSite").isEmpty() ? "-" : r.f("workSite");
            if (!U.isDate(date) || !U.isTime(time)) return J.nok("근무일자 또는 시간이 올바르지 않습니다.");
            if (date.compareTo(U.today()) > 0) return J.nok("미래의 근무일은 처리할 수 없습니다.");
            Day d = Store.day(u, date);
            if (d == null) return J.nok("근무스케쥴 정보가 존재하지 않습니다.");
            if (!site.equals("-") && Store.linkOf(u.office, site) == null) return J.nok("근무지에 등록되지 않은 출퇴근 장소입니다.");
            String lat = r.f("workLatitude").isEmpty() ? "-" : r.f("workLatitude"), lng = r.f("workLongitude").isEmpty() ? "-" : r.f("workLongitude");
            if (r.f("dutyGubun").equals("DUTY_IN")) {
                String refusal = clockInRefusal(d);
                if (refusal != null) return J.nok(refusal);
                d.start = time; d.site = site; d.lat = lat; d.lng = lng;
                return J.ok(U.fmt(time) + " 출근 처리되었습니다.");
            }
            if (r.f("dutyGubun").equals("DUTY_OUT")) {
                if (d.start.equals("-")) return J.nok("출근 기록이 없습니다.");
                if (!d.end.equals("-")) return J.nok("이미 퇴근 처리되었습니다. (" + U.fmt(d.end) + ")");
                d.end = time;
                return J.ok(U.fmt(time) + " 퇴근 처리되었습니다.");
            }
            return J.nok("출퇴근 구분이 올바르지 않습니다.");
        });
        s.on("apiWeek52_OfficeCommuteSiteList", r -> {
            List<J> out = new ArrayList<>();
            for (Link l : Store.links) {
                CSite c = Store.csites.get(l.site);
                if (l.office.equals(r.f("officeCode")) && c != null && c.company.equals(r.f("companyID")))
                    out.add(new J().putAll("idSWG_COMMUTE_SITE", c.id, "SITE_NM", c.name, "LATITUDE", c.lat, "LONGITUDE", c.lng,
                            "SITE_ADDR", c.addr, "RADIUS", c.radius));
            }
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiWeek52_UserFlexWorkInfo", r -> {
            Sched f = Store.scheds.get(r.f("flexPlanID"));
            if (f == null || !"19003".equals(f.type) || !U.isDate(r.f("workDT"))) return StubServer.NONE;
            return new J().putAll("flexWorkStartTime", f.flexStart, "flexWorkEndTime", f.flexEnd, "flexWorkTime", f.flexWork,
                    "rowCoreCnt", f.core.size(), "rowChoiceCnt", f.choice.size(), "rowRestCnt", f.rests.size(),
                    "arrRest", windows(f.rests, "rest"), "arrCore", windows(f.core, "core"), "arrChoice", windows(f.choice, "choice"));
        });
        s.on("apiWeek52_UpdatePlanTime", r -> {
            Day d = Store.dayIds.get(r.f("swgID"));
            String ps = r.f("planStartTime"), pe = r.f("planEndTime");
            if (d == null) return J.nok("근무 정보를 찾을 수 없습니다.");
            if (!U.isTime(ps) || !U.isTime(pe) || U.min(pe) <= U.min(ps)) return J.nok("근무 시작/종료시간이 올바르지 않습니다.");
            if (!"19003".equals(d.type) || !DUTY.contains(d.state)) return J.nok("선택근무 계획을 등록할 수 있는 근무일이 아닙니다.");
            if (!d.start.equals("-")) return J.nok("출근 후에는 근무계획을 변경할 수 없습니다.");
            Sched f = d.sched;
            if (f.choice.size() >= 2) {
                String[] a = f.choice.get(0), b = f.choice.get(1);
                if (ps.compareTo(a[0]) < 0 || ps.compareTo(a[1]) > 0) return J.nok("선택근무 시작시간 범위(" + U.fmt(a[0]) + "~" + U.fmt(a[1]) + ")를 벗어났습니다.");
                if (pe.compareTo(b[0]) < 0 || pe.compareTo(b[1]) > 0) return J.nok("선택근무 종료시간 범위(" + U.fmt(b[0]) + "~" + U.fmt(b[1]) + ")를 벗어났습니다.");
            }
            for (String[] c : f.core)
                if (ps.compareTo(c[0]) > 0 || pe.compareTo(c[1]) < 0) return J.nok("의무근무시간(" + U.fmt(c[0]) + "~" + U.fmt(c[1]) + ")이 포함되어야 합니다.");
            int work = U.min(pe) - U.min(ps);
            for (String[] x : f.rests) work -= U.overlap(U.min(ps), U.min(pe), U.min(x[0]), U.min(x[1]));
            if (f.flexWork > 0 && work > f.flexWork) return J.nok("소정 근무시간(" + U.h(f.flexWork) + "시간 " + U.m(f.flexWork) + "분)을 초과했습니다.");
            d.planStart = ps; d.planEnd = pe;
            return J.ok(U.fmt(ps) + " ~ " + U.fmt(pe) + " 근무계획이 등록되었습니다.");
        });
        s.on("apiWeek52_CheckValidOverTime", r -> {
            User u = Store.user(r.f("empHP"));
            Day d = Store.day(u, r.f("overDT"));
            int[] iv = d == null ? null : Day.iv(r.f("overStartTime"), r.f("overEndTime"));
            int max = d == null ? 0 : d.sched.dayMaxOver, mins = iv == null ? 0 : iv[1] - iv[0];
            String err = u == null ? "등록되지 않은 사용자입니다." : d == null ? "근무스케쥴 정보가 존재하지 않습니다."
                    : iv == null ? "연장근무 시간이 올바르지 않습니다." : overlapsPlan(d, iv) ? "연장근무는 계획된 근무시간(" + U.fmt(d.planStart) + "~" + U.fmt(d.planEnd) + ") 밖이어야 합니다." : null;
            return (err == null ? J.ok("연장근무 " + U.h(mins) + "시간 " + U.m(mins) + "분") : J.nok(err)).putAll(
                    "OverWorkTime", mins, "OverWorkTimeHour", U.h(mins), "OverWorkTimeMin", U.m(mins),
                    "DayOfMaxOverTime", max, "DayOfMaxOverTimeHour", U.h(max), "DayOfMaxOverTimeMin", U.m(max));
        });
        s.on("apiWeek52_AuthOvertimeCommute", r -> {
            User u = Store.user(r.f("empHP"));
            Day d = dayFor(u, r);
            String st = r.f("startTime"), et = r.f("endTime");
            int[] iv = Day.iv(st, et);
            String err = check(u, d, r, "26004");
            if (err == null && iv == null) err = "연장근무 시간이 올바르지 않습니다.";
            if (err == null && overlapsPlan(d, iv)) err = "연장근무는 계획된 근무시간(" + U.fmt(d.planStart) + "~" + U.fmt(d.planEnd) + ") 밖이어야 합니다.";
            if (err != null) return J.nok(err);
            int mins = iv[1] - iv[0], max = d.sched.dayMaxOver, left = d.sched.availOver - weekOver(u, d) + d.over();
            if (mins > max) return J.nok("1일 최대 연장근무시간(" + U.h(max) + "시간 " + U.m(max) + "분)을 초과했습니다.");
            if (mins > left) return J.nok("이번 주 연장근무 가능시간(" + U.h(left) + "시간 " + U.m(left) + "분)을 초과했습니다.");
            String sd = U.d(U.date(d.date).plusDays(iv[0] / 1440)), ed = U.d(U.date(d.date).plusDays(iv[1] / 1440));
            Store.addAuth(u, d, "26004", d.overST.equals("-") ? "R" : "C", r.f("authReqReason"),
                    "date", d.date, "start", st, "end", et, "startDate", sd, "endDate", ed);
            return J.ok("연장근무(" + U.fmt(st) + "~" + U.fmt(et) + ") 승인요청이 등록되었습니다.");
        });
        s.on("apiWeek52_AuthNightShiftCommute", r -> {
            User u = Store.user(r.f("empHP"));
            Day d = dayFor(u, r);
            String sd = r.f("nightShiftStartDate"), st = r.f("nightShiftStartTime"), ed = r.f("nightShiftEndDate"), et = r.f("nightShiftEndTime");
            String err = check(u, d, r, "26009");
            if (err == null && !(U.isDate(sd) && U.isTime(st) && U.isDate(ed) && U.isTime(et) && U.at(ed, et).isAfter(U.at(sd, st))))
                err = "야간근무 종료일시는 시작일시 이후여야 합니다.";
            if (err != null) return J.nok(err);
            Store.addAuth(u, d, "26009", d.nightST.equals("-") ? "R" : "C", r.f("authReqReason"),
                    "startDate", sd, "startTime", st, "endDate", ed, "endTime", et);
            return J.ok("야간근무 승인요청이 등록되었습니다.");
        });
        s.on("apiWeek52_AuthConsiderWork", r -> {
            User u = Store.user(r.f("empHP"));
            Day d = dayFor(u, r);
            String st = r.f("startTime"), et = r.f("endTime");
            String err = check(u, d, r, "26003");
            if (err == null && (!U.isTime(st) || !U.isTime(et) || U.min(et) <= U.min(st))) err = "간주근로 시간이 올바르지 않습니다.";
            if (err == null && U.min(et) - U.min(st) > 540) err = "간주근로 시간은 최대 9시간까지 신청할 수 있습니다.";
            if (err != null) return J.nok(err);
            Store.addAuth(u, d, "26003", d.start.equals("-") ? "R" : "C", r.f("authReqReason"), "date", d.date, "start", st, "end", et);
            return J.ok("간주근로(" + U.fmt(st) + "~" + U.fmt(et) + ") 승인요청이 등록되었습니다.");
        });
        s.on("apiWeek52_AuthReqPushMessage", r -> {
            User u = Store.user(r.f("empID"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            List<User> to = Store.approvers(u);
            for (User a : to) Store.addMsg(a.hp, "승인요청", u.name + "님의 " + r.f("pushMessage") + " 승인요청이 등록되었습니다.");
            return to.isEmpty() ? J.nok("근무지에 승인권자가 없습니다.") : J.ok("승인권자에게 알림을 보냈습니다.");
        });
        s.on("apiNotice", r -> {
            String today = U.today();
            return notices(r.f("companyID"), n -> n.start.compareTo(today) <= 0 && today.compareTo(n.end) <= 0);
        });
        s.on("apiWeek52_CheckPrivate", r -> {
            User u = Store.user(r.f("empHP"));
            String g = r.f("privateGubun");
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (!g.equals("1") && !g.equals("2")) return J.nok("동의 구분이 올바르지 않습니다.");
            if (u.privateGu.equals("D")) return J.nok("위치정보 동의 기능이 비활성화된 사용자입니다.");
            u.privateGu = g;
            return J.ok(g.equals("1") ? "위치정보 수집·이용에 동의하였습니다." : "위치정보 수집·이용에 동의하지 않았습니다.");
        });
        s.on("hbrContract", r -> {
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>위치정보 수집·이용 동의</title></head><body>");
            List<String[]> rows = Seed.rows("consent");
            for (int i = 0; i < rows.size(); i++) b.append(i == 0 ? "<h3>" : "<p>").append(rows.get(i)[0]).append(i == 0 ? "</h3>" : "</p>");
            return StubServer.html(b.append("</body></html>").toString());
        });
    }

    /** The record the home screen works on: yesterday's while its duty is still open and running, else today's. */
    static Day current(User u) {
        LocalDate today = U.date(U.today());
        Day y = Store.day(u, today.minusDays(1));
        if (y != null && !y.start.equals("-") && y.end.equals("-") && y.due().isAfter(U.now())) return y;
        return Store.day(u, today);
    }

    static Object workState(User u) {
        Day d = u == null ? null : current(u);
        J j = new J();
        if (d == null) {
            for (String k : STATE_KEYS) j.put(k, k.startsWith("avail") || k.startsWith("avg") || k.startsWith("week") || k.equals("rowCnt") ? "0" : "-");
            return j;
        }
        LocalDate wd = U.date(d.date), mon = U.monday(wd);
        int weekWork = 0, weekOver = 0, month = 0;
        List<J> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Day x = Store.day(u, mon.plusDays(i));
            weekWork += x.net();
            weekOver += x.over() + x.night();
            rows.add(new J().putAll("workDate", x.date, "weekDayName", U.dayName(mon.plusDays(i)), "workStartTime", x.start, "workEndTime", x.end,
                    "workTimeHour", U.h(x.net()), "workTimeMin", U.m(x.net()), "overTimeStartDate", x.overSD, "overTimeStartTime", x.overST,
                    "overTimeEndDate", x.overED, "overTimeEndTime", x.overET, "overTimeHour", U.h(x.over()), "overTimeMin", U.m(x.over()),
                    "nightShiftStartDate", x.nightSD, "nightShiftStartTime", x.nightST, "nightShiftEndDate", x.nightED,
                    "nightShiftEndTime", x.nightET, "nightShiftHour", U.h(x.night()), "nightShiftMin", U.m(x.night()),
                    "realWorkTimeHour", U.h(x.real()), "realWorkTimeMin", U.m(x.real())));
        }
        for (LocalDate x = wd.withDayOfMonth(1); !x.isAfter(wd); x = x.plusDays(1)) month += Store.day(u, x).real();
        int avg = month / U.weekNum(wd);
        Sched s = d.sched;
        return j.putAll("idCommuteHist", d.id, "workYYMM", d.date.substring(0, 6), "weekNum", U.weekNum(wd),
                "workPeriod", U.d(mon) + "~" + U.d(mon.plusDays(6)), "workDate", d.date, "workType", d.type, "workState", d.state,
                "workTypeName", Store.codeName(d.type), "workStateName", Store.codeName(d.state), "holidayName", d.holName,
                "weekDay", U.weekDay(wd), "weekDayName", U.dayName(wd) + "요일", "planStartTime", d.planStart, "planEndTime", d.planEnd,
                "workStartTime", d.start, "workEndTime", d.end, "overTimeStartDate", d.overSD, "overTimeStartTime", d.overST,
                "overTimeEndDate", d.overED, "overTimeEndTime", d.overET, "overTimeHour", U.h(d.over()),
                "nightShiftStartDate", d.nightSD, "nightShiftStartTime", d.nightST, "nightShiftEndDate", d.nightED,
                "nightShiftEndTime", d.nightET, "nightShiftHour", U.h(d.night()), "availOverTime", s.availOver, "availWorkTime", s.availWork,
                "avgWorkTime", avg, "flexPlanID", d.flexPlan, "avgWorkTimeHour", U.h(avg), "avgWorkTimeMin", U.m(avg),
                "weekWorkTimeHour", U.h(weekWork), "weekWorkTimeMin", U.m(weekWork), "weekWorkTime", weekWork,
                "weekOverTimeHour", U.h(weekOver), "weekOverTimeMin", U.m(weekOver), "weekOverTime", weekOver,
                "rowCnt", rows.size(), "Data", rows);
    }

    /** Overtime + night-shift minutes of the week holding d. */
    static int weekOver(User u, Day d) {
        LocalDate mon = U.monday(U.date(d.date));
        int n = 0;
        for (int i = 0; i < 7; i++) { Day x = Store.day(u, mon.plusDays(i)); n += x.over() + x.night(); }
        return n;
    }

    static boolean overlapsPlan(Day d, int[] iv) {
        int[] p = d.planIv();
        return p != null && U.overlap(iv[0], iv[1], p[0], p[1]) > 0;
    }

    /** The record named by idCommuteHist, else the user's record of workDate. */
    static Day dayFor(User u, Req r) {
        Day d = Store.dayIds.get(r.f("idCommuteHist"));
        return d != null && u != null && d.hp.equals(u.hp) ? d : Store.day(u, r.f("workDate"));
    }

    /** Common checks of a new request; null when fine. */
    static String check(User u, Day d, Req r, String type) {
        if (u == null) return "등록되지 않은 사용자입니다.";
        if (d == null) return "근무스케쥴 정보가 존재하지 않습니다.";
        if (r.f("authReqReason").trim().isEmpty()) return "요청사항을 입력해 주세요.";
        if (Store.pending(u, d, type)) return "이미 승인 대기중인 " + Store.codeName(type) + " 요청이 있습니다.";
        return null;
    }

    static List<J> windows(List<String[]> w, String p) {
        List<J> out = new ArrayList<>();
        for (int i = 0; i < w.size(); i++)
            out.add(new J().putAll(p + "ID", i + 1, p + "StartTime", w.get(i)[0], p + "EndTime", w.get(i)[1], p + "Time", U.min(w.get(i)[1]) - U.min(w.get(i)[0])));
        return out;
    }

    /** Why the day cannot be clocked in (already in, not a duty day, no plan yet), or null. */
    static String clockInRefusal(Day d) {
        if (!d.start.equals("-")) return "이미 출근 처리되었습니다. (" + U.fmt(d.start) + ")";
        if (!DUTY.contains(d.state)) return "출근 대상 근무일이 아닙니다. (" + Store.codeName(d.state) + ")";
        if (d.planStart.equals("-")) return "근무계획을 먼저 등록해 주세요.";
        return null;
    }

    /** The company's notices that pass the filter, newest first; "" when there are none. */
    static Object notices(String company, java.util.function.Predicate<Notice> keep) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : Store.notices.values()) if (n.company.equals(company) && keep.test(n)) list.add(n);
        if (list.isEmpty()) return StubServer.NONE;
        list.sort((a, b) -> b.start.compareTo(a.start));
        List<J> out = new ArrayList<>();
        for (Notice n : list) out.add(new J().putAll("NT_TITLE", n.title, "NT_DESC", n.desc, "START_DATE", n.start, "END_DATE", n.end));
        return J.arr(out);
    }
}
