/*
 * Lets the user request overtime for the current work day and submit it to the server. On creation
 * it wires the four hour and minute fields to NumberPicker dialogs and fetches the user's work
 * state in the background. A once-a-second ticker, run while timeThreadFlag is true, refreshes the
 * countdown to the 20:00 request deadline. When the work-state lookup answers OK, the state is
 * saved to preferences and doUISetting reads it back to fill the fields and picker ranges.
 * Whenever all four time fields are filled, a validity request returns the requested amount, which
 * validationCheck checks before the save button sends the request and, on OK, a push request.
 * Network calls run on plain threads through ThreadTask, and their results are handled on the main
 * looper.
 */
package kr.co.melnozo.biner.sewageapp;

import android.app.AlertDialog;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthOvertimeCommute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CheckValidOverTime;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkState;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

public class Week52_OverTimeDetailViewFragment extends Fragment {

    /**
     * Set to the hosting activity in onCreateView. Because it is static, it holds whichever
     * activity created the latest instance, and every dialog, toast and API object here uses it.
     */
    private static Context context;

    /**
     * Loaded from preferences in onCreateView only while still empty. It supplies the phone number
     * and company ID sent with every request.
     */
    private UserInfoItem userInfo = null;

    /**
     * Each API object is created in its task's doInBackground and then parsed and read in that
     * task's onPostExecute on the main thread. mCheckValidOverTime is the exception: it only
     * receives a CheckValidOverTimeTask's own object when that reply is OK.
     */
    private apiWeek52_UserWorkState mUserWorkState;
    private apiWeek52_CheckValidOverTime mCheckValidOverTime;
    private apiWeek52_AuthOvertimeCommute mAuthOvertimeCommute;
    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage;

    /**
     * doUISetting reads the work-state keys from this file right after UserWorkStateTask has
     * called ObjectUtils.setUserWorkStatePref.
     */
    private SharedPreferences userWorkStateInfo;

    /**
     * Each field holds two-digit text such as "07". The save button and setTimeHourMin join a
     * field pair into an HHmm string, for example "19" + "30" gives "1930".
     */
    private EditText editOverStartTimeHour;
    private EditText editOverStartTimeMin;
    private EditText editOverEndTimeHour;
    private EditText editOverEndTimeMin;

    private EditText editWorkDT;
    private EditText editAvailOverTime;
    private EditText editAuthReqReason;
    private Button btnAuthSave;
    private TextView txtOverTimeAlarm;
    private TextView txtTimeHourMin;

    /**
     * Filled by doUISetting from preferences. mWorkStateCode is a server code compared as text
     * ("25002", "25008", "25013"). mDutyGubun is "DUTY_IN", "DUTY_OUT" or "-".
     */
    private String mSwgID;
    private String mWeekDayName;
    private String mWorkStateCode;
    private String mWorkDT;
    private String mDutyGubun;

    /**
     * mIntAvailOverTime is the weekly available amount minus the amount already used.
     * mIntReqOverTime is the amount the last OK validity reply computed. mIntAuthOverTime is that
     * same amount when the reply marked it as already applied. All three stay 0 until their source
     * has answered.
     */
    private int mIntAvailOverTime;
    private int mIntReqOverTime;
    private int mIntAuthOverTime;

    /**
     * Static, so it is shared by every instance of this fragment. onResume sets it, onStop clears
     * it, and DutyThread loops only while it is true.
     */
    private static boolean timeThreadFlag;  // 시계시간 thread stop/start를 위한 flag

    /**
     * Hour bounds for the start-hour and end-hour pickers, set by doUISetting. Until then they are
     * all 0, so a picker opened earlier offers only 0.
     */
    private int pickerStartTimeMinHour;
    private int pickerStartTimeMinMinute;
    private int pickerStartTimeMaxHour;
    private int pickerStartTimeMaxMinute;

    private int pickerEndTimeMinHour;
    private int pickerEndTimeMinMinute;
    private int pickerEndTimeMaxHour;
    private int pickerEndTimeMaxMinute;

    private int totalRestTime;
    private int choiceWorkTime;

    /**
     * Alpha values for the save button; disableAlpha grays it out when the work date is missing.
     */
    private final float enableAlpha = 1f;

    private final float disableAlpha = 0.3f;

