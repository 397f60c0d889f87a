/*
 * Loads the current user's message list from the server into a ListView and opens a detail screen
 * for a tapped message. onCreateView wires the item click, loads the user info from preferences if
 * none is held yet, and calls doSearch. doSearch resets the adapter and starts MyMessageListTask
 * with the company ID and phone number. The HTTP call runs on a worker thread; back on the main
 * thread the JSON rows are copied into the adapter, which is then set on the list. Tapping a row
 * passes its ID, contents and date to MyMessageDetailViewFragment, which replaces this fragment in
 * the same container.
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
import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.MyMessageAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiMessageList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * 내 메세지 리스트조회
 */
public class MyMessageFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    private ListView mListView;
    private MyMessageAdapter mMessageAdapter = null;

    private UserInfoItem userInfo = null;

    private apiMessageList mMessageList = null;

    private static Context context;

    @Override
    public void onBack() {
        // Back presses are only logged; this screen does no navigation of its own on back.
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.fragment_mymessage, container, false);
        context = getActivity();

        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            Bundle argument = new Bundle();
            // Keys "msgID", "contents" and "msgdt" match those MyMessageDetailViewFragment reads;
            // the contents and date are rendered as HTML there.
            argument.putString("msgID", mMessageAdapter.getItem(position).getID());
            argument.putString("contents", mMessageAdapter.getItem(position).getMsgContents());
            argument.putString("msgdt", mMessageAdapter.getItem(position).getMsgDT());

            Fragment fragment = new MyMessageDetailViewFragment();
            fragment.setArguments(argument);

            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment_layout, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });

        // userInfo stays in this instance across view recreation, so preferences are read only
        // while it is empty; the new UserInfoItem is replaced at once by the stored one.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }
        doSearch();

        return view;
    }

    /**
     * 메소드명   : doSearch
     * 설  명    : 데이터 검색
     * 매개변수  : 없음
     * 반환값    : 없음
     */
    private void doSearch() {
        // The adapter is created once and reused. It is cleared here and again just before
        // refilling in onPostExecute, so repeated searches do not stack rows.
        if (ObjectUtils.isEmpty(mMessageAdapter)) {
            mMessageAdapter = new MyMessageAdapter();
        }
        mMessageAdapter.clearItem();

        // 내메세지 리스트
        new MyMessageListTask().execute(userInfo.getCompanyID(), userInfo.getUserHP());
    }

    /**
     * Class 명 : MyMessageListTask 클래스
     * 설  명 : 내메세지 리스트 조회 - 비동기
     */
    public class MyMessageListTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(String... param) {
            mMessageList= new apiMessageList(context, param);
            return mMessageList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) return;
            if (result) {
                mMessageAdapter.clearItem();

                mMessageList.parserJSON();
                if (mMessageList.getResultCode().equals("OK")) {
                    // Every row must contain MSGQ_ID, MSG_TITLE, PUSH_MSG, CONFIRM_YN and
                    // USER_REGDT. A missing or null value makes requireNonNull throw a
                    // NullPointerException on the main thread. The values go to addItem in that
                    // order, as strings.
                    List<Map<String, Object>> data = mMessageList.getListItem();

                    for (int i = 0; i < data.size(); i++) {
                        mMessageAdapter.addItem(Objects.requireNonNull(data.get(i).get("MSGQ_ID")).toString(), Objects.requireNonNull(data.get(i).get("MSG_TITLE")).toString(), Objects.requireNonNull(data.get(i).get("PUSH_MSG")).toString(), Objects.requireNonNull(data.get(i).get("CONFIRM_YN")).toString(), Objects.requireNonNull(data.get(i).get("USER_REGDT")).toString());
                    }
                    // Even on "OK" the server's reason is toasted; a code other than "OK" or "NOK"
                    // adds no rows and shows no message.
                    Toast.makeText(context, mMessageList.getResultReason(), Toast.LENGTH_LONG).show();
                } else if (mMessageList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mMessageList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Shown when the HTTP request itself returned false, so no server reason is
                // available.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }
            // Reached on every path after the isAdded guard, so the list is bound to the adapter
            // even when it holds no rows.
            mListView.setAdapter(mMessageAdapter);
        }
    }

    /**
     * Same worker-thread runner as in the detail fragment: execute starts doInBackground on a new
     * Thread, and the main-looper Handler delivers mResult to onPostExecute on the UI thread.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable{
        final public int WORK_DONE = 0;
        Handler mResultHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        T1[] mArgument;
        T2 mResult;

        @SafeVarargs
        public final void execute(T1... args){
            mArgument = args;
            onPreExecute();
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        abstract protected void onPreExecute();
        abstract protected T2 doInBackground(T1... values);
        abstract protected void onPostExecute(T2 value);
    }
}
