// Replacement server for the app's real server, which cannot be had: the shared in-memory state.
// Areas keep their own state in their own classes; this holds only what several areas share.
// All access happens on the server's single dispatcher thread, so nothing here is synchronised.
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;

public final class Store {
    public static final class User {
        public String id, pw, name, hp, company, office, authGu = "N", scheduleGu = "N", deviceType = "11001",
                uuid = "", token = "", privateGu = "N", authToken = "";
        /** Join date (yyyyMMdd): the day the user was made; annual leave is counted from it. */
        public String joinDate = U.today();
    }
    public static final class Company { public String id, name; }
    public static final class Office { public String id, company, name, sched; }
    /** Office work schedule. Windows are {startHHmm, endHHmm}. days: digits 1=Mon..7=Sun of the work days. */
    public static final class Sched {
        public String id, type, days, start, end, flexStart = "-", flexEnd = "-";
        public int availWork, availOver, dayMaxOver, flexWork;
        public final List<String[]> rests = new ArrayList<>(), choice = new ArrayList<>(), core = new ArrayList<>();
    }
    /** One commute record per employee per work day (idCommuteHist = swgID = id). "-" = no value. */
    public static final class Day {
        public String id, hp, date, type, state, flexPlan = "0", holCode = "-", holName = "-", planStart = "-", planEnd = "-",
                start = "-", end = "-", site = "-", lat = "-", lng = "-",
                overSD = "-", overST = "-", overED = "-", overET = "-", nightSD = "-", nightST = "-", nightED = "-", nightET = "-";
        /** Extra deductions in minutes (rest inside work, overtime, night shift). */
        public int rest, restOver, restNight;
        public boolean deemed;
        public Sched sched;

        static int[] iv(String s, String e) {
            if (!U.isTime(s) || !U.isTime(e)) return null;
            int a = U.min(s), b = U.min(e);
            return new int[]{a, b <= a ? b + 1440 : b};
        }
        /** Planned span in minutes from the day's midnight, null without plan. */
        public int[] planIv() { return iv(planStart, planEnd); }
        /** Worked span (clipped to the plan when there is one), null until clocked out. */
        public int[] workIv() {
            int[] w = iv(start, end), p = planIv();
            if (w == null || p == null) return w;
            int a = Math.max(w[0], p[0]), b = Math.min(w[1], p[1]);
            return b > a ? new int[]{a, b} : new int[]{a, a};
        }
        int restIn(int[] v) {
            int n = 0;
            if (v != null && sched != null) for (String[] r : sched.rests) { int[] x = iv(r[0], r[1]); n += U.overlap(v[0], v[1], x[0], x[1]); }
            return n;
        }
        public int plan() { int[] p = planIv(); return p == null ? 0 : p[1] - p[0] - restIn(p); }
        public int gross() { int[] w = workIv(); return w == null ? 0 : w[1] - w[0]; }
        /** Meal/rest windows of the schedule inside the worked span. */
        public int meal() { return restIn(workIv()); }
        public int net() { return Math.max(0, gross() - meal() - rest); }
        static int span(String sd, String st, String ed, String et) {
            return U.isDate(sd) && U.isTime(st) && U.isDate(ed) && U.isTime(et) ? Math.max(0, U.between(U.at(sd, st), U.at(ed, et))) : 0;
        }
        public int over() { return Math.max(0, span(overSD, overST, overED, overET) - restOver); }
        public int night() { return Math.max(0, span(nightSD, nightST, nightED, nightET) - restNight); }
        public int real() { return net() + over() + night(); }
        /** When the day's duty ends: the latest of plan end, overtime end, night-shift end (25008: next day 08:30). */
        public LocalDateTime due() {
            LocalDate d = U.date(date);
            LocalDateTime e = "25008".equals(state) ? d.plusDays(1).atTime(8, 30) : null;
            int[] p = planIv();
            if (p != null) e = max(e, d.atStartOfDay().plusMinutes(p[1]));
            if (U.isDate(overED) && U.isTime(overET)) e = max(e, U.at(overED, overET));
            if (U.isDate(nightED) && U.isTime(nightET)) e = max(e, U.at(nightED, nightET));
            return e == null ? d.atTime(23, 59) : e;
        }
        static LocalDateTime max(LocalDateTime a, LocalDateTime b) { return a == null || b.isAfter(a) ? b : a; }
    }
    /** Duty authorisation request. v holds the requested values (keys per type: see the framework note). */
    public static final class Auth {
        public String id, hp, type, gu, state = "24001", reqDate, reqTime, swgID, reason;
        public final Map<String, String> v = new LinkedHashMap<>();
        public String v(String k) { String x = v.get(k); return x == null ? "-" : x; }
    }
    public static final class Msg { public String id, hp, title, text, regDT, confirm = "N"; }
    /** Commute site (geo-fence) of a company. */
    public static final class CSite { public String id, company, name, lat, lng, addr, area, radius; }
    /** Office <-> commute site link (idSWG_OFFICE_COMMUTE = id). */
    public static final class Link { public String id, office, site; }
    /** Sewage treatment site (SWG_SITEMST) of an office. */
    public static final class Site { public String id, office, name, tone, method; }
    /** Notice: type 12001 service, 12002 office; dates yyyyMMdd. */
    public static final class Notice { public String id, company, type, title, desc, start, end; }
    public static final class Code { public String company, div, id, name; }

