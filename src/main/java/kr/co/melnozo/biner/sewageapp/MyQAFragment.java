/*
 * Shows the user's question-and-answer list, fetched from a server on a background thread, and
 * opens a detail screen either for a tapped row or blank for a new entry. onCreateView loads user
 * info from preferences, wires the two floating buttons and the list, then calls doSearch.
 * doSearch clears the adapter and starts MyQAListTask. Its worker thread builds apiQAList and runs
 * the HTTP request, and a main-looper Handler hands the result to onPostExecute. There the JSON is
 * parsed into adapter rows and the adapter is attached to the list. The fragment registers as the
 * activity's back-press listener when attached.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.MyQAAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiQAList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class MyQAFragment extends Fragment implements View.OnClickListener, MenuActivity.OnBackPressedListener {
    private FloatingActionButton fabMenu;
    private FloatingActionButton fabAdd;
    /**
     * Tracks whether fabAdd is shown; anim reads it to choose fab_open or fab_close and then flips
     * it.
     */
    private Boolean isFabOpen = false;
    private Animation fab_open, fab_close;
    private ListView mListView = null;
    private MyQAAdapter mQAAdapter = null;

    private UserInfoItem userInfo = null;
    private apiQAList mQAList = null;

    /**
     * Static and set in onCreateView, so the task callbacks use the hosting activity for toasts
     * and the API object.
     */
    private static Context context;



    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast requires a MenuActivity host. Registering here routes the activity's back
        // presses to onBack.
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myqa, container, false);

        context = getActivity();

        // User info is read from preferences only while the field is empty; the new UserInfoItem
        // is replaced at once by the preference result.
        if( ObjectUtils.isEmpty(userInfo) ) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        // Both animations drive fabAdd in anim.
        fab_open = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fab_close);

        fabMenu    = (FloatingActionButton) rootView.findViewById(R.id.fabMenu);
        fabAdd      = (FloatingActionButton) rootView.findViewById(R.id.fabNew);
        fabMenu.setAlpha(0.5f);

        fabMenu.setOnClickListener(this);
        fabAdd.setOnClickListener(this);

        mListView = (ListView) rootView.findViewById(R.id.listView);
        // A row tap copies the tapped item's eight fields into arguments under fixed keys and
        // swaps the content area to MyQADetailViewFragment. position indexes mQAAdapter, which the
        // list gets only when the task finishes.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bFragment = new Bundle();
            bFragment.putString("qaID", mQAAdapter.getItem(position).getID());
            bFragment.putString("qaType", mQAAdapter.getItem(position).getQAType());
            bFragment.putString("qaTypeName", mQAAdapter.getItem(position).getQATypeName());
            bFragment.putString("qaTitle", mQAAdapter.getItem(position).getQATitle());
            bFragment.putString("qaQuestion", mQAAdapter.getItem(position).getQuestion());
            bFragment.putString("qaDT", mQAAdapter.getItem(position).getQADT());
            bFragment.putString("qaAnswer", mQAAdapter.getItem(position).getAnswer());
            bFragment.putString("qaAnswerDT", mQAAdapter.getItem(position).getAnswerDT());

            Fragment mFragment = new MyQADetailViewFragment();
            mFragment.setArguments(bFragment);

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_fragment_layout, mFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });


        // A new request starts every time the view is created.
        doSearch();

        return rootView;
    }


    /**
     * The only argument is an empty qaID, in place of the eight keys a row tap sends.
     */
    private void newDetailView() {
        Bundle bFragment = new Bundle();
        bFragment.putString("qaID", "");

        Fragment mFragment = new MyQADetailViewFragment();
        mFragment.setArguments(bFragment);

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_fragment_layout, mFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

    }


    @Override
    public void onClick(View v) {
        // fabMenu only shows or hides fabAdd. fabNew also toggles it, hiding it since it is open
        // when tapped, then opens a blank detail view.
        switch (v.getId()) {
            case R.id.fabMenu:
                anim();
            break;

            case R.id.fabNew:
                anim();
                newDetailView();
                break;

            default:
                break;
        }
    }


    /**
     * On the first call isFabOpen is false, so fabAdd plays fab_open, becomes clickable, and the
     * flag becomes true; the next call reverses all three.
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
        // The adapter is created once and reused. It is cleared before each request, so a failed
        // request leaves no old rows.
        if( ObjectUtils.isEmpty(mQAAdapter) ) {
            mQAAdapter = new MyQAAdapter();
        }

        mQAAdapter.clearItem();
        // apiQAList receives, in order, the company ID, the user's phone, and three fixed "00000"
        // codes.
        new MyQAListTask().execute( userInfo.getCompanyID(), userInfo.getUserHP(), "00000", "00000", "00000" );
    }



    // Runs doInBackground on a worker thread and delivers the result to onPostExecute on the main thread.
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        final public int WORK_DONE = 0;
        Handler mResultHandler;

        {
            // The Handler is bound to the main looper, so onPostExecute runs on the UI thread. The
            // message carries nothing, and mResult is read directly.
            mResultHandler = new Handler( Looper.getMainLooper() ){
                @Override
                public void handleMessage( Message msg ){
                    super.handleMessage( msg );
                    onPostExecute( mResult );
                }
            };
        }

        T1[] mArgument;
        T2 mResult;

        private ThreadTask() {
        }

        abstract protected void onPreExecute();

        abstract protected T2 doInBackground( T1... paramArgs );

        abstract protected void onPostExecute( T2 result );

        @SafeVarargs
        final public void execute( T1... paramArgs ){
            // onPreExecute runs on the calling thread before the worker starts.
            mArgument = paramArgs;
            onPreExecute();
            new Thread( this ).start();
        }

        @Override
        public void run() {
            // mResult is stored before the message is sent, so the handler sees the finished
            // value.
            mResult = doInBackground( mArgument );
            mResultHandler.sendEmptyMessage( WORK_DONE );
        }
    }



    /**
     * Being an inner class lets it use the fragment's fields and isAdded.
     */
    public class MyQAListTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // UI work is skipped if the fragment was detached while the request ran.
            if (!isAdded()) return;

            if( result ) {
                mQAAdapter.clearItem();
                // parserJSON must run before getResultCode and getListItem, which read what it
                // parsed.
                mQAList.parserJSON();

                if( mQAList.getResultCode().equals("OK") ) {
                    final List<Map<String, Object>> qaList = mQAList.getListItem();

                    for (int i = 0; i < qaList.size(); i++) {
                        // Each map needs all eight keys with non-null values, because toString on
                        // a missing one throws NullPointerException.
                        mQAAdapter.addItem( qaList.get(i).get("idSWG_QA").toString(),
                                qaList.get(i).get("QA_Type").toString(),
                                qaList.get(i).get("QA_NM").toString(),
                                qaList.get(i).get("QA_Title").toString(),
                                qaList.get(i).get("QA_Desc").toString(),
                                qaList.get(i).get("QA_Date").toString(),
                                qaList.get(i).get("Answer_Desc").toString(),
                                qaList.get(i).get("Answer_Date").toString() );
                    }

                    // The server's reason text is shown on success as well. A code other than OK
                    // or NOK shows no toast.
                    Toast.makeText(context, mQAList.getResultReason(), Toast.LENGTH_LONG).show();
                } else if( mQAList.getResultCode().equals("NOK") ) {
                    Toast.makeText(context, mQAList.getResultReason(), Toast.LENGTH_LONG).show();
                }

            } else {
                // A false result from httpRequest leads here.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // The adapter is attached in every outcome, so a failed request shows an empty list.
            mListView.setAdapter(mQAAdapter);
        }


        @Override
        protected Boolean doInBackground(String... params) {
            // This runs on the worker thread. mQAList is shared with onPostExecute, which reads it
            // only after the handler message.
            mQAList = new apiQAList(context, params);

            return mQAList.httpRequest();
        }

    }




}
