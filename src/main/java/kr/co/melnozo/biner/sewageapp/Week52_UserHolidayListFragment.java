/*
 * Shows one user's holiday calendar for a single year-month. onCreateView sets the current year
 * and month, and later the prev/next buttons or the year-month picker change them. Each change
 * calls doSearch, which clears the shared adapter and starts a UseHolidayListTask. That task sends
 * the request on a worker thread through ThreadTask, then back on the main looper fills the
 * adapter with per-day detail items and seven-day week rows and attaches it to the ListView.
 * mYear, mMonth, userInfo and the static context are state shared with the task, so onCreateView
 * must set them before any search runs.
 */
package kr.co.melnozo.biner.sewageapp;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserHolidayDetailAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserHolidayList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.YearMonthPickerDialog;

public class Week52_UserHolidayListFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Static and assigned the hosting activity in onCreateView; the task uses it for the request
     * and for toasts.
     */
    private static Context context;

    private UserInfoItem userInfo = null;
    private ListView mListView;

    private TextView txtSearchDT;
    private Button btnPrev;
    private Button btnNext;

    private Week52_UserHolidayDetailAdapter mUserHolidayDetailAdapter;

    /**
     * Both stay null until onCreateView parses the current date; the prev/next buttons keep mMonth
     * within 1 to 12.
     */
    private Integer mYear;
    private Integer mMonth;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        // The cast throws if the host is not a MenuActivity; registering here routes that
        // activity's back presses to onBack.
        MenuActivity parentActivity = (MenuActivity) context;
        parentActivity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar mCal = Calendar.getInstance();
        View view = inflater.inflate(R.layout.fragment_week52_holiday, container, false);

        Week52_UserHolidayListFragment.context = getActivity();

        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener((adapterView, v, position, id) -> {

        });

        // Loads the user from preferences only on first creation; the freshly constructed item is
        // replaced at once.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        txtSearchDT = view.findViewById(R.id.txtSearchDT);
        txtSearchDT.setOnClickListener(v -> {
            YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog();
            yearMonthPickerDialog.setListener(dateSetListener);
            yearMonthPickerDialog.show(requireActivity().getSupportFragmentManager(), "YearMonthPicker");
        });

        btnPrev = view.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(v -> {
            btnNext.setEnabled(true);

            // At month 1, prev changes nothing but its own enabled state, and no search runs; the
            // year never rolls back. Pressing next re-enables prev.
            if (mMonth.equals(1)) {
                btnPrev.setEnabled(false);
            } else {
                mMonth--;
                txtSearchDT.setText(String.format(Locale.KOREA,"%04d-%02d", mYear, mMonth));
                doSearch();
            }
        });

        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> {
            btnPrev.setEnabled(true);

            // Mirrors prev: at month 12, next only disables itself, with no rollover to the next
            // year.
            if (mMonth.equals(12)) {
                btnNext.setEnabled(false);
            } else {
                mMonth++;
                txtSearchDT.setText(String.format(Locale.KOREA,"%04d-%02d", mYear, mMonth));
                doSearch();
            }
        });

        // 초기 텍스트뷰에 표시할 날짜 및 조회 년월 세팅
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
        Date mDate = new Date(System.currentTimeMillis());
        txtSearchDT.setText(dateFormat.format(mDate));

        // With the hyphen removed the formatted value is six digits: the first four are the year
        // and the last two the month, so "07" parses to 7.
        mYear = Integer.parseInt(dateFormat.format(mDate).replace("-","").substring(0,4));
        mMonth = Integer.parseInt(dateFormat.format(mDate).replace("-","").substring(4,6));

        // The first search must follow the mYear/mMonth assignment, since doSearch formats both.
        doSearch();

        return view;
    }

    /**
     * Creates the adapter once and reuses it, then empties it before the request starts. With
     * month 3 the query month is the year followed by "03".
     */
    public void doSearch() {
        if (ObjectUtils.isEmpty(mUserHolidayDetailAdapter)) {
            mUserHolidayDetailAdapter = new Week52_UserHolidayDetailAdapter(this);
        }

        mUserHolidayDetailAdapter.clearItem();

        // The task receives the user's HP value as strings[0] and the six-digit year-month as
        // strings[1].
        new UseHolidayListTask().execute(userInfo.getUserHP(), String.format(Locale.KOREA, "%04d%02d", mYear, mMonth));
    }

    // 사용자 휴일 목록 조회 서버 태스크
    public class UseHolidayListTask extends ThreadTask<String, Boolean> {
        /**
         * Each task owns its request object, so the result parsed in onPostExecute is the one this
         * task fetched.
         */
        private apiWeek52_UserHolidayList mUserHolidayList; // this task's own request

        /**
         * Keeps the queried year-month so every detail item can be tagged with it.
         */
        String tmYYMM;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            tmYYMM = strings[1];

            // Runs on the worker thread; the boolean from httpRequest becomes the result handed to
            // onPostExecute.
            mUserHolidayList = new apiWeek52_UserHolidayList(context, strings);
            return mUserHolidayList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result can arrive after the fragment is detached, and getString or the views
            // would then fail.
            if (!isAdded()) return;

            if(result) {
                // Clears again so that, when two searches overlap, each completing task replaces
                // the rows rather than appending; the last task to finish wins.
                mUserHolidayDetailAdapter.clearItem();

                mUserHolidayList.parserJSON();

                // "OK" fills the adapter and "NOK" shows the server's reason. Any other code adds
                // nothing, but the emptied adapter is still attached below.
                if (mUserHolidayList.getResultCode().equals("OK")) {

                    List<Map<String, Object>> listItem = mUserHolidayList.getListItem();

                    // Adds one detail item per returned day. Every listed key must be present,
                    // because each value is read with toString.
                    for (int i=0; i < listItem.size(); i++) {
                        mUserHolidayDetailAdapter.addDetailItem(tmYYMM,
                                listItem.get(i).get("swgID").toString(),
                                listItem.get(i).get("companyID").toString(),
                                listItem.get(i).get("tmDate").toString(),
                                listItem.get(i).get("workTypeCode").toString(),
                                listItem.get(i).get("workStateCode").toString(),
                                listItem.get(i).get("holidayCode").toString(),
                                listItem.get(i).get("holidayName").toString(),
                                listItem.get(i).get("authID").toString(),
                                listItem.get(i).get("authHolidayCode").toString(),
                                listItem.get(i).get("authHolidayName").toString(),
                                listItem.get(i).get("authHolidayDesc").toString(),
                                listItem.get(i).get("weekNum").toString(),
                                listItem.get(i).get("weekDay").toString()
                        );
                    }

                    // Packs consecutive groups of seven days into one week row, so the list length
                    // must be a multiple of seven. For example, 35 items give rows starting at 0,
                    // 7, 14, 21 and 28. A day whose authHolidayCode is "-" shows its plain
                    // holidayName with a false flag; otherwise it shows authHolidayName with a
                    // true flag.
                    for(int i=0; i < listItem.size(); i=i+7) {
                        mUserHolidayDetailAdapter.addItem(
                                listItem.get(i+0).get("tmDate").toString(),
                                listItem.get(i+1).get("tmDate").toString(),
                                listItem.get(i+2).get("tmDate").toString(),
                                listItem.get(i+3).get("tmDate").toString(),
                                listItem.get(i+4).get("tmDate").toString(),
                                listItem.get(i+5).get("tmDate").toString(),
                                listItem.get(i+6).get("tmDate").toString(),
                                listItem.get(i+0).get("authHolidayCode").toString().equals("-") ? listItem.get(i+0).get("holidayName").toString() : listItem.get(i+0).get("authHolidayName").toString(),
                                listItem.get(i+1).get("authHolidayCode").toString().equals("-") ? listItem.get(i+1).get("holidayName").toString() : listItem.get(i+1).get("authHolidayName").toString(),
                                listItem.get(i+2).get("authHolidayCode").toString().equals("-") ? listItem.get(i+2).get("holidayName").toString() : listItem.get(i+2).get("authHolidayName").toString(),
                                listItem.get(i+3).get("authHolidayCode").toString().equals("-") ? listItem.get(i+3).get("holidayName").toString() : listItem.get(i+3).get("authHolidayName").toString(),
                                listItem.get(i+4).get("authHolidayCode").toString().equals("-") ? listItem.get(i+4).get("holidayName").toString() : listItem.get(i+4).get("authHolidayName").toString(),
                                listItem.get(i+5).get("authHolidayCode").toString().equals("-") ? listItem.get(i+5).get("holidayName").toString() : listItem.get(i+5).get("authHolidayName").toString(),
                                listItem.get(i+6).get("authHolidayCode").toString().equals("-") ? listItem.get(i+6).get("holidayName").toString() : listItem.get(i+6).get("authHolidayName").toString(),
                                !listItem.get(i+0).get("authHolidayCode").toString().equals("-"),
                                !listItem.get(i+1).get("authHolidayCode").toString().equals("-"),
                                !listItem.get(i+2).get("authHolidayCode").toString().equals("-"),
                                !listItem.get(i+3).get("authHolidayCode").toString().equals("-"),
                                !listItem.get(i+4).get("authHolidayCode").toString().equals("-"),
                                !listItem.get(i+5).get("authHolidayCode").toString().equals("-"),
                                !listItem.get(i+6).get("authHolidayCode").toString().equals("-")
                        );
                    }
                } else if (mUserHolidayList.getResultCode().equals("NOK")) {
                    // Shows the failure reason the server returned, as parsed from the JSON.
                    Toast.makeText(context, mUserHolidayList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // The request itself failed, so nothing is parsed.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // Runs on every outcome, so a failed or rejected search leaves an empty list on
            // screen.
            mListView.setAdapter(mUserHolidayDetailAdapter);
        }
    }

    // 백그라운드 처리 클래스
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        /**
         * The message id sent when work ends; handleMessage does not check it.
         */
        public final int WORK_DONE = 0;

        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread even though the worker
         * sends the message.
         */
        @SuppressLint("HandlerLeak")
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        /**
         * mResult is written by the worker thread and read on the main thread only after the
         * message is sent.
         */
        T1[] mArgument;
        T2 mResult;

        abstract protected void onPreExecute();

        /**
         * onPreExecute runs on the calling thread, then a new Thread is started for every call.
         */
        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();

            new Thread(this).start();
        }

        @Override
        public void run() {
            // Stores the result before posting, so the handler always reads this run's value.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        abstract protected T2 doInBackground(T1... args);

        abstract protected void onPostExecute(T2 result);
    }

    // 년월 데이트 픽커 리스너
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int date) {
            // The picked values replace mYear and mMonth directly, so later prev/next steps and
            // searches start from the chosen month.
            txtSearchDT.setText(String.format(Locale.KOREA,"%04d-%02d", year, month));

            mYear = year;
            mMonth = month;

            doSearch();
        }
    };
}
