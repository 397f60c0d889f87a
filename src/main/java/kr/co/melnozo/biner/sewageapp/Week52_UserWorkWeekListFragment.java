/*
 * Shows one employee's daily work times for a single week, fetched off the main thread and listed
 * on screen. onCreateView builds the list and calls doSearch. doSearch empties the adapter and
 * starts UserWorkWeekListTask with the employee id, year, month and week number from the fragment
 * arguments, so those arguments must be set before the fragment is shown. The task sends the HTTP
 * request on a new thread, and ThreadTask's main-looper Handler then calls onPostExecute, which
 * parses the reply, fills the adapter and attaches it. Back unregisters this fragment as the
 * activity's back listener and swaps in the weekly summary list.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkWeekListAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkWeekList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class Week52_UserWorkWeekListFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Host activity, set in onCreateView and used by the request object and by every toast. It is
     * static, so all instances of this class share it.
     */
    private static Context context;

    private ListView mListView;
    private Week52_UserWorkWeekListAdapter mUserWorkWeekListAdapter = null;
    /**
     * Request of the latest search. doInBackground writes it on the worker thread, and
     * onPostExecute reads it on the main thread after the worker has posted its message.
     */
    private apiWeek52_UserWorkWeekList mUserWorkWeekList = null;

    /**
     * Back 버튼 구현
     */
    @Override
    public void onBack() {

        Log.e("Other", "onBack()");

        // getActivity returns null once the fragment is detached, so the listener is cleared only
        // when an activity is present.
        MenuActivity menuActivity = (MenuActivity)getActivity();

        if( menuActivity != null ){
            // Cleared so later back presses no longer reach this fragment once it is replaced. The
            // summary fragment registers itself in its own onAttach.
            menuActivity.setOnBackPressedListener(null);
        }

        Week52_UserWorkWeeklyStaticListFragment fragment = new Week52_UserWorkWeeklyStaticListFragment();

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment_layout, fragment)
                .commit();
    }

    /**
     * Fragment가 Activity에 Attach될 때 호출되는 메소드
     * BackPress 리스너를 셋팅한다.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MenuActivity. The cast below throws ClassCastException for any other
        // host.
        Log.e("Other", "onAttach()");

        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week52_week_list, container, false);

        context = getActivity();

        mListView = view.findViewById(R.id.listView);
        // The click handler is empty, so tapping a day row does nothing.
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
        });

        // Loading starts as soon as the view exists. The list gets its adapter only when the
        // result arrives.
        doSearch();

        return view;
    }

    /**
     * The adapter is reused across searches and emptied before each one. getArguments() must be
     * non-null or this throws NullPointerException. A missing key is passed on as null.
     */
    private void doSearch() {
        if( ObjectUtils.isEmpty(mUserWorkWeekListAdapter) ){
            mUserWorkWeekListAdapter = new Week52_UserWorkWeekListAdapter();
        }
        mUserWorkWeekListAdapter.clearItem();

        UserWorkWeekListTask asyncTask = new UserWorkWeekListTask();
        asyncTask.execute(getArguments().getString("empID"), getArguments().getString("year")
                , getArguments().getString("month"), getArguments().getString("weekNum"));
    }

    /**
     * Runs the week request for doSearch. Its four parameters are empID, year, month and weekNum,
     * in that order.
     */
    public class UserWorkWeekListTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mUserWorkWeekList = new apiWeek52_UserWorkWeekList(context, params);
            // true means a reply arrived and will be parsed on the main thread. false ends in the
            // not-found toast.
            return mUserWorkWeekList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have been removed while the request ran. Stopping here avoids
            // getString and view work, which need an attached fragment.
            if (!isAdded()) return;
            if( result ) {
                String workDate, weekDayName, workTimeHour, workTimeMin, nightShiftTimeHour, nightShiftTimeMin;
                String overTimeHour, overTimeMin, realWorkTimeHour, realWorkTimeMin;
                String workTime, nightShiftTime, overTime, realWorkTime;

                // Emptied again so rows are never appended to rows left from an earlier fill.
                mUserWorkWeekListAdapter.clearItem();

                mUserWorkWeekList.parserJSON();

                // "OK" fills the list and "NOK" shows the server's reason. Any other code shows
                // nothing, and the list is still attached, empty.
                if( mUserWorkWeekList.getResultCode().equals("OK") ) {

                    List<Map<String, Object>> listItem = mUserWorkWeekList.getListItem();

                    for(int i = 0; i < listItem.size(); i++){
                        // The total row "합계" keeps that label with no date. Other rows get the
                        // formatted workDate, a space and the day name. A row missing weekDayName
                        // or any time key throws NullPointerException here or in requireNonNull.
                        if ( listItem.get(i).get("weekDayName").equals("합계") ) {
                            weekDayName = "합계";
                            workTimeHour = Objects.requireNonNull(listItem.get(i).get("workTimeHour")).toString();
                            workTimeMin = Objects.requireNonNull(listItem.get(i).get("workTimeMin")).toString();
                            // Each time is built from its hour and minute strings by getTimeHour,
                            // with the same true flag for all four columns.
                            workTime = ObjectUtils.getTimeHour(workTimeHour, workTimeMin, true);

                            nightShiftTimeHour = Objects.requireNonNull(listItem.get(i).get("nightShiftTimeHour")).toString();
                            nightShiftTimeMin = Objects.requireNonNull(listItem.get(i).get("nightShiftTimeMin")).toString();
                            nightShiftTime = ObjectUtils.getTimeHour(nightShiftTimeHour, nightShiftTimeMin, true);

                            overTimeHour = Objects.requireNonNull(listItem.get(i).get("overTimeHour")).toString();
                            overTimeMin = Objects.requireNonNull(listItem.get(i).get("overTimeMin")).toString();
                            overTime = ObjectUtils.getTimeHour(overTimeHour, overTimeMin, true);

                            realWorkTimeHour = Objects.requireNonNull(listItem.get(i).get("realWorkTimeHour")).toString();
                            realWorkTimeMin = Objects.requireNonNull(listItem.get(i).get("realWorkTimeMin")).toString();
                            realWorkTime = ObjectUtils.getTimeHour(realWorkTimeHour, realWorkTimeMin, true);
                        } else {
                            workDate = ObjectUtils.getDateFormat(Objects.requireNonNull(listItem.get(i).get("workDate")).toString());
                            weekDayName = workDate + " " + Objects.requireNonNull(listItem.get(i).get("weekDayName")).toString();
                            workTimeHour = Objects.requireNonNull(listItem.get(i).get("workTimeHour")).toString();
                            workTimeMin = Objects.requireNonNull(listItem.get(i).get("workTimeMin")).toString();
                            workTime = ObjectUtils.getTimeHour(workTimeHour, workTimeMin, true);

                            nightShiftTimeHour = Objects.requireNonNull(listItem.get(i).get("nightShiftTimeHour")).toString();
                            nightShiftTimeMin = Objects.requireNonNull(listItem.get(i).get("nightShiftTimeMin")).toString();
                            nightShiftTime = ObjectUtils.getTimeHour(nightShiftTimeHour, nightShiftTimeMin, true);

                            overTimeHour = Objects.requireNonNull(listItem.get(i).get("overTimeHour")).toString();
                            overTimeMin = Objects.requireNonNull(listItem.get(i).get("overTimeMin")).toString();
                            overTime = ObjectUtils.getTimeHour(overTimeHour, overTimeMin, true);

                            realWorkTimeHour = Objects.requireNonNull(listItem.get(i).get("realWorkTimeHour")).toString();
                            realWorkTimeMin = Objects.requireNonNull(listItem.get(i).get("realWorkTimeMin")).toString();
                            realWorkTime = ObjectUtils.getTimeHour(realWorkTimeHour, realWorkTimeMin, true);
                        }

                        // One adapter row per server row, in server order: label, work, night
                        // shift, overtime and real work time.
                        mUserWorkWeekListAdapter.addItem(weekDayName, workTime, nightShiftTime, overTime, realWorkTime);
                    }

                    // On success the server's reason is still shown, as a short toast.
                    Toast.makeText(context, mUserWorkWeekList.getResultReason(), Toast.LENGTH_SHORT).show();

                } else if ( mUserWorkWeekList.getResultCode().equals("NOK") ) {
                    Toast.makeText(context, mUserWorkWeekList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // The adapter is attached on every path. After a failure the list shows empty because
            // doSearch already cleared it.
            mListView.setAdapter(mUserWorkWeekListAdapter);
        }
    }

    /**
     * Small one-shot background helper. execute stores the arguments and calls onPreExecute on the
     * calling thread, then starts a new thread that runs doInBackground. That thread posts an
     * empty message to a main-looper Handler, which passes the stored result to onPostExecute.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;

        T1[] mArgument;
        T2 mResult;

        /**
         * The Handler is bound to the main looper when the task is built, so onPostExecute always
         * runs on the UI thread whatever thread created the task.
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
            // mResult is written before the message is sent, so handleMessage reads the finished
            // value.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

}
