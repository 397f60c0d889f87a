/*
 * Lists duty-authorization requests for a chosen date range and state filter, fetched over HTTP on
 * a worker thread and shown in a ListView. The date pickers and radio buttons only write the
 * shared fields mFromDT, mToDT and mAuthStateCode, which doSearch then sends as the request
 * parameters. onCreateView sets default filters and searches, and onResume searches again. The
 * nested ThreadTask runs doInBackground on a new thread and hands the result to onPostExecute on
 * the main thread, where the adapter is refilled. Tapping a row opens a detail fragment for it,
 * and the second floating button opens a blank entry fragment.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserDutyAuthListAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserDutyAuthList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * Registers itself as the host activity's back-press listener in onAttach; the views, filter
 * strings and adapter below are all set up in onCreateView before any search runs.
 */
public class Week52_UserDutyAuthListFragment extends Fragment implements View.OnClickListener, MenuActivity.OnBackPressedListener {

    // variable object
    private static Context context;

    private ListView mListView;
    private Button btnSearch;
    private EditText editFromDT;
    private EditText editToDT;
    /**
     * The four radio buttons are toggled by hand in their own click listeners, each one checking
     * itself and unchecking the other three.
     */
    private RadioButton radioButtonAll;
    private RadioButton radioButtonReady;
    private RadioButton radioButtonOk;
    private RadioButton radioButtonNo;

    // FAB
    private FloatingActionButton fabMenu, fabNew;
    private Animation fab_open, fab_close;
    /**
     * Tracks whether fabNew is currently shown; anim() reads it to pick the open or close
     * animation and then flips it.
     */
    private Boolean isFabOpen = false;

    // variable data
    private String mFromDT;
    /**
     * mFromDT and mToDT hold dates as yyyyMMdd with no separators, while the edit texts show
     * yyyy-MM-dd; mAuthStateCode holds the state filter code, and all three are passed unchanged
     * to the request.
     */
    private String mToDT;
    private String mAuthStateCode;

    //class
    private Week52_UserDutyAuthListAdapter mUserDutyAuthListAdapter = null;
    /**
     * Loaded from preferences once in onCreateView when still empty; doSearch reads the phone,
     * office code and authGu from it, and the row click reads companyID and authGu.
     */
    private UserInfoItem userInfo = null;

    /**
     * Only logs; the fragment takes no other action when back is pressed.
     */
    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast below requires the host to be a MenuActivity; any other host fails here with a
        // ClassCastException.
        super.onAttach(context);
        Log.e("Other", "onAttach()");

        // context로 부터 Activity 객체를 prarameter로 넘겨주면서 this를 넘겨줌
        MenuActivity activity = (MenuActivity) context;

        // receive 1) 여기서 연결하고
        activity.setOnBackPressedListener(this);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read once per view creation, so both date pickers always open on the day the view was
        // built, not on the last date chosen.
        final Calendar cal = Calendar.getInstance();
        View view = inflater.inflate(R.layout.fragment_week52_userdutyauth_list, container, false);

        context = getActivity();

