/*
 * Drives the in-app message list and push handling under Robolectric against a local server
 * started once for the class. Most tests build their scenario with approverWithRequestFrom, which
 * logs in a requester and then an approver of the same office and posts a request push, so the
 * approver has exactly one unread message. messages opens the drawer entry, and list polls until
 * the message fragment's list has an adapter. The push tests call AppFirebaseMessagingService
 * directly and inspect the activity it starts or the user stored in preferences.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.utils.AppFirebaseMessagingService;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.PushMessageDialog;

/** My messages and push (jobs 68-71). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The server and its data are shared by every test in the class, so each test creates fresh
     * employees instead of resetting anything.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void messagesAreListed() throws Exception {
        // The approver logs in last, so from here on the stored preferences describe the approver,
        // not the requester.
        MenuActivity approver = approverWithRequestFrom("신청자");
        ListView list = messages(approver);
        // Exactly one row, because the freshly created approver has received only the single
        // request push.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("승인요청", text(row, R.id.tv_msgTitle));
        assertEquals("안읽음", text(row, R.id.tv_msgConfirm));
        // Four-digit year, then two-digit groups, with hyphens rather than colons between the time
        // parts as well.
        assertTrue(text(row, R.id.tv_msgDT).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
    }

    @Test
    public void openedMessageTurnsRead() throws Exception {
        MenuActivity approver = approverWithRequestFrom("신청자");
        ListView list = messages(approver);
        // Clicking the first row opens the detail fragment and, as the wait below checks, marks
        // the message as read on the server.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.waitFor("message", () -> AppDriver.current(approver) instanceof MyMessageDetailViewFragment && AppDriver.current(approver).getView() != null);
        assertEquals("신청자님의 기타 문의 승인요청이 등록되었습니다.", text(AppDriver.current(approver).getView(), R.id.txtMsgContents));
        // The stored user is the approver here, so hp is the approver's phone, passed as empID to
        // the message list query.
        String hp = ObjectUtils.getUserInfoItemPref(RuntimeEnvironment.getApplication()).getUserHP();
        // The server is polled rather than checked once because the read mark arrives
        // asynchronously; any exception from post is rethrown as an AssertionError, so the wait
        // fails instead of hiding it.
        AppDriver.waitFor("read on the server", () -> {
            try { return AppDriver.post("apiMessageList", "companyID", "1001", "empID", hp).contains("\"CONFIRM_YN\":\"Y\""); }
            catch (Exception e) { throw new AssertionError(e); }
        });
        // Going back reloads the list, so the row's confirm column shows the read label fetched
        // again.
        approver.onBackPressed();
        list = list(approver);
        assertEquals("확인", text(list.getAdapter().getView(0, null, list), R.id.tv_msgConfirm));
    }

    @Test
    public void messageScreensLeftByTheDrawerDoNotCrash() throws Exception {
        MenuActivity approver = approverWithRequestFrom("신청자");
        ListView list = messages(approver);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.waitFor("message", () -> AppDriver.current(approver) instanceof MyMessageDetailViewFragment && AppDriver.current(approver).getView() != null);
        // Leaves the detail screen through the drawer while it is still showing; pressing back
        // afterwards must stay on the notice screen and not return into the message screen.
        AppDriver.drawer(approver, R.id.service_notice);
        AppDriver.waitFor("notices", () -> AppDriver.current(approver) instanceof ServiceNoticeFragment);
        approver.onBackPressed();
        AppDriver.idle(10);
        assertTrue(AppDriver.current(approver) instanceof ServiceNoticeFragment);

        // While apiMessageList is offline, the message screen is opened and left at once, so its
        // failing reply arrives after the fragment is gone; thirty idles of 50 give that reply
        // time to land.
        AppDriver.offline("apiMessageList", () -> {
            AppDriver.drawer(approver, R.id.my_message);
            AppDriver.drawer(approver, R.id.service_notice);
            for (int i = 0; i < 30; i++) AppDriver.idle(50);
        });
        // Back online, the list loads again with its single message, so the failed request left no
        // broken state behind.
        assertEquals(1, messages(approver).getCount());
    }

    @Test
    public void pushMessageOpensPopup() {
        Bundle data = new Bundle();
        // These are the notification keys RemoteMessage reads from its bundle; the body is the
        // text the popup must show.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "승인요청");
        data.putString("gcm.n.body", "홍길동님의 연장근무 승인요청이 등록되었습니다.");
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        AppDriver.idle(10);
        // The service starts an activity rather than showing a dialog itself; that intent is taken
        // from the shadow application and launched through AppDriver.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PushMessageDialog dialog = (PushMessageDialog) AppDriver.start(popup);
        assertEquals("홍길동님의 연장근무 승인요청이 등록되었습니다.", ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        dialog.findViewById(R.id.finish).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void newTokenIsKeptAndRegisteredAgain() throws Exception {
        AppDriver.newEmployeeLoggedIn("1001", "100101", "사원");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("token-new-1");
        UserInfoItem user = ObjectUtils.getUserInfoItemPref(app);
        assertEquals("token-new-1", user.getPushToken());
        // The new token is stored but flagged as not yet registered, which is what makes the next
        // MenuActivity register it again.
        assertFalse(user.getIsPushToken());
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Setting up MenuActivity sends the registration; the wait ends once the stored flag turns
        // true.
        AppDriver.waitFor("push re-registration", () -> ObjectUtils.getUserInfoItemPref(app).getIsPushToken());
    }

    /** A fresh approver of office 100101 logged in, after a fresh employee of that office sent a request's push. */
    private static MenuActivity approverWithRequestFrom(String name) throws Exception {
        // The requester is logged in only to capture its phone number; the next login replaces the
        // stored user.
        AppDriver.newEmployeeLoggedIn("1001", "100101", name);
        String requester = ObjectUtils.getUserInfoItemPref(RuntimeEnvironment.getApplication()).getUserHP();
        MenuActivity approver = AppDriver.newEmployeeLoggedIn("1001", "100101", "승인자");
        // Grants approver authority through the server's admin endpoint, keyed by the approver's
        // phone, before the request push is posted.
        AppDriver.admin("set", "authGu", "userID", ObjectUtils.getUserInfoItemPref(RuntimeEnvironment.getApplication()).getUserHP(), "value", "Y");
        // what the request screens send after a request is stored (e.g. Week52_AuthEtcDetailViewFragment)
        AppDriver.post("apiWeek52_AuthReqPushMessage", "empID", requester, "pushMessage", "기타 문의");
        return approver;
    }

    private static ListView messages(MenuActivity menu) {
        AppDriver.drawer(menu, R.id.my_message);
        return list(menu);
    }

    private static ListView list(MenuActivity menu) {
        // A one-element array lets the polling lambda hand the found list out, since a lambda can
        // capture only effectively final locals.
        ListView[] list = new ListView[1];
        AppDriver.waitFor("message list", () -> {
            Fragment f = AppDriver.current(menu);
            // The current fragment is read again on every poll because the drawer transaction may
            // not have finished, leaving the old fragment or no view yet.
            list[0] = f instanceof MyMessageFragment && f.getView() != null ? f.getView().findViewById(R.id.listView) : null;
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row has no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
