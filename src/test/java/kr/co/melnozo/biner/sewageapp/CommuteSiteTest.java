/*
 * Drives the commute-site screens against a test server started once for the class, with a
 * Robolectric shadow standing in for the platform geocoder. Tests move between the site list, the
 * detail form and the map screen, using helpers that wait on the main looper for each screen or
 * reply. They also call the server directly to approve requests or to check the office's linked
 * sites. The geocoder shadow keeps its addresses and calling threads in static fields. `setUp`
 * resets those fields before each test, and a test must set `found` before the search or long
 * press that reads it.
 */
package kr.co.melnozo.biner.sewageapp;

import static kr.co.melnozo.biner.sewageapp.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_CommuteSiteAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthDetailAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthListAdapter;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** Commute sites (jobs 43-47): the office's list, a new site placed on the map and approved, a change, linking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommuteSiteTest.HostGeocoder.class)
public class CommuteSiteTest {
    /** The device's geocoding service, which the host provides: it answers with the addresses this run gives it. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Returned as-is for every lookup, whatever name, coordinates or maximum is asked. The
         * empty default makes any search find nothing.
         */
        static List<Address> found = new ArrayList<>();
        /** The threads that asked: a lookup goes over the network, so never the main one. */
        static List<Thread> askedOn = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) { askedOn.add(Thread.currentThread()); return found; }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) { askedOn.add(Thread.currentThread()); return found; }
    }

    @BeforeClass
    public static void server() throws Exception {
        // Every test in the class shares this server, so site names get a nanoTime suffix to stay
        // unique.
        startServer();
    }

    @Before
    public void setUp() {
        allowPermissions();
        // Fresh lists for each test, so addresses or threads from an earlier test cannot answer or
        // be counted here.
        HostGeocoder.found = new ArrayList<>();
        HostGeocoder.askedOn = Collections.synchronizedList(new ArrayList<>());
    }

    @Test
    public void listsTheCompanysSitesWithTheOfficesLinks() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "목록보기");
        ListView list = sites(m);
        // Rows are located by site name through `pos`, since other tests add sites to the same
        // list.
        View row = list.getAdapter().getView(pos(list, "동부 하수처리장"), null, list);
        assertEquals("서울", text(row, R.id.tv_commuteSiteAreaName));
        assertEquals("서울특별시 동대문구 천변로 10", text(row, R.id.tv_commuteSiteAddr));
        Fragment detail = open(m, list, "동부 하수처리장");
        // The detail form keeps the site's name in the field with id `editAvailOverTime` and its
        // address in `editWorkStartTimeHour`. Tests read them under those ids.
        assertEquals("동부 하수처리장", text(detail.getView(), R.id.editAvailOverTime));
        // The coordinates are shown with six decimals, latitude then longitude, separated by a
        // slash inside parentheses.
        assertEquals("(37.571000/127.061000)", text(detail.getView(), R.id.txtCommuteSiteLocation));
        // The button reads 해제 when the site is linked to the logged-in office, and 설정 when it is
        // not.
        assertEquals("해제", text(detail.getView(), R.id.btnCommuteSiteCheck));
        // Back returns to the list, which `sitesShown` waits for before the second site is opened.
        m.onBackPressed();
        detail = open(m, sitesShown(m), "서부 하수처리장");   // linked to the west office only
        assertEquals("설정", text(detail.getView(), R.id.btnCommuteSiteCheck));
    }

    @Test
    public void requestsANewSiteThatIsListedOnceApproved() throws Exception {
        // The suffix keeps the name unique across runs and tests. For example, a nanoTime ending
        // in 45678 gives "한강 수질측정소 45678".
        String name = "한강 수질측정소 " + System.nanoTime() % 100000;
        // The server dates a request by its clock, the approver's list by the device's: both read the device's here.
        admin("set", "now", "value", new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA).format(new Date()));
        try {
            MenuActivity m = newEmployeeLoggedIn("1001", "100101", "근무지요청");
            // The phone number identifies this employee's request in the approver's list.
            String hp = ObjectUtils.getUserInfoItemPref(m).getUserHP();
            Fragment detail = newSite(m);
            set(detail, R.id.editAvailOverTime, name);
            Fragment map = location(m, detail);
            // The address is set before the search tap, because the search reads `found` when it
            // runs.
            HostGeocoder.found = Collections.singletonList(place("경기도 고양시 한강로 5", 37.6123, 126.8345));
            set(map, R.id.editAddress, "경기도 고양시 한강로 5");
            map.getView().findViewById(R.id.btnSearch).performClick();
            // The lookup answers off the main thread, so the marker is waited for rather than
            // checked at once.
            marked(map);
            m.onBackPressed();
            // Back from the map returns to the same detail form, now carrying the searched address
            // and coordinates.
            detail = waitScreen(m, Week52_CommuteSiteDetailViewFragment.class);
            chooseArea(detail, "경기");
            detail.getView().findViewById(R.id.btnCommuteSiteSave).performClick();
            ListView list = sitesShown(m);
            assertTrue(ShadowToast.showedToast("출퇴근 근무지(" + name + ") 등록 승인요청이 등록되었습니다."));
            // A newly requested site is not listed until someone approves it.
            assertEquals(-1, pos(list, name));

            MenuActivity a = logIn("approver1", "pass1234");
            drawer(a, R.id.week52_my_auth_list);
            ListView requests = (ListView) waitScreen(a, Week52_UserDutyAuthListFragment.class).getView().findViewById(R.id.listView);
            // The approver's list arrives from the server after the screen opens, so this polls
            // until the employee's request appears.
            waitFor("the site request", () -> request(requests, hp) >= 0);
            int p = request(requests, hp);
            requests.performItemClick(requests.getAdapter().getView(p, null, requests), p, p);
            ListView rows = (ListView) waitScreen(a, Week52_UserDutyAuthDetailViewFragment.class).getView().findViewById(R.id.listView);
            // Waits for the request's detail rows. The 요청사항 row carries the approve button, and
            // the site name appears as one row's value.
            waitFor("the request's rows", () -> row(rows, "요청사항") >= 0);
            assertTrue(row(rows, name) >= 0);
            // Approving from that row sends the app back to the approver's request list, which is
            // awaited next.
            rows.getAdapter().getView(row(rows, "요청사항"), null, rows).findViewById(R.id.btnUserDutyAuthOk).performClick();
            waitScreen(a, Week52_UserDutyAuthListFragment.class);
            drawer(a, R.id.week52_commute_site);
            // The approved site is now in the company list, with the area chosen and the address
            // searched in the employee's form.
            list = sitesShown(a);
            View site = list.getAdapter().getView(pos(list, name), null, list);
            assertEquals("경기", text(site, R.id.tv_commuteSiteAreaName));
            assertEquals("경기도 고양시 한강로 5", text(site, R.id.tv_commuteSiteAddr));
        } finally {
            // Runs even when an assertion fails, so the clock setting written above does not carry
            // into later tests.
            admin("set", "now", "value", "");
        }
    }

    @Test
    public void aSiteRequestNeedsNameAddressCoordinatesAreaAndReason() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "근무지확인");
        Fragment detail = newSite(m);
        // Five saves step through the form's checks in order: name, address, coordinates, area,
        // then reason. Each expects the next resource message.
        save(detail, m.getString(R.string.commutesitedetailviewfragment_str1));
        set(detail, R.id.editAvailOverTime, "확인용 측정소");
        save(detail, m.getString(R.string.commutesitedetailviewfragment_str2));
        Fragment map = location(m, detail);
        set(map, R.id.editAddress, "어디에도 없는 주소");
        map.getView().findViewById(R.id.btnSearch).performClick();
        // `found` is still the empty list from `setUp`, so this search finds nothing and shows the
        // not-found dialog.
        dialog(m.getString(R.string.commutesitelocationfragment_str1));
        m.onBackPressed();   // the typed address comes back without coordinates
        detail = waitScreen(m, Week52_CommuteSiteDetailViewFragment.class);
        // Without a match, the typed address still reaches the form, so the next save fails on
        // coordinates, not on the address.
        assertEquals("어디에도 없는 주소", text(detail.getView(), R.id.editWorkStartTimeHour));
        save(detail, m.getString(R.string.commutesitedetailviewfragment_str3));
        map = location(m, detail);
        HostGeocoder.found = Collections.singletonList(place("인천광역시 서구 물길 1", 37.55, 126.67));
        set(map, R.id.editAddress, "인천광역시 서구 물길 1");
        map.getView().findViewById(R.id.btnSearch).performClick();
        marked(map);
        m.onBackPressed();
        detail = waitScreen(m, Week52_CommuteSiteDetailViewFragment.class);
        save(detail, m.getString(R.string.commutesitedetailviewfragment_str4));
        chooseArea(detail, "인천");
        set(detail, R.id.editAuthReqReason, "");
        save(detail, m.getString(R.string.commutesitedetailviewfragment_str5));
        String hp = ObjectUtils.getUserInfoItemPref(m).getUserHP();
        // Queries this employee's requests straight from the server, to confirm that none of the
        // refused saves was stored.
        assertEquals("\"\"", post("apiWeek52_UserDutyAuthList", "empHP", hp, "officeCode", "100101", "authState", "00000",
                "fromDate", "20000101", "toDate", "20991231"));
    }

    @Test
    public void requestsAChangeToASite() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "근무지변경");
        String hp = ObjectUtils.getUserInfoItemPref(m).getUserHP(), name = "물길 측정소 " + System.nanoTime() % 100000;
        // The site is requested and approved through the server before the change request is made.
        Fragment detail = approvedSite(m, name);
        Spinner area = detail.getView().findViewById(R.id.spinnerCommuteSiteArea);
        waitFor("areas", () -> area.getAdapter() != null);
        // The area spinner comes preselected with the area the approved request stored.
        assertEquals("인천", area.getSelectedItem());
        set(detail, R.id.editAvailOverTime, name + " 2");
        detail.getView().findViewById(R.id.btnCommuteSiteUpdate).performClick();
        ListView list = sitesShown(m);
        assertTrue(ShadowToast.showedToast("출퇴근 근무지(" + name + " 2) 변경 승인요청이 등록되었습니다."));
        // The old name stays listed until the change is approved.
        assertTrue(pos(list, name) >= 0);
        approveAll(hp);
        list = sites(m);
        assertEquals(-1, pos(list, name));
        // After approval, the old name is gone and the renamed site keeps the original address.
        assertEquals("인천광역시 서구 물길 1", text(list.getAdapter().getView(pos(list, name + " 2"), null, list), R.id.tv_commuteSiteAddr));
    }

    @Test
    public void screensLeftBeforeTheirRepliesAreQuiet() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "먼저떠남");
        String name = "샛강 측정소 " + System.nanoTime() % 100000;
        Fragment detail = approvedSite(m, name);
        chooseArea(detail, "인천");
        set(detail, R.id.editAvailOverTime, name + " 2");
        detail.getView().findViewById(R.id.btnCommuteSiteUpdate).performClick();
        m.onBackPressed();   // left before the change request answers
        m.getSupportFragmentManager().executePendingTransactions();
        // The change request still finishes and shows its toast after its screen has been left.
        waitFor("the request", () -> ShadowToast.showedToast("출퇴근 근무지(" + name + " 2) 변경 승인요청이 등록되었습니다."));
        // 20 rounds of 20 ms let any remaining callbacks run before the check that the detail
        // fragment is detached.
        for (int i = 0; i < 20; i++) idle(20);
        assertFalse(detail.isAdded());

        AppDriver.offline("apiWeek52_CommuteSiteList", () -> {
            drawer(m, R.id.week52_commute_site);
            drawer(m, R.id.week52_commute_card);   // left before the failed list answers
            // The pause gives the failing list request time to come back, and `idle` then runs its
            // callbacks on the main looper.
            Thread.sleep(300);
            idle(10);
        });
        // The commute-card drawer item is expected to end on its tab screen, even though the site
        // list's failed reply arrived after leaving.
        waitScreen(m, Week52_MainTabFragment.class);
    }

    @Test
    public void linksAndUnlinksASite() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "근무지설정");
        // This site starts unlinked for office 100101, so its button reads 설정.
        Button set = open(m, sites(m), "북부 간이처리시설").getView().findViewById(R.id.btnCommuteSiteCheck);
        assertEquals("설정", set.getText().toString());
        set.performClick();
        ListView list = sitesShown(m);
        assertTrue(ShadowToast.showedToast("북부 간이처리시설을(를) 출퇴근 장소로 설정하였습니다."));
        // Checks the office's linked sites directly on the server, not only through the app's
        // toast.
        assertTrue(post("apiWeek52_OfficeCommuteSiteList", "companyID", "1001", "officeCode", "100101").contains("북부 간이처리시설"));
        Button unset = open(m, list, "북부 간이처리시설").getView().findViewById(R.id.btnCommuteSiteCheck);
        assertEquals("해제", unset.getText().toString());
        unset.performClick();
        sitesShown(m);
        assertTrue(ShadowToast.showedToast("북부 간이처리시설을(를) 출퇴근 장소에서 해제하였습니다."));
        assertFalse(post("apiWeek52_OfficeCommuteSiteList", "companyID", "1001", "officeCode", "100101").contains("북부 간이처리시설"));
    }

    @Test
    public void placesASiteOnTheMapBySearchAndLongPress() throws Exception {
        MenuActivity m = newEmployeeLoggedIn("1001", "100101", "지도확인");
        Fragment detail = newSite(m);
        set(detail, R.id.editAvailOverTime, "시청 앞 측정소");
        Fragment map = location(m, detail);
        GoogleMap g = ((MapView) map.getView().findViewById(R.id.map)).getMap();
        // Searching with the address field still empty shows its own message, different from the
        // not-found one.
        map.getView().findViewById(R.id.btnSearch).performClick();
        dialog(m.getString(R.string.commutesitelocationfragment_str2));
        HostGeocoder.found = Collections.singletonList(place("서울특별시 중구 세종대로 110", 37.5663, 126.9779));
        set(map, R.id.editAddress, "서울특별시 중구 세종대로 110");
        map.getView().findViewById(R.id.btnSearch).performClick();
        // Exactly one marker is expected, and the camera is centred on the found place.
        waitFor("the marker", () -> g.getMarkers().size() == 1);
        assertEquals(new LatLng(37.5663, 126.9779), g.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(37.5663, 126.9779), g.getCameraTarget());
        Address pressed = place("종로 1", 37.5701, 126.991);
        pressed.setCountryName("대한민국");
        pressed.setAdminArea("서울특별시");
        pressed.setLocality("종로구");
        HostGeocoder.found = Collections.singletonList(pressed);
        // A long press asks for a reverse lookup of the pressed point. The shadow answers with
        // `pressed`.
        g.performLongClick(new LatLng(37.5701, 126.991));
        // The field joins the country, admin area, locality and feature name with ", ".
        waitFor("the address", () -> text(map.getView(), R.id.editAddress).equals("대한민국, 서울특별시, 종로구, 종로 1"));
        // Two lookups in total, one for the search and one for the long press. The empty-field
        // search made no lookup, and neither ran on the main thread.
        assertEquals(2, HostGeocoder.askedOn.size());
        assertFalse(HostGeocoder.askedOn.contains(Looper.getMainLooper().getThread()));
        // The long press moves the single marker rather than adding a second one.
        assertEquals(1, g.getMarkers().size());
        assertEquals(new LatLng(37.5701, 126.991), g.getMarkers().get(0).getPosition());
        m.onBackPressed();
        detail = waitScreen(m, Week52_CommuteSiteDetailViewFragment.class);
        assertEquals("시청 앞 측정소", text(detail.getView(), R.id.editAvailOverTime));
        assertEquals("대한민국, 서울특별시, 종로구, 종로 1", text(detail.getView(), R.id.editWorkStartTimeHour));
        // The form takes the long-pressed point's coordinates, shown to six decimals.
        assertEquals("(37.570100/126.991000)", text(detail.getView(), R.id.txtCommuteSiteLocation));
    }

    /** Waits for the searched place's marker on the map (the lookup answers in the background). */
    private static void marked(Fragment map) {
        GoogleMap g = ((MapView) map.getView().findViewById(R.id.map)).getMap();
        // One marker is the sign that the background lookup has returned and been drawn.
        waitFor("the marker", () -> g.getMarkers().size() == 1);
    }

    private static Address place(String feature, double lat, double lng) {
        // Only the feature name and coordinates are set. The other address parts stay unset unless
        // a test adds them.
        Address a = new Address(Locale.KOREA);
        a.setFeatureName(feature);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Opens the commute sites from the drawer and waits for the list. */
    private static ListView sites(MenuActivity m) {
        drawer(m, R.id.week52_commute_site);
        return sitesShown(m);
    }

    private static ListView sitesShown(MenuActivity m) {
        ListView list = waitScreen(m, Week52_CommuteSiteFragment.class).getView().findViewById(R.id.listView);
        // Waits for at least one row, so this returns only after the server's site list has been
        // shown.
        waitFor("the sites", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static int pos(ListView list, String name) {
        Week52_CommuteSiteAdapter a = (Week52_CommuteSiteAdapter) list.getAdapter();
        // Returns the first site whose name matches exactly, or -1 when there is none.
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i).getCommuteSiteName().equals(name)) return i;
        return -1;
    }

    /** A site of the company, requested by the employee and approved as in the new-site job (through the server), opened from the list. */
    private static Fragment approvedSite(MenuActivity m, String name) throws Exception {
        String hp = ObjectUtils.getUserInfoItemPref(m).getUserHP();
        // Posts the same request the new-site form would send, skipping the screens, then approves
        // it.
        post("apiWeek52_AuthWorkSite", "empHP", hp, "siteName", name, "siteLatitude", "37.55", "siteLongitude", "126.67",
                "siteArea", "21003", "siteAddr", "인천광역시 서구 물길 1", "authReqReason", "등록", "idCommuteSite", "0");
        approveAll(hp);
        return open(m, sites(m), name);
    }

    private static Fragment open(MenuActivity m, ListView list, String name) {
        // Expects the name to be listed. The position found doubles as the item id for the click.
        int p = pos(list, name);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        return waitScreen(m, Week52_CommuteSiteDetailViewFragment.class);
    }

    /** Opens the sites and taps the FAB menu, then its "new" button. */
    private static Fragment newSite(MenuActivity m) {
        sites(m);
        View list = current(m).getView();
        // Opens the FAB menu before tapping its "new" button on the same list view.
        list.findViewById(R.id.fabMenu).performClick();
        list.findViewById(R.id.fabNew).performClick();
        return waitScreen(m, Week52_CommuteSiteDetailViewFragment.class);
    }

    private static Fragment location(MenuActivity m, Fragment detail) {
        detail.getView().findViewById(R.id.btnCommuteSiteLocation).performClick();
        Fragment map = waitScreen(m, Week52_CommuteSiteLocationFragment.class);
        GoogleMap g = ((MapView) map.getView().findViewById(R.id.map)).getMap();
        // The map screen is treated as ready once its my-location layer is on.
        waitFor("the map", g::isMyLocationEnabled);
        return map;
    }

    private static void chooseArea(Fragment detail, String name) {
        Spinner area = detail.getView().findViewById(R.id.spinnerCommuteSiteArea);
        waitFor("areas", () -> area.getAdapter() != null);
        // Every item equal to the name is selected. The wait below then confirms the spinner
        // reports it.
        for (int i = 0; i < area.getCount(); i++) if (area.getItemAtPosition(i).equals(name)) area.setSelection(i);
        waitFor("area " + name, () -> name.equals(area.getSelectedItem()));
        // Lets the selection's callbacks run before the form is used.
        idle(10);
    }

    private static void save(Fragment detail, String message) {
        detail.getView().findViewById(R.id.btnCommuteSiteSave).performClick();
        dialog(message);
    }

    private static void dialog(String message) {
        waitFor("dialog " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Matches only a dialog that is still showing with exactly this message, so an earlier
            // dismissed dialog cannot satisfy the wait.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // Dismissing it lets the next `dialog` call wait for a new dialog rather than this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Position of the user's pending site request in the approver's list. */
    private static int request(ListView list, String hp) {
        Week52_UserDutyAuthListAdapter a = (Week52_UserDutyAuthListAdapter) list.getAdapter();
        // The adapter can be null before the server's reply is shown, and the loop then returns
        // -1. Only requests with both this phone number and the given auth type match.
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i).getEmpHP().equals(hp) && a.getItem(i).getAuthType().equals("26007")) return i;
        return -1;
    }

    /** Position of the request detail row whose title or value is the text. */
    private static int row(ListView list, String text) {
        Week52_UserDutyAuthDetailAdapter a = (Week52_UserDutyAuthDetailAdapter) list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i).getUserDutyAuthDetailTitle().equals(text) || a.getItem(i).getUserDutyAuthDetailValue().equals(text)) return i;
        return -1;
    }

    /** Approves the user's pending requests, as the approver does. */
    private static void approveAll(String hp) throws Exception {
        // Pulls each authID from the server's JSON reply. For example, a reply containing
        // "authID":"57" yields "57" from the capture group.
        Matcher id = Pattern.compile("\"authID\":\"(\\d+)\"").matcher(post("apiWeek52_UserDutyAuthList", "empHP", hp,
                "officeCode", "100101", "authState", "24001", "fromDate", "20000101", "toDate", "20991231"));
        // Each id found is approved in turn with authFlag Y, so every one of this user's listed
        // requests is approved.
        while (id.find()) post("apiWeek52_UserDutyAuthAction", "companyID", "1001", "authID", id.group(1), "authType", "26007",
                "swgID", "-", "authFlag", "Y");
    }

    private static void set(Fragment f, int id, String value) {
        ((EditText) f.getView().findViewById(id)).setText(value);
    }

    private static String text(View v, int id) {
        // Also reads EditText and Button text, since both extend TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
