package kr.co.melnozo.biner.sewageapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as its user would, against the replacement server on this machine. */
public final class AppDriver {
    public static final int PORT = 18080;
    private static Process server;

    private AppDriver() {}

    /** Starts the replacement server in its own process, once, unless it already listens. */
    public static synchronized void startServer() throws Exception {
        if (listening()) return;
        String classes = System.getProperty("test.classes", "target/test-classes");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                "server.StubServer", String.valueOf(PORT)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(classes, "../server.log"))).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        long end = System.nanoTime() + 20_000_000_000L;
        while (!listening()) {
            if (System.nanoTime() > end) throw new IllegalStateException("server did not start");
            Thread.sleep(50);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket("localhost", PORT)) { return true; } catch (Exception e) { return false; }
    }

    /** Calls the replacement server as the app does (a form POST) and returns the reply body. */
    public static String post(String resource, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + resource).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sets the server's state through its test control: admin("set", "appVersion", "version", "3.9"). */
    public static String admin(String... keyValues) throws Exception {
        return post("_admin", keyValues);
    }

    /** Test steps, which may throw. */
    public interface Steps { void run() throws Exception; }

    /** Runs the steps while the server drops the resources' requests unanswered, as a lost network drops them. */
    public static void offline(String resources, Steps steps) throws Exception {
        admin("set", "offline", "value", resources);
        try {
            steps.run();
        } finally {
            admin("set", "offline", "value", "");
        }
    }

    /**
     * Logs in through the login screen as its user does (ID and password typed, the login button tapped) and
     * returns the menu screen that the app opens.
     */
    public static MenuActivity logIn(String userID, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editUserID)).setText(userID);
        ((EditText) login.findViewById(R.id.editUserPasswd)).setText(password);
        login.findViewById(R.id.btnUserLogin).performClick();
        MenuActivity menu = next(MenuActivity.class);
        idle(50);
        return menu;
    }

    private static int users;

    /** Makes a new employee of the office on the server (as the join screen does) and logs in; returns the menu. */
    public static MenuActivity newEmployeeLoggedIn(String companyID, String officeCode, String name) throws Exception {
        String id = "u" + System.nanoTime() % 1_000_000_000L + (++users);
        String hp = "010" + String.format("%08d", Math.abs(id.hashCode()) % 100_000_000);
        post("apiWeek52_NewUser", "userID", id, "userPasswd", "pw1234", "companyID", companyID, "officeCode", officeCode,
                "userName", name, "userDeviceType", "11001", "userPhoneProvider", "00000", "userHP", hp,
                "appVersion", "3.8", "androidVersion", "15", "uuid", "uuid-" + id);
        return logIn(id, "pw1234");
    }

    /** Chooses a drawer item as the user does; the screen it opens is made at once, its replies still to come. */
    public static void drawer(MenuActivity menu, int item) {
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(item));
        menu.getSupportFragmentManager().executePendingTransactions();
    }

    /** The screen shown in the menu's content area. */
    public static Fragment current(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_fragment_layout);
    }

    /** Waits until the menu's content area shows a screen of the type with its view made, and returns it. */
    public static <T extends Fragment> T waitScreen(MenuActivity menu, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current(menu)) && current(menu).getView() != null);
        return type.cast(current(menu));
    }

    /** Runs the main looper until the condition holds, as the app's background replies arrive. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            idle(10);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the permission questions as a user who allows them. */
    public static void allowPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app as the home screen does: the manifest's launcher activity. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Creates and shows the activity that the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts another activity, and starts it. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        if (!expected.getName().equals(started[0].getComponent().getClassName()))
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        return expected.cast(start(started[0]));
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
