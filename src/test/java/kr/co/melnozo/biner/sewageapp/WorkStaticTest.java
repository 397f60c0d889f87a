/*
 * Robolectric tests that drive the app's work-statistics screens against a server started once for
 * the class, and compare what each list shows with sums the test works out itself. Each statistics
 * test first makes a logged-in employee through worker, which posts the DAYS clock-ins and
 * clock-outs with the admin "now" value set to each moment, then asks for overtime and night shift
 * and approves both. The day, sum, inMonth and expected helpers turn DAYS and the OVER and NIGHT
 * constants into minutes per day, week, month or period, and t and hm format those minutes as the
 * screens do. UI helpers open a screen from the drawer, fill the month, year or date pickers, tap
 * Search and wait until the list holds the expected row count. The last two tests run with some
 * APIs offline and check for the not-found toast, that a left fragment is no longer added, and
 * what a second search leaves in the list.
 */
package kr.co.melnozo.biner.sewageapp;

import static kr.co.melnozo.biner.sewageapp.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkMonthlyStaticAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkStaticAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkWeekListAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkWeekListItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkWeeklyStaticAdapter;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** Work statistics (jobs 48-51) of days worked in March 2024, checked against this test's own sums. */
@RunWith(RobolectricTestRunner.class)
public class WorkStaticTest {
    /**
     * Date, clock-in, clock-out, then my own reckoning of the day: minutes worked inside the office's 09:00-18:00 plan,
     * and the minutes of the 12:00-13:00 lunch among them.
     */
    private static final Object[][] DAYS = {
            {"20240301", "0900", "1800", 540, 60},
            {"20240304", "0850", "1830", 540, 60},
            {"20240305", "0930", "1700", 450, 60},
            {"20240306", "1300", "1545", 165, 0},
            {"20240312", "0900", "1130", 150, 0}};
    /** Approved overtime 18:00-20:00 on the 4th, night shift 22:00-02:00 from the 5th. */
    private static final String OVER_DAY = "20240304", NIGHT_DAY = "20240305";
    /**
     * Minutes: OVER is the 18:00-20:00 overtime (120), NIGHT the 22:00-02:00 night shift across
     * midnight (240), and PLAN a planned weekday of 09:00-18:00 less the lunch hour (540 - 60 =
     * 480).
     */
    private static final int OVER = 120, NIGHT = 240, PLAN = 480;
    /**
     * The yyyyMMdd form of the DAYS dates and of the posted dates, so day() can match a LocalDate
     * against DAYS by string.
     */
    private static final DateTimeFormatter D = DateTimeFormatter.BASIC_ISO_DATE;

    /**
     * The server is started once for the whole class, while each test makes its own employee under
     * a different name.
     */
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Test
    public void monthAndPeriodStatisticsAddUpTheRecords() throws Exception {
        MenuActivity m = worker("근무통계");
        Fragment f = open(m, R.id.week52_my_work_static, Week52_UserWorkStaticListFragment.class);
        ListView list = f.getView().findViewById(R.id.listView);
        // search() reads list.getAdapter() directly, so the adapter of the first load must exist
        // before the month is picked and searched.
        waitFor("this month", () -> list.getAdapter() != null);
        pickMonth(m, f, 2024, 3);
        assertEquals("2024-03", text(f, R.id.txtSearchDT));
        // Sixteen rows, the list built by expected(): plan, worked, overtime, night and real
        // figures of the period.
        search(f, list, 16);
        // For the whole month this expects 21 plan days, 5 worked days, gross 1845 minutes (30시간
        // 45분) and real 2025 minutes (33시간 45분).
        assertEquals(expected("20240301", "20240331"), values(list));
        ((Switch) f.getView().findViewById(R.id.switchSearch)).setChecked(false);
        // With the switch off the search uses the from and to date fields; 4-10 March is week 2,
        // with 5 plan days and 3 worked days.
        pickDate(f, R.id.editFromDate, 2024, 3, 4);
        pickDate(f, R.id.editToDate, 2024, 3, 10);
        assertEquals("2024-03-04", text(f, R.id.editFromDate));
        search(f, list, 16);
        assertEquals(expected("20240304", "20240310"), values(list));
    }

