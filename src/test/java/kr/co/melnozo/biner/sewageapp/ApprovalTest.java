/*
 * Drives the work-record and approval screens end to end. Most tests log in a freshly named
 * employee, seed punches or requests by posting straight to the API, then work MenuActivity's UI
 * and check both the rows shown and the server's JSON. The helpers chain screens: workList opens
 * the record list, dayRows opens one day, and correction opens a change form from a day row.
 * authList, detail, open and press walk the request list down to the approve, reject and delete
 * buttons. The default time zone is Seoul for each test and is restored afterwards, and every date
 * sent is formatted as yyyyMMdd.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthDetailAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthListAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkDetailAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkListAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserAuthRestTimeList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** My work records and approval requests (jobs 31-42): list, correct, approve, reject, withdraw, other inquiry, rest time. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * Formats dates as the API's eight-digit strings; for example, 10 June 2024 becomes 20240610.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Running counter appended to generated employee names, so two names made with the same
     * microsecond suffix still differ.
     */
    private static int names;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /**
     * Holds the default zone saved by seoul(), so that restoreZone() can put it back.
     */
    private TimeZone zone;

    /** The phone is in Korea, as the server's clock is. */
    @Before
    public void seoul() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
    }

    @After
    public void restoreZone() {
        // @After runs even when the test fails, so the Seoul default never outlives one test.
        TimeZone.setDefault(zone);
    }

    @Test
    public void recordsListByRangeAndByMonth() throws Exception {
        // A fresh employee per test keeps that employee's record and request lists to what this
        // test seeds.
        MenuActivity m = employee("기록");
        // workedDay posts an 08:50 clock-in and an 18:10 clock-out for the last weekday before
        // today, and returns that date.
        LocalDate d = workedDay(user().getUserHP());
        ListView list = workList(m);
        // The default range yields eight rows: today and the seven days before it, one row per
        // date.
        AppDriver.waitFor("the last 7 days", () -> list.getCount() == 8);
        // index finds the row whose workDate matches the worked day. getView builds that row
        // directly from the adapter, whether or not it is on screen.
        View row = list.getAdapter().getView(index(list, d), null, list);
        assertEquals("08:50 ~ 18:10", text(row, R.id.tv_workTime));
        assertEquals("8시간", text(row, R.id.tv_realWorkTime));

        View screen = AppDriver.current(m).getView();
        // A range from the day before to the worked day gives two rows, one per date.
        pickDate(screen.findViewById(R.id.editFromDate), d.minusDays(1));
        pickDate(screen.findViewById(R.id.editToDate), d);
        screen.findViewById(R.id.btnSearch).performClick();
        AppDriver.waitFor("two days", () -> list.getCount() == 2);

        ((Switch) screen.findViewById(R.id.switchSearch)).performClick();
        screen.findViewById(R.id.imgCalender).performClick();
        AppDriver.idle(10);
        // The picker is a DialogFragment, so its views are reached through its dialog's window
        // decor view.
        View picker = ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("YearMonthPicker")).getDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(d.getYear());
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(d.getMonthValue());
        picker.findViewById(R.id.btn_confirm).performClick();
        screen.findViewById(R.id.btnSearch).performClick();
        // A month search lists every calendar day, so the count equals the month's length, for
        // example 30 for June. The worked day's row sits at day-of-month minus one.
        AppDriver.waitFor("the month", () -> list.getCount() == d.lengthOfMonth());
        assertEquals("08:50 ~ 18:10", text(list.getAdapter().getView(d.getDayOfMonth() - 1, null, list), R.id.tv_workTime));
    }

    @Test
    public void dayOpensWithItsHours() throws Exception {
        MenuActivity m = employee("상세");
        String hp = user().getUserHP();
        LocalDate d = workedDay(hp);
        // Requests, through the API, overtime from 18:00 to 20:00 and a night shift from 22:00 to
        // 06:00 the next day, both on the worked day.
        AppDriver.post("apiWeek52_AuthOvertimeCommute", "empHP", hp, "workDate", ymd(d), "startTime", "1800", "endTime", "2000",
                "authReqReason", "점검", "idCommuteHist", "");
        AppDriver.post("apiWeek52_AuthNightShiftCommute", "empHP", hp, "workDate", ymd(d), "nightShiftStartDate", ymd(d),
                "nightShiftStartTime", "2200", "nightShiftEndDate", ymd(d.plusDays(1)), "nightShiftEndTime", "0600", "authReqReason", "점검", "idCommuteHist", "");
        // Approves every request this week in state 24001 with authFlag Y. 24001 is the pending
        // state, as the rest-time test shows it turning into 24002 on approval.
        for (String id : ids(hp, "24001")) AppDriver.post("apiWeek52_UserDutyAuthAction", "companyID", "1001", "authID", id, "authType", "", "swgID", "", "authFlag", "Y");
        // Detail rows are read by fixed position: 3 is plan, 5 is work, 9 is overtime and 12 is
        // night shift, each followed by its hour count.
        Week52_UserWorkDetailAdapter rows = (Week52_UserWorkDetailAdapter) dayRows(m, d).getAdapter();
        String md = d.format(DateTimeFormatter.ofPattern("MM-dd")), next = d.plusDays(1).format(DateTimeFormatter.ofPattern("MM-dd"));
        assertEquals("09:00 ~ 18:00", rows.getItem(3).getValue());
        assertEquals("8시간", rows.getItem(4).getValue());
        assertEquals("08:50 ~ 18:10", rows.getItem(5).getValue());
        assertEquals("9시간", rows.getItem(6).getValue());
        assertEquals("1시간", rows.getItem(7).getValue());
        // The overtime and night-shift spans carry MM-dd dates on both ends. The night shift ends
        // on the following day's date.
        assertEquals(md + " 18:00 ~ " + md + " 20:00", rows.getItem(9).getValue());
        assertEquals("2시간", rows.getItem(10).getValue());
        assertEquals(md + " 22:00 ~ " + next + " 06:00", rows.getItem(12).getValue());
        assertEquals("8시간", rows.getItem(13).getValue());
        assertEquals("18시간", rows.getItem(15).getValue());
    }

    @Test
    public void planChangeIsRequested() throws Exception {
        MenuActivity m = employee("계획");
        LocalDate d = workedDay(user().getUserHP());
        // Row 3 of the day opens the plan-time change form.
        View f = correction(m, d, 3);
        // pick opens the hour field's number dialog, sets the value and confirms it.
        pick(f.findViewById(R.id.editWorkStartTimeHour), 8);
        pick(f.findViewById(R.id.editWorkEndTimeHour), 17);
        // send saves the form and waits for the app to return to the work list.
        send(m, f);
        // assertPending reads the newest request row, then checks the server's detail JSON for the
        // times asked, here 08:00 to 17:00 sent as 0800 and 1700.
        assertPending(m, "계획시간 변경 (변경)", "\"PLAN_ST_TIME\":\"0800\",\"PLAN_ED_TIME\":\"1700\"");
    }

    @Test
    public void commuteCorrectionIsRequested() throws Exception {
        MenuActivity m = employee("출퇴근");
        LocalDate d = workedDay(user().getUserHP());
        View f = correction(m, d, 5);
        // The form starts from the recorded 08:50 clock-in, so the start hour field shows 08.
        assertEquals("08", text(f, R.id.editWorkStartTimeHour));
        pick(f.findViewById(R.id.editWorkStartTimeHour), 9);
        pick(f.findViewById(R.id.editWorkStartTimeMin), 0);
        send(m, f);
        // Only the start changed, so the end stays at the recorded 1810.
        assertPending(m, "근무시간 변경 (변경)", "\"WORK_ST_TIME\":\"0900\",\"WORK_ED_TIME\":\"1810\"");
    }

    @Test
    public void overtimeIsRequestedLate() throws Exception {
        MenuActivity m = employee("연장");
        LocalDate d = workedDay(user().getUserHP());
        View f = correction(m, d, 9);
        pick(f.findViewById(R.id.editWorkStartTimeHour), 18);
        pick(f.findViewById(R.id.editWorkEndTimeHour), 20);
        // The form derives the span from start and end: 20 minus 18 hours with zero minutes shows
        // as 2 hours 0 minutes.
        assertEquals("2시간 0분", text(f, R.id.txtTimeHourMin));
        send(m, f);
        assertPending(m, "연장근무 (신청)", "\"OVERTIME_ST_TIME\":\"1800\",\"OVERTIME_ED_TIME\":\"2000\"");
    }

    @Test
    public void nightShiftIsRequestedLate() throws Exception {
        MenuActivity m = employee("야간");
        LocalDate d = workedDay(user().getUserHP());
        View f = correction(m, d, 12);
        pick(f.findViewById(R.id.editWorkStartTimeHour), 22);
        // The end date moves to the next day because a 22:00 start that ends at 06:00 crosses
        // midnight.
        pickDate(f.findViewById(R.id.editWorkEndDT), d.plusDays(1));
        pick(f.findViewById(R.id.editWorkEndTimeHour), 6);
        send(m, f);
        assertPending(m, "야간근무 (신청)", "\"NIGHT_SHIFT_ST_DATE\":\"" + ymd(d) + "\",\"NIGHT_SHIFT_ST_TIME\":\"2200\",\"NIGHT_SHIFT_ED_DATE\":\""
                + ymd(d.plusDays(1)) + "\",\"NIGHT_SHIFT_ED_TIME\":\"0600\"");
    }

    @Test
    public void ownRequestsOrTheWholeOfficeForAnApprover() throws Exception {
        // A colleague files an inquiry first, giving the approver's view a row that the employee's
        // own view must not contain.
        employee("동료");
        String other = user().getUserName();
        AppDriver.post("apiWeek52_AuthEtc", "empHP", user().getUserHP(), "authReqReason", "문의");
        MenuActivity m = employee("본인");
        String me = user().getUserName();
        LocalDate d = workedDay(user().getUserHP());
        planChange(user().getUserHP(), d);
        AppDriver.post("apiWeek52_AuthEtc", "empHP", user().getUserHP(), "authReqReason", "문의");
        // The employee sees exactly their own two requests, the plan change and the inquiry, and
        // none of the colleague's.
        ListView mine = authList(m, me);
        AppDriver.waitFor("my two requests", () -> names(mine).size() == 2);
        assertEquals(List.of(me, me), names(mine));

        // approver1 sees the office's requests: the colleague's row appears, and both of the
        // employee's rows are still counted.
        MenuActivity approver = AppDriver.logIn("approver1", "pass1234");
        ListView all = authList(approver, me);
        AppDriver.waitFor("the colleague's request", () -> names(all).contains(other));
        assertEquals(2, names(all).stream().filter(me::equals).count());
    }

    @Test
    public void requestOpensWithBeforeAndAsked() throws Exception {
        MenuActivity m = employee("열람");
        LocalDate d = workedDay(user().getUserHP());
        planChange(user().getUserHP(), d);
        ListView rows = detail(m, user().getUserName());
        String day = d.toString();
        // The detail lists the plan before the change (09:00 to 18:00) and after it (08:00 to
        // 17:00), each with its hour count, and ends with the request text.
        assertEquals(List.of("요청구분=근무계획 변경", "구분=변경 전", "근무일자=" + day, "계획 시작시간=09:00", "계획 종료시간=18:00", "계획 근무시간=8시간",
                "구분=변경 후", "근무일자=" + day, "계획 시작시간=08:00", "계획 종료시간=17:00", "계획 근무시간=8시간", "요청사항=계획 변경"), shown(rows));
        // The last row carries the buttons: the requester may delete a pending request but has no
        // approve button.
        View last = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
        assertEquals(View.VISIBLE, last.findViewById(R.id.btnUserDutyAuthDelete).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.btnUserDutyAuthOk).getVisibility());
    }

    @Test
    public void leavingARequestBeforeItsDetailAnswersIsQuiet() throws Exception {
        MenuActivity m = employee("먼저나감");
        planChange(user().getUserHP(), workedDay(user().getUserHP()));
        ListView list = authList(m, user().getUserName());
        // Opens the employee's request and leaves at once, before its detail has loaded.
        list.performItemClick(null, names(list).indexOf(user().getUserName()), 0);
        m.getSupportFragmentManager().executePendingTransactions();
        m.onBackPressed();
        m.getSupportFragmentManager().executePendingTransactions();
        // A hundred idle rounds give the detail's late answer time to arrive. The test passes if
        // nothing throws and the list screen is back.
        for (int i = 0; i < 100; i++) AppDriver.idle(20);
        screen(m, Week52_UserDutyAuthListFragment.class);
    }

    @Test
    public void requestsLeftBeforeTheyAnswerAreStillSentQuietly() throws Exception {
        MenuActivity m = employee("떠난요청");
        View f = correction(m, workedDay(user().getUserHP()), 3);
        pick(f.findViewById(R.id.editWorkStartTimeHour), 8);
        pick(f.findViewById(R.id.editWorkEndTimeHour), 17);
        f.findViewById(R.id.btnAuthSave).performClick();
        m.onBackPressed();   // left before the request and its push answer
        m.getSupportFragmentManager().executePendingTransactions();
        // The toast with the 08:00~17:00 span still appears after the form is gone, which shows
        // the save completed.
        AppDriver.waitFor("the plan change", () -> ShadowToast.showedToast("계획시간 변경(08:00~17:00) 승인요청이 등록되었습니다."));
        for (int i = 0; i < 20; i++) AppDriver.idle(20);

        // A null name only waits for the adapter. The floating menu then opens a new inquiry form.
        authList(m, null);
        AppDriver.current(m).getView().findViewById(R.id.fabMenu).performClick();
        AppDriver.current(m).getView().findViewById(R.id.fabNew).performClick();
        View etc = screen(m, Week52_AuthEtcDetailViewFragment.class);
        ((EditText) etc.findViewById(R.id.editReqReason)).setText("먼저 나갑니다");
        etc.findViewById(R.id.btnSave).performClick();
        m.onBackPressed();
        m.getSupportFragmentManager().executePendingTransactions();
        AppDriver.waitFor("the inquiry", () -> ShadowToast.showedToast("기타 문의가 등록되었습니다."));
        for (int i = 0; i < 20; i++) AppDriver.idle(20);
        // The approver's message list must hold the inquiry notice, even though the employee left
        // the form before the answer came.
        assertTrue(messages("01090000001").contains(user().getUserName() + "님의 기타 문의 승인요청이 등록되었습니다."));
    }

    @Test
    public void anOpenRequestSurvivesItsActivityBeingMadeAgain() throws Exception {
        MenuActivity m = employee("다시만듦");
        planChange(user().getUserHP(), workedDay(user().getUserHP()));
        ListView list = authList(m, user().getUserName());
        list.performItemClick(null, names(list).indexOf(user().getUserName()), 0);
        screen(m, Week52_UserDutyAuthDetailViewFragment.class);
        m.recreate();   // as after a rotation: the system makes the activity and its shown screen again
        AppDriver.idle(10);
        // recreate replaces the activity instance, so the old reference must end up destroyed. The
        // test passes if restoring the shown detail screen throws nothing.
        assertTrue(m.isDestroyed());
    }

    @Test
    public void approverApprovesAndTheDayChanges() throws Exception {
        employee("승인");
        UserInfoItem u = user();
        LocalDate d = workedDay(u.getUserHP());
        AppDriver.post("apiWeek52_AuthOvertimeCommute", "empHP", u.getUserHP(), "workDate", ymd(d), "startTime", "1800", "endTime", "2000",
                "authReqReason", "점검", "idCommuteHist", "");
        MenuActivity approver = AppDriver.logIn("approver1", "pass1234");
        // act opens the employee's first request, taps approve, then waits for the list again.
        act(approver, u.getUserName(), R.id.btnUserDutyAuthOk);
        assertTrue(ShadowToast.showedToast("연장근무 승인요청을 승인하였습니다."));
        // Reads back only the worked day by giving the same date as both ends of the range.
        String day = AppDriver.post("apiWeek52_UserWorkList", "empID", u.getUserHP(), "searchType", "00002", "year", "", "month", "",
                "fromDate", ymd(d), "toDate", ymd(d));
        // Approval must write the overtime onto the day: 18:00 to 20:00 on the same date, 2 hours,
        // with a work state of 25002 instead of the 25001 the punches sent.
        assertTrue(day.contains("\"workState\":\"25002\"") && day.contains("\"overStartTime\":\"1800\",\"overEndDT\":\"" + ymd(d)
                + "\",\"overEndTime\":\"2000\",\"overTimeHour\":\"2\""));
        // Exactly one of the employee's requests is now in 24002, the approved state.
        assertEquals(1, ids(u.getUserHP(), "24002").size());
        // The employee's own message list receives the processed notice.
        assertTrue(messages(u.getUserHP()).contains(u.getUserName() + "님 승인요청 내역이 처리 되었습니다."));
    }

    @Test
    public void approverRejectsAndTheDayStays() throws Exception {
        employee("반려");
        UserInfoItem u = user();
        LocalDate d = workedDay(u.getUserHP());
        planChange(u.getUserHP(), d);
        MenuActivity approver = AppDriver.logIn("approver1", "pass1234");
        act(approver, u.getUserName(), R.id.btnUserDutyAuthNo);
        assertTrue(ShadowToast.showedToast("계획시간 변경 승인요청을 반려하였습니다."));
        String day = AppDriver.post("apiWeek52_UserWorkList", "empID", u.getUserHP(), "searchType", "00002", "year", "", "month", "",
                "fromDate", ymd(d), "toDate", ymd(d));
        // Rejection leaves the day's plan at 09:00 to 18:00, not the asked 08:00 to 17:00.
        assertTrue(day.contains("\"planStartTime\":\"0900\",\"planEndTime\":\"1800\""));
        // 24003 is the state that counts rejected requests.
        assertEquals(1, ids(u.getUserHP(), "24003").size());
        assertTrue(messages(u.getUserHP()).contains(u.getUserName() + "님 승인요청 내역이 반려 되었습니다."));
    }

    @Test
    public void pendingRequestIsWithdrawn() throws Exception {
        MenuActivity m = employee("철회");
        LocalDate d = workedDay(user().getUserHP());
        planChange(user().getUserHP(), d);
        act(m, user().getUserName(), R.id.btnUserDutyAuthDelete);
        assertTrue(ShadowToast.showedToast("승인요청을 삭제하였습니다."));
        // 00000 asks for every state, so zero shows that the delete removed the request rather
        // than moving it to another state.
        assertEquals(0, ids(user().getUserHP(), "00000").size());
    }

    @Test
    public void otherInquiryIsSent() throws Exception {
        MenuActivity m = employee("문의");
        authList(m, null);
        View list = AppDriver.current(m).getView();
        list.findViewById(R.id.fabMenu).performClick();
        list.findViewById(R.id.fabNew).performClick();
        View etc = screen(m, Week52_AuthEtcDetailViewFragment.class);
        ((EditText) etc.findViewById(R.id.editReqReason)).setText("주차 등록\n문의합니다");
        etc.findViewById(R.id.btnSave).performClick();
        screen(m, Week52_UserDutyAuthListFragment.class);
        assertTrue(ShadowToast.showedToast("기타 문의가 등록되었습니다."));
        String id = ids(user().getUserHP(), "24001").get(0);
        // AUTH_REQ is matched in raw JSON, where the newline appears as a backslash-n escape.
        // authType 26008 and swgID - are what this call sends to fetch the inquiry's detail.
        assertTrue(AppDriver.post("apiWeek52_UserDutyAuthDetail", "companyID", "1001", "authID", id, "authType", "26008", "swgID", "-")
                .contains("\"AUTH_REQ\":\"주차 등록\\n문의합니다\""));
        assertTrue(messages("01090000001").contains(user().getUserName() + "님의 기타 문의 승인요청이 등록되었습니다."));
    }

    @Test
    public void restTimeRequestIsListedAndApproved() throws Exception {
        // Resets the server's seeded data, so approver1's rest-time rows for the seeded day are
        // known: one approved and one pending.
        AppDriver.admin("set", "reset");
        // rests formats each row as from~to hour:minute state, so 1500~1530 0:30 24001 is the
        // pending 30-minute rest.
        assertEquals(List.of("1000~1010 0:10 24002", "1500~1530 0:30 24001"), rests("20240610"));
        assertEquals(List.of(), rests("20240611"));
        MenuActivity approver = AppDriver.logIn("approver1", "pass1234");
        AppDriver.drawer(approver, R.id.week52_my_auth_list);
        View screen = screen(approver, Week52_UserDutyAuthListFragment.class);
        // Narrows the approver's list to pending requests from the seeded day.
        pickDate(screen.findViewById(R.id.editUserDutyAuthFromDT), LocalDate.of(2024, 6, 10));
        screen.findViewById(R.id.radioButtonReady).performClick();
        screen.findViewById(R.id.btnSearch).performClick();
        ListView list = screen.findViewById(R.id.listView);
        AppDriver.waitFor("the pending rest-time request", () -> list.getCount() == 1);
        assertEquals("휴게시간 (신청)", text(list.getAdapter().getView(0, null, list), R.id.tv_userDutyAuthType));
        ListView rows = open(approver, list, 0);
        // The 15:00 to 15:30 request shows its 30 minutes and its reason.
        assertEquals(List.of("요청구분=휴게시간", "구분=신청", "근무일자=2024-06-10", "휴게 시작시간=15:00", "휴게 종료시간=15:30",
                "휴게시간= 30분", "요청사항=현장 점검 후 휴식"), shown(rows));
        press(approver, rows, R.id.btnUserDutyAuthOk);
        assertTrue(ShadowToast.showedToast("휴게시간 승인요청을 승인하였습니다."));
        // Only the approved row changes state; the 10-minute rest was already 24002 and stays so.
        assertEquals(List.of("1000~1010 0:10 24002", "1500~1530 0:30 24002"), rests("20240610"));
    }

    @Test
    public void emptyFieldsAndReasonsGetTheCodesMessages() throws Exception {
        MenuActivity m = employee("확인");
        LocalDate d = workedDay(user().getUserHP());
        View f = correction(m, d, 3);
        ((EditText) f.findViewById(R.id.editAuthReqReason)).setText("");
        f.findViewById(R.id.btnAuthSave).performClick();
        assertEquals("요청 사유를 입력하세요", dialogMessage());
        ((EditText) f.findViewById(R.id.editWorkStartTimeHour)).setText("");
        f.findViewById(R.id.btnAuthSave).performClick();
        assertEquals("근무 시작시간(시)를 선택하세요", dialogMessage());

        m.onBackPressed();
        ListView days = workList(m);
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        AppDriver.waitFor("today's row", () -> days.getCount() == 8);
        // Today has no clock-out, because workedDay only posts past weekdays. Row 5 of today
        // therefore refuses a work-time change with a dialog, and the detail screen stays.
        days.performItemClick(null, index(days, today), 0);
        ListView rows = screen(m, Week52_UserWorkDetailViewFragment.class).findViewById(R.id.listView);
        rows.performItemClick(null, 5, 5);
        assertEquals("출퇴근이 끝난 후에 근무시간 변경을 요청할 수 있습니다.", dialogMessage());
        assertTrue(AppDriver.current(m) instanceof Week52_UserWorkDetailViewFragment);

        m.onBackPressed();
        authList(m, null);
        AppDriver.current(m).getView().findViewById(R.id.fabMenu).performClick();
        AppDriver.current(m).getView().findViewById(R.id.fabNew).performClick();
        View etc = screen(m, Week52_AuthEtcDetailViewFragment.class);
        // Saving an empty inquiry reports through a toast rather than a dialog.
        etc.findViewById(R.id.btnSave).performClick();
        assertEquals("요청 내용을 입력하세요", ShadowToast.getTextOfLatestToast());
        // No request of any state exists, so none of the three refused attempts reached the
        // server.
        assertEquals(0, ids(user().getUserHP(), "00000").size());
    }

    // ---- helpers

    private static MenuActivity employee(String name) throws Exception {
        // Employees are created in office 100101 of company 1001. The name is the prefix, then
        // microseconds modulo 100000 (below 100000), then the incremented counter, for example a
        // prefix, 42917, then 3.
        return AppDriver.newEmployeeLoggedIn("1001", "100101", name + (System.nanoTime() / 1000 % 100000) + (++names));
    }

    private static UserInfoItem user() {
        // Reads the logged-in user from preferences; after a later employee() call it returns that
        // newer user, which ownRequestsOrTheWholeOfficeForAnApprover relies on.
        return ObjectUtils.getUserInfoItemPref(RuntimeEnvironment.getApplication());
    }

    private static String ymd(LocalDate d) {
        return d.format(YMD);
    }

    /** The latest weekday before today (Seoul), worked 08:50 to 18:10 as the clock-in and clock-out send it. */
    private static LocalDate workedDay(String hp) throws Exception {
        // Starts at yesterday and steps back over Saturday and Sunday, so on a Monday it returns
        // the previous Friday.
        LocalDate d = LocalDate.now(ZoneId.of("Asia/Seoul")).minusDays(1);
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.minusDays(1);
        // Posts the clock-in and then the clock-out, both with work state 25001 and site 101, and
        // sends latitude and longitude as dashes.
        for (String[] io : new String[][]{{"DUTY_IN", "0850"}, {"DUTY_OUT", "1810"}})
            AppDriver.post("apiWeek52_Commute", "empHP", hp, "dutyGubun", io[0], "workType", "19001", "workState", "25001",
                    "workSite", "101", "workLatitude", "-", "workLongitude", "-", "workDate", ymd(d), "workTime", io[1]);
        return d;
    }

    private static void planChange(String hp, LocalDate d) throws Exception {
        // scheduleGubun P asks for a change to the planned times, here 08:00 to 17:00.
        AppDriver.post("apiWeek52_AuthChangeCommute", "empHP", hp, "workDate", ymd(d), "scheduleGubun", "P", "startTime", "0800",
                "endTime", "1700", "authReqReason", "계획 변경", "idCommuteHist", "");
    }

    /** The ids of the user's requests in a state (00000 = all) made this week. */
    private static List<String> ids(String hp, String state) throws Exception {
        // The window runs from seven days before today through today, which covers requests made
        // during the test.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        // Ids are taken from the raw JSON with a regex, so every digit-only authID value in the
        // answer is counted.
        Matcher x = Pattern.compile("\"authID\":\"(\\d+)\"").matcher(AppDriver.post("apiWeek52_UserDutyAuthList", "empHP", hp,
                "officeCode", "100101", "authState", state, "fromDate", ymd(today.minusDays(7)), "toDate", ymd(today)));
        List<String> out = new ArrayList<>();
        while (x.find()) out.add(x.group(1));
        return out;
    }

    /** Seeded approver1's rest-time requests of a day, as apiWeek52_UserAuthRestTimeList gives them. */
    private static List<String> rests(String day) {
        // Calls the app's own API class directly, not through the UI. If the request or the parse
        // fails, the list comes back empty.
        apiWeek52_UserAuthRestTimeList api = new apiWeek52_UserAuthRestTimeList(RuntimeEnvironment.getApplication(), "01090000001", day);
        List<String> out = new ArrayList<>();
        if (api.httpRequest() && api.parserJSON())
            for (Map<String, Object> r : api.getListItem())
                out.add(r.get("REST_TIME_FROM") + "~" + r.get("REST_TIME_TO") + " " + r.get("REST_TIME_HOUR") + ":" + r.get("REST_TIME_MIN") + " " + r.get("AUTH_STATE"));
        return out;
    }

    private static String messages(String hp) throws Exception {
        // Returns the raw JSON of a user's messages; the tests only search it for a substring.
        return AppDriver.post("apiMessageList", "companyID", "1001", "empID", hp);
    }

    private static View screen(MenuActivity m, Class<? extends Fragment> type) {
        // Waits until a fragment of the given type is current and returns its root view.
        return AppDriver.waitScreen(m, type).getView();
    }

    private static ListView workList(MenuActivity m) {
        // Uses the drawer only when another screen is current.
        if (!(AppDriver.current(m) instanceof Week52_UserWorkListFragment)) AppDriver.drawer(m, R.id.week52_my_work_list);
        ListView list = screen(m, Week52_UserWorkListFragment.class).findViewById(R.id.listView);
        // An adapter with at least one row means the first answer has arrived.
        AppDriver.waitFor("work list", () -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    private static int index(ListView list, LocalDate d) {
        Week52_UserWorkListAdapter a = (Week52_UserWorkListAdapter) list.getAdapter();
        // Rows are matched on their yyyyMMdd workDate. A missing day fails the test with an
        // AssertionError that names the date.
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i).getWorkDate().equals(ymd(d))) return i;
        throw new AssertionError("no row of " + d);
    }

    private static ListView dayRows(MenuActivity m, LocalDate d) {
        ListView days = workList(m);
        // Waits for the default eight-day range before looking up the worked day in it.
        AppDriver.waitFor("the worked day", () -> days.getCount() == 8);
        days.performItemClick(null, index(days, d), 0);
        return screen(m, Week52_UserWorkDetailViewFragment.class).findViewById(R.id.listView);
    }

    /** Opens the change request of the day's row (3 plan, 5 work, 9 overtime, 12 night shift). */
    private static View correction(MenuActivity m, LocalDate d, int row) {
        // The row number is passed both as position and as id of the click.
        dayRows(m, d).performItemClick(null, row, row);
        return screen(m, Week52_AuthCommuteDetailViewFragment.class);
    }

    private static void send(MenuActivity m, View request) {
        request.findViewById(R.id.btnAuthSave).performClick();
        // Waiting for the work list confirms that the form closed after saving.
        screen(m, Week52_UserWorkListFragment.class);
    }

    private static void assertPending(MenuActivity m, String kind, String asked) throws Exception {
        ListView list = authList(m, user().getUserName());
        // Row 0 is read because the fresh employee has filed only this one request.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(kind, text(row, R.id.tv_userDutyAuthType));
        assertEquals("대기", text(row, R.id.tv_userDutyAuthState));
        String id = ((Week52_UserDutyAuthListAdapter) list.getAdapter()).getItem(0).getAuthID();
        // The detail API is queried with the row's own authID and authType, and its JSON must
        // contain the asked text verbatim.
        assertTrue(AppDriver.post("apiWeek52_UserDutyAuthDetail", "companyID", "1001", "authID", id, "authType",
                ((Week52_UserDutyAuthListAdapter) list.getAdapter()).getItem(0).getAuthType(), "swgID", "").contains(asked));
    }

    /** The request list; waits for a row of the name when one is given. */
    private static ListView authList(MenuActivity m, String name) {
        AppDriver.drawer(m, R.id.week52_my_auth_list);
        ListView list = screen(m, Week52_UserDutyAuthListFragment.class).findViewById(R.id.listView);
        // A null name skips the name check, and names gives an empty list while no adapter is set.
        AppDriver.waitFor("request list", () -> list.getAdapter() != null && (name == null || names(list).contains(name)));
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        Week52_UserDutyAuthListAdapter a = (Week52_UserDutyAuthListAdapter) list.getAdapter();
        // The a != null guard returns an empty list while the answer is still pending.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(a.getItem(i).getEmpName());
        return out;
    }

    /** Opens the first request of the name and returns its detail rows. */
    private static ListView detail(MenuActivity m, String name) {
        ListView list = authList(m, name);
        // indexOf picks the first row of the name. authList has already waited for such a row, so
        // the index is never -1 here.
        return open(m, list, names(list).indexOf(name));
    }

    /** Opens the request at the position of the shown list and returns its detail rows. */
    private static ListView open(MenuActivity m, ListView list, int position) {
        list.performItemClick(null, position, 0);
        ListView rows = screen(m, Week52_UserDutyAuthDetailViewFragment.class).findViewById(R.id.listView);
        AppDriver.waitFor("request detail", () -> rows.getAdapter() != null && rows.getCount() > 0);
        return rows;
    }

    /** The detail rows as "title=value". */
    private static List<String> shown(ListView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built through the adapter, so every detail row is read, including those
            // off screen.
            View row = rows.getAdapter().getView(i, null, rows);
            out.add(text(row, R.id.tv_userDutyAuthDetailTitle) + "=" + text(row, R.id.tv_userDutyAuthDetailValue));
        }
        return out;
    }

    /** Opens the first request of the name and taps a button of its 요청사항 row (see press). */
    private static void act(MenuActivity m, String name, int button) {
        press(m, detail(m, name), button);
    }

    /** Taps a button of the shown request's 요청사항 row and waits until the app is back on the list. */
    private static void press(MenuActivity m, ListView rows, int button) {
        Week52_UserDutyAuthDetailAdapter a = (Week52_UserDutyAuthDetailAdapter) rows.getAdapter();
        // The last detail row is taken as the one holding the buttons. Asserting visibility first
        // gives a clearer failure than clicking a hidden button.
        View row = a.getView(a.getCount() - 1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        row.findViewById(button).performClick();
        screen(m, Week52_UserDutyAuthListFragment.class);
    }

    private static void pick(View field, int value) {
        field.performClick();
        // The number dialog is the latest AlertDialog, and its NumberPicker is the first child of
        // its custom view.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setValue(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles once so the confirmed value reaches the field before the next step.
        AppDriver.idle(0);
    }

    private static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11, so June is passed as 5.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
    }

    private static String dialogMessage() {
        // Idles first, so a dialog shown by posted work is already the latest one.
        AppDriver.idle(10);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
