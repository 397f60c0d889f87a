/*
 * Runs the sign-up screen for a user account, built around the user-info item that
 * ObjectUtils.getUserInfoItemPref returns. It fills the company spinner from the server, then the
 * office spinner for the chosen company. Fields unlock in stages: a passing phone duplicate check
 * unlocks the ID field, and a passing ID check unlocks the rest of the form. The join button
 * validates the form, sends it, saves the item and opens LoginActivity. Every request runs through
 * ThreadTask, which does the network call on a new thread and hands the result back on the main
 * thread.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CheckDupUser;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_GetCompanyList;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_GetOfficeList;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_NewUser;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class UserJoinActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Collects the form's data across callbacks: onItemSelected writes the company and office
     * here, and the join handler adds the typed fields before sending.
     */
    private UserInfoItem mItem = null;
    private apiWeek52_NewUser mJoinUser;
    private apiWeek52_CheckDupUser mCheckDupUser;

    private apiWeek52_GetCompanyList mCompanyList;
    /**
     * The static ID, code and name lists are index-aligned with their spinners, with the
     * placeholder "00000" at index 0. For example, the second company in a response sits at index
     * 2 in both lists, so a spinner position reads the matching ID directly.
     */
    private static final List<String> spinnerCompanyID = new ArrayList<String>();
    private static final List<String> spinnerCompanyName = new ArrayList<String>();
    private apiWeek52_GetOfficeList mOfficeList;
    private static final List<String> spinnerOfficeCode = new ArrayList<String>();
    private static final List<String> spinnerOfficeName = new ArrayList<String>();

    private EditText editUserJoinPhoneNumber, editUserID, editUserPasswd, editUserPasswdConfirm, editUserJoinName;
    private Button btnUserJoin, btnUserJoinDupChkID, btnUserJoinDupChkPhone;
    private Spinner spinnerUserJoinCompany, spinnerUserJoinOffice;
    /**
     * Holds "U" (ID) or "P" (phone). It is set before each OnCheckDupTask runs and read again in
     * that task's onPostExecute to decide which controls to unlock.
     */
    private String mCheckDupFlag;

    /**
     * Static reference to this activity, used by the tasks and toasts for their Context.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week52_activity_new_user);

        UserJoinActivity.context = this;

        // A new activity instance starts with mItem as null, so this branch runs in each onCreate.
        // The fresh UserInfoItem is then replaced by the item from getUserInfoItemPref.
        if(ObjectUtils.isEmpty(this.mItem)) {
            this.mItem = new UserInfoItem();
            this.mItem = ObjectUtils.getUserInfoItemPref(UserJoinActivity.context);

        }

        this.editUserJoinPhoneNumber = findViewById(R.id.editUserJoinPhoneNumber);
        this.editUserJoinPhoneNumber.requestFocus();
        this.editUserID = findViewById(R.id.editUserID);
        this.editUserPasswd = findViewById(R.id.editUserPasswd);
        this.editUserPasswdConfirm = findViewById(R.id.editUserPasswdConfirm);
        this.editUserJoinName = findViewById(R.id.editUserJoinName);
        this.spinnerUserJoinCompany = findViewById(R.id.spinnerCompany);
        this.spinnerUserJoinOffice = findViewById(R.id.spinnerOffice);

        this.spinnerUserJoinCompany.setOnItemSelectedListener(this);
        this.spinnerUserJoinOffice.setOnItemSelectedListener(this);

        this.btnUserJoin = findViewById(R.id.btnUserJoin);
        this.btnUserJoin.setOnClickListener(view -> {
            if(validationCheck()) {
                mItem.setUserID(editUserID.getText().toString());
                mItem.setUserPasswd(editUserPasswd.getText().toString());
                mItem.setUserName(editUserJoinName.getText().toString());
                mItem.setUserHP(editUserJoinPhoneNumber.getText().toString());
                mItem.setDeviceType("11001");

                // The values go as one positional array to apiWeek52_NewUser: ID, password,
                // company, office, name, device type, "00000", phone, app version, Android
                // version, UUID. Reordering them changes what each slot carries.
                new OnJoinUserTask().execute(
                    this.mItem.getUserID(),
                    this.mItem.getUserPasswd(),
                    this.mItem.getCompanyID(),
                    this.mItem.getOfficeCode(),
                    this.mItem.getUserName(),
                    this.mItem.getDeviceType(),
                    "00000",
                    this.mItem.getUserHP(),
                        this.mItem.getAppVersion(),
                        this.mItem.getAndroidVersion(),
                        this.mItem.getUUID());
            }
        });

        this.btnUserJoinDupChkID = findViewById(R.id.btnUserJoinDupChkID);
        this.btnUserJoinDupChkID.setOnClickListener(view -> {
            // Only an exactly empty string is rejected here. A value of spaces still goes on to
            // the duplicate check.
            if(editUserID.getText().toString().equals("")) {
                Toast.makeText(UserJoinActivity.context, getString(R.string.userjoinactivity_str1), Toast.LENGTH_SHORT).show();
                editUserID.requestFocus();
            } else {
                mCheckDupFlag = "U";
                new OnCheckDupTask().execute(mCheckDupFlag, editUserID.getText().toString());
            }
        });

        this.btnUserJoinDupChkPhone = findViewById(R.id.btnUserJoinDupChkPhone);
        this.btnUserJoinDupChkPhone.setOnClickListener(view -> {
            if(editUserJoinPhoneNumber.getText().toString().equals("")) {
                Toast.makeText(UserJoinActivity.context, getString(R.string.userjoinactivity_str2), Toast.LENGTH_SHORT).show();
                editUserJoinPhoneNumber.requestFocus();
            } else {
                mCheckDupFlag = "P";
                new OnCheckDupTask().execute(mCheckDupFlag, editUserJoinPhoneNumber.getText().toString());
            }
        });

        // Initial lock: the ID field, its check button, the remaining fields and the join button
        // all stay unusable until the duplicate checks pass.
        setEnableButtonUI(false);
        setEnableUserUI(false);

        // Starts the load chain. When the company list finishes, its onPostExecute starts the
        // office list load.
        new OnCompanyListTask().execute();
    }

    /**
     * Checks run in a fixed order: passwords match, a company other than the placeholder is
     * chosen, an office other than the placeholder is chosen, and the name is not empty. Only the
     * first failure shows a toast. For example, passwords "ab" and "ac" show str3 and return false
     * without checking the rest. The ID and phone are not re-checked here.
     */
    private boolean validationCheck() {
        boolean validation = false;
        if(!editUserPasswd.getText().toString().equals(editUserPasswdConfirm.getText().toString())) {
            Toast.makeText(UserJoinActivity.context, getString(R.string.userjoinactivity_str3), Toast.LENGTH_SHORT).show();
        } else {
            if(ObjectUtils.isEmpty(mItem.getCompanyID()) || mItem.getCompanyID().equals("00000")) {
                Toast.makeText(UserJoinActivity.context, getString(R.string.userjoinactivity_str4), Toast.LENGTH_SHORT).show();
            } else {
                if(ObjectUtils.isEmpty(mItem.getOfficeCode()) || mItem.getOfficeCode().equals("00000")) {
                    Toast.makeText(UserJoinActivity.context, getString(R.string.userjoinactivity_str5), Toast.LENGTH_SHORT).show();
                } else {
                    if(editUserJoinName.getText().toString().equals("")) {
                        Toast.makeText(UserJoinActivity.context, getString(R.string.userjoinactivity_str6), Toast.LENGTH_SHORT).show();
                    } else {
                        validation = true;
                    }
                }
            }
        }
        return validation;
    }

    public class OnJoinUserTask extends ThreadTask<String, Boolean> {
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... parameter) {
            // The returned flag only reports whether the HTTP request succeeded. The server's
            // verdict is read later from parserJSON on the main thread.
            mJoinUser = new apiWeek52_NewUser(UserJoinActivity.context, parameter);
            return mJoinUser.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed request, or a result code other than OK or NOK, ends with no message to the
            // user.
            if(result) {
                mJoinUser.parserJSON();
                if(mJoinUser.getResultCode().equals("OK")) {
                    // The item is saved before LoginActivity starts. Calling finish removes this
                    // screen, so Back does not return to the form.
                    ObjectUtils.setUserInfoItemPref(UserJoinActivity.context, mItem);
                    Intent intent = new Intent(UserJoinActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if(mJoinUser.getResultCode().equals("NOK")) {
                    Toast.makeText(UserJoinActivity.context, mJoinUser.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //폰번호 or ID 중복 확인
    public class OnCheckDupTask extends ThreadTask<String, Boolean> {
        protected void onPreExecute() {}
        @Override
        protected Boolean doInBackground(String... parameter) {
            mCheckDupUser = new apiWeek52_CheckDupUser(UserJoinActivity.context, parameter);
            return mCheckDupUser.httpRequest();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                mCheckDupUser.parserJSON();
                if(mCheckDupUser.getResultCode().equals("OK")) {
                    Toast.makeText(UserJoinActivity.context, mCheckDupUser.getResultReason(), Toast.LENGTH_LONG).show();
                    // A phone check that passes unlocks only the ID step, and an ID check that
                    // passes unlocks the password, name, spinners and join button. This keeps the
                    // two checks in order.
                    if(mCheckDupFlag.equals("P")) {
                        setEnableButtonUI(true);
                        editUserID.requestFocus();
                    } else {
                        setEnableUserUI(true);
                        editUserPasswd.requestFocus();
                    }
                } else if(mCheckDupUser.getResultCode().equals("NOK")) {
                    Toast.makeText(UserJoinActivity.context, mCheckDupUser.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The button stays enabled but not clickable, and alpha 0.3 shows that it is locked.
     */
    private void setEnableButtonUI(boolean onOff) {
        this.editUserID.setEnabled(onOff);
        this.btnUserJoinDupChkID.setClickable(onOff);
        this.btnUserJoinDupChkID.setAlpha(onOff ? 1.0f : 0.3f);
    }

    private void setEnableUserUI(boolean onOff) {
        this.editUserPasswd.setEnabled(onOff);
        this.editUserPasswdConfirm.setEnabled(onOff);
        this.editUserJoinName.setEnabled(onOff);
        this.spinnerUserJoinCompany.setEnabled(onOff);
        this.spinnerUserJoinOffice.setEnabled(onOff);
        this.btnUserJoin.setClickable(onOff);
        this.btnUserJoin.setAlpha(onOff ? 1.0f : 0.3f);
    }

    //사업장 리스트
    public class OnCompanyListTask extends ThreadTask<String, Boolean> {
        protected void onPreExecute() {}
        @Override
        protected Boolean doInBackground(String... parameter) {
            mCompanyList = new apiWeek52_GetCompanyList(UserJoinActivity.context, parameter);
            return mCompanyList.httpRequest();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Both lists are rebuilt on each load, and the placeholder is added before the result
            // is checked. If the request fails or returns NOK, the spinner still holds that one
            // entry.
            spinnerCompanyID.clear();
            spinnerCompanyName.clear();
            spinnerCompanyID.add("00000");
            spinnerCompanyName.add("사업장을 선택하세요");
            if(result) {
                mCompanyList.parserJSON();
                if(mCompanyList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> aryItem = mCompanyList.getListItem();
                    for(int i = 0; i < aryItem.size(); i++) {
                        // If an entry lacks CODE_ID or CODE_NM, requireNonNull throws a
                        // NullPointerException on the main thread.
                        spinnerCompanyID.add(Objects.requireNonNull(aryItem.get(i).get("CODE_ID")).toString());
                        spinnerCompanyName.add(Objects.requireNonNull(aryItem.get(i).get("CODE_NM")).toString());
                    }
                } else if(mCompanyList.getResultCode().equals("NOK")) {
                }
            }
            ArrayAdapter<String> adapterCompany = new ArrayAdapter<String>(UserJoinActivity.context, android.R.layout.simple_spinner_item, spinnerCompanyName);
            adapterCompany.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUserJoinCompany.setAdapter(adapterCompany);
            // Requests offices for the company currently in mItem, which may still be the stored
            // company or the placeholder.
            new OnOfficeListTask().execute(mItem.getCompanyID());
        }
    }

    //근무지 리스트
    public class OnOfficeListTask extends ThreadTask<String, Boolean> {
        protected void onPreExecute() {}
        @Override
        protected Boolean doInBackground(String... parameter) {
            mOfficeList = new apiWeek52_GetOfficeList(UserJoinActivity.context, parameter);
            return mOfficeList.httpRequest();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Same rebuild as the company list. Any previous company's offices are dropped, and
            // the placeholder takes index 0.
            spinnerOfficeCode.clear();
            spinnerOfficeName.clear();
            spinnerOfficeCode.add("00000");
            spinnerOfficeName.add("근무지를 선택하세요");
            if (result) {
                mOfficeList.parserJSON();
                if (mOfficeList.getResultCode().equals("OK")) {
                    Log.w("getIMEI", "getCompanyList Ok ");
                    List<Map<String, Object>> aryItem = mOfficeList.getListItem();
                    for (int i = 0; i < aryItem.size(); i++) {
                        spinnerOfficeCode.add(Objects.requireNonNull(aryItem.get(i).get("CODE_ID")).toString());
                        spinnerOfficeName.add(Objects.requireNonNull(aryItem.get(i).get("CODE_NM")).toString());
                    }
                } else if (mOfficeList.getResultCode().equals("NOK")) {
                }
            }
            ArrayAdapter<String> adapterOffice = new ArrayAdapter<String>(UserJoinActivity.context, android.R.layout.simple_spinner_item, spinnerOfficeName);
            adapterOffice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUserJoinOffice.setAdapter(adapterOffice);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The activity listens to both spinners, so the view ID decides which pair of lists the
        // position indexes.
        switch (parent.getId()) {
            case R.id.spinnerCompany:
                this.mItem.setCompanyID(spinnerCompanyID.get(position));
                this.mItem.setCompanyName(spinnerCompanyName.get(position));
                Log.w("getIMEI", "getCompanyID = " + this.mItem.getCompanyID());
                // Choosing the placeholder does not reload offices, so the office spinner keeps
                // whatever it last showed.
                if(!ObjectUtils.isEmpty(this.mItem.getCompanyID()) && !this.mItem.getCompanyID().equals("00000")) {
                    new OnOfficeListTask().execute(this.mItem.getCompanyID());
                }
                break;
            case R.id.spinnerOffice:
                // The position is valid for spinnerOfficeCode because the adapter was built from
                // spinnerOfficeName, which has the same size.
                this.mItem.setOfficeCode(spinnerOfficeCode.get(position));
                this.mItem.setOfficeName(spinnerOfficeName.get(position));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The execute call stores the arguments, runs onPreExecute on the caller's thread and starts a
     * new Thread on this Runnable. The run method computes the result and posts a message, and the
     * handler then calls onPostExecute with that result on the main looper. Each call in this
     * activity uses a new instance.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        /**
         * The handler ignores this message code. Any message simply means the result is ready.
         */
        public final int WORK_DONE = 0;
        // Delivers the background result to onPostExecute on the main thread
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        T1[] mArgument;
        T2 mResult;

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... parameter);
        protected abstract void onPostExecute(T2 result);

        @SafeVarargs
        public final void execute(T1... arg) {
            mArgument = arg;
            onPreExecute();
            new Thread(this).start();
        }

        public void run() {
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
