/*
 * Loads the notices for the user's company and lists them, opening the detail fragment when a row
 * is tapped. onCreateView wires the list, loads user info from preferences if none is held, then
 * doSearch starts NoticeListTask. That task fetches on a background thread and fills the adapter
 * on the main thread through a Handler bound to the main looper. Every notice is listed, but only
 * one whose START_DATE..END_DATE range includes today gets an icon.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.ServiceNoticeAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiNoticeList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class ServiceNoticeFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Static and shared across instances; set to the host activity in onCreateView and used by the
     * task for the API call and toasts.
     */
    private static Context context;
    private ListView mListView;
    private ServiceNoticeAdapter mServiceNoticeAdapter =null;

    private UserInfoItem userInfo = null;
    private apiNoticeList mNoticeList = null;

    @Override
    public void onBack() {
        // Only logs, so back does not leave the list.
        Log.e("Other", "onBack()");
    }

    /**
     * Registers with MenuActivity so back presses are routed to onBack.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity) context).setOnBackPressedListener(this);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_notice, container, false);

        context = getActivity();

        mListView = view.findViewById(R.id.listView);
        // Passes title, content and write date under the keys the detail fragment reads.
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", mServiceNoticeAdapter.getItem(position).getTitle());
            bundle.putString("content", mServiceNoticeAdapter.getItem(position).getContents());
            bundle.putString("writedt", mServiceNoticeAdapter.getItem(position).getWriteDT());
            Fragment fragment=new ServiceNoticeDetailViewFragment();
            fragment.setArguments(bundle);
            FragmentManager manager= requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_fragment_layout, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });


        // User info is loaded from preferences only while none is held.
        if (ObjectUtils.isEmpty(userInfo)){
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        doSearch();

        return view;
    }

    private void doSearch() {
        if (ObjectUtils.isEmpty(mServiceNoticeAdapter)) mServiceNoticeAdapter = new ServiceNoticeAdapter();
        // After clearing, starts the task with the company ID and the fixed code, in that order.
        mServiceNoticeAdapter.clearItem();
                                //사업장코드, 공지사항코드
        new NoticeListTask().execute(userInfo.getCompanyID(), "12001");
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

        private ThreadTask()
        {
            // Binding to the main looper makes onPostExecute run on the UI thread.
            mResultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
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
            onPreExecute();
            // Every execute starts a new plain Thread, with no cancellation.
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
            // handleMessage ignores the message ID; any message delivers mResult to onPostExecute.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
    /**
     * Fetches the notice list and fills the adapter.
     */
    public class NoticeListTask extends ThreadTask <String, Boolean>
    {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... argument) {
            // Written on the worker thread and read on the main thread after the Handler message.
            mNoticeList = new apiNoticeList(context, argument);

            return mNoticeList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A reply arriving after detach is dropped before any view or resource is touched.
            if (!isAdded()) return;
            if (result)
            {
                mServiceNoticeAdapter.clearItem();

                mNoticeList.parserJSON();
                if (mNoticeList.getResultCode().equals("OK"))
                {
                    List<Map<String, Object>> noticeList = mNoticeList.getListItem();
                    for ( int i = 0; i < noticeList.size(); i++ ){
                        Date now = new Date();
                        // Dates compare as yyyyMMdd integers, which sort in calendar order; a
                        // notice whose END_DATE is the day before today fails today <= endDate and
                        // gets no icon.
                        String sNow = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(now);
                        int today = Integer.parseInt(sNow);
                        // parseInt throws on a non-numeric date, and requireNonNull throws on a
                        // missing key.
                        int startDate = Integer.parseInt(Objects.requireNonNull(noticeList.get(i).get("START_DATE")).toString());
                        int endDate = Integer.parseInt(Objects.requireNonNull(noticeList.get(i).get("END_DATE")).toString());
                        // In range gets the news icon; already ended or not yet started gets null,
                        // yet both are still added.
                        if (today >= startDate) {
                            if (today <= endDate) {
                                mServiceNoticeAdapter.addItem(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_news_48, null),
                                        Objects.requireNonNull(noticeList.get(i).get("NT_TITLE")).toString(),
                                        Objects.requireNonNull(noticeList.get(i).get("START_DATE")) + " ~ " + Objects.requireNonNull(noticeList.get(i).get("END_DATE")),
                                        Objects.requireNonNull(noticeList.get(i).get("NT_DESC")).toString());
                            } else {
                                mServiceNoticeAdapter.addItem(null,
                                        Objects.requireNonNull(noticeList.get(i).get("NT_TITLE")).toString(),
                                        Objects.requireNonNull(noticeList.get(i).get("START_DATE")) + " ~ " + Objects.requireNonNull(noticeList.get(i).get("END_DATE")),
                                        Objects.requireNonNull(noticeList.get(i).get("NT_DESC")).toString());
                            }
                        }
                        else {
                            mServiceNoticeAdapter.addItem(null,
                                    Objects.requireNonNull(noticeList.get(i).get("NT_TITLE")).toString(),
                                    Objects.requireNonNull(noticeList.get(i).get("START_DATE")) + " ~ " + Objects.requireNonNull(noticeList.get(i).get("END_DATE")),
                                    Objects.requireNonNull(noticeList.get(i).get("NT_DESC")).toString());
                        }
                    }
                    // After a successful fill the server's reason text is still shown as a toast.
                    Toast toast = Toast.makeText(context, mNoticeList.getResultReason(), Toast.LENGTH_LONG);
                    toast.show();
                }
                else if (mNoticeList.getResultCode().equals("NOK"))
                {
                    Toast toast = Toast.makeText(context, mNoticeList.getResultReason(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            {
                // A failed request shows the not-found message.
                Toast toast = Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT);
                toast.show();
            }
            // Set in every branch so the list always shows the current adapter, even when empty.
            mListView.setAdapter(mServiceNoticeAdapter);
        }
    }
}
