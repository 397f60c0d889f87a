/*
 * Drives the app's home screens end to end under Robolectric, against a local server that
 * AppDriver starts once per class. It covers the timecard, clock in and out on the map,
 * flexible-hours planning, overtime and night-shift requests, company notices and privacy consent.
 * Each test sets the server's clock through admin("set", "now", ...). Where the app reads the
 * phone's clock, a test moves the JVM default time zone so the phone reads a chosen hour, and the
 * After hook puts both clocks back. Tests tap real views, wait for screens and texts with expect
 * and expectMatch, and post to the server's API directly to check what it stored.
 */
package kr.co.melnozo.biner.sewageapp;

import static kr.co.melnozo.biner.sewageapp.AppDriver.admin;
import static kr.co.melnozo.biner.sewageapp.AppDriver.drawer;
import static kr.co.melnozo.biner.sewageapp.AppDriver.idle;
import static kr.co.melnozo.biner.sewageapp.AppDriver.newEmployeeLoggedIn;
import static kr.co.melnozo.biner.sewageapp.AppDriver.post;
import static kr.co.melnozo.biner.sewageapp.AppDriver.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;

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
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** Home: the timecard, clock in and out on the map, flexible hours, overtime and night-shift requests (jobs 17-30). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** A Wednesday: the server's clock is set to it, so every test works on a work day. */
    private static final String DAY = "20260311";
    /** Near commute site 101 (radius 300 m) of office 100101, and far from every site. */
    private static final double[] INSIDE = {37.5712, 127.0612}, OUTSIDE = {37.6000, 127.0000};
    /**
     * The JVM default time zone as it was before the test. phoneAt and phoneOn replace the
     * process-wide default, so restore puts this one back to keep later tests on the real zone.
     */
    private TimeZone zone;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class; each test then only moves the clock and logs in through
        // newEmployeeLoggedIn under its own name.
        AppDriver.startServer();
    }

    @Before
    public void phone() {
        zone = TimeZone.getDefault();
        AppDriver.allowPermissions();
        // GPS is turned on so the map screen takes the fixes that fix() simulates;
        // mapAndClockInChecksShowTheirMessages turns it off to reach the location-service prompt.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void restore() throws Exception {
        // Resets the server clock setting that serverAt or the test moved, then the phone's zone
        // saved in phone().
        admin("set", "now", "value", "");
        TimeZone.setDefault(zone);
    }

    @Test
    public void timecardShowsTodayAndThisWeek() throws Exception {
        serverAt("1000");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "주간표");
        String hp = ObjectUtils.getUserInfoItemPref(menu).getUserHP();
        // Monday's clock-in and clock-out go straight to the commute API, so no GPS is needed;
        // drawer then reopens the card so it loads them.
        post("apiWeek52_Commute", "empHP", hp, "dutyGubun", "DUTY_IN", "workSite", "101", "workDate", "20260309", "workTime", "0930");
        post("apiWeek52_Commute", "empHP", hp, "dutyGubun", "DUTY_OUT", "workSite", "101", "workDate", "20260309", "workTime", "1900");
        drawer(menu, R.id.week52_commute_card);
        Fragment card = home(menu);

        // The header names the Monday-to-Sunday week that holds DAY; expect waits because the
        // header fills in only after a server answer.
        expect("(03-09~03-15 / 03월3주차)", () -> text(card, R.id.txtWeekSheetTitle));
        assertEquals("고정근무", text(card, R.id.txtWorkType));
        assertEquals("정상근무", text(card, R.id.txtWorkState));
        // Nothing is punched today, so the duty button offers clock-in (str8); after a clock-in it
        // shows str9, as the next test checks.
        assertEquals(menu.getString(R.string.timecarddetailviewfragment_str8), text(card, R.id.btnDuty));
        expect("계획된 근무시간 : 09:00 ~ 18:00", () -> text(card, R.id.txtOverTimeAlarm));
        // Monday worked 09:30-19:00: 09:30-18:00 of the plan less the 12-13 rest is 7h 30m
        View week = row(card);
        // Row cell 1 is Monday and cell 7 is Sunday, and hours and minutes sit on separate lines
        // in each cell.
        assertEquals("7H\n30m", ((TextView) week.findViewById(R.id.txtWorkTime1)).getText().toString());
        assertEquals("월", ((TextView) week.findViewById(R.id.txtWeekNum1)).getText().toString());
        assertEquals("일", ((TextView) week.findViewById(R.id.txtWeekNum7)).getText().toString());
        // The weekly total equals Monday's alone, because no other day has records.
        assertEquals("7시간 30분  /", text(card, R.id.txtWorkTimeHourMin));
    }

    @Test
    public void clockInAndOutAtASiteShowOnTheTimecard() throws Exception {
        // The clock-out check reads the phone's date, so phone and server share this week's Wednesday.
        String wed = wednesday();
        // 10:00 on that Wednesday becomes the clock-in time, shown in the toast and stored by the
        // server as 1000.
        admin("set", "now", "value", wed + "1000");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "출근왕");
        String hp = ObjectUtils.getUserInfoItemPref(menu).getUserHP();
        // Waits for the first work-state answer so the button shows clock-in before it is tapped;
        // the tap then opens the map.
        expect(menu.getString(R.string.timecarddetailviewfragment_str8), () -> text(home(menu), R.id.btnDuty));
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        // The area regex expects a distance in metres with one decimal, since INSIDE lies within
        // the 300 m radius of site 101.
        Fragment map = punch(menu, INSIDE, "동부 하수처리장 \\(\\d+\\.\\d M\\) 출퇴근 반경 진입");
        assertEquals(3, mapOf(map).getMarkers().size());
        expect("10:00 출근 처리되었습니다.", ShadowToast::getTextOfLatestToast);
        // Right after clock-in the server keeps the start as 1000 and the end as a dash.
        assertTrue(post("apiWeek52_UserWorkState", "empID", hp).contains("\"workStartTime\":\"1000\",\"workEndTime\":\"-\""));

        waitScreen(menu, Week52_MainTabFragment.class);
        expect(menu.getString(R.string.timecarddetailviewfragment_str9), () -> text(home(menu), R.id.btnDuty));
        // At 10 o'clock on the phone the planned 18:00 end has not passed, so the tap is refused
        // with a toast instead of opening the map; the toast's date is characters 4-5 and 6-7 of
        // wed joined by a dash.
        phoneOn(wed, 10);
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        assertEquals("퇴근은 " + wed.substring(4, 6) + "-" + wed.substring(6) + " 18:00 부터 활성화 됩니다.", ShadowToast.getTextOfLatestToast());

        // At 19 o'clock the end has passed, so the same tap opens the map again.
        phoneOn(wed, 19);
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        punch(menu, INSIDE, ".* 출퇴근 반경 진입");
        // The clock-out time follows the phone's clock, not the server's 10:00. The phone reads 19
        // with the real minutes, so it may roll into 20 while the test runs, and both hours are
        // accepted.
        expectMatch("(19|20):\\d\\d 퇴근 처리되었습니다\\.", () -> String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("apiWeek52_UserWorkState", "empID", hp).matches(".*\"workStartTime\":\"1000\",\"workEndTime\":\"(19|20)\\d\\d\".*"));

        waitScreen(menu, Week52_MainTabFragment.class);
        // After both punches the button shows the work state and stops taking taps.
        expect("정상근무", () -> text(home(menu), R.id.btnDuty));
        assertFalse(home(menu).requireView().findViewById(R.id.btnDuty).isClickable());
        // Wednesday: in at 10:00, out after 18:00, so 10:00-18:00 less the rest hour
        assertEquals("7H", ((TextView) row(home(menu)).findViewById(R.id.txtWorkTime3)).getText().toString());
    }

    @Test
    public void leavingTheMapBeforeTheClockInAnswersIsQuiet() throws Exception {
        admin("set", "now", "value", wednesday() + "1000");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "지도떠남");
        expect(menu.getString(R.string.timecarddetailviewfragment_str8), () -> text(home(menu), R.id.btnDuty));
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        punch(menu, INSIDE, "동부 하수처리장 \\(\\d+\\.\\d M\\) 출퇴근 반경 진입");
        menu.onBackPressed();   // left before the clock-in answers
        // Runs the back navigation now, so the map is gone before the clock-in answer arrives.
        menu.getSupportFragmentManager().executePendingTransactions();
        // The answer still arrives and its toast shows, so leaving the map did not drop the
        // request.
        AppDriver.waitFor("the clock-in", () -> ShadowToast.showedToast("10:00 출근 처리되었습니다."));
        // Gives late callbacks about 400 ms of idle loops; the test fails only if one of them
        // throws or the timecard tab cannot be found afterwards.
        for (int i = 0; i < 20; i++) idle(20);
        home(menu);
    }

    @Test
    public void clockOutTheNextMorningOpensTheMap() throws Exception {
        String wed = wednesday();
        admin("set", "now", "value", wed + "1000");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "다음날퇴근");
        // The clock-in at 08:55 on wed is posted straight to the API, and drawer reopens the card
        // to load it.
        post("apiWeek52_Commute", "empHP", ObjectUtils.getUserInfoItemPref(menu).getUserHP(), "dutyGubun", "DUTY_IN", "workSite", "101",
                "workDate", wed, "workTime", "0855");
        drawer(menu, R.id.week52_commute_card);
        // With a clock-in open, the button offers clock-out (str9).
        expect(menu.getString(R.string.timecarddetailviewfragment_str9), () -> text(home(menu), R.id.btnDuty));
        // The screen stayed open overnight: Wednesday's 18:00 end has passed on Thursday morning.
        phoneOn(LocalDate.parse(wed, DateTimeFormatter.BASIC_ISO_DATE).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE), 9);
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        // The clock-out is allowed and opens the map, where the 10 o'clock tap in the clock-in
        // test got only the too-early toast.
        waitScreen(menu, Week52_MapLocationFragment.class);
    }

    @Test
    public void outsideEveryRadiusOnlyDeemedWorkCanBeRequested() throws Exception {
        serverAt("1000");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "외근자");
        String hp = ObjectUtils.getUserInfoItemPref(menu).getUserHP();
        expect(menu.getString(R.string.timecarddetailviewfragment_str8), () -> text(home(menu), R.id.btnDuty));
        // The commute history id the app saved for today is kept for the direct request at the
        // end.
        String swgID = menu.getSharedPreferences("UserWorkStateInfo", Context.MODE_PRIVATE).getString("IdCommuteHist", "");
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        Fragment map = waitScreen(menu, Week52_MapLocationFragment.class);
        // The two fixes are sent as in punch: the first brings up the sites, the second is
        // measured against the drawn circles.
        fix(OUTSIDE);
        AppDriver.waitFor("sites", () -> mapOf(map).getCircles().size() == 2);
        fix(OUTSIDE);
        // OUTSIDE is about 6 km from site 101, so the text switches to kilometres and reports
        // leaving the radius, and the punch button stays off.
        expectMatch("동부 하수처리장 \\(6\\.\\d KM\\) 출퇴근 반경 이탈", () -> text(map, R.id.txtAreaDesc));
        View button = map.requireView().findViewById(R.id.btnInOutDuty);
        assertFalse(button.isEnabled());

        // Choosing deemed work (chkConsiderWork) enables the button even though the phone is
        // outside every radius.
        map.requireView().findViewById(R.id.chkConsiderWork).performClick();
        assertTrue(button.isEnabled());
        button.performClick();
        // The confirm dialog names the default 09:00-18:00 window, with a line break at the start
        // of its message.
        assertEquals("\n간주근로 (09:00~18:00) 출퇴근 신청", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expect("간주근로(09:00~18:00) 승인요청이 등록되었습니다.", ShadowToast::getTextOfLatestToast);
        waitScreen(menu, Week52_MainTabFragment.class);

        // The same request sent directly, with the saved history id and the same window on DAY, is
        // refused as already pending, which shows that the app's request was stored.
        String again = post("apiWeek52_AuthConsiderWork", "empHP", hp, "workDate", DAY, "startTime", "0900", "endTime", "1800",
                "authReqReason", "간주근로 승인요청", "idCommuteHist", swgID);
        assertTrue(again, again.contains("이미 승인 대기중인 간주근로 요청이 있습니다."));
    }

    @Test
    public void backFromTheMapReturnsHome() throws Exception {
        serverAt("1000");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "뒤로가기");
        expect(menu.getString(R.string.timecarddetailviewfragment_str8), () -> text(home(menu), R.id.btnDuty));
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        waitScreen(menu, Week52_MapLocationFragment.class);

        // Backing out of the map returns home with the button still on clock-in, since nothing was
        // punched.
        menu.onBackPressed();
        waitScreen(menu, Week52_MainTabFragment.class);
        expect(menu.getString(R.string.timecarddetailviewfragment_str8), () -> text(home(menu), R.id.btnDuty));
    }

    @Test
    public void mapAndClockInChecksShowTheirMessages() throws Exception {
        // 19:00 is past the planned 18:00 end, so clock-in is refused in a titled dialog before
        // any map opens.
        serverAt("1900");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "늦은출근");
        expect(menu.getString(R.string.timecarddetailviewfragment_str8), () -> text(home(menu), R.id.btnDuty));
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        expect("계획된 퇴근시간(18:00)이 지나 출근할 수 없습니다.", HomeTest::dialogMessage);
        assertEquals("출근시간 체크", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Back at 10:00 with GPS off, the map opens but asks for location services.
        serverAt("1000");
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        Fragment map = waitScreen(menu, Week52_MapLocationFragment.class);
        expect("위치정보 서비스를 활성화 시켜주세요", HomeTest::dialogMessage);

        // Deemed work is submitted with its end hour moved to 19 and then confirmed; the map
        // answers with its str1 message.
        map.requireView().findViewById(R.id.chkConsiderWork).performClick();
        pick(map.requireView().findViewById(R.id.editConsiderWorkEndTimeHour), 19);
        map.requireView().findViewById(R.id.btnInOutDuty).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expect(menu.getString(R.string.maplocationfragment_str1), HomeTest::dialogMessage);
    }

    @Test
    public void flexibleUserChoosesTodaysHours() throws Exception {
        // The employee of office 100102 works flexible hours, so at 07:00 the duty tap opens the
        // daily plan dialog.
        serverAt("0700");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100102", "선택근무");
        expect("선택근무", () -> text(home(menu), R.id.txtWorkType));
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        Dialog flex = ShadowDialog.getLatestDialog();
        // The dialog lists four windows once the flex-info lookup answers; the pickers are used
        // only after that.
        AppDriver.waitFor("windows", () -> ((ListView) flex.findViewById(R.id.listView)).getCount() == 4);

        pick(flex.findViewById(R.id.editWorkStartTimeHour), 7);
        pick(flex.findViewById(R.id.editWorkStartTimeMin), 0);
        pick(flex.findViewById(R.id.editWorkEndTimeHour), 18);
        pick(flex.findViewById(R.id.editWorkEndTimeMin), 0);
        // 07:00 to 18:00 is 11 hours, and taking off the one rest hour leaves 10:00.
        assertEquals("근무시간 : 10:00", ((TextView) flex.findViewById(R.id.txtWorkTime)).getText().toString());
        flex.findViewById(R.id.btnSave).performClick();
        // Save is refused because the day's prescribed time is 08:00 and the plan gives 10:00.
        assertEquals("소정 근무시간은 [ 08:00 ] 입니다.", dialogMessage());

        // 08:00 to 17:00 is 9 hours less the rest hour, exactly 08:00, so the plan goes on to
        // confirmation; both minute pickers keep their earlier 0.
        pick(flex.findViewById(R.id.editWorkStartTimeHour), 8);
        pick(flex.findViewById(R.id.editWorkEndTimeHour), 17);
        flex.findViewById(R.id.btnSave).performClick();
        assertEquals("[ 08:00 ~ 17:00 ] 근무계획을 등록합니다.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expect("08:00 ~ 17:00 근무계획이 등록되었습니다.", ShadowToast::getTextOfLatestToast);
        // Confirming closes the dialog, and both the card and the server state then hold the plan
        // as 0800 and 1700.
        assertFalse(flex.isShowing());
        expect("계획된 근무시간 : 08:00 ~ 17:00", () -> text(home(menu), R.id.txtOverTimeAlarm));
        String state = post("apiWeek52_UserWorkState", "empID", ObjectUtils.getUserInfoItemPref(menu).getUserHP());
        assertTrue(state, state.contains("\"planStartTime\":\"0800\"") && state.contains("\"planEndTime\":\"1700\""));
    }

    @Test
    public void flexibleSaveBeforeTheWindowsOrAllFourFieldsDoesNothing() throws Exception {
        serverAt("0700");
        MenuActivity menu = newEmployeeLoggedIn("1001", "100102", "선택미완");
        expect("선택근무", () -> text(home(menu), R.id.txtWorkType));
        // Inside AppDriver.offline for the flex-info lookup the windows never arrive, so save does
        // nothing and the dialog stays up until it is closed by hand.
        AppDriver.offline("apiWeek52_UserFlexWorkInfo", () -> {
            home(menu).requireView().findViewById(R.id.btnDuty).performClick();
            Dialog flex = ShadowDialog.getLatestDialog();
            // Half a second of idling gives any answer time to land before save is tapped.
            idle(500);
            flex.findViewById(R.id.btnSave).performClick();
            assertTrue(flex.isShowing());
            flex.dismiss();
        });
        // With the lookup back, only the start fields are set, so save checks the end against the
        // window's range, reports it in a toast and keeps the dialog open.
        home(menu).requireView().findViewById(R.id.btnDuty).performClick();
        Dialog flex = ShadowDialog.getLatestDialog();
        AppDriver.waitFor("windows", () -> ((ListView) flex.findViewById(R.id.listView)).getCount() == 4);
        pick(flex.findViewById(R.id.editWorkStartTimeHour), 8);
        pick(flex.findViewById(R.id.editWorkStartTimeMin), 0);
        flex.findViewById(R.id.btnSave).performClick();
        expect("선택근무 종료시간 범위를 벗어났습니다. (16:00 ~ 20:00)", ShadowToast::getTextOfLatestToast);
        assertTrue(flex.isShowing());
    }

    @Test
    public void companyNoticePopsUpOncePerLogin() throws Exception {
        // The first login only provides an account; the notice is checked on a second login with
        // the same id.
        MenuActivity first = newEmployeeLoggedIn("1001", "100101", "공지");
        String id = ObjectUtils.getUserInfoItemPref(first).getUserID();
        // Posts privateGubun 2 for this employee before that second login.
        post("apiWeek52_CheckPrivate", "empHP", ObjectUtils.getUserInfoItemPref(first).getUserHP(), "privateGubun", "2");

        // The new login builds a new MenuActivity, which pops the notice dialog.
        MenuActivity menu = AppDriver.logIn(id, "pw1234");
        // The dialog counts as the notice only once its page-number view exists, which tells it
        // apart from other dialogs.
        AppDriver.waitFor("notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.number) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        // Two notices are shown one at a time, and next moves from the first to the second.
        assertEquals("1/2", ((TextView) notice.findViewById(R.id.number)).getText().toString());
        assertEquals("출퇴근 기록은 지정된 출퇴근 장소 반경 안에서만 가능합니다.\n문의는 지사 관리자에게 해 주세요.",
                ((TextView) notice.findViewById(R.id.textview)).getText().toString());
        notice.findViewById(R.id.next).performClick();
        assertEquals("2/2", ((TextView) notice.findViewById(R.id.number)).getText().toString());
        assertEquals("이번 달 안전교육은 동부 하수처리장 교육실에서 진행합니다.", ((TextView) notice.findViewById(R.id.textview)).getText().toString());
        notice.findViewById(R.id.finish).performClick();
        assertFalse(notice.isShowing());

        // Reopening the card in the same session opens no new dialog: after 200 ms the latest
        // dialog is still the closed notice.
        drawer(menu, R.id.week52_commute_card);
        expect("고정근무", () -> text(home(menu), R.id.txtWorkType));
        idle(200);
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void privacyConsentIsAskedAndStored() throws Exception {
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "동의");
        Dialog consent = ShadowDialog.getLatestDialog();
        // A new employee meets the consent dialog at login, its web view loaded from the server's
        // hbrContract page, whose text is checked directly.
        assertEquals("http://localhost:18080/hbrContract", shadowOf((WebView) consent.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(post("hbrContract").contains("위치정보 수집·이용 동의"));
        // Ticking the box and closing the dialog records the consent; waitFor then sees the dialog
        // gone, and the local user info holds 1.
        consent.findViewById(R.id.chkContract).performClick();
        consent.findViewById(R.id.imgClose).performClick();
        AppDriver.waitFor("consent stored", () -> !consent.isShowing());
        assertEquals("1", ObjectUtils.getUserInfoItemPref(menu).getPrivateGubun());

        // A fresh login reply from the server carries the same value, so the consent was saved on
        // the server as well.
        String login = post("apiWeek52_Login", "userID", ObjectUtils.getUserInfoItemPref(menu).getUserID(), "userPasswd", "pw1234");
        assertTrue(login, login.contains("\"PrivateGu\":\"1\""));
    }

    @Test
    public void overtimeRequestIsCheckedAndStored() throws Exception {
        serverAt("1000");
        // The overtime tab's countdown reads the phone's clock, so the phone is set to 14 o'clock
        // while the server stays at 10:00 on DAY.
        phoneAt(14);
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "연장");
        // A clock-in on DAY is posted so that overtime can be requested.
        post("apiWeek52_Commute", "empHP", ObjectUtils.getUserInfoItemPref(menu).getUserHP(), "dutyGubun", "DUTY_IN", "workSite", "101",
                "workDate", DAY, "workTime", "0855");
        // Tab 1 is overtime, and its work date comes from the server's day.
        Fragment over = tab(menu, 1);
        expect("2026-03-11 수요일", () -> text(over, R.id.editWorkDT));
        assertEquals("12시간 0분", text(over, R.id.editAvailOverTime));
        // The countdown is matched only by its hour range, because its minutes follow the real
        // clock.
        assertTrue(text(over, R.id.txtOverTimeAlarm).matches("연장근무 신청까지 남은시간 : 0[4-6]:\\d\\d:\\d\\d"));

        // 18:00 to 20:30 is 2 h 30 m, within the four-hour daily limit that the next test checks.
        pick(over.requireView().findViewById(R.id.editOverStartTimeHour), 18);
        pick(over.requireView().findViewById(R.id.editOverStartTimeMin), 0);
        pick(over.requireView().findViewById(R.id.editOverEndTimeHour), 20);
        pick(over.requireView().findViewById(R.id.editOverEndTimeMin), 30);
        expect("2시간 30분", () -> text(over, R.id.txtTimeHourMin));
        over.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect("연장근무(18:00~20:30) 승인요청이 등록되었습니다.", ShadowToast::getTextOfLatestToast);
        // The same request sent again is refused by the server as already pending.
        over.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect("이미 승인 대기중인 연장근무 요청이 있습니다.", ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void overtimeChecksShowTheirMessages() throws Exception {
        serverAt("1000");
        // With the phone at 21 and no clock-in yet, save is refused with str6.
        phoneAt(21);
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "연장검사");
        Fragment over = tab(menu, 1);
        expect("2026-03-11 수요일", () -> text(over, R.id.editWorkDT));
        over.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect(menu.getString(R.string.overtimedetailviewfragment_str6), HomeTest::dialogMessage);

        // After a clock-in is posted, the card is reloaded so the tab sees it.
        post("apiWeek52_Commute", "empHP", ObjectUtils.getUserInfoItemPref(menu).getUserHP(), "dutyGubun", "DUTY_IN", "workSite", "101",
                "workDate", DAY, "workTime", "0855");
        drawer(menu, R.id.week52_commute_card);
        Fragment again = tab(menu, 1);
        // At 21 the tab reports the request deadline as passed, and save then stops on str8.
        expect("연장근무 신청 마감", () -> text(again, R.id.txtOverTimeAlarm));
        expect("2026-03-11 수요일", () -> text(again, R.id.editWorkDT));
        again.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect(menu.getString(R.string.overtimedetailviewfragment_str8), HomeTest::dialogMessage);

        // Back at 14 the countdown returns; the substring keeps only its fixed opening words.
        phoneAt(14);
        expect("연장근무 신청까지", () -> text(again, R.id.txtOverTimeAlarm).substring(0, 9));
        pick(again.requireView().findViewById(R.id.editOverStartTimeHour), 18);
        pick(again.requireView().findViewById(R.id.editOverStartTimeMin), 0);
        // 18:00 to 22:30 is 4 h 30 m, over the four-hour daily limit, so save shows that limit.
        pick(again.requireView().findViewById(R.id.editOverEndTimeHour), 22);
        pick(again.requireView().findViewById(R.id.editOverEndTimeMin), 30);
        expect("4시간 30분", () -> text(again, R.id.txtTimeHourMin));
        again.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect("하루 신청 가능한 연장근무시간은 [04:00] 입니다.", HomeTest::dialogMessage);

        // End hour 20 brings the span back to 2 h 30 m, leaving the cleared reason as the only
        // failing check, and save stops on str10.
        pick(again.requireView().findViewById(R.id.editOverEndTimeHour), 20);
        expect("2시간 30분", () -> text(again, R.id.txtTimeHourMin));
        ((TextView) again.requireView().findViewById(R.id.editAuthReqReason)).setText("");
        again.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect(menu.getString(R.string.overtimedetailviewfragment_str10), HomeTest::dialogMessage);
    }

    @Test
    public void nightShiftRequestIsCheckedAndStored() throws Exception {
        serverAt("1000");
        phoneAt(14);
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "야간");
        // Tab 2 is night shift, and its end date starts on the server's day.
        Fragment night = tab(menu, 2);
        expect("2026-03-11", () -> text(night, R.id.editNightShiftEndDT));
        assertTrue(text(night, R.id.txtNightShiftTimeAlarm).startsWith("야간근무 신청까지 남은시간 : 0"));

        pick(night.requireView().findViewById(R.id.editNightShiftStartTimeHour), 22);
        pick(night.requireView().findViewById(R.id.editNightShiftStartTimeMin), 0);
        // 22:00 to 06:00 crosses midnight, so the end date is moved one day on.
        pick(night.requireView().findViewById(R.id.editNightShiftEndTimeHour), 6);
        pick(night.requireView().findViewById(R.id.editNightShiftEndTimeMin), 0);
        night.requireView().findViewById(R.id.editNightShiftEndDT).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 stands for the third month.
        date.updateDate(2026, 2, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the chosen date reach the field.
        idle(10);
        assertEquals("2026-03-12", text(night, R.id.editNightShiftEndDT));
        night.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect("야간근무 승인요청이 등록되었습니다.", ShadowToast::getTextOfLatestToast);
        // The same request sent again is refused by the server as already pending.
        night.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect("이미 승인 대기중인 야간근무 요청이 있습니다.", ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void nightShiftChecksShowTheirMessages() throws Exception {
        serverAt("1000");
        phoneAt(14);
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "야간검사");
        Fragment night = tab(menu, 2);
        expect("2026-03-11", () -> text(night, R.id.editNightShiftEndDT));
        pick(night.requireView().findViewById(R.id.editNightShiftStartTimeHour), 22);
        pick(night.requireView().findViewById(R.id.editNightShiftStartTimeMin), 0);
        pick(night.requireView().findViewById(R.id.editNightShiftEndTimeHour), 6);
        pick(night.requireView().findViewById(R.id.editNightShiftEndTimeMin), 0);
        // Saving 22:00 to 06:00 with the end date left on the start day shows str11.
        night.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect(menu.getString(R.string.nightshiftdetailviewfragment_str11), HomeTest::dialogMessage);

        ((TextView) night.requireView().findViewById(R.id.editAuthReqReason)).setText("");
        // Once the reason has been cleared, save shows str8.
        night.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect(menu.getString(R.string.nightshiftdetailviewfragment_str8), HomeTest::dialogMessage);

        // At 21 the deadline has passed, the alarm says so, and save shows str7.
        phoneAt(21);
        expect("야간근무 신청 마감", () -> text(night, R.id.txtNightShiftTimeAlarm));
        night.requireView().findViewById(R.id.btnAuthSave).performClick();
        expect(menu.getString(R.string.nightshiftdetailviewfragment_str7), HomeTest::dialogMessage);
    }

    @Test
    public void saveBeforeTheWorkStateIsKnownDoesNothing() throws Exception {
        serverAt("1000");
        phoneAt(14);
        MenuActivity menu = newEmployeeLoggedIn("1001", "100101", "상태없음");
        expect("고정근무", () -> text(home(menu), R.id.txtWorkType));
        // While the work-state lookup is held offline, saving on both tabs raises no alert, which
        // dialogMessage reports as an empty string.
        AppDriver.offline("apiWeek52_UserWorkState", () -> {
            Fragment over = tab(menu, 1);
            idle(500);
            over.requireView().findViewById(R.id.btnAuthSave).performClick();
            Fragment night = tab(menu, 2);
            idle(500);
            night.requireView().findViewById(R.id.btnAuthSave).performClick();
            idle(10);
            assertEquals("", dialogMessage());
        });
    }

    @Test
    public void leavingTheTabsBeforeTheirLookupsAnswerIsQuiet() throws Exception {
        // Office 100202 has no work schedule, which the toast reports.
        MenuActivity menu = newEmployeeLoggedIn("1002", "100202", "일찍떠남");
        expect("근무스케쥴 정보가 존재하지 않습니다.\n근무스케쥴을 생성해 주세요", ShadowToast::getTextOfLatestToast);
        Week52_MainTabFragment home = waitScreen(menu, Week52_MainTabFragment.class);
        ((TabLayout) home.requireView().findViewById(R.id.tabMain)).getTabAt(1).select();
        // Each tab selection's transaction runs at once so its lookup starts; drawer then leaves
        // for the site screen before the lookups answer.
        home.getChildFragmentManager().executePendingTransactions();
        ((TabLayout) home.requireView().findViewById(R.id.tabMain)).getTabAt(2).select();
        home.getChildFragmentManager().executePendingTransactions();
        drawer(menu, R.id.week52_commute_site);
        // About two seconds of idling lets the late answers land, and the app must stay on the new
        // screen.
        for (int i = 0; i < 100; i++) idle(20);
        assertFalse(AppDriver.current(menu) instanceof Week52_MainTabFragment);
    }

    @Test
    public void noScheduleDisablesTheButtons() throws Exception {
        MenuActivity menu = newEmployeeLoggedIn("1002", "100202", "신설");
        expect("근무스케쥴 정보가 존재하지 않습니다.\n근무스케쥴을 생성해 주세요", ShadowToast::getTextOfLatestToast);
        // Without a schedule the duty button takes no taps.
        assertFalse(home(menu).requireView().findViewById(R.id.btnDuty).isClickable());

        Fragment over = tab(menu, 1);
        // Each tab explains the missing schedule in its own dialog, and the overtime save button
        // takes no taps.
        expect(menu.getString(R.string.overtimedetailviewfragment_str11), HomeTest::dialogMessage);
        assertFalse(over.requireView().findViewById(R.id.btnAuthSave).isClickable());
        tab(menu, 2);
        expect(menu.getString(R.string.nightshiftdetailviewfragment_str9), HomeTest::dialogMessage);
    }

    // ---- helpers ----

    private static void serverAt(String hhmm) throws Exception {
        // Sets the server's clock to DAY at the given hhmm, so "1000" means 10:00 on the fixed
        // Wednesday.
        admin("set", "now", "value", DAY + hhmm);
    }

    /** This week's Wednesday (yyyyMMdd), near enough for the phone's clock to be moved onto it. */
    private static String wednesday() {
        // with(WEDNESDAY) stays inside the same Monday-to-Sunday ISO week, so the result is at
        // most two days after or four days before today in UTC.
        return LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.WEDNESDAY).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Sets the phone's time zone so that its clock reads the given day (yyyyMMdd) and hour now (minutes as they are). */
    private static void phoneOn(String day, int hour) {
        // The zone offset is the gap from the current UTC hour to the target hour. At 10:37 UTC on
        // that Wednesday, a target of 19 gives +9 h and the phone reads 19:37. Gaps of a few days
        // stay well within an int of milliseconds.
        LocalDateTime at = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).atTime(hour, 0);
        long off = Duration.between(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS), at).toMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) off, "phone"));
    }

    /** Sets the phone's time zone so that its clock reads the given hour now (minutes as they are). */
    private static void phoneAt(int hour) {
        // floorMod gives 0 to 23 hours ahead, and values above 14 are taken as behind instead. At
        // 20:xx UTC a target of 14 gives floorMod(-6, 24) = 18, which becomes -6, and UTC-6 reads
        // 14:xx.
        int off = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(off > 14 ? off - 24 : off)));
    }

    private static LocationManager locations() {
        // Robolectric's application gives the LocationManager whose shadow the tests drive.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Counts fixes across the whole class so that each fix's elapsed-realtime stamp lies one
     * second after the previous one.
     */
    private static long fixes;

    /** A GPS fix at the point, a second after the last one. */
    private static void fix(double[] at) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at[0]);
        l.setLongitude(at[1]);
        l.setTime(System.currentTimeMillis());
        // The third fix gets 3 s, for example, so each fix is always newer than the last.
        l.setElapsedRealtimeNanos(++fixes * 1_000_000_000L);
        shadowOf(locations()).simulateLocation(l);
        // The idle lets the app receive the location before the caller goes on.
        idle(10);
    }

    /** On the map just opened: stands at the point until the sites are drawn, checks the area text and records the punch. */
    private static Fragment punch(MenuActivity menu, double[] at, String area) {
        // The first fix brings up the sites; the second is sent once both circles are drawn, so
        // the area text and the button are measured against them.
        Fragment map = waitScreen(menu, Week52_MapLocationFragment.class);
        fix(at);
        AppDriver.waitFor("sites", () -> mapOf(map).getCircles().size() == 2);
        fix(at);
        expectMatch(area, () -> text(map, R.id.txtAreaDesc));
        View button = map.requireView().findViewById(R.id.btnInOutDuty);
        // Inside a radius the punch button must already be enabled without deemed work.
        assertTrue(button.isEnabled());
        button.performClick();
        // Confirms the punch in the alert dialog; the caller then waits for the result toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return map;
    }

    private static GoogleMap mapOf(Fragment map) {
        // The GoogleMap of the screen's MapView, whose circles and markers the tests count.
        return ((MapView) map.requireView().findViewById(R.id.map)).getMap();
    }

    /** The timecard tab of the home screen. */
    private static Fragment home(MenuActivity menu) {
        // Waits for the main tab screen, then finds the timecard child fragment by its tag.
        return waitScreen(menu, Week52_MainTabFragment.class).getChildFragmentManager().findFragmentByTag("tabTimecard");
    }

    /** Chooses a home tab (1 overtime, 2 night shift) and returns its screen. */
    private static Fragment tab(MenuActivity menu, int position) {
        Week52_MainTabFragment home = waitScreen(menu, Week52_MainTabFragment.class);
        ((TabLayout) home.requireView().findViewById(R.id.tabMain)).getTabAt(position).select();
        // The idle lets the selection's transaction attach the tab. Any position other than 1 maps
        // to the night-shift tag.
        idle(10);
        return home.getChildFragmentManager().findFragmentByTag(position == 1 ? "tabOverTime" : "tabNightShift");
    }

    /** Taps a time field and chooses the value in the number picker it opens. */
    private static void pick(View field, int value) {
        // The click opens an AlertDialog; the NumberPicker is searched for in its window's view
        // tree, set, and confirmed with the positive button.
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        picker(dialog.getWindow().getDecorView()).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static NumberPicker picker(View v) {
        // A depth-first search that returns the first NumberPicker it finds, or null if the tree
        // has none; the loop condition stops at once for views that are not groups.
        if (v instanceof NumberPicker) return (NumberPicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /** The week sheet's row as the timecard's list shows it. */
    private static View row(Fragment card) {
        ListView list = card.requireView().findViewById(R.id.listView);
        // Builds the first row with no view to recycle, so it is bound fresh from the adapter's
        // data rather than read from the screen.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string stands for no alert dialog, or one without a message, so tests can
        // assert that none appeared.
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    private static void expectMatch(String regex, Supplier<String> actual) {
        try {
            // If waitFor fails, the error is rethrown with the regex and the text the view shows
            // at that moment.
            AppDriver.waitFor(regex, () -> actual.get().matches(regex));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + regex + " but was " + actual.get());
        }
    }

    /** Waits for the app to show the expected text; fails showing what it shows instead. */
    private static void expect(String expected, Supplier<String> actual) {
        try {
            // Polls until the texts are equal. After a failure, assertEquals reports the expected
            // text against the view's current one, and it returns normally if the two match by
            // then.
            AppDriver.waitFor(expected, () -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }
}
