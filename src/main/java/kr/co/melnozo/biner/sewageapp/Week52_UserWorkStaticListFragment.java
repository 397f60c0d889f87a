/*
 * Shows a user's work statistics as a list, searched either by a single month (switch on, mode
 * "00001") or by a from/to date range (switch off, mode "00002"). The pickers and the switch write
 * the shared fields mYearMonth, mFromDate, mToDate and mSearchMode, and doSearch reads them when
 * the view opens or the search button is pressed. doSearch hands those values to
 * UserWorkStaticTask, which runs the HTTP request on a new thread through ThreadTask. ThreadTask
 * then posts back to the main looper, where onPostExecute turns each result row into label/value
 * pairs in the adapter and attaches the adapter to the list view.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkStaticAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkStatic;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.YearMonthPickerDialog;

//작업통계 List 탭

@SuppressLint("NonConstantResourceId")
public class Week52_UserWorkStaticListFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    /**
     * Only logs; this method is wired to the host's back button by the registration in onAttach.
     */
    @Override public void onBack() {
        //뒤로가기 버튼 클릭시 동작 처리
        Log.e("Other", "onBack()");
    }

    /**
     * The cast requires the host activity to be a MenuActivity; any other host throws
     * ClassCastException here.
     */
    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    /**
     * Created lazily by the first doSearch and then reused, being cleared before each search
     * rather than replaced.
     */
    private Week52_UserWorkStaticAdapter mUserWorkStaticAdapter = null;

    /**
     * Filled from preferences in onCreateView only while empty, then sent as company ID and phone
     * on every search.
     */
    private UserInfoItem userInfo = null;
    /**
     * Reassigned from getActivity on each onCreateView and used by the pickers, the API request
     * and the toasts.
     */
    private static Context context;

    private ListView mListView;
    /**
     * Kept as a six-character "yyyyMM" string because doSearch splits it with substring(0, 4) and
     * substring(4, 6); a shorter value would throw StringIndexOutOfBoundsException.
     */
    private String mYearMonth;

    /**
     * "00001" selects month search and "00002" selects period search; all four values are sent
     * whatever the mode, and only this code tells them apart.
     */
    private String mSearchMode;
    /**
     * From/to dates are stored compact as "yyyyMMdd", while the edit fields show the dashed
     * "yyyy-MM-dd" form.
     */
    private String mFromDate;
    private String mToDate;

    private TextView txtSearchDT;
    private EditText editFromDT;
    private EditText editToDT;
    private ImageView imgCalender;

    private Switch switchSearch;
    private Button btnSearch;

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //연도월 동적으로 구하기 위해 사용

        final Calendar calendar = Calendar.getInstance();
        final View rootView = inflater.inflate(R.layout.fragment_week52_work_static, container, false);
        // Must be set before any picker or task runs, since they all use this field rather than
        // the fragment.
        context = getActivity();

        mListView = rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
        });

        editFromDT = rootView.findViewById(R.id.editFromDate);
        // The dialog always opens at the date captured when the view was created, not at the
        // field's current text. monthOfYear is zero-based, so index 4 with day 7 becomes "-05-07"
        // for display and "0507" in mFromDate.
        editFromDT.setOnClickListener(v -> new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            editFromDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            mFromDate = String.format(Locale.KOREA, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

        editToDT = rootView.findViewById(R.id.editToDate);
        // Same handling as the start date, writing the end of the period into mToDate.
        editToDT.setOnClickListener(v -> new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            editToDT.setText(String.format(Locale.KOREA,"%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            mToDate = String.format(Locale.KOREA, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

        txtSearchDT = rootView.findViewById(R.id.txtSearchDT);

        //월단위 IPKG처리
        switchSearch = rootView.findViewById(R.id.switchSearch);
        // Checked before the listener is attached, so no callback fires now; that matters because
        // imgCalender is still null here. The initial enabled states are applied by hand further
        // down.
        switchSearch.setChecked(true);
        switchSearch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Toggling only changes which inputs are enabled and the mode code; stored dates in
            // the disabled inputs are kept and still sent.
            if(isChecked)   //월단위 검색
            {
                mSearchMode = "00001";
                txtSearchDT.setEnabled(true);
                imgCalender.setEnabled(true);
                editFromDT.setEnabled(false);
                editToDT.setEnabled(false);
            }
            else
            {   //기간단위 검색
                mSearchMode = "00002";
                txtSearchDT.setEnabled(false);
                imgCalender.setEnabled(false);
                editFromDT.setEnabled(true);
                editToDT.setEnabled(true);
            }
        });

        //달력버튼 생성
        imgCalender = rootView.findViewById(R.id.imgCalender);
        // A new month picker is built on each tap, and the chosen value comes back through
        // dateSetListener.
        imgCalender.setOnClickListener(view->{
            YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog();
            yearMonthPickerDialog.setListener(dateSetListener);
            yearMonthPickerDialog.show(requireActivity().getSupportFragmentManager(), "YearMonthPicker");
        });

        btnSearch = rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(v -> doSearch());

        // The fresh UserInfoItem is replaced at once by the preference value, so only the stored
        // item is used.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
        Date today = new Date(System.currentTimeMillis());

        // Defaults the month search to the current month, so "yyyy-MM" on screen becomes "yyyyMM"
        // in mYearMonth.
        txtSearchDT.setText(sdformat.format(today));
        mYearMonth = sdformat.format(today).replace("-", "");

        sdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

        today = new Date(System.currentTimeMillis());
        // 7 × 24 × 60 × 60 × 1000 = 604800000, so the default period covers the seven days ending
        // today.
        Date weekAgo = new Date(today.getTime()-604800000L);    //604800000ms = 7일

        editFromDT.setText(sdformat.format(weekAgo));
        mFromDate = sdformat.format(weekAgo).replace("-", "");

        editToDT.setText(sdformat.format(today));
        mToDate = sdformat.format(today).replace("-", "");

        // Mirrors the checked branch of the switch listener, because setChecked ran before that
        // listener existed.
        mSearchMode = "00001";
        txtSearchDT.setEnabled(true);
        imgCalender.setEnabled(true);
        editFromDT.setEnabled(false);
        editToDT.setEnabled(false);

        // Runs a first search with the defaults so the list is filled on opening.
        doSearch();

        return rootView;
    }

    /**
     * Reads the shared fields at call time and clears the adapter first; the list view gets the
     * adapter only later, in onPostExecute.
     */
    private void doSearch() {
        //목록 정리
        if (ObjectUtils.isEmpty(mUserWorkStaticAdapter))
            mUserWorkStaticAdapter = new Week52_UserWorkStaticAdapter();
        mUserWorkStaticAdapter.clearItem();

        // Arguments go positionally as company ID, phone, mode, year, month, from date, to date;
        // reordering them changes what the request receives.
        new UserWorkStaticTask().execute(userInfo.getCompanyID(),
                userInfo.getUserHP(),
                mSearchMode,
                mYearMonth.substring(0, 4),
                mYearMonth.substring(4, 6),
                mFromDate,
                mToDate);
    }

    /**
     * Runs doInBackground on a new worker thread and delivers its result to onPostExecute on the
     * main thread through a handler.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        T2 mResult;
        @SuppressWarnings({"PointlessBooleanExpression", "unused"})
        public final int WORK_DONE = 0;
        Handler mResultHandler;
        T1[] mArgument;

        @SafeVarargs
        public final void execute(T1... args) {
            // Arguments are stored before the thread starts, and onPreExecute runs on the calling
            // thread; each execute call starts one new thread.
            this.mArgument = args;
            onPreExecute();
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override public void run() {
            // mResult is written on the worker thread before the message is sent, so the handler
            // reads the finished value.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract T2 doInBackground(T1... params);
        protected abstract void onPreExecute();
        protected abstract void onPostExecute(T2 result);

        private ThreadTask() {
            // Bound to the main looper, so onPostExecute runs on the UI thread whichever thread
            // built the task.
            mResultHandler = new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    onPostExecute(mResult);
                }
            };
        }
    }

    /**
     * Formats year and month exactly as the month dialog passes them; dayOfMonth appears only in
     * the log.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
        @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Log.d("YearMonthPickerTest", "year = " + year + ", month = " + month + ", day = " + dayOfMonth + "1");
            txtSearchDT.setText(String.format(Locale.KOREA, "%04d-%02d", year, month));
            // "%04d%02d" keeps the six-character form that doSearch's substrings depend on, for
            // years up to 9999 and months up to 99.
            mYearMonth = String.format(Locale.KOREA, "%04d%02d", year, month);  //실제 쿼리시 활용될 스트링
        }
    };

    /**
     * Declared as an inner class so it can reach the fragment's isAdded, getString and adapter.
     */
    public class UserWorkStaticTask extends ThreadTask<String, Boolean> {
        private apiWeek52_UserWorkStatic mUserWorkStatic; // this task's own request

        @Override protected void onPreExecute() {}

        @Override protected Boolean doInBackground(String... params) {
            // Built on the worker thread and kept in the field so onPostExecute can parse the same
            // response.
            mUserWorkStatic = new apiWeek52_UserWorkStatic(context, params);
            return mUserWorkStatic.httpRequest();
        }

        @Override protected void onPostExecute(Boolean result) {
            // Stops when the fragment is no longer attached, since getString would otherwise throw
            // IllegalStateException.
            if (!isAdded()) return;
            if(result) {
                // Cleared again so the list holds only this response's rows, even if another
                // search finished into the adapter first.
                mUserWorkStaticAdapter.clearItem();
                mUserWorkStatic.parserJSON();
                // "OK" fills the list, and "NOK" only shows the server's reason; any other code
                // adds nothing, but the adapter is still set below.
                if(mUserWorkStatic.getResultCode().equals("OK")) {
                    List<Map<String, Object>> rows = mUserWorkStatic.getListItem();
                    // Each row adds sixteen label/value pairs. A missing key makes requireNonNull
                    // throw NullPointerException, and hour/minute pairs go through
                    // ObjectUtils.getTimeHour with false.
                    for (int inx = 0; inx < rows.size(); inx++) {
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str1), Objects.requireNonNull(rows.get(inx).get("planDay")).toString());
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str2), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("avgPlanDayTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("avgPlanDayTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str3), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("avgPlanWeekTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("avgPlanWeekTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str4), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("planTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("planTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str5), Objects.requireNonNull(rows.get(inx).get("workDay")).toString());
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str6), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("workTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("workTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str7), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("mealTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("mealTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str8), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("restTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("restTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str9), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("overTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("overTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str10), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("restOverTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("restOverTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str11), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("nightShiftHour")).toString(), Objects.requireNonNull(rows.get(inx).get("nightShiftMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str12), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("restNightShiftHour")).toString(), Objects.requireNonNull(rows.get(inx).get("restNightShiftMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str13), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("realWorkTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("realWorkTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str14), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("avgWorkDayTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("avgWorkDayTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str15), ObjectUtils.getTimeHour(Objects.requireNonNull(rows.get(inx).get("avgWorkWeekTimeHour")).toString(), Objects.requireNonNull(rows.get(inx).get("avgWorkWeekTimeMin")).toString(), false));
                        mUserWorkStaticAdapter.addItem(getString(R.string.userworkstaticlistfragment_str16), Objects.requireNonNull(rows.get(inx).get("deemedWorkDay")).toString());
                    }
                    // On success the server's reason text is shown briefly after the rows are
                    // added.
                    Toast.makeText(context, mUserWorkStatic.getResultReason(), Toast.LENGTH_SHORT).show();
                } else if(mUserWorkStatic.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserWorkStatic.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // A failed request shows the not-found message instead.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }
            // Attached on every outcome, so the list shows either the new rows or the emptied
            // adapter.
            mListView.setAdapter(mUserWorkStaticAdapter);
        }
    }
}