    public static final Map<String, User> users = new LinkedHashMap<>();          // by phone
    public static final Map<String, Company> companies = new LinkedHashMap<>();
    public static final Map<String, Office> offices = new LinkedHashMap<>();
    public static final Map<String, Sched> scheds = new LinkedHashMap<>();
    public static final Map<String, Day> days = new HashMap<>();                   // by phone|date
    public static final Map<String, Day> dayIds = new HashMap<>();                 // by id
    public static final Map<String, Auth> auths = new LinkedHashMap<>();
    public static final List<Msg> msgs = new ArrayList<>();
    public static final Map<String, CSite> csites = new LinkedHashMap<>();
    public static final List<Link> links = new ArrayList<>();
    public static final Map<String, Site> sites = new LinkedHashMap<>();
    public static final Map<String, Notice> notices = new LinkedHashMap<>();
    public static final List<Code> codes = new ArrayList<>();
    /** What approving a request of a type does to the stored state, by auth type; each area registers its own. */
    public static final Map<String, java.util.function.Consumer<Auth>> appliers = new HashMap<>();
    private static int seq;

    /** A new unique id (numeric text). */
    public static String id() { return String.valueOf(++seq); }

    static void reset() {
        users.clear(); companies.clear(); offices.clear(); scheds.clear(); days.clear(); dayIds.clear(); auths.clear(); msgs.clear();
        csites.clear(); links.clear(); sites.clear(); notices.clear(); codes.clear();
        seq = 10000;
        for (String[] r : Seed.rows("company")) { Company c = new Company(); c.id = r[0]; c.name = r[1]; companies.put(c.id, c); }
        for (String[] r : Seed.rows("office")) { Office o = new Office(); o.company = r[0]; o.id = r[1]; o.name = r[2]; o.sched = r[3]; offices.put(o.id, o); }
        for (String[] r : Seed.rows("sched")) {
            Sched s = new Sched(); s.id = r[0]; s.type = r[1]; s.days = r[2]; s.start = r[3]; s.end = r[4]; win(s.rests, r[5]);
            s.availWork = Integer.parseInt(r[6]); s.availOver = Integer.parseInt(r[7]); s.dayMaxOver = Integer.parseInt(r[8]);
            scheds.put(s.id, s);
        }
        for (String[] r : Seed.rows("flex")) {
            Sched s = scheds.get(r[0]); s.flexStart = r[1]; s.flexEnd = r[2]; s.flexWork = Integer.parseInt(r[3]); win(s.choice, r[4]); win(s.core, r[5]);
        }
        for (String[] r : Seed.rows("code")) { Code c = new Code(); c.company = r[0]; c.div = r[1]; c.id = r[2]; c.name = r[3]; codes.add(c); }
        for (String[] r : Seed.rows("csite")) {
            CSite c = new CSite(); c.id = r[0]; c.company = r[1]; c.name = r[2]; c.lat = r[3]; c.lng = r[4]; c.addr = r[5]; c.area = r[6]; c.radius = r[7];
            csites.put(c.id, c);
        }
        for (String[] r : Seed.rows("link")) link(r[0], r[1]);
        for (String[] r : Seed.rows("site")) { Site s = new Site(); s.id = r[0]; s.office = r[1]; s.name = r[2]; s.tone = r[3]; s.method = r[4]; sites.put(s.id, s); }
        for (String[] r : Seed.rows("notice")) {
            Notice n = new Notice(); n.id = id(); n.company = r[0]; n.type = r[1]; n.title = r[2]; n.desc = r[3]; n.start = r[4]; n.end = r[5];
            notices.put(n.id, n);
        }
        for (String[] r : Seed.rows("user")) {
            User u = newUser(r[0], r[1], r[2], r[3], r[4], r[5]);
            u.authGu = r[6].isEmpty() ? "N" : r[6];
            if (!r[7].isEmpty()) u.privateGu = r[7];
        }
        for (String[] r : Seed.rows("rest")) {
            User u = user(r[0]);
            Day d = day(u, r[1]);
            Auth a = addAuth(u, d, "26006", "R", r[5], "date", r[1], "start", r[2], "end", r[3]);
            a.reqDate = r[1];
            a.state = r[4];
            if (a.state.equals("24002")) AuthApi.apply(a, d);
        }
    }

