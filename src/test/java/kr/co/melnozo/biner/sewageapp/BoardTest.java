/*
 * Drives the Q&A, office contact book and notice screens through the menu activity's drawer
 * against a test server that is started once for the whole class, so data written by one test can
 * still be there in the next. The private helpers chain the steps. `open` picks a drawer item,
 * `list` waits until the screen's list has an adapter, `fabNew` and `openRow` reach a detail
 * screen, and the tests then type into that screen and tap save, update or delete. Results are
 * checked through list rows, adapter items, toasts, dialogs or started intents.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.melnozo.biner.sewageapp.adapter.ContractItem;
import kr.co.melnozo.biner.sewageapp.adapter.MyQAItem;

/** Q&A, the office contact book and the notice lists (jobs 63-67, 82-90), driven through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class. Every test logs in against this server.
        AppDriver.startServer();
    }

    // ---- Q&A

    @Test
    public void askedQuestionIsListed() throws Exception {
        // Each test logs in fresh with a company code, an office code and a display name. Later
        // screens read their lists for that login.
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "문의자");
        ListView list = ask(menu, "배수펌프 소음", "2호기 펌프에서 소음이 납니다.");
        // Exactly one row is expected, so questions saved by other tests must not show in this
        // login's list.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("배수펌프 소음", text(row, R.id.tv_qaTitle));
        assertEquals("문의사항", text(row, R.id.tv_qaType));
        assertEquals("미답변", text(row, R.id.tv_answerGubun));
        // Checks only the shape of the timestamp: four digits, then two and two, a space, then
        // three pairs of digits. The time part is also separated by hyphens, not colons.
        assertTrue(text(row, R.id.tv_qaDT).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
        assertTrue(ShadowToast.showedToast("문의가 등록되었습니다."));
    }

    @Test
    public void unansweredQuestionIsEdited() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "문의자");
        ListView list = ask(menu, "제목", "내용");
        // A question that has no answer yet must open with the update button visible. The answered
        // case below expects it hidden.
        View detail = openRow(menu, list, 0, MyQADetailViewFragment.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnUpdate).getVisibility());
        ((EditText) detail.findViewById(R.id.editMinwonType)).setText("고친 제목");
        ((EditText) detail.findViewById(R.id.editQADesc)).setText("고친 내용");
        ((Switch) detail.findViewById(R.id.switchQA)).setChecked(true);
        // Turning the switch on before updating is expected to show up as the item's type value
        // read back below.
        detail.findViewById(R.id.btnUpdate).performClick();
        // `list`, not `open`, is used here because saving already returns the app to the Q&A list.
        // It waits for that list's adapter.
        list = list(menu, MyQAFragment.class);
        MyQAItem q = (MyQAItem) list.getAdapter().getItem(0);
        assertEquals("고친 제목", q.getQATitle());
        assertEquals("고친 내용", q.getQuestion());
        assertEquals("13002", q.getQAType());
    }

    @Test
    public void unansweredQuestionIsDeleted() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "문의자");
        ListView list = ask(menu, "지울 문의", "내용");
        // Delete is tapped straight on the detail screen. The test then expects the Q&A list back
        // with no rows.
        openRow(menu, list, 0, MyQADetailViewFragment.class).findViewById(R.id.btnDelete).performClick();
        list = list(menu, MyQAFragment.class);
        assertEquals(0, list.getCount());
        assertTrue(ShadowToast.showedToast("문의가 삭제되었습니다."));
    }

    @Test
    public void answeredQuestionReadsBackReadOnly() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "문의자");
        ListView list = ask(menu, "휴가 문의", "반차도 신청되나요?");
        // The item id links the app's row to the server record, so the admin call can answer this
        // exact question.
        String id = ((MyQAItem) list.getAdapter().getItem(0)).getID();
        // Writes the answer directly on the server, as an office staff member would, without going
        // through the app.
        AppDriver.admin("set", "answerQA", "qaID", id, "text", "네, 오전·오후 반차 모두 됩니다.");
        // Reopens Q&A from the drawer so the list is fetched again and shows the answered state.
        // `open` waits for a new fragment instance, because a Q&A screen is already showing.
        list = open(menu, R.id.my_qa, MyQAFragment.class);
        assertEquals("답변완료", text(list.getAdapter().getView(0, null, list), R.id.tv_answerGubun));
        View detail = openRow(menu, list, 0, MyQADetailViewFragment.class);
        assertEquals("네, 오전·오후 반차 모두 됩니다.", text(detail, R.id.editAnswer));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editAnswer).getVisibility());
        // Once a question is answered, it is read-only: save, update and delete must all be gone,
        // not merely disabled.
        for (int b : new int[]{R.id.btnSave, R.id.btnUpdate, R.id.btnDelete})
            assertEquals(View.GONE, detail.findViewById(b).getVisibility());
    }

    // ---- contact book

    @Test
    public void addedContactIsListed() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100102", "등록자");
        // The contact book is shared across tests on the same server, so each contact gets a
        // number suffix. For example, a nanoTime of 123456789012 gives 123456789012 % 100000 =
        // 89012, so the name is "담당89012". Rows are then found by name with `rowOf`, not by
        // position.
        String name = "담당" + System.nanoTime() % 100000;
        ListView list = addContact(menu, name, "031-123-4567");
        View row = list.getAdapter().getView(rowOf(list, name), null, list);
        // The region cell shows the typed region followed by an office label in parentheses. The
        // label comes from the login, not from anything typed.
        assertEquals("경기(한빛환경 서부지사)", text(row, R.id.tv_region));
        // The contact cell puts the name on one line and the phone number in parentheses on the
        // next.
        assertEquals(name + "\n(031-123-4567)", text(row, R.id.tv_contract));
        assertTrue(ShadowToast.showedToast("주소록이 등록되었습니다."));
    }

    @Test
    public void contactIsDialled() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100102", "등록자");
        String name = "담당" + System.nanoTime() % 100000;
        ListView list = addContact(menu, name, "031-222-3333");
        // Tapping the phone icon on the row, not the row itself, is what starts dialling.
        list.getAdapter().getView(rowOf(list, name), null, list).findViewById(R.id.tv_contract_icon).performClick();
        // Robolectric records activities started through the application. The next one recorded
        // must be the dial intent.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI exactly as typed, hyphens included.
        assertEquals("tel:031-222-3333", dial.getDataString());
    }

    @Test
    public void contactIsEdited() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100102", "등록자");
        String name = "담당" + System.nanoTime() % 100000;
        ListView list = addContact(menu, name, "031-123-4567");
        // The detail screen is reached by the contact's row position, which `rowOf` looks up by
        // name.
        View detail = openRow(menu, list, rowOf(list, name), ContractDetailViewFragment.class);
        assertEquals("031-123-4567", text(detail, R.id.editContractTel));
        ((EditText) detail.findViewById(R.id.editContractTel)).setText("031-999-0000");
        ((EditText) detail.findViewById(R.id.editContractDesc)).setText("야간 연락처");
        detail.findViewById(R.id.btnUpdate).performClick();
        list = list(menu, ContractFragment.class);
        ContractItem c = (ContractItem) list.getAdapter().getItem(rowOf(list, name));
        assertEquals("031-999-0000", c.getContractTel());
        assertEquals("야간 연락처", c.getContractDesc());
    }

    @Test
    public void contactIsDeleted() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100102", "등록자");
        String name = "담당" + System.nanoTime() % 100000;
        ListView list = addContact(menu, name, "031-123-4567");
        openRow(menu, list, rowOf(list, name), ContractDetailViewFragment.class).findViewById(R.id.btnDelete).performClick();
        list = list(menu, ContractFragment.class);
        // After deletion, `rowOf` must report -1, meaning no row with that name remains in the
        // refreshed list.
        assertEquals(-1, rowOf(list, name));
        assertTrue(ShadowToast.showedToast("주소록이 삭제되었습니다."));
    }

    // ---- notices

    @Test
    public void officeNoticesAreListed() throws Exception {
        // Office notices depend on the login's office. Office 100101 sees one notice here, and
        // office 1002/100201 sees a different one below.
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "사원");
        ListView list = open(menu, R.id.office_notice, OfficeNoticeFragment.class);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("동부지사 안전교육", text(row, R.id.tv_contents));
        // The date cell shows the notice's start and end as eight-digit values joined by " ~ ".
        assertEquals("20240101 ~ 20991231", text(row, R.id.tv_writedt));
    }

    @Test
    public void officeNoticeOpens() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1002", "100201", "사원");
        ListView list = open(menu, R.id.office_notice, OfficeNoticeFragment.class);
        View detail = openRow(menu, list, 0, OfficeNoticeDetailViewFragment.class);
        assertEquals("본사 공지", text(detail, R.id.txtTitle));
        // The detail body puts the date range first, then a blank line, then the notice text.
        assertEquals("20240101 ~ 20991231\n\n연장근무는 사전에 승인요청을 해 주세요.", text(detail, R.id.txtContents));
    }

    @Test
    public void serviceNoticesAreListed() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "사원");
        ListView list = open(menu, R.id.service_notice, ServiceNoticeFragment.class);
        // Both service notices are listed, including the one whose date range has ended.
        assertEquals(2, list.getCount());
        View past = list.getAdapter().getView(0, null, list), current = list.getAdapter().getView(1, null, list);
        assertEquals("시스템 점검 완료", text(past, R.id.tv_contents));
        assertEquals("20240301 ~ 20240302", text(past, R.id.tv_writedt));
        assertEquals("앱 사용 안내", text(current, R.id.tv_contents));
        // Only the row whose range is still running gets an image. The ended one has no drawable
        // set.
        assertNull(((ImageView) past.findViewById(R.id.iv_img)).getDrawable());
        assertNotNull(((ImageView) current.findViewById(R.id.iv_img)).getDrawable());
    }

    @Test
    public void serviceNoticeOpens() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "사원");
        ListView list = open(menu, R.id.service_notice, ServiceNoticeFragment.class);
        // Row 1 is the current notice, in the same order as checked in `serviceNoticesAreListed`.
        View detail = openRow(menu, list, 1, ServiceNoticeDetailViewFragment.class);
        assertEquals("앱 사용 안내", text(detail, R.id.txtTitle));
        // A multi-line notice keeps its own line break after the date-range header and its blank
        // line.
        assertEquals("20240101 ~ 20991231\n\n출퇴근 기록은 지정된 출퇴근 장소 반경 안에서만 가능합니다.\n문의는 지사 관리자에게 해 주세요.",
                text(detail, R.id.txtContents));
    }

    // ---- leaving a screen before its reply

    @Test
    public void screensLeftBeforeTheirReplyDoNotCrash() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "사원");
        // The listed list requests fail while the block runs. The drawer hops replace each screen
        // before its failed reply comes back, so the replies land on screens that are gone.
        AppDriver.offline("apiQAList,apiContractList,apiNoticeList", () -> {
            // The Q&A item is visited both first and last, so the Q&A screen is the one showing
            // when the block ends.
            for (int item : new int[]{R.id.my_qa, R.id.contract_list, R.id.office_notice, R.id.service_notice, R.id.my_qa}) {
                AppDriver.drawer(menu, item);
            }
            // Gives the outstanding replies about 1.5 s to arrive while the screens they belonged
            // to are already gone.
            settle();
        });
        // The FAB is taken from the current screen, which is the Q&A list left by the last drawer
        // hop.
        View q = fabNew(menu, MyQADetailViewFragment.class);
        ((EditText) q.findViewById(R.id.editMinwonType)).setText("제목");
        ((EditText) q.findViewById(R.id.editQADesc)).setText("내용");
        // Going back right after save pops the detail screen before the server reply. The reply
        // must then return the app to the Q&A list without touching the dead detail screen.
        leaveWhileSaving(menu, q, R.id.btnSave);
        assertTrue(AppDriver.current(menu) instanceof MyQAFragment);
        open(menu, R.id.contract_list, ContractFragment.class);
        View c = fabNew(menu, ContractDetailViewFragment.class);
        // Every required contact field gets the same filler text, so the save reaches the server
        // instead of stopping at a missing-field dialog.
        for (int f : new int[]{R.id.editRegion, R.id.editContractName, R.id.editContractPosition, R.id.editContractTel})
            ((EditText) c.findViewById(f)).setText("가나다");
        leaveWhileSaving(menu, c, R.id.btnSave);
        assertTrue(AppDriver.current(menu) instanceof ContractFragment);
    }

    @Test
    public void secondSaveTapDoesNotSpoilTheFirst() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "문의자");
        open(menu, R.id.my_qa, MyQAFragment.class);
        View d = fabNew(menu, MyQADetailViewFragment.class);
        ((EditText) d.findViewById(R.id.editMinwonType)).setText("두 번 누름");
        ((EditText) d.findViewById(R.id.editQADesc)).setText("내용");
        d.findViewById(R.id.btnSave).performClick();
        // The pause lets the first save reach the server before the second tap.
        Thread.sleep(1000);
        // While the block runs, only the second save's request fails. The first save's success
        // toast must still be shown.
        AppDriver.offline("apiRegQA", () -> {
            d.findViewById(R.id.btnSave).performClick();
            list(menu, MyQAFragment.class);
        });
        assertTrue(ShadowToast.showedToast("문의가 등록되었습니다."));
    }

    // ---- the code's own checks

    @Test
    public void emptyFieldsGetTheirMessages() throws Exception {
        MenuActivity menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "사원");
        open(menu, R.id.my_qa, MyQAFragment.class);
        View qa = fabNew(menu, MyQADetailViewFragment.class);
        // Counts the toasts first, so the check below measures only what this tap adds.
        int toasts = ShadowToast.shownToastCount();
        qa.findViewById(R.id.btnSave).performClick();
        // One tap gives both messages, so the check does not stop at the first empty field.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("제목을 입력하세요"));
        assertTrue(ShadowToast.showedToast("문의 내용을 입력하세요"));
        // The screen stays on the detail form after the messages, because nothing is sent and no
        // navigation happens.
        AppDriver.idle(200);
        assertTrue(AppDriver.current(menu) instanceof MyQADetailViewFragment);

        open(menu, R.id.contract_list, ContractFragment.class);
        View c = fabNew(menu, ContractDetailViewFragment.class);
        ((EditText) c.findViewById(R.id.editContractName)).setText("홍길동");
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        c.findViewById(R.id.btnSave).performClick();
        // Lets the main looper run briefly so the dialogs can be shown before they are counted.
        AppDriver.idle(10);
        // The contact form reports its missing fields as dialogs, not toasts: three new ones for
        // this tap. The phone-number message is the latest.
        assertEquals(dialogs + 3, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("전화번호를 입력하세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppDriver.current(menu) instanceof ContractDetailViewFragment);
    }

    // ---- helpers

    /** Taps the button, then goes back before the reply arrives, and lets the reply come. */
    private static void leaveWhileSaving(MenuActivity menu, View detail, int button) {
        detail.findViewById(button).performClick();
        // Back is pressed right after the tap, before the main looper has run the reply.
        menu.onBackPressed();
        // Forces the back-stack pop to finish now instead of on a later looper pass, so the
        // fragment is really detached when the reply comes.
        menu.getSupportFragmentManager().executePendingTransactions();
        settle();
    }

    /** Runs the main looper for about 1.5 s, while the requests already sent get their replies. */
    private static void settle() {
        // 30 rounds of 50 ms give roughly 1500 ms in total.
        for (int i = 0; i < 30; i++) AppDriver.idle(50);
    }

    /** Asks a question through FAB menu → new → save and returns the list the app goes back to. */
    private static ListView ask(MenuActivity menu, String title, String question) {
        open(menu, R.id.my_qa, MyQAFragment.class);
        View d = fabNew(menu, MyQADetailViewFragment.class);
        ((EditText) d.findViewById(R.id.editMinwonType)).setText(title);
        ((EditText) d.findViewById(R.id.editQADesc)).setText(question);
        d.findViewById(R.id.btnSave).performClick();
        // Save returns the app to the Q&A list, which is waited for and returned. Callers read it
        // for the new row.
        return list(menu, MyQAFragment.class);
    }

    /** Adds a contact (region 경기, position 과장) through FAB menu → new → save; returns the list shown after. */
    private static ListView addContact(MenuActivity menu, String name, String tel) {
        open(menu, R.id.contract_list, ContractFragment.class);
        View d = fabNew(menu, ContractDetailViewFragment.class);
        ((EditText) d.findViewById(R.id.editRegion)).setText("경기");
        ((EditText) d.findViewById(R.id.editContractName)).setText(name);
        ((EditText) d.findViewById(R.id.editContractPosition)).setText("과장");
        ((EditText) d.findViewById(R.id.editContractTel)).setText(tel);
        d.findViewById(R.id.btnSave).performClick();
        // As in `ask`, the list is taken after the save brings the app back to it.
        return list(menu, ContractFragment.class);
    }

    /**
     * Scans the adapter by contact name and returns the first match, or -1 when there is none. The
     * cast means it works only on contact-book lists.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) if (((ContractItem) list.getAdapter().getItem(i)).getContractName().equals(name)) return i;
        return -1;
    }

    /** Chooses the drawer item and returns the list of the screen it opens, once the server's reply is shown. */
    private static ListView open(MenuActivity menu, int item, Class<? extends Fragment> screen) {
        // Keeps the current fragment so a reload of the same screen type is still told apart from
        // the old one.
        Fragment before = AppDriver.current(menu);
        AppDriver.drawer(menu, item);
        // Waits for a different fragment instance, not for a class. Reopening Q&A from Q&A would
        // otherwise return the stale list at once.
        AppDriver.waitFor("new " + screen.getSimpleName(), () -> AppDriver.current(menu) != before);
        return list(menu, screen);
    }

    private static ListView list(MenuActivity menu, Class<? extends Fragment> screen) {
        // A one-element array lets the lambda hand back the list it found, since lambdas cannot
        // assign a local variable.
        ListView[] list = new ListView[1];
        AppDriver.waitFor(screen.getSimpleName() + " list", () -> {
            Fragment f = AppDriver.current(menu);
            // Yields null while the current fragment is another class or has no view yet. Both
            // happen during transitions.
            list[0] = screen.isInstance(f) && f.getView() != null ? f.getView().findViewById(R.id.listView) : null;
            // A list that is present but still has no adapter means the server's reply has not
            // been shown, so waiting continues.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static View fabNew(MenuActivity menu, Class<? extends Fragment> detail) {
        View list = AppDriver.current(menu).getView();
        // The FAB menu is opened first. The "new" button is tapped on the same view right after.
        list.findViewById(R.id.fabMenu).performClick();
        list.findViewById(R.id.fabNew).performClick();
        return shown(menu, detail);
    }

    private static View openRow(MenuActivity menu, ListView list, int row, Class<? extends Fragment> detail) {
        // The row view is built from the adapter, and the position doubles as the item id for the
        // click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shown(menu, detail);
    }

    private static View shown(MenuActivity menu, Class<? extends Fragment> screen) {
        // Returns the root view of the screen once it is the current one, so callers can look up
        // fields inside it.
        return AppDriver.waitScreen(menu, screen).getView();
    }

    private static String text(View parent, int id) {
        // Works for EditText fields as well, since EditText extends TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
