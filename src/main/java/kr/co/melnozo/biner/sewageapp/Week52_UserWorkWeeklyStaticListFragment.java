/*
 * Shows the signed-in user's weekly work and overtime totals for a chosen month, and opens the
 * daily list for a tapped week. onCreateView loads the user from preferences, wires the list,
 * calendar icon and search button, sets the search month to the current month and runs doSearch.
 * The picker only changes mYearMonth and the label; a new request runs only when the search button
 * is pressed. doSearch copies mYearMonth into mListYearMonth and starts UserWorkWeeklyStaticTask,
 * whose result ThreadTask delivers on the main thread for conversion into adapter rows. A tap on a
 * week row replaces this fragment with the week list, passing empID, year, month and weekNum as
 * arguments.
 */
package kr.co.melnozo.biner.sewageapp;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkWeeklyStaticAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkWeeklyStatic;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.YearMonthPickerDialog;

public class Week52_UserWorkWeeklyStaticListFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Host activity, set in onCreateView and used by the request object and the toasts. It is
     * static, so all instances share it.
     */
    private static Context context;

    private TextView txtSearchDT;
    private ImageView imgCalender;
    private ListView mListView;
    private Button btnSearch;

    private Week52_UserWorkWeeklyStaticAdapter mUserWorkWeeklyStaticAdapter = null;
    /**
     * Read from preferences on the first view creation of an instance. Its getUserHP value is sent
     * as the employee id both in searches and in drill-down arguments.
     */
    private UserInfoItem userInfo = null;

    // 검색일자
    private String mYearMonth;
    /** The "yyyyMM" of the last search: the month whose weeks the list shows. */
    private String mListYearMonth;

    /**
     * Back 버튼 구현
     */
    @Override
    public void onBack() {

        Log.e("Other", "onBack()");
    }

    /**
     * Fragment가 Activity에 Attach될 때 호출되는 메소드
     * BackPress 리스너를 셋팅한다.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");

        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week52_weekly_static, container, false);

        context = getActivity();

        if( ObjectUtils.isEmpty(userInfo) ){
            userInfo = new UserInfoItem();
            // The preference value replaces the placeholder just built. Later onCreateView calls
            // on the same instance keep it and do not read preferences again.
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The total row "합계" stands for no single week, so taps on it are ignored.
            if ( ! mUserWorkWeeklyStaticAdapter.getItem(position).getWeekName().equals("합계") ) {
                Bundle args = new Bundle();
                args.putString("empID", userInfo.getUserHP());
                // mListYearMonth is always "yyyyMM". The first four characters are the year and the
                // next two are the month.
                args.putString("year", mListYearMonth.substring(0,4));
                // The year and month come from the last search, not from the picker, so a month
                // picked but not yet searched never reaches the week list.
                args.putString("month", mListYearMonth.substring(4,6));
                args.putString("weekNum", mUserWorkWeeklyStaticAdapter.getItem(position).getWeekNum());

                Fragment fragment = new Week52_UserWorkWeekListFragment();
                fragment.setArguments(args);

                // replace is used without addToBackStack. The week list returns here by building a
                // new instance in its onBack.
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });

        txtSearchDT = view.findViewById(R.id.txtSearchDT);

        imgCalender = view.findViewById(R.id.imgCalender);
        imgCalender.setOnClickListener(v -> {
            YearMonthPickerDialog pickerDialog = new YearMonthPickerDialog();

            // The chosen year and month arrive through dateSetListener. The calendar icon alone
            // does not search.
            pickerDialog.setListener(dateSetListener);
            pickerDialog.show(requireActivity().getSupportFragmentManager(), "YearMonthPicker");
        });

        btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(v -> {
            doSearch();
        });

        // yyyy-MM 포맷으로 오늘 날짜 출력
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
        Date date = new Date(System.currentTimeMillis());

        txtSearchDT.setText(sdf.format(date));
        // The label keeps the hyphen and mYearMonth drops it. This gives the six-character yyyyMM
        // form that doSearch and the click handler split at index 4.
        mYearMonth = sdf.format(date).replace("-", "");

        doSearch();

        return view;
    }

    /** 검색작업 */
    private void doSearch() {
        // The adapter is reused and emptied before each request. mYearMonth must be six
        // characters, or substring throws.
        if( ObjectUtils.isEmpty(mUserWorkWeeklyStaticAdapter) ){
            mUserWorkWeeklyStaticAdapter = new Week52_UserWorkWeeklyStaticAdapter();
        }
        mUserWorkWeeklyStaticAdapter.clearItem();

        UserWorkWeeklyStaticTask asyncTask = new UserWorkWeeklyStaticTask();
        // Snapshot of the month actually searched. Row labels and drill-down arguments read it, so
        // later picker changes leave the shown results consistent.
        mListYearMonth = mYearMonth;
        asyncTask.execute(userInfo.getUserHP(), mYearMonth.substring(0,4), mYearMonth.substring(4,6));
    }

    /** 검색일자 날짜피커 셋팅 */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.d("YearMonthPickerTest", "year = " + year + ", month = " + month + ", day = " + day + "1");

            // The month is used exactly as the picker delivers it, zero-padded to two digits, so
            // month 3 becomes "03". The day value is ignored.
            txtSearchDT.setText(String.format(Locale.KOREA, "%04d-%02d", year, month));
            mYearMonth = String.format(Locale.KOREA, "%04d%02d", year, month);
        }
    };

    /**
     * Runs the monthly request. Its parameters are employee id, year and month, in that order.
     */
    public class UserWorkWeeklyStaticTask extends ThreadTask<String, Boolean> {
        private apiWeek52_UserWorkWeeklyStatic mUserWorkWeeklyStatic; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mUserWorkWeeklyStatic = new apiWeek52_UserWorkWeeklyStatic(context, params);
            return mUserWorkWeeklyStatic.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stops if the fragment was removed during the request. getString and view work need
            // an attached fragment.
            if (!isAdded()) return;
            if( result ) {
                String weekDayName, workTimeHour, workTimeMin;

                mUserWorkWeeklyStaticAdapter.clearItem();

                mUserWorkWeeklyStatic.parserJSON();

                // "OK" fills the list and "NOK" shows the server's reason. Any other code leaves
                // the list empty but still attached.
                if( mUserWorkWeeklyStatic.getResultCode().equals("OK") ) {

                    List<Map<String, Object>> listItem = mUserWorkWeeklyStatic.getListItem();

                    for(int i = 0; i < listItem.size(); i++){
                        // A total row keeps the label "합계". Any other row is labeled from the
                        // searched month, so week 2 of yyyyMM reads "yyyy년 MM월 (2주차)". A row
                        // without weekNum throws NullPointerException on equals.
                        if ( listItem.get(i).get("weekNum").equals("합계") ) {
                            weekDayName = Objects.requireNonNull(listItem.get(i).get("weekNum")).toString();
                        } else {
                            weekDayName = mListYearMonth.substring(0,4) + "년 " + mListYearMonth.substring(4,6) + "월 (" + Objects.requireNonNull(listItem.get(i).get("weekNum")) + "주차)";
                        }

                        // Rows whose weekNum is "-" are skipped and never reach the adapter.
                        if ( ! listItem.get(i).get("weekNum").equals("-") ) {
                            String weekNum = Objects.requireNonNull(listItem.get(i).get("weekNum")).toString();
                            // String.valueOf accepts numbers or strings from the parsed JSON. Hour
                            // 40 and minute 5 give "40시간 5분", with minutes not zero-padded.
                            workTimeHour = String.valueOf(Objects.requireNonNull(listItem.get(i).get("workTimeHour")));
                            workTimeMin = String.valueOf(Objects.requireNonNull(listItem.get(i).get("workTimeMin")));

                            // Row order follows the server. weekNum is kept with the row so a tap
                            // can pass it to the week list.
                            mUserWorkWeeklyStaticAdapter.addItem(weekDayName
                                    ,weekNum
                                    ,workTimeHour + "시간 " + workTimeMin + "분"
                                    ,String.valueOf(Objects.requireNonNull(listItem.get(i).get("overTimeHour")))
                                            + "시간 " + String.valueOf(Objects.requireNonNull(listItem.get(i).get("overTimeMin"))) + "분"
                            );
                        }
                    }

                    // On success the server's reason is still shown as a short toast.
                    Toast.makeText(context, mUserWorkWeeklyStatic.getResultReason(), Toast.LENGTH_SHORT).show();

                } else if ( mUserWorkWeeklyStatic.getResultCode().equals("NOK") ) {
                    Toast.makeText(context, mUserWorkWeeklyStatic.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // Attached on every path. After a failure the list shows empty because doSearch
            // cleared the adapter.
            mListView.setAdapter(mUserWorkWeeklyStaticAdapter);
        }
    }

    /**
     * Same one-shot helper as in the week list. onPreExecute runs on the calling thread,
     * doInBackground on a new thread, and onPostExecute on the main thread through the Handler.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;

        T1[] mArgument;
        T2 mResult;

        /**
         * Bound to the main looper when the task is created, so result handling always runs on the
         * UI thread.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                onPostExecute(mResult);
            }
        };

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... param);

        protected abstract void onPostExecute(T2 result);

        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // The result is stored before the message is posted, so the Handler sees the finished
            // value.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

}
