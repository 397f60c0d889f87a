/*
 * Shows a worker's timecard screen: a ticking clock, today's work state, a clock-in/clock-out
 * button, weekly and monthly-average hour totals with progress bars, and a one-row weekly sheet.
 * onCreateView wires the views and starts UserWorkStateTask. That task's result is saved to the
 * "UserWorkStateInfo" preferences and then read back by doUISetting, doSetNowTime and the button
 * handler, so those preferences are the state they share. A DutyThread posts to the main-thread
 * handler once a second, and each message re-runs doSetNowTime to redraw the clock and the
 * countdown to the shift's end. Pressing the button opens a time-choice dialog, asks the server to
 * check a clock-in, or checks locally that clock-out is allowed; on success it hands the details
 * to Week52_MapLocationFragment.
 */
package kr.co.melnozo.biner.sewageapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_TimecardListAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiNotice;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CheckCommuteTime;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkState;
import kr.co.melnozo.biner.sewageapp.utils.ContractDialog;
import kr.co.melnozo.biner.sewageapp.utils.FlexChoiceTimeDialog;
import kr.co.melnozo.biner.sewageapp.utils.NoticeDialog;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

public class Week52_TimecardDetailViewFragment extends Fragment {
    /**
     * Assigned from getActivity() in onCreateView and used by the preferences, dialogs and the
     * tasks' API objects. Because it is static, it holds whichever activity created the most
     * recent instance.
     */
    private static Context context;

    private Button btnDuty;                             // 출근, 퇴근 버튼
    private TextView txtCurrentDate;                    // 현재 날짜
    private TextView txtCurrentTime;                    // 현재 시간
    private TextView txtTimeGubun;                      // AM, PM 표시
    private TextView txtWeekSheetTitle;                 // 주차 제목
    private TextView txtWorkState;                      // 근무 상태
    private TextView txtWorkType;                       // 근무 타입
    private TextView txtOverTimeAlarm;                  // 연장, 야간근무 시간 알림

    private TextView txtWorkTimeHourMin;                // 주 근무 시간
    private TextView txtOverTimeHourMin;                // 주 연장근무 시간
    private TextView txtAvgWeekWorkTimeHourMin;         // 평균 주 근무 시간
    private TextView txtAvgWeekTimeTitle;               // 월평균 타이틀

    private ProgressBar progressBarWeekTime;            // 근무시간 프로그래스바
    private ProgressBar progressBarAvgWeekTime;         // 평균 주 근무시간 프로그래스바

    private ListView mListView;                         // 한 주 근타표

    private Week52_TimecardListAdapter mTimecardListAdapter;

    private SharedPreferences userWorkStateInfo;        // 유저 근무상태 설정
    private SharedPreferences userWorkWeekInfo;         // 유저 최근주 근타표 설정

    private apiWeek52_UserWorkState mUserWorkState;
    private apiWeek52_CheckCommuteTime mCheckCommuteTime;
    private apiNotice mNoticeList;
    /**
     * Stays null until onCreateView fills it from stored preferences; the tasks take the phone
     * number and company ID from it.
     */
    private UserInfoItem userInfo = null;
    private NoticeDialog mNoticeDialog;

    /**
     * progressStatus, availWeekWorkTime and useWeekWorkTime are scratch values that doUISetting
     * reuses for both progress bars, so after that call they hold the average bar's figures.
     */
    private double progressStatus;                      // 프로그래스 상황
    private double availWeekWorkTime;                   // 주 근무가능시간
    private double useWeekWorkTime;                     // 이번주 근무시간

    /**
     * Starts as "-" and is reassigned only in doUISetting: "DUTY_IN" when no start time is
     * recorded, "DUTY_OUT" when a start but no end is recorded, and "-" otherwise.
     * checkCommuteAction and doSetNowTime branch on it.
     */
    private String mDutyGubun = "-";                    // 출근, 퇴근 유무 -, DUTY_IN, DUTY_OUT
    private String mWorkStateCode;                      // 근무상태 코드
    private String mWorkTypeCode;                       // 근무유형 코드
    private String mWorkDT;                             // 근무일
    /**
     * Equals mWorkDT except in state 25008, where it is the next calendar day; the countdown and
     * overnight clock-out checks use it as the date on which the shift ends.
     */
    private String mTomorrowWorkDT;                     // 출근버튼 다음날 근무일
    private final float enableAlpha = 1.0f;             // 버튼이 활성화시 alpha
    private final float disableAlpha = 0.3f;             // 버튼이 비활성화시 alpha

