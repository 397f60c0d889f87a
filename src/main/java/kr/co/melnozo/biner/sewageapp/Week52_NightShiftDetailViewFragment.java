/*
 * Screen for requesting a night shift: it loads the user's current work state, pre-fills start and
 * end dates and times, and submits a request followed by a push-message request. A one-second
 * ticker thread posts to a main-thread handler, which refreshes a countdown to the 20:00 request
 * deadline and sets nightShiftTimeFlag, which the save check reads. Network calls run through
 * ThreadTask: the request runs on a new thread and the result is handed back to the main looper.
 * The work-state lookup fills mWorkDT, mWorkStateCode and mDutyGubun through doUISetting, and
 * saving is refused until those are filled.
 */
package kr.co.melnozo.biner.sewageapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthNightShiftCommute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkState;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

public class Week52_NightShiftDetailViewFragment extends Fragment {
    private EditText editNightShiftStartDT;
    private EditText editNightShiftEndDT;
    private EditText editNightShiftStartTimeHour;
    private EditText editNightShiftStartTimeMin;
    private EditText editNightShiftEndTimeHour;
    private EditText editNightShiftEndTimeMin;
    private EditText editAuthReqReason;
    private TextView txtNightShiftTimeAlarm;
    private Button btnAuthSave;
    private UserInfoItem userInfo = null;
    private apiWeek52_AuthNightShiftCommute mAuthNightShiftCommute;
    /**
     * Static, so it is shared by every instance of this fragment and holds whichever activity last
     * created a view.
     */
    private static Context context;
    private apiWeek52_UserWorkState mUserWorkState;
    private SharedPreferences userWorkStateInfo;
    private String mSwgID;
    private String mWorkDT;
    /**
     * State code from the UserWorkStateInfo preferences. It stays null until doUISetting runs, and
     * validationCheck treats empty as "not loaded yet".
     */
    private String mWorkStateCode;
    /**
     * Set by doUISetting to one of "-", "DUTY_IN" or "DUTY_OUT", depending on which of the stored
     * start and end times are "-".
     */
    private String mDutyGubun;
    /**
     * Held as yyyyMMdd with no separators. The edit field shows the same date as yyyy-MM-dd, and
     * this copy is what is sent and used in getWorkTimeDuration.
     */
    private String mNightShiftStartDT;
    private String mNightShiftEndDT;
    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage;
    /**
     * True only while the current hour is before 20, as last worked out by getTimeDifference. It
     * is refreshed each second by the ticker.
     */
    private boolean nightShiftTimeFlag = false;
    private final float enableAlpha = (float) 1.0;
    private final float disableAlpha = (float) 0.3;
    /**
     * Static run flag for DutyThread loops. It is shared by every instance, so one onStop ends the
     * ticker for all of them.
     */
    private static boolean timeThreadFlag = false;


