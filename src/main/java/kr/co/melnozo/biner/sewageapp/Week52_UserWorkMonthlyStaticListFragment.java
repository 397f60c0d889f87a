/*
 * Shows one user's working time and overtime month by month for a chosen year. When the view is
 * created it loads the stored user info, sets the year to the current year and runs a search. The
 * calendar icon opens a year picker that only updates mYear, and the search button runs the query
 * again. Each search runs its request on a worker thread through ThreadTask, whose handler calls
 * onPostExecute on the main thread to fill the adapter and attach it to the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkMonthlyStaticAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkMonthlyStatic;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.YearPickerDialog;

public class Week52_UserWorkMonthlyStaticListFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    /**
     * Set to the host activity in onCreateView and used by the request object and the task's
     * toasts; being static, it is shared by every instance of this fragment.
     */
    private static Context context;
    private ListView mListView;

    /**
     * Four-digit year sent as the third request argument, taken from today's date or from the
     * picker.
     */
    private String mYear;
    private TextView txtSearchYear;
    /**
     * Created on the first search and reused afterwards, so each search clears and refills the
     * same adapter.
     */
    private Week52_UserWorkMonthlyStaticAdapter mUserWorkMonthlyStaticAdapter = null;

    private ImageView imgCalender;
    private Button btnSearch;

    private UserInfoItem userInfo = null;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");

        // The cast requires the host to be MenuActivity; any other activity throws
        // ClassCastException here.
        MenuActivity activity = (MenuActivity) context;
        activity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_week52_monthly_static, container, false);
        context = getActivity();

        mListView = rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener((parent, view, position, id) -> {

        });

        txtSearchYear = rootView.findViewById(R.id.txtSearchYear);
        imgCalender = rootView.findViewById(R.id.imgCalender);
        imgCalender.setOnClickListener(v -> {
            YearPickerDialog yearPickerDialog = new YearPickerDialog();
            yearPickerDialog.setListener(dateSetListener);
            yearPickerDialog.show(requireActivity().getSupportFragmentManager(), "YearPicker");
        });

        btnSearch = rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(v -> {
            doSearch();
        });

        // User info is loaded from preferences only while the field is empty, and the freshly
        // created item is replaced at once by the stored one.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        DateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.KOREA);
        Date today = new Date(System.currentTimeMillis());
        txtSearchYear.setText(sdfYear.format(today));
        // The "yyyy" pattern yields four digits with no dash, so the replace leaves the value
        // unchanged.
        mYear = sdfYear.format(today).replace("-", "");

        // The first search runs right away with the current year.
        doSearch();

        return rootView;
    }

    /**
     * Month and day from the picker are ignored; the year is zero-padded, so 987 becomes "0987".
     * Picking a year does not search until the button is pressed.
     */
    DatePickerDialog.OnDateSetListener dateSetListener =
            (view, year, monthOfYear, dayOfMonth) -> {
                Log.d("YearMonthPickerTest", "year = " + year
                        + ", month = " + monthOfYear + ", day = "
                        + dayOfMonth + "1");
                txtSearchYear.setText(String.format(Locale.KOREA, "%04d", year));

                mYear = String.format(Locale.KOREA, "%04d", year);
            };

    private void doSearch() {
        if (ObjectUtils.isEmpty(mUserWorkMonthlyStaticAdapter)) {
            mUserWorkMonthlyStaticAdapter = new Week52_UserWorkMonthlyStaticAdapter();
        }

        // Clears old rows before the request; the list is bound again only when the task finishes.
        mUserWorkMonthlyStaticAdapter.clearItem();

        UserWorkMonthlyStaticTask mTask = new UserWorkMonthlyStaticTask();
        // Arguments go in the order company ID, user phone, year, and reach the request
        // constructor as one array.
        mTask.execute(userInfo.getCompanyID(), userInfo.getUserHP(), mYear);

    }

    /**
     * 직원 근태현황 - 월별(주52시간)
     */
    public class UserWorkMonthlyStaticTask extends ThreadTask<String, Boolean> {
        /**
         * Assigned on the worker thread and read in onPostExecute, so parsing works on the same
         * response.
         */
        private apiWeek52_UserWorkMonthlyStatic mUserWorkMonthlyStatic; // this task's own request

        @Override
        protected void onPreExecute() {

        }
        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            // The request object is kept in a field so onPostExecute parses the same instance.
            mUserWorkMonthlyStatic = new apiWeek52_UserWorkMonthlyStatic(context, args);
            return mUserWorkMonthlyStatic.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean resultFlag) {
            // Skips all UI work once the fragment is detached, since getString and the views need
            // an attached fragment.
            if (!isAdded()) return;
            if (resultFlag) {
                mUserWorkMonthlyStaticAdapter.clearItem();
                mUserWorkMonthlyStatic.parserJSON();
                if (mUserWorkMonthlyStatic.getResultCode().equals("OK")) {
                    List<Map<String, Object>> arrayItem = mUserWorkMonthlyStatic.getListItem();
                    for (int i = 0; i < arrayItem.size(); i++) {
                        // Rows whose workYYMM is "-" are skipped. The other rows need all five
                        // fields non-null, and are formatted like "40시간 5분" from hour 40 and
                        // minute 5.
                        if (!arrayItem.get(i).get("workYYMM").equals("-")) {
                            mUserWorkMonthlyStaticAdapter.addItem(Objects.requireNonNull(arrayItem.get(i).get("workYYMM")).toString(),
                                    Objects.requireNonNull(arrayItem.get(i).get("workTimeHour")) + "시간 " + Objects.requireNonNull(arrayItem.get(i).get("workTimeMin")) + "분",
                                    Objects.requireNonNull(arrayItem.get(i).get("overTimeHour")) + "시간 " + Objects.requireNonNull(arrayItem.get(i).get("overTimeMin")) + "분");
                        }
                    }
                    // The result reason shows briefly on "OK" and longer on "NOK"; any other code
                    // shows no toast, but the list is still bound.
                    Toast.makeText(context, mUserWorkMonthlyStatic.getResultReason(), Toast.LENGTH_SHORT).show();
                } else if (mUserWorkMonthlyStatic.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserWorkMonthlyStatic.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // Runs in every branch, so after a failed request the list shows the emptied adapter.
            mListView.setAdapter(mUserWorkMonthlyStaticAdapter);
        }
    }

    /**
     * Asynctask를 대신하는 클래스
     *
     * @param <T1> doInBackground의 변수 종류를 설정하는 값
     * @param <T2> doInBackground & onPostExecute의 결과값을 정해주는 값
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        T1[] mArgument;
        T2 mResult;
        public final int WORK_DONE = 0;
        Handler mResultHandler;

        private ThreadTask() {
            // The handler uses the main looper, so onPostExecute runs on the UI thread whatever
            // thread creates the task.
            this.mResultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    onPostExecute(mResult);
                }
            };
        }

        protected abstract void onPreExecute();

        @SafeVarargs
        public final void execute(T1... args)  {
            this.mArgument = args;

            onPreExecute();

            Thread mThread = new Thread(this);
            mThread.start();
        }

        protected abstract T2 doInBackground(T1... args);

        protected abstract void onPostExecute(T2 result);

        @Override
        public void run() {
            // mResult is set before the message is sent, so the handler reads the finished value.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
