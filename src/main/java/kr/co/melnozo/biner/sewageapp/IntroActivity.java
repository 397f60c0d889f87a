/*
 * Startup screen that decides where the app goes next. It looks up the user by the device's
 * ANDROID_ID and stores the reply in the saved UserInfoItem. It then either continues at once or
 * first asks for phone, location and storage permissions. Once all are granted, checkApplication
 * records device and app versions and fetches the service notice. A notice is shown in a dialog
 * whose close button ends the activity, while an empty or failed notice request leads to
 * LoginActivity or to a version check, which in turn opens LoginActivity or offers an update
 * download. Each step runs through ThreadTask, whose onPostExecute starts the next one.
 */
package kr.co.melnozo.biner.sewageapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiServiceNotice;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CheckAppVersion;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_GetUserInfoByUDID;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * [인트로] 액티비티
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Static reference to this activity, set in onCreate; the tasks, toasts and dialogs use it as
     * their context.
     */
    private static Context context;
    private UserInfoItem mItem = null;
    private apiWeek52_GetUserInfoByUDID mUserInfoByUDID = null;
    private apiWeek52_CheckAppVersion mCheckVersion = null;
    private apiServiceNotice mNoticeList = null;
    /**
     * Cache for getUniqueID, shared by all instances and filled from preferences on first use.
     */
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_SWG_UNIQUE_ID";
    /**
     * Matched in onRequestPermissionsResult; any other request code goes to the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        if(ObjectUtils.isEmpty(mItem)){
            mItem = new UserInfoItem();
        }
        // mItem becomes the stored preference item, so the lookup reply later overwrites fields of
        // whatever was saved before.
        mItem = ObjectUtils.getUserInfoItemPref(context);

        // 폰 정보 수집 : UDID 기본 고유번호
        @SuppressWarnings("deprecation")
        final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );

        // The lookup by ANDROID_ID starts the whole chain; every later step is triggered from some
        // task's onPostExecute.
        new OnGetUserInfoByUDIDTask().execute(androidID);
    }

    /**
     * Continues only when all four permissions are granted, otherwise it returns with no further
     * step. It fills in UUID, app version name and Android release, saves mItem, and starts the
     * notice request with the company ID.
     */
    public void checkApplication(Context context) {

        if (checkPermission()) {
            return;
        }

        @SuppressLint("HardwareIds")
        final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mItem.setUUID(androidID);
        PackageInfo packageInfo = getPackageInfo(IntroActivity.context);
        // getPackageInfo returns null on failure, so this throws NullPointerException instead of
        // going on without a version.
        Objects.requireNonNull(packageInfo);
        mItem.setAppVersion(packageInfo.versionName);
        mItem.setAndroidVersion(Build.VERSION.RELEASE);

        Log.w("getIMEI", "uuid = " + mItem.getUUID());
        Log.w("getIMEI", "appVersion = " + mItem.getAppVersion());
        Log.w("getIMEI", "androidVersion = " + mItem.getAndroidVersion());

        ObjectUtils.setUserInfoItemPref(IntroActivity.context, mItem);

        // 공지사항 실행
        new ServiceNoticeListTask().execute(mItem.getCompanyID());
    }

    /**
     * Lazily creates a random UUID without dashes (32 hex characters instead of 36) and keeps it
     * in its own preference file, so later launches read the same value back; synchronized so two
     * concurrent callers cannot create two different IDs.
     */
    public synchronized static String getUniqueID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString().replace("-","");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * Returns true when any of the four permissions is missing, not when all are granted. Example:
     * phone granted but location denied gives true.
     */
    private boolean checkPermission() {

        int permissionPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        return permissionPhone != PackageManager.PERMISSION_GRANTED
                || permissionLocation != PackageManager.PERMISSION_GRANTED
                || permissionWriteStorage != PackageManager.PERMISSION_GRANTED
                || permissionReadStorage != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true and does nothing when no permission is missing. Otherwise it requests all four,
     * either after an explanation dialog (when the system says a rationale is due for any of them)
     * or directly, and returns false; the answer arrives in onRequestPermissionsResult.
     */
    private boolean requestPermissionAndContinue() {

        if (checkPermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.READ_PHONE_STATE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // If this cancelable dialog is dismissed without Yes, no request is made and no
                // further step runs.
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.introactivity_str1));
                builder.setMessage(getString(R.string.introactivity_str2));
                builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                        ActivityCompat.requestPermissions(
                                IntroActivity.this,
                                new String[] {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_CODE )
                );

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {

                ActivityCompat.requestPermissions(
                        IntroActivity.this,
                        new String[] {
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE );
            }

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 권한 받았을때만 동작...
        if(requestCode == PERMISSION_REQUEST_CODE) {
            // Empty arrays, as when the request is interrupted, are treated like a denial.
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean flag = true;
                // One denied entry out of four is enough to end the activity; the loop does not
                // stop early, but the outcome is the same.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                    }
                }
                if (flag) {
                    checkApplication(context);
                } else {
                    Toast.makeText(context, getString(R.string.introactivity_str8), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(context, getString(R.string.introactivity_str8), Toast.LENGTH_LONG).show();
                finish();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns null if the lookup throws; the exception is only printed.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW and closes this screen.
     */
    public void updateApp(String downloadURL) {
        Uri downURL = Uri.parse(downloadURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, downURL);
        context.startActivity(intent);
        finish();
    }

    /**
     * First network step: looks up the user registered for the given ANDROID_ID.
     */
    public class OnGetUserInfoByUDIDTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            mUserInfoByUDID = new apiWeek52_GetUserInfoByUDID(context, args);

            return mUserInfoByUDID.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // result is only the HTTP outcome; on failure the reason is shown and the activity
            // closes.
            if (result) {
                mUserInfoByUDID.parserJSON();
                // On OK, every profile field from the reply is copied into mItem and the notice
                // flag is reset to false.
                if (mUserInfoByUDID.getResultCode().equals("OK")) {
                    mItem.setUserID(mUserInfoByUDID.getUserID());
                    mItem.setUserPasswd(mUserInfoByUDID.getUserPasswd());
                    mItem.setUserName(mUserInfoByUDID.getUserName());
                    mItem.setUserHP(mUserInfoByUDID.getUserHP());
                    mItem.setCompanyName(mUserInfoByUDID.getCompanyName());
                    mItem.setCompanyID(mUserInfoByUDID.getCompanyID());
                    mItem.setOfficeName(mUserInfoByUDID.getOfficeName());
                    mItem.setOfficeCode(mUserInfoByUDID.getOfficeCode());
                    mItem.setAuthGu(mUserInfoByUDID.getAuthGu());           // 지사서비스 관리자 확인
                    mItem.setScheduleGu(mUserInfoByUDID.getScheduleGu());   // 점검자 원격기능
                    mItem.setDeviceType(mUserInfoByUDID.getDeviceType());
                    mItem.setIsPushToken(mUserInfoByUDID.getIsPushToken());
                    mItem.setDeviceAuthToken(mUserInfoByUDID.getDeviceAuthToken());
                    mItem.setIsNoticeInvoke(false);
                    mItem.setPrivateGubun(mUserInfoByUDID.getPrivateGubun());
                } else {
                    // Any other code blanks only the user ID and password; the remaining saved
                    // fields keep their previous values.
                    mItem.setUserID("");
                    mItem.setUserPasswd("");
                }

                // Saved before the permission step, so checkApplication and later screens start
                // from the updated item.
                ObjectUtils.setUserInfoItemPref(context, mItem);

                // checkPermission() returning false means all four permissions are granted.
                if(!checkPermission()) {
                    // 공지사항 실행
                    checkApplication(context);
                } else {
                    requestPermissionAndContinue();
                }
            } else {
                Toast.makeText(context, mUserInfoByUDID.getResultReason(), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Compares the server's app version with the installed one and routes to login or to the
     * update dialog.
     */
    public class OnCheckVersion extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            mCheckVersion = new apiWeek52_CheckAppVersion(context, args);

            return mCheckVersion.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mCheckVersion.parserJSON();
                if (mCheckVersion.getResultCode().equals("OK")) {

                    // Versions are compared as decimal numbers, so a version name that does not
                    // parse as a double throws NumberFormatException. Example: server "1.10" and
                    // app "1.1" both become 1.1 and count as equal, while "1.2" against "1.1"
                    // shows the update dialog.
                    double serverVersion = Double.parseDouble(mCheckVersion.getAppVersion());
                    double appVersion = Double.parseDouble(Objects.requireNonNull(getPackageInfo(context)).versionName);

                    // Any difference, whether the server's number is lower or higher, shows the
                    // dialog.
                    if (serverVersion != appVersion) {
                        AlertDialog.Builder updateDialog=new AlertDialog.Builder(context);  //업데이트
                        updateDialog.setIcon(R.mipmap.ic_app_launcher_round)
                                .setTitle(getString(R.string.introactivity_str5))
                                .setMessage(getString(R.string.introactivity_str6))
                                .setPositiveButton(getString(R.string.introactivity_str7),(dialog, which) -> {
                                    updateApp(mCheckVersion.getDownloadURL());
                                    dialog.dismiss();
                                })
                                .setNegativeButton(getString(R.string.introactivity_str4),(dialog, which) -> {
                                    dialog.cancel();
                                    finish();
                                }).create().show();
                    } else {
                        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(context, mCheckVersion.getResultReason(), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(context, mCheckVersion.getResultReason(), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Fetches the service notice for the company; its outcome picks between the notice dialog,
     * login and the version check.
     */
    public class ServiceNoticeListTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            mNoticeList = new apiServiceNotice(context, args);

            return mNoticeList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mNoticeList.parserJSON();
                if (mNoticeList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> listItem = mNoticeList.getListItem();

                    // Only the first item's NT_DESC is shown, and the dialog's one button finishes
                    // the activity, so this path never reaches login or the version check.
                    if(listItem.size() > 0) {
                        AlertDialog noticeDialog=new AlertDialog.Builder(context)  //공지사항
                                .setIcon(R.mipmap.ic_app_launcher_round)
                                .setTitle(getString(R.string.introactivity_str3))
                                .setMessage(Objects.requireNonNull(listItem.get(0).get("NT_DESC")).toString())
                                .setNegativeButton(getString(R.string.introactivity_str4),(dialog, which) -> {
                                    dialog.cancel();
                                    finish();
                                }).create();
                        noticeDialog.show();
                    } else {
                        // 공지사항 없음: 버전체크 또는 로그인으로 진행
                        onPostExecute(false);
                    }
                } else if (mNoticeList.getResultCode().equals("NOK")) {
                    // NOK only shows a toast; no next screen is opened and the activity stays
                    // where it is.
                    Toast.makeText(context, mNoticeList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached both when the request fails and, through onPostExecute(false), when an
                // OK reply has no items. The value 00000 goes straight to LoginActivity; any other
                // company ID runs the version check with the fixed first argument 10001.
                if(mItem.getCompanyID().equals("00000")) {
                    // 미등록 핸드폰
                    Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // 버전체크
                    new OnCheckVersion().execute("10001", mItem.getCompanyID());
                }
            }
        }
    }

    /**
     * Minimal background runner: execute calls onPreExecute on the caller's thread and starts run
     * on a new Thread, which posts WORK_DONE to a main-looper Handler that calls onPostExecute.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;
        T1 mArgument[];
        T2 mResult;

        /**
         * Bound to the main looper, so onPostExecute can touch views and start activities
         * whichever thread built the task.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ThreadTask.this.onPostExecute(mResult);
            }
        };

        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @SuppressWarnings("unchecked")
        public void run() {
            // mResult is written on the worker thread before the message is sent and read only
            // when the handler runs.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... args);
        protected abstract void onPostExecute(T2 result);
    }
}