    @Test
    public void weeklyTotalsOfAMonthWithTheirSum() throws Exception {
        MenuActivity m = worker("주별통계");
        ListView list = weeks(m);
        Week52_UserWorkWeeklyStaticAdapter a = (Week52_UserWorkWeeklyStaticAdapter) list.getAdapter();
        int weeks = week(LocalDate.of(2024, 3, 31));
        // One row per week of March 2024 (5, as the 31st falls in week 5) plus the 합계 total row.
        assertEquals(weeks + 1, a.getCount());
        for (int w = 1; w <= weeks; w++) {
            assertEquals("2024년 03월 (" + w + "주차)", a.getItem(w - 1).getWeekName());
            // Week 2, for example: net 480 + 390 + 165 = 1035 minutes, shown as 17시간 15분.
            assertEquals(hm(sum(w, "net")), a.getItem(w - 1).getWorkTime());
            // The weekly overtime column adds overtime and night shift; week 2 holds both, 120 +
            // 240 = 360, shown as 6시간 0분.
            assertEquals(hm(sum(w, "over") + sum(w, "night")), a.getItem(w - 1).getOverTime());
        }
        assertEquals("합계", a.getItem(weeks).getWeekName());
        assertEquals(hm(sum(0, "net")), a.getItem(weeks).getWorkTime());
        assertEquals(hm(sum(0, "over") + sum(0, "night")), a.getItem(weeks).getOverTime());
    }

    @Test
    public void oneWeekDayByDay() throws Exception {
        MenuActivity m = worker("하루별");
        ListView weeks = weeks(m);
        pickMonth(m, waitScreen(m, Week52_UserWorkWeeklyStaticListFragment.class), 2024, 4);   // picked, not searched: March stays listed
        weeks.performItemClick(weeks.getAdapter().getView(1, null, weeks), 1, 1);   // 2주차: 4-10 March
        ListView list = waitScreen(m, Week52_UserWorkWeekListFragment.class).getView().findViewById(R.id.listView);
        waitFor("the week", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Week52_UserWorkWeekListAdapter a = (Week52_UserWorkWeekListAdapter) list.getAdapter();
        // Seven days of the week plus the 합계 row.
        assertEquals(8, a.getCount());
        for (int i = 0; i < 7; i++) {
            LocalDate x = LocalDate.of(2024, 3, 4 + i);
            Week52_UserWorkWeekListItem r = a.getItem(i);
            // Each date is the ISO date plus the Korean short weekday, e.g. 2024-03-04 월.
            assertEquals(x + " " + x.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN), r.getWorkDate());
            // Per day: net, night, overtime and real minutes, with hours and minutes split by a
            // newline; 5 March gives net 390, night 240, overtime 0 shown as -, and real 630.
            assertEquals(Arrays.asList(t(day(x, "net"), "\n"), t(day(x, "night"), "\n"), t(day(x, "over"), "\n"), t(day(x, "real"), "\n")),
                    Arrays.asList(r.getWorkTime(), r.getNightShiftTime(), r.getOverTime(), r.getRealWorkTime()));
        }
        Week52_UserWorkWeekListItem total = a.getItem(7);
        assertEquals("합계", total.getWorkDate());
        // The total row sums week 2, e.g. real 600 + 630 + 165 = 1395 minutes.
        assertEquals(Arrays.asList(t(sum(2, "net"), "\n"), t(sum(2, "night"), "\n"), t(sum(2, "over"), "\n"), t(sum(2, "real"), "\n")),
                Arrays.asList(total.getWorkTime(), total.getNightShiftTime(), total.getOverTime(), total.getRealWorkTime()));
        // Going back from the day list must land on the weekly list again.
        m.onBackPressed();
        waitScreen(m, Week52_UserWorkWeeklyStaticListFragment.class);
    }

