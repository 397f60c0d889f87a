package kr.co.melnozo.biner.sewageapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app's launcher under Robolectric as its host, against the replacement server, follows the
 * screens the app opens by itself, and tells where it got (the screen and a PNG screenshot of it).
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        AppDriver.allowPermissions();
        Activity activity = AppDriver.launch();
        for (int quiet = 0; quiet < 300; quiet++) {
            AppDriver.idle(10);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = AppDriver.start(next);
                quiet = 0;
            }
        }
        File png = new File("target/start.png");
        AppDriver.screenshot(activity, png);
        System.out.println("The app shows " + activity.getClass().getSimpleName() + " (" + activity.getTitle()
                + "); screenshot: " + png.getPath());
    }
}
