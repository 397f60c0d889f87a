/*
 * Shows a user's holiday-work requests and annual-leave usage for one year in two lists.
 * onCreateView loads the stored user profile, sets the year to the current one and calls doSearch.
 * doSearch clears both adapters and starts two background tasks: one fetches requests by phone
 * number and year, the other fetches leave totals by company, year and phone number. Each task
 * runs its HTTP request on a new thread, then parses the reply on the main thread, fills its
 * adapter and binds it to its ListView. Tapping a request opens a detail fragment built from that
 * request's identifiers.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_AuthHolidayMainDetailAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_AuthHolidaySubDetailAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserAuthHolidayList;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserHolidayAnnualLeaveList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.YearPickerDialog;

public class Week52_UserAuthHolidayListFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    /**
     * Set from getActivity() in onCreateView, before the first search; both tasks read it to build
     * their API requests and to show toasts.
     */
    private static Context context;
    /**
     * Read from preferences in onCreateView when empty; supplies the phone number and company ID
     * for searches and the user fields passed to the detail view.
     */
    private UserInfoItem userInfo = null;
    private ListView mListView;
    private ListView mHolidayListView;
    /**
     * Holds the holiday-work requests; its positions match mListView rows, so the item click reads
     * the tapped request from it.
     */
    private Week52_AuthHolidaySubDetailAdapter mAuthHolidaySubDetailAdapter;
    /**
     * Holds a single summary row of leave totals plus twelve monthly counts, shown in
     * mHolidayListView.
     */
    private Week52_AuthHolidayMainDetailAdapter mAuthHolidayMainDetailAdapter;

    private Button btnSearch;
    private TextView txtSearchYear;
    /**
     * Four-digit year sent to both APIs; the picker and the current date are its only sources.
     */
    private String mYear;
    private ImageView imgCalender;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        // The host must be a MenuActivity, otherwise this cast throws ClassCastException.
        MenuActivity activity = (MenuActivity) context;
        activity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar std_calendar = Calendar.getInstance();

        View view = inflater.inflate(R.layout.fragment_week52_auth_holiday, container, false);
        // Must be set before the preferences lookup and doSearch below, since both use it.
        context = getActivity();

        btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(clickView -> doSearch());
        mListView = view.findViewById(R.id.listView);
        // The detail view gets the tapped request's authID, swgID and authState together with the
        // logged-in user's fields.
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            Bundle bundle = new Bundle(); //프래그먼트에 데이터 전달용

            //전달할 데이터를 번들에 담는다
            bundle.putString("companyID", userInfo.getCompanyID());
            bundle.putString("authID", mAuthHolidaySubDetailAdapter.getItem(position).getAuthID());
            bundle.putString("authType", "26005"); // 26005로 고정
            bundle.putString("swgID", mAuthHolidaySubDetailAdapter.getItem(position).getIdSWG());
            bundle.putString("authGu", userInfo.getAuthGu());
            bundle.putString("authState", mAuthHolidaySubDetailAdapter.getItem(position).getAuthState());
            bundle.putString("empHP", userInfo.getUserHP());
            bundle.putString("empName", userInfo.getUserName());

            //번들을 프레그먼트 전달
            Fragment fragment = new Week52_UserDutyAuthDetailViewFragment(false);
            fragment.setArguments(bundle);

            // The detail fragment replaces whatever is shown in content_fragment_layout; this
            // transaction adds no back-stack entry.
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_fragment_layout, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();

        });

        mHolidayListView = view.findViewById(R.id.holidayListView);
        // 연차 List는 선택 방지
        mHolidayListView.setOnItemClickListener((parent, itemView, position, id) -> { });

        // On first creation userInfo is still null, so the saved profile is loaded from
        // preferences.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);

        }

        //YearPicker 관련
        txtSearchYear = view.findViewById(R.id.txtSearchDT);
        imgCalender = view.findViewById(R.id.imgCalender);
        // The dialog reports back through dateSetListener, which only updates the shown year and
        // mYear; a new search waits for the search button.
        imgCalender.setOnClickListener(clickView -> {
            YearPickerDialog datePickerDialog = new YearPickerDialog();
            datePickerDialog.setListener(dateSetListener);
            datePickerDialog.show(requireActivity().getSupportFragmentManager(), "YearPicker");
        });

        btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(clickView -> doSearch());

        // 오늘날짜
        DateFormat formatter = new SimpleDateFormat("yyyy", Locale.KOREA);
        // mYear starts as the current year so the first search, run below, covers this year.
        Date currentTime = new Date(System.currentTimeMillis());
        String dateString = formatter.format(currentTime);

        txtSearchYear.setText(dateString);
        mYear = formatter.format(currentTime).replace("-", "");


        // Runs the first search at once so both lists fill without pressing the button.
        doSearch();

        return view;
    }

    //DatePickerDialog 연도 선택 리스너
    DatePickerDialog.OnDateSetListener dateSetListener;
    {
        // Built in an instance initializer, so the listener already exists when onCreateView hands
        // it to the YearPickerDialog.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Log.d("YearMonthPickerTest", "year = " + year + ", month = " + month + ", day = " + day + "1");

                // %04d pads to four digits, e.g. year 987 gives "0987"; the month and day values
                // are ignored.
                txtSearchYear.setText(String.format(Locale.KOREA, "%04d",year));
                mYear = String.format(Locale.KOREA, "%04d", year);
            }
        };
    }

    /**
     * Adapters are created on the first search and reused later. Each is cleared before its task
     * starts, and cleared again when a successful reply arrives, so rows from an earlier search
     * are not mixed in.
     */
    private void doSearch() {
        // AuthHoliday List
        if (ObjectUtils.isEmpty(mAuthHolidayMainDetailAdapter)) {
            mAuthHolidayMainDetailAdapter = new Week52_AuthHolidayMainDetailAdapter();
        }
        if (ObjectUtils.isEmpty(mAuthHolidaySubDetailAdapter)) {
            mAuthHolidaySubDetailAdapter = new Week52_AuthHolidaySubDetailAdapter();
        }
        mAuthHolidaySubDetailAdapter.clearItem();
        // Positional arguments: phone number, then year.
        new UserAuthHolidayListTask().execute(userInfo.getUserHP(), mYear);

        // Holiday List
        mAuthHolidayMainDetailAdapter.clearItem();
        // Positional arguments: company ID, year, then phone number.
        new UserHolidayAnnualLeaveListTask().execute(userInfo.getCompanyID(), mYear, userInfo.getUserHP());
    }

    // 백그라운드 스레드에서 작업 후 메인 스레드에서 결과 처리
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        /**
         * The only message sent to mResultHandler; handleMessage does not inspect it.
         */
        public final int WORK_DONE = 0;

        /**
         * Bound to the main looper, so onPostExecute always runs on the UI thread, where views and
         * adapters may be touched.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        T1[] mArgument;
        /**
         * Written on the worker thread in run and read on the main thread once the WORK_DONE
         * message is handled; reusing one instance would overwrite it.
         */
        T2 mResult;

        /**
         * onPreExecute runs on the caller's thread before the worker starts; each call starts a
         * new Thread.
         */
        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            // The blocking request runs here, off the UI thread; only the message below brings the
            // result back.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... values);

        protected abstract void onPostExecute(T2 mResult);
    }

    // 연차 내역
    public class UserHolidayAnnualLeaveListTask extends ThreadTask<String, Boolean> {
        /**
         * Created on the worker thread and read in onPostExecute, which runs after the result
         * message.
         */
        private apiWeek52_UserHolidayAnnualLeaveList mUserHolidayAnnualLeaveList; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mUserHolidayAnnualLeaveList = new apiWeek52_UserHolidayAnnualLeaveList(context, params);

            return mUserHolidayAnnualLeaveList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            List<String> arrCnt = new ArrayList<>();

            // On a failed request the adapter keeps what doSearch cleared, so the list shows
            // empty.
            if (result) {
                mAuthHolidayMainDetailAdapter.clearItem();
                mUserHolidayAnnualLeaveList.parserJSON();
                arrCnt.clear();
                if (mUserHolidayAnnualLeaveList.getResultCode().equals("OK")) {
                    // 먼저 arrCnt 개수(12개) 만큼 "-" 에 채움 (월이 반드시 12개라는 가정하에서)
                    for (int i = 0; i < 12; i++)
                        arrCnt.add(i, "-");
                    final List<Map<String, Object>> listData = mUserHolidayAnnualLeaveList.getListItem();
                    // The month is characters 4 and 5 of IDX: a pair "03" puts ANNUAL_CNT at index
                    // 2, and months with no row keep "-". An IDX shorter than six characters or a
                    // non-numeric pair throws, and a month of 00 or over 12 gives an index outside
                    // 0..11.
                    for (int i = 0; i < listData.size(); i++) {
                        // IDX 값에서 월 추출 (substring(4, 6)), DB에서 받은 ANNUAL_CNT를 해당 월에
                        arrCnt.set(Integer.parseInt(listData.get(i).get("IDX").toString().substring(4, 6)) - 1, listData.get(i).get("ANNUAL_CNT").toString());
                    }
                    // One row carries the total, used and available counts followed by the twelve
                    // monthly values in month order.
                    mAuthHolidayMainDetailAdapter.addItem(mUserHolidayAnnualLeaveList.getTotalAnnualCnt(),
                                                          mUserHolidayAnnualLeaveList.getUsedAnnualCnt(),
                                                          mUserHolidayAnnualLeaveList.getAvailAnnualCnt(),
                                                          arrCnt.get(0), arrCnt.get(1), arrCnt.get(2),
                                                          arrCnt.get(3), arrCnt.get(4), arrCnt.get(5),
                                                          arrCnt.get(6), arrCnt.get(7), arrCnt.get(8),
                                                          arrCnt.get(9), arrCnt.get(10), arrCnt.get(11));
                } else if (mUserHolidayAnnualLeaveList.getResultCode().equals("NOK")) {
                    // A NOK reply shows the server's reason; any other code leaves the summary
                    // empty without a message.
                    Toast toast = Toast.makeText(context, mUserHolidayAnnualLeaveList.getResultReason(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            // Bound in every case, so a failure still replaces the list with the cleared adapter.
            mHolidayListView.setAdapter(mAuthHolidayMainDetailAdapter);
        }

    }

    // 휴일근무 신청내역
    public class UserAuthHolidayListTask extends ThreadTask<String, Boolean> {
        /**
         * Created on the worker thread and read in onPostExecute after the result message.
         */
        private apiWeek52_UserAuthHolidayList mUserAuthHolidayList; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mUserAuthHolidayList = new apiWeek52_UserAuthHolidayList(context, params);

            return mUserAuthHolidayList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAuthHolidaySubDetailAdapter.clearItem();
                mUserAuthHolidayList.parserJSON();
                if (mUserAuthHolidayList.getResultCode().equals("OK")) {
                    final List<Map<String, Object>> listData = mUserAuthHolidayList.getListItem();
                    for (int i = 0; i < listData.size(); i++) {
                        // Each row must carry all eight keys with non-null values, since each
                        // value is converted with toString.
                        mAuthHolidaySubDetailAdapter.addItem(listData.get(i).get("authID").toString(), listData.get(i).get("authReqDT").toString(),
                                listData.get(i).get("authReqTime").toString(), listData.get(i).get("holidayDT").toString(),
                                listData.get(i).get("holidayName").toString(), listData.get(i).get("idSWG").toString(),
                                listData.get(i).get("authState").toString(), listData.get(i).get("authStateName").toString());
                    }
                } else if (mUserAuthHolidayList.getResultCode().equals("NOK")) {
                    // A NOK reply shows the server's reason; other codes leave the list empty with
                    // no message.
                    Toast toast = Toast.makeText(context, mUserAuthHolidayList.getResultReason(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            // Bound whatever the result, so the list always reflects the adapter cleared in
            // doSearch.
            mListView.setAdapter(mAuthHolidaySubDetailAdapter);
        }

    }

}
