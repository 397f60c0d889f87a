/*
 * Lists office notices for the user's company, fetched on a background thread, and opens a detail
 * view for a tapped row. onCreateView wires the list, loads user info from preferences, and calls
 * doSearch. doSearch clears the adapter and starts NoticeListTask with the company ID and a fixed
 * code. The worker builds apiNoticeList and runs its HTTP request. A main-looper Handler then
 * parses the JSON and adds one row per notice, with a news icon only when today lies within the
 * notice's start and end dates, before attaching the adapter.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.OfficeNoticeAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiNoticeList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class OfficeNoticeFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    private ListView mListView = null;
    private OfficeNoticeAdapter mOfficeNoticeAdapter = null;

    private UserInfoItem userInfo = null;
    private apiNoticeList mNoticeList = null;

    private static Context context;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_office_notice, container, false);

        context = getActivity();

        mListView = (ListView) rootView.findViewById(R.id.listView);
        // Passes title, content and writedt, the keys OfficeNoticeDetailViewFragment reads, then
        // swaps the content area to it.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bFragment = new Bundle();
            bFragment.putString("title", mOfficeNoticeAdapter.getItem(position).getTitle());
            bFragment.putString("content", mOfficeNoticeAdapter.getItem(position).getContents());
            bFragment.putString("writedt", mOfficeNoticeAdapter.getItem(position).getWriteDT());

            Fragment mFragment = new OfficeNoticeDetailViewFragment();
            mFragment.setArguments(bFragment);

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_fragment_layout, mFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });

        // User info is read from preferences only while the field is empty; the new UserInfoItem
        // is replaced at once.
        if( ObjectUtils.isEmpty(userInfo) ) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        doSearch();

        return rootView;
    }


    private void doSearch() {
        // The adapter is created once and cleared before each request.
        if( ObjectUtils.isEmpty(mOfficeNoticeAdapter) ) {
            mOfficeNoticeAdapter = new OfficeNoticeAdapter();
        }

        mOfficeNoticeAdapter.clearItem();
        // apiNoticeList receives the company ID followed by the fixed code "12002".
        new NoticeListTask().execute( userInfo.getCompanyID(), "12002" );
    }


    // Runs doInBackground on a worker thread and delivers the result to onPostExecute on the main thread.
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        final public int WORK_DONE = 0;
        Handler mResultHandler;

        {
            // Bound to the main looper, so onPostExecute runs on the UI thread and reads mResult
            // directly.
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


    public class NoticeListTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // UI work is skipped if the fragment was detached while the request ran.
            if (!isAdded()) return;
            if( result ) {
                mOfficeNoticeAdapter.clearItem();
                // Parsing must come before the result code and list are read.
                mNoticeList.parserJSON();

                if( mNoticeList.getResultCode().equals("OK") ) {
                    final List<Map<String, Object>> noticeList = mNoticeList.getListItem();

                    for (int i = 0; i < noticeList.size(); i++) {
                        // Today becomes a yyyyMMdd integer, so eight-digit dates compare
                        // numerically and later days give larger numbers. It is recomputed on each
                        // pass.
                        Date currentTime = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                        int currentDate = Integer.parseInt( dateFormat.format(currentTime) );

                        // START_DATE and END_DATE must be digit strings in the same form, or
                        // parseInt throws NumberFormatException. Both bounds are inclusive, since
                        // only strictly earlier or later days fall outside.
                        int startDate = Integer.parseInt( noticeList.get(i).get("START_DATE").toString() );
                        int endDate = Integer.parseInt( noticeList.get(i).get("END_DATE").toString() );

                        // Notices within their display period get the news icon
                        if(( currentDate < startDate ) || ( currentDate > endDate )) {
                            // The third field is the period text, the raw start value, " ~ ", then
                            // the raw end value.
                            mOfficeNoticeAdapter.addItem(null,
                                    noticeList.get(i).get("NT_TITLE").toString(),
                                    noticeList.get(i).get("START_DATE") + " ~ " + noticeList.get(i).get("END_DATE"),
                                    noticeList.get(i).get("NT_DESC").toString() );
                        } else {
                            mOfficeNoticeAdapter.addItem(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_news_48, null),
                                    noticeList.get(i).get("NT_TITLE").toString(),
                                    noticeList.get(i).get("START_DATE") + " ~ " + noticeList.get(i).get("END_DATE"),
                                    noticeList.get(i).get("NT_DESC").toString() );
                        }
                    }

                    // The server's reason text is shown on success as well. A code other than OK
                    // or NOK shows no toast.
                    Toast.makeText(context, mNoticeList.getResultReason(), Toast.LENGTH_LONG).show();

                } else if( mNoticeList.getResultCode().equals("NOK") ) {
                    Toast.makeText(context, mNoticeList.getResultReason(), Toast.LENGTH_LONG).show();
                }

            } else {
                // Reached when httpRequest returns false.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }

            // The adapter is attached in every outcome, so a failure shows an empty list.
            mListView.setAdapter(mOfficeNoticeAdapter);
        }


        @Override
        protected Boolean doInBackground(String... params) {
            // This runs on the worker thread. mNoticeList is shared with onPostExecute, which
            // reads it after the handler message.
            mNoticeList = new apiNoticeList(context, params);

            return mNoticeList.httpRequest();
        }

    }


}
