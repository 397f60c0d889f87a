/*
 * Shows the signed-in user's work records as a list and lets them search either by a year and
 * month or by a date range. onCreateView wires up the widgets, fills in defaults (the current
 * month, and the range from seven days ago to today) and runs a first search. Later searches run
 * from the search button. doSearch clears the adapter and starts a UserWorkListTask, which makes
 * the HTTP request on a background thread. The task's result comes back to the main looper, which
 * fills the adapter and shows it. Tapping a row copies that record into a Bundle and replaces the
 * content area with a detail fragment.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkListAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.YearMonthPickerDialog;

public class Week52_UserWorkListFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Set from getActivity() on every onCreateView. The date dialogs, the request object and the
     * toasts all use it.
     */
    private static Context context;

    private Button          btnSearch;
    private ImageView       imgCalender;
    private TextView        txtSearchDT;
    private ListView        mListView;
    private Switch          switchSearch;
    private EditText        editFromDT;
    private EditText        editToDT;


    /**
     * Created lazily by doSearch and reused for later searches. It is attached to the ListView
     * only in onPostExecute, so the list stays empty until the first request finishes.
     */
    private Week52_UserWorkListAdapter mUserWorkListAdapter = null;
    /**
     * Loaded from preferences on the first onCreateView. Its phone number is the first request
     * parameter.
     */
    private UserInfoItem userInfo = null;

    private String mSearchMode;         // 조회방법 00001:년월, 00002:날짜범위
    /**
     * Split by doSearch into a 4-digit year and a 2-digit month, so it must stay six characters
     * long or substring will throw.
     */
    private String mYearMonth;          // yyyyMM
    private String mFromDate;           // yyyyMMdd
    private String mToDate;             // yyyyMMdd

    /**
     * Called through MenuActivity's back-press hook registered in onAttach. It only logs and does
     * nothing else.
     */
    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }
    /**
     * Casts the host to MenuActivity, so attaching to any other activity throws
     * ClassCastException. Registering here means the activity calls onBack on this fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {

        // Captured once per view creation. Both date pickers therefore open on the day the view
        // was built, not on the date already in their fields.
        Calendar cal = Calendar.getInstance();

        View view = inflater.inflate(R.layout.fragment_week52_userworklist, container, false);
        context = getActivity();

        mListView = view.findViewById(R.id.listView);
        // Rows whose commuteID is "-" do nothing when tapped. Every other row has all of its
        // fields copied, each under the same key name, for Week52_UserWorkDetailViewFragment to
        // read.
        mListView.setOnItemClickListener((parent, v, position, id) -> {

            if ( ! mUserWorkListAdapter.getItem(position).getCommuteID().equals("-") ) {
                Bundle data = new Bundle();
                data.putString("commuteID", mUserWorkListAdapter.getItem(position).getCommuteID());
                data.putString("workDate", mUserWorkListAdapter.getItem(position).getWorkDate());
                data.putString("workYYMM", mUserWorkListAdapter.getItem(position).getWorkYYMM());
                data.putString("weekNum", mUserWorkListAdapter.getItem(position).getWeekNum());
                data.putString("weekDay", mUserWorkListAdapter.getItem(position).getWeekDay());
                data.putString("weekDayName", mUserWorkListAdapter.getItem(position).getWeekDayName());
                data.putString("workTypeName", mUserWorkListAdapter.getItem(position).getWorkTypeName());
                data.putString("workStateName", mUserWorkListAdapter.getItem(position).getWorkStateName());
                data.putString("workState", mUserWorkListAdapter.getItem(position).getWorkState());
                data.putString("holidayCode", mUserWorkListAdapter.getItem(position).getHolidayCode());
                data.putString("holidayName", mUserWorkListAdapter.getItem(position).getHolidayName());
                data.putString("planStartTime", mUserWorkListAdapter.getItem(position).getPlanStartTime());
                data.putString("planEndTime", mUserWorkListAdapter.getItem(position).getPlanEndTime());
                data.putString("planTimeHour", mUserWorkListAdapter.getItem(position).getPlanTimeHour());
                data.putString("planTimeMin", mUserWorkListAdapter.getItem(position).getPlanTimeMin());
                data.putString("workStartTime", mUserWorkListAdapter.getItem(position).getWorkStartTime());
                data.putString("workEndTime", mUserWorkListAdapter.getItem(position).getWorkEndTime());
                data.putString("workTimeHour", mUserWorkListAdapter.getItem(position).getWorkTimeHour());
                data.putString("workTimeMin", mUserWorkListAdapter.getItem(position).getWorkTimeMin());
                data.putString("mealTimeHour", mUserWorkListAdapter.getItem(position).getMealTimeHour());
                data.putString("mealTimeMin", mUserWorkListAdapter.getItem(position).getMealTimeMin());
                data.putString("restTimeHour", mUserWorkListAdapter.getItem(position).getRestTimeHour());
                data.putString("restTimeMin", mUserWorkListAdapter.getItem(position).getRestTimeMin());
                data.putString("overStartDT", mUserWorkListAdapter.getItem(position).getOverStartDT());
                data.putString("overStartTime", mUserWorkListAdapter.getItem(position).getOverStartTime());
                data.putString("overEndDT", mUserWorkListAdapter.getItem(position).getOverEndDT());
                data.putString("overEndTime", mUserWorkListAdapter.getItem(position).getOverEndTime());
                data.putString("overTimeHour", mUserWorkListAdapter.getItem(position).getOverTimeHour());
                data.putString("overTimeMin", mUserWorkListAdapter.getItem(position).getOverTimeMin());
                data.putString("restOverTimeHour", mUserWorkListAdapter.getItem(position).getRestOverTimeHour());
                data.putString("restOverTimeMin", mUserWorkListAdapter.getItem(position).getRestOverTimeMin());
                data.putString("nightShiftStartDT", mUserWorkListAdapter.getItem(position).getNightShiftStartDT());
                data.putString("nightShiftStartTime", mUserWorkListAdapter.getItem(position).getNightShiftStartTime());
                data.putString("nightShiftEndDT", mUserWorkListAdapter.getItem(position).getNightShiftEndDT());
                data.putString("nightShiftEndTime", mUserWorkListAdapter.getItem(position).getNightShiftEndTime());
                data.putString("nightShiftTimeHour", mUserWorkListAdapter.getItem(position).getNightShiftTimeHour());
                data.putString("nightShiftTimeMin", mUserWorkListAdapter.getItem(position).getNightShiftTimeMin());
                data.putString("restNightShiftTimeHour", mUserWorkListAdapter.getItem(position).getRestNightShiftTimeHour());
                data.putString("restNightShiftTimeMin", mUserWorkListAdapter.getItem(position).getRestNightShiftTimeMin());
                data.putString("realWorkTimeHour", mUserWorkListAdapter.getItem(position).getRealWorkTimeHour());
                data.putString("realWorkTimeMin", mUserWorkListAdapter.getItem(position).getRealWorkTimeMin());

                final Fragment nextFrag = new Week52_UserWorkDetailViewFragment();
                nextFrag.setArguments(data);

                // replace() swaps this fragment out of content_fragment_layout. The transaction is
                // not added to the back stack here.
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, nextFrag);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }

        });

        editFromDT = view.findViewById(R.id.editFromDate);
        // DatePickerDialog reports a zero-based month, hence month + 1. For example, month 0 and
        // day 5 give "-01-05" for display and "0105" at the end of mFromDate. The field holds the
        // dashed form and mFromDate holds the undashed one.
        editFromDT.setOnClickListener((v) -> {
            DatePickerDialog dialog = new DatePickerDialog(context,
                (datePicker, year, month, dayOfMonth) -> {
                    editFromDT.setText(String.format(Locale.KOREA,"%04d-%02d-%02d", year, (month + 1), dayOfMonth));
                    mFromDate = String.format(Locale.KOREA, "%04d%02d%02d", year, (month + 1), dayOfMonth);
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        editToDT = view.findViewById(R.id.editToDate);
        // Same as the from-date picker, but it writes editToDT and mToDate.
        editToDT.setOnClickListener((v) -> {
            DatePickerDialog dialog = new DatePickerDialog(context,
                (datePicker, year, month, dayOfMonth) -> {
                    editToDT.setText(String.format(Locale.KOREA,"%04d-%02d-%02d", year, (month + 1), dayOfMonth));
                    mToDate = String.format(Locale.KOREA, "%04d%02d%02d", year, (month + 1), dayOfMonth);
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        txtSearchDT = view.findViewById(R.id.txtSearchDT);

        switchSearch = view.findViewById(R.id.switchSearch);
        // Called before the listener is attached, so it fires no callback. The matching mode and
        // enabled states are set by hand further down.
        switchSearch.setChecked(false);
        // Checked selects year-month mode ("00001"), which enables the month text and calendar
        // icon. Unchecked selects range mode ("00002"), which enables the two date fields.
        // imgCalender is assigned below this, but the listener only runs on later user toggles, by
        // which time it is set.
        switchSearch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // 년월
                mSearchMode = "00001";

                txtSearchDT.setEnabled(true);
                imgCalender.setEnabled(true);
                editFromDT.setEnabled(false);
                editToDT.setEnabled(false);
            } else {
                // 기간
                mSearchMode = "00002";

                txtSearchDT.setEnabled(false);
                imgCalender.setEnabled(false);
                editFromDT.setEnabled(true);
                editToDT.setEnabled(true);
            }
        });

        imgCalender = view.findViewById(R.id.imgCalender);
        // The picked year and month come back through dateSetListener, which updates txtSearchDT
        // and mYearMonth.
        imgCalender.setOnClickListener((v) -> {

            YearMonthPickerDialog dialog = new YearMonthPickerDialog();
            dialog.setListener(dateSetListener);
            dialog.show(requireActivity().getSupportFragmentManager(), "YearMonthPicker");

        });

        btnSearch = view.findViewById(R.id.btnSearch);
        // Searches with whatever mode and dates are current. Changing a field alone does not
        // reload the list.
        btnSearch.setOnClickListener((v) -> doSearch());

        // The `new UserInfoItem()` value is overwritten at once by the one read from preferences.
        if ( ObjectUtils.isEmpty(userInfo) ) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        SimpleDateFormat sdfYM = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
        Date today = new Date(System.currentTimeMillis());
        // 이번달 출력
        txtSearchDT.setText(sdfYM.format(today));
        // Removing the dash from the "yyyy-MM" text gives the six-character yyyyMM form that
        // doSearch splits.
        mYearMonth = sdfYM.format(today).replace("-", "");

        SimpleDateFormat sdfFT = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        today = new Date(System.currentTimeMillis());
        // 24 × 60 × 60 × 1000 × 7 = 604,800,000 ms, exactly seven days before now. The default
        // range is therefore the past week, ending today.
        Date startday = new Date(today.getTime() - (24L * 60L * 60L * 1000L * 7L));

        editFromDT.setText(sdfFT.format(startday));
        mFromDate = sdfFT.format(startday).replace("-", "");

        editToDT.setText(sdfFT.format(today));
        mToDate = sdfFT.format(today).replace("-", "");

        // These defaults must match the unchecked switch set above, because no checked-change
        // callback has run.
        mSearchMode = "00002";
        txtSearchDT.setEnabled(false);
        imgCalender.setEnabled(true);
        editFromDT.setEnabled(true);
        editToDT.setEnabled(true);

        // Runs the first search right away, so the default week loads when the screen opens.
        doSearch();

        return view;
    }

    /**
     * Clearing the adapter first empties any old rows before the new request starts. All six
     * parameters are always sent, whatever the mode: phone, mode, year, month, from date and to
     * date. The server is left to choose which of them apply.
     */
    private void doSearch() {

        if (ObjectUtils.isEmpty(mUserWorkListAdapter))
            mUserWorkListAdapter = new Week52_UserWorkListAdapter();

        mUserWorkListAdapter.clearItem();

        new UserWorkListTask().execute(userInfo.getUserHP(),mSearchMode,mYearMonth.substring(0,4),mYearMonth.substring(4,6),mFromDate,mToDate);

    }

    /**
     * Formats the month exactly as received, with no + 1 unlike the DatePickerDialog handlers. For
     * example, month 3 gives "-03" on screen and "03" at the end of mYearMonth.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.d("YearMonthPickerTest", "year = " + year + ", month = " + month + ", day = " + day + "1");

            txtSearchDT.setText(String.format(Locale.KOREA,"%04d-%02d", year, month ));
            mYearMonth = String.format(Locale.KOREA,"%04d%02d", year, month);
        }
    };


    /**
     * A fresh task and request object is made for each search. Overlapping searches can each
     * finish and repopulate the same adapter.
     */
    public class UserWorkListTask extends ThreadTask<String, Boolean> {
        private apiWeek52_UserWorkList mUserWorkList; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs on the worker thread. The constructor gets the raw parameter array in the order
            // built by doSearch.
            mUserWorkList = new apiWeek52_UserWorkList(context, params);
            return mUserWorkList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The response may arrive after the fragment is detached. Bailing out here avoids
            // getString and view access on a fragment with no host.
            if (!isAdded()) return;
            if (success) {

                // Cleared again because another search may have added rows while this request was
                // in flight.
                mUserWorkListAdapter.clearItem();

                mUserWorkList.parserJSON();

                // Only "OK" fills the list. "NOK" shows the server's reason, and any other code
                // shows nothing.
                if ( mUserWorkList.getResultCode().equals("OK") ) {

                    List<Map<String, Object>> list = mUserWorkList.getListItem();

                    for ( int i = 0; i < list.size(); i++ ) {

                        // requireNonNull makes a single missing key in any record throw
                        // NullPointerException on the main thread. Records are added in the order
                        // the server returns them.
                        mUserWorkListAdapter.addItem(
                            Objects.requireNonNull(list.get(i).get("commuteID")).toString(),
                            Objects.requireNonNull(list.get(i).get("workYYMM")).toString(),
                            Objects.requireNonNull(list.get(i).get("weekNum")).toString(),
                            Objects.requireNonNull(list.get(i).get("weekDay")).toString(),
                            Objects.requireNonNull(list.get(i).get("weekDayName")).toString(),
                            Objects.requireNonNull(list.get(i).get("workDate")).toString(),
                            Objects.requireNonNull(list.get(i).get("workTypeName")).toString(),
                            Objects.requireNonNull(list.get(i).get("workStateName")).toString(),
                            Objects.requireNonNull(list.get(i).get("workState")).toString(),
                            Objects.requireNonNull(list.get(i).get("holidayCode")).toString(),
                            Objects.requireNonNull(list.get(i).get("holidayName")).toString(),
                            Objects.requireNonNull(list.get(i).get("planStartTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("planEndTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("planTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("planTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("workStartTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("workEndTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("workTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("workTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("mealTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("mealTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("restTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("restTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("overStartDT")).toString(),
                            Objects.requireNonNull(list.get(i).get("overStartTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("overEndDT")).toString(),
                            Objects.requireNonNull(list.get(i).get("overEndTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("overTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("overTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("restOverTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("restOverTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("nightShiftStartDT")).toString(),
                            Objects.requireNonNull(list.get(i).get("nightShiftStartTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("nightShiftEndDT")).toString(),
                            Objects.requireNonNull(list.get(i).get("nightShiftEndTime")).toString(),
                            Objects.requireNonNull(list.get(i).get("nightShiftTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("nightShiftTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("restNightShiftTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("restNightShiftTimeMin")).toString(),
                            Objects.requireNonNull(list.get(i).get("realWorkTimeHour")).toString(),
                            Objects.requireNonNull(list.get(i).get("realWorkTimeMin")).toString()
                        );
                    }

                    // On success the server's reason text is shown as a short toast.
                    Toast.makeText(context, mUserWorkList.getResultReason(), Toast.LENGTH_SHORT).show();

                } else {
                    if ( mUserWorkList.getResultCode().equals("NOK") ) {
                        Toast.makeText(context, mUserWorkList.getResultReason(), Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                // This covers a failed request, when httpRequest returned false.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, so the list shows the cleared or refilled adapter even after an
            // error.
            mListView.setAdapter(mUserWorkListAdapter);
        }

    }

    private static abstract class ThreadTask<T1, T2> implements Runnable {

        public final int WORK_DONE = 0;
        /**
         * Bound to the main looper, so onPostExecute can touch views. It ignores msg.what and
         * delivers whatever mResult holds.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }

        };

        private T1[] mArgument;
        private T2 mResult;

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... arguments);

        protected abstract void onPostExecute(T2 result);

        @SafeVarargs
        public final void execute(T1... arguments) {
            mArgument = arguments;
            onPreExecute();
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // The result is stored before the message is sent, so the handler sees this run's
            // value.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
