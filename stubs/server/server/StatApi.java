// Replacement server for the app's real server, which cannot be had: work statistics computed from the stored day
// records (a month or a period, the weeks of a month, one week day by day, the months of a year).
// Weekly and monthly sums: work = net worked time, overtime = overtime + night shift (as the timecard's weekly sheet).
package server;

import java.time.LocalDate;
import java.util.*;
import server.Store.*;

public final class StatApi {
    public static void register(StubServer s) {
        s.on("apiWeek52_UserWorkStatic", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate[] period = U.period(r);
            LocalDate from = period[0], to = period[1];
            if (u == null || from == null || to == null || to.isBefore(from)) return StubServer.NONE;
            int days = 0, planDay = 0, plan = 0, workDay = 0, work = 0, meal = 0, rest = 0, over = 0, restOver = 0, night = 0, restNight = 0,
                    real = 0, deemed = 0;
            for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) {
                Day d = Store.day(u, x);
                days++;
                if (d == null) continue;
                if (d.plan() > 0) { planDay++; plan += d.plan(); }
                if (d.workIv() != null) workDay++;
                if (d.deemed) deemed++;
                work += d.gross(); meal += d.meal(); rest += d.rest; over += d.over(); restOver += d.restOver;
                night += d.night(); restNight += d.restNight; real += d.real();
            }
            int avgPlanDay = planDay == 0 ? 0 : plan / planDay, avgPlanWeek = plan * 7 / days,
                    avgWorkDay = workDay == 0 ? 0 : real / workDay, avgWorkWeek = real * 7 / days;
            return J.arr(Collections.singletonList(new J().putAll("empID", u.hp, "empName", u.name, "planDay", planDay,
                    "avgPlanDayTimeHour", U.h(avgPlanDay), "avgPlanDayTimeMin", U.m(avgPlanDay),
                    "avgPlanWeekTimeHour", U.h(avgPlanWeek), "avgPlanWeekTimeMin", U.m(avgPlanWeek),
                    "planTimeHour", U.h(plan), "planTimeMin", U.m(plan), "workDay", workDay,
                    "workTimeHour", U.h(work), "workTimeMin", U.m(work), "mealTimeHour", U.h(meal), "mealTimeMin", U.m(meal),
                    "restTimeHour", U.h(rest), "restTimeMin", U.m(rest), "overTimeHour", U.h(over), "overTimeMin", U.m(over),
                    "restOverTimeHour", U.h(restOver), "restOverTimeMin", U.m(restOver), "nightShiftHour", U.h(night), "nightShiftMin", U.m(night),
                    "restNightShiftHour", U.h(restNight), "restNightShiftMin", U.m(restNight),
                    "realWorkTimeHour", U.h(real), "realWorkTimeMin", U.m(real),
                    "avgWorkDayTimeHour", U.h(avgWorkDay), "avgWorkDayTimeMin", U.m(avgWorkDay),
                    "avgWorkWeekTimeHour", U.h(avgWorkWeek), "avgWorkWeekTimeMin", U.m(avgWorkWeek), "deemedWorkDay", deemed)));
        });
        s.on("apiWeek52_UserWorkWeeklyStatic", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate first = U.date(r.f("year") + r.f("month") + "01");
            if (u == null || first == null) return StubServer.NONE;
            LocalDate last = first.plusMonths(1).minusDays(1);
            int weeks = U.weekNum(last);
            int[] work = new int[weeks + 1], over = new int[weeks + 1];   // index 0 = the month's total
            for (LocalDate x = first; !x.isAfter(last); x = x.plusDays(1)) {
                Day d = Store.day(u, x);
                if (d == null) continue;
                for (int w : new int[]{U.weekNum(x), 0}) { work[w] += d.net(); over[w] += d.over() + d.night(); }
            }
            List<J> out = new ArrayList<>();
            for (int i = 1; i <= weeks + 1; i++) {
                int w = i % (weeks + 1);
                out.add(new J().putAll("empID", u.hp, "empName", u.name, "weekCnt", weeks, "weekNum", w == 0 ? "합계" : String.valueOf(w),
                        "workTimeHour", U.h(work[w]), "workTimeMin", U.m(work[w]), "overTimeHour", U.h(over[w]), "overTimeMin", U.m(over[w])));
            }
            return J.arr(out);
        });
        s.on("apiWeek52_UserWorkWeekList", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate first = U.date(r.f("year") + r.f("month") + "01");
            if (u == null || first == null || !r.f("weekNum").matches("\\d{1,2}")) return StubServer.NONE;
            int week = Integer.parseInt(r.f("weekNum")), work = 0, over = 0, night = 0, real = 0;
            List<J> out = new ArrayList<>();
            for (LocalDate x = first; x.getMonth() == first.getMonth(); x = x.plusDays(1)) {
                Day d = U.weekNum(x) == week ? Store.day(u, x) : null;
                if (d == null) continue;
                out.add(weekRow(d.date, U.weekDay(x), U.dayName(x), d.net(), d.over(), d.night(), d.real()));
                work += d.net(); over += d.over(); night += d.night(); real += d.real();
            }
            if (out.isEmpty()) return StubServer.NONE;
            out.add(weekRow("-", "-", "합계", work, over, night, real));
            return J.arr(out);
        });
        s.on("apiWeek52_UserWorkMonthlyStatic", r -> {
            User u = Store.user(r.f("empID"));
            LocalDate jan = U.date(r.f("year") + "0101");
            if (u == null || jan == null) return StubServer.NONE;
            String thisMonth = U.today().substring(0, 6);
            List<J> out = new ArrayList<>();
            for (LocalDate m = jan; m.getYear() == jan.getYear(); m = m.plusMonths(1)) {
                String ym = U.d(m).substring(0, 6);
                int work = 0, over = 0;
                for (LocalDate x = m; ym.compareTo(thisMonth) <= 0 && x.getMonth() == m.getMonth(); x = x.plusDays(1)) {
                    Day d = Store.day(u, x);
                    if (d != null) { work += d.net(); over += d.over() + d.night(); }
                }
                out.add(new J().putAll("empID", u.hp, "empName", u.name, "workYYMM", ym.compareTo(thisMonth) > 0 ? "-" : ym,
                        "workHour", hours(work), "workTimeHour", U.h(work), "workTimeMin", U.m(work),
                        "overHour", hours(over), "overTimeHour", U.h(over), "overTimeMin", U.m(over)));
            }
            return J.arr(out);
        });
    }

    static J weekRow(String date, Object weekDay, String name, int work, int over, int night, int real) {
        return new J().putAll("workDate", date, "weekDay", weekDay, "weekDayName", name, "workTimeHour", U.h(work), "workTimeMin", U.m(work),
                "overTimeHour", U.h(over), "overTimeMin", U.m(over), "nightShiftTimeHour", U.h(night), "nightShiftTimeMin", U.m(night),
                "realWorkTimeHour", U.h(real), "realWorkTimeMin", U.m(real));
    }

    /** Minutes as decimal hours, e.g. "8.5". */
    static String hours(int minutes) { return String.format(Locale.ROOT, "%.1f", minutes / 60.0); }
}