        // Writes the display form and the compact request form of the picked date. DatePicker
        // months are zero-based, so picking March arrives as monthOfYear 2 and is written as 03.
        final DatePickerDialog.OnDateSetListener startListener = (datePicker, year, monthOfYear, dayOfMonth) -> {
            editFromDT.setText(String.format(Locale.KOREA,"%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            mFromDT = String.format(Locale.KOREA,"%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
        };

        editFromDT = view.findViewById(R.id.editUserDutyAuthFromDT);
        editFromDT.setOnClickListener(v -> {
            DatePickerDialog dpd = new DatePickerDialog(context, startListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            dpd.getDatePicker().setMaxDate(new Date().getTime());    //오늘 이후 날짜는 선택 안되게 옵션
            dpd.show();
        });

        // Mirrors startListener but fills the end-date pair, editToDT and mToDT.
        final DatePickerDialog.OnDateSetListener endListener = (datePicker, year, monthOfYear, dayOfMonth) -> {
            editToDT.setText(String.format(Locale.KOREA,"%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            mToDT = String.format(Locale.KOREA,"%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
        };

        editToDT = view.findViewById(R.id.editUserDutyAuthToDT);
        editToDT.setOnClickListener(v -> {
            DatePickerDialog dpd = new DatePickerDialog(context, endListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            dpd.getDatePicker().setMaxDate(new Date().getTime());    //오늘 이후 날짜는 선택 안되게 옵션
            dpd.show();
        });

        // Each listener sets the code that doSearch sends as the state filter; "00000" is the code
        // used for radioButtonAll.
        radioButtonAll = view.findViewById(R.id.radioButtonAll);
        radioButtonAll.setOnClickListener(v -> {
            radioButtonAll.setChecked(true);
            radioButtonReady.setChecked(false);
            radioButtonOk.setChecked(false);
            radioButtonNo.setChecked(false);
            mAuthStateCode = "00000";
        });

        radioButtonReady = view.findViewById(R.id.radioButtonReady);
        radioButtonReady.setOnClickListener(v -> {
            radioButtonAll.setChecked(false);
            radioButtonReady.setChecked(true);
            radioButtonOk.setChecked(false);
            radioButtonNo.setChecked(false);
            mAuthStateCode = "24001";
        });

        radioButtonOk = view.findViewById(R.id.radioButtonOk);
        radioButtonOk.setOnClickListener(v -> {
            radioButtonAll.setChecked(false);
            radioButtonReady.setChecked(false);
            radioButtonOk.setChecked(true);
            radioButtonNo.setChecked(false);
            mAuthStateCode = "24002";
        });

        radioButtonNo = view.findViewById(R.id.radioButtonNo);
        radioButtonNo.setOnClickListener(v -> {
            radioButtonAll.setChecked(false);
            radioButtonReady.setChecked(false);
            radioButtonOk.setChecked(false);
            radioButtonNo.setChecked(true);
            mAuthStateCode = "24003";
        });

        btnSearch = view.findViewById(R.id.btnSearch);
        // Searches with whatever dates and state code are current at the moment of the click.
        btnSearch.setOnClickListener(v -> doSearch());

        mListView = view.findViewById(R.id.listView);
        // Builds the detail fragment's arguments from the tapped adapter row plus the user's
        // companyID and authGu, then replaces the content container with it; no back stack entry
        // is added.
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Pass the selected item's data to the detail view
            Bundle bundle = new Bundle();
            bundle.putString("companyID", userInfo.getCompanyID());
            bundle.putString("authID", mUserDutyAuthListAdapter.getItem(position).getAuthID());
            bundle.putString("authType", mUserDutyAuthListAdapter.getItem(position).getAuthType());
            bundle.putString("swgID", mUserDutyAuthListAdapter.getItem(position).getIdSWG());
            bundle.putString("authGu", userInfo.getAuthGu());
            bundle.putString("authState", mUserDutyAuthListAdapter.getItem(position).getAuthState());
            bundle.putString("empHP", mUserDutyAuthListAdapter.getItem(position).getEmpHP());
            bundle.putString("empName", mUserDutyAuthListAdapter.getItem(position).getEmpName());

            Week52_UserDutyAuthDetailViewFragment fragment = new Week52_UserDutyAuthDetailViewFragment(true);
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_fragment_layout, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        });

        // FAB 버튼 선언
        fab_open = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_close);

        fabMenu = view.findViewById(R.id.fabMenu);
        fabNew = view.findViewById(R.id.fabNew);

        // Leaves the menu button half transparent.
        fabMenu.setAlpha(0.5f);

        // Both buttons route to onClick(View), which tells them apart by view id.
        fabMenu.setOnClickListener(this);
        fabNew.setOnClickListener(this);

        // Loads only when no UserInfoItem is held yet; the freshly created item is replaced at
        // once by the one read from preferences.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        Date now = new Date(System.currentTimeMillis());
        // Seven days in milliseconds, 1000 * 60 * 60 * 24 * 7 = 604,800,000, subtracted from now;
        // the long literal keeps the product in long arithmetic.
        Date before = new Date(now.getTime() - (1000l * 60 * 60 * 24 * 7));

        // Default filter is the last week up to today with the same state code that
        // radioButtonReady's listener sets; the radio buttons' checked state is not changed here.
        editFromDT.setText(sdf.format(before));
        mFromDT = sdf.format(before).replace("-", "");
        editToDT.setText(sdf.format(now));
        mToDT = sdf.format(now).replace("-", "");
        mAuthStateCode = "24001";

        // Since onResume runs after onCreateView and also calls doSearch, the first display of the
        // list starts two requests.
        doSearch();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabMenu:
                anim();
                break;

            // Collapses the menu and then opens the blank entry fragment.
            case R.id.fabNew:
                anim();
                newDetailView();
                break;
        }
    }

    /**
     * Only fabNew is animated; its clickability follows its visibility so the hidden button does
     * not take taps.
     */
    public void anim() {
        if (isFabOpen) {
            fabNew.startAnimation(fab_close);
            fabNew.setClickable(false);
            isFabOpen = false;
        } else {
            fabNew.startAnimation(fab_open);
            fabNew.setClickable(true);
            isFabOpen = true;
        }
    }

    /**
     * Replaces the content container with a new fragment that gets no arguments, again without a
     * back stack entry.
     */
    private void newDetailView() {
        Week52_AuthEtcDetailViewFragment fragment = new Week52_AuthEtcDetailViewFragment();

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment_layout, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("DEBUG","onResume of Week52_UserDutyAuthListFragment");

        // Refetches the list every time the fragment resumes, with the filters last set.
        doSearch();
    }

    /**
     * Clears the shared adapter before starting the request, so the old rows are dropped even if
     * the request later fails.
     */
    private void doSearch() {
        String hp = userInfo.getUserHP();
        String resultHp;

        if (ObjectUtils.isEmpty(mUserDutyAuthListAdapter)) {
            mUserDutyAuthListAdapter = new Week52_UserDutyAuthListAdapter();
        }
        mUserDutyAuthListAdapter.clearItem();

        // When authGu is "Y" an empty phone is sent; otherwise the user's own phone number is
        // sent.
        if (userInfo.getAuthGu().equals("Y")) {
            resultHp = "";
        } else {
            resultHp = hp;
        }

        // The request receives these as a plain array, so the order phone, office code, from date,
        // to date, state code must match what apiWeek52_UserDutyAuthList expects.
        new UserDutyAuthListTask().execute(resultHp, userInfo.getOfficeCode(), mFromDT, mToDT, mAuthStateCode);
    }

    /**
     * One instance per search; it holds its own request object, so overlapping searches do not
     * share parsed results, only the adapter.
     */
    public class UserDutyAuthListTask extends ThreadTask<String, Boolean> {
        private apiWeek52_UserDutyAuthList mUserDutyAuthList; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on the worker thread and returns true or false from httpRequest; parsing is
            // left to onPostExecute on the main thread.
            mUserDutyAuthList = new apiWeek52_UserDutyAuthList(context, params);
            return mUserDutyAuthList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The response may arrive after the fragment is detached; getString and the views
            // would then fail, so the result is dropped.
            if (!isAdded()) return;
            if (result) {
                // Cleared again because overlapping searches share one adapter; each clears before
                // adding, so the last task to finish decides the rows.
                mUserDutyAuthListAdapter.clearItem();

                mUserDutyAuthList.parserJSON();

                // Only "OK" fills rows and "NOK" shows the server reason for longer; any other
                // code shows no message and leaves the list empty.
                if (mUserDutyAuthList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> listUserDutyAuth = mUserDutyAuthList.getListItem();
                    for (int i = 0; i < listUserDutyAuth.size(); i++) {
                        // Every key must be present with a non-null value, since each is converted
                        // with toString; the values are added in the order the adapter's addItem
                        // takes them.
                        mUserDutyAuthListAdapter.addItem(listUserDutyAuth.get(i).get("authID").toString(),
                                listUserDutyAuth.get(i).get("authReqDT").toString(),
                                listUserDutyAuth.get(i).get("authReqTime").toString(),
                                listUserDutyAuth.get(i).get("empHP").toString(),
                                listUserDutyAuth.get(i).get("empName").toString(),
                                listUserDutyAuth.get(i).get("authTypeName").toString(),
                                listUserDutyAuth.get(i).get("authType").toString(),
                                listUserDutyAuth.get(i).get("authGu").toString(),
                                listUserDutyAuth.get(i).get("idSWG").toString(),
                                listUserDutyAuth.get(i).get("authState").toString(),
                                listUserDutyAuth.get(i).get("authStateName").toString());
                    }

                    Toast.makeText(context, mUserDutyAuthList.getResultReason(), Toast.LENGTH_SHORT).show();
                } else if (mUserDutyAuthList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserDutyAuthList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // A failed request shows the generic not-found message instead of a server reason.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // The adapter is set on every completion, including failures, so the list then shows
            // the cleared, empty adapter.
            mListView.setAdapter(mUserDutyAuthListAdapter);
            mListView.setBackgroundResource(R.drawable.listview_shape);
        }
    }

    /**
     * Minimal background runner: execute stores the arguments, calls onPreExecute on the calling
     * thread and starts a new thread for run.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;
        @SuppressLint("HandlerLeak")
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);  // executed on UI thread
            }
        };

        T1[] mArgument;
        /**
         * Written by the worker in run before the message is sent, and read only when the handler
         * takes that message.
         */
        T2 mResult;

        @SafeVarargs
        public final void execute(T1... argument) {
            mArgument = argument;
            onPreExecute();
            // Each call starts a new Thread on this same instance, overwriting mArgument.
            new Thread(this).start();
        }

        @Override
        public void run() {
            // The result is stored before the message is sent, so handleMessage always sees this
            // run's result.
            mResult = doInBackground(mArgument);  // executed on worker thread
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... params);

        protected abstract void onPostExecute(T2 result);
    }
}
