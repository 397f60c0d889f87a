/*
 * Lets a worker submit an approval request for one commute record: it reads the record from the
 * fragment arguments, shows its work date and editable start and end dates and times, and sends
 * the request to the server. Date pickers and number-picker dialogs edit the fields, and each edit
 * recomputes the duration label through setTimeHourMin. The save button validates the fields,
 * builds HHmm time strings and picks one of three request tasks by the authType argument. A
 * successful request starts a push-message task, and when that task finishes the screen returns to
 * the work list through onBack. All network calls run through ThreadTask, which does the request
 * on a new thread and hands the result back on the main looper.
 */
package kr.co.melnozo.biner.sewageapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthChangeCommute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthNightShiftCommute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthOvertimeCommute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

/**
 * Registers itself as the host activity's back-press listener while attached, so back goes to the
 * work list instead of the activity's default handling.
 */
public class Week52_AuthCommuteDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {


    /**
     * Only the date and time fields the user can edit get click listeners; editWorkDT is disabled
     * and just displays the work date with its weekday name.
     */
    private EditText editWorkDT
            , editWorkStartDT, editWorkStartTimeHour, editWorkStartTimeMin
            , editWorkEndDT, editWorkEndTimeHour, editWorkEndTimeMin
            , editAuthReqReason
            ;
    private TextView txtTimeHourMin
            , txtWorkStartTime, txtWorkEndTime
            ;
    private Button btnAuthSave;

    /**
     * Filled from the fragment arguments in doSetting. mStartDT and mEndDT hold yyyyMMdd strings
     * that the date pickers replace, and mStartTime and mEndTime are rebuilt as HHmm from the edit
     * fields when saving.
     */
    private String mCommuteID, mAuthType
            , mWeekDayName, mWorkTypeName, mWorkStateName, mHolidayName, mHolidayCode
            , mWorkState, mWorkDate, mStartDT, mStartTime, mEndDT, mEndTime
            ;

    /**
     * Static and set from getActivity() in onCreateView; the pickers, dialogs and every ThreadTask
     * subclass use it to build views, toasts and API objects.
     */
    private static Context context;
    /**
     * Loaded from stored preferences the first time the view is created; its phone value is the
     * first parameter of every request.
     */
    private UserInfoItem userInfo = null;

    /**
     * Each task creates a fresh API object in doInBackground on the worker thread, then reads its
     * parsed result in onPostExecute on the main thread through the same field.
     */
    private apiWeek52_AuthOvertimeCommute mAuthOvertimeCommute;
    private apiWeek52_AuthNightShiftCommute mAuthNightShiftCommute;
    private apiWeek52_AuthChangeCommute mAuthChangeCommute;

    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage;

    /**
     * Called by MenuActivity on back press and also at the end of the push-message task. The
     * listener is cleared first so this detached fragment no longer receives back events, then the
     * list fragment replaces this one in the content container.
     */
    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        MenuActivity activity = (MenuActivity)getActivity();
        if (activity != null) activity.setOnBackPressedListener (null);

