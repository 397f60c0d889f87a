/*
 * Checks the packaged app under Robolectric. The first test resolves the package's launch intent,
 * reads a string resource, inflates the login layout and launches through AppDriver. The second
 * test stores a user profile in preferences before building MenuActivity, then reads the drawer
 * header and the hosted fragment. AppDriver.startServer runs once, before either test.
 */
package kr.co.melnozo.biner.sewageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/** The app as built: its manifest, its resources, and the menu screen that hosts home. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void launcherIsIntroAndResourcesAreTheApps() {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity the manifest marks as launcher, and the
        // test compares its component class name with IntroActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        // Pins the API base string resource to a localhost address, so a changed resource value
        // fails here first.
        assertEquals("http://localhost:18080/", app.getString(R.string.apiServerURL));
        // Inflating with a null parent only proves that the layout exists and contains the user-ID
        // field.
        assertNotNull(LayoutInflater.from(app).inflate(R.layout.week52_activity_login, null).findViewById(R.id.editUserID));
        Activity intro = AppDriver.launch();
        assertTrue(intro instanceof IntroActivity);
    }

    @Test
    public void menuShowsDrawerHeaderAndHostsHome() {
        // The profile is read, edited and written back before MenuActivity is built, so the values
        // are stored before setup() runs the activity's lifecycle.
        UserInfoItem user = ObjectUtils.getUserInfoItemPref(RuntimeEnvironment.getApplication());
        user.setCompanyName("한빛환경");
        user.setOfficeName("북부지사");
        user.setUserName("김현수");
        user.setUserHP("01012345678");
        user.setIsPushToken(true);
        ObjectUtils.setUserInfoItemPref(RuntimeEnvironment.getApplication(), user);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Gives AppDriver a turn to run pending work before any view is inspected.
        AppDriver.idle(10);
        NavigationView nav = menu.findViewById(R.id.nav_view);
        TextView company = nav.getHeaderView(0).findViewById(R.id.head_company);
        TextView emp = nav.getHeaderView(0).findViewById(R.id.head_emp);
        // The header joins company and office with a newline, and shows the user name followed by
        // the phone number in parentheses.
        assertEquals("한빛환경\n북부지사", company.getText().toString());
        assertEquals("김현수 (01012345678)", emp.getText().toString());
        assertNotNull(nav.getMenu().findItem(R.id.week52_my_holiday));
        // AppDriver.current gives the fragment MenuActivity is showing, and home must be
        // Week52_MainTabFragment.
        Fragment home = AppDriver.current(menu);
        assertTrue(home instanceof Week52_MainTabFragment);
    }
}
