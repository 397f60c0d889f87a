/*
 * Lists uploaded site photos for a chosen date and site, and opens a detail screen either for a
 * tapped row or for a new upload. onCreateView wires the views, sets the search date to today in
 * yyyyMMdd form and the site filter to empty, then starts a background load of the site list for
 * the spinner and, right away, a photo search. Both loads go through ThreadTask, which runs
 * doInBackground on a new thread and hands the result to onPostExecute on the main looper through
 * a Handler message. The spinner's static ID and name lists stay index-aligned, so onItemSelected
 * can map a position straight to the site ID that doSearch sends.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.OfficePhotoAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiSiteList;
import kr.co.melnozo.biner.sewageapp.api.apiSitePhotoList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * Acts as its own back-press, click and spinner-selection listener, so all three kinds of event
 * land in this one instance.
 */
public class OfficePhotoFragment extends Fragment implements MenuActivity.OnBackPressedListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so every instance shares it; it is set to the host activity in onCreateView and read
     * by the nested tasks to build API requests and show toasts.
     */
    private static Context context;

    private Button btnSearch;
    private FloatingActionButton fabMenu, fabNew;
    /**
     * True while fabNew is shown and clickable; only anim() flips it.
     */
    private Boolean isFabOpen = false;
    private Animation fab_open,fab_close;
    private ListView mListView;
    private OfficePhotoAdapter mOfficePhotoAdapter =null;

    private UserInfoItem userInfo = null;
    /**
     * Static and shared across instances; index i here is the site whose name is at index i of
     * spinnerSiteName, and index 0 is the empty "no site" entry.
     */
    private static final List<String> spinnerSiteID = new ArrayList <>();
    private static final List<String> spinnerSiteName = new ArrayList <>();
    private TextView txtSearchDT;
    private Spinner spinnerSite;
    /**
     * Written on the worker thread in SiteListTask.doInBackground and read on the main thread in
     * its onPostExecute.
     */
    private apiSiteList mSiteList;

    /**
     * Held without dashes, in yyyyMMdd form, because that is the form passed to the photo API.
     */
    private String mSearchDT;//조회일자
    /**
     * An empty string means no site filter.
     */
    private String mSiteID;

    @Override
    public void onBack() {
        // Only logs, so a back press does not navigate away from this screen.
        Log.e("Other", "onBack()");
    }

    /**
     * The cast requires the host to be MenuActivity; registering here makes MenuActivity route
     * back presses to onBack.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity) context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Captured once per view creation, so the picker always opens on that moment's date rather
        // than the last chosen one.
        final Calendar cal = Calendar.getInstance();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_office_photo, container, false);

        context = getActivity();
        if (ObjectUtils.isEmpty(userInfo)){
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        mListView = view.findViewById(R.id.listView);
        // Opens the detail fragment for the tapped row, passing its ID and registration date;
        // replace swaps this fragment out of content_fragment_layout.
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            Fragment fragment = new OfficePhotoDetailViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("siteID", mOfficePhotoAdapter.getItem(position).getID());
            bundle.putString("uploadDT", mOfficePhotoAdapter.getItem(position).getRegDT());
            fragment.setArguments(bundle);
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_fragment_layout, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });

        txtSearchDT = view.findViewById(R.id.txtSearchYear);
        txtSearchDT.setOnClickListener(v -> {
            // 오늘 날짜를 기본값으로 한다.
            DatePickerDialog dialog = new DatePickerDialog(context,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        // monthOfYear is 0-based, so month index 0 becomes "01"; the label keeps
                        // dashes while mSearchDT drops them.
                        txtSearchDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                        mSearchDT = String.format(Locale.KOREA, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            Date now = new Date();
            // Caps the picker at now, so no future date can be chosen.
            dialog.getDatePicker().setMaxDate(now.getTime());

            dialog.show();
        });

        spinnerSite = view.findViewById(R.id.spinnerSite);
        spinnerSite.setOnItemSelectedListener(this);

        fab_open = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_close);
        fabMenu = view.findViewById(R.id.fabMenu);
        fabNew = view.findViewById(R.id.fabNew);

        // Draws the menu button half-transparent.
        fabMenu.setAlpha(0.5f);
        fabMenu.setOnClickListener(this);
        fabNew.setOnClickListener(this);

        btnSearch = view.findViewById(R.id.btnSearch);
        // Searches with whatever mSearchDT and mSiteID hold at click time; choosing a date or site
        // does not search by itself.
        btnSearch.setOnClickListener(v -> doSearch());

        DateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        Date today = new Date(System.currentTimeMillis());
        txtSearchDT.setText(sdfNow.format(today));
        // Removes the dashes so the date matches the yyyyMMdd form the date picker also produces.
        mSearchDT = sdfNow.format(today).replace("-", "");//조회일자
        mSiteID = "";

        // Both tasks start at once, and the photo search does not wait for the site list, so it
        // runs with mSiteID still empty.
        new SiteListTask().execute(userInfo.getUserHP());
        doSearch();

        return view;
    }

    @Override
    public void onClick(View v) {
        // The new-entry button also calls anim() so the open menu is closed before leaving the
        // screen.
        switch (v.getId()) {
            case R.id.fabMenu:
                anim();
                break;
            case R.id.fabNew:
                anim();
                newDetailView();
                break;
        }
    }

    /**
     * Toggles fabNew between shown and hidden; clickability follows the animation so the hidden
     * button ignores taps.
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
     * Opens the detail fragment with empty strings for both keys, unlike the row-click path, which
     * passes a row's values.
     */
    private void newDetailView(){
        Fragment fragment = new OfficePhotoDetailViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("siteID", "");
        bundle.putString("uploadDT", "");
        fragment.setArguments(bundle);
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_fragment_layout, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Relies on spinnerSiteID being aligned with the adapter's names; position 0 yields the
        // empty "no site" ID.
        mSiteID = spinnerSiteID.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The adapter is created once and reused; arguments go to the photo API in the order date,
     * site ID, company ID.
     */
    private void doSearch() {
        if (ObjectUtils.isEmpty(mOfficePhotoAdapter)) mOfficePhotoAdapter = new OfficePhotoAdapter();
        mOfficePhotoAdapter.clearItem();
        new SitePhotoListTask().execute(mSearchDT, mSiteID, userInfo.getCompanyID());
    }



    // 비동기로 백그라운드 작업을 실행한다.
    private static abstract class ThreadTask<T1, T2> implements Runnable {

        // 스레드 실행에 필요한 값들을 입력하는 곳
        T1[] mArgument;

        // 스레드 실행 결과를 저장하는 곳
        T2 mResult;

        // 스레드 실행이 끝났을 때 메세지를 전달하는 핸들러
        Handler mResultHandler;

        // 핸들러에게 전달하는 메세지 ID
        public final int WORK_DONE = 0;

        /**
         * The Handler is bound to the main looper, so onPostExecute runs on the UI thread
         * whichever thread calls execute.
         */
        private ThreadTask()
        {
            mResultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // mResult is read here; run() sends the message only after assigning it.
                    onPostExecute(mResult);
                }
            };
        }

        /**
         * 스레드를 실행할 때 제일 처음으로 호출하는 함수
         * 최초 스레드를 실행시키고 전달받은 인자값을 저장하고 onPreExecute 함수를 호출한다.
         */
        @SafeVarargs
        public final void execute(T1... arguments) {
            mArgument = arguments;
            // onPreExecute runs on the calling thread before the worker starts.
            onPreExecute();
            // Each call starts a new plain Thread; there is no pool and no way to cancel it.
            new Thread(this).start();
        }

        /**
         * 핸들러에서 스레드가 모두 실행된 후 메세지를 받으면 실행하는 함수
         * 함수의 실행 코드에서 스레드 실행 결과를 보고 처리할 내용을 구현한다.
         */
        protected abstract void onPostExecute(T2 result);

        /**
         * 스레드 생성 후 doInBackground 함수를 실행하기 전에 먼저 실행한다.
         * UI 설정에 관련된 부분을 담당한다.
         * 없으면 쓰지 않는다.
         */
        protected abstract void onPreExecute();

        /**
         * 백그라운드에서 비동기로 작업을 실행하는 스레드
         * 반드시 값을 반환하는 구조이다.
         */
        protected abstract T2 doInBackground(T1... argument);

        /**
         * 스레드를 생성하고 스레드 실행 후 마지막에 호출한다.
         * 스레드 실행이 끝나면 핸들러에게 메세지를 전달한다.
         */
        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // handleMessage does not check the message ID, so any message triggers onPostExecute.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
    /**
     * Fills the site spinner; it is given the value from userInfo.getUserHP().
     */
    public class SiteListTask extends ThreadTask <String, Boolean>
    {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... argument) {
            mSiteList = new apiSiteList(context, argument);

            return mSiteList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The reply can arrive after the fragment is detached; returning here keeps it from
            // touching views or resources then.
            if (!isAdded()) return;
            if (result)
            {
                // Clearing before the rebuild keeps repeated loads from duplicating entries; the
                // lists are cleared only when the request succeeded.
                spinnerSiteID.clear();
                spinnerSiteName.clear();

                mSiteList.parserJSON();
                if (mSiteList.getResultCode().equals("OK"))
                {
                    System.out.println("> getOfficeName=====> "+mSiteList.getOfficeName());
                    System.out.println("> getOfficeCode=====> "+mSiteList.getOfficeCode());
                    System.out.println("> getCompanyID=====> "+mSiteList.getCompanyID());

                    // The placeholder keeps both lists aligned with spinner positions: with two
                    // sites from the server each list holds three entries, and position 2 gives
                    // the second site's ID.
                    spinnerSiteID.add("");
                    spinnerSiteName.add("선택안함");
                    List<Map<String, Object>> siteList = mSiteList.getListItem();
                    for ( int i = 0; i < siteList.size(); i++ ){
                        // requireNonNull throws if a row lacks either key.
                        spinnerSiteID.add(Objects.requireNonNull(siteList.get(i).get("idSWG_SITEMST")).toString());
                        spinnerSiteName.add(Objects.requireNonNull(siteList.get(i).get("ST_SITE_NM")).toString());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerSiteName);
                    adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                    spinnerSite.setAdapter(adapter);
                    spinnerSite.setSelection(0);

                    // Resets the filter to match the placeholder selected just above.
                    mSiteID = spinnerSiteID.get(0);
                }
                else if (mSiteList.getResultCode().equals("NOK"))
                {
                    // On NOK the server's reason is shown; any other code, or a failed request,
                    // leaves the spinner as it was.
                    Toast toast = Toast.makeText(context, mSiteList.getResultReason(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }
    /**
     * Fetches the photo rows for the date, site and company passed to execute, and fills the
     * shared list adapter.
     */
    public class SitePhotoListTask extends ThreadTask <String, Boolean>
    {
        private apiSitePhotoList mSitePhotoList; // this task's own request

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... argument) {
            mSitePhotoList = new apiSitePhotoList(context, argument);

            return mSitePhotoList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips all UI work if the fragment was detached while the request ran.
            if (!isAdded()) return;
            if (result)
            {
                // Cleared again here because doSearch's clear does not cover rows another search
                // may have added since.
                mOfficePhotoAdapter.clearItem();
                mSitePhotoList.parserJSON();
                if (mSitePhotoList.getResultCode().equals("OK"))
                {
                    List<Map<String, Object>> photoList = mSitePhotoList.getListItem();
                    for ( int i = 0; i < photoList.size(); i++ ){
                        // Each row needs all five keys; requireNonNull throws if any is missing.
                        mOfficePhotoAdapter.addItem(Objects.requireNonNull(photoList.get(i).get("SWG_SITEMST_idSWG_SITEMST")).toString(),
                                Objects.requireNonNull(photoList.get(i).get("ST_SITE_NM")).toString(),
                                Objects.requireNonNull(photoList.get(i).get("ST_METHOD")).toString(),
                                Objects.requireNonNull(photoList.get(i).get("ST_TONE")).toString(),
                                Objects.requireNonNull(photoList.get(i).get("SP_DATE")).toString());
                    }
                }
                else if (mSitePhotoList.getResultCode().equals("NOK"))
                {
                    Toast toast = Toast.makeText(context, mSitePhotoList.getResultReason(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            else
            {
                // A failed request shows the not-found message instead of a server reason.
                Toast toast = Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT);
                toast.show();
            }
            // Set in every branch, so the list refreshes even when it ends up empty.
            mListView.setAdapter(mOfficePhotoAdapter);
        }
    }
}