        Week52_UserWorkListFragment fragment = new Week52_UserWorkListFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout, fragment).commit();
    }

    /**
     * The cast requires the host activity to be a MenuActivity; any other host throws
     * ClassCastException on attach.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        Log.e("Other", "onAttach()"); ((MenuActivity)context).setOnBackPressedListener (Week52_AuthCommuteDetailViewFragment.this);

    }

    public Week52_AuthCommuteDetailViewFragment() {
        // Required empty public constructor
    }

    /**
     * Wires every listener before doSetting fills the fields, so the first duration shown already
     * uses the argument values.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_week52_auth_commute_detailview, container, false);
        context = getActivity();

        // Shows the keyboard on entry and pans the window instead of resizing it, so the focused
        // field stays visible.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Taken once when the view is created, so every date picker opens on the current date
        // rather than on the date already in the field.
        Calendar calendar = Calendar.getInstance();

        // Reads user info from preferences only when none is held yet, so a recreated view reuses
        // the item already loaded.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref (context);
        }

        editWorkDT = view.findViewById(R.id.editAuthWorkDT);
        editWorkDT.setEnabled (false);

        txtWorkStartTime   = view.findViewById (R.id.txtWorkStartTime);
        txtWorkEndTime     = view.findViewById (R.id.txtWorkEndTime);

        txtTimeHourMin = view.findViewById(R.id.txtTimeHourMin);

        //-- 근무 일자
        editWorkStartDT     = view.findViewById (R.id.editWorkStartDT);
        editWorkStartDT.setOnClickListener(v -> {
            // DatePickerDialog reports a zero-based month, hence month + 1: for example month 2
            // with day 5 is shown as yyyy-03-05 and stored in mStartDT as yyyy0305.
            DatePickerDialog picker = new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
                editWorkStartDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));

                mStartDT = String.format(Locale.KOREA, "%04d%02d%02d", year, (month + 1), dayOfMonth);

                // Recomputes the duration label right away so it always matches the newly chosen
                // start date.
                setTimeHourMin();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            picker.show();
        });

        //-- 근무 ( 시작 ) 시간
        editWorkStartTimeHour   = view.findViewById(R.id.editWorkStartTimeHour);
        // Opens a 0 to 23 wheel in an AlertDialog; the wheel starts at the current field value,
        // and only OK writes a new value back.
        editWorkStartTimeHour.setOnClickListener (v -> {
            NumberPicker picker = new NumberPicker (context);
            picker.setMinValue(0);
            picker.setMaxValue(23);
            // The field text is the two-digit string set by doSetting or an earlier OK, for
            // example "09", which parses to 9.
            picker.setValue (Integer.parseInt (editWorkStartTimeHour.getText().toString()));
            FrameLayout layout = new FrameLayout (context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new android.app.AlertDialog.Builder(context)
                    .setView (layout)
                    .setMessage(getString(R.string.authcommutedetailviewfragment_str1))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        // Zero-padding keeps the field two digits wide, so 7 becomes "07" and the
                        // HHmm strings built when saving stay four characters long.
                        editWorkStartTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));

                        setTimeHourMin();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                        // Dismiss the dialog
                    })
                    .show();
        });

        // Same dialog pattern as the hour field, with a 0 to 59 range for minutes.
        editWorkStartTimeMin    = view.findViewById(R.id.editWorkStartTimeMin);
        editWorkStartTimeMin.setOnClickListener (v -> {
            NumberPicker picker = new NumberPicker (context);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            picker.setValue (Integer.parseInt (editWorkStartTimeMin.getText().toString()));
            FrameLayout layout = new FrameLayout (context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new android.app.AlertDialog.Builder(context)
                    .setView (layout)
                    .setMessage(getString(R.string.authcommutedetailviewfragment_str2))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editWorkStartTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));

                        setTimeHourMin();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                        // Dismiss the dialog
                    })
                    .show();
        });

        //-- 종료 일자
        editWorkEndDT    = view.findViewById (R.id.editWorkEndDT);
        // Mirrors the start-date picker but writes mEndDT, which setTimeHourMin and the
        // night-shift request use as the end date.
        editWorkEndDT.setOnClickListener(v -> {
            DatePickerDialog picker = new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
                editWorkEndDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));

                mEndDT = String.format(Locale.KOREA, "%04d%02d%02d", year, (month + 1), dayOfMonth);

                setTimeHourMin();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            picker.show();
        });

        //-- 근무 ( 종료 ) 시간
        editWorkEndTimeHour  = view.findViewById (R.id.editWorkEndTimeHour);
        // End-hour wheel, same range and padding as the start hour; OK also refreshes the
        // duration.
        editWorkEndTimeHour.setOnClickListener (v -> {
            NumberPicker picker = new NumberPicker (context);
            picker.setMinValue(0);
            picker.setMaxValue(23);
            picker.setValue (Integer.parseInt (editWorkEndTimeHour.getText().toString()));
            FrameLayout layout = new FrameLayout (context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new android.app.AlertDialog.Builder(context)
                    .setView (layout)
                    .setMessage(getString(R.string.authcommutedetailviewfragment_str3))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editWorkEndTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));

                        setTimeHourMin();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                        // Dismiss the dialog
                    })
                    .show();
        });

        editWorkEndTimeMin   = view.findViewById (R.id.editWorkEndTimeMin);
        editWorkEndTimeMin.setOnClickListener (v -> {
            NumberPicker picker = new NumberPicker (context);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            picker.setValue (Integer.parseInt (editWorkEndTimeMin.getText().toString()));
            FrameLayout layout = new FrameLayout (context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new android.app.AlertDialog.Builder(context)
                    .setView (layout)
                    .setMessage(getString(R.string.authcommutedetailviewfragment_str4))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editWorkEndTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));

                        setTimeHourMin();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                        // Dismiss the dialog
                    })
                    .show();
        });

        //-- 승인요청사유
        editAuthReqReason   = view.findViewById (R.id.editAuthReqReason);

        //-- Save Button
        btnAuthSave     =view.findViewById(R.id.btnAuthSave);
        // Nothing is sent unless validationCheck passes. The auth type then decides which task
        // runs and which parameters it gets, and an auth type other than the four codes checked
        // here sends nothing.
        btnAuthSave.setOnClickListener (v -> {
            if (validationCheck()) {
                // Concatenates the two-digit fields into HHmm, for example "09" and "30" give
                // "0930".
                mStartTime = editWorkStartTimeHour.getText().toString()+editWorkStartTimeMin.getText().toString();
                mEndTime   = editWorkEndTimeHour.getText().toString()+editWorkEndTimeMin.getText().toString();

                // Codes 26001 and 26002 both use the change-commute task and differ only in the
                // third parameter, "P" or "W".
                if (mAuthType.equals("26001")) {
                    new OnAuthChangeCommuteTask().execute (userInfo.getUserHP(), mWorkDate, "P", mStartTime, mEndTime, editAuthReqReason.getText().toString(), mCommuteID);
                } else if (mAuthType.equals("26002")) {
                    new OnAuthChangeCommuteTask().execute (userInfo.getUserHP(), mWorkDate, "W", mStartTime, mEndTime, editAuthReqReason.getText().toString(), mCommuteID);
                } else if (mAuthType.equals("26004")) {
                    // The overtime request carries only the work date and the two times, not the
                    // start and end dates.
                    new OnAuthOvertimeCommuteTask().execute (userInfo.getUserHP(), mWorkDate, mStartTime, mEndTime, editAuthReqReason.getText().toString(), mCommuteID);
                } else if (mAuthType.equals("26009")) {
                    // Only the night-shift request sends mStartDT and mEndDT, so a start date and
                    // an end date on different days reach the server here.
                    new OnAuthNightShiftCommuteTask().execute (userInfo.getUserHP(), mWorkDate, mStartDT, mStartTime, mEndDT, mEndTime, editAuthReqReason.getText().toString(), mCommuteID);
                }
            }
        });

        //-- 기본 정보 세팅
        doSetting();

        return view;
    }

    /**
     * Checks the fields in a fixed order and shows a dialog only for the first empty one, so each
     * tap reports at most one missing field; returns true only when all six have text.
     */
    private boolean validationCheck() {
        boolean rtnResult = false;

        // The work-date field is disabled, so it is empty only when doSetting wrote nothing into
        // it.
        if (editWorkDT.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_duty_auth_req_title, R.string.authcommutedetailviewfragment_str5).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (editWorkStartTimeHour.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_duty_auth_req_title, R.string.authcommutedetailviewfragment_str1).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (editWorkStartTimeMin.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_duty_auth_req_title, R.string.authcommutedetailviewfragment_str2).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (editWorkEndTimeHour.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_duty_auth_req_title, R.string.authcommutedetailviewfragment_str3).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (editWorkEndTimeMin.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_duty_auth_req_title, R.string.authcommutedetailviewfragment_str4).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (editAuthReqReason.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_duty_auth_req_title, R.string.authcommutedetailviewfragment_str6).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else {
            rtnResult = true;
        }

        return rtnResult;
    }

    /**
     * Requires fragment arguments holding every key read below; the date values must be yyyyMMdd
     * or "-", and the time values HHmm or "-".
     */
    private void doSetting() {
        mAuthType = getArguments().getString("authType");
        mCommuteID = getArguments().getString("commuteID");
        mWeekDayName = getArguments().getString("weekDayName");
        mWorkTypeName = getArguments().getString("workTypeName");
        mWorkStateName = getArguments().getString("workStateName");
        mHolidayName = getArguments().getString("holidayName");
        mHolidayCode = getArguments().getString("holidayCode");
        mWorkState = getArguments().getString("workState");
        mWorkDate = getArguments().getString("workDate");
        mStartDT = getArguments().getString("startDT");
        mStartTime = getArguments().getString("startTime");
        mEndDT = getArguments().getString("endDT");
        mEndTime = getArguments().getString("endTime");

        // A "-" start or end date falls back to the work date, so the pickers and the duration
        // calculation always have a date string.
        if (mStartDT.equals("-")) mStartDT = mWorkDate;
        if (mEndDT.equals("-")) mEndDT = mWorkDate;

        // A "-" time becomes "0000"; the substring calls below need at least four characters.
        if (mStartTime.equals("-")) mStartTime = "0000";
        if (mEndTime.equals("-")) mEndTime = "0000";

        editWorkDT.setText(ObjectUtils.getDateFormat(mWorkDate) + " " + mWeekDayName);

        editWorkStartDT.setText(ObjectUtils.getDateFormat(mStartDT));
        // Splits HHmm into the hour and minute fields, for example "1830" gives "18" and "30".
        editWorkStartTimeHour.setText(mStartTime.substring(0, 2));
        editWorkStartTimeMin.setText(mStartTime.substring(2, 4));

        editWorkEndDT.setText(ObjectUtils.getDateFormat(mEndDT));
        editWorkEndTimeHour.setText(mEndTime.substring(0, 2));
        editWorkEndTimeMin.setText(mEndTime.substring(2, 4));

        // Labels and the default reason text are set for the four known auth types only; any other
        // type keeps the layout's own text.
        if (mAuthType.equals("26001")) {
            txtWorkStartTime.setText(getString(R.string.authcommutedetailviewfragment_str7));
            txtWorkEndTime.setText(getString(R.string.authcommutedetailviewfragment_str8));
            editAuthReqReason.setText(getString(R.string.authcommutedetailviewfragment_str9));
        } else if (mAuthType.equals("26002")) {
            txtWorkStartTime.setText(getString(R.string.authcommutedetailviewfragment_str10));
            txtWorkEndTime.setText(getString(R.string.authcommutedetailviewfragment_str11));
            editAuthReqReason.setText(getString(R.string.authcommutedetailviewfragment_str12));
        } else if (mAuthType.equals("26004")) {
            txtWorkStartTime.setText(getString(R.string.authcommutedetailviewfragment_str13));
            txtWorkEndTime.setText(getString(R.string.authcommutedetailviewfragment_str14));
            editAuthReqReason.setText(getString(R.string.authcommutedetailviewfragment_str15));
        } else if (mAuthType.equals("26009")) {
            txtWorkStartTime.setText(getString(R.string.authcommutedetailviewfragment_str16));
            txtWorkEndTime.setText(getString(R.string.authcommutedetailviewfragment_str17));
            editAuthReqReason.setText(getString(R.string.authcommutedetailviewfragment_str18));
        }

        setTimeHourMin();
    }

    /**
     * Uses the current text of the four time fields, not mStartTime or mEndTime, so a change made
     * in a picker shows here before saving.
     */
    private void setTimeHourMin() {
        txtTimeHourMin.setText(ObjectUtils.getDateTimeDiff(mStartDT, editWorkStartTimeHour.getText().toString()+editWorkStartTimeMin.getText().toString(), mEndDT, editWorkEndTimeHour.getText().toString()+editWorkEndTimeMin.getText().toString()));
    }


    /**
     * Sends the overtime request; on a server "OK" it shows the server's reason and starts the
     * push-message task, while on "NOK" it only shows the reason.
     */
    public class OnAuthOvertimeCommuteTask extends ThreadTask<String, Boolean> {

        public OnAuthOvertimeCommuteTask () { super(); }
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... params) {
            // The parameter order set by the save button (phone, work date, start time, end time,
            // reason, commute ID) passes unchanged to the API object.
            mAuthOvertimeCommute = new apiWeek52_AuthOvertimeCommute (context, params);
            return mAuthOvertimeCommute.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result from httpRequest skips parsing, so no toast appears and the screen
            // stays open.
            if (result) {
                mAuthOvertimeCommute.parserJSON();

                // A result code other than "OK" or "NOK" produces no feedback at all.
                if (mAuthOvertimeCommute.getResultCode().equals("OK")) {
                    Toast.makeText (context, mAuthOvertimeCommute.getResultReason(), Toast.LENGTH_LONG).show();
                    // The activity's context, so the approver is told even after the user has left.
                    new OnAuthReqPushMessageTask().execute (userInfo.getUserHP(), context.getString(R.string.frag_duty_auth_req_title));
                } else if (mAuthOvertimeCommute.getResultCode().equals("NOK")) {
                    Toast.makeText (context, mAuthOvertimeCommute.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same flow as the overtime task, but posts the night-shift request with the start and end
     * dates included.
     */
    public class OnAuthNightShiftCommuteTask extends ThreadTask<String, Boolean> {

        public OnAuthNightShiftCommuteTask () { super(); }
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... params) {
            // Parameters: phone, work date, start date, start time, end date, end time, reason,
            // commute ID.
            mAuthNightShiftCommute = new apiWeek52_AuthNightShiftCommute (context, params);
            return mAuthNightShiftCommute.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAuthNightShiftCommute.parserJSON();

                if (mAuthNightShiftCommute.getResultCode().equals("OK")) {
                    Toast.makeText (context, mAuthNightShiftCommute.getResultReason(), Toast.LENGTH_LONG).show();
                    // The activity's context, so the approver is told even after the user has left.
                    new OnAuthReqPushMessageTask().execute (userInfo.getUserHP(), context.getString(R.string.frag_duty_auth_req_title));
                } else if (mAuthNightShiftCommute.getResultCode().equals("NOK")) {
                    Toast.makeText (context, mAuthNightShiftCommute.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same flow as the overtime task for the change-commute request; the third parameter is the
     * "P" or "W" marker chosen from the auth type.
     */
    public class OnAuthChangeCommuteTask extends ThreadTask<String, Boolean> {

        public OnAuthChangeCommuteTask () { super(); }
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... params) {
            mAuthChangeCommute = new apiWeek52_AuthChangeCommute (context, params);
            return mAuthChangeCommute.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAuthChangeCommute.parserJSON();

                if (mAuthChangeCommute.getResultCode().equals("OK")) {
                    Toast.makeText (context, mAuthChangeCommute.getResultReason(), Toast.LENGTH_LONG).show();
                    // The activity's context, so the approver is told even after the user has left.
                    new OnAuthReqPushMessageTask().execute (userInfo.getUserHP(), context.getString(R.string.frag_duty_auth_req_title));
                } else if (mAuthChangeCommute.getResultCode().equals("NOK")) {
                    Toast.makeText (context, mAuthChangeCommute.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs only after a successful approval request; sends the phone and a title string, and its
     * completion takes the user back to the work list.
     */
    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean> {

        public OnAuthReqPushMessageTask () { super(); }
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... params) {
            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage (context, params);
            return mAuthReqPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result can arrive after the fragment is detached; returning here stops onBack
            // from touching a fragment that is no longer added.
            if (!isAdded()) return;
            if (result) {
                mAuthReqPushMessage.parserJSON();

                // Both result codes are handled the same way: either one falls through to onBack.
                if (mAuthReqPushMessage.getResultCode().equals("OK")) {
                } else if (mAuthReqPushMessage.getResultCode().equals("NOK")) {
                }

                // Returns to the list only when the HTTP call itself succeeded; a failed push
                // request leaves the user on this screen.
                onBack();
            }
        }
    }

    /**
     * A small replacement for AsyncTask: execute runs on the caller's thread, doInBackground on a
     * new thread, and onPostExecute on the main thread after the worker posts a message.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable{
        /**
         * The message code sent when the background work finishes; the handler ignores the code
         * and always delivers mResult.
         */
        public final int WORK_DONE = 0;
        Handler mResultHandler;
        T1 mArgument[];
        T2 mResult;

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... param);
        protected abstract void onPostExecute(T2 result);

        private ThreadTask() {
            // Bound to the main looper when the task is constructed, so onPostExecute runs on the
            // UI thread whatever thread called execute.
            mResultHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Reads the mResult that run stored just before it sent the message.
                    onPostExecute(mResult);
                }
            };
        }
        /**
         * Each call stores the arguments and starts a new thread; the arguments and result live in
         * fields, so one instance should be executed once.
         */
        @SafeVarargs
        public final void execute(T1... param){
            mArgument = param;
            // Runs synchronously before the thread starts; every subclass here leaves it empty.
            onPreExecute();
            Thread backThread= new Thread(this);
            backThread.start();
        }
        @Override
        public void run() {
            // Runs on the background thread; the result is kept in a field because the message
            // sent next carries no payload.
            mResult=doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