    public Week52_NightShiftDetailViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_week52_main_nightshift, container, false);
        // Kept in the static field so the listeners, tasks and dialogs below can use it.
        context = getActivity();

        final Calendar c = Calendar.getInstance();
        // Loads the stored user profile only on the first view creation. The phone number from it
        // is sent with every request.
        if(ObjectUtils.isEmpty(userInfo)){
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        // Private preferences that hold the last work-state lookup. doUISetting reads them.
        userWorkStateInfo = context.getSharedPreferences("UserWorkStateInfo", Context.MODE_PRIVATE);

        //야간근무시작일자
        editNightShiftStartDT = v.findViewById(R.id.editNightShiftStartDT);
        // The picker opens on the date captured in c when the view was built, not on the date
        // already in the field.
        editNightShiftStartDT.setOnClickListener(clickedView -> new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            // DatePicker months are zero-based, so 1 is added. For example, month 0 and day 5
            // become "-01-05" here and "0105" in mNightShiftStartDT.
            editNightShiftStartDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            mNightShiftStartDT = String.format(Locale.KOREA, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show());


        //야간근무종료일자
        editNightShiftEndDT = v.findViewById(R.id.editNightShiftEndDT);
        editNightShiftEndDT.setOnClickListener(clickedView -> new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            editNightShiftEndDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            mNightShiftEndDT = String.format(Locale.KOREA, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show());

        //야간시작시간
        editNightShiftStartTimeHour = v.findViewById(R.id.editNightShiftStartTimeHour);
        // Each tap builds a new NumberPicker in a centred FrameLayout inside a dialog. Only OK
        // writes the value back, padded to two digits, so that hour plus minute always join into a
        // four-digit HHmm.
        editNightShiftStartTimeHour.setOnClickListener(clickedView -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(23);
            // The start hour is preset to 22. The other three pickers start at their minimum, 0.
            picker.setValue(22);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.nightshiftdetailviewfragment_str1))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> editNightShiftStartTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue()))).setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                    }).show();

        });



        //야간시작시간(분)
        editNightShiftStartTimeMin = v.findViewById(R.id.editNightShiftStartTimeMin);
        // The minute picker spans 0 to 59. Cancel leaves the field as it was.
        editNightShiftStartTimeMin.setOnClickListener(clickedView -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.nightshiftdetailviewfragment_str2))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> editNightShiftStartTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue()))).setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                    }).show();

        });


        //야간종료시간
        editNightShiftEndTimeHour = v.findViewById(R.id.editNightShiftEndTimeHour);
        editNightShiftEndTimeHour.setOnClickListener(clickedView -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(23);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.nightshiftdetailviewfragment_str3))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> editNightShiftEndTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue()))).setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                    }).show();

        });



        //야간종료시간(분)
        editNightShiftEndTimeMin = v.findViewById(R.id.editNightShiftEndTimeMin);
        editNightShiftEndTimeMin.setOnClickListener(clickedView -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.nightshiftdetailviewfragment_str4))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> editNightShiftEndTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue()))).setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                    }).show();

        });


        //야간근무시작알람
        txtNightShiftTimeAlarm  = v.findViewById(R.id.txtNightShiftTimeAlarm);

        //근무사유명
        editAuthReqReason = v.findViewById(R.id.editAuthReqReason);
        // The reason field is pre-filled with a default string, so the empty-reason check only
        // fails if the user clears it.
        editAuthReqReason.setText(getString(R.string.nightshiftdetailviewfragment_str5));

        //저장버튼
        btnAuthSave = v.findViewById(R.id.btnAuthSave);
        // Save order: validationCheck first, then a positive duration check, then the request. Any
        // failure shows a dialog and sends nothing.
        btnAuthSave.setOnClickListener(clickedView -> {

            if(validationCheck()){
                // Joins the hour and minute fields into HHmm. For example, "22" and "30" give
                // "2230".
                String startTime = editNightShiftStartTimeHour.getText().toString() + editNightShiftStartTimeMin.getText().toString();
                String endTime = editNightShiftEndTimeHour.getText().toString() + editNightShiftEndTimeMin.getText().toString();

                // A duration of zero or less covers an end that is not after the start, and a
                // failed parse. The request arguments below are positional: phone, work date,
                // start date, start time, end date, end time, reason, record id.
                if(getWorkTimeDuration(mNightShiftStartDT, startTime, mNightShiftEndDT, endTime) <= 0){
                    ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str11)
                            .show(requireActivity().getSupportFragmentManager(), "dialog");
                }else{
                    //야간근무신청
                    new OnAuthNightShiftCommuteTask().execute(
                            userInfo.getUserHP(),
                            mWorkDT,
                            mNightShiftStartDT,
                            startTime,
                            mNightShiftEndDT,
                            endTime,
                            editAuthReqReason.getText().toString(),
                            mSwgID);
                }
            }
        });

        // Fills the countdown label at once rather than waiting for the first tick.
        setNightShiftTimeAlarm();
        // This ticker loops only while timeThreadFlag is already true. onResume sets the flag and
        // starts its own ticker when the flag is false.
        new Thread(new DutyThread()).start();

        // Starts the work-state lookup. Until its result arrives, mWorkStateCode is empty and
        // validationCheck refuses to save.
        new UserWorkStateTask().execute(userInfo.getUserHP());


        return v;
    }

    /**
     * Bound to the main looper, so the label update runs on the UI thread. It ignores msg.what and
     * refreshes on every message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 서브 스레드로부터 전달된 메시지를 처리하는 부분
            setNightShiftTimeAlarm();

            super.handleMessage(msg);
        }
    };

    /**
     * Once a second, sends the main-thread handler a message that refreshes the countdown label
     * and nightShiftTimeFlag.
     */
    public class DutyThread implements Runnable {

        @Override
        public void run() {


            // The flag is checked once per pass, so after onStop clears it the loop ends within
            // about one sleep, roughly a second.
            while (timeThreadFlag) {                    //타이머 종료 처리를 위한 flag

                try {
                    Message msg = new Message();        //핸들러 메세지 설정
                    msg.what = 1;

                    handler.sendMessage(msg);           //핸들러를 이용해 메인 스레드에게 메세지 전달
                    // If the sleep is interrupted, the exception is printed and the loop goes on
                    // while the flag stays true.
                    Thread.sleep(1000);                 //1초간 슬립
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Runs on the main thread, both from the handler and directly from onCreateView and onResume.
     */
    private void setNightShiftTimeAlarm(){
        txtNightShiftTimeAlarm.setText(this.getTimeDifference());
    }


    /**
     * Builds the label text: an in-progress message, a countdown to 20:00 today, or a closed
     * message. It also sets nightShiftTimeFlag in the last two cases.
     */
    private String getTimeDifference(){
        String strTime = "";

        DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        DateFormat formatHour = new SimpleDateFormat("HH", Locale.KOREA);

        // The comparison below uses the device's default time zone through SimpleDateFormat.
        Date currentTime = new Date(System.currentTimeMillis()); // 현재 시간

        // Short-circuit: mWorkStateCode is only compared once mWorkDT is non-empty, which happens
        // after doUISetting. This early return leaves nightShiftTimeFlag unchanged.
        if(!ObjectUtils.isEmpty(mWorkDT) && mWorkStateCode.equals("25003")){
            return "야간근무 실행";
        }else{

            //야간근무 신청 마감시간(20시) 이전
            if (Integer.parseInt(formatHour.format(currentTime)) < 20) {

                // The target is 20:00 on today's date, built as text and then parsed back.
                String strDate = formatDate.format(currentTime);
                String startDateTime = strDate + " 20:00:00"; // 오늘 20시까지 남은 시간을 계산한다.

                try {
                    Date startDate = formatter.parse(startDateTime); // 신청 마감 시간

                    // Milliseconds until 20:00. This branch runs only before hour 20, so the value
                    // is positive and under 20 hours.
                    long diff = startDate.getTime() - currentTime.getTime();
                    // The day count is 0 here, because the gap is always under a day. Each step
                    // takes its unit out of diff. For example, at 17:45:30 diff is 8,070,000 ms,
                    // which gives 2 h, 14 min and 30 s, shown as "02:14:30".
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    diff -= diffDays * (24 * 60 * 60 * 1000);
                    long diffHours = diff / (60 * 60 * 1000);
                    diff -= diffHours * (60 * 60 * 1000);
                    long diffMinutes = diff / (60 * 1000);
                    diff -= diffMinutes * (60 * 1000);
                    long diffSeconds = diff / 1000;

                    String strHours = "";
                    String strMinute = "";
                    String strSecond = "";

                    // Each part is padded to two digits and joined in turn, so strSecond ends up
                    // as the full HH:mm:ss text.
                    if (diffHours < 10) {
                        strHours = "0" + Long.toString(diffHours);
                    } else {
                        strHours = Long.toString(diffHours);
                    }

                    if (diffMinutes < 10) {
                        strMinute = strHours + ":0" + Long.toString(diffMinutes);
                    } else {
                        strMinute = strHours + ":" + Long.toString(diffMinutes);
                    }

                    if (diffSeconds < 10) {
                        strSecond = strMinute + ":0" + Long.toString(diffSeconds);
                    } else {
                        strSecond = strMinute + ":" + Long.toString(diffSeconds);
                    }


                    // If the parse fails, strTime stays "" and the label is cleared, but the flag
                    // below is still set.
                    strTime = "야간근무 신청까지 남은시간 : " + strSecond;

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Opens the request window for validationCheck.
                nightShiftTimeFlag = true;
            } else {
                // From 20:00 to midnight the window is closed and saving is blocked.
                nightShiftTimeFlag = false;
                strTime = "야간근무 신청 마감";

            }
        }

        // Returns "" only when parsing the 20:00 target fails.
        return strTime;
    }

    //Validation체크 - 근무상태, 신청가능시간 및 입력값 체크
    private boolean validationCheck(){
        // Returns false and shows a dialog when a check fails. The first check is separate from
        // the else-if chain, so it can add a dialog on top of one message from the chain.
        boolean isValid = true;

        // Until the work-state lookup has filled the state (still running, failed or NOK), there
        // is nothing to check against, so nothing is saved.
        if(ObjectUtils.isEmpty(mWorkStateCode)) return false;

        // Blocks the request when the state is 25008 and the stored times show a start with no end
        // (DUTY_OUT).
        if(mWorkStateCode.equals("25008") && mDutyGubun.equals("DUTY_OUT")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str6)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }

        // In the chain, only the first failing check shows its message: state 25013, then the
        // request window, then each empty time field, then an empty reason.
        if(mWorkStateCode.equals("25013")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str10)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }else if (!nightShiftTimeFlag) {
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str7)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }else if(editNightShiftStartTimeHour.getText().toString().equals("")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str1)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }else if(editNightShiftStartTimeMin.getText().toString().equals("")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str2)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }else if(editNightShiftEndTimeHour.getText().toString().equals("")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str3)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }else if(editNightShiftEndTimeMin.getText().toString().equals("")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str4)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }else if(editAuthReqReason.getText().toString().equals("")){
            isValid = false;

            ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str8)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }

        return isValid;
    }

    //근무시간 계산
    private long getWorkTimeDuration(String startDate, String startTime, String endDate, String endTime){
        // Returns milliseconds from start to end. It returns 0 when the start is not before the
        // end, or when parsing fails.
        long diff = 0;

        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        SimpleDateFormat formatHour = new SimpleDateFormat("HHmm", Locale.KOREA);

        String strStartTime = startDate + startTime;
        String strEndDate = endDate + endTime;

        System.out.println("strStartTime ========> " + strStartTime);
        System.out.println("strEndDate ========> " + strEndDate);

        // Joins yyyyMMdd and HHmm into a fixed-width 12-digit number, so numeric order matches
        // time order. Non-digit input would make parseLong throw.
        long longStartTime = Long.parseLong(strStartTime);
        long longEndDate = Long.parseLong(strEndDate);

        // For example, start date D at "2200" and end date D at "0600" give a larger start number,
        // so 0 is returned and the caller shows its error dialog.
        if(longStartTime < longEndDate){

            // Adds "00" seconds to fit the yyyyMMddHHmmss pattern.
            strEndDate = endDate + endTime + "00";
            strStartTime = startDate + startTime + "00";

            try {
                Date endDateTime = formatter.parse(strEndDate);
                Date startDateTime = formatter.parse(strStartTime);


                // For example, date D at 2200 and date D+1 at 0600 give 28,800,000 ms, which is 8
                // hours.
                diff = endDateTime.getTime() - startDateTime.getTime();
                System.out.println("diff ========> " + diff);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return diff;
    }


    //UI설정
    private void doUISetting(){
        // Reads only the UserWorkStateInfo preferences, not mUserWorkState. Missing keys become
        // "".
        mSwgID = userWorkStateInfo.getString("IdCommuteHist", "");
        mWorkDT = userWorkStateInfo.getString("WorkDate", "");
        mWorkStateCode = userWorkStateInfo.getString("WorkState", "");
        // The two checks below are exclusive. A "-" start time gives DUTY_IN, a start time with a
        // "-" end time gives DUTY_OUT, and anything else stays "-".
        mDutyGubun = "-";

        if(userWorkStateInfo.getString("WorkStartTime", "").equals("-")){
            mDutyGubun = "DUTY_IN";
        }

        if(!userWorkStateInfo.getString("WorkStartTime", "").equals("-") && userWorkStateInfo.getString("WorkEndTime", "").equals("-")){
            mDutyGubun = "DUTY_OUT";
        }

        // Both dates default to the work date, both in the display field and in the yyyyMMdd
        // field.
        editNightShiftStartDT.setText(ObjectUtils.getDateFormat(mWorkDT));
        mNightShiftStartDT = mWorkDT;
        editNightShiftEndDT.setText(ObjectUtils.getDateFormat(mWorkDT));
        mNightShiftEndDT = mWorkDT;

        // The time fields are cleared, so a time not stored earlier leaves its field empty, and
        // validationCheck then asks for it.
        editNightShiftStartTimeHour.setText("");
        editNightShiftStartTimeMin.setText("");
        editNightShiftEndTimeHour.setText("");
        editNightShiftEndTimeMin.setText("");


        String nightShiftStartDate = userWorkStateInfo.getString("NightShiftStartDate", "");
        String nightShiftEndDate = userWorkStateInfo.getString("NightShiftEndDate", "");
        String nightShiftStartTime = userWorkStateInfo.getString("NightShiftStartTime", "");
        String nightShiftEndTime = userWorkStateInfo.getString("NightShiftEndTime", "");


        // A stored value of "-" means none was recorded. Any other value replaces the work-date
        // default.
        if(!nightShiftStartDate.equals("-")){
            editNightShiftStartDT.setText(ObjectUtils.getDateFormat(nightShiftStartDate));
            mNightShiftStartDT = nightShiftStartDate;
        }

        // A stored time is read as HHmm. The first two characters fill the hour field and the next
        // two fill the minute field.
        if(!nightShiftStartTime.equals("-")){
            editNightShiftStartTimeHour.setText(nightShiftStartTime.substring(0, 2));
            editNightShiftStartTimeMin.setText(nightShiftStartTime.substring(2, 4));
        }

        if(!nightShiftEndDate.equals("-")){
            editNightShiftEndDT.setText(ObjectUtils.getDateFormat(nightShiftEndDate));
            mNightShiftEndDT = nightShiftEndDate;
        }

        if(!nightShiftEndTime.equals("-")){
            editNightShiftEndTimeHour.setText(nightShiftEndTime.substring(0, 2));
            editNightShiftEndTimeMin.setText(nightShiftEndTime.substring(2, 4));
        }

    }



    @Override
    public void onResume() {
        // Starts a ticker only when none is flagged as running, so resuming does not stack threads
        // while the flag is still set.
        if(!timeThreadFlag){
            timeThreadFlag = true;
            new Thread(new DutyThread()).start();
        }

        setNightShiftTimeAlarm();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Ends the DutyThread loop. The next onResume starts a new one.
        timeThreadFlag = false;
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 백그라운드 스레드 작업클래스
     * */
    private static abstract class ThreadTask<T1, T2> implements Runnable
    {
        /**
         * Set in execute and read on the worker thread in run.
         */
        T1[] mArgument;
        T2 mResult;
        /**
         * Sent as the message code. The result handler does not check it.
         */
        public final int WORK_DONE = 0x00;

        /**
         * 작업 시작 메소드
         * @param args 작업시 필요한 파라메터
         * */
        @SafeVarargs
        public final void execute(T1... args)
        {
            // The arguments are kept before the thread starts, so run sees them.
            mArgument = args;
            // Runs on the thread that called execute, before the background thread exists.
            onPreExecute();

            //백그라운드 작업을 위한 스레드 생성
            Thread thread = new Thread(this);
            // A new thread is made for each execute call. The result is stored in mResult and then
            // signalled to the main looper.
            thread.start();
        }

        /**
         * 작업 스레드 실행 메소드
         * */
        @Override
        public void run()
        {
            //백그라운드에서 작업 실행
            mResult = doInBackground(mArgument);

            //결과값을 Handler 메시지 전달
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        /**
         * 작업을 위한 준비 메소드
         * */
        protected abstract void onPreExecute();

        /**
         * 작업 실행 메소드
         * @param args 작업시 필요한 파라메터
         * @return 오버라이딩시 설정한 결괏값 타입의 결과값 반환
         * */
        protected abstract T2 doInBackground(T1... args);

        /**
         * 작업이 끝나고 후속처리 메소드
         * @param result 작업 결과값
         * */
        protected abstract void onPostExecute(T2 result);

        /**
         * Each task has its own main-looper handler, so onPostExecute, which touches views, always
         * runs on the UI thread.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                //결과값 처리 메소드 실행
                onPostExecute(mResult);
            }
        };
    }

    /**
     * User 현재 근무상태 조회
     * */
    public class UserWorkStateTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the worker thread. The API object is kept in mUserWorkState so onPostExecute can
         * parse its response.
         */
        @Override
        protected Boolean doInBackground(String... aArg) {

            mUserWorkState = new apiWeek52_UserWorkState(context, aArg);
            return mUserWorkState.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aResult)
        {
            // The result can arrive after the fragment is detached. Stopping here avoids
            // requireActivity and view calls with no host.
            if (!isAdded()) return;
            // On a failed request nothing is shown, and mWorkStateCode stays empty, so saving
            // stays blocked.
            if (!aResult) {
                return;
            }
            mUserWorkState.parserJSON();


            if(mUserWorkState.getResultCode().equals("OK")){
                // A work date of "-" means there is no work record. The save button is then dimmed
                // to 0.3 alpha and made unclickable, and it is never re-enabled on this screen.
                if(mUserWorkState.getWorkDate().equals("-")){

                    ShowDialog.newInstance(context, R.string.alert_dialog_nightshift_title, R.string.nightshiftdetailviewfragment_str9)
                            .show(requireActivity().getSupportFragmentManager(), "dialog");

                    btnAuthSave.setAlpha(disableAlpha);
                    btnAuthSave.setClickable(false);
                }else{

                    // The lookup result is stored before doUISetting reads the UserWorkStateInfo
                    // preferences.
                    ObjectUtils.setUserWorkStatePref(context, mUserWorkState);

                    doUISetting();

                }

            }else if(mUserWorkState.getResultCode().equals("NOK")){
                // For a NOK reply, the server's reason is shown as-is. Any other result code is
                // ignored.
                Toast.makeText(context, mUserWorkState.getResultReason(), Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * 야간근무시작PushMessage저장
     * */
    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... aArg) {

            // Arguments are the user's phone and a fixed label, passed in order from
            // OnAuthNightShiftCommuteTask.
            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage(context, aArg);
            return mAuthReqPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aResult)
        {
            // A failed request is dropped without any message.
            if (!aResult) {
                return;
            }
            mAuthReqPushMessage.parserJSON();

            if(mAuthReqPushMessage.getResultCode().equals("OK")){

            }else if(mAuthReqPushMessage.getResultCode().equals("NOK")){

            }


        }
    }



    /**
     * 야간근무신청
     * */
    public class OnAuthNightShiftCommuteTask extends ThreadTask<String, Boolean>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... aArg) {

            // The eight positional arguments from the save button are passed unchanged to the API
            // object.
            mAuthNightShiftCommute = new apiWeek52_AuthNightShiftCommute(context, aArg);
            return mAuthNightShiftCommute.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aResult)
        {
            // If the request fails, no toast is shown and no push message is sent.
            if (!aResult)
                return;

            mAuthNightShiftCommute.parserJSON();

            // On OK and on NOK, the server's reason text is shown to the user.
            if(mAuthNightShiftCommute.getResultCode().equals("OK")){
                Toast.makeText(context, mAuthNightShiftCommute.getResultReason(), Toast.LENGTH_LONG).show();

                // The push-message request is sent only after a successful night-shift request.
                new OnAuthReqPushMessageTask().execute(userInfo.getUserHP(), "야간근무");
            }else if(mAuthNightShiftCommute.getResultCode().equals("NOK")){
                Toast.makeText(context, mAuthNightShiftCommute.getResultReason(), Toast.LENGTH_LONG).show();
            }


        }
    }


}