    @Test
    public void monthlyTotalsOfAYear() throws Exception {
        MenuActivity m = worker("월별통계");
        Fragment f = open(m, R.id.week52_my_monthly_static, Week52_UserWorkMonthlyStaticListFragment.class);
        ListView list = f.getView().findViewById(R.id.listView);
        waitFor("this year", () -> list.getAdapter() != null);
        f.getView().findViewById(R.id.imgCalender).performClick();
        Dialog d = picker(m, "YearPicker");
        ((NumberPicker) d.findViewById(R.id.picker_year)).setValue(2024);
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("2024", text(f, R.id.txtSearchYear));
        // Twelve rows, one for each month of the chosen year.
        search(f, list, 12);
        Week52_UserWorkMonthlyStaticAdapter a = (Week52_UserWorkMonthlyStaticAdapter) list.getAdapter();
        for (int i = 0; i < 12; i++) {
            int month = i + 1;
            // Month rows are named yyyyMM, e.g. 202403; Locale.ROOT keeps the digits ASCII.
            assertEquals(String.format(Locale.ROOT, "2024%02d", month), a.getItem(i).getWeekName());
            // Months without DAYS give hm(0), that is 0시간 0분.
            assertEquals(hm(inMonth(month, "net")), a.getItem(i).getWorkTime());
            assertEquals(hm(inMonth(month, "over") + inMonth(month, "night")), a.getItem(i).getOverTime());
        }
        // A fixed check of the helper sums: March net is 480 + 480 + 390 + 165 + 150 = 1665
        // minutes.
        assertEquals("27시간 45분", a.getItem(2).getWorkTime());
    }