    /**
     * True while the current time is before 20:00. It is rewritten by getTimeDifference on every
     * tick, and validationCheck refuses to send while it is false.
     */
    private boolean overTimeFlag = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_week52_main_overtime, container, false);

        // Must be set before any listener, dialog or task below runs, because all of them read the
        // static context.
        context = getActivity();

        // The freshly constructed UserInfoItem is replaced at once by the one stored in
        // preferences.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        userWorkStateInfo = context.getSharedPreferences("UserWorkStateInfo", Context.MODE_PRIVATE);

        editOverStartTimeHour = v.findViewById(R.id.editOverStartTimeHour);
        // Opens a picker bounded by the start-hour range from doUISetting. OK writes the value
        // zero-padded (7 becomes "07") and calls setTimeHourMin("N"), which sends a validity check
        // only once all four fields are filled.
        editOverStartTimeHour.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(pickerStartTimeMinHour);
            picker.setMaxValue(pickerStartTimeMaxHour);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.overtimedetailviewfragment_str1))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editOverStartTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));
                        setTimeHourMin("N");
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {})
                    .show();
        });

        editOverStartTimeMin = v.findViewById(R.id.editOverStartTimeMin);
        // Minute pickers always run from 0 to 59, independent of the work state.
        editOverStartTimeMin.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.overtimedetailviewfragment_str2))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editOverStartTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));
                        setTimeHourMin("N");
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {})
                    .show();
        });

        editOverEndTimeHour = v.findViewById(R.id.editOverEndTimeHour);
        // Same flow as the start hour, but bounded by the end-hour range.
        editOverEndTimeHour.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(pickerEndTimeMinHour);
            picker.setMaxValue(pickerEndTimeMaxHour);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.overtimedetailviewfragment_str3))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editOverEndTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));
                        setTimeHourMin("N");
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {})
                    .show();
        });

        editOverEndTimeMin = v.findViewById(R.id.editOverEndTimeMin);
        editOverEndTimeMin.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.overtimedetailviewfragment_str4))
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editOverEndTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue()));
                        setTimeHourMin("N");
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {})
                    .show();
        });

        txtOverTimeAlarm = v.findViewById(R.id.txtOverTimeAlarm);
        txtTimeHourMin = v.findViewById(R.id.txtTimeHourMin);

        // Display-only fields; doUISetting fills them from the stored work state.
        editWorkDT = v.findViewById(R.id.editWorkDT);
        editWorkDT.setEnabled(false);

        editAvailOverTime = v.findViewById(R.id.editAvailOverTime);
        editAvailOverTime.setEnabled(false);

        editAuthReqReason = v.findViewById(R.id.editAuthReqReason);
        // A default reason is filled in, so the empty-reason check in validationCheck only fails
        // if the user clears it.
        editAuthReqReason.setText(R.string.overtimedetailviewfragment_str5);

        btnAuthSave = v.findViewById(R.id.btnAuthSave);
        // Nothing is sent unless validationCheck passes; a failing check has already shown its own
        // dialog.
        btnAuthSave.setOnClickListener(view -> {
            if (validationCheck()) {
                String string_startTime = editOverStartTimeHour.getText().toString() + editOverStartTimeMin.getText().toString();
                String string_endTime = editOverEndTimeHour.getText().toString() + editOverEndTimeMin.getText().toString();

                // Arguments in order: phone, work date, start HHmm, end HHmm, reason text,
                // commute-history ID from preferences.
                new OnAuthOvertimeCommuteTask()
                        .execute(new String[]{userInfo.getUserHP(), mWorkDT, string_startTime, string_endTime, editAuthReqReason.getText().toString(), mSwgID});
            }
        });

        // Shows the countdown at once instead of waiting for the first tick.
        setOverTimeAlarm();

        // The loop in DutyThread runs only while timeThreadFlag is true. If the flag is still
        // false here the thread ends at once, and onResume starts the ticker instead.
        Thread thread = new Thread(new DutyThread());
        thread.start();

        // The reply to this lookup is what drives doUISetting, so the form stays empty until it
        // answers OK.
        new UserWorkStateTask().execute(new String[]{userInfo.getUserHP()});

        return v;
    }

    /**
     * Called on every tick and from onResume; it also refreshes overTimeFlag as a side effect.
     */
    private void setOverTimeAlarm() {
        txtOverTimeAlarm.setText(getTimeDifference());
    }

    /**
     * Returns the text for the deadline label and sets overTimeFlag. Before 20:00 it returns a
     * countdown; at or after 20:00 it returns the closed message.
     */
    private String getTimeDifference() {
        // 연장근무 신청 마감(20시)까지 남은 시간을 계산하여 표시
        String result = null;

        // The state code is consulted only once a work date has been loaded. In state 25002 the
        // method returns before overTimeFlag is touched, so the flag keeps the value from an
        // earlier call.
        if (!ObjectUtils.isEmpty(mWorkDT)) {
            if (mWorkStateCode.equals("25002")) {
                // 연장근무현황정보 -> 상태값이 연장근무(25002)인 경우 제일 먼저 체크한다.
                return "연장근무 실행";
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        SimpleDateFormat formatHour = new SimpleDateFormat("HH", Locale.KOREA);

        Date date = new Date(System.currentTimeMillis());

        // The hour is taken in the device's default time zone, the zone SimpleDateFormat uses when
        // none is set.
        if (Integer.parseInt(formatHour.format(date)) < 20) {
            // Today's date plus "20:00:00" is parsed back, which gives today's deadline in the
            // same zone as the current time.
            String deadlineText = format.format(date) + " 20:00:00";

            try {
                Date deadline = time_format.parse(deadlineText);

                long diffMillis = deadline.getTime() - date.getTime();

                // Since the deadline is later the same day, diffDays is always 0 here. Worked
                // example at 18:54:07: the difference is 3953 seconds, giving 1 hour, 5 minutes
                // and 53 seconds.
                long diffDays = diffMillis / (24 * 60 * 60 * 1000);
                long diffHours = (((diffMillis) - (diffDays * 24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
                long diffMinutes = (((diffMillis) - (diffDays * 24 * 60 * 60 * 1000) - (diffHours * 60 * 60 * 1000)) / (60 * 1000));
                long diffSeconds = (((diffMillis) - (diffDays * 24 * 60 * 60 * 1000) - (diffHours * 60 * 60 * 1000) - (diffMinutes * 60 * 1000)) / (1000));

                String string_diffHours;
                String string_diffMinutes;
                String string_diffSeconds;

                // Each part is zero-padded and appended to the text built so far. In the example,
                // string_diffHours is "01", string_diffMinutes becomes "01:05" and
                // string_diffSeconds becomes "01:05:53".
                if (diffHours < 10) {
                    string_diffHours = "0";
                    string_diffHours = string_diffHours + Long.toString(diffHours);
                } else {
                    string_diffHours = Long.toString(diffHours);
                }

                if (diffMinutes < 10) {
                    string_diffMinutes = "0";
                    string_diffMinutes = string_diffHours + ":" + string_diffMinutes + Long.toString(diffMinutes);
                } else {
                    string_diffMinutes = string_diffHours + ":" + Long.toString(diffMinutes);
                }

                if (diffSeconds < 10) {
                    string_diffSeconds = "0";
                    string_diffSeconds = string_diffMinutes + ":" + string_diffSeconds + Long.toString(diffSeconds);
                } else {
                    string_diffSeconds = string_diffMinutes + ":" + Long.toString(diffSeconds);
                }

                result = "연장근무 신청까지 남은시간 : " + string_diffSeconds;
            } catch (ParseException e) {
                // If parsing fails, result stays null, but overTimeFlag is still set to true
                // below.
                e.printStackTrace();
            }

            overTimeFlag = true;
        } else {
            overTimeFlag = false;

            result = "연장근무 신청 마감";
        }

        return result;
    }

    /**
     * Returns true only when the request may be sent. Otherwise it shows exactly one dialog for
     * the first rule that fails. Rules are checked in this order: work state and clock-in, the
     * 20:00 deadline, the server's daily maximum, weekly availability, empty fields, then the
     * reason.
     */
    private boolean validationCheck() {
        boolean res = false;

        // Until the work-state lookup has filled the state (still running, failed or NOK), there
        // is nothing to check against, so nothing is saved.
        if (ObjectUtils.isEmpty(mWorkStateCode)) return false;

        // 상태값 별 필터링
        if ((!mWorkStateCode.equals("25013")) && (mDutyGubun.equals("DUTY_IN"))) {
            // mDutyGubun is set in the same doUISetting pass that filled mWorkStateCode, so it is
            // non-null here. Any state other than 25013 is rejected while the user has not clocked
            // in.
            ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str6).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (mWorkStateCode.equals("25013")) {
            ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str12).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else {
            // State 25008 is rejected while the user is clocked in and not yet clocked out.
            if ((mWorkStateCode.equals("25008")) && (mDutyGubun.equals("DUTY_OUT"))) {
                ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str7).show(requireActivity().getSupportFragmentManager(), "dialog");
            } else {
                // After 20:00, when getTimeDifference has cleared the flag, nothing is sent.
                if (!overTimeFlag) {
                    ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str8).show(requireActivity().getSupportFragmentManager(), "dialog");
                }
                else {
                    // Once a CheckValidOverTimeTask has answered OK, the request is first compared against
                    // the server's daily maximum. Within it, the weekly-available, empty-field and
                    // reason checks below still apply.
                    if (!ObjectUtils.isEmpty(mCheckValidOverTime) && mIntReqOverTime > Integer.parseInt(mCheckValidOverTime.getDayOfMaxOverTime())) {
                        // The hour and minute parts of the daily maximum come from the same reply
                        // and are shown as "%02d:%02d"; for example, 2 and 30 appear as "[02:30]".
                        int overTimeHour = Integer.parseInt(mCheckValidOverTime.getDayOfMaxOverTimeHour());
                        int overTimeMinute = Integer.parseInt(mCheckValidOverTime.getDayOfMaxOverTimeMin());

                        ShowDialog.newInstance(context, "연장근무", "하루 신청 가능한 연장근무시간은 [" +
                                        String.format("%02d:%02d", overTimeHour, overTimeMinute) +
                                        "] 입니다.").show(requireActivity().getSupportFragmentManager(), "dialog");
                    }
                    else {
                        // 사용자가 입력한 연장근무시간이 가용한 시간보다 큰 경우
                        if (mIntReqOverTime > mIntAvailOverTime) {
                            // In state 25002, the amount already applied for can be counted on top
                            // of the weekly availability. Example: available 60, applied 120,
                            // requested 150. The request exceeds 60 but 150 ≤ 180, so it is
                            // accepted here directly.
                            if (mWorkStateCode.equals("25002")) {
                                if ((mIntReqOverTime <= mIntAuthOverTime+mIntAvailOverTime)) {
                                    res = true;
                                }
                                else {
                                    // 연장근무가능시간을 초과한 경우
                                    ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str9).show(requireActivity().getSupportFragmentManager(), "dialog");
                                }
                            }
                            else {
                                // 연장근무가능시간을 초과한 경우
                                ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str9).show(requireActivity().getSupportFragmentManager(), "dialog");
                            }
                        } else {
                            // Each of the four time fields and the reason must be non-empty. The
                            // first empty one names itself through its own message.
                            if (editOverStartTimeHour.getText().toString().equals("")) {
                                ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str1).show(requireActivity().getSupportFragmentManager(), "dialog");
                            } else {
                                if (editOverStartTimeMin.getText().toString().equals("")) {
                                    ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str2).show(requireActivity().getSupportFragmentManager(), "dialog");
                                } else {
                                    if (editOverEndTimeHour.getText().toString().equals("")) {
                                        ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str3).show(requireActivity().getSupportFragmentManager(), "dialog");
                                    } else {
                                        if (editOverEndTimeMin.getText().toString().equals("")) {
                                            ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str4).show(requireActivity().getSupportFragmentManager(), "dialog");
                                        } else {
                                            if (editAuthReqReason.getText().toString().equals("")) {
                                                ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str10).show(requireActivity().getSupportFragmentManager(), "dialog");
                                            } else {
                                                res = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Reads the stored work state and fills the form. Any key missing from preferences reads as
     * "", which is not "-" and therefore counts as a filled value in the checks below.
     */
    private void doUISetting() {

        mSwgID = userWorkStateInfo.getString("IdCommuteHist", "");
        mWorkDT = userWorkStateInfo.getString("WorkDate", "");
        mWeekDayName = userWorkStateInfo.getString("WeekDayName", "");
        mWorkStateCode = userWorkStateInfo.getString("WorkState", "");
        // Stays "-" when the user has both clocked in and clocked out, and validationCheck then
        // applies no clock-in rule.
        mDutyGubun = "-";

        if (userWorkStateInfo.getString("WorkStartTime", "").equals("-")) {
            // 로컬값의 출근시간이 "-" -> 출근을 하지 않은 경우
            mDutyGubun = "DUTY_IN";
        }

        if (!userWorkStateInfo.getString("WorkStartTime", "").equals("-") && userWorkStateInfo.getString("WorkEndTime", "").equals("-")) {
            // 로컬값의 출근시간이 "-"가 아닌 경우와 퇴근시간이 "-"인 경우 -> 아직 퇴근을 하지 않은 경우
            mDutyGubun = "DUTY_OUT";
        }

        // Shows the formatted work date followed by the weekday name.
        editWorkDT.setText(ObjectUtils.getDateFormat(mWorkDT) + " " + mWeekDayName);

        // Clears any old duration until a new validity reply arrives.
        txtTimeHourMin.setText("");

        String string_NowTimeStart = userWorkStateInfo.getString("OverTimeStartTime", ""); //연장근무 신청시작시간
        String string_NowTimeEnd = userWorkStateInfo.getString("OverTimeEndTime", "");     //연장근무 신청종료시간
        String string_PlanTimeEnd = userWorkStateInfo.getString("PlanEndTime", "");        //퇴근계획시간

        // With a planned end time, its first two characters become the lowest hour; for example,
        // "1830" gives a range of 18 to 22. Without one, both pickers run from 19 to 22.
        if (!string_PlanTimeEnd.equals("-")) {
            pickerStartTimeMinHour = Integer.parseInt(string_PlanTimeEnd.substring(0, 2));
            pickerEndTimeMinHour = Integer.parseInt(string_PlanTimeEnd.substring(0, 2));
            pickerEndTimeMaxHour = 22;
            pickerStartTimeMaxHour = 22;
        } else {
            pickerStartTimeMinHour = 19;
            pickerEndTimeMinHour = 19;
            pickerEndTimeMaxHour = 22;
            pickerStartTimeMaxHour = 22;
        }

        // A stored start time in HHmm form is split into its two fields, so "1930" becomes "19"
        // and "30". Values other than "-" need at least four characters.
        if (!string_NowTimeStart.equals("-")) {
            editOverStartTimeHour.setText(string_NowTimeStart.substring(0, 2));
            editOverStartTimeMin.setText(string_NowTimeStart.substring(2, 4));
        } else {
            editOverStartTimeHour.setText("");
            editOverStartTimeMin.setText("");
        }

        if (!string_NowTimeEnd.equals("-")) {
            editOverEndTimeHour.setText(string_NowTimeEnd.substring(0, 2));
            editOverEndTimeMin.setText(string_NowTimeEnd.substring(2, 4));
            // This sends a check only if the start fields were also filled just above, because
            // setTimeHourMin requires all four fields.
            setTimeHourMin("Y");    // 엑션리스너에 의한 콜이 아니다
        } else {
            editOverEndTimeHour.setText("");
            editOverEndTimeMin.setText("");
        }


        String string_NowAuthTime = userWorkStateInfo.getString("AvailOverTime", "");    //신청가능한연장근무시간
        String string_NowTime = userWorkStateInfo.getString("WeekOverTime", "");         //사용한연장근무시간

        // The same pair of stored values feeds both the displayed text and the integer that
        // validationCheck compares against.
        editAvailOverTime.setText(ObjectUtils.getMinDiff(string_NowAuthTime, string_NowTime));
        mIntAvailOverTime = ObjectUtils.getParseIntMinDiff(string_NowAuthTime, string_NowTime);
    }

    /**
     * Sends a validity check only when all four fields are non-empty, so picking values one at a
     * time sends nothing until the last one. The param value is passed through as the last request
     * argument.
     */
    private void setTimeHourMin(String param) {
        // 시작시간과 종료시간을 비교하여, 신청한 시간이 정상인지 체크한다.
        // 시작 시분, 종료 시분이 모두 입력된 경우에 유효 체크를 진행한다.

        if ((!editOverStartTimeHour.getText().toString().equals("")) && (!editOverStartTimeMin.getText().toString().equals("")) && (!editOverEndTimeHour.getText().toString().equals("")) && (!editOverEndTimeMin.getText().toString().equals(""))) {
            String startTime = editOverStartTimeHour.getText().toString() + editOverStartTimeMin.getText().toString();    // 시간과 분을 하나로 합친다.
            String endTime = editOverEndTimeHour.getText().toString() + editOverEndTimeMin.getText().toString();          // 시간과 분을 하나로 합친다.

            // Several checks can be in flight at once. Each OK reply overwrites the shared
            // results, so the reply that arrives last wins.
            new CheckValidOverTimeTask().execute(new String[]{userInfo.getCompanyID(), userInfo.getUserHP(), mWorkDT, startTime, endTime, param});
        }
    }

    //연장근무를 신청하기 위한 등록이 진행된 후 승인 Push 전문을 전송하는 Task
    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean> {   //apiAuthReqPushMessage

        @Override
        protected void onPreExecute() {

        }   // apiAuthReqPushMessage

        @Override
        protected Boolean doInBackground(String... strings) {

            // Arguments are the user's phone and the overtime dialog title text.
            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage(context, strings);
            return mAuthReqPushMessage.httpRequest();
        }   // apiAuthReqPushMessage

        @Override
        protected void onPostExecute(Boolean res) {
            // The reply is parsed, but neither OK nor NOK changes anything on screen.
            if (res) {
                mAuthReqPushMessage.parserJSON();

                if (mAuthReqPushMessage.getResultCode().equals("OK")) {

                }
                else {
                    //fail
                    if (mAuthReqPushMessage.getResultCode().equals("NOK")) {

                    }
                }
            }
        }   // apiAuthReqPushMessage
    }

    /**
     * Sends the overtime request built by the save button. The server's reason is shown as a toast
     * for both OK and NOK, and nothing is shown when the HTTP request itself fails.
     */
    public class OnAuthOvertimeCommuteTask extends ThreadTask<String, Boolean> {   //apiAuthOvertimeCommute

        @Override
        protected void onPreExecute() {

        }   // apiAuthOvertimeCommute

        @Override
        protected Boolean doInBackground(String... strings) {

            mAuthOvertimeCommute = new apiWeek52_AuthOvertimeCommute(context, strings);
            return mAuthOvertimeCommute.httpRequest();
        }   // apiAuthOvertimeCommute

        @Override
        protected void onPostExecute(Boolean res) {
            if (res) {
                mAuthOvertimeCommute.parserJSON();

                if (mAuthOvertimeCommute.getResultCode().equals("OK")) {
                    Toast toast = Toast.makeText(context, mAuthOvertimeCommute.getResultReason(), Toast.LENGTH_LONG);
                    toast.show();

                    // The push request is sent only after the registration returned OK.
                    // The activity's context, so the approver is told even after the user has left.
                    new OnAuthReqPushMessageTask().execute(new String[]{userInfo.getUserHP(), context.getString(R.string.alert_dialog_chk_overtime_title)});
                }
                else {
                    //fail
                    if (mAuthOvertimeCommute.getResultCode().equals("NOK")) {
                        Toast toast = Toast.makeText(context, mAuthOvertimeCommute.getResultReason(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }   // apiAuthOvertimeCommute
    }

    /**
     * Fetches the user's current work state. On OK it stores that state and rebuilds the form; on
     * NOK it shows the server's reason.
     */
    public class UserWorkStateTask extends ThreadTask<String, Boolean> {   // UserWorkState 사용자 근무현황 정보

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            mUserWorkState = new apiWeek52_UserWorkState(context, strings);
            return mUserWorkState.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // requireActivity below throws once the fragment is detached, so a reply that arrives
            // after that is dropped.
            if (!isAdded()) return;
            if (res) {
                mUserWorkState.parserJSON();

                if (mUserWorkState.getResultCode().equals("OK")) {
                    if (mUserWorkState.getWorkDate().equals("-")) {
                        // 연장근무자 조회 Return값의 출근일이 '-' 이면 안된다. 버튼 비활성화
                        ShowDialog.newInstance(context, R.string.alert_dialog_chk_overtime_title, R.string.overtimedetailviewfragment_str11).show(requireActivity().getSupportFragmentManager(), "dialog");
                        // The button is both grayed out and made unclickable, and no later code in
                        // this class enables it again.
                        btnAuthSave.setAlpha(disableAlpha);
                        btnAuthSave.setClickable(false);
                    } else {
                        // 단말기에 사용자 근무현황정보를 저장한다.
                        ObjectUtils.setUserWorkStatePref(context, mUserWorkState);

                        // The state must be stored first, because doUISetting reads it back from
                        // preferences rather than from mUserWorkState.
                        doUISetting();
                    }
                } else {
                    //fail
                    if (mUserWorkState.getResultCode().equals("NOK")) {
                        Toast toast = Toast.makeText(context, mUserWorkState.getResultReason(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }   // UserWorkState
    }

    /*
    입력한 연장근무시간의 유효성을 체크하는 api 호출 Task
     */
    public class CheckValidOverTimeTask extends ThreadTask<String, Boolean> {   // apiCheckValidOverTime
        /**
         * Shadows the fragment's field, so each in-flight check parses its own object. The
         * fragment's copy changes only when a reply is OK.
         */
        private apiWeek52_CheckValidOverTime mCheckValidOverTime; // this task's own request

        @Override
        protected void onPreExecute() {

        }   // apiCheckValidOverTime

        @Override
        protected Boolean doInBackground(String... strings) {

            mCheckValidOverTime = new apiWeek52_CheckValidOverTime(context, strings);
            return mCheckValidOverTime.httpRequest();
        }   // apiCheckValidOverTime

        @Override
        protected void onPostExecute(Boolean res) {
            // Same guard as in UserWorkStateTask: once the fragment is detached, the reply is
            // ignored.
            if (!isAdded()) return;
            if (res) {
                mCheckValidOverTime.parserJSON();

                if (mCheckValidOverTime.getResultCode().equals("OK")) {
                    // validationCheck compares against the last reply that answered OK.
                    Week52_OverTimeDetailViewFragment.this.mCheckValidOverTime = mCheckValidOverTime;
                    txtTimeHourMin.setText(mCheckValidOverTime.getOverWorkTimeHour() + "시간 " + mCheckValidOverTime.getOverWorkTimeMin() + "분");
                    // This server-computed amount, not the picker text, is what validationCheck
                    // compares against the limits.
                    mIntReqOverTime = Integer.parseInt(mCheckValidOverTime.getOverWorkTime());              //신청하려는 연장근무시간받음

                    //인터페이스에서 계산된 연장근무시간을 구한다.
                    if (mCheckValidOverTime.getIsUsedOverTime().equals("Y")) {                              //이미 신청된 연장근무시간
                        // When the server marks the time as already used, it is recorded as
                        // already applied; otherwise mIntAuthOverTime keeps its earlier value.
                        mIntAuthOverTime =  mIntReqOverTime;
                    }
                }
                else {
                    //fail
                    if (mCheckValidOverTime.getResultCode().equals("NOK")) {
                        Toast toast = Toast.makeText(context, mCheckValidOverTime.getResultReason(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }   // apiCheckValidOverTime
    }

    @Override
    public void onResume() {
        // The flag guard avoids starting a second ticker while one is already looping.
        if (!timeThreadFlag) {
            timeThreadFlag = true;
            Thread thread = new Thread(new DutyThread());
            thread.start();
        }

        setOverTimeAlarm();

        super.onResume();
    }

    @Override
    public void onStop() {
        // The ticker notices this only after its current sleep, so it can post one more refresh up
        // to a second later.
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
     * Runs a task off the main thread and delivers the result back on it. execute stores the
     * arguments, calls onPreExecute on the calling thread, and runs doInBackground on a new
     * thread. run then posts WORK_DONE, so onPostExecute receives mResult on the main thread.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        final public int WORK_DONE = 0;
        T1[] mArgument;
        T2 mResult;
        /**
         * Bound to the main looper when the task is constructed, so onPostExecute always runs on
         * the main thread whichever thread called execute.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... t1s);

        protected abstract void onPostExecute(T2 res);

        @SafeVarargs
        final public void execute(final T1... argument) {
            this.mArgument = argument;
            onPreExecute();
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

    /**
     * Each message from DutyThread refreshes the countdown on the main thread; the message's
     * content is not read.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            setOverTimeAlarm();
            super.handleMessage(msg);
        }
    };

    /**
     * Posts a refresh message, then sleeps one second, for as long as timeThreadFlag stays true.
     * An interrupt is printed and the loop continues.
     */
    public class DutyThread implements Runnable {
        @Override
        public void run() {
            while (timeThreadFlag) {
                try {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                    // 1000ms마다 시계 갱신
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