    /**
     * Static, so one flag governs the ticker for every instance of this fragment. onResume sets it
     * and starts a DutyThread; onStop clears it, and the running loop exits after its current
     * one-second sleep.
     */
    private static boolean timeThreadFlag;              // 실시간 검사 기능
    /**
     * Flipped on every doSetNowTime call, so the AM/PM label shows on one tick and hides on the
     * next.
     */
    private boolean timeColon = false;
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week52_main_timecard, container, false);
        // The activity becomes the static context used for preferences, dialogs, toasts and the
        // API objects built on worker threads.
        context = getActivity();
        // SOFT_INPUT_ADJUST_PAN makes the window pan instead of resizing when a soft keyboard
        // opens.
        Objects.requireNonNull(requireActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // userInfo is loaded once per instance from preferences. Every later step in this method
        // and in the tasks reads it, so it must be set before the button, the tasks and the
        // dialogs below run.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        // Both stores are private to the app. UserWorkStateInfo is rewritten by
        // ObjectUtils.setUserWorkStatePref after each successful state load; this fragment only
        // reads UserWorkWeekInfo, in doSetWeekWorkSheet.
        userWorkStateInfo = context.getSharedPreferences("UserWorkStateInfo",Activity.MODE_PRIVATE);
        userWorkWeekInfo  = context.getSharedPreferences("UserWorkWeekInfo",Activity.MODE_PRIVATE);

        btnDuty = view.findViewById(R.id.btnDuty);
        // The saved state is read at click time, so the listener sees whatever the last
        // UserWorkStateTask stored rather than values captured when the view was built.
        btnDuty.setOnClickListener(v -> {
            String idCommuteHist = userWorkStateInfo.getString("IdCommuteHist", "0");
            String workDate = userWorkStateInfo.getString("WorkDate", "");
            String workType = userWorkStateInfo.getString("WorkType", "");
            String flexPlanID = userWorkStateInfo.getString("FlexPlanID", "0");
            String planStartTime = userWorkStateInfo.getString("PlanStartTime", "-");

            // Work type 19003 with no planned start yet needs a start time chosen first. The
            // dialog gets the plan ID, work date and commute-history ID, and closing it in any way
            // reloads the work state so the button reflects the choice.
            if(workType.equals("19003") && planStartTime.equals("-")) {
                FlexChoiceTimeDialog dialog = new FlexChoiceTimeDialog(context, 0, flexPlanID, workDate, idCommuteHist);
                dialog.setOnDismissListener(dialogInterface -> {
                    new UserWorkStateTask().execute(userInfo.getUserHP());
                });
                dialog.show();
            }
            else {
                // checkCommuteAction returns true only for a clock-out whose end moment has
                // passed, and that path stamps the device's current time. A clock-in returns false
                // here and continues in OnCheckCommuteTimeTask with the time the server returns.
                if(checkCommuteAction()) {
                    SimpleDateFormat parseTimeFormat = new SimpleDateFormat("HHmm", Locale.KOREA);
                    Date parseTime = new Date();
                    String workTime = parseTimeFormat.format(parseTime);
                    // workTime is the device clock in 24-hour HHmm form; for example, 18:05
                    // becomes "1805".
                    doCommuteAction(workTime);
                }
            }
        });

        progressBarAvgWeekTime = view.findViewById(R.id.progressBarAvgWeekTime);
        // setScaleY(2) doubles the drawn thickness of each bar without changing the height the
        // layout reserves for it.
        progressBarAvgWeekTime.setScaleY(2);
        progressBarWeekTime = view.findViewById(R.id.progressBarWeekTime);
        progressBarWeekTime.setScaleY(2);

        txtCurrentDate = view.findViewById(R.id.txtCurrentDate);
        txtCurrentTime = view.findViewById(R.id.txtCurrentTime);
        txtTimeGubun = view.findViewById(R.id.txtTimeGubun);
        txtAvgWeekWorkTimeHourMin = view.findViewById(R.id.txtAvgWeekWorkTimeHourMin);
        txtOverTimeHourMin = view.findViewById(R.id.txtOverTimeHourMin);
        txtWorkTimeHourMin = view.findViewById(R.id.txtWorkTimeHourMin);
        txtOverTimeAlarm = view.findViewById(R.id.txtOverTimeAlarm);
        txtAvgWeekTimeTitle = view.findViewById(R.id.txtAvgWeekTime);
        txtWeekSheetTitle = view.findViewById(R.id.txtWeekSheetTitle);
        txtWorkState = view.findViewById(R.id.txtWorkState);
        txtWorkType = view.findViewById(R.id.txtWorkType);

        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener((adapterView, itemView, i, l) -> { });

        // Draws the clock before the work state arrives. mWorkDT is still null at this point, so
        // the alarm line is cleared.
        doSetNowTime();

        // This loop runs only while timeThreadFlag is true. If the flag is false here, the thread
        // ends at once and the ticker started in onResume is the one that keeps running.
        new Thread(new DutyThread()).start();
        // Fetches the work state for the user's phone number. The labels, button and bars keep
        // their layout defaults until doUISetting applies the result.
        new UserWorkStateTask().execute(userInfo.getUserHP());

        // A PrivateGubun of "N" shows the ContractDialog instead of the notice popup, so notices
        // are not fetched on that visit.
        if(userInfo.getPrivateGubun().equals("N")) {
            ContractDialog dialog = new ContractDialog(context, 0);
            dialog.show();
        }
        else {
            doPopupNotice();
        }

        return view;
    }

    /**
     * Decides whether the duty button may proceed at once. For DUTY_IN it sends the company ID,
     * user ID and current yyyyMMdd and HHmm to the server and returns false; the answer arrives in
     * OnCheckCommuteTimeTask. For DUTY_OUT it picks the moment clock-out opens and returns true
     * only once getTimeDifference reports that moment reached; otherwise it shows a toast. With
     * mDutyGubun "-" it does nothing and returns false.
     */
    private boolean checkCommuteAction() {
        DateFormat companyDTFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        DateFormat companyTimeFormat = new SimpleDateFormat("HHmm", Locale.KOREA);
        Date parseCompanyDT = new Date();
        String companyID, userID, workDT, workTime, msg;

        if(mDutyGubun.equals("DUTY_IN")) {
            workDT = companyDTFormat.format(parseCompanyDT);
            workTime = companyTimeFormat.format(parseCompanyDT);
            companyID = userInfo.getCompanyID();
            userID = userInfo.getUserID();

            // The request runs on a worker thread. Any screen change happens later, in
            // OnCheckCommuteTimeTask.onPostExecute, after this method has already returned false.
            new OnCheckCommuteTimeTask().execute(companyID, userID, workDT, workTime);
        }
        else if(mDutyGubun.equals("DUTY_OUT")) {
            if (mWorkStateCode.equals("25002")) {       // 연장근무 종료시간 체크
                workDT = userWorkStateInfo.getString("OverTimeEndDate", "");
                workTime = userWorkStateInfo.getString("OverTimeEndTime", "");
            }
            else if(mWorkStateCode.equals("25003")) {   // 야간근무 종료시간 체크
                workDT = userWorkStateInfo.getString("NightShiftEndDate", "");
                workTime = userWorkStateInfo.getString("NightShiftEndTime", "");
            }
            else if(mWorkStateCode.equals("25008")) {   // 철야근무 퇴근버튼 체크
                // For an overnight shift (25008), clock-out opens at the fixed time "0830" on the
                // day after the work date.
                workDT = mTomorrowWorkDT;
                workTime = "0830";
            }
            else {                                      // 그 이외 -> 계획 종료시간 전에는 퇴근버튼 누를 수 없게
                // For every other state, clock-out opens at the planned end time on the work date.
                workDT = mWorkDT;
                workTime = userWorkStateInfo.getString("PlanEndTime", "");
            }

            // The toast names the date and time from which clock-out opens, each formatted by
            // ObjectUtils.
            msg = "퇴근은 "+ObjectUtils.getDateFormatMMDD(workDT)+" "+ObjectUtils.getTimeFormat(workTime)+" 부터 활성화 됩니다.";

            // getTimeDifference returns "00:00" once the end minute is at or before the current
            // minute, and a remaining time always carries seconds. Trace: with end "1800", at
            // 17:59:30 the result is "00:00:30" and the toast shows; at 18:00:10 the result is
            // "00:00" and this returns true.
            String alarmString = getTimeDifference(workDT, workTime);
            if(alarmString.equals("00:00"))
                return true;
            else {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    /**
     * Packs the commute-history ID, work date, chosen time, duty kind, type and state codes, and
     * planned start and end into arguments. It then replaces the content container with
     * Week52_MapLocationFragment; commit() schedules the swap instead of running it immediately.
     */
    private void doCommuteAction(String workTime) {
        Bundle bundle = new Bundle();
        bundle.putString("commuteID", userWorkStateInfo.getString("IdCommuteHist", ""));
        bundle.putString("workDT", mWorkDT);
        bundle.putString("workTime", workTime);
        bundle.putString("dutyGubun", mDutyGubun);
        bundle.putString("workTypeCode", mWorkTypeCode);
        bundle.putString("workStateCode", mWorkStateCode);
        bundle.putString("planStartTime", userWorkStateInfo.getString("PlanStartTime", ""));
        bundle.putString("planEndTime", userWorkStateInfo.getString("PlanEndTime", ""));

        Fragment fragmentChange = new Week52_MapLocationFragment();
        fragmentChange.setArguments(bundle);

        // requireActivity throws if the fragment is detached. This method is reached from a click,
        // or from a task that has already checked isAdded().
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment_layout, fragmentChange);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    /**
     * Rebuilds the whole screen from the UserWorkStateInfo preferences, so it must run after
     * ObjectUtils.setUserWorkStatePref has stored a fresh result. It sets the codes and dates that
     * the clock tick and the button read later, picks the button mode, and fills the weekly sheet,
     * the titles, the hour texts and both progress bars.
     */
    private void doUISetting() {
        mWorkTypeCode = userWorkStateInfo.getString("WorkType", "");
        mWorkStateCode = userWorkStateInfo.getString("WorkState", "");
        txtWorkType.setText(userWorkStateInfo.getString("WorkTypeName", ""));

        // 공휴일인 경우 근무상태 뒤에 공휴일 명칭 표시
        if (mWorkStateCode.equals("25013")) {
            txtWorkState.setText(userWorkStateInfo.getString("WorkStateName", "") + " ("+userWorkStateInfo.getString("HolidayName", "")+")");
        }
        else {
            txtWorkState.setText(userWorkStateInfo.getString("WorkStateName", ""));
        }

        // mWorkDT is kept as yyyyMMdd; the overnight branch below parses it in that format.
        mWorkDT = userWorkStateInfo.getString("WorkDate", "");

        // An overnight shift (25008) ends on the following day, so the work date is parsed and
        // moved forward one day; Calendar.add carries over month and year ends. If parsing fails,
        // cal keeps the current time and the result is the day after today.
        if(mWorkStateCode.equals("25008")) {
            SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

            Calendar cal = Calendar.getInstance();
            try {
                Date currentDT = dateForm.parse(mWorkDT);
                Objects.requireNonNull(currentDT);
                cal.setTime(currentDT);
            } catch (ParseException ignore) { }
            cal.add(Calendar.DATE, 1);

            mTomorrowWorkDT = dateForm.format(cal.getTime());
        }
        else
            mTomorrowWorkDT = mWorkDT;

        // 출근 버튼 상태 지정
        mDutyGubun = "-";
        // Only states 25001, 25007 and 25008 can show an active button. No recorded start gives
        // DUTY_IN, and a start without an end gives DUTY_OUT. With both times recorded, mDutyGubun
        // stays "-" and the disabled branch below runs.
        if (mWorkStateCode.equals("25001") || mWorkStateCode.equals("25007") || mWorkStateCode.equals("25008")) {
            if(userWorkStateInfo.getString("WorkStartTime", "").equals("-")) {
                mDutyGubun = "DUTY_IN";
                btnDuty.setText(getString(R.string.timecarddetailviewfragment_str8));
                btnDuty.setBackgroundResource(R.drawable.round_button);
                btnDuty.setAlpha(enableAlpha);
                btnDuty.setClickable(true);
            }

            if(!userWorkStateInfo.getString("WorkStartTime", "").equals("-") && userWorkStateInfo.getString("WorkEndTime", "").equals("-")) {
                mDutyGubun = "DUTY_OUT";
                btnDuty.setBackgroundResource(R.drawable.round_button_emr);
                btnDuty.setText(getString(R.string.timecarddetailviewfragment_str9));
                btnDuty.setAlpha(enableAlpha);
                btnDuty.setClickable(true);
            }
        }

        if(mDutyGubun.equals("-")) {            // 출근, 퇴근버튼 없는 상태
            String startDate, endDate, startTime, endTime;

            // The button stays visible but dimmed and not clickable. Its label reports the state,
            // with the scheduled period added for overtime, night-shift and special-work days.
            btnDuty.setBackgroundResource(R.drawable.round_button_red);
            btnDuty.setAlpha(disableAlpha);
            btnDuty.setClickable(false);

            if (mWorkStateCode.equals("25002")) {       // 연장근무일
                startDate = userWorkStateInfo.getString("OverTimeStartDate", "");
                startTime = userWorkStateInfo.getString("OverTimeStartTime", "");
                endDate = userWorkStateInfo.getString("OverTimeEndDate", "");
                endTime = userWorkStateInfo.getString("OverTimeEndTime", "");

                btnDuty.setText(txtWorkState.getText() + " (" +
                        ObjectUtils.getDateFormatMMDD(startDate)+" "+ObjectUtils.getTimeFormat(startTime)+" ~ "+
                        ObjectUtils.getDateFormatMMDD(endDate)+" "+ObjectUtils.getTimeFormat(endTime)+")");
            }
            else if(mWorkStateCode.equals("25003")) {   // 야간근무일
                startDate = userWorkStateInfo.getString("NightShiftStartDate", "");
                startTime = userWorkStateInfo.getString("NightShiftStartTime", "");
                endDate = userWorkStateInfo.getString("NightShiftEndDate", "");
                endTime = userWorkStateInfo.getString("NightShiftEndTime", "");

                btnDuty.setText(txtWorkState.getText() + " (" +
                        ObjectUtils.getDateFormatMMDD(startDate)+" "+ObjectUtils.getTimeFormat(startTime)+" ~ "+
                        ObjectUtils.getDateFormatMMDD(endDate)+" "+ObjectUtils.getTimeFormat(endTime)+")");
            }
            else if(mWorkStateCode.equals("25010")) {   // 특근일
                startTime = userWorkStateInfo.getString("WorkStartTime", "");
                endTime = userWorkStateInfo.getString("WorkEndTime", "");

                btnDuty.setText(txtWorkState.getText() + " (" +
                        ObjectUtils.getTimeFormat(startTime)+" ~ "+ObjectUtils.getTimeFormat(endTime)+")");
            }
            else                                        // 그 이외
                btnDuty.setText(txtWorkState.getText());
        }

        // The weekly sheet is rebuilt on every state load, so it matches the stored week data at
        // the moment the state arrived.
        doSetWeekWorkSheet();

        // 타임카드 현황
        String workPeriod = userWorkStateInfo.getString("WorkPeriod", "");
        String workYYMM = userWorkStateInfo.getString("WorkYYMM", "");
        String weekNum = userWorkStateInfo.getString("WeekNum", "");
        // WorkPeriod must hold two yyyyMMdd dates with one character between them, at least 17
        // characters in all; a shorter value throws StringIndexOutOfBoundsException.
        String startDT = workPeriod.substring(0,8);
        String endDT = workPeriod.substring(9,17);

        // The month in both titles comes from characters 4 and 5 of WorkYYMM, not from the period
        // dates.
        txtAvgWeekTimeTitle.setText("("+workYYMM.substring(4,6)+"월)");
        txtWeekSheetTitle.setText("("+ObjectUtils.getDateFormatMMDD(startDT)+"~"+ObjectUtils.getDateFormatMMDD(endDT)+" / "+workYYMM.substring(4,6)+"월" + weekNum + "주차)");

        // 이번주 근무시간
        String wtText;
        // An hour part of "0" becomes "-", and a non-zero minute part is either appended or stands
        // alone. For example, hour "40" and minute "30" give "40시간 30분", hour "0" and minute "15"
        // give "15분", and both "0" give "-".
        if(!userWorkStateInfo.getString("WeekWorkTimeHour", "").equals("0"))
            wtText = userWorkStateInfo.getString("WeekWorkTimeHour", "")+"시간";
        else
            wtText = "-";

        if(!userWorkStateInfo.getString("WeekWorkTimeMin", "").equals("0")) {
            if (!wtText.equals("-"))
                wtText = wtText+" "+userWorkStateInfo.getString("WeekWorkTimeMin", "")+"분";
            else
                wtText = userWorkStateInfo.getString("WeekWorkTimeMin", "")+"분";
        }

        // Overtime text follows the same rule; for example, hour "2" with minute "0" gives "2시간".
        String otText;
        if(!userWorkStateInfo.getString("WeekOverTimeHour", "").equals("0"))
            otText = userWorkStateInfo.getString("WeekOverTimeHour", "")+"시간";
        else
            otText = "-";

        if(!userWorkStateInfo.getString("WeekOverTimeMin", "").equals("0")) {
            if (!otText.equals("-"))
                otText = otText+" "+userWorkStateInfo.getString("WeekOverTimeMin", "")+"분";
            else
                otText = userWorkStateInfo.getString("WeekOverTimeMin", "")+"분";
        }

        // 시간 입력
        txtWorkTimeHourMin.setText(wtText+"  /");
        txtOverTimeHourMin.setText(otText);

        // 프로그래스
        availWeekWorkTime = (double)Integer.parseInt(userWorkStateInfo.getString("AvailWorkTime", "")) + (double)Integer.parseInt(userWorkStateInfo.getString("AvailOverTime", ""));
        // Integer.parseInt throws NumberFormatException for any stored value that is not a whole
        // number.
        useWeekWorkTime = (double)Integer.parseInt(userWorkStateInfo.getString("WeekWorkTime", "")) + (double)Integer.parseInt(userWorkStateInfo.getString("WeekOverTime", ""));
        // Weekly bar = (WeekWorkTime + WeekOverTime) / (AvailWorkTime + AvailOverTime) × 100,
        // truncated by the int cast. For example, 30 + 6 over 40 + 12 gives 69.2, shown as 69. A
        // zero denominator yields NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE), and
        // setProgress clamps that to the bar's range.
        progressStatus = (useWeekWorkTime/availWeekWorkTime)*100.0;
        progressBarWeekTime.setProgress((int)progressStatus);

        // 월평균 근로시간
        String atWtText;
        // The monthly average text uses the same hour and minute rule as the weekly texts above.
        if(!userWorkStateInfo.getString("AvgWorkTimeHour", "").equals("0"))
            atWtText = userWorkStateInfo.getString("AvgWorkTimeHour", "")+"시간";
        else
            atWtText = "-";

        if(!userWorkStateInfo.getString("AvgWorkTimeMin", "").equals("0")) {
            if (!atWtText.equals("-"))
                atWtText = atWtText+" "+userWorkStateInfo.getString("AvgWorkTimeMin", "")+"분";
            else
                atWtText = userWorkStateInfo.getString("AvgWorkTimeMin", "")+"분";
        }

        txtAvgWeekWorkTimeHourMin.setText(atWtText);

        // The average bar divides AvgWorkTime by AvailWorkTime alone, without the overtime
        // allowance used for the weekly bar; for example, 38 over 40 gives 95.
        availWeekWorkTime = Integer.parseInt(userWorkStateInfo.getString("AvailWorkTime", ""));
        useWeekWorkTime = Integer.parseInt(userWorkStateInfo.getString("AvgWorkTime", ""));
        progressStatus = (useWeekWorkTime/availWeekWorkTime)*100.0;
        progressBarAvgWeekTime.setProgress((int)progressStatus);
    }

    /**
     * Called every second from the handler, and also from onCreateView and onResume. It redraws
     * the date with a weekday name, the 12-hour hh:mm time and a blinking AM/PM label. It then
     * sets the alarm line from the saved state: the planned hours before clock-in, otherwise a
     * countdown to the relevant end moment or a finished message. It reads mWorkDT,
     * mWorkStateCode, mDutyGubun and mTomorrowWorkDT as doUISetting last left them.
     */
    private void doSetNowTime() {
        DateFormat timeFormat = new SimpleDateFormat("MM-dd hh:mm", Locale.KOREA);
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd hh:mm", Locale.KOREA);
        Date parseTime = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int apm = cal.get(Calendar.AM_PM);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The number is kept as text and
        // replaced below by string resources str1 to str7 in that order.
        String days = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if(apm==Calendar.AM) {
            txtTimeGubun.setText("AM");
        } else if(apm==Calendar.PM) {
            txtTimeGubun.setText("PM");
        }

        // The condition assigns the flipped value and tests it in one step, so the label
        // alternates between visible and gone on consecutive calls.
        if(timeColon = !timeColon) {
            txtTimeGubun.setVisibility(View.VISIBLE);
        } else {
            txtTimeGubun.setVisibility(View.GONE);
        }

        if("1".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str1);
        } else if("2".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str2);
        } else if("3".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str3);
        } else if("4".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str4);
        } else if("5".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str5);
        } else if("6".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str6);
        } else if("7".equals(days)) {
            days = getString(R.string.timecarddetailviewfragment_str7);
        }

        // The yyyyMMdd prefix is sliced into year (characters 0-4), month (4-6) and day (6-8),
        // joined with Korean unit words and the weekday name.
        txtCurrentDate.setText(dateFormat.format(parseTime).substring(0,4)+"년 "+dateFormat.format(parseTime).substring(4,6)+"월 "+dateFormat.format(parseTime).substring(6,8)+"일 " + days);

        // In the "MM-dd hh:mm" text, characters 6-8 are the 12-hour hour and 9-11 the minute, so a
        // value ending in "05:07" shows "05:07". The AM/PM label supplies the half of the day.
        txtCurrentTime.setText(timeFormat.format(parseTime).substring(6,8)+":"+timeFormat.format(parseTime).substring(9,11));

        // mWorkDT stays null until the first state load, which leaves the alarm line empty. Once
        // it is set, mWorkStateCode is set as well, because doUISetting assigns the code before
        // the date.
        if (!ObjectUtils.isEmpty(mWorkDT)) {
            if (mWorkStateCode.equals("25001") || mWorkStateCode.equals("25007") || mWorkStateCode.equals("25008")) {
                String startTime = userWorkStateInfo.getString("PlanStartTime", "");
                String endTime;

                // An overnight shift (25008) ends at "0830" on the next day. The planned range
                // therefore gets the "익일 " prefix, and the countdown below uses mTomorrowWorkDT.
                if(mWorkStateCode.equals("25008"))
                    endTime = "0830";
                else
                    endTime = userWorkStateInfo.getString("PlanEndTime", "");

                if(mDutyGubun.equals("DUTY_IN")) {
                    String alarmString = "계획된 근무시간 : "+ObjectUtils.getTimeFormat(startTime)+" ~ " + (mWorkStateCode.equals("25008")?"익일 ":"") + ObjectUtils.getTimeFormat(endTime);
                    txtOverTimeAlarm.setText(alarmString);
                }
                else {
                    // For the other two states mTomorrowWorkDT equals mWorkDT, so this counts down
                    // to the planned end on the work date. This branch covers DUTY_OUT and also
                    // "-" after both times are recorded.
                    String alarmString = getTimeDifference(mTomorrowWorkDT, endTime);
                    if (alarmString.equals("00:00"))
                        txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str10));
                    else
                        txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str11) + " " + alarmString);
                }
            }
            else if(mWorkStateCode.equals("25002")) {               // 연장근무시간 알림
                String workDate = userWorkStateInfo.getString("OverTimeEndDate", "");
                String workTime = userWorkStateInfo.getString("OverTimeEndTime", "");

                // The countdown rule is the same as above, but the end moment is the stored
                // overtime end date and time.
                String alarmString = getTimeDifference(workDate, workTime);
                if (alarmString.equals("00:00"))
                    txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str12));
                else
                    txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str13) + " " + alarmString);
            }
            else if(mWorkStateCode.equals("25003")) {               // 야간근무시간 알림
                String workDate = userWorkStateInfo.getString("NightShiftEndDate", "");
                String workTime = userWorkStateInfo.getString("NightShiftEndTime", "");

                String alarmString = getTimeDifference(workDate, workTime);
                if (alarmString.equals("00:00"))
                    txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str14));
                else
                    txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str15) + " " + alarmString);
            }
            else if(mWorkStateCode.equals("25010")) {              // 특근
                // For special work (25010), mTomorrowWorkDT equals the work date, so the countdown
                // ends at the recorded WorkEndTime on that day.
                String workDate = mTomorrowWorkDT;
                String workTime = userWorkStateInfo.getString("WorkEndTime", "");

                String alarmString = getTimeDifference(workDate, workTime);
                if (alarmString.equals("00:00"))
                    txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str16));
                else
                    txtOverTimeAlarm.setText(getString(R.string.timecarddetailviewfragment_str17) + " " + alarmString);
            }
            else
                txtOverTimeAlarm.setText("");
        } else
            txtOverTimeAlarm.setText("");
    }

    // 종료 일시까지 남은 시간, 이미 지났으면 "00:00"
    private String getTimeDifference(String workDT, String workTime) {
        // Compares the current and end moments as yyyyMMddHHmm numbers. Only when the current
        // moment is earlier does it parse the end as yyyyMMddHHmmss with zero seconds, then split
        // the millisecond gap into days, hours, minutes and seconds.
        DateFormat companyDTFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        DateFormat getTimeDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        DateFormat getTimeFormat = new SimpleDateFormat("HHmm", Locale.KOREA);
        long currentTime = System.currentTimeMillis();
        Date parseTime = new Date(currentTime);
        // The current moment is today's date and time, so an end on a later day (25008) is
        // reached once that day comes.
        String strcurrentDT = companyDTFormat.format(parseTime)+getTimeFormat.format(parseTime);
        String strendDT = workDT+workTime;
        String dateString = "00:00";

        // Both sides are twelve-digit numbers, so numeric order matches time order; an equal
        // minute counts as reached and keeps "00:00".
        if (Long.parseLong(strcurrentDT) < Long.parseLong(strendDT)) {
            Date currentDT;
            long duration;
            long diffDay;
            long diffHours;
            long diffMinutes;
            long diffSeconds;

            // strcurrentDT is reused here to hold the end moment with "00" seconds appended.
            strcurrentDT = workDT + workTime + "00";

            try {
                currentDT = getTimeDateFormat.parse(strcurrentDT);

                // Trace: with the end at 18:00:00 and the current time 15:29:45, the gap is
                // 2h30m15s, giving "02:30:15". An end exactly one day and two hours ahead gives "1
                // Day 02:00:00". Leftover milliseconds are dropped by the integer divisions.
                duration = currentDT.getTime()-parseTime.getTime();
                diffDay = duration/(24 * 60 * 60 * 1000);
                duration-=diffDay* 24 * 60 * 60 * 1000;
                diffHours = duration/(60 * 60 * 1000);
                duration-=diffHours * 60 * 60 * 1000;
                diffMinutes = duration/(60 * 1000);
                duration-=diffMinutes * 60 * 1000;
                diffSeconds = duration/1000;

                // Days appear only when positive; hours, minutes and seconds are each zero-padded
                // to two digits.
                dateString = "";

                // 날차이
                if(diffDay>0)
                    dateString += Long.toString(diffDay) + " Day ";

                // 시간
                if(diffHours < 10) {
                    dateString += "0" + Long.toString(diffHours);
                } else {
                    dateString += Long.toString(diffHours);
                }

                // 분
                if(diffMinutes < 10) {
                    dateString += ":0" + Long.toString(diffMinutes);
                } else {
                    dateString += ":" + Long.toString(diffMinutes);
                }

                // 초
                if(diffSeconds < 10) {
                    dateString += ":0" + Long.toString(diffSeconds);
                } else {
                    dateString += ":" + Long.toString(diffSeconds);
                }

            } catch (ParseException e) {
                // On a parse failure the method returns null instead of a time string.
                dateString = null;
                e.printStackTrace();
            }

        }

        return dateString;
    }

    /**
     * Builds the one-row weekly table from the UserWorkWeekInfo preferences, whose keys end in _1
     * to _7 for the seven columns. For each day it formats four quantities (total, overtime,
     * night-shift and actual work time) from separate hour and minute parts. It then adds a single
     * item carrying the seven day labels and these 28 cells, 35 strings in all.
     */
    private void doSetWeekWorkSheet() {
        // The adapter is created on first use and cleared on every call, so repeated state loads
        // replace the row instead of adding another one.
        if(ObjectUtils.isEmpty(mTimecardListAdapter))
            mTimecardListAdapter = new Week52_TimecardListAdapter();

        mTimecardListAdapter.clearItem();

        // Suffixes 1 to 7 map to the locals named mon through sun in that order.
        String mon_DT = userWorkWeekInfo.getString("weekDayName_1", "");
        String tue_DT = userWorkWeekInfo.getString("weekDayName_2", "");
        String wed_DT = userWorkWeekInfo.getString("weekDayName_3", "");
        String thu_DT = userWorkWeekInfo.getString("weekDayName_4", "");
        String fri_DT = userWorkWeekInfo.getString("weekDayName_5", "");
        String sat_DT = userWorkWeekInfo.getString("weekDayName_6", "");
        String sun_DT = userWorkWeekInfo.getString("weekDayName_7", "");

        String mon_WT;            // 당일 총 근무시간
        String tue_WT;            // 당일 총 근무시간
        String wed_WT;            // 당일 총 근무시간
        String thu_WT;            // 당일 총 근무시간
        String fri_WT;            // 당일 총 근무시간
        String sat_WT;            // 당일 총 근무시간
        String sun_WT;            // 당일 총 근무시간

        // Every cell is built the same way: a non-"0" hour gives "<h>H", and a non-"0" minute adds
        // a line "<m>m". Hours "8" with minutes "30" give "8H\n30m"; hours "0" with minutes "30"
        // give "\n30m", which keeps the minutes on the second line; hours "8" with minutes "0"
        // give "8H"; both "0" give an empty cell.
        if(!userWorkWeekInfo.getString("workTimeHour_1", "").equals("0"))
            mon_WT = userWorkWeekInfo.getString("workTimeHour_1", "")+"H";
        else
            mon_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_1", "").equals("0")) {
            if (!mon_WT.equals("-"))
                mon_WT = mon_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_1", "") + "m";
            else
                mon_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_1", "") + "m";
        }

        if(!userWorkWeekInfo.getString("workTimeHour_2", "").equals("0"))
            tue_WT = userWorkWeekInfo.getString("workTimeHour_2", "")+"H";
        else
            tue_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_2", "").equals("0")) {
            if (!tue_WT.equals("-"))
                tue_WT = tue_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_2", "") + "m";
            else
                tue_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_2", "") + "m";
        }

        if(!userWorkWeekInfo.getString("workTimeHour_3", "").equals("0"))
            wed_WT = userWorkWeekInfo.getString("workTimeHour_3", "")+"H";
        else
            wed_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_3", "").equals("0")) {
            if (!wed_WT.equals("-"))
                wed_WT = wed_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_3", "") + "m";
            else
                wed_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_3", "") + "m";
        }

        if(!userWorkWeekInfo.getString("workTimeHour_4", "").equals("0"))
            thu_WT = userWorkWeekInfo.getString("workTimeHour_4", "")+"H";
        else
            thu_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_4", "").equals("0")) {
            if (!thu_WT.equals("-"))
                thu_WT = thu_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_4", "") + "m";
            else
                thu_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_4", "") + "m";
        }

        if(!userWorkWeekInfo.getString("workTimeHour_5", "").equals("0"))
            fri_WT = userWorkWeekInfo.getString("workTimeHour_5", "")+"H";
        else
            fri_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_5", "").equals("0")) {
            if (!fri_WT.equals("-"))
                fri_WT = fri_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_5", "") + "m";
            else
                fri_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_5", "") + "m";
        }

        if(!userWorkWeekInfo.getString("workTimeHour_6", "").equals("0"))
            sat_WT = userWorkWeekInfo.getString("workTimeHour_6", "")+"H";
        else
            sat_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_6", "").equals("0")) {
            if (!sat_WT.equals("-"))
                sat_WT = sat_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_6", "") + "m";
            else
                sat_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_6", "") + "m";
        }

        if(!userWorkWeekInfo.getString("workTimeHour_7", "").equals("0"))
            sun_WT = userWorkWeekInfo.getString("workTimeHour_7", "")+"H";
        else
            sun_WT = "";

        if(!userWorkWeekInfo.getString("workTimeMin_7", "").equals("0")) {
            if (!sun_WT.equals("-"))
                sun_WT = sun_WT + "\n" + userWorkWeekInfo.getString("workTimeMin_7", "") + "m";
            else
                sun_WT = "\n" + userWorkWeekInfo.getString("workTimeMin_7", "") + "m";
        }

        // Overtime cells read the overTimeHour_n and overTimeMin_n keys and use the same
        // formatting as the total cells.
        String mon_OT;            // 당일 연장근무시간
        String tue_OT;            // 당일 연장근무시간
        String wed_OT;            // 당일 연장근무시간
        String thu_OT;            // 당일 연장근무시간
        String fri_OT;            // 당일 연장근무시간
        String sat_OT;            // 당일 연장근무시간
        String sun_OT;            // 당일 연장근무시간

        if(!userWorkWeekInfo.getString("overTimeHour_1", "").equals("0"))
            mon_OT = userWorkWeekInfo.getString("overTimeHour_1", "")+"H";
        else
            mon_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_1", "").equals("0")) {
            if (!mon_OT.equals("-"))
                mon_OT = mon_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_1", "") + "m";
            else
                mon_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_1", "") + "m";
        }

        if(!userWorkWeekInfo.getString("overTimeHour_2", "").equals("0"))
            tue_OT = userWorkWeekInfo.getString("overTimeHour_2", "")+"H";
        else
            tue_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_2", "").equals("0")) {
            if (!tue_OT.equals("-"))
                tue_OT = tue_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_2", "") + "m";
            else
                tue_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_2", "") + "m";
        }

        if(!userWorkWeekInfo.getString("overTimeHour_3", "").equals("0"))
            wed_OT = userWorkWeekInfo.getString("overTimeHour_3", "")+"H";
        else
            wed_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_3", "").equals("0")) {
            if (!wed_OT.equals("-"))
                wed_OT = wed_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_3", "") + "m";
            else
                wed_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_3", "") + "m";
        }

        if(!userWorkWeekInfo.getString("overTimeHour_4", "").equals("0"))
            thu_OT = userWorkWeekInfo.getString("overTimeHour_4", "")+"H";
        else
            thu_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_4", "").equals("0")) {
            if (!thu_OT.equals("-"))
                thu_OT = thu_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_4", "") + "m";
            else
                thu_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_4", "") + "m";
        }

        if(!userWorkWeekInfo.getString("overTimeHour_5", "").equals("0"))
            fri_OT = userWorkWeekInfo.getString("overTimeHour_5", "")+"H";
        else
            fri_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_5", "").equals("0")) {
            if (!fri_OT.equals("-"))
                fri_OT = fri_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_5", "") + "m";
            else
                fri_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_5", "") + "m";
        }

        if(!userWorkWeekInfo.getString("overTimeHour_6", "").equals("0"))
            sat_OT = userWorkWeekInfo.getString("overTimeHour_6", "")+"H";
        else
            sat_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_6", "").equals("0")) {
            if (!sat_OT.equals("-"))
                sat_OT = sat_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_6", "") + "m";
            else
                sat_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_6", "") + "m";
        }

        if(!userWorkWeekInfo.getString("overTimeHour_7", "").equals("0"))
            sun_OT = userWorkWeekInfo.getString("overTimeHour_7", "")+"H";
        else
            sun_OT = "";

        if(!userWorkWeekInfo.getString("overTimeMin_7", "").equals("0")) {
            if (!sun_OT.equals("-"))
                sun_OT = sun_OT + "\n" + userWorkWeekInfo.getString("overTimeMin_7", "") + "m";
            else
                sun_OT = "\n" + userWorkWeekInfo.getString("overTimeMin_7", "") + "m";
        }

        // Night-shift cells read the nightShiftHour_n and nightShiftMin_n keys with the same
        // formatting.
        String mon_ST;            // 당일 야간근무시간
        String tue_ST;            // 당일 야간근무시간
        String wed_ST;            // 당일 야간근무시간
        String thu_ST;            // 당일 야간근무시간
        String fri_ST;            // 당일 야간근무시간
        String sat_ST;            // 당일 야간근무시간
        String sun_ST;            // 당일 야간근무시간

        if(!userWorkWeekInfo.getString("nightShiftHour_1", "").equals("0"))
            mon_ST = userWorkWeekInfo.getString("nightShiftHour_1", "")+"H";
        else
            mon_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_1", "").equals("0")) {
            if (!mon_ST.equals("-"))
                mon_ST = mon_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_1", "") + "m";
            else
                mon_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_1", "") + "m";
        }

        if(!userWorkWeekInfo.getString("nightShiftHour_2", "").equals("0"))
            tue_ST = userWorkWeekInfo.getString("nightShiftHour_2", "")+"H";
        else
            tue_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_2", "").equals("0")) {
            if (!tue_ST.equals("-"))
                tue_ST = tue_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_2", "") + "m";
            else
                tue_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_2", "") + "m";
        }

        if(!userWorkWeekInfo.getString("nightShiftHour_3", "").equals("0"))
            wed_ST = userWorkWeekInfo.getString("nightShiftHour_3", "")+"H";
        else
            wed_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_3", "").equals("0")) {
            if (!wed_ST.equals("-"))
                wed_ST = wed_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_3", "") + "m";
            else
                wed_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_3", "") + "m";
        }

        if(!userWorkWeekInfo.getString("nightShiftHour_4", "").equals("0"))
            thu_ST = userWorkWeekInfo.getString("nightShiftHour_4", "")+"H";
        else
            thu_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_4", "").equals("0")) {
            if (!thu_ST.equals("-"))
                thu_ST = thu_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_4", "") + "m";
            else
                thu_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_4", "") + "m";
        }

        if(!userWorkWeekInfo.getString("nightShiftHour_5", "").equals("0"))
            fri_ST = userWorkWeekInfo.getString("nightShiftHour_5", "")+"H";
        else
            fri_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_5", "").equals("0")) {
            if (!fri_ST.equals("-"))
                fri_ST = fri_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_5", "") + "m";
            else
                fri_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_5", "") + "m";
        }

        if(!userWorkWeekInfo.getString("nightShiftHour_6", "").equals("0"))
            sat_ST = userWorkWeekInfo.getString("nightShiftHour_6", "")+"H";
        else
            sat_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_6", "").equals("0")) {
            if (!sat_ST.equals("-"))
                sat_ST = sat_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_6", "") + "m";
            else
                sat_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_6", "") + "m";
        }

        if(!userWorkWeekInfo.getString("nightShiftHour_7", "").equals("0"))
            sun_ST = userWorkWeekInfo.getString("nightShiftHour_7", "")+"H";
        else
            sun_ST = "";

        if(!userWorkWeekInfo.getString("nightShiftMin_7", "").equals("0")) {
            if (!sun_ST.equals("-"))
                sun_ST = sun_ST + "\n" + userWorkWeekInfo.getString("nightShiftMin_7", "") + "m";
            else
                sun_ST = "\n" + userWorkWeekInfo.getString("nightShiftMin_7", "") + "m";
        }

        // Actual-time cells read the realWorkTimeHour_n and realWorkTimeMin_n keys with the same
        // formatting.
        String mon_RT;            // 실제 근무시간
        String tue_RT;            // 실제 근무시간
        String wed_RT;            // 실제 근무시간
        String thu_RT;            // 실제 근무시간
        String fri_RT;            // 실제 근무시간
        String sat_RT;            // 실제 근무시간
        String sun_RT;            // 실제 근무시간

        if(!userWorkWeekInfo.getString("realWorkTimeHour_1", "").equals("0"))
            mon_RT = userWorkWeekInfo.getString("realWorkTimeHour_1", "")+"H";
        else
            mon_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_1", "").equals("0")) {
            if (!mon_RT.equals("-"))
                mon_RT = mon_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_1", "") + "m";
            else
                mon_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_1", "") + "m";
        }

        if(!userWorkWeekInfo.getString("realWorkTimeHour_2", "").equals("0"))
            tue_RT = userWorkWeekInfo.getString("realWorkTimeHour_2", "")+"H";
        else
            tue_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_2", "").equals("0")) {
            if (!tue_RT.equals("-"))
                tue_RT = tue_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_2", "") + "m";
            else
                tue_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_2", "") + "m";
        }

        if(!userWorkWeekInfo.getString("realWorkTimeHour_3", "").equals("0"))
            wed_RT = userWorkWeekInfo.getString("realWorkTimeHour_3", "")+"H";
        else
            wed_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_3", "").equals("0")) {
            if (!wed_RT.equals("-"))
                wed_RT = wed_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_3", "") + "m";
            else
                wed_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_3", "") + "m";
        }

        if(!userWorkWeekInfo.getString("realWorkTimeHour_4", "").equals("0"))
            thu_RT = userWorkWeekInfo.getString("realWorkTimeHour_4", "")+"H";
        else
            thu_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_4", "").equals("0")) {
            if (!thu_RT.equals("-"))
                thu_RT = thu_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_4", "") + "m";
            else
                thu_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_4", "") + "m";
        }

        if(!userWorkWeekInfo.getString("realWorkTimeHour_5", "").equals("0"))
            fri_RT = userWorkWeekInfo.getString("realWorkTimeHour_5", "")+"H";
        else
            fri_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_5", "").equals("0")) {
            if (!fri_RT.equals("-"))
                fri_RT = fri_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_5", "") + "m";
            else
                fri_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_5", "") + "m";
        }

        if(!userWorkWeekInfo.getString("realWorkTimeHour_6", "").equals("0"))
            sat_RT = userWorkWeekInfo.getString("realWorkTimeHour_6", "")+"H";
        else
            sat_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_6", "").equals("0")) {
            if (!sat_RT.equals("-"))
                sat_RT = sat_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_6", "") + "m";
            else
                sat_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_6", "") + "m";
        }

        if(!userWorkWeekInfo.getString("realWorkTimeHour_7", "").equals("0"))
            sun_RT = userWorkWeekInfo.getString("realWorkTimeHour_7", "")+"H";
        else
            sun_RT = "";

        if(!userWorkWeekInfo.getString("realWorkTimeMin_7", "").equals("0")) {
            if (!sun_RT.equals("-"))
                sun_RT = sun_RT + "\n" + userWorkWeekInfo.getString("realWorkTimeMin_7", "") + "m";
            else
                sun_RT = "\n" + userWorkWeekInfo.getString("realWorkTimeMin_7", "") + "m";
        }

        // The arguments run as seven day labels, then seven total, seven overtime, seven
        // night-shift and seven actual-time cells, each group in mon-to-sun order; the adapter's
        // addItem must expect exactly this order.
        mTimecardListAdapter.addItem(mon_DT, tue_DT, wed_DT, thu_DT, fri_DT, sat_DT, sun_DT, mon_WT, tue_WT,
                wed_WT, thu_WT, fri_WT, sat_WT, sun_WT, mon_OT, tue_OT, wed_OT, thu_OT, fri_OT, sat_OT,
                sun_OT, mon_ST, tue_ST, wed_ST, thu_ST, fri_ST, sat_ST, sun_ST, mon_RT, tue_RT, wed_RT,
                thu_RT, fri_RT, sat_RT, sun_RT);

        // setAdapter is repeated on each rebuild, which redraws the list with the single current
        // item.
        mListView.setAdapter(mTimecardListAdapter);
        mListView.setBackgroundResource(R.drawable.listview_shape);
    }

    /**
     * Fetches and shows the company notices once. The flag is set and saved to preferences before
     * the request starts, so later visits skip the fetch even if this request fails or returns
     * NOK.
     */
    private void doPopupNotice() {
        if(!userInfo.getIsNoticeInvoke()) {
            userInfo.setIsNoticeInvoke(true);
            ObjectUtils.setUserInfoItemPref(context, userInfo);
            new NoticeListTask().execute(userInfo.getCompanyID());
        }
    }

    /**
     * Restarts the one-second ticker if onStop stopped it, and redraws the clock at once instead
     * of waiting for the first tick.
     */
    @Override
    public void onResume() {
        Log.e("DEBUG","onResume of Fragment");

        // Checking and setting the static flag before starting keeps a second ticker from starting
        // while one is already looping.
        if(!timeThreadFlag) {
            timeThreadFlag = true;
            new Thread(new DutyThread()).start();
        }

        doSetNowTime();
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.e("DEBUG","OnStop of Fragment");

        // Clearing the static flag ends the ticker loop after its current sleep; no thread is
        // interrupted or joined.
        timeThreadFlag = false;
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.e("DEBUG","OnPause of Fragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e("DEBUG","OnDestroy of Fragment");
        super.onDestroy();
    }

    /**
     * A small replacement for AsyncTask. execute stores the arguments, calls onPreExecute on the
     * caller's thread, then runs doInBackground on a new thread. The result is kept in mResult,
     * and an empty message to a main-looper handler then triggers onPostExecute there. Each
     * instance holds one argument array and one result, and every caller in this fragment creates
     * a fresh instance for each run.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;
        Handler mResultHandler;

        private T1[] mArgument;
        private T2 mResult;

        private ThreadTask() {
            // The handler is bound to the main looper whatever thread creates the task, so
            // onPostExecute can touch views; the message's what value is not inspected.
            mResultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    onPostExecute(mResult);
                }
            };
        }

        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();

            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // The message is sent only after mResult is assigned, so the handler reads the
            // finished result. If doInBackground throws, the thread ends before this line and
            // onPostExecute never runs.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract T2 doInBackground(T1... args);

        protected abstract void onPostExecute(T2 result);

        protected abstract void onPreExecute();
    }

    /**
     * Loads the current work state for a phone number. On an OK result with a real work date, it
     * stores the parsed state to preferences first and then calls doUISetting, which reads those
     * preferences back. A work date of "-" means no schedule exists, so it shows a toast and
     * disables the button. NOK shows the server's reason, and a failed request changes nothing on
     * screen.
     */
    public class UserWorkStateTask extends ThreadTask<String, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            mUserWorkState = new apiWeek52_UserWorkState(context, args);
            return mUserWorkState.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Returns early once the fragment is detached, because the views, getString and the
            // static context all assume an attached fragment.
            if (!isAdded()) return;
            if(result) {
                // The HTTP request ran on the worker thread; the response is parsed here, on the
                // main thread.
                mUserWorkState.parserJSON();

                if (mUserWorkState.getResultCode().equals("OK")) {
                    String workDate = mUserWorkState.getWorkDate();

                    if (workDate.equals("-")) {
                        Toast.makeText(context, "근무스케쥴 정보가 존재하지 않습니다.\n근무스케쥴을 생성해 주세요", Toast.LENGTH_SHORT).show();
                        btnDuty.setAlpha(disableAlpha);
                        btnDuty.setClickable(false);
                    } else {
                        // 근무상태 SharedPreferences 저장
                        ObjectUtils.setUserWorkStatePref(context, mUserWorkState);
                        // This call must follow the preference save above, since doUISetting reads
                        // only from those preferences.
                        doUISetting();
                    }
                } else if (mUserWorkState.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserWorkState.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Asks the server whether clock-in is allowed, using the company ID, user ID, date and time
     * passed by checkCommuteAction. On OK the result reason carries the time to record, which goes
     * straight to doCommuteAction; on NOK the reason is shown in a dialog.
     */
    public class OnCheckCommuteTimeTask extends ThreadTask<String, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            mCheckCommuteTime = new apiWeek52_CheckCommuteTime(context, args);
            return mCheckCommuteTime.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) return;
            if(result) {
                mCheckCommuteTime.parserJSON();

                if (mCheckCommuteTime.getResultCode().equals("OK")) {
                    String workTime = mCheckCommuteTime.getResultReason();

                    doCommuteAction(workTime);
                } else if (mCheckCommuteTime.getResultCode().equals("NOK")) {
                    // The dialog is shown through the activity's fragment manager under the tag
                    // "dialog".
                    ShowDialog.newInstance(context, "출근시간 체크", mCheckCommuteTime.getResultReason()).show(requireActivity().getSupportFragmentManager(), "dialog");
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Fetches notices for a company ID. On OK it shows them as a list in NoticeDialog; NOK shows
     * the server's reason as a toast.
     */
    public class NoticeListTask extends ThreadTask<String, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            mNoticeList = new apiNotice(context, args);
            return mNoticeList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed request (false) leaves the screen unchanged; the saved flag still prevents
            // another fetch.
            if(result) {
                mNoticeList.parserJSON();

                if (mNoticeList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> listItem = mNoticeList.getListItem();
                    mNoticeDialog = new NoticeDialog(context, listItem);
                    mNoticeDialog.show();
                } else if (mNoticeList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mNoticeList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Posts a message to the main-thread handler every second while timeThreadFlag stays true, and
     * each message makes the handler redraw the clock. An interrupt only prints its stack trace,
     * and the loop carries on.
     */
    public class DutyThread implements Runnable{
        @Override
        public void run() {
            while (timeThreadFlag) {
                try{
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // The message is sent before the sleep, so the first tick reaches the handler
                    // as soon as the thread starts.
                    Thread.sleep(1000);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    {
        // Created in the instance initializer so the handler exists before any DutyThread posts to
        // it. Every message refreshes the clock on the main thread, whatever its "what" value, while
        // the fragment is still attached.
        handler = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg){
                if (isAdded()) doSetNowTime();
                super.handleMessage(msg);
            }
        };
    }
}
