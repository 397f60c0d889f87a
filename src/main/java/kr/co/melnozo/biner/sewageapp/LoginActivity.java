/*
 * Signs a user in and sends them to the main menu through a chain of three background requests.
 * The saved profile is loaded from preferences into mItem and fills the form. A login click copies
 * the form into mItem and starts OnUserLoginTask. An OK login stores the server's profile fields
 * back to preferences, then OnCheckCommuteHistTask asks about a commute record at the current date
 * and time. On OK, OnCommuteActionTask sends a DUTY_OUT before MenuActivity opens; on NOK,
 * MenuActivity opens directly. Each task runs its request on a worker thread through ThreadTask
 * and handles the answer on the main thread.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CheckCommuteHist;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_Commute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_Login;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by the request objects and toasts built inside the task classes,
     * which read it through the outer class.
     */
    private static Context context;

    private EditText editUserID;
    private EditText editUserPasswd;

    private Button btnUserJoin;
    private Button btnUserLogin;

    private TextView txtAppVersion;

    /**
     * Each holds the request object made in a task's doInBackground, so that onPostExecute,
     * running later on the main thread, can parse it and read its results.
     */
    private apiWeek52_Login         mUserLogin;
    private apiWeek52_Commute       mCommuteAction;
    private apiWeek52_CheckCommuteHist  mCheckCommuteHist;

    /**
     * Profile and credentials shared by the whole login chain; each step reads from it, and the
     * login step fills it with server data before it is saved.
     */
    private UserInfoItem            mItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week52_activity_login);

        context = this;

        // Because mItem starts as null, this branch runs on each creation and loads the stored
        // profile from preferences.
        if (ObjectUtils.isEmpty(mItem)) {
            mItem = new UserInfoItem();
            mItem = ObjectUtils.getUserInfoItemPref(context);
        }

        editUserID = findViewById(R.id.editUserID); // 사용자 아이디 또는 전화번호.
        editUserPasswd = findViewById(R.id.editUserPasswd); // 사용자 비밀번호

        btnUserJoin = findViewById(R.id.btnUserJoin);
        btnUserJoin.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, UserJoinActivity.class);
            startActivity(intent);
            finish(); // 회원 가입 액티비티로 이동 후 종료.
        });

            /*
            로그인 : 사용자 아이디 또는 전화번호, 사용자 비밀번호, 앱버전, 안드로이드 버전, UUID.
            */
        btnUserLogin = findViewById(R.id.btnUserLogin);
        btnUserLogin.setOnClickListener(v -> {
            // Only when both fields are non-empty are they copied into mItem; the request then
            // gets, in this order, ID, password, app version, Android version and UUID.
            if (validationCheck()) {
                mItem.setUserID(editUserID.getText().toString());
                mItem.setUserPasswd(editUserPasswd.getText().toString());


                new OnUserLoginTask().execute(mItem.getUserID(), mItem.getUserPasswd(), mItem.getAppVersion(), mItem.getAndroidVersion(), mItem.getUUID());
            }
        });

        txtAppVersion = findViewById(R.id.txtAppVersion);

        // Prefills the form with the saved credentials, so a returning user can log in without
        // typing.
        editUserID.setText(mItem.getUserID());
        editUserPasswd.setText(mItem.getUserPasswd());

        // Builds the label as 버전 plus the app version plus the Android version in parentheses;
        // with app version A and Android version B the text is 버전 A(B).
        txtAppVersion.setText("버전 " + mItem.getAppVersion() + "(" + mItem.getAndroidVersion() + ")");

        // The join button is locked only when both a saved ID and a saved password exist;
        // otherwise it stays clickable at full opacity.
        if (!ObjectUtils.isEmpty(mItem.getUserID()) && !ObjectUtils.isEmpty(mItem.getUserPasswd())) { // 로그인 성공 한 후 로그인 변경을 하지 못 하도록
            btnUserJoin.setClickable(false);
            btnUserJoin.setAlpha(0.3f);
        }
        else { // 다시 로그인 해야 할 경우.
            btnUserJoin.setClickable(true);
            btnUserJoin.setAlpha(1f);
        }
    }

    /**
     * Checks the ID field first and stops at the first empty field, so only one toast shows: with
     * both fields empty, only the ID message appears and false is returned.
     */
    private boolean validationCheck() {
        boolean bResult = true;

        if (editUserID.getText().toString().equals("")) {
            Toast.makeText(context, getString(R.string.loginactivity_str1), Toast.LENGTH_SHORT).show();
            bResult = false;
        }

        else if (editUserPasswd.getText().toString().equals("")) {
            Toast.makeText(context, getString(R.string.loginactivity_str2), Toast.LENGTH_SHORT).show();
            bResult = false;
        }

        return bResult;
    }

    public class OnUserLoginTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on the worker thread; the value from httpRequest decides whether onPostExecute
            // reads any response at all.
            mUserLogin = new apiWeek52_Login(context, params);
            return mUserLogin.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When the request returns false nothing is shown and the user stays on this screen;
            // the same happens for a result code other than OK or NOK.
            if (result) {
                // parserJSON is called before any getter, so the result code and profile fields
                // read below come from this response.
                mUserLogin.parserJSON();
                if (mUserLogin.getResultCode().equals("OK")) {
                    mItem.setUserName(mUserLogin.getUserName());
                    mItem.setUserHP(mUserLogin.getUserHP());
                    mItem.setCompanyName(mUserLogin.getCompanyName());
                    mItem.setCompanyID(mUserLogin.getCompanyID());
                    mItem.setOfficeName(mUserLogin.getOfficeName());
                    mItem.setOfficeCode(mUserLogin.getOfficeCode());
                    mItem.setAuthGu(mUserLogin.getAuthGu());
                    mItem.setScheduleGu(mUserLogin.getScheduleGu());
                    mItem.setDeviceType(mUserLogin.getDeviceType());
                    mItem.setIsPushToken(mUserLogin.getIsPushToken());
                    mItem.setDeviceAuthToken(mUserLogin.getDeviceAuthToken());
                    mItem.setIsNoticeInvoke(false);
                    mItem.setPrivateGubun(mUserLogin.getPrivateGubun());

                    // Saved before the commute check so that MenuActivity, which reads the profile
                    // from preferences, sees the new server data.
                    ObjectUtils.setUserInfoItemPref(context, mItem);

                    // The commute check gets the current date as yyyyMMdd and the current time as
                    // HHmm; at 2:30 PM the time part is 1430.
                    DateFormat dateGubun = new SimpleDateFormat("yyyyMMdd");
                    DateFormat timeGubun = new SimpleDateFormat("HHmm");

                    Date now = new Date ();

                    new OnCheckCommuteHistTask().execute(mItem.getUserID(), dateGubun.format(now), timeGubun.format(now));

                }
                else if (mUserLogin.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserLogin.getResultReason(), Toast.LENGTH_LONG).show();

                }
            }
        }

    }

    /**
     * Second step, sent with user ID, date and time: OK leads to a DUTY_OUT call built from the
     * returned record, NOK leads straight to MenuActivity, and anything else leaves the user here.
     */
    public class OnCheckCommuteHistTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mCheckCommuteHist = new apiWeek52_CheckCommuteHist(context, params);
            return mCheckCommuteHist.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mCheckCommuteHist.parserJSON();
                if (mCheckCommuteHist.getResultCode().equals("OK")) {

                    // 남아 있는 근무 기록을 DUTY_OUT 으로 처리한 뒤 메뉴로 이동.
                    new OnCommuteActionTask().execute(mCheckCommuteHist.getEmpHP(), "DUTY_OUT",
                            mCheckCommuteHist.getWorkType(), mCheckCommuteHist.getWorkState(),
                            mCheckCommuteHist.getWorkOutSiteID(), mCheckCommuteHist.getWorkLatitude(),
                            mCheckCommuteHist.getWorkLongitude(), mCheckCommuteHist.getWorkDT(),
                            mCheckCommuteHist.getWorkEndTime());
                }
                else if (mCheckCommuteHist.getResultCode().equals("NOK")) {

                    // finish drops the login screen from the back stack once the menu is open.
                    Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                    startActivity(intent);
                    finish();

                }
            }
        }

    }

    /**
     * Last step: sends the nine values from the commute check, with DUTY_OUT as the second, then
     * opens MenuActivity.
     */
    public class OnCommuteActionTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mCommuteAction = new apiWeek52_Commute(context, params);
            return mCommuteAction.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once the request succeeds the menu opens whatever result code the parsed response
            // holds; a failed request leaves the user on the login screen.
            if (result) {
                // 이전 OUT처리
                mCommuteAction.parserJSON();

                Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    // 슬레드 (쓰레드)
    private static abstract class ThreadTask<T1, T2> implements Runnable{
        /**
         * Arguments, result and main-thread handler for one run: execute sets mArgument, run sets
         * mResult on the worker thread, and the handler reads mResult after the message arrives.
         */
        T1[] mArgument;
        T2 mResult;
        Handler mResultHandler;

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... params);
        protected abstract void onPostExecute(T2 result);

        public final int WORK_DONE = 0;

        private ThreadTask() {
            // Bound to the main looper explicitly, so onPostExecute runs on the UI thread
            // whichever thread built the task.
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
            // Stores the arguments, runs onPreExecute on the calling thread, then starts a new
            // thread that calls run; each call starts its own thread.
            mArgument = params;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run()
        {
            // doInBackground runs off the main thread; the empty message then hands control back
            // so handleMessage can call onPostExecute with the stored result.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
