/*
 * Covers the site photo screens: finding photo sets by date and site, opening a set, filling its
 * six slots from camera and gallery, deleting and uploading. Each test logs in a fresh employee
 * with its own random day, seeds server photos with the multipart upload helper, and steers the
 * screens through the drawer, the FAB and the pickers. The phone's apps are played here: choose
 * catches the intent the app starts, camera or gallery writes a picture where that intent asks,
 * and crop answers the following crop intent with a 600x600 square. Slots are told apart by bitmap
 * width: 200 is a server thumbnail, 600 a new cropped photo, and anything under 200 (including -1
 * for no bitmap) the empty placeholder.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

/**
 * Site photos (drawer office_photo): jobs 76-81 of the job list. The camera, gallery and crop apps are the phone's:
 * here the run answers their intents with pictures it makes, as they would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitePhotoTest {
    /**
     * Slot ids in screen order; slot(n) maps n from 1 to 6 onto index n-1.
     */
    private static final int[] SLOTS = {R.id.imgPhoto1, R.id.imgPhoto2, R.id.imgPhoto3, R.id.imgPhoto, R.id.imgPhoto5, R.id.imgPhoto6};
    /**
     * Set by logIn before every test.
     */
    private MenuActivity menu;
    /**
     * Chosen per test in logIn, so sets stored on the shared server by other tests do not match.
     */
    private LocalDate day;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Before
    public void logIn() throws Exception {
        // Robolectric gives every test its own files folder, while FileProvider keeps the roots it found first.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, read with a null target; clearing it makes
        // FileProvider resolve its paths again against this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Grants the runtime permissions up front so the photo screens do not stop at permission
        // requests; the denial test withdraws some of them again.
        AppDriver.allowPermissions();
        menu = AppDriver.newEmployeeLoggedIn("1001", "100101", "사진담당");
        day = LocalDate.of(2021, 1, 1).plusDays(new Random().nextInt(1000));
    }

    @Test
    public void job76_setsAreFoundByDateAndSite() throws Exception {
        // Stores only slot 1, for site 302.
        upload("302", 1, Color.RED);
        open();
        TextView date = current().getView().findViewById(R.id.txtSearchYear);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        assertEquals(day.toString(), date.getText().toString());
        // Spinner position 2 is site 302, the one uploaded for; position 0 is the no-selection
        // entry.
        search(2);
        assertEquals(1, list().getCount());
        View row = list().getAdapter().getView(0, null, list());
        // The row label gives process before capacity, the reverse of the site log screen's order.
        assertEquals("동부 소규모처리시설 (SBR/50)", ((TextView) row.findViewById(R.id.tv_siteName)).getText().toString());
        assertEquals(day.toString(), ((TextView) row.findViewById(R.id.tv_regDT)).getText().toString());
        search(1);
        // Position 1 is the other site, which has no set on this day.
        assertEquals(0, list().getCount());
    }

    @Test
    public void job77_aSetOpensWithItsThumbnails() throws Exception {
        upload("301", 2, Color.GREEN);
        upload("301", 5, Color.BLUE);
        open();
        Fragment list = current();
        pickDay(list);
        // Position 0 chooses no site and still lists the set of site 301.
        search(0);
        list().performItemClick(null, 0, 0);
        // The wait needs both thumbnails at width 200, because they load after the detail view
        // appears.
        AppDriver.waitFor("photo set", () -> current() instanceof OfficePhotoDetailViewFragment && current().getView() != null
                && width(2) == 200 && width(5) == 200);
        // Samples each thumbnail's centre; JPEG colours are not exact, so a channel above 200
        // stands for pure green and pure blue.
        assertTrue(Color.green(bitmap(2).getPixel(100, 100)) > 200 && Color.blue(bitmap(5).getPixel(100, 100)) > 200);
        View v = current().getView();
        assertEquals(day.toString(), ((TextView) v.findViewById(R.id.editUserDutyAuthToDT)).getText().toString());
        // A set that already exists opens with its date and site locked.
        assertFalse(v.findViewById(R.id.editUserDutyAuthToDT).isEnabled());
        assertEquals("동부 하수처리장", ((Spinner) v.findViewById(R.id.spinnerSite)).getSelectedItem());
        assertFalse(v.findViewById(R.id.spinnerSite).isEnabled());
        // Site 301 has no upload in slot 1, so it keeps the placeholder.
        assertTrue(width(1) < 200);
    }

    @Test
    public void job78_newSetStartsEmptyWithSiteAndDateToPick() {
        open();
        newSet();
        View v = current().getView();
        assertTrue(v.findViewById(R.id.editUserDutyAuthToDT).isEnabled());
        Spinner site = v.findViewById(R.id.spinnerSite);
        // Three entries: the no-selection item and the office's two sites.
        assertEquals(3, site.getCount());
        assertEquals("선택안함", site.getItemAtPosition(0));
        assertEquals("동부 소규모처리시설", site.getItemAtPosition(2));
        // pickSite and pickDate each wait until the slots have been reloaded.
        pickSite(2);
        pickDate();
        // No photos exist for this site and day, so all six slots keep the placeholder.
        for (int i = 1; i <= 6; i++) assertTrue(width(i) < 200);
    }

    @Test
    public void job79_cameraAndGalleryPhotosFillSlots() throws Exception {
        open();
        newSet();
        pickSite(1);
        pickDate();
        // camera returns the picture the crop step read, which is the app's copy after it applied
        // the EXIF rotation.
        Bitmap seen = camera(1);
        // The camera writes 800x600 tagged with a 90° orientation, so the rotated copy is 600 wide
        // and 800 high.
        assertEquals("rotated by its EXIF angle", 600, seen.getWidth());
        assertEquals(800, seen.getHeight());
        gallery(4);
        // crop writes the centre square scaled to 600x600, so both filled slots hold 600-wide
        // bitmaps.
        assertEquals(600, width(1));
        assertEquals(600, width(4));
        assertTrue(width(2) < 200);
        // The date stamp is drawn in white at the bottom right of the blue picture.
        Bitmap stamped = bitmap(1);
        boolean white = false;
        // Scans the strip x 300 to 599, y 540 to 599; a red channel above 200 cannot come from the
        // blue picture, so a bright pixel there is the white stamp.
        for (int x = 300; x < 600; x++) for (int y = 540; y < 600; y++) white |= Color.red(stamped.getPixel(x, y)) > 200;
        assertTrue(white);
    }

    @Test
    public void job80_anUploadedPhotoIsDeleted() throws Exception {
        upload("301", 1, Color.RED);
        upload("301", 2, Color.GREEN);
        open();
        newSet();
        pickSite(1);
        pickDate();
        AppDriver.waitFor("thumbnails", () -> width(1) == 200 && width(2) == 200);
        // A slot holding an uploaded photo asks to delete it instead of opening the photo menu.
        slot(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("선택한 사진을 삭제하시겠습니까?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("deleted", () -> width(2) < 200 && width(1) == 200);
        // On the server slot 1 must remain and slot 2 be gone for that site and day.
        String stored = AppDriver.post("apiPhotoList", "siteID", "301", "uploadDate", ymd());
        assertTrue(stored, stored.contains("\"PHOTO_ORDER\":\"1\"") && !stored.contains("\"PHOTO_ORDER\":\"2\""));
    }

    @Test
    public void job81_queuedPhotosAreUploaded() throws Exception {
        open();
        newSet();
        pickSite(2);
        pickDate();
        camera(1);
        gallery(3);
        LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        current().getView().findViewById(R.id.btnSave).performClick();
        // The upload ends with an alert; message gives null until an alert with a message exists,
        // so the poll compares without throwing.
        AppDriver.waitFor("upload", () -> "사진을 모두 업로드하였습니다.".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert is confirmed the set reloads from the server, so the queued photos come
        // back as 200-wide thumbnails.
        AppDriver.waitFor("thumbnails", () -> width(1) == 200 && width(3) == 200);
        String stored = AppDriver.post("apiPhotoList", "siteID", "302", "uploadDate", ymd());
        assertTrue(stored, stored.contains("\"PHOTO_ORDER\":\"1\"") && stored.contains("\"PHOTO_ORDER\":\"3\""));
        // The set must also be found by the list screen's search for that day.
        String found = AppDriver.post("apiSitePhotoList", "uploadDT", ymd(), "siteID", "302", "companyID", "1001");
        assertTrue(found, found.contains("\"SP_DATE\":\"" + ymd() + "\""));
    }

    @Test
    public void saveWithoutSiteOrNewPhotoShowsItsMessages() {
        LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open();
        newSet();
        // With no site chosen, the save stops at its first check.
        current().getView().findViewById(R.id.btnSave).performClick();
        AppDriver.idle(10);
        assertEquals("현장을 선택하세요", shown());
        pickSite(1);
        current().getView().findViewById(R.id.btnSave).performClick();
        AppDriver.idle(10);
        // With a site but no new photo, the second check is shown; the set has no uploads on this
        // day.
        assertEquals("업로드할 새 사진이 없습니다.", shown());
    }

    @Test
    public void deniedPermissionsAreNotAskedAgainAndAgain() {
        // Denies the location and storage permissions that logIn granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        newSet();
        // Opening a new set asks for the denied permissions once.
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertNotNull(asked);
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers that request with a denial for every permission asked.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AppDriver.idle(10);
        // assertSame shows no newer request was made after the denial, so the app does not ask
        // again.
        assertSame(asked, shadowOf(menu).getLastRequestedPermission());
        // The app stays on the detail screen instead of leaving it.
        assertTrue(current() instanceof OfficePhotoDetailViewFragment);
    }

    @Test
    public void photoScreensLeftOrSearchedAgainBeforeTheReply() throws Exception {
        upload("302", 1, Color.RED);
        open();
        Fragment list = current();
        pickDay(list);
        ((Spinner) list.getView().findViewById(R.id.spinnerSite)).setSelection(2);
        AppDriver.idle(10);
        list.getView().findViewById(R.id.btnSearch).performClick();
        // A real sleep gives the server's reply real time to arrive, while idle only runs the main
        // looper.
        Thread.sleep(1000);
        AppDriver.offline("apiSitePhotoList", () -> {
            // The second search fails offline; the list must keep the one row from the first
            // search.
            list.getView().findViewById(R.id.btnSearch).performClick();
            Thread.sleep(1000);
            for (int i = 0; i < 30; i++) AppDriver.idle(50);
            assertEquals(1, list().getCount());

            // A search starts, then the FAB opens a new set at once, so the failing reply arrives
            // after the list screen is left.
            list.getView().findViewById(R.id.btnSearch).performClick();
            list.getView().findViewById(R.id.fabMenu).performClick();
            list.getView().findViewById(R.id.fabNew).performClick();
            menu.getSupportFragmentManager().executePendingTransactions();
            Thread.sleep(1000);
            for (int i = 0; i < 30; i++) AppDriver.idle(50);
        });
        // The detail screen stays current despite the late failure.
        assertTrue(current() instanceof OfficePhotoDetailViewFragment);
    }

    /** Picks the test's day in the list screen's date picker. */
    private void pickDay(Fragment list) {
        list.getView().findViewById(R.id.txtSearchYear).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero in DatePicker, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String ymd() {
        // The yyyyMMdd form the photo APIs take as their date.
        return day.toString().replace("-", "");
    }

    private Fragment current() {
        return AppDriver.current(menu);
    }

    private void open() {
        AppDriver.drawer(menu, R.id.office_photo);
        // Also waits for the spinner's three entries, since the site list loads after the screen
        // appears.
        AppDriver.waitFor("photo set list", () -> current() instanceof OfficePhotoFragment && current().getView() != null
                && list().getAdapter() != null && ((Spinner) current().getView().findViewById(R.id.spinnerSite)).getCount() == 3);
    }

    private ListView list() {
        return current().getView().findViewById(R.id.listView);
    }

    /** Chooses the site in the list screen's spinner and taps search. */
    private void search(int site) {
        ((Spinner) current().getView().findViewById(R.id.spinnerSite)).setSelection(site);
        AppDriver.idle(10);
        ListView l = list();
        // The adapter is cleared before the search, and the wait ends once the search sets it
        // again; this requires the screen to set back that same adapter object.
        Object before = l.getAdapter();
        l.setAdapter(null);
        current().getView().findViewById(R.id.btnSearch).performClick();
        AppDriver.waitFor("search", () -> l.getAdapter() == before);
    }

    /** FAB menu, then FAB new: an empty photo set. */
    private void newSet() {
        current().getView().findViewById(R.id.fabMenu).performClick();
        current().getView().findViewById(R.id.fabNew).performClick();
        // Waits for slot 1's drawable, which is set when the empty set is drawn.
        AppDriver.waitFor("new set", () -> current() instanceof OfficePhotoDetailViewFragment && current().getView() != null
                && ((Spinner) current().getView().findViewById(R.id.spinnerSite)).getCount() == 3 && slot(1).getDrawable() != null);
    }

    private ImageView slot(int n) {
        return current().getView().findViewById(SLOTS[n - 1]);
    }

    private Bitmap bitmap(int n) {
        Drawable d = slot(n).getDrawable();
        // Gives null for a drawable that is not a BitmapDrawable; width then reports -1, which
        // also counts as under 200.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private int width(int n) {
        Bitmap b = bitmap(n);
        return b == null ? -1 : b.getWidth();
    }

    /** Runs an action that reloads the set and waits until the slots are reset. */
    private void reloading(Runnable action) {
        // Remembers slot 1's drawable; a reload replaces it, so any change ends the wait.
        Drawable before = slot(1).getDrawable();
        action.run();
        AppDriver.waitFor("reload", () -> slot(1).getDrawable() != before);
    }

    private void pickSite(int position) {
        reloading(() -> ((Spinner) current().getView().findViewById(R.id.spinnerSite)).setSelection(position));
    }

    private void pickDate() {
        reloading(() -> {
            current().getView().findViewById(R.id.editUserDutyAuthToDT).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertEquals(day.toString(), ((TextView) current().getView().findViewById(R.id.editUserDutyAuthToDT)).getText().toString());
    }

    private static String message(AlertDialog d) {
        // Null when no alert exists yet or it has no message, so callers can poll without
        // throwing.
        return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The message of the code's own alert (ShowDialog) shown last. */
    private String shown() {
        String text = null;
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (f instanceof ShowDialog) text = f.getArguments().getString("description");
        return text;
    }

    /** Taps a slot and chooses the given button of the photo menu; returns the intent the app started. */
    private ShadowActivity.IntentForResult choose(int slot, int button) {
        slot(slot).performClick();
        Dialog menuDialog = ShadowDialog.getLatestDialog();
        // The photo menu is a custom dialog; camera and grally are its button ids.
        menuDialog.findViewById(button).performClick();
        AppDriver.idle(10);
        // The intent the app started for a result; null if nothing was started.
        return shadowOf(menu).getNextStartedActivityForResult();
    }

    /** The camera app: writes a landscape photo taken in portrait (EXIF 90°) to the app's file; then the crop. */
    private Bitmap camera(int slot) throws Exception {
        ShadowActivity.IntentForResult req = choose(slot, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // Written to the cache first because ExifInterface needs a file path, then copied to the
        // output the app asked for.
        File shot = new File(menu.getCacheDir(), "shot.jpg");
        write(Uri.fromFile(shot), picture(800, 600, Color.BLUE));
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The app's output URI belongs to its FileProvider; fileOf maps it to the real file.
        Files.copy(shot.toPath(), fileOf(req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result carries an empty intent, since the picture is already in the requested
        // output.
        shadowOf(menu).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        return crop();
    }

    /** The gallery app: hands back a picture that is on the phone; then the crop. */
    private Bitmap gallery(int slot) throws Exception {
        ShadowActivity.IntentForResult req = choose(slot, R.id.grally);
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        // The public DCIM folder stands for the phone's gallery; mkdirs creates it if missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File pic = new File(dir, "gallery.jpg");
        write(Uri.fromFile(pic), picture(640, 480, Color.DKGRAY));
        // The gallery result carries the picture's file URI as its data.
        shadowOf(menu).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        return crop();
    }

    /** The crop app: reads the picture, writes its 600x600 centre to the output, and returns the picture it read. */
    private Bitmap crop() throws Exception {
        AppDriver.idle(10);
        ShadowActivity.IntentForResult req = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", req.intent.getAction());
        Bitmap src = BitmapFactory.decodeFile(fileOf(req.intent.getData()).getPath());
        // For the rotated 600x800 camera picture, side is 600 with offsets 0 and 100; for the
        // 640x480 gallery picture, side is 480 with offsets 80 and 0, then scaled up to 600.
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        write(req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Bitmap.createScaledBitmap(square, 600, 600, true));
        // The result carries no data; the app reads the cropped picture from its output.
        shadowOf(menu).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        AppDriver.idle(10);
        // Returns the source rather than the square, so callers can check its size before the
        // crop.
        return src;
    }

    /**
     * The file behind a file URI or a URI of the app's FileProvider (its Pictures folder). The other apps' part: under
     * Robolectric on Java 17 a provider's streams fail on close (no access to java.io.FileDescriptor).
     */
    private File fileOf(Uri uri) {
        // A file URI maps straight to its path; any other URI must carry the app's provider
        // authority.
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        assertEquals("kr.co.melnozo.biner.sewageapp.provider", uri.getAuthority());
        // Only the last path segment is used, as a file name under the app's external Pictures
        // folder.
        return new File(menu.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
    }

    private void write(Uri uri, Bitmap b) throws Exception {
        try (OutputStream out = new FileOutputStream(fileOf(uri))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Stores a 600x600 photo in a slot of the day's set for the site, sent as the app's upload sends it. */
    private void upload(String site, int slot, int color) throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // 600x600, the same size crop produces.
        picture(600, 600, color).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.PORT + "/apiSitePhotoUpload").openConnection();
        c.setDoOutput(true);
        // The boundary set here must match the one written before every part below.
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
            String[] kv = {"idSWG_SITEMST", site, "Number", String.valueOf(slot), "PhoneNum", "01090000001", "Lat", "0", "Lng", "0", "uploadDate", ymd()};
            // The array holds field names and values alternately, so it is stepped in twos.
            for (int i = 0; i < kv.length; i += 2)
                out.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
            // The file part is named like the app's cropped file for that slot.
            out.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"crop_image_" + slot + ".jpg\"\r\n"
                    + "Content-Type: image/JPEG\r\n\r\n");
            out.write(jpg.toByteArray());
            // The boundary followed by two hyphens closes the body.
            out.writeBytes("\r\n--*****--\r\n");
        }
        // Reading the response sends the request; the reply must carry an OK result code.
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"ResultCode\":\"OK\""));
    }
}
