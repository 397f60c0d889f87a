/*
 * Shows the branch contact list. When the view is created, it loads the saved user info and starts
 * a background request keyed by that user's company ID and office code. Once the result is back on
 * the main thread, the parsed JSON fills a ContractAdapter. Tapping a row opens
 * ContractDetailViewFragment with that row's fields as arguments, and the add button opens the
 * same fragment with an empty contractID. The floating menu button slides the add button in and
 * out, tracked by isFabOpen. The private ThreadTask runs doInBackground on a new thread and hands
 * the result to onPostExecute through a main-looper Handler.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.ContractAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiContractList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * [지사 컨택처] 프래그먼트
 */
public class ContractFragment extends Fragment implements View.OnClickListener, MenuActivity.OnBackPressedListener{

    /**
     * Set from getActivity() in every onCreateView; the background task and the toasts use it as
     * their context.
     */
    private static Context context;
    /**
     * User info read from preferences; its company ID and office code are the arguments of the
     * list request.
     */
    private UserInfoItem mItem = null;
    private FloatingActionButton fabMenu, fabAdd;
    private ListView mListView;
    private ContractAdapter mContractAdapter = null;
    /**
     * Written on the worker thread in doInBackground and read back in onPostExecute after the
     * handler message arrives.
     */
    private apiContractList mContractList = null;
    /**
     * True while the add button is shown and clickable; only anim() flips it.
     */
    private Boolean isFabOpen = false;
    private Animation fab_open,fab_close;

    /**
     * Registered as the host's back-press listener in onAttach; here it only logs.
     */
    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast below requires the host to be a MenuActivity; any other host throws
        // ClassCastException.
        Log.e("Other", "onAttach()");
        ((MenuActivity) context).setOnBackPressedListener(this);     // 메인화면에서 뒤로 가기 버튼 리스너
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract, container, false);

        context = getActivity();

        // Loads from preferences only while mItem is still empty, so a recreated view keeps the
        // item this fragment instance already holds.
        if(ObjectUtils.isEmpty(mItem)){
            mItem = new UserInfoItem();
            mItem = ObjectUtils.getUserInfoItemPref(context);
        }

        // FAB 버튼
        fab_open = AnimationUtils.loadAnimation(context.getApplicationContext(),R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(context.getApplicationContext(),R.anim.fab_close);
        fabMenu = view.findViewById(R.id.fabMenu);
        fabAdd = view.findViewById(R.id.fabNew);
        fabMenu.setAlpha(0.5f);
        fabMenu.setOnClickListener(this);     //Plus버튼
        fabAdd.setOnClickListener(this);      //Add버튼

        mListView = view.findViewById(R.id.listView);
        // Each tap reads the row's fields from the adapter at the clicked position and passes them
        // as string arguments, so the detail screen gets these values rather than a fresh query.
        mListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            Bundle bundle = new Bundle();

            Fragment contractDetail = new ContractDetailViewFragment();

            bundle.putString("contractID",mContractAdapter.getItem(position).getID());
            bundle.putString("region",mContractAdapter.getItem(position).getRegion());
            bundle.putString("name",mContractAdapter.getItem(position).getContractName());
            bundle.putString("position",mContractAdapter.getItem(position).getContractPosition());
            bundle.putString("tel",mContractAdapter.getItem(position).getContractTel());
            bundle.putString("desc",mContractAdapter.getItem(position).getContractDesc());
            contractDetail.setArguments(bundle);

            // Replaces whatever fills content_fragment_layout; no back-stack entry is added.
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment_layout, contractDetail);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });

        // 지사주소록 테이블 접속
        doSearch();

        return view;
    }

    // 지사주소록 신규 등록 화면 열기
    private void newDetailView() {
        Bundle bundle = new Bundle();
        // Only an empty contractID is sent here, unlike a row tap, which passes the row's ID and
        // five more fields.
        bundle.putString("contractID","");

        Fragment contractDetail = new ContractDetailViewFragment();
        contractDetail.setArguments(bundle);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment_layout, contractDetail);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // The add button also calls anim() first, so the menu folds back before the new-entry
        // screen replaces this one.
        switch (view.getId()){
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
     * Toggles on isFabOpen: from closed, the add button plays fab_open and becomes clickable; the
     * next call plays fab_close and makes it unclickable, so the hidden button ignores taps.
     */
    public void anim(){
        if (isFabOpen) {
            fabAdd.startAnimation(fab_close);
            fabAdd.setClickable(false);
            isFabOpen = false;
        }else{
            fabAdd.startAnimation(fab_open);
            fabAdd.setClickable(true);
            isFabOpen = true;
        }
    }

    private void doSearch() {
        // The adapter is created once and reused; clearing it empties the list before the request
        // starts.
        if (ObjectUtils.isEmpty(mContractAdapter)) {
            mContractAdapter = new ContractAdapter();
        }
        mContractAdapter.clearItem();
        // The order is company ID, then office code, as received by apiContractList.
        new ContractListTask().execute(mItem.getCompanyID(), mItem.getOfficeCode());
    }

    public class ContractListTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            // Runs on the worker thread and returns only the HTTP success flag; JSON parsing waits
            // for the main thread.
            mContractList = new apiContractList(context, args);
            return mContractList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips all UI work if the fragment was detached while the request ran, since
            // getResources and getString need an attached context.
            if (!isAdded()) return;
            if (result) {
                // Cleared again so the list holds only this response.
                mContractAdapter.clearItem();
                mContractList.parserJSON();
                if (mContractList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> listItem = mContractList.getListItem();

                    for (int i = 0; i < listItem.size(); i++) {
                        // Every row must carry all seven keys; a missing one makes requireNonNull
                        // throw NullPointerException and stops the loop.
                        mContractAdapter.addItem(
                                ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_phone_48, null),
                                Objects.requireNonNull(listItem.get(i).get("contractID")).toString(),
                                Objects.requireNonNull(listItem.get(i).get("officeName")).toString(),
                                Objects.requireNonNull(listItem.get(i).get("regionName")).toString(),
                                Objects.requireNonNull(listItem.get(i).get("contractName")).toString(),
                                Objects.requireNonNull(listItem.get(i).get("contractTel")).toString(),
                                Objects.requireNonNull(listItem.get(i).get("positionName")).toString(),
                                Objects.requireNonNull(listItem.get(i).get("contractDesc")).toString()
                        );
                    }
                    Toast.makeText(context, mContractList.getResultReason(), Toast.LENGTH_LONG).show();
                } else if (mContractList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mContractList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.alert_not_found_str),
                        Toast.LENGTH_SHORT).show();
            }
            // The adapter is attached in every outcome, so a failed or NOK request still leaves an
            // empty list on screen.
            mListView.setAdapter(mContractAdapter);
        }
    }

    /**
     * Minimal background runner: execute calls onPreExecute on the caller's thread, then run
     * performs doInBackground on a new Thread and posts WORK_DONE to a main-looper Handler, which
     * calls onPostExecute with the stored result.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;
        T1 mArgument[];
        T2 mResult;

        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread, whichever thread built
         * the task.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ThreadTask.this.onPostExecute(mResult);
            }
        };

        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @SuppressWarnings("unchecked")
        public void run() {
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... args);
        protected abstract void onPostExecute(T2 result);
    }

}
