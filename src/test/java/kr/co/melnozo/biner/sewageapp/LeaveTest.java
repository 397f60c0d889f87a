/*
 * Tests the leave screens reached from the menu drawer. These are a month calendar of week rows
 * whose day cells open a dialog to request, change or cancel leave, an approval step done by
 * logging in as approver1, and an annual-leave screen with a balance row and a request list. Each
 * test logs in a new employee through AppDriver, with a name that the approval step later matches.
 * Most tests use leaveDay, so requests fall in the future. Lists, cells and toasts change only
 * after server replies, so every check goes through AppDriver.waitFor. The menu field is replaced
 * whenever the logged-in user changes, so fragments must be opened again afterwards.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthDetailItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthListItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserHolidayWeekItem;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** Leave jobs 52-58: the leave calendar and HolidayDialog, the annual-leave screen and its request list. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Holds the MenuActivity of whoever is logged in now; current(), open() and the picker lookups
     * all read it, and approveAsApprover1 reassigns it.
     */
    private MenuActivity menu;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void calendarShowsMonthAndMovesWithinYear() throws Exception {
        // The third argument becomes the employee name that approveAsApprover1 later searches for.
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "달력");
        Fragment cal = open(R.id.week52_my_holiday);
        Date now = new Date(System.currentTimeMillis());
        String ym = new SimpleDateFormat("yyyyMM", Locale.KOREA).format(now), year = ym.substring(0, 4);
        // The header shows the current month as yyyy-MM.
        assertEquals(ym.substring(0, 4) + "-" + ym.substring(4), text(cal, R.id.txtSearchDT));
        ListView list = waitRows(cal);
        Set<String> days = new HashSet<>();
        // Rows also hold days from the months on either side, so only dates with this month's
        // prefix are collected. The set removes duplicates, so the count must equal the number of
        // days in the month, for example 30 for April.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            for (int n = 1; n <= 7; n++) if (week(list, i).getWorkDT(n).startsWith(ym)) days.add(week(list, i).getWorkDT(n));
        Calendar c = Calendar.getInstance();
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), days.size());

        // Moving to December and pressing next must leave the header on December with next
        // disabled, so paging stays inside one year.
        pickMonth(cal, Integer.parseInt(year), 12);
        cal.getView().findViewById(R.id.btnNext).performClick();
        assertFalse(cal.getView().findViewById(R.id.btnNext).isEnabled());
        assertEquals(year + "-12", text(cal, R.id.txtSearchDT));
        cal.getView().findViewById(R.id.btnPrev).performClick();
        assertEquals(year + "-11", text(cal, R.id.txtSearchDT));
        // The first week's seventh slot always falls on or after day 1, so its prefix proves the
        // November rows have loaded.
        AppDriver.waitFor("November", () -> list.getAdapter().getCount() > 0 && week(list, 0).getWorkDT(7).startsWith(year + "11"));
        pickMonth(cal, Integer.parseInt(year), 1);
        cal.getView().findViewById(R.id.btnPrev).performClick();
        // In January, prev is disabled in the same way.
        assertFalse(cal.getView().findViewById(R.id.btnPrev).isEnabled());
        assertEquals(year + "-01", text(cal, R.id.txtSearchDT));
    }

    @Test
    public void futureDayOpensDialogAndLeaveIsPending() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "휴가신청");
        String day = leaveDay();
        Fragment cal = calendarAt(day);
        Dialog dlg = tap(cal, day);
        assertTrue(((TextView) dlg.findViewById(R.id.txtHolidayDT)).getText().toString().startsWith(ObjectUtils.getDateFormat(day)));
        // Defaults for a day with no leave: the apply label and a prefilled reason.
        assertEquals("신청", ((Button) dlg.findViewById(R.id.btnOk)).getText().toString());
        assertEquals("휴가를 신청 합니다.", ((EditText) dlg.findViewById(R.id.editHolidayReason)).getText().toString());
        choose(dlg, "연차");
        dlg.findViewById(R.id.btnOk).performClick();
        toast("승인요청이 등록되었습니다.");
        // A pending request draws the type label with a non-zero background colour.
        assertCell(cal, day, "연차", true);
    }

    @Test
    public void pendingLeaveIsChanged() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "휴가변경");
        String day = leaveDay();
        Fragment cal = calendarAt(day);
        apply(cal, day);
        Dialog dlg = tap(cal, day);
        // Once a request exists, the dialog shows it as awaiting approval and the OK button turns
        // into a change button.
        assertEquals("승인대기", ((TextView) dlg.findViewById(R.id.txtAuthState)).getText().toString());
        assertEquals("변경", ((Button) dlg.findViewById(R.id.btnOk)).getText().toString());
        choose(dlg, "오전 반차");
        ((EditText) dlg.findViewById(R.id.editHolidayReason)).setText("병원 진료");
        dlg.findViewById(R.id.btnOk).performClick();
        toast("변경되었습니다.");
        assertCell(cal, day, "오전 반차", true);
        // Reopening the day shows that the new reason was saved, not just shown.
        assertEquals("병원 진료", ((EditText) tap(cal, day).findViewById(R.id.editHolidayReason)).getText().toString());
    }

    @Test
    public void pendingAndApprovedFutureLeaveAreCancelled() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "휴가취소");
        String day = leaveDay();
        Fragment cal = calendarAt(day);
        apply(cal, day);
        tap(cal, day).findViewById(R.id.btnDelete).performClick();
        // Deleting a pending request leaves only the day number and a newline in the cell.
        AppDriver.waitFor("pending leave gone", () -> cellText(cal, day).equals(dayOfMonth(day) + "\n"));

        apply(cal, day);
        // After this call the menu belongs to a new login, so the calendar is opened again before
        // it is read.
        approveAsApprover1("휴가취소");
        Fragment again = calendarAt(day);
        // Approved leave keeps its label but has a zero background colour.
        assertCell(again, day, "연차", false);
        tap(again, day).findViewById(R.id.btnDelete).performClick();
        toast("휴가가 취소되었습니다.");
        AppDriver.waitFor("approved leave gone", () -> cellText(again, day).equals(dayOfMonth(day) + "\n"));
    }

    @Test
    public void approvedLeaveCountsAsUsedInItsMonth() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "연차사용");
        String day = leaveDay(), year = day.substring(0, 4);
        // Sets the employee's join date to 1 January, three years before leaveDay's year. The
        // balance values below depend on this.
        AppDriver.admin("set", "joinDate", "userID", ObjectUtils.getUserInfoItemPref(menu).getUserID(),
                "value", (Integer.parseInt(year) - 3) + "0101");
        apply(calendarAt(day), day);
        approveAsApprover1("연차사용");
        Fragment annual = annualAt(year);
        ListView main = annual.getView().findViewById(R.id.holidayListView);
        // The balance list has exactly one row for the searched year.
        AppDriver.waitFor("balance", () -> main.getAdapter() != null && main.getAdapter().getCount() == 1);
        View row = main.getAdapter().getView(0, null, main);
        // Each cell is a label and a value separated by a newline. January counts the approved day
        // and months with no use show "-".
        assertEquals("총 연차\n16", text(row, R.id.txtTotalCnt));
        assertEquals("사용\n1", text(row, R.id.txtUsedCnt));
        assertEquals("잔여\n15", text(row, R.id.txtAvailCnt));
        assertEquals("1월\n1", text(row, R.id.txtMonth1));
        assertEquals("2월\n-", text(row, R.id.txtMonth2));
        assertEquals("12월\n-", text(row, R.id.txtMonth12));
    }

    @Test
    public void requestListShowsTheYearsLeaveRequests() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "신청내역");
        String day = leaveDay();
        apply(calendarAt(day), day);
        Fragment annual = annualAt(day.substring(0, 4));
        ListView list = annual.getView().findViewById(R.id.listView);
        AppDriver.waitFor("requests", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("연차", text(row, R.id.tv_userDutyAuthName));
        assertEquals(ObjectUtils.getDateFormat(day), text(row, R.id.tv_userDutyAuthType));
        // The request is still pending because no approval happened in this test.
        assertEquals("대기", text(row, R.id.tv_userDutyAuthState));
        // The request time must use the pattern yyyy-MM-dd HH:mm:ss.
        assertTrue(text(row, R.id.tv_userDutyAuthReqDT).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aSecondSearchKeepsTheFirstRepliesTheirOwn() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "겹친검색");
        String day = leaveDay();
        apply(calendarAt(day), day);
        Fragment annual = annualAt(day.substring(0, 4));
        ListView main = annual.getView().findViewById(R.id.holidayListView), sub = annual.getView().findViewById(R.id.listView);
        // Both lists hold the single request before any extra search is made.
        AppDriver.waitFor("the year's leave", () -> main.getAdapter().getCount() == 1 && sub.getAdapter().getCount() == 1);
        annual.getView().findViewById(R.id.btnSearch).performClick();
        Thread.sleep(1000);   // the first search's replies wait for the main thread
        // The second search runs while both list endpoints fail. The lists must still hold one row
        // each once everything settles, so neither search's result may clear or override the
        // other's rows.
        AppDriver.offline("apiWeek52_UserAuthHolidayList,apiWeek52_UserHolidayAnnualLeaveList", () -> {
            annual.getView().findViewById(R.id.btnSearch).performClick();
            Thread.sleep(300);
            AppDriver.idle(10);
        });
        assertEquals(1, main.getAdapter().getCount());
        assertEquals(1, sub.getAdapter().getCount());
    }

    @Test
    public void leaveRequestOpensAndIsWithdrawn() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "휴가철회");
        String day = leaveDay();
        apply(calendarAt(day), day);
        Fragment annual = annualAt(day.substring(0, 4));
        ListView list = annual.getView().findViewById(R.id.listView);
        AppDriver.waitFor("requests", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Opening the row shows the request detail.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.idle(10);
        assertTrue(current() instanceof Week52_UserDutyAuthDetailViewFragment);
        View ask = requestRow();
        // For the employee's own request, the approve button is hidden while delete is offered.
        assertEquals(View.GONE, ask.findViewById(R.id.btnUserDutyAuthOk).getVisibility());
        ask.findViewById(R.id.btnUserDutyAuthDelete).performClick();
        AppDriver.waitFor("back to the annual-leave screen", () -> current() instanceof Week52_UserAuthHolidayListFragment);
        // Afterwards the server returns an empty JSON array for that year, so the withdrawal
        // reached the server and not just the screen.
        assertTrue(post("apiWeek52_UserAuthHolidayList", "empHP", hp(), "year", day.substring(0, 4)).equals("[]"));
    }

    @Test
    public void noTypePastDayAndDayOnLeaveGetTheirMessages() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "휴가검사");
        String day = leaveDay();
        Fragment cal = calendarAt(day);
        Dialog dlg = tap(cal, day);
        // More than one item means the placeholder plus at least one leave type. Pressing OK
        // without a type gives the choose-a-type toast at once.
        AppDriver.waitFor("leave types", () -> ((Spinner) dlg.findViewById(R.id.spinnerHoliday)).getCount() > 1);
        dlg.findViewById(R.id.btnOk).performClick();
        assertEquals("휴가를 선택하세요", ShadowToast.getTextOfLatestToast());
        choose(dlg, "연차");
        // With the request endpoint offline, the dialog reports the app's not-found alert string.
        AppDriver.offline("apiWeek52_AuthHoliday", () -> {
            dlg.findViewById(R.id.btnOk).performClick();
            toast(menu.getString(R.string.alert_not_found_str));
        });

        Calendar c = Calendar.getInstance();
        // Two days before today, which the calendar treats as past.
        c.add(Calendar.DAY_OF_MONTH, -2);
        String past = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(c.getTime());
        Dialog old = tap(calendarAt(past), past);
        assertEquals(View.GONE, old.findViewById(R.id.btnOk).getVisibility());
        choose(old, "연차");
        // performClick works even though the button is GONE, so the past-date message is checked
        // anyway.
        old.findViewById(R.id.btnOk).performClick();
        assertEquals("지난 날짜는 휴가 신청이 불가능 합니다.", ShadowToast.getTextOfLatestToast());
        old.dismiss();

        apply(calendarAt(day), day);
        approveAsApprover1("휴가검사");
        Dialog set = tap(calendarAt(day), day);
        // On a day with approved leave the OK button is hidden too, and a new type is refused with
        // the already-on-leave message.
        assertEquals(View.GONE, set.findViewById(R.id.btnOk).getVisibility());
        choose(set, "병가");
        set.findViewById(R.id.btnOk).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("해당 일자는 이미 휴가로 설정되어 있습니다."));
    }

    // ---- helpers

    /** A work day of next January (at least three days ahead on any date): the month the annual screen once misfiled. */
    private static String leaveDay() {
        Calendar c = Calendar.getInstance();
        // Starts from 4 January of next year. If that day is a Saturday, the loop below moves to
        // Monday the 6th.
        c.set(c.get(Calendar.YEAR) + 1, Calendar.JANUARY, 4);
        while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(c.getTime());
    }

    private Fragment current() {
        return AppDriver.current(menu);
    }

    private Fragment open(int drawerItem) {
        // Navigates through AppDriver's drawer handling and returns the fragment that is then
        // shown.
        AppDriver.drawer(menu, drawerItem);
        return current();
    }

    /** The leave calendar moved to the month of the date (through the month picker when it is another month). */
    private Fragment calendarAt(String date) {
        Fragment cal = open(R.id.week52_my_holiday);
        // The current month must load before the picker is used, even when the target month is the
        // same.
        waitRows(cal);
        pickMonth(cal, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)));
        return cal;
    }

    private void pickMonth(Fragment cal, int year, int month) {
        cal.getView().findViewById(R.id.txtSearchDT).performClick();
        AppDriver.idle(10);
        // The picker is a DialogFragment found by its tag in the menu's fragment manager, so it
        // depends on the current menu.
        Dialog d = ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("YearMonthPicker")).getDialog();
        ((NumberPicker) d.findViewById(R.id.picker_year)).setValue(year);
        ((NumberPicker) d.findViewById(R.id.picker_month)).setValue(month);
        d.findViewById(R.id.btn_confirm).performClick();
        // Month 1 is padded to "01", giving year followed by 01.
        String ym = String.format(Locale.KOREA, "%04d%02d", year, month);
        ListView list = cal.getView().findViewById(R.id.listView);
        // Waits until the first week's last day lies in the picked month, which means the new
        // month's rows have arrived.
        AppDriver.waitFor("month " + ym, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && week(list, 0).getWorkDT(7).startsWith(ym));
    }

    private ListView waitRows(Fragment cal) {
        ListView list = cal.getView().findViewById(R.id.listView);
        // Any month covers at least four week rows, so four rows means the month's weeks have
        // loaded.
        AppDriver.waitFor("calendar weeks", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        return list;
    }

    private static Week52_UserHolidayWeekItem week(ListView list, int row) {
        // Adapter items are week objects. getWorkDT(n) for n from 1 to 7 returns each slot's date
        // as yyyyMMdd.
        return (Week52_UserHolidayWeekItem) list.getAdapter().getItem(row);
    }

    /** The day's cell as the calendar draws it. */
    private static TextView cell(Fragment cal, String date) {
        ListView list = cal.getView().findViewById(R.id.listView);
        // Slot n maps to ids[n - 1].
        int[] ids = {R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5, R.id.tv_day6, R.id.tv_day7};
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            for (int n = 1; n <= 7; n++)
                if (week(list, i).getWorkDT(n).equals(date)) return a.getView(i, null, list).findViewById(ids[n - 1]);
        // Null when the date is not in the loaded weeks or no adapter is set yet.
        return null;
    }

    private static String cellText(Fragment cal, String date) {
        TextView t = cell(cal, date);
        // A missing cell reads as "", so wait conditions keep polling instead of failing.
        return t == null ? "" : t.getText().toString();
    }

    private static String dayOfMonth(String date) {
        // Parsing drops the leading zero, so "05" becomes "5", matching the cell text.
        return String.valueOf(Integer.parseInt(date.substring(6)));
    }

    private static void assertCell(Fragment cal, String date, String label, boolean pending) {
        // The background test requires a non-zero colour exactly when the request is pending, so
        // approved leave must have no colour.
        AppDriver.waitFor(label + " on " + date, () -> cellText(cal, date).equals(dayOfMonth(date) + "\n" + label)
                && (((ColorDrawable) cell(cal, date).getBackground()).getColor() != 0) == pending);
        // Pending leave must use the holiday_pending_bg colour exactly.
        if (pending) assertEquals(ContextCompat.getColor(cal.requireContext(), R.color.holiday_pending_bg),
                ((ColorDrawable) cell(cal, date).getBackground()).getColor());
    }

    /** Taps the day on the calendar; returns the HolidayDialog it opens. */
    private static Dialog tap(Fragment cal, String date) {
        cell(cal, date).performClick();
        // A tap is expected to open a dialog straight away, so the latest one must be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Picks a leave type in the dialog's spinner once the code list has arrived. */
    private static void choose(Dialog dlg, String name) {
        Spinner s = dlg.findViewById(R.id.spinnerHoliday);
        // The first item is a placeholder, so more than one item means the types have loaded.
        AppDriver.waitFor("leave types", () -> s.getCount() > 1);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).equals(name)) {
                s.setSelection(i);
                // The selection listener is called directly, so the dialog handles the type before
                // the next step. The loop does not break, so with duplicate names the last one
                // wins.
                s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), i, i);
            }
    }

    /** Applies for 연차 on the day through the calendar's dialog. */
    private static void apply(Fragment cal, String day) {
        Dialog dlg = tap(cal, day);
        choose(dlg, "연차");
        dlg.findViewById(R.id.btnOk).performClick();
        toast("승인요청이 등록되었습니다.");
        // Returns only after the cell shows the pending request.
        assertCell(cal, day, "연차", true);
    }

    private static void toast(String end) {
        // String.valueOf turns a missing toast into "null", so endsWith can be called before any
        // toast exists.
        AppDriver.waitFor("toast …" + end, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(end));
    }

    /** approver1 approves the employee's pending request on the app's approval screens; the employee logs in again. */
    private void approveAsApprover1(String empName) {
        // The employee's ID is saved first, because logging in as approver1 replaces the stored
        // user.
        String id = ObjectUtils.getUserInfoItemPref(menu).getUserID();
        menu = AppDriver.logIn("approver1", "pass1234");
        ListView list = open(R.id.week52_my_auth_list).getView().findViewById(R.id.listView);
        // A one-element array lets the lambda record the row index.
        int[] at = {-1};
        AppDriver.waitFor("request of " + empName, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (((Week52_UserDutyAuthListItem) list.getAdapter().getItem(i)).getEmpName().equals(empName)) at[0] = i;
            return at[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        AppDriver.idle(10);
        // Approving on the detail's request row should return to the approval list, which the wait
        // below confirms.
        requestRow().findViewById(R.id.btnUserDutyAuthOk).performClick();
        AppDriver.waitFor("approval", () -> current() instanceof Week52_UserDutyAuthListFragment);
        // Logs the employee back in, so menu and the stored user belong to the employee again.
        menu = AppDriver.logIn(id, "pw1234");
    }

    /** The 요청사항 row of the open request, which carries the approve, reject and delete buttons. */
    private View requestRow() {
        ListView detail = current().getView().findViewById(R.id.listView);
        int[] at = {-1};
        AppDriver.waitFor("request detail", () -> {
            for (int i = 0; detail.getAdapter() != null && i < detail.getAdapter().getCount(); i++)
                if (((Week52_UserDutyAuthDetailItem) detail.getAdapter().getItem(i)).getUserDutyAuthDetailTitle().equals("요청사항")) at[0] = i;
            return at[0] >= 0;
        });
        return detail.getAdapter().getView(at[0], null, detail);
    }

    /** The annual-leave screen searched for the year (picked in its year picker). */
    private Fragment annualAt(String year) {
        Fragment annual = open(R.id.week52_my_holiday_list);
        ListView main = annual.getView().findViewById(R.id.holidayListView), sub = annual.getView().findViewById(R.id.listView);
        // Both adapters must exist before the year is changed, so the screen's first load has
        // finished.
        AppDriver.waitFor("this year's leave", () -> main.getAdapter() != null && sub.getAdapter() != null);
        annual.getView().findViewById(R.id.imgCalender).performClick();
        AppDriver.idle(10);
        // The year picker is looked up by tag, the same way as the month picker.
        Dialog d = ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("YearPicker")).getDialog();
        ((NumberPicker) d.findViewById(R.id.picker_year)).setValue(Integer.parseInt(year));
        d.findViewById(R.id.btn_confirm).performClick();
        // Picking a year does not load it; the search button does, and the idle lets its replies
        // apply.
        annual.getView().findViewById(R.id.btnSearch).performClick();
        AppDriver.idle(50);
        return annual;
    }

    private String hp() {
        // Reads the logged-in employee's phone number from the user info stored by ObjectUtils.
        return ObjectUtils.getUserInfoItemPref(RuntimeEnvironment.getApplication()).getUserHP();
    }

    private static String post(String resource, String... kv) throws Exception {
        return AppDriver.post(resource, kv);
    }

    private static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