    @Test
    public void aLostNetworkShowsItsMessageAndLeavingBeforeTheReplyIsSafe() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "끊김");
        // The fourth entry is just the screen the third pass moves to when it leaves.
        int[] screens = {R.id.week52_my_work_static, R.id.week52_my_weekly_static, R.id.week52_my_monthly_static, R.id.week52_my_work_static};
        // The three statistics APIs named here are offline inside the lambda, so each screen's
        // first load is expected to end in the not-found toast.
        AppDriver.offline("apiWeek52_UserWorkStatic,apiWeek52_UserWorkWeeklyStatic,apiWeek52_UserWorkMonthlyStatic", () -> {
            for (int i = 0; i < 3; i++) {
                // Cleared so the wait below sees this screen's toast and not one left by the
                // previous pass.
                ShadowToast.reset();
                drawer(m, screens[i]);
                waitFor("the failure message", () -> m.getString(R.string.alert_not_found_str).equals(ShadowToast.getTextOfLatestToast()));
                Fragment f = current(m);
                f.getView().findViewById(R.id.btnSearch).performClick();
                drawer(m, screens[i + 1]);   // left before the search's reply
                // Waits out the reply of the search made before leaving, then checks that the left
                // fragment is no longer added.
                Thread.sleep(300);
                idle(10);
                assertFalse(f.isAdded());
            }
        });
        ListView weeks = open(m, R.id.week52_my_weekly_static, Week52_UserWorkWeeklyStaticListFragment.class).getView().findViewById(R.id.listView);
        // More than one row means at least one week besides the total row, so item 0 is a week.
        waitFor("this month's weeks", () -> weeks.getAdapter() != null && weeks.getAdapter().getCount() > 1);
        AppDriver.offline("apiWeek52_UserWorkWeekList", () -> {
            // Opens week 0 while the week-list API is offline, then presses back before its
            // failure comes back.
            weeks.performItemClick(weeks.getAdapter().getView(0, null, weeks), 0, 0);
            m.getSupportFragmentManager().executePendingTransactions();
            m.onBackPressed();   // left before the failed week answers
            m.getSupportFragmentManager().executePendingTransactions();
            Thread.sleep(300);
            idle(10);
        });
        // The run must end back on the weekly list.
        waitScreen(m, Week52_UserWorkWeeklyStaticListFragment.class);
    }

    @Test
    public void aSecondSearchKeepsTheFirstReplyItsOwn() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "겹침");
        Fragment f = open(m, R.id.week52_my_monthly_static, Week52_UserWorkMonthlyStaticListFragment.class);
        ListView list = f.getView().findViewById(R.id.listView);
        // Twelve rows means the current year's first load has arrived.
        waitFor("this year", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        f.getView().findViewById(R.id.btnSearch).performClick();
        Thread.sleep(1000);   // the first search's reply waits for the main thread
        // The second Search runs with the monthly API offline while the first reply may still be
        // waiting.
        AppDriver.offline("apiWeek52_UserWorkMonthlyStatic", () -> {
            f.getView().findViewById(R.id.btnSearch).performClick();
            Thread.sleep(300);
            idle(10);
        });
        // The list keeps its twelve rows, and the latest toast is the failure message.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(m.getString(R.string.alert_not_found_str), ShadowToast.getTextOfLatestToast());
    }

    /** A new employee of the east office who worked the DAYS, clocking in and out as the map screen does at those moments. */
    private static MenuActivity worker(String name) throws Exception {
        // Company 1001 and office 100101 are the same values that the authorisation posts below
        // send.
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", name);
        // The phone number from the stored user info is the empHP key of every post.
        String hp = ObjectUtils.getUserInfoItemPref(m).getUserHP();
        try {
            for (Object[] d : DAYS) {
                // Each DAYS row gives one DUTY_IN at its clock-in and one DUTY_OUT at its
                // clock-out, e.g. 20240304 at 0850 and 1830.
                duty(hp, "DUTY_IN", (String) d[0], (String) d[1]);
                duty(hp, "DUTY_OUT", (String) d[0], (String) d[2]);
            }
            // Overtime is asked for on OVER_DAY only, and the night shift of NIGHT_DAY runs into
            // the 6th, matching OVER and NIGHT in day().
            ok(post("apiWeek52_AuthOvertimeCommute", "empHP", hp, "workDate", OVER_DAY, "startTime", "1800", "endTime", "2000",
                    "authReqReason", "설비 점검", "idCommuteHist", ""));
            ok(post("apiWeek52_AuthNightShiftCommute", "empHP", hp, "workDate", NIGHT_DAY, "nightShiftStartDate", NIGHT_DAY,
                    "nightShiftStartTime", "2200", "nightShiftEndDate", "20240306", "nightShiftEndTime", "0200", "authReqReason", "야간 순찰",
                    "idCommuteHist", ""));
        } finally {
            // The "now" value is set back to empty in finally, so a failed post does not leave it
            // at a March moment.
            admin("set", "now", "value", "");
        }
        // Pulls each authID out of the raw JSON reply listing the 2024 requests in state 24001.
        Matcher id = Pattern.compile("\"authID\":\"(\\d+)\"").matcher(post("apiWeek52_UserDutyAuthList", "empHP", hp,
                "officeCode", "100101", "authState", "24001", "fromDate", "20240101", "toDate", "20241231"));
        int approved = 0;
        // Approves each request found with authFlag Y, counting them as it goes.
        for (; id.find(); approved++)
            ok(post("apiWeek52_UserDutyAuthAction", "companyID", "1001", "authID", id.group(1), "authType", "", "swgID", "", "authFlag", "Y"));
        // Exactly two are expected, the two requests posted above.
        assertEquals(2, approved);
        return m;
    }

    private static void duty(String hp, String gubun, String date, String time) throws Exception {
        // Sets the admin "now" value to the date and time joined, e.g. 202403040850, before the
        // matching commute post.
        admin("set", "now", "value", date + time);
        ok(post("apiWeek52_Commute", "empHP", hp, "dutyGubun", gubun, "workType", "19001", "workState", "25001", "workSite", "101",
                "workLatitude", "37.571000", "workLongitude", "127.061000", "workDate", date, "workTime", time));
    }

    private static void ok(String reply) {
        // The reply is the assertion message, so a failure shows what the server answered.
        assertTrue(reply, reply.contains("\"ResultCode\":\"OK\""));
    }

    /** My own minutes of a day: gross, meal, net, over, night or real. */
    private static int day(LocalDate x, String what) {
        String date = x.format(D);
        int gross = 0, meal = 0;
        // Dates missing from DAYS keep gross and meal at 0.
        for (Object[] d : DAYS) if (d[0].equals(date)) { gross = (Integer) d[3]; meal = (Integer) d[4]; }
        int over = date.equals(OVER_DAY) ? OVER : 0, night = date.equals(NIGHT_DAY) ? NIGHT : 0;
        switch (what) {
            case "gross": return gross;
            case "meal": return meal;
            case "net": return gross - meal;
            case "over": return over;
            case "night": return night;
            // Anything else, including "real", is net plus overtime plus night: 4 March gives 480
            // + 120 = 600.
            default: return gross - meal + over + night;
        }
    }

    /** Sum over March 2024, or over its week w (Monday-first, the week holding the 1st is week 1). */
    private static int sum(int w, String what) {
        int n = 0;
        // A w of 0 takes every day of March; otherwise only the days whose week() equals w count.
        for (LocalDate x = LocalDate.of(2024, 3, 1); x.getMonthValue() == 3; x = x.plusDays(1)) if (w == 0 || week(x) == w) n += day(x, what);
        return n;
    }

    private static int inMonth(int month, String what) {
        // Every DAYS row falls in March 2024, so other months sum to 0.
        return month == 3 ? sum(0, what) : 0;
    }

    private static int week(LocalDate x) {
        // Weeks start on Monday and need only one day of the month: 1-3 March 2024 (Fri-Sun) is
        // week 1, and the 31st is in week 5.
        return x.get(WeekFields.of(DayOfWeek.MONDAY, 1).weekOfMonth());
    }

    /** The 16 statistics rows the screen should show for the period. */
    private static List<String> expected(String from, String to) {
        int days = 0, planDays = 0, workDays = 0, gross = 0, meal = 0, over = 0, night = 0, real = 0;
        for (LocalDate x = LocalDate.parse(from, D); !x.isAfter(LocalDate.parse(to, D)); x = x.plusDays(1)) {
            days++;
            // Plan days are Monday to Friday (ISO values 1-5), whether worked or not.
            if (x.getDayOfWeek().getValue() <= 5) planDays++;
            // A worked day is one with gross minutes in DAYS.
            if (day(x, "gross") > 0) workDays++;
            gross += day(x, "gross"); meal += day(x, "meal"); over += day(x, "over"); night += day(x, "night"); real += day(x, "real");
        }
        int plan = planDays * PLAN;
        // The period needs at least one weekday and one worked day, since both counts divide; for
        // March: plan per day 480, weekly plan 10080 * 7 / 31 = 2276 by integer division, real per
        // worked day 2025 / 5 = 405, weekly real 2025 * 7 / 31 = 457.
        return Arrays.asList(String.valueOf(planDays), t(plan / planDays, " "), t(plan * 7 / days, " "), t(plan, " "), String.valueOf(workDays),
                t(gross, " "), t(meal, " "), "-", t(over, " "), "-", t(night, " "), "-", t(real, " "), t(real / workDays, " "),
                t(real * 7 / days, " "), "0");
    }

    /** As the lists show a duration: hours and minutes with zero parts left out, "-" for none. */
    private static String t(int min, String sep) {
        // With a space as sep, t(90) gives 1시간 30분, t(60) gives 1시간, t(30) gives 30분 with the sep
        // still in front, and t(0) gives -.
        String s = (min / 60 != 0 ? min / 60 + "시간" : "") + (min % 60 != 0 ? sep + min % 60 + "분" : "");
        return s.isEmpty() ? "-" : s;
    }

    /** As the weekly and monthly totals show a duration. */
    private static String hm(int min) {
        // Zero parts stay: hm(0) is 0시간 0분 and hm(1665) is 27시간 45분.
        return min / 60 + "시간 " + min % 60 + "분";
    }

    /** The weekly totals of March 2024. */
    private static ListView weeks(MenuActivity m) {
        Fragment f = open(m, R.id.week52_my_weekly_static, Week52_UserWorkWeeklyStaticListFragment.class);
        ListView list = f.getView().findViewById(R.id.listView);
        waitFor("this month", () -> list.getAdapter() != null);
        pickMonth(m, f, 2024, 3);
        // Five weeks plus the total row, 6 rows.
        search(f, list, week(LocalDate.of(2024, 3, 31)) + 1);
        return list;
    }

    private static <T extends Fragment> T open(MenuActivity m, int item, Class<T> type) {
        drawer(m, item);
        return waitScreen(m, type);
    }

    private static Dialog picker(MenuActivity m, String tag) {
        // DialogFragment.show commits its transaction later, so idle(10) comes before the lookup
        // by tag.
        idle(10);
        return ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void pickMonth(MenuActivity m, Fragment f, int year, int month) {
        f.getView().findViewById(R.id.imgCalender).performClick();
        Dialog d = picker(m, "YearMonthPicker");
        ((NumberPicker) d.findViewById(R.id.picker_year)).setValue(year);
        ((NumberPicker) d.findViewById(R.id.picker_month)).setValue(month);
        d.findViewById(R.id.btn_confirm).performClick();
    }

    private static void pickDate(Fragment f, int field, int year, int month, int day) {
        f.getView().findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, hence month - 1.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** Taps Search and waits for the rows. */
    private static void search(Fragment f, ListView list, int rows) {
        f.getView().findViewById(R.id.btnSearch).performClick();
        // Reads getAdapter() directly, so callers wait for a non-null adapter first.
        waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
    }

    private static List<String> values(ListView list) {
        Week52_UserWorkStaticAdapter a = (Week52_UserWorkStaticAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        // Only the value text of each row is compared.
        for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i).getStaticValue());
        return out;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
