/*
 * Drives the app's sign-up form under Robolectric against a test server and checks that the form
 * unlocks step by step. A passed phone check opens the ID field. A passed ID check opens the
 * password, name and office fields and the join button. Every test starts from joinScreen, which
 * gives the app a new ANDROID_ID and taps the login screen's join button. unlocked adds both
 * duplicate checks on top of that screen. Spinner contents are compared with the server's list
 * replies. A full join is then followed by a login, and the drawer header and the server's
 * employee record must match what was entered.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sign-up (jobs 7-11) on the join screen, and the first login with the new account (jobs 5, 13). */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before any test launches the app.
        AppDriver.startServer();
    }

    @Test
    public void loginOpensLockedJoinForm() {
        // A fresh form enables only the phone field, so every later field depends on the phone
        // check.
        UserJoinActivity join = joinScreen();
        assertTrue(join.findViewById(R.id.editUserJoinPhoneNumber).isEnabled());
        assertFalse(join.findViewById(R.id.editUserID).isEnabled());
        assertFalse(join.findViewById(R.id.btnUserJoinDupChkID).isClickable());
        assertFalse(join.findViewById(R.id.editUserPasswd).isEnabled());
        assertFalse(join.findViewById(R.id.spinnerCompany).isEnabled());
        assertFalse(join.findViewById(R.id.btnUserJoin).isClickable());
    }

    @Test
    public void phoneNumberIsChecked() {
        UserJoinActivity join = joinScreen();
        // With the phone field still empty, the toast is read from the string resources, so the
        // test follows the app's text.
        assertEquals(string(R.string.userjoinactivity_str2), toastAfterClick(join, R.id.btnUserJoinDupChkPhone));
        set(join, R.id.editUserJoinPhoneNumber, "01090000001");
        // This number is expected to exist on the test server already, so the check fails and the
        // ID field stays locked.
        assertEquals("이미 등록된 전화번호입니다.", toastAfterClick(join, R.id.btnUserJoinDupChkPhone));
        assertFalse(join.findViewById(R.id.editUserID).isEnabled());
        set(join, R.id.editUserJoinPhoneNumber, phone());
        // phone() gives a number the server has not seen, so the check passes and both ID controls
        // unlock.
        assertEquals("사용 가능한 전화번호입니다.", toastAfterClick(join, R.id.btnUserJoinDupChkPhone));
        assertTrue(join.findViewById(R.id.editUserID).isEnabled());
        assertTrue(join.findViewById(R.id.btnUserJoinDupChkID).isClickable());
    }

    @Test
    public void userIDIsChecked() {
        UserJoinActivity join = joinScreen();
        set(join, R.id.editUserJoinPhoneNumber, phone());
        toastAfterClick(join, R.id.btnUserJoinDupChkPhone);
        // Pressing the ID check while the ID field is empty gives its own resource message.
        assertEquals(string(R.string.userjoinactivity_str1), toastAfterClick(join, R.id.btnUserJoinDupChkID));
        set(join, R.id.editUserID, "approver1");
        // approver1 is an existing account, the same one LeaveTest logs in with, so this ID is
        // reported as taken.
        assertEquals("이미 등록된 아이디입니다.", toastAfterClick(join, R.id.btnUserJoinDupChkID));
        assertFalse(join.findViewById(R.id.editUserPasswd).isEnabled());
        set(join, R.id.editUserID, "j" + System.nanoTime());
        // An ID built from System.nanoTime is new, and passing the check opens the rest of the
        // form together.
        assertEquals("사용 가능한 아이디입니다.", toastAfterClick(join, R.id.btnUserJoinDupChkID));
        assertTrue(join.findViewById(R.id.editUserPasswd).isEnabled());
        assertTrue(join.findViewById(R.id.editUserJoinName).isEnabled());
        assertTrue(join.findViewById(R.id.spinnerOffice).isEnabled());
        assertTrue(join.findViewById(R.id.btnUserJoin).isClickable());
    }

    @Test
    public void companyAndOfficeComeFromServer() throws Exception {
        UserJoinActivity join = unlocked(phone(), "j" + System.nanoTime());
        Spinner company = join.findViewById(R.id.spinnerCompany);
        List<String> names = items(company);
        // The adapter's first item is a prompt, so it is removed before the rest is compared with
        // the server.
        assertEquals("사업장을 선택하세요", names.remove(0));
        // The spinner must list the companies in the server's order, because both lists are
        // compared in order.
        assertEquals(names(AppDriver.post("apiWeek52_GetCompanyList")), names);

        // pick returns only after the office adapter has been replaced by the list for this
        // company.
        pick(join, R.id.spinnerCompany, "맑은물관리");
        List<String> offices = items(join.findViewById(R.id.spinnerOffice));
        assertEquals("근무지를 선택하세요", offices.remove(0));
        // Compares the offices with the server's reply for companyID 1002, which the test expects
        // to match the picked company.
        assertEquals(names(AppDriver.post("apiWeek52_GetOfficeList", "companyID", "1002")), offices);
        assertTrue(offices.contains("맑은물관리 본사"));
    }

    @Test
    public void joinedUserLogsInToMenu() throws Exception {
        // hp is checked again later against the drawer header and the server's record.
        String hp = phone(), id = "j" + System.nanoTime();
        UserJoinActivity join = unlocked(hp, id);
        set(join, R.id.editUserPasswd, "secret1");
        set(join, R.id.editUserPasswdConfirm, "secret1");
        set(join, R.id.editUserJoinName, "한가입");
        pick(join, R.id.spinnerCompany, "한빛환경");
        pick(join, R.id.spinnerOffice, "한빛환경 서부지사");
        join.findViewById(R.id.btnUserJoin).performClick();

        // After a successful join the app is expected to open the login screen with the new ID and
        // password already filled in, so the login click below needs no typing.
        LoginActivity login = AppDriver.next(LoginActivity.class);
        assertEquals(id, ((EditText) login.findViewById(R.id.editUserID)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.editUserPasswd)).getText().toString());
        login.findViewById(R.id.btnUserLogin).performClick();
        MenuActivity menu = AppDriver.next(MenuActivity.class);

        NavigationView nav = menu.findViewById(R.id.nav_view);
        // The header shows the company and office names, separated by a newline.
        assertEquals("한빛환경\n한빛환경 서부지사", ((TextView) nav.getHeaderView(0).findViewById(R.id.head_company)).getText().toString());
        assertEquals("한가입 (" + hp + ")", ((TextView) nav.getHeaderView(0).findViewById(R.id.head_emp)).getText().toString());
        // Reading the record back by phone shows that the spinner picks were stored as codes, not
        // names.
        JSONObject emp = new JSONObject(AppDriver.post("apiWeek52_GetEMP", "userHP", hp));
        assertEquals("한가입", emp.getString("empName"));
        assertEquals("1001", emp.getString("companyID"));
        assertEquals("100102", emp.getString("officeCode"));
    }

    @Test
    public void joinFormChecksInOrder() {
        // The name is never filled in. Each fix changes the toast to the next check's string, so
        // this test fixes the order of the checks and the join stays blocked.
        UserJoinActivity join = unlocked(phone(), "j" + System.nanoTime());
        set(join, R.id.editUserPasswd, "secret1");
        set(join, R.id.editUserPasswdConfirm, "secret2");
        assertEquals(string(R.string.userjoinactivity_str3), toastAfterClick(join, R.id.btnUserJoin));
        set(join, R.id.editUserPasswdConfirm, "secret1");
        assertEquals(string(R.string.userjoinactivity_str4), toastAfterClick(join, R.id.btnUserJoin));
        pick(join, R.id.spinnerCompany, "한빛환경");
        assertEquals(string(R.string.userjoinactivity_str5), toastAfterClick(join, R.id.btnUserJoin));
        pick(join, R.id.spinnerOffice, "한빛환경 동부지사");
        assertEquals(string(R.string.userjoinactivity_str6), toastAfterClick(join, R.id.btnUserJoin));
        // Lets queued work run first, so that a started activity would be seen; none must exist.
        AppDriver.idle(50);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers

    /** A new phone launches the app, and the user taps 회원가입 on the login screen. */
    private static UserJoinActivity joinScreen() {
        AppDriver.allowPermissions();
        // A new ANDROID_ID makes each call look like a new device to the app.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "join-" + System.nanoTime());
        AppDriver.launch();
        AppDriver.next(LoginActivity.class).findViewById(R.id.btnUserJoin).performClick();
        UserJoinActivity join = AppDriver.next(UserJoinActivity.class);
        Spinner company = join.findViewById(R.id.spinnerCompany), office = join.findViewById(R.id.spinnerOffice);
        // The spinner adapters exist only after both server lists arrive, so callers can read
        // items straight away.
        AppDriver.waitFor("company and office lists", () -> company.getAdapter() != null && office.getAdapter() != null);
        return join;
    }

    /** The join form with the phone number and the ID checked as free. */
    private static UserJoinActivity unlocked(String hp, String id) {
        UserJoinActivity join = joinScreen();
        set(join, R.id.editUserJoinPhoneNumber, hp);
        // Each toast is awaited so that a check's reply has arrived before the next field is
        // typed; the toast text itself is not checked.
        toastAfterClick(join, R.id.btnUserJoinDupChkPhone);
        set(join, R.id.editUserID, id);
        toastAfterClick(join, R.id.btnUserJoinDupChkID);
        return join;
    }

    private static String phone() {
        // Microseconds modulo 100,000,000, padded to eight digits. For example, 123456789012345 ns
        // gives 123456789012 µs, then 56789012, so the number is "01256789012".
        return "012" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000L);
    }

    private static void set(UserJoinActivity join, int id, String text) {
        ((EditText) join.findViewById(id)).setText(text);
    }

    /** Picks the spinner item with this text, and waits for what the pick loads (the office list after a company). */
    private static void pick(UserJoinActivity join, int id, String text) {
        Spinner spinner = join.findViewById(id), office = join.findViewById(R.id.spinnerOffice);
        // The current office adapter is kept so that its replacement can be detected by reference.
        SpinnerAdapter before = office.getAdapter();
        spinner.setSelection(items(spinner).indexOf(text));
        AppDriver.idle(10);
        // The condition holds at once for any spinner except the company one. A company pick waits
        // until the office adapter is no longer the old object.
        AppDriver.waitFor("pick of " + text, () -> id != R.id.spinnerCompany || office.getAdapter() != before);
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // Reads the items as the adapter's toString text, which is the shown label.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(spinner.getAdapter().getItem(i).toString());
        return out;
    }

    private static List<String> names(String reply) throws Exception {
        JSONArray rows = new JSONArray(reply);
        List<String> out = new ArrayList<>();
        // Collects the CODE_NM field of each row, in the order the server sent them.
        for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i).getString("CODE_NM"));
        return out;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toastAfterClick(UserJoinActivity join, int button) {
        // Clearing old toasts first means the wait below can only end on a toast raised by this
        // click.
        ShadowToast.reset();
        join.findViewById(button).performClick();
        AppDriver.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
