/*
 * Main screen after login: a navigation drawer swaps fragments into content_fragment_layout and
 * sets the toolbar title to match. The stored user profile is loaded from preferences to fill the
 * drawer header and to drive push token registration. OnSetPushToken sends that registration on a
 * worker thread through ThreadTask and, on an OK answer, marks it as done in preferences. The
 * options menu can fetch a new Firebase token and register it again, return to LoginActivity, or
 * end the process after a confirmation dialog. Back presses go only to a listener that a fragment
 * registers.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiSetUDID;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class MenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and used by the push token task for its request and its toasts.
     */
    private static Context      context;
    /**
     * Set by a fragment through setOnBackPressedListener; onBackPressed forwards to it.
     */
    private OnBackPressedListener mBackListener;
    private UserInfoItem mItem = null;

    /**
     * Request object made in doInBackground and read later in onPostExecute on the main thread.
     */
    private apiSetUDID          mPushToken;

    /**
     * Implemented by fragments that handle the Back key themselves.
     */
    public interface OnBackPressedListener {
        void onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The toolbar must become the support action bar before the drawer toggle and the title
        // calls below use it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        // Because mItem starts as null, this branch runs on each creation and loads the profile
        // that LoginActivity saved.
        if (ObjectUtils.isEmpty(mItem)) {
            mItem = new UserInfoItem();
            mItem = ObjectUtils.getUserInfoItemPref(context);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's menu icon; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer's first header view shows company and office on two lines, and the user's
        // name followed by the phone number in parentheses.
        View headerView = navigationView.getHeaderView(0);
        TextView headCompany = (TextView) headerView.findViewById(R.id.head_company);
        TextView headEmp = (TextView) headerView.findViewById(R.id.head_emp);
        headCompany.setText(mItem.getCompanyName() + '\n' + mItem.getOfficeName());
        headEmp.setText(mItem.getUserName() + " (" + mItem.getUserHP() + ")");

        // Registration runs only while the saved flag is false; OnSetPushToken sets and saves it
        // on an OK answer, so later launches skip this call.
        if (!mItem.getIsPushToken()) {
            // Sends the phone number, the stored push token and R, in that order.
            new OnSetPushToken().execute(mItem.getUserHP(), mItem.getPushToken(), "R");
            Log.d("NEW_TOKEN->Save", mItem.getPushToken());
        }

        // Opens on the same fragment and title as the week52_commute_card drawer item.
        Week52_MainTabFragment fragment = new Week52_MainTabFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment_layout, fragment);
        transaction.commit();

        ActionBar actionBar = getSupportActionBar();

        // Throws NullPointerException if there is no action bar; setSupportActionBar above is what
        // supplies it.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getResources().getString(R.string.frag_timecard_title));
    }

    // Fragment 에서 뒤로가기 이벤트를 받기 위한 리스너 등록
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.mBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the press is ignored when no listener is set.
        if (mBackListener != null) {
            mBackListener.onBack();
            Log.e("!!!", "Listener is not null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("test", "onPrepareOptionsMenu - 옵션메뉴가 화면에 보여질때 마다 호출됨");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // After any case the method ends in super.onOptionsItemSelected and returns its result;
        // unknown ids only reach that call.
        switch (id) {
            case R.id.action_settings:
                // token 생성.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this, instanceIdResult -> {
                    mItem.setPushToken(instanceIdResult.getToken()); // pushToken을 저장 해 두자.
                    Log.e("NEW_TOKEN->Click", mItem.getPushToken());

                    new OnSetPushToken().execute(mItem.getUserHP(), mItem.getPushToken(), "R");
                });
                break;
            case R.id.action_logout:
                // Logging out only opens LoginActivity and finishes this one; the saved profile is
                // left as it is, so the login form is prefilled and the join button stays locked.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.action_exit:
                // setCancelable(false) forces a choice: the positive button ends this app's
                // process, and the negative one only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.menuactivity_str1));
                builder.setMessage(getString(R.string.menuactivity_str2))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.menuactivity_str3), (dialog, which) -> {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        })
                        .setNegativeButton(getString(R.string.menuactivity_str4), (dialog, which) -> dialog.cancel());

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        String title = "";
        // Unknown ids leave fragment null and title empty, so the current fragment stays but the
        // toolbar title is cleared.
        Fragment fragment = null;
        int id = item.getItemId();

        if (id == R.id.week52_commute_card) {
            fragment = new Week52_MainTabFragment();
            title = getResources().getString(R.string.frag_timecard_title);

        } else if (id == R.id.my_info) {
            fragment = new Week52_UserProfileDetailViewFragment();
            title = getResources().getString(R.string.frag_my_info_title);

        } else if (id == R.id.my_qa) {
            fragment = new MyQAFragment();
            title = getResources().getString(R.string.frag_my_qa_title);

        } else if (id == R.id.my_message) {
            fragment = new MyMessageFragment();
            title = getResources().getString(R.string.frag_my_message_title);

        } else if (id == R.id.site_notice) {
            fragment = new SiteNoticeFragment();
            title = getResources().getString(R.string.frag_site_notice_title);

        } else if (id == R.id.office_photo) {
            fragment = new OfficePhotoFragment();
            title = getResources().getString(R.string.frag_office_photo_title);

        } else if (id == R.id.contract_list) {
            fragment = new ContractFragment();
            title = getResources().getString(R.string.frag_contract_title);

        } else if (id == R.id.office_notice) {
            fragment = new OfficeNoticeFragment();
            title = getResources().getString(R.string.frag_office_notice_title);

        } else if (id == R.id.service_notice) {
            fragment = new ServiceNoticeFragment();
            title = getResources().getString(R.string.frag_service_notice_title);

        } else if (id == R.id.week52_my_work_list) {
            fragment = new Week52_UserWorkListFragment();
            title = getResources().getString(R.string.frag_week52_userworklist_title);

        } else if (id == R.id.week52_my_auth_list) {
            fragment = new Week52_UserDutyAuthListFragment();
            title = getResources().getString(R.string.frag_week52_userdutyauth_title);

        } else if (id == R.id.week52_commute_site) {
            fragment = new Week52_CommuteSiteFragment();
            title = getResources().getString(R.string.frag_week52_commute_site_title);

            // 정보조회 >> 나의 근무 통계 / 최근 주별 근무 목록/ 최근 월별 근무 목록
        } else if (id == R.id.week52_my_work_static) {
            fragment = new Week52_UserWorkStaticListFragment();
            title = getResources().getString(R.string.frag_week52_work_static_title);

        } else if (id == R.id.week52_my_weekly_static) {
            fragment = new Week52_UserWorkWeeklyStaticListFragment();
            title = getResources().getString(R.string.frag_week52_weekly_static_title);

        } else if (id == R.id.week52_my_monthly_static) {
            fragment = new Week52_UserWorkMonthlyStaticListFragment();
            title = getResources().getString(R.string.frag_week52_monthly_static_title);

        } else if (id == R.id.week52_my_holiday) {
            fragment = new Week52_UserHolidayListFragment();
            title = getResources().getString(R.string.frag_week52_user_holiday_title);

        } else if (id == R.id.week52_my_holiday_list) {
            fragment = new Week52_UserAuthHolidayListFragment();
            title = getResources().getString(R.string.frag_week52_user_holiday_list_title);
        }

        if (fragment != null) {
            // Each choice replaces whatever is in content_fragment_layout; the transaction is not
            // added to the back stack.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment_layout, fragment);
            transaction.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        // Closes the drawer after every selection, unknown ids included, and returns true so the
        // item shows as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Registers the push token; it is started from onCreate while the token is not yet registered
     * and from the settings menu after a new token arrives.
     */
    public class OnSetPushToken extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mPushToken = new apiSetUDID(context, params);
            return mPushToken.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed request shows nothing and leaves the flag unchanged, so the next onCreate
            // tries again; NOK shows the server's reason and also leaves the flag unchanged.
            if (result) {
                mPushToken.parserJSON();
                if (mPushToken.getResultCode().equals("OK")) {
                    Toast.makeText(context, mPushToken.getResultReason(), Toast.LENGTH_LONG).show();

                    // Only an OK answer sets and saves the flag, and the save also keeps the token
                    // now held in mItem.
                    mItem.setIsPushToken(true);
                    ObjectUtils.setUserInfoItemPref(context, mItem);
                }
                else if (mPushToken.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mPushToken.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private static abstract class ThreadTask<T1, T2> implements Runnable{
        /**
         * Same worker-thread pattern as in LoginActivity: execute runs onPreExecute on the caller,
         * run calls doInBackground on a new thread, and the main-looper handler then calls
         * onPostExecute with mResult.
         */
        T1[] mArgument;
        T2 mResult;
        Handler mResultHandler;

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... params);
        protected abstract void onPostExecute(T2 result);

        public final int WORK_DONE = 0;

        private ThreadTask() {
            // Made with the main looper, so results arrive on the UI thread even if the task was
            // built on another thread.
            mResultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    onPostExecute(mResult);
                }
            };
        }

        @SafeVarargs
        public final void execute(T1... params) {
            // Arguments are stored before the thread starts so that run sees them.
            mArgument = params;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run()
        {
            // The message carries no data; handleMessage reads mResult, which is written just
            // before sendEmptyMessage.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
