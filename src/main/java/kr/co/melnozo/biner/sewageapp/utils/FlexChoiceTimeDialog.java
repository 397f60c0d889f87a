/*
 * Shows a dialog in which a user picks a start and end time for one flexible work day, checks them
 * against windows fetched from the server, and submits the plan. On creation it starts a
 * background fetch of the day's choice, core and rest periods. When that fetch returns on the main
 * thread, it fills the list, sets the hour ranges of the start and end pickers and sums the rest
 * time. Each picker confirmation recomputes the displayed work time; Save validates the two times,
 * compares the computed time with the required flex time, asks for confirmation and then runs the
 * update task, which closes the dialog when the server answers OK. Both network calls go through
 * ThreadTask, which runs the request on a new thread and delivers the result to the main looper.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;
import kr.co.melnozo.biner.sewageapp.adapter.FlexChoiceTimeAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UpdatePlanTime;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserFlexWorkInfo;

public class FlexChoiceTimeDialog extends Dialog {

    private ListView mListView;

    private final String sewageID;
    private final String flexPlanID;
    private final String workDT;

    /**
     * Dim amount applied behind the dialog in onCreate; the window accepts values from 0 (no
     * dimming) to 1 (fully dark).
     */
    private final float dimAlpha;

    private UserInfoItem userInfo = null;
    /**
     * Static, so every instance shares it and each constructor call replaces it; pickers, toasts
     * and both API calls read it.
     */
    private static Context context;

    private FlexChoiceTimeAdapter mChoiceTimeAdapter = null;

    /**
     * Set on the worker thread inside each fetch task, then read on the main thread by the task's
     * onPostExecute, by validation and by Save.
     */
    private apiWeek52_UserFlexWorkInfo mUserFlexWorkInfo;
    private apiWeek52_UpdatePlanTime mUpdatePlanTime;

    private EditText editWorkStartTimeHour, editWorkStartTimeMin, editWorkEndTimeHour, editWorkEndTimeMin;
    private TextView txtWorkTime;
    private Button btnSave;

    /**
     * Hour and minute bounds of the start window (first choice entry) and end window (second
     * choice entry); they stay 0 until a fetch returns OK, so before that the hour pickers offer
     * only 0.
     */
    private int pickerStartTimeMinHour, pickerStartTimeMinMinute, pickerStartTimeMaxHour, pickerStartTimeMaxMinute;
    private int pickerEndTimeMinHour, pickerEndTimeMinMinute, pickerEndTimeMaxHour, pickerEndTimeMaxMinute;
    /**
     * choiceWorkTime is the span between the chosen times minus totalRestTime, recomputed by
     * calWorkTime; totalRestTime is the sum of the restTime values from the last OK fetch.
     */
    private int choiceWorkTime, totalRestTime;

    /**
     * workDT is passed to the fetch and to the time-difference calculation; flexPlanID goes only
     * to the fetch, and sewageID only to the update request.
     */
    public FlexChoiceTimeDialog(Context mContext, float mDimAlpha, String mFlexPlanID, String mWorkDT, String mSewageID) {
        super(mContext);
        this.context = mContext;
        this.dimAlpha   = mDimAlpha;
        this.flexPlanID = mFlexPlanID;
        this.workDT     = mWorkDT;
        this.sewageID   = mSewageID;
        // userInfo is still null at this point in a new instance; the freshly created item is then
        // replaced by the one read from preferences.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.popup_choice_time);

        // The dim flag is cleared, the attributes carrying the new dimAmount are applied, and the
        // flag is set again, so the dimming behind the dialog uses dimAlpha; width fills the
        // screen and height follows the layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.dimAmount = this.dimAlpha;
        getWindow().setAttributes(lpWindow);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called after the window attributes are set, so its flag changes are applied on top of
        // them.
        transparentStatusAndNavigation();
        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener((parent, view, position, id) -> {

        });

        editWorkStartTimeHour = findViewById(R.id.editWorkStartTimeHour);
        // Each time field opens its own NumberPicker in an AlertDialog; the hour pickers take
        // their range from the fetched windows, the minute pickers offer 0 to 59, and cancel
        // leaves the field unchanged.
        editWorkStartTimeHour.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(pickerStartTimeMinHour);
            picker.setMaxValue(pickerStartTimeMaxHour);
            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
            new AlertDialog.Builder(context).setView(layout).setMessage("근무 시작시간(시)를 선택하세요")
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        // Two-digit padding keeps each field at two characters, so a full HHmm
                        // string is four characters; for example 9 becomes "09", and with minute
                        // "30" gives "0930". calWorkTime then refreshes the total.
                        editWorkStartTimeHour.setText(String.format(Locale.KOREA, "%02d", (picker.getValue())));
                        calWorkTime();
                    }).setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {}).show();
        });

        editWorkStartTimeMin = findViewById(R.id.editWorkStartTimeMin);
        editWorkStartTimeMin.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
            new AlertDialog.Builder(context).setView(layout).setMessage("근무 시작시간(분)를 선택하세요")
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editWorkStartTimeMin.setText(String.format(Locale.KOREA, "%02d", (picker.getValue())));
                        calWorkTime();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {}).show();
        });

        editWorkEndTimeHour = findViewById(R.id.editWorkEndTimeHour);
        editWorkEndTimeHour.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(pickerEndTimeMinHour);
            picker.setMaxValue(pickerEndTimeMaxHour);
            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
            new AlertDialog.Builder(context).setView(layout).setMessage("근무 종료시간(시)를 선택하세요")
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editWorkEndTimeHour.setText(String.format(Locale.KOREA, "%02d", (picker.getValue())));
                        calWorkTime();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {}).show();
        });

        editWorkEndTimeMin = findViewById(R.id.editWorkEndTimeMin);
        editWorkEndTimeMin.setOnClickListener(view -> {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
            new AlertDialog.Builder(context).setView(layout).setMessage("근무 종료시간(분분)를 택하세요")
                    .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                        editWorkEndTimeMin.setText(String.format(Locale.KOREA, "%02d", (picker.getValue())));
                        calWorkTime();
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {}).show();
        });

        txtWorkTime = findViewById(R.id.txtWorkTime);
        // Stays empty until all four fields have values, because calWorkTime writes it only when
        // none is empty.
        txtWorkTime.setText("");
        btnSave     = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view -> {
            // Fields are joined without a separator into HHmm; an empty field makes the string
            // shorter than four characters, which validationCheck rejects.
            String startTime = editWorkStartTimeHour.getText().toString() + editWorkStartTimeMin.getText().toString();
            String endTime   = editWorkEndTimeHour.getText().toString() + editWorkEndTimeMin.getText().toString();

            if(validationCheck(startTime, endTime)) {
                // Reached only after both times passed the window checks. choiceWorkTime, as last
                // computed by calWorkTime, is compared with the server's flex work time parsed as
                // an integer; if larger, the required time is shown and nothing is sent, otherwise
                // the user confirms before the update.
                if(!(choiceWorkTime <= Integer.parseInt(mUserFlexWorkInfo.getFlexWorkTime()))) {
                    new AlertDialog.Builder(context).setIcon(R.mipmap.icons8_male_user_40)
                            .setTitle("선택근무")
                            .setMessage("소정 근무시간은 [ " + ObjectUtils.getTimeFormatMin(mUserFlexWorkInfo.getFlexWorkTime()) + " ] 입니다.")
                            .setNegativeButton("닫기", (dialogInterface, i) -> dialogInterface.cancel())
                            .create().show();
                } else {
                    new AlertDialog.Builder(context).setIcon(R.mipmap.icons8_male_user_40)
                            .setTitle("선택근무")
                            .setMessage("[ " + ObjectUtils.getTimeFormat(startTime) + " ~ " + ObjectUtils.getTimeFormat(endTime) + " ] 근무계획을 등록합니다.")
                            .setPositiveButton("등록", (dialogInterface, i) -> {
                                // Arguments reach the update API as sewageID, start HHmm, end
                                // HHmm. The confirm dialog is dismissed right away while the
                                // request runs on its own thread.
                                new OnUpdatePlanTimeTask().execute(sewageID, startTime, endTime);
                                dialogInterface.dismiss();
                            }).setNegativeButton("취소", (dialogInterface, i) -> dialogInterface.cancel()).create().show();
                }
            }
        });

        doSearch();
    }

    /**
     * InnerClass OnUpdatePlanTimeTask
     * 처 리 내 용, 선택된 시작시간/종료시간에 대한 계획시간 등록 작업.
     */
    public class OnUpdatePlanTimeTask extends ThreadTask<String, Boolean> {

        /**
         * Does nothing; execute calls it on the caller's thread before the worker starts.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs on the worker thread; the request object is kept in the field so onPostExecute
            // can parse the response on the main thread.
            mUpdatePlanTime = new apiWeek52_UpdatePlanTime(context, strings);
            return mUpdatePlanTime.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only an OK result closes the dialog; NOK shows the server's reason and keeps it
            // open, and a failed request or any other code shows nothing.
            if(result) {
                mUpdatePlanTime.parserJSON();
                if(mUpdatePlanTime.getResultCode().equals("OK")) {
                    Toast.makeText(context, mUpdatePlanTime.getResultReason(), Toast.LENGTH_LONG).show();
                    dismiss();

                } else if(mUpdatePlanTime.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUpdatePlanTime.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Method Name validationCheck
     * 처 리 내 용, 사용자가 선택한 근무계획 시작/종료시간에 대하여 등록가능한 범위인지 체크.
     * @param startTime , 사용자가 선택한 시작시간
     * @param endTime , 사용자가 선택한 종료시간
     * @return Boolean
     */
    private boolean validationCheck(String startTime, String endTime) {
        // result is collected rather than returned early, so both range checks run and both
        // out-of-range messages can appear from one tap.
        boolean result = true;
        // Until the info fetch has succeeded (still running, or failed) there are no windows to
        // check against and no work time to compare, so nothing is saved.
        if(ObjectUtils.isEmpty(mUserFlexWorkInfo) || mUserFlexWorkInfo.getChoiceListItem().size() < 2) return false;
        // The first choice entry bounds the start time and the second bounds the end time, each as
        // an HHmm integer; for example "0700" parses to 700 and "1000" to 1000.
        int startMinTime    = Integer.parseInt(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceStartTime").toString());
        int startMaxTime    = Integer.parseInt(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceEndTime").toString());
        int endMinTime      = Integer.parseInt(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceStartTime").toString());
        int endMaxTime      = Integer.parseInt(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceEndTime").toString());

        // A time whose hour or minute is not chosen yet is shorter than HHmm and counts as out of
        // the window, so it is never parsed.
        if(startTime.length() != 4 || !(Integer.parseInt(startTime) >=  startMinTime && Integer.parseInt(startTime) <= startMaxTime)) {
            Toast.makeText(context, "선택근무 시작시간 범위를 벗어났습니다. (" + ObjectUtils.getTimeFormat(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceStartTime").toString()) + " ~ " + ObjectUtils.getTimeFormat(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceEndTime").toString()) + ")", Toast.LENGTH_LONG).show();
            result = false;
        }

        // Same check for the end time against the second window. HHmm integers grow with clock
        // time, so plain integer comparison works: "0930" is 930, inside 700..1000, while "1015"
        // is 1015 and falls outside.
        if(endTime.length() != 4 || !(Integer.parseInt(endTime) >= endMinTime  && Integer.parseInt(endTime) <= endMaxTime)) {
            Toast.makeText(context, "선택근무 종료시간 범위를 벗어났습니다. (" + ObjectUtils.getTimeFormat(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceStartTime").toString()) + " ~ " + ObjectUtils.getTimeFormat(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceEndTime").toString()) + ")", Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    /**
     * Method Name calWorkTime
     * 처 리 내 용, 사용자가 선택한 시작/종료시간을 계산한다.
     */
    private void calWorkTime() {
        // Reset first, so when any field is empty the stored value is 0 while the displayed text
        // keeps its previous value.
        choiceWorkTime = 0;
        if(!(editWorkStartTimeHour.getText().toString().equals("") || editWorkStartTimeMin.getText().toString().equals("") || editWorkEndTimeHour.getText().toString().equals("") || editWorkEndTimeMin.getText().toString().equals(""))) {
            // Both times go as HHmm strings with workDT to getParseIntTimeDiff, and the fetched
            // rest total is subtracted; before an OK fetch totalRestTime is 0, so nothing is
            // subtracted.
            choiceWorkTime  = ObjectUtils.getParseIntTimeDiff(workDT, editWorkStartTimeHour.getText().toString() + editWorkStartTimeMin.getText().toString(), editWorkEndTimeHour.getText().toString() + editWorkEndTimeMin.getText().toString()) - totalRestTime;
            txtWorkTime.setText("근무시간 : " + ObjectUtils.getTimeFormatMin(Integer.toString(choiceWorkTime)));
        }
    }

    /**
     * Method Name doSearch
     * 처 리 내 용, 선택근무에 대한 조회 작업.
     */
    private void doSearch() {
        // The adapter is created once and reused; clearing it empties the list before the new
        // fetch, and the task sets it on the list when it returns.
        if (ObjectUtils.isEmpty(mChoiceTimeAdapter)) {
            mChoiceTimeAdapter = new FlexChoiceTimeAdapter();
        }

        mChoiceTimeAdapter.clearItem();    // 목록 초기화
        new OnUserFlexWorkInfoTask().execute(flexPlanID, workDT);
    }

    /**
     * InnerClass OnUserFlexWorkInfoTask
     * 처 리 내 용, 선택된 정보로 선택근무 정보를 API 호출하여 조회한다.
     */
    public class OnUserFlexWorkInfoTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs on the worker thread and replaces the shared field before the request finishes;
            // the parsed data is used only from onPostExecute onward.
            mUserFlexWorkInfo = new apiWeek52_UserFlexWorkInfo(context, strings);
            return mUserFlexWorkInfo.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Cleared again so the rows added below replace anything added since doSearch.
                mChoiceTimeAdapter.clearItem();
                mUserFlexWorkInfo.parserJSON();
                if (mUserFlexWorkInfo.getResultCode().equals("OK")) {
                    // Index 0 is the start window and index 1 the end window, the same indices
                    // validationCheck uses.
                    pickerStartTimeMinHour          = ObjectUtils.getHourByTime(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceStartTime").toString());
                    pickerStartTimeMinMinute        = ObjectUtils.getMinuteByTime(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceStartTime").toString());
                    pickerStartTimeMaxHour          = ObjectUtils.getHourByTime(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceEndTime").toString());
                    pickerStartTimeMaxMinute        = ObjectUtils.getMinuteByTime(mUserFlexWorkInfo.getChoiceListItem().get(0).get("choiceEndTime").toString());
                    pickerEndTimeMinHour            = ObjectUtils.getHourByTime(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceStartTime").toString());
                    pickerEndTimeMinMinute          = ObjectUtils.getMinuteByTime(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceStartTime").toString());
                    pickerEndTimeMaxHour            = ObjectUtils.getHourByTime(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceEndTime").toString());
                    pickerEndTimeMaxMinute          = ObjectUtils.getMinuteByTime(mUserFlexWorkInfo.getChoiceListItem().get(1).get("choiceEndTime").toString());

                    // Rows are added in three groups, choice then core then rest; only the first
                    // row of each group gets a title, so each group reads as one titled section.
                    List<Map<String, Object>> choiceListItem = mUserFlexWorkInfo.getChoiceListItem();
                    for (int i = 0; i < choiceListItem.size(); i++) {
                        String addTitle = "";
                        if (i == 0) addTitle = "선택시간";
                        mChoiceTimeAdapter.addItem(addTitle, choiceListItem.get(i).get("choiceStartTime").toString(), choiceListItem.get(i).get("choiceEndTime").toString(), choiceListItem.get(i).get("choiceTime").toString());
                    }

                    List<Map<String, Object>> coreListItem = mUserFlexWorkInfo.getCoreListItem();
                    for (int i = 0; i < coreListItem.size(); i++) {
                        String addTitle = "";
                        if (i == 0) addTitle = "의무근무";
                        mChoiceTimeAdapter.addItem(addTitle, coreListItem.get(i).get("coreStartTime").toString(), coreListItem.get(i).get("coreEndTime").toString(), coreListItem.get(i).get("coreTime").toString());
                    }

                    List<Map<String, Object>> restListItem = mUserFlexWorkInfo.getRestListItem();
                    // Reset before summing so a repeated fetch does not count rest time twice; for
                    // example rest entries of 60 and 30 give 90, which calWorkTime subtracts.
                    totalRestTime = 0;
                    for(int i = 0; i < restListItem.size(); i++) {
                        String addTitle = "";
                        if(i == 0) addTitle = "휴게시간";
                        totalRestTime += Integer.parseInt(restListItem.get(i).get("restTime").toString());
                        mChoiceTimeAdapter.addItem(addTitle, restListItem.get(i).get("restStartTime").toString(), restListItem.get(i).get("restEndTime").toString(), restListItem.get(i).get("restTime").toString());
                    }
                } else if (mUserFlexWorkInfo.getResultCode().equals("NOK")) {
                    Toast.makeText(context,  mUserFlexWorkInfo.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // Set on every outcome, so after a failure the list shows the adapter emptied by
            // doSearch.
            mListView.setAdapter(mChoiceTimeAdapter);
        }
    }

    /**
     * InnerClass ThreadTask<T1, T2>
     * 처 리 내 용, API 호출시 Thread 처리 구분 작업을 위함
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {

        /**
         * Runs on the thread that calls execute, before the worker thread starts.
         */
        protected abstract void onPreExecute();

        /**
         * Runs on the new worker thread with the arguments given to execute; its return value
         * becomes mResult.
         */
        protected abstract T2 doInBackground(T1... param);

        /**
         * Runs on the main thread after doInBackground has returned.
         */
        protected abstract void onPostExecute(T2 result);

        public final int WORK_DONE = 0;
        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread whichever thread
         * created the task; the message carries no data and the handler reads mResult instead.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        /**
         * execute writes mArgument before starting the thread, and run writes mResult before
         * sending the message.
         */
        T1[] mArgument;
        T2 mResult;

        @SafeVarargs
        public final void execute(T1... param) {
            // Each call starts a new Thread; calling it again on the same instance overwrites
            // mArgument and later mResult.
            mArgument = param;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Assigned before the message is sent, so handleMessage sees the result of this run.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

    /**
     * Method Name transparentStatusAndNavigation
     * 처 리 내 용, 전체화면 처리.
     */
    private void transparentStatusAndNavigation() {
        // On KitKat only, the bars are made translucent through window flags, because bar colors
        // cannot be set before Lollipop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION , true);
        }

        // From KitKat on, these layout flags let the content extend under the status and
        // navigation bars while keeping insets stable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // From Lollipop the translucent flags are cleared again, since the status and navigation
        // bar colors set next take effect only on a window without them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION , false);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Method Name setWindowFlag
     * 처 리 내 용, 전체화면 처리.
     */
    private void setWindowFlag(final int bits, boolean on) {
        // Reads the current attributes, changes only the given bits and writes them back; for
        // example flags 0b0100 with bits 0b0011 become 0b0111 when on is true and stay 0b0100 when
        // on is false.
        Window win = getWindow();
        WindowManager.LayoutParams winParam = win.getAttributes();
        if(on) {
            winParam.flags |= bits;
        } else {
            winParam.flags &= ~bits;
        }
        win.setAttributes(winParam);
    }
}
