/*
 * Drives the daily site log screens: readings are seeded straight through the server API or typed
 * into the detail screen, and the list is reloaded by picking a date and then read row by row.
 * Each test uses its own random past day, so readings other tests store on the shared server do
 * not show up. The helpers share one wait pattern: remember the toast count, act, then wait for
 * the count to rise, since these screens show a toast once their reply is handled. The office has
 * two sites, so every list has two rows, even on a day with no readings.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

/** Daily site log (drawer site_notice): jobs 72-75 of the job list, run as the office's user would. */
@RunWith(RobolectricTestRunner.class)
public class SiteLogTest {
    /**
     * Assigned by each test's login and read by every instance helper.
     */
    private MenuActivity menu;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void job72_listsOfficeSitesWithReadingsOfPickedDate() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "일지조회");
        LocalDate day = someDay();
        // Seeds readings for site 301 on the server; it appears as row 0 while row 1 stays empty.
        post(day, "301", "812", "4.1", "950", "");
        open();
        pick(day);
        // Both office sites are listed for the date, even though only one has readings.
        assertEquals(2, list().getCount());
        // Each row is the site name with capacity and process in parentheses, then power,
        // discharge quality and inflow, with empty values for a site without readings.
        assertEquals("[동부 하수처리장(500/A2O), 전력사용량 812, 방류수질 4.1, 유입량 950]", row(0).toString());
        assertEquals("[동부 소규모처리시설(50/SBR), 전력사용량 , 방류수질 , 유입량 ]", row(1).toString());
        // The day before has no readings, which shows the list follows the picked date.
        pick(day.minusDays(1));
        assertEquals("[동부 하수처리장(500/A2O), 전력사용량 , 방류수질 , 유입량 ]", row(0).toString());
    }

    @Test
    public void job73_csvLinkListsTheDaysReadings() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "일지내려받기");
        LocalDate day = someDay();
        post(day, "302", "77", "3.9", "120", "펌프 점검, 이상 없음");
        open();
        pick(day);
        // The CSV icon shows a dialog whose EditText carries the download link.
        current().getView().findViewById(R.id.imgCsvDownload).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String url = find(dialog.getWindow().getDecorView(), EditText.class).getText().toString();
        assertTrue(url, url.startsWith("http://localhost:18080/officeNoticeCSV?companyID="));
        // The positive button copies the link to the clipboard.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        ClipboardManager clip = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied link opens as it is: one line, its Base64 values escaped.
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) assertTrue(kv, kv.matches("\\w+=[A-Za-z0-9%]+"));
        // Fetches the link from the running server so the CSV content itself is checked.
        String csv = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Lines end in CRLF; the three lines are a header and one line per site.
        String[] lines = csv.split("\r\n");
        assertEquals(3, lines.length);
        // A site without readings still gets a line, with its four value columns empty.
        assertEquals(day + ",동부 하수처리장,500,A2O,,,,", lines[1]);
        // A description that contains a comma is wrapped in double quotes, as standard CSV quoting
        // requires.
        assertEquals(day + ",동부 소규모처리시설,50,SBR,77,3.9,120,\"펌프 점검, 이상 없음\"", lines[2]);
    }

    @Test
    public void job74_readingsAreEnteredThenChanged() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "일지입력");
        LocalDate day = someDay();
        open();
        pick(day);
        // Row 1 starts empty on this day, so this save creates the readings.
        save(1, "430", "5.5", "610", "맑음");
        pick(day);
        assertEquals("[동부 소규모처리시설(50/SBR), 전력사용량 430, 방류수질 5.5, 유입량 610]", row(1).toString());
        // Only power is typed; the null values leave the loaded fields as they are, so the update
        // must keep 5.5, 610 and the description.
        save(1, "445", null, null, null);
        pick(day);
        assertEquals("[동부 소규모처리시설(50/SBR), 전력사용량 445, 방류수질 5.5, 유입량 610]", row(1).toString());
        String stored = AppDriver.post("apiSiteNoticeList", "companyID", "1001", "officeCode", "100101", "noticeDT", ymd(day));
        // The description is not shown in the list rows, so it is checked in the server's stored
        // data.
        assertTrue(stored, stored.contains("\"SITE_DESC\":\"맑음\""));
    }

    @Test
    public void job75_readingsAreDeleted() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "일지삭제");
        LocalDate day = someDay();
        post(day, "301", "500", "4.0", "800", "");
        open();
        pick(day);
        // Opens row 0's detail screen, which holds the seeded readings.
        tap(0);
        int toasts = ShadowToast.shownToastCount();
        current().getView().findViewById(R.id.btnDelete).performClick();
        // The delete returns to the list, so the wait needs both a new toast and the list
        // fragment.
        AppDriver.waitFor("delete", () -> ShadowToast.shownToastCount() > toasts && current() instanceof SiteNoticeFragment);
        assertTrue(ShadowToast.showedToast("정상적으로 삭제하였습니다."));
        // Waits for the reloaded list before the date is picked again.
        listed();
        pick(day);
        assertEquals("[동부 하수처리장(500/A2O), 전력사용량 , 방류수질 , 유입량 ]", row(0).toString());
    }

    @Test
    public void logScreensLeftBeforeTheirReplyDoNotCrash() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "일지이탈");
        LocalDate day = someDay();
        open();
        pick(day);
        tap(1);
        View v = current().getView();
        // Three fields are filled so the save passes the empty-field check and reaches the server,
        // then the screen is left before the reply.
        for (int id : new int[]{R.id.editMinwonType, R.id.editOver, R.id.editFlow}) ((EditText) v.findViewById(id)).setText("1");
        v.findViewById(R.id.btnSave).performClick();
        menu.onBackPressed();
        // Runs the back transaction at once, so the detail fragment is gone before its save reply
        // is handled.
        menu.getSupportFragmentManager().executePendingTransactions();
        // Thirty idles of 50 give the pending reply time to arrive at the detached fragment.
        for (int i = 0; i < 30; i++) AppDriver.idle(50);
        listed();

        // Opens the log list and leaves it while its list request fails offline; the app must end
        // on the notice screen.
        AppDriver.offline("apiSiteNoticeList", () -> {
            AppDriver.drawer(menu, R.id.site_notice);
            AppDriver.drawer(menu, R.id.service_notice);
            for (int i = 0; i < 30; i++) AppDriver.idle(50);
        });
        assertTrue(current() instanceof ServiceNoticeFragment);
    }

    @Test
    public void emptyReadingsShowTheirThreeMessages() throws Exception {
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "일지확인");
        LocalDate day = someDay();
        open();
        pick(day);
        tap(0);
        ((EditText) current().getView().findViewById(R.id.editDesc)).setText("메모만");
        current().getView().findViewById(R.id.btnSave).performClick();
        AppDriver.idle(100);
        List<String> shown = new ArrayList<>();
        // Collects every ShowDialog still added, in fragment manager order, so all three
        // validation messages are seen and not only the last.
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (f instanceof ShowDialog) shown.add(f.getArguments().getString("description"));
        assertEquals("[전력사용량을 입력하세요, 방류수 수질을 입력하세요, 유입량을 입력하세요]", shown.toString());
        // The save is refused, so the detail screen stays and nothing reaches the server.
        assertTrue(current() instanceof SiteNoticeDetailViewFragment);
        String stored = AppDriver.post("apiSiteNoticeList", "companyID", "1001", "officeCode", "100101", "noticeDT", ymd(day));
        assertFalse(stored, stored.contains("메모만"));
    }

    /** A past day of its own for each test, so tests do not see each other's readings. */
    private static LocalDate someDay() {
        // nextInt(1000) gives 0 to 999, so the day falls within the 1000 days after the fixed
        // start day.
        return LocalDate.of(2021, 1, 1).plusDays(new Random().nextInt(1000));
    }

    private static String ymd(LocalDate d) {
        // Drops the hyphens from the ISO text, giving the yyyyMMdd form sent as noticeDT.
        return d.toString().replace("-", "");
    }

    /** Readings stored as the app stores them (the office's approver posts them). */
    private static void post(LocalDate day, String site, String power, String over, String flow, String desc) throws Exception {
        // Keys and values alternate in one argument list, so a missing value would shift every
        // later pair.
        AppDriver.post("apiRegSiteNotice", "siteNoticeID", "0", "companyID", "1001", "empID", "01090000001", "siteID", site,
                "noticeDT", ymd(day), "electricPower", power, "dischargeWater", over, "flowRate", flow, "siteDesc", desc);
    }

    private Fragment current() {
        return AppDriver.current(menu);
    }

    private void open() {
        AppDriver.drawer(menu, R.id.site_notice);
        listed();
    }

    /** Waits until the list screen is shown with its first search answered. */
    private void listed() {
        // Also needs an adapter on the list, because the list only gets one once its first search
        // reply is handled.
        AppDriver.waitFor("site log list", () -> current() instanceof SiteNoticeFragment && current().getView() != null
                && ((ListView) current().getView().findViewById(R.id.listView)).getAdapter() != null);
    }

    private ListView list() {
        return current().getView().findViewById(R.id.listView);
    }

    /** Picks the date in the date dialog; the list reloads. */
    private void pick(LocalDate day) {
        // Tapping the date field opens a DatePickerDialog, which is then the latest dialog.
        current().getView().findViewById(R.id.editNoticeDT).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so a LocalDate month value of 3 is passed as 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload ends with a toast, so a rising toast count marks the reply as handled.
        AppDriver.waitFor("list of " + day, () -> ShadowToast.shownToastCount() > toasts);
        // The field shows the ISO date text, the same form LocalDate.toString gives.
        assertEquals(day.toString(), ((TextView) current().getView().findViewById(R.id.editNoticeDT)).getText().toString());
    }

    /** The texts of a list row as the user sees them. */
    private List<String> row(int i) {
        ListView l = list();
        // A fresh view for the row, whose four text views are read in order.
        View v = l.getAdapter().getView(i, null, l);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tv_siteName, R.id.tv_power, R.id.tv_over, R.id.tv_flow})
            texts.add(((TextView) v.findViewById(id)).getText().toString());
        return texts;
    }

    private void tap(int i) {
        // The click is made with a null view, so it relies only on the position and id given.
        list().performItemClick(null, i, i);
        AppDriver.waitFor("detail", () -> current() instanceof SiteNoticeDetailViewFragment && current().getView() != null);
    }

    /** Opens a row, types the given readings (null keeps the shown value) and saves; back on the list. */
    private void save(int i, String power, String over, String flow, String desc) {
        tap(i);
        View v = current().getView();
        // editMinwonType is the power field on this screen and takes the first value, matched by
        // index.
        int[] ids = {R.id.editMinwonType, R.id.editOver, R.id.editFlow, R.id.editDesc};
        String[] values = {power, over, flow, desc};
        // A null value leaves that field as loaded from the server.
        for (int k = 0; k < ids.length; k++) if (values[k] != null) ((EditText) v.findViewById(ids[k])).setText(values[k]);
        int toasts = ShadowToast.shownToastCount();
        v.findViewById(R.id.btnSave).performClick();
        // The wait needs both a new toast and the return to the list screen.
        AppDriver.waitFor("save", () -> ShadowToast.shownToastCount() > toasts && current() instanceof SiteNoticeFragment);
        assertEquals("정상적으로 처리하였습니다.", ShadowToast.getTextOfLatestToast());
        listed();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in child order, returning the first view of the type, or null if
        // none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
