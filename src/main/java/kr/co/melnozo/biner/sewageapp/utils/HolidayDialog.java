/*
 * Shows a dialog for one day's holiday entry, where the user picks a holiday type from a spinner,
 * edits a reason, and then registers, changes or deletes the request on the server. The
 * constructor fills the labels, sets which buttons show from two facts: whether the day is today
 * or later, and whether the item has an authorization ID or holiday code other than "-". It then
 * loads the spinner options in the background. Each server call runs in a ThreadTask subclass that
 * stores its request object in a field of the dialog and reads it back on the main thread. Every
 * task except the options load and the push message ends by dismissing the dialog, which makes the
 * adapter refresh its list.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.R;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserHolidayDetailAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserHolidayDetailItem;
import kr.co.melnozo.biner.sewageapp.api.apiCommonCodeList;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthHoliday;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_DeleteCommuteHist;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserDutyAuthDelete;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserDutyAuthUpdate;

public class HolidayDialog implements AdapterView.OnItemSelectedListener {

    private Dialog dialog;
    private Week52_UserHolidayDetailItem mHolidayDetailItem = null;
    private UserInfoItem userInfo = null;
    private TextView txtHolidayDT;
    private EditText editHolidayReason;
    private TextView txtAuthState;
    private Spinner spinnerHoliday;
    private Button btnOk;
    private Button btnCancel;
    private Button btnDelete;

    /**
     * Code of the chosen spinner entry; null until the options load or the listener runs, and ""
     * when the placeholder entry at position 0 is chosen.
     */
    private String selectedHolidayCode;

    /**
     * Static, so every HolidayDialog shares these two parallel lists; each successful options load
     * clears and refills them, and onItemSelected indexes into the code list with the spinner
     * position.
     */
    private static final List<String> spinnerHolidayCode = new ArrayList<>();
    private static final List<String> spinnerHolidayName = new ArrayList<>();
    private apiCommonCodeList mCommonCodeList;

    private apiWeek52_AuthHoliday mAuthHoliday;
    private apiWeek52_UserDutyAuthUpdate mUserDutyAuthUpdate;
    private apiWeek52_UserDutyAuthDelete mUserDutyAuthDelete;
    private apiWeek52_DeleteCommuteHist mDeleteCommuteHist;
    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage;

    private Context context;

    public HolidayDialog(Context context, Week52_UserHolidayDetailAdapter adapter, Week52_UserHolidayDetailItem mHolidayDetailItem) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog_outside_no_dismiss);
        dialog.setContentView(R.layout.popup_holiday);
        // Dismissal from any path (close button or the end of a server task) reloads the holiday
        // list through the adapter that opened this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.doRefreshHolidayList();
            }
        });

        this.mHolidayDetailItem = mHolidayDetailItem;

        // Loads the stored user info; its phone number goes into the register, delete-history and
        // push-message requests.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        txtHolidayDT = dialog.findViewById(R.id.txtHolidayDT);
        editHolidayReason = dialog.findViewById(R.id.editHolidayReason);
        txtAuthState = dialog.findViewById(R.id.txtAuthState);
        spinnerHoliday = dialog.findViewById(R.id.spinnerHoliday);
        spinnerHoliday.setOnItemSelectedListener(this);
        btnOk = dialog.findViewById(R.id.btnOk);
        btnCancel = dialog.findViewById(R.id.btnClose);
        btnDelete = dialog.findViewById(R.id.btnDelete);

        txtHolidayDT.setText(ObjectUtils.getDateFormat(this.mHolidayDetailItem.getWorkDT(false)) + " " + ObjectUtils.getWeekDayName(this.mHolidayDetailItem.getWeekDay()));
        // The label stays blank when the item's auth holiday code is "-", otherwise it shows the
        // pending-approval text.
        txtAuthState.setText(this.mHolidayDetailItem.getAuthHolidayCode().equals("-") ? "" : "승인대기");
        // An empty stored reason is replaced by a default request sentence so the field is never
        // blank.
        editHolidayReason.setText(this.mHolidayDetailItem.getAuthHolidayDesc().equals("") ? "휴가를 신청 합니다." : this.mHolidayDetailItem.getAuthHolidayDesc());

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // Repeats the branching used to set the OK button's label and visibility. The date check
        // runs again at click time, so a dialog left open past midnight can take a different
        // branch than the one its label suggests.
        btnOk.setOnClickListener(v -> {

            // Catches both the placeholder entry ("") and the case where the options never loaded
            // (null).
            if (selectedHolidayCode == null || selectedHolidayCode.equals("")) {
                Toast.makeText(context, "휴가를 선택하세요", Toast.LENGTH_SHORT).show();
                return;
            }

            if (isEnableHoliday()) {
                if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                    // An existing authorization ID means a request already exists, so it is
                    // updated rather than a new one created; arguments are positional (auth ID,
                    // date, code, reason).
                    new OnUserDutyAuthUpdateTask().execute(this.mHolidayDetailItem.getAuthID(), this.mHolidayDetailItem.getWorkDT(false), selectedHolidayCode, editHolidayReason.getText().toString());
                } else if ((this.mHolidayDetailItem.getAuthID().equals("-")) && (this.mHolidayDetailItem.getHolidayCode().equals("-"))) {
                    // Only a future or current day with neither an authorization ID nor a holiday
                    // code may be newly registered; arguments are phone, date, code, reason and
                    // the item's ID.
                    new OnRegAuthHolidayTask().execute(userInfo.getUserHP(), this.mHolidayDetailItem.getWorkDT(false), selectedHolidayCode, editHolidayReason.getText().toString(), this.mHolidayDetailItem.getSwgID());
                } else {
                    Toast.makeText(context, "해당 일자는 이미 휴가로 설정되어 있습니다.\n삭제하고 다시 신청하기 바랍니다.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                    new OnUserDutyAuthUpdateTask().execute(this.mHolidayDetailItem.getAuthID(), this.mHolidayDetailItem.getWorkDT(false), selectedHolidayCode, editHolidayReason.getText().toString());
                } else {
                    Toast.makeText(context, "지난 날짜는 휴가 신청이 불가능 합니다.", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // OK button cases: today or later with an auth ID shows "변경" (update); today or later with
        // no auth ID and no holiday code shows "신청" (register); today or later with no auth ID but
        // a holiday code hides it; a past day shows "변경" only when an auth ID exists.
        if (isEnableHoliday()) {
            if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                btnOk.setText("변경");
                btnOk.setVisibility(View.VISIBLE);
            } else if ((this.mHolidayDetailItem.getAuthID().equals("-")) && (this.mHolidayDetailItem.getHolidayCode().equals("-"))) {
                btnOk.setText("신청");
                btnOk.setVisibility(View.VISIBLE);
            } else {
                btnOk.setVisibility(View.GONE);
            }
        } else {
            if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                btnOk.setText("변경");
                btnOk.setVisibility(View.VISIBLE);
            } else {
                btnOk.setVisibility(View.GONE);
            }
        }

        // With an auth ID the request is deleted. With no auth ID but a holiday code, a day of
        // today or later has its commute history deleted instead. Other cases only show a toast.
        btnDelete.setOnClickListener(v -> {

            if (isEnableHoliday()) {
                if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                    new OnUserDutyAuthDeleteTask().execute(this.mHolidayDetailItem.getAuthID());
                } else if ((this.mHolidayDetailItem.getAuthID().equals("-")) && (!this.mHolidayDetailItem.getHolidayCode().equals("-"))) {
                    new OnDeleteCommuteHistTask().execute(this.mHolidayDetailItem.getSwgID(), userInfo.getUserHP(), this.mHolidayDetailItem.getWorkDT(false));
                } else {
                    Toast.makeText(context, "해당 일자는 휴가로 설정되지 않아 삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                    new OnUserDutyAuthDeleteTask().execute(this.mHolidayDetailItem.getAuthID());
                } else {
                    Toast.makeText(context, "지난 날짜는 휴가 삭제가 불가능 합니다.", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Delete is hidden only when there is nothing to delete: today or later with both values
        // "-", or a past day with no auth ID.
        if (isEnableHoliday()) {
            if ((this.mHolidayDetailItem.getAuthID().equals("-")) && (this.mHolidayDetailItem.getHolidayCode().equals("-"))) {
                btnDelete.setVisibility(View.GONE);
            } else {
                btnDelete.setVisibility(View.VISIBLE);
            }
        } else {
            if (!this.mHolidayDetailItem.getAuthID().equals("-")) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }
        }

        // Spinner options load asynchronously, so until this task finishes the spinner is empty
        // and selectedHolidayCode stays null.
        new CommonCodeListTask().execute(this.mHolidayDetailItem.getCompanyID(), "22000");
    }

    // True when the holiday date is today or later (dates compared as yyyyMMdd numbers).
    private boolean isEnableHoliday() {

        // Both sides are eight-digit yyyyMMdd numbers, so a later day is always a larger integer
        // and a plain <= comparison orders them. A work date that is not all digits makes parseInt
        // throw NumberFormatException.
        String strCurrentDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(System.currentTimeMillis()));
        System.out.println("strCurrentDate ========> " + strCurrentDate);
        System.out.println("strHolidayDate ========> " + mHolidayDetailItem.getWorkDT(false));

        return (Integer.parseInt(strCurrentDate) <= Integer.parseInt(mHolidayDetailItem.getWorkDT(false)));

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the holiday spinner is registered with this listener; the position maps straight
        // into spinnerHolidayCode because the adapter is built from the parallel name list.
        switch (parent.getId()) {
            case R.id.spinnerHoliday:
                selectedHolidayCode = spinnerHolidayCode.get(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Fetches the holiday type list (company ID plus a fixed group code) and rebuilds the spinner.
     * On a failed request nothing changes: the lists keep their old contents and no adapter is
     * set.
     */
    public class CommonCodeListTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            mCommonCodeList = new apiCommonCodeList(context, params);
            return mCommonCodeList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                spinnerHolidayCode.clear();
                spinnerHolidayName.clear();

                // Parsing happens on the main thread after the HTTP call returns; only after it
                // are result code and list items readable.
                mCommonCodeList.parserJSON();

                if (mCommonCodeList.getResultCode().equals("OK")) {
                    // A placeholder with an empty code takes position 0, so every server entry
                    // sits one position later than its list index.
                    spinnerHolidayCode.add("");
                    spinnerHolidayName.add("선택안함");

                    List<Map<String, Object>> listItem = mCommonCodeList.getListItem();
                    int selectedPosition = 0;
                    for (int i = 0; i < listItem.size(); i++) {
                        // Preselects the item's current holiday type. A match at list index i is
                        // spinner position i+1 because of the placeholder; for example a match on
                        // the third entry (i = 2) selects position 3, and no match leaves position
                        // 0.
                        if (!mHolidayDetailItem.getSelectedHolidayCode().equals("-")) {
                            if (mHolidayDetailItem.getSelectedHolidayCode().equals(Objects.requireNonNull(listItem.get(i).get("CODE_ID")).toString()))
                                selectedPosition = (i + 1);
                        }
                        // A row missing CODE_ID or CODE_NM makes requireNonNull throw on the main
                        // thread.
                        spinnerHolidayCode.add(Objects.requireNonNull(listItem.get(i).get("CODE_ID")).toString());
                        spinnerHolidayName.add(Objects.requireNonNull(listItem.get(i).get("CODE_NM")).toString());
                    }

                    ArrayAdapter<String> spinnerListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerHolidayName);
                    spinnerListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerHoliday.setAdapter(spinnerListAdapter);
                    spinnerHoliday.setSelection(selectedPosition);
                    // Set directly so the field matches the preselection even if the selection
                    // listener has not yet fired.
                    selectedHolidayCode = spinnerHolidayCode.get(selectedPosition);
                } else if (mCommonCodeList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mCommonCodeList.getResultReason(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Sends the change of an existing request. Any outcome (OK, NOK or a failed request) ends with
     * a toast, except an unrecognised result code, and then the dialog is dismissed.
     */
    public class OnUserDutyAuthUpdateTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            mUserDutyAuthUpdate = new apiWeek52_UserDutyAuthUpdate(context, params);
            return mUserDutyAuthUpdate.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mUserDutyAuthUpdate.parserJSON();

                if (mUserDutyAuthUpdate.getResultCode().equals("OK")) {
                    Toast.makeText(context, mUserDutyAuthUpdate.getResultReason(), Toast.LENGTH_LONG).show();
                } else if (mUserDutyAuthUpdate.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserDutyAuthUpdate.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();

        }
    }

    /**
     * Deletes an existing authorization request by ID, with the same result handling and dismissal
     * as the update task.
     */
    public class OnUserDutyAuthDeleteTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            mUserDutyAuthDelete = new apiWeek52_UserDutyAuthDelete(context, params);
            return mUserDutyAuthDelete.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mUserDutyAuthDelete.parserJSON();

                if (mUserDutyAuthDelete.getResultCode().equals("OK")) {
                    Toast.makeText(context, mUserDutyAuthDelete.getResultReason(), Toast.LENGTH_LONG).show();
                } else if (mUserDutyAuthDelete.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserDutyAuthDelete.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();

        }
    }

    /**
     * Removes the day's commute history record (item ID, phone, date) for a day that has a holiday
     * code but no authorization request.
     */
    public class OnDeleteCommuteHistTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            mDeleteCommuteHist = new apiWeek52_DeleteCommuteHist(context, params);
            return mDeleteCommuteHist.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mDeleteCommuteHist.parserJSON();

                if (mDeleteCommuteHist.getResultCode().equals("OK")) {
                    Toast.makeText(context, mDeleteCommuteHist.getResultReason(), Toast.LENGTH_LONG).show();
                } else if (mDeleteCommuteHist.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mDeleteCommuteHist.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();

        }
    }

    /**
     * Registers a new holiday request; only on an OK result does it start a push message task
     * carrying the user's phone number and the holiday screen title.
     */
    public class OnRegAuthHolidayTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            mAuthHoliday = new apiWeek52_AuthHoliday(context, params);
            return mAuthHoliday.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAuthHoliday.parserJSON();

                if (mAuthHoliday.getResultCode().equals("OK")) {
                    Toast.makeText(context, mAuthHoliday.getResultReason(), Toast.LENGTH_LONG).show();
                    new OnAuthReqPushMessageTask().execute(userInfo.getUserHP(), context.getString(R.string.frag_week52_user_holiday_title));
                } else if (mAuthHoliday.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mAuthHoliday.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // Dismisses right away without waiting for the push message task, which runs on its
            // own thread and reports nothing to the user.
            dialog.dismiss();

        }
    }

    /**
     * Sends the approval-request notification; the result is parsed, but neither the OK nor the
     * NOK branch acts on it.
     */
    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage(context, params);
            return mAuthReqPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAuthReqPushMessage.parserJSON();

                if (mAuthReqPushMessage.getResultCode().equals("OK")) {
                } else if (mAuthReqPushMessage.getResultCode().equals("NOK")) {
                }
            }

        }
    }

    /**
     * Minimal background runner: execute calls onPreExecute on the calling thread, then runs
     * doInBackground on a new Thread. The result is stored in mResult and handed to onPostExecute
     * on the main thread through a Handler message. Each execute call starts a separate thread,
     * and the code here creates a fresh task instance for every call.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;
        T1[] mArgument;
        T2 mResult;
        /**
         * Bound to the main looper so onPostExecute can touch views and show toasts regardless of
         * which thread called execute.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message inputMessage) {
                super.handleMessage(inputMessage);
                onPostExecute(mResult);
            }
        };

        @SuppressWarnings("unchecked")
        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // Sent only after mResult is assigned, so the handler always reads this run's result.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... args);

        protected abstract void onPostExecute(T2 result);

    }

}
