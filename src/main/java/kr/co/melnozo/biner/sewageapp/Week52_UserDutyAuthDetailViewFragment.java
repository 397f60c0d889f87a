/*
 * Shows the details of one duty-authorization request as a list of label/value rows. onCreateView
 * reads the request's identifiers and display fields from the fragment arguments. doSearch then
 * gives them to the adapter and starts a UserDutyAuthDetailTask. That task runs the HTTP request
 * on a new thread, and ThreadTask posts the result back to the main looper, where onPostExecute
 * parses the JSON and adds rows chosen by the auth type code. The fragment registers as
 * MenuActivity's back listener on attach; onBack unregisters it and replaces it with one of two
 * list fragments, chosen by mDetailFlag.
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

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthDetailAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserDutyAuthDetail;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * Depends on MenuActivity both for back handling and as the host activity, since onAttach casts
 * its context to that type.
 */
public class Week52_UserDutyAuthDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * These four values are the only ones sent to the server request; doSearch passes them to the
     * task in this order: company, auth ID, auth type, shift group ID.
     */
    private String mCompanyID;
    private String mAuthID;
    private String mAuthType;
    private String mIdSWG;

    /**
     * These four are passed only to the adapter through setUserDutyAuthItem and are never sent
     * with the request.
     */
    private String mAuthGu;
    private String mAuthState;
    private String mEmpHP;
    private String mEmpName;

    /**
     * On back, true opens Week52_UserDutyAuthListFragment and false opens
     * Week52_UserAuthHolidayListFragment. It stays null after the no-argument constructor until
     * onCreateView reads it from the arguments, where a missing key yields false.
     */
    private Boolean mDetailFlag;

    /**
     * Static, so every instance shares it. onCreateView sets it to the hosting activity, and the
     * worker thread uses it to build the API object while onPostExecute uses it for toasts.
     */
    private static Context context;
    private ListView mListView;

    /**
     * Created in doSearch and kept for the fragment's life, so a re-created view reuses the same
     * adapter after clearItem empties it.
     */
    private Week52_UserDutyAuthDetailAdapter mUserDutyAuthDetailAdapter = null;
    /**
     * Assigned on the worker thread in doInBackground and read on the main thread in
     * onPostExecute, after the handler message arrives.
     */
    private apiWeek52_UserDutyAuthDetail mUserDutyAuthDetail = null;

    /**
     * The system re-creates a fragment (rotation, process restore) with this constructor; the
     * flag then comes back from the arguments.
     */
    public Week52_UserDutyAuthDetailViewFragment() {
    }

    /**
     * The flag is kept in the arguments in onCreateView, so a re-created fragment still has it.
     */
    public Week52_UserDutyAuthDetailViewFragment(Boolean detailFlag) {
        mDetailFlag = detailFlag;
    }

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        // getActivity can return null once the fragment is detached, so the unregister call is
        // guarded.
        MenuActivity menuAct = (MenuActivity)getActivity();
        // Clearing the listener first means a later back press no longer reaches this fragment
        // after it has been replaced.
        if (menuAct != null) menuAct.setOnBackPressedListener(null);

        // The flag decides which list the user returns to; both branches replace the same
        // container, so this fragment is removed either way.
        if(mDetailFlag.equals(true)){
            Week52_UserDutyAuthListFragment week52UserDutyAuthListFragment = new Week52_UserDutyAuthListFragment();
            // commit only schedules the transaction; the swap happens later on the main thread.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout, week52UserDutyAuthListFragment).commit();
        }else{
            Week52_UserAuthHolidayListFragment week52UserAuthHolidayListFragment = new Week52_UserAuthHolidayListFragment();
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout, week52UserAuthHolidayListFragment).commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");

        // The host must be a MenuActivity; any other activity makes this cast throw
        // ClassCastException during attach.
        MenuActivity menuAct = (MenuActivity)context;
        menuAct.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout parameters.
        View view = inflater.inflate(R.layout.fragment_week52_userdutyauth_detailview_list, container, false);
        // Refreshed on each view creation, so the static field points at the current hosting
        // activity.
        context = getActivity();

        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
        });

        // The caller must have set an arguments bundle, because getArguments() is dereferenced
        // without a check. A missing key gives null, and authType must be present because
        // onPostExecute calls equals on it.
        mCompanyID = getArguments().getString("companyID");         //회사
        mAuthID = getArguments().getString("authID");
        mAuthType = getArguments().getString("authType");           //근무형태
        mIdSWG = getArguments().getString("swgID");                 //근무조 ID

        mAuthGu = getArguments().getString("authGu");               //구분
        mAuthState = getArguments().getString("authState");         //상태
        mEmpHP = getArguments().getString("empHP");                 //연락처
        mEmpName = getArguments().getString("empName");             //이름

        // Back's list choice (see mDetailFlag) survives re-creation in the arguments.
        if (mDetailFlag == null) mDetailFlag = getArguments().getBoolean("detailFlag");
        else getArguments().putBoolean("detailFlag", mDetailFlag);

        // Runs on every onCreateView, so the data is fetched again each time the view is rebuilt,
        // for example on returning from the back stack.
        doSearch();

        return view;
    }

    /**
     * Prepares the adapter and starts one background fetch; the list view receives the adapter
     * only after the fetch completes, in onPostExecute.
     */
    private void doSearch(){

        // The adapter is built only when ObjectUtils.isEmpty reports the field empty; otherwise
        // the existing one is reused.
        if (ObjectUtils.isEmpty(mUserDutyAuthDetailAdapter))    mUserDutyAuthDetailAdapter = new Week52_UserDutyAuthDetailAdapter(this);
        mUserDutyAuthDetailAdapter.setUserDutyAuthItem(mCompanyID, mAuthID, mAuthType, mIdSWG, mAuthGu, mAuthState, mEmpHP, mEmpName);
        // Emptying the adapter before the fetch means rows from an earlier search are not kept if
        // this one fails.
        mUserDutyAuthDetailAdapter.clearItem();

        // A new task is needed per search because ThreadTask keeps its arguments and result in
        // instance fields.
        UserDutyAuthDetailTask userDutyAuthDetailTask = new UserDutyAuthDetailTask();
        userDutyAuthDetailTask.execute(mCompanyID, mAuthID, mAuthType, mIdSWG);
    }

    /**
     * Non-static inner class, so its callbacks read and write this fragment's fields and resources
     * directly.
     */
    public class UserDutyAuthDetailTask extends ThreadTask<String, Boolean> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params arrive in the order doSearch passed them, and the API object is created here
            // on the worker thread.
            mUserDutyAuthDetail = new apiWeek52_UserDutyAuthDetail(context, params);
            // The Boolean returned here becomes ThreadTask.mResult and is then passed to
            // onPostExecute.
            return mUserDutyAuthDetail.httpRequest();
        }

        /**
         * Chooses the text for the GUBUN row. "B" always maps to str42; any other value maps to
         * str43 when the response has more than one row, and to str44 when it has one. For
         * example, two rows with GUBUN "A" and "B" give str43 then str42, while a single "A" row
         * gives str44. size is the whole list size, not the row index.
         */
        private String getGubunName(int size, String gubun){

            String strGubun;
            if(gubun.equals("B")) {
                strGubun = getString(R.string.userdutyauthdetailviewfragment_str42);
            } else {
                if(size > 1){
                    strGubun = getString(R.string.userdutyauthdetailviewfragment_str43);
                } else {
                    strGubun = getString(R.string.userdutyauthdetailviewfragment_str44);
                }
            }

            return strGubun;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result can arrive after the fragment has been removed; getString would then
            // throw IllegalStateException, so the update is skipped.
            if (!isAdded()) return;
            if (result) {

                // Clearing again here means each successful response replaces the rows instead of
                // adding to them.
                mUserDutyAuthDetailAdapter.clearItem();                                      //기존 Item 정리

                // parserJSON must run before getResultCode and getListItem, which read what it
                // parsed.
                mUserDutyAuthDetail.parserJSON();
                // "OK" builds rows and "NOK" shows the server's reason. Any other code adds
                // nothing, but the adapter is still attached below.
                if (mUserDutyAuthDetail.getResultCode().equals("OK")) {
                    List<Map<String, Object>> mapList = mUserDutyAuthDetail.getListItem();

                    // Each returned row adds one block of label/value pairs. The type checks below
                    // are separate ifs, but the codes differ, so at most one block runs per row.
                    // An unknown code adds no rows.
                    for (int count = 0; count < mapList.size(); count++) {

                        // Each type block has the same shape: a header row with label str1 only on
                        // the first row, then GUBUN, then the type's own fields.
                        // Objects.requireNonNull throws NullPointerException on the main thread if
                        // the response lacks a key.
                        if(mAuthType.equals("26008")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str2));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));

                            // A row whose AUTH_REQ is exactly "-" gets no str3 row; any other
                            // value is shown as it is.
                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // Here the site name, coordinates, area and address are shown as raw
                        // strings, without the date or time formatting used by other types.
                        if(mAuthType.equals("26007")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str5));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str7), Objects.requireNonNull(mapList.get(count).get("SITE_NM")).toString());
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str8), Objects.requireNonNull(mapList.get(count).get("LATITUDE")).toString());
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str9), Objects.requireNonNull(mapList.get(count).get("LONGITUDE")).toString());

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str10), Objects.requireNonNull(mapList.get(count).get("AREA_NM")).toString());
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str11), Objects.requireNonNull(mapList.get(count).get("SITE_ADDR")).toString());

                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // Dates go through getDateFormat and clock times through getTimeFormat.
                        // The duration row combines the hour and minute fields through getTimeHour
                        // with false, as in the other timed types.
                        if(mAuthType.equals("26006")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str13));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str14), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("REST_DT")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str15), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("REST_TIME_FROM")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str16), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("REST_TIME_TO")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str17), ObjectUtils.getTimeHour(Objects.requireNonNull(mapList.get(count).get("REST_TIME_HOUR")).toString(), Objects.requireNonNull(mapList.get(count).get("REST_TIME_MIN")).toString(), false));
                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // Shows a date and a holiday name, with no time range or duration.
                        if(mAuthType.equals("26005")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str18));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str19), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("TM_DATE")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str20), Objects.requireNonNull(mapList.get(count).get("HOLIDAY_NM")).toString());

                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // The only type with separate start and end dates as well as times, so a
                        // span can cross midnight.
                        if(mAuthType.equals("26009")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str21));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str22), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("NIGHT_SHIFT_ST_DATE")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str23), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("NIGHT_SHIFT_ST_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str24), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("NIGHT_SHIFT_ED_DATE")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str25), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("NIGHT_SHIFT_ED_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str26), ObjectUtils.getTimeHour(Objects.requireNonNull(mapList.get(count).get("NIGHT_SHIFT_HOUR")).toString(), Objects.requireNonNull(mapList.get(count).get("NIGHT_SHIFT_MIN")).toString(), false));
                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // Shows one date with overtime start, end and duration.
                        if(mAuthType.equals("26004")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str27));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str28), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("TM_DATE")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str29), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("OVERTIME_ST_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str30), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("OVERTIME_ED_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str31), ObjectUtils.getTimeHour(Objects.requireNonNull(mapList.get(count).get("OVERTIME_TIME_HOUR")).toString(), Objects.requireNonNull(mapList.get(count).get("OVERTIME_TIME_MIN")).toString(), false));
                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // The two codes share one row layout; only the header text differs, str32
                        // for 26002 and str33 for 26003.
                        if(mAuthType.equals("26002") || mAuthType.equals("26003")){

                            if (count == 0) {
                                if(mAuthType.equals("26002")) {
                                    mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str32));
                                }else{
                                    mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str33));
                                }
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str14), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("TM_DATE")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str34), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("WORK_ST_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str35), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("WORK_ED_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str36), ObjectUtils.getTimeHour(Objects.requireNonNull(mapList.get(count).get("WORK_TIME_HOUR")).toString(), Objects.requireNonNull(mapList.get(count).get("WORK_TIME_MIN")).toString(), false));

                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }

                        // Same shape as the block above, but reads the PLAN_* fields and its own
                        // labels.
                        if(mAuthType.equals("26001")){

                            if (count == 0) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str1), getString(R.string.userdutyauthdetailviewfragment_str37));
                            }

                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str6), getGubunName(mapList.size(), Objects.requireNonNull(mapList.get(count).get("GUBUN")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str14), ObjectUtils.getDateFormat(Objects.requireNonNull(mapList.get(count).get("TM_DATE")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str38), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("PLAN_ST_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str39), ObjectUtils.getTimeFormat(Objects.requireNonNull(mapList.get(count).get("PLAN_ED_TIME")).toString()));
                            mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str40), ObjectUtils.getTimeHour(Objects.requireNonNull(mapList.get(count).get("PLAN_TIME_HOUR")).toString(), Objects.requireNonNull(mapList.get(count).get("PLAN_TIME_MIN")).toString(), false));

                            if (!Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString().equals("-")) {
                                mUserDutyAuthDetailAdapter.addItem(getString(R.string.userdutyauthdetailviewfragment_str3), Objects.requireNonNull(mapList.get(count).get("AUTH_REQ")).toString());
                            }
                        }
                    }

                } else if (mUserDutyAuthDetail.getResultCode().equals("NOK")) {
                    // Shows the server's reason text on a NOK result.
                    Toast.makeText(context, mUserDutyAuthDetail.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached when httpRequest returned false; a short fixed message is shown and no
                // parsing is attempted.
                Toast.makeText(context, getString(R.string.userdutyauthdetailviewfragment_str41), Toast.LENGTH_SHORT).show();
            }

            //어답터 연결
            mListView.setAdapter(mUserDutyAuthDetailAdapter);
            // Runs for every outcome, so the list frame is shown even when the adapter holds no
            // rows.
            mListView.setBackgroundResource(R.drawable.listview_shape);
        }
    }

    /**
     * A small background runner: execute calls onPreExecute on the calling thread and then starts
     * a new Thread. run calls doInBackground there and posts WORK_DONE to a main-looper handler,
     * which calls onPostExecute with the stored result. Arguments and result live in instance
     * fields, so each instance serves one execution, and there is no cancellation.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {

        /**
         * Used as the message's what value; handleMessage does not check it.
         */
        public final int WORK_DONE = 0;

        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread whichever thread built
         * or executed the task.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // run assigns mResult before sending the message, so the value is already set when
                // this reads it.
                onPostExecute(mResult);

            }
        };


        /**
         * Holds the varargs from execute until run passes them to doInBackground on the worker
         * thread.
         */
        T1 mArgument[];

        @SafeVarargs
        public final void execute(T1...param) {
            // Stored before the thread starts, so run always sees the arguments given to this
            // call.
            mArgument = param;
            onPreExecute();
            // Each call starts a new unpooled thread.
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // 백그라운드 동작
            mResult = doInBackground(mArgument);
            // The empty message carries no data; the result travels through the mResult field
            // instead.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        T2 mResult;


        /**
         * Called synchronously inside execute, before the worker thread exists.
         */
        protected abstract void onPreExecute();

        /**
         * Runs on the worker thread, so it must not touch views.
         */
        protected abstract T2 doInBackground(T1... str);

        /**
         * Runs on the main thread, called from mResultHandler.
         */
        protected abstract void onPostExecute(T2 result);


    }


}
