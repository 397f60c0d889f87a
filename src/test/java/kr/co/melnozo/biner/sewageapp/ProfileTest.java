/*
 * Checks the my-info screen end to end: each test logs in a fresh employee, opens the info list
 * through the drawer and reads or taps rows by fixed position. row renders a position as a
 * title|value pair from the adapter's own views, and the password, push and consent rows are
 * tapped to open their dialogs. Each change is then confirmed both in the user stored in
 * preferences and in the server's login reply. Every index here depends on the row order the
 * adapter produces, so adding or moving a row shifts them all.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** My-info jobs 59-62: the stored user, the password change, push re-registration and the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Assigned by each test's login and read by open, so open must only be called after a login
     * has set it.
     */
    private MenuActivity menu;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void myInfoShowsTheStoredUser() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "정보보기");
        UserInfoItem u = ObjectUtils.getUserInfoItemPref(menu);
        ListView list = open();
        assertEquals("이름|정보보기", row(list, 0));
        assertEquals("사업장|한빛환경", row(list, 1));
        assertEquals("근무지|한빛환경 동부지사", row(list, 2));
        assertEquals("전화번호|" + u.getUserHP(), row(list, 3));
        assertEquals("아이디|" + u.getUserID(), row(list, 4));
        // The password value is masked with a fixed run of asterisks, whatever the password's
        // length.
        assertEquals("비밀번호|*************", row(list, 5));
        assertEquals("단말기 종류|Android", row(list, 6));
        assertEquals("단말기 인증토큰|" + u.getDeviceAuthToken(), row(list, 7));
        // Only the token's length is fixed here, at sixteen characters, not its content.
        assertEquals(16, u.getDeviceAuthToken().length());
        // Row 9 is skipped here; it is the push row that pushIsRegisteredAgain taps.
        assertEquals("권한 구분|N", row(list, 8));
        assertEquals("개인정보 수집 동의|미동의", row(list, 10));
        // The version row joins the app version and the Android version in parentheses.
        assertEquals("앱 버전|" + u.getAppVersion() + "(" + u.getAndroidVersion() + ")", row(list, 11));
    }

    @Test
    public void passwordIsChangedAndNextLoginNeedsIt() throws Exception {
        // A freshly created employee logs in with pw1234, the current password used below and in
        // the direct login API calls.
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "암호변경");
        String id = ObjectUtils.getUserInfoItemPref(menu).getUserID();
        ListView list = open();
        // A wrong current password, then a mismatched confirmation; each is refused with its own
        // toast before a valid change is sent.
        passwords(list, "wrong", "new5678", "new5678");
        assertEquals(menu.getString(R.string.userprofiledetailviewfragment_str7), ShadowToast.getTextOfLatestToast());
        passwords(list, "pw1234", "new5678", "new9999");
        assertEquals(menu.getString(R.string.userprofiledetailviewfragment_str8), ShadowToast.getTextOfLatestToast());
        passwords(list, "pw1234", "new5678", "new5678");
        // Only the valid change goes to the server, so its toast is polled; String.valueOf turns a
        // missing toast text into "null", so startsWith never throws.
        AppDriver.waitFor("change", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("비밀번호가 변경되었습니다."));

        // A separate LoginActivity is driven by hand to show that the server now refuses the old
        // password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editUserID)).setText(id);
        ((EditText) login.findViewById(R.id.editUserPasswd)).setText("pw1234");
        login.findViewById(R.id.btnUserLogin).performClick();
        AppDriver.waitFor("refusal", () -> "아이디(전화번호) 또는 비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The new password logs in to the same account.
        menu = AppDriver.logIn(id, "new5678");
        assertEquals(id, ObjectUtils.getUserInfoItemPref(menu).getUserID());
    }

    @Test
    public void pushIsRegisteredAgain() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "푸시등록");
        ListView list = open();
        // Position 9 is the push row; tapping it shows a confirmation whose positive button starts
        // the registration.
        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("registration", () -> "푸시 알림이 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the screen rebuilds the list, so the row shows the updated push state.
        assertEquals("푸시 알림|등록", row(open(), 9));
        UserInfoItem u = ObjectUtils.getUserInfoItemPref(menu);
        // The login API returns the account's stored push flag, showing the registration reached
        // the server and not only the preferences.
        String reply = AppDriver.post("apiWeek52_Login", "userID", u.getUserID(), "userPasswd", "pw1234");
        assertTrue(reply.contains("\"IsPushToken\":\"Y\""));
    }

    @Test
    public void privacyConsentIsChanged() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "동의변경");
        ListView list = open();
        // Position 10 is the consent row; it opens a custom dialog with a checkbox, not an
        // AlertDialog, so it is found with ShadowDialog.
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        Dialog consent = ShadowDialog.getLatestDialog();
        CheckBox box = consent.findViewById(R.id.chkContract);
        assertEquals(false, box.isChecked());
        box.setChecked(true);
        // Closing the dialog is what stores the consent; the wait polls until it is dismissed.
        consent.findViewById(R.id.imgClose).performClick();
        AppDriver.waitFor("consent stored", () -> !consent.isShowing());
        // The same list object already shows the new value, without reopening the screen.
        assertEquals("개인정보 수집 동의|동의", row(list, 10));
        UserInfoItem u = ObjectUtils.getUserInfoItemPref(menu);
        // Consent is kept as the string "1", both locally and in the server's PrivateGu field.
        assertEquals("1", u.getPrivateGubun());
        assertTrue(AppDriver.post("apiWeek52_Login", "userID", u.getUserID(), "userPasswd", "pw1234").contains("\"PrivateGu\":\"1\""));
    }

    private ListView open() {
        AppDriver.drawer(menu, R.id.my_info);
        // No wait is made: the drawer call must leave the info fragment current with its view
        // already created.
        return AppDriver.current(menu).getView().findViewById(R.id.listView);
    }

    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        // Builds a fresh view for position i with no convertView, so each call shows the adapter's
        // data at that moment.
        return ((TextView) v.findViewById(R.id.tv_detailTitle)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_detailValue)).getText();
    }

    /** Fills the password dialog (current, new, confirmation, in the order it shows them) and taps 변경. */
    private static void passwords(ListView list, String current, String next, String confirm) {
        // Position 5 is the password row; each tap shows a new dialog, so the latest one is the
        // dialog just opened.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's fields are not looked up by id: the first EditText in its window is found,
        // and its parent is taken as the layout holding all three fields in order.
        LinearLayout fields = (LinearLayout) firstEdit(d.getWindow().getDecorView()).getParent();
        ((EditText) fields.getChildAt(0)).setText(current);
        ((EditText) fields.getChildAt(1)).setText(next);
        ((EditText) fields.getChildAt(2)).setText(confirm);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click handler run and show its toast before the caller reads it.
        AppDriver.idle(10);
    }

    private static EditText firstEdit(View v) {
        // Depth-first search in child order; returns null if the tree holds no EditText.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
