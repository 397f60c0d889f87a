/*
 * Drives the app's start-up, login and menu screens under Robolectric against one server shared by
 * the whole class, and checks the toasts, dialogs, started intents and server records each step
 * leaves behind. Most tests give the phone an ANDROID_ID with phone(), create a server user with
 * newUser, launch through AppDriver, and then wait for the app's reaction. Tests that change
 * server settings through AppDriver.admin put them back in a finally block, because later tests
 * see the same server. Unique ids come from System.nanoTime(), so users and phones left by earlier
 * tests do not collide.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import kr.co.melnozo.biner.sewageapp.utils.AppFirebaseMessagingService;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** Start-up and account jobs 1-6 and 12-16: launch, permissions, notices, version, login, push, logout, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartUpAccountTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    // ---- start-up (jobs 1-4)

    @Test
    public void newPhoneStartsAtLogin() {
        // Permissions are granted before launch so the intro goes on past the permission request;
        // deniedPermissionClosesApp leaves this call out on purpose.
        AppDriver.allowPermissions();
        // A fresh ANDROID_ID with no server user bound to it, so the login fields are expected to
        // be empty.
        phone("new-" + System.nanoTime());
        AppDriver.launch();
        LoginActivity login = AppDriver.next(LoginActivity.class);
        assertEquals("", text(login, R.id.editUserID));
        assertEquals("", text(login, R.id.editUserPasswd));
        // The join button is clickable for an unknown phone; knownPhoneFillsLogin expects the
        // opposite.
        assertTrue(login.findViewById(R.id.btnUserJoin).isClickable());
    }

    @Test
    public void deniedPermissionClosesApp() {
        // No allowPermissions call, so the launch stops at the runtime permission request.
        phone("denied-" + System.nanoTime());
        Activity intro = AppDriver.launch();
        AppDriver.waitFor("permission request", () -> shadowOf(intro).getLastRequestedPermission() != null);
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The result array has the same length as the request, with every entry denied, and is fed
        // back with the request code the activity used.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, asked, denied);
        assertEquals(app().getString(R.string.introactivity_str8), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        // The first started intent is the recorded permission request itself; the assertNull after
        // it shows that nothing else, such as a login screen, was started after the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void knownPhoneFillsLogin() throws Exception {
        // newUser binds the server user to this phone's ANDROID_ID as its uuid, which is how the
        // launch finds it.
        String[] user = newUser(phone("known-" + System.nanoTime()));
        AppDriver.allowPermissions();
        AppDriver.launch();
        LoginActivity login = AppDriver.next(LoginActivity.class);
        assertEquals(user[0], text(login, R.id.editUserID));
        // "pw1234" is the password newUser registers.
        assertEquals("pw1234", text(login, R.id.editUserPasswd));
        assertFalse(login.findViewById(R.id.btnUserJoin).isClickable());
    }

    @Test
    public void serviceNoticeShowsAndCloses() throws Exception {
        AppDriver.allowPermissions();
        phone("notice-" + System.nanoTime());
        // The notice text is reset to empty in finally, so other tests launching against the
        // shared server get no dialog.
        AppDriver.admin("set", "serviceNotice", "text", "서버 점검 중입니다.");
        try {
            Activity intro = AppDriver.launch();
            AppDriver.waitFor("notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app().getString(R.string.introactivity_str3), shadowOf(dialog).getTitle().toString());
            assertEquals("서버 점검 중입니다.", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppDriver.idle(10);
            assertTrue(intro.isFinishing());
            assertNull(shadowOf(app()).getNextStartedActivity());
        } finally {
            AppDriver.admin("set", "serviceNotice", "text", "");
        }
    }

    @Test
    public void otherAppVersionOffersUpdate() throws Exception {
        newUser(phone("old-" + System.nanoTime()));
        AppDriver.allowPermissions();
        // "3.9" differs from the "3.8" that newUser registers and that finally restores.
        AppDriver.admin("set", "appVersion", "version", "3.9");
        try {
            Activity intro = AppDriver.launch();
            AppDriver.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app().getString(R.string.introactivity_str5), shadowOf(dialog).getTitle().toString());
            assertEquals(app().getString(R.string.introactivity_str6), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle(10);
            Intent view = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The expected link is read from the server's own version reply for deviceType 10001,
            // not written into the test.
            String url = new JSONObject(AppDriver.post("apiWeek52_CheckAppVersion", "deviceType", "10001")).getString("DownloadURL");
            assertEquals(url, view.getDataString());
            assertTrue(intro.isFinishing());
        } finally {
            AppDriver.admin("set", "appVersion", "version", "3.8");
        }
    }

    @Test
    public void lostRequestEndsTheIntroWithAMessage() throws Exception {
        AppDriver.allowPermissions();
        newUser(phone("lost-" + System.nanoTime()));
        // Each API is taken offline in turn, with a fresh launch inside each offline block; both
        // must end the intro with the same toast and start nothing.
        for (String api : new String[]{"apiWeek52_GetUserInfoByUDID", "apiWeek52_CheckAppVersion"}) {
            AppDriver.offline(api, () -> {
                Activity intro = AppDriver.launch();
                AppDriver.waitFor("intro to end", intro::isFinishing);
                assertEquals("요청한 서비스를 처리할 수 없습니다.", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(app()).getNextStartedActivity());
            });
        }
    }

    // ---- login (jobs 5, 6)

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        // An empty uuid binds the user to no phone; the login screen is built directly instead of
        // launched.
        String[] user = newUser("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields give str1; an ID with no password gives str2; only the wrong-password case
        // reaches the server.
        login.findViewById(R.id.btnUserLogin).performClick();
        assertEquals(app().getString(R.string.loginactivity_str1), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.editUserID)).setText(user[0]);
        login.findViewById(R.id.btnUserLogin).performClick();
        assertEquals(app().getString(R.string.loginactivity_str2), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.editUserPasswd)).setText("wrong");
        // toastAfterClick resets toasts first, so the earlier str2 toast cannot satisfy its wait.
        assertEquals("아이디(전화번호) 또는 비밀번호가 일치하지 않습니다.", toastAfterClick(login, R.id.btnUserLogin));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loginClosesForgottenShift() throws Exception {
        String[] user = newUser("");
        // Setting "now" to empty returns the server's current time in ResultReason; its first 8
        // characters are read as yyyyMMdd.
        String now = new JSONObject(AppDriver.admin("set", "now", "value", "")).getString("ResultReason");
        // Steps to the previous weekday: if today is a Monday, the day before is Sunday, and the
        // loop moves back to Friday.
        LocalDate day = LocalDate.parse(now.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE).minusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.minusDays(1);
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        try {
            // The server clock is pinned to 08:55 of that day so the clock-in lands then; finally
            // restores live time even if the post throws.
            AppDriver.admin("set", "now", "value", date + "0855");
            AppDriver.post("apiWeek52_Commute", "empHP", user[1], "dutyGubun", "DUTY_IN", "workType", "19001", "workState", "25001",
                    "workSite", "101", "workLatitude", "37.571", "workLongitude", "127.061", "workDate", date, "workTime", "0855");
        } finally {
            AppDriver.admin("set", "now", "value", "");
        }
        // "OK" before login and "NOK" after it show that logging in closed the shift left open.
        assertEquals("OK", code(AppDriver.post("apiWeek52_CheckCommuteHist", "userID", user[0])));

        AppDriver.logIn(user[0], "pw1234");
        assertEquals("NOK", code(AppDriver.post("apiWeek52_CheckCommuteHist", "userID", user[0])));
        // A second clock-out for the same day is refused, and the reply names 18:00, the time the
        // login closed the shift at.
        String again = AppDriver.post("apiWeek52_Commute", "empHP", user[1], "dutyGubun", "DUTY_OUT", "workSite", "-",
                "workDate", date, "workTime", "2359");
        assertEquals("이미 퇴근 처리되었습니다. (18:00)", new JSONObject(again).getString("ResultReason"));
    }

    // ---- menu (jobs 12, 14-16)

    @Test
    public void menuRegistersPushTokenOnOpen() throws Exception {
        // The test hands the token to the messaging service before logging in, so it can check
        // that the same token ends up on the server.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken(token);
        String[] user = newUser("");
        // The reset keeps the wait from matching a toast shown before this login.
        ShadowToast.reset();
        AppDriver.logIn(user[0], "pw1234");
        AppDriver.waitFor("push toast", () -> ShadowToast.showedToast("푸시 알림이 등록되었습니다."));
        assertEquals(token, stored(user[0], "token"));
        assertTrue(ObjectUtils.getUserInfoItemPref(app()).getIsPushToken());
    }

    @Test
    public void pushReRegistrationSendsToken() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "재등록");
        // For this freshly logged-in employee the first registration reports no token, and the
        // server's stored token stays empty.
        AppDriver.waitFor("first push toast", () -> ShadowToast.showedToast("푸시 토큰이 없어 등록하지 못했습니다."));
        assertEquals("", stored(ObjectUtils.getUserInfoItemPref(app()).getUserID(), "token"));
        ShadowToast.reset();
        // The settings item retries push registration, now with the Firebase token.
        choose(menu, R.id.action_settings);
        AppDriver.waitFor("push toast", () -> ShadowToast.showedToast("푸시 알림이 등록되었습니다."));
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, stored(ObjectUtils.getUserInfoItemPref(app()).getUserID(), "token"));
    }

    @Test
    public void logoutOpensLoginWithStoredUser() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "퇴장");
        String id = ObjectUtils.getUserInfoItemPref(app()).getUserID();
        choose(menu, R.id.action_logout);
        LoginActivity login = AppDriver.next(LoginActivity.class);
        assertTrue(menu.isFinishing());
        assertEquals(id, text(login, R.id.editUserID));
        assertEquals("pw1234", text(login, R.id.editUserPasswd));
    }

    @Test
    @Config(shadows = StartUpAccountTest.KillProcess.class)
    public void exitAsksThenKillsTheProcess() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "종료자");
        choose(menu, R.id.action_exit);
        // The exit dialog is an androidx AlertDialog, so its title is found through the appcompat
        // alertTitle id rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.menuactivity_str1), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app().getString(R.string.menuactivity_str2), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses; the process must not be recorded as killed.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        choose(menu, R.id.action_exit);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.menuactivity_str3), dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        // The positive button reaches Process.killProcess, whose shadow throws Killed while idle
        // runs the posted work; if idle returns normally, the fail below reports it.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        try {
            AppDriver.idle(10);
            fail("the app went on after exit");
        } catch (KillProcess.Killed expected) {
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    /** Lets Process.killProcess record the kill and then stops the click, so the test JVM is not exited. */
    @Implements(android.os.Process.class)
    public static class KillProcess extends ShadowProcess {
        /**
         * Unchecked, so it passes up through the click handling and idle into the test's catch.
         */
        public static class Killed extends RuntimeException { }

        @Implementation
        protected static void killProcess(int pid) {
            // The kill is recorded through ShadowProcess first, so wasKilled reports true in the
            // catch block.
            ShadowProcess.killProcess(pid);
            throw new Killed();
        }
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives this phone its ANDROID_ID; returns it. */
    private static String phone(String androidID) {
        // The id written here is the same string tests pass to newUser as the uuid.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, androidID);
        return androidID;
    }

    /** A new employee of office 100101 made on the server, bound to the device uuid; returns {id, phone}. */
    private static String[] newUser(String uuid) throws Exception {
        long n = System.nanoTime();
        // For n = 1234567890123456, id is "s" + n mod 10^9 = "s890123456", and hp is "011" +
        // (n/1000 mod 10^8) padded to 8 digits = "01167890123".
        String id = "s" + n % 1_000_000_000L, hp = "011" + String.format("%08d", n / 1000 % 100_000_000L);
        AppDriver.post("apiWeek52_NewUser", "userID", id, "userPasswd", "pw1234", "companyID", "1001", "officeCode", "100101",
                "userName", "시작", "userDeviceType", "11001", "userPhoneProvider", "00000", "userHP", hp,
                "appVersion", "3.8", "androidVersion", "15", "uuid", uuid);
        return new String[]{id, hp};
    }

    private static String stored(String userID, String key) throws Exception {
        // The admin "set user" call replies with that user's stored record, from which one field
        // is read.
        return new JSONObject(AppDriver.admin("set", "user", "userID", userID)).getString(key);
    }

    private static String code(String reply) throws Exception {
        return new JSONObject(reply).getString("ResultCode");
    }

    private static String text(Activity a, int id) {
        // EditText is a TextView, so this reads input fields as well as labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toastAfterClick(Activity a, int button) {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        AppDriver.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Chooses an item of the ⋮ options menu. */
    private static void choose(MenuActivity menu, int item) {
        Toolbar bar = menu.findViewById(R.id.toolbar);
        // Calls the activity's handler directly with the item from the toolbar's menu instead of
        // opening the overflow popup; idle then runs any work the choice posted.
        menu.onOptionsItemSelected(bar.getMenu().findItem(item));
        AppDriver.idle(10);
    }
}
