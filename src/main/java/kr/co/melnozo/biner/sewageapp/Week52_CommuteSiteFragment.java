/*
 * Lists the commute sites that a server returns for the signed-in user's company and office, and
 * opens a detail screen for a tapped site or for a new one. onCreateView wires the views, loads
 * the user from preferences and calls doSearch. doSearch empties the shared adapter and starts
 * CommuteSiteListTask. The task calls the API on a worker thread, then on the main thread parses
 * the reply, fills the adapter and attaches it to the list. The static context, set in
 * onCreateView, is what the task uses for the API call and for toasts.
 */
package kr.co.melnozo.biner.sewageapp;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_CommuteSiteAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CommuteSiteList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class Week52_CommuteSiteFragment extends Fragment implements View.OnClickListener, MenuActivity.OnBackPressedListener {
    private ListView mListView;
    private Animation fab_open, fab_close;
    /**
     * Whether fabAdd is currently shown; only anim() flips it, and it starts as false.
     */
    private Boolean isFabOpen = false;
    /**
     * Static, so it is shared by every instance and keeps the last activity assigned in
     * onCreateView.
     */
    private static Context context;
    private com.google.android.material.floatingactionbutton.FloatingActionButton fabMenu, fabAdd;

    private UserInfoItem userInfo = null;

    /**
     * Created on the first doSearch and reused afterwards; the row click reads the tapped item
     * back out of it by position.
     */
    private Week52_CommuteSiteAdapter mCommuteSiteAdapter = null ;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute once the handler
     * message arrives on the main thread.
     */
    private apiWeek52_CommuteSiteList mCommuteSiteList = null;

    @Override
    public void onBack() {
        // Only logs, so a back press that reaches this fragment leads to no navigation from here.
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The next line registers this fragment as the hosting MenuActivity's back listener; the
        // cast throws ClassCastException under any other activity.
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_week52_commute_site, container, false);

        context = getActivity();
        fab_open = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_close);

        fabMenu = rootView.findViewById(R.id.fabMenu);
        fabAdd = rootView.findViewById(R.id.fabNew);

        // Keeps the menu button half transparent, at alpha 0.5.
        fabMenu.setAlpha(0.5f);

        fabMenu.setOnClickListener(this);
        fabAdd.setOnClickListener(this);

        mListView = rootView.findViewById(R.id.listView);
        // Copies seven fields of the tapped row into the Bundle keys the detail fragment reads,
        // then swaps it into the content container with a fade and no back-stack entry.
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            Bundle args = new Bundle();
            args.putString("commuteSiteID", mCommuteSiteAdapter.getItem(i).getCommuteSiteID());
            args.putString("commuteSiteName", mCommuteSiteAdapter.getItem(i).getCommuteSiteName());
            args.putString("commuteSiteLatitude", mCommuteSiteAdapter.getItem(i).getCommuteSiteLatitude());
            args.putString("commuteSiteLongitude", mCommuteSiteAdapter.getItem(i).getCommuteSiteLongitude());
            args.putString("commuteSiteAddr", mCommuteSiteAdapter.getItem(i).getCommuteSiteAddr());
            args.putString("commuteSiteAreaCode", mCommuteSiteAdapter.getItem(i).getCommuteSiteAreaCode());
            args.putString("officeCommuteID", mCommuteSiteAdapter.getItem(i).getOfficeCommuteID());

            Fragment fragment = new Week52_CommuteSiteDetailViewFragment();
            fragment.setArguments(args);
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_fragment_layout, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        });

        // Reads preferences only while userInfo is empty; the fresh UserInfoItem is at once
        // replaced by what getUserInfoItemPref returns.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        // Runs on every onCreateView, so coming back to this screen fetches the list again.
        doSearch();

        return rootView;
    }

    private void newDetailView() {
        // Unlike the row click, passes only commuteSiteID, and with an empty value.
        Bundle arg = new Bundle();
        arg.putString("commuteSiteID", "");

        Fragment fragment = new Week52_CommuteSiteDetailViewFragment();
        fragment.setArguments(arg);
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_fragment_layout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Both buttons flip the menu state; fabNew does so before it opens the detail screen.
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
     * Toggles the add button: from closed it plays fab_open and makes fabAdd clickable, and a
     * second call plays fab_close and makes it unclickable again.
     */
    public void anim() {
        if (isFabOpen) {
            fabAdd.startAnimation(fab_close);
            fabAdd.setClickable(false);
            isFabOpen = false;
        } else {
            fabAdd.startAnimation(fab_open);
            fabAdd.setClickable(true);
            isFabOpen = true;
        }
    }

    private void doSearch() {
        if(ObjectUtils.isEmpty(mCommuteSiteAdapter)) {
            mCommuteSiteAdapter = new Week52_CommuteSiteAdapter();
        }

        // Drops the previous rows before the request, so a failed request leaves an empty list.
        mCommuteSiteAdapter.clearItem();

        // Passes the company ID first and the office code second, as one varargs array for the API
        // object.
        new CommuteSiteListTask().execute(userInfo.getCompanyID(), userInfo.getOfficeCode());
    }

    // Runs doInBackground on a worker thread and delivers the result to onPostExecute on the main thread.
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        /**
         * The only message code sent; handleMessage does not check it.
         */
        public final int WORK_DONE = 0;

        /**
         * Set by execute before the thread starts, and read only by that thread.
         */
        T1 mArgument[];
        T2 mResult;

        protected abstract void onPreExecute();
        protected abstract void onPostExecute(T2 result);
        protected abstract T2 doInBackground(T1 ... argument);

        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Runs on the worker thread; the empty message hands mResult over to the main-thread
            // handler.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread whichever thread sends
         * the message.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };
    }

    @SuppressLint("StaticFieldLeak")
    public class CommuteSiteListTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(String... arg) {
            mCommuteSiteList = new apiWeek52_CommuteSiteList(context, arg);
            return mCommuteSiteList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result can arrive after the fragment is detached, and getString would then throw
            // IllegalStateException.
            if (!isAdded()) return;
            // True means the HTTP request itself succeeded; only then is the body parsed.
            if(result) {
                mCommuteSiteAdapter.clearItem();

                mCommuteSiteList.parserJSON();

                // "OK" fills the list, "NOK" only shows the server's reason, and any other code
                // shows nothing while the list is still attached below.
                if(mCommuteSiteList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> items = mCommuteSiteList.getListItem();

                    // Each row must carry all eight keys with non-null values, because toString is
                    // called on each; a missing key throws NullPointerException and aborts the
                    // loop.
                    for(int i = 0; i < items.size(); i++) {
                        System.out.println(i + "> idSWG_COMMUTE_SITE ==> " + items.get(i).get("idSWG_COMMUTE_SITE"));
                        System.out.println(i + "> SITE_NM ==> " + items.get(i).get("SITE_NM"));
                        System.out.println(i + "> LATITUDE ==> " + items.get(i).get("LATITUDE"));
                        System.out.println(i + "> LONGITUDE ==> " + items.get(i).get("LONGITUDE"));
                        System.out.println(i + "> SITE_ADDR ==> " + items.get(i).get("SITE_ADDR"));
                        System.out.println(i + "> AREA_NM ==> " + items.get(i).get("AREA_NM"));
                        System.out.println(i + "> AREA_CD ==> " + items.get(i).get("AREA_CD"));
                        System.out.println(i + "> idSWG_OFFICE_COMMUTE ==> " + items.get(i).get("idSWG_OFFICE_COMMUTE"));
                        // The argument order is ID, name, latitude, longitude, address, area name,
                        // area code and office commute ID.
                        mCommuteSiteAdapter.addItem(items.get(i).get("idSWG_COMMUTE_SITE").toString(),
                                                    items.get(i).get("SITE_NM").toString(),
                                                    items.get(i).get("LATITUDE").toString(),
                                                    items.get(i).get("LONGITUDE").toString(),
                                                    items.get(i).get("SITE_ADDR").toString(),
                                                    items.get(i).get("AREA_NM").toString(),
                                                    items.get(i).get("AREA_CD").toString(),
                                                    items.get(i).get("idSWG_OFFICE_COMMUTE").toString());

                    }
                    Toast.makeText(context, mCommuteSiteList.getResultReason(), Toast.LENGTH_LONG).show();
                } else if (mCommuteSiteList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mCommuteSiteList.getResultReason(), Toast.LENGTH_LONG).show();
                }

            } else {
                // A failed request shows the not-found message; the adapter was already cleared in
                // doSearch.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // Reached on every branch, so the list always shows whatever the adapter holds,
            // including nothing.
            mListView.setAdapter(mCommuteSiteAdapter);
        }
    }
}