    private static void win(List<String[]> to, String spec) {
        for (String w : spec.split(",")) if (w.contains("-") && w.length() == 9) to.add(w.split("-"));
    }

    public static User newUser(String id, String pw, String name, String hp, String company, String office) {
        User u = new User();
        u.id = id; u.pw = pw; u.name = name; u.hp = hp; u.company = company; u.office = office;
        u.authToken = UUID.nameUUIDFromBytes((id + "|" + hp).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16).toUpperCase();
        users.put(hp, u);
        return u;
    }

    /** User by phone number. */
    public static User user(String hp) { return hp == null ? null : users.get(hp); }
    /** User by login id, else by phone number (login accepts either). */
    public static User userByLogin(String idOrHp) {
        for (User u : users.values()) if (u.id.equals(idOrHp)) return u;
        return user(idOrHp);
    }
    public static User userByUuid(String uuid) {
        if (uuid == null || uuid.isEmpty()) return null;
        for (User u : users.values()) if (u.uuid.equals(uuid)) return u;
        return null;
    }
    /** Binds a device to a user (a device belongs to the last user who used it). */
    public static void setUuid(User u, String uuid) {
        if (uuid == null || uuid.isEmpty()) return;
        for (User o : users.values()) if (o.uuid.equals(uuid)) o.uuid = "";
        u.uuid = uuid;
    }
    /** Approvers (AuthGu "Y") of the user's office, the user excluded. */
    public static List<User> approvers(User u) {
        List<User> out = new ArrayList<>();
        for (User a : users.values()) if ("Y".equals(a.authGu) && a.office.equals(u.office) && a != u) out.add(a);
        return out;
    }

    public static String companyName(String id) { Company c = companies.get(id); return c == null ? "" : c.name; }
    public static String officeName(String id) { Office o = offices.get(id); return o == null ? "" : o.name; }
    public static Sched sched(User u) { Office o = offices.get(u.office); return o == null ? null : scheds.get(o.sched); }

    /** Codes of a division for a company (rows seeded for "*" apply to every company). */
    public static List<Code> codes(String company, String div) {
        List<Code> out = new ArrayList<>();
        for (Code c : codes) if (c.div.equals(div) && (c.company.equals("*") || c.company.equals(company))) out.add(c);
        return out;
    }
    public static String codeName(String id) {
        for (Code c : codes) if (c.id.equals(id)) return c.name;
        return "";
    }

    /** The user's record of a date, created from the office schedule on first use; null without a schedule. */
    public static Day day(User u, String date) {
        if (u == null || !U.isDate(date)) return null;
        Day d = days.get(u.hp + "|" + date);
        if (d != null) return d;
        Sched s = sched(u);
        if (s == null) return null;
        d = new Day();
        d.id = id(); d.hp = u.hp; d.date = date; d.sched = s; d.type = s.type;
        boolean work = s.days.indexOf((char) ('0' + U.date(date).getDayOfWeek().getValue())) >= 0;
        d.state = work ? "25001" : "25004";
        if ("19003".equals(s.type)) d.flexPlan = s.id;
        else if (work) { d.planStart = s.start; d.planEnd = s.end; }
        days.put(u.hp + "|" + date, d);
        dayIds.put(d.id, d);
        return d;
    }
    public static Day day(User u, LocalDate date) { return day(u, U.d(date)); }

    /** Stores a pending (24001) request; kv = requested values as key, value, key, value... */
    public static Auth addAuth(User u, Day d, String type, String gu, String reason, String... kv) {
        Auth a = new Auth();
        a.id = id(); a.hp = u.hp; a.type = type; a.gu = gu; a.reason = reason; a.swgID = d == null ? "-" : d.id;
        a.reqDate = U.today(); a.reqTime = U.stamp().substring(8);
        for (int i = 0; i + 1 < kv.length; i += 2) a.v.put(kv[i], kv[i + 1]);
        auths.put(a.id, a);
        return a;
    }
    /** A pending request of this type for this record already exists. */
    public static boolean pending(User u, Day d, String type) {
        for (Auth a : auths.values()) if (a.hp.equals(u.hp) && a.type.equals(type) && a.state.equals("24001") && d != null && a.swgID.equals(d.id)) return true;
        return false;
    }

    public static Msg addMsg(String hp, String title, String text) {
        Msg m = new Msg();
        m.id = id(); m.hp = hp; m.title = title; m.text = text; m.regDT = U.stamp();
        msgs.add(m);
        return m;
    }

    public static Link link(String office, String site) {
        Link l = new Link();
        l.id = id(); l.office = office; l.site = site;
        links.add(l);
        return l;
    }
    public static Link linkOf(String office, String site) {
        for (Link l : links) if (l.office.equals(office) && l.site.equals(site)) return l;
        return null;
    }
}
