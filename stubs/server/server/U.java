// Replacement server for the app's real server, which cannot be had: clock and date/time helpers.
// Dates are yyyyMMdd, times HHmm, stamps yyyyMMddHHmmss; durations are minutes.
package server;

import java.time.*;
import java.time.format.DateTimeFormatter;

public final class U {
    static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyyMMdd"), T = DateTimeFormatter.ofPattern("HHmm"),
            S = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String[] DAY = {"일", "월", "화", "수", "목", "금", "토"};
    /** Set by the test control (_admin set=now); null = the machine's clock. */
    static LocalDateTime fixed;

    public static LocalDateTime now() { return fixed != null ? fixed : LocalDateTime.now(SEOUL).withNano(0); }
    public static String today() { return now().format(D); }
    public static String hhmm() { return now().format(T); }
    public static String stamp() { return now().format(S); }

    public static String d(LocalDate x) { return x.format(D); }
    public static String hm(LocalDateTime x) { return x.format(T); }

    /** yyyyMMdd to a date, null if not a valid date. */
    public static LocalDate date(String s) {
        try { return s != null && s.length() == 8 ? LocalDate.parse(s, D) : null; } catch (RuntimeException e) { return null; }
    }
    public static boolean isDate(String s) { return date(s) != null; }
    public static boolean isTime(String s) {
        return s != null && s.matches("\\d{4}") && Integer.parseInt(s.substring(0, 2)) < 24 && Integer.parseInt(s.substring(2)) < 60;
    }

    /** HHmm to minutes of the day. */
    public static int min(String hhmm) { return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4)); }
    /** Minutes (of the day, wraps past midnight) to HHmm. */
    public static String hm(int m) { m = ((m % 1440) + 1440) % 1440; return String.format("%02d%02d", m / 60, m % 60); }
    /** HHmm to "HH:mm". */
    public static String fmt(String hhmm) { return isTime(hhmm) ? hhmm.substring(0, 2) + ":" + hhmm.substring(2) : hhmm; }

    public static LocalDateTime at(String date, String hhmm) { return date(date).atStartOfDay().plusMinutes(min(hhmm)); }
    public static int between(LocalDateTime a, LocalDateTime b) { return (int) Duration.between(a, b).toMinutes(); }
    public static int overlap(int s1, int e1, int s2, int e2) { return Math.max(0, Math.min(e1, e2) - Math.max(s1, s2)); }

    /** 1 = Sunday ... 7 = Saturday, as the app counts. */
    public static int weekDay(LocalDate x) { return x.getDayOfWeek().getValue() % 7 + 1; }
    /** "월", "화", ... */
    public static String dayName(LocalDate x) { return DAY[weekDay(x) - 1]; }
    public static LocalDate monday(LocalDate x) { return x.minusDays(x.getDayOfWeek().getValue() - 1); }
    /** Week of the month, weeks starting on Monday; the week holding the 1st is week 1. */
    public static int weekNum(LocalDate x) { return (x.getDayOfMonth() + x.withDayOfMonth(1).getDayOfWeek().getValue() - 2) / 7 + 1; }

    /** Duration parts as the app shows them: hours and minutes as plain integers. */
    public static String h(int minutes) { return String.valueOf(minutes / 60); }
    public static String m(int minutes) { return String.valueOf(minutes % 60); }

    /** The period a search asks for: searchType 00001 = the month of year/month, else fromDate to toDate. */
    static LocalDate[] period(Req r) {
        if (!r.f("searchType").equals("00001")) return new LocalDate[]{date(r.f("fromDate")), date(r.f("toDate"))};
        LocalDate from = date(r.f("year") + r.f("month") + "01");
        return new LocalDate[]{from, from == null ? null : from.plusMonths(1).minusDays(1)};
    }
}
