/*
 * Shows one site notice that arrives in the fragment arguments, lets the user edit its power,
 * over, flow and desc values, and saves or deletes it on a background thread. onAttach registers
 * the fragment as the activity's back-press listener, and onCreateView fills a SiteNoticeItem from
 * the arguments and then the EditTexts from that item. The save button copies the EditText text
 * back into the item and runs validationCheck; only if that passes does it start OnSaveTask. The
 * delete button starts OnDeleteTask with the notice ID alone. Both tasks report on the main
 * thread, and on an "OK" result code they call onBack, which swaps a new SiteNoticeFragment into
 * the content layout.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kr.co.melnozo.biner.sewageapp.adapter.SiteNoticeItem;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiDeleteSiteNotice;
import kr.co.melnozo.biner.sewageapp.api.apiRegSiteNotice;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

public class SiteNoticeDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Set from getActivity() in onCreateView and read by both tasks to build requests and toasts;
     * because it is static, it holds whichever activity last created a view of this class.
     */
    private static Context context;
    private Button btnSave;
    private Button btnDelete;

    private EditText power;
    private EditText over;
    private EditText flow;
    private EditText desc;

    /**
     * Working copy of the notice, built in onCreateView; the button listeners read it, so they
     * depend on onCreateView having filled it first.
     */
    private SiteNoticeItem mItem;
    /**
     * User data loaded from preferences; its company ID and user HP go into every save request.
     */
    private UserInfoItem userInfo = null;


    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
        MenuActivity activity = (MenuActivity) getActivity();
        if( activity != null ) {
            activity.setOnBackPressedListener(null);
        }

        SiteNoticeFragment childFragment = new SiteNoticeFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_fragment_layout, childFragment).commit();
    }

    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        // The cast assumes the host is a MenuActivity; any other host throws ClassCastException
        // here.
        MenuActivity activity = (MenuActivity) context;
        activity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_site_notice_detailview, container, false);
        context = getActivity();
        // Pans the window instead of resizing it and asks for the soft keyboard to be shown on
        // entry.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView siteName = view.findViewById(R.id.txtSiteName);
        power  = view.findViewById(R.id.editMinwonType);//전력사용량
        over = view.findViewById(R.id.editOver);//방류수수질
        flow = view.findViewById(R.id.editFlow);//유입량
        desc = view.findViewById(R.id.editDesc);

        btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // Edited text is copied into mItem before validation so both validationCheck and the
            // request see the current input; the request arguments are ID, company ID, user HP,
            // site ID, notice date, power, over, flow and desc in that order.
            mItem.setPower(power.getText().toString());
            mItem.setOver(over.getText().toString());
            mItem.setFlow(flow.getText().toString());
            mItem.setDesc(desc.getText().toString());

            if (validationCheck()) {
                new OnSaveTask().execute(mItem.getID(), userInfo.getCompanyID(), userInfo.getUserHP(), mItem.getSiteID(), mItem.getNoticeDT(), mItem.getPower(), mItem.getOver(), mItem.getFlow(), mItem.getDesc());
            }
        });

        btnDelete = view.findViewById(R.id.btnDelete);
        // Deletes by notice ID only, with no confirmation step.
        btnDelete.setOnClickListener(v -> new OnDeleteTask().execute(mItem.getID()));

        // Loads user info only while the field is still empty; the fresh UserInfoItem is replaced
        // at once by the copy from preferences.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }
        // These keys match the ones SiteNoticeFragment puts in the bundle when a row is tapped; if
        // there are no arguments, getArguments() returns null and this throws.
        mItem = new SiteNoticeItem();
        mItem.setID(getArguments().getString("noticeID"));
        mItem.setNoticeDT(getArguments().getString("noticeDT"));
        mItem.setSiteID(getArguments().getString("siteID"));
        mItem.setSiteName(getArguments().getString("siteName"));
        mItem.setPower(getArguments().getString("power"));
        mItem.setOver(getArguments().getString("over"));
        mItem.setFlow(getArguments().getString("flow"));
        mItem.setDesc(getArguments().getString("desc"));

        siteName.setText(mItem.getSiteName());
        power.setText(mItem.getPower());
        over.setText(mItem.getOver());
        flow.setText(mItem.getFlow());
        desc.setText(mItem.getDesc());

        return view;
    }

    /**
     * Sends the save request off the main thread. On "OK" it shows the server's reason and returns
     * to the list; on "NOK" it shows the reason and stays, so the user can correct the input. A
     * false result from httpRequest shows nothing.
     */
    public class OnSaveTask extends ThreadTask<String, Boolean> {
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread, after the handler message.
         */
        private apiRegSiteNotice mRegSiteNotice; // this task's own request

        @Override
        protected void onPreExecute() {

        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            mRegSiteNotice = new apiRegSiteNotice(context, args);
            return mRegSiteNotice.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have been removed while the request ran; this check keeps the toast
            // and onBack from running on a detached fragment.
            if (!isAdded()) return;
            if (result) {
                // Parses the response before its result code and reason are read.
                mRegSiteNotice.parserJSON();
                if (mRegSiteNotice.getResultCode().equals("OK")) {
                    Toast.makeText(context, mRegSiteNotice.getResultReason(), Toast.LENGTH_LONG).show();

                    //성공후 전 페이지로......
                    onBack();
                } else if (mRegSiteNotice.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mRegSiteNotice.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Works the same way as OnSaveTask, but uses the delete API with a single notice-ID argument.
     */
    public class OnDeleteTask extends ThreadTask<String, Boolean> {
        private apiDeleteSiteNotice mDeleteSiteNotice; // this task's own request

        @Override
        protected void onPreExecute() {

        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            mDeleteSiteNotice = new apiDeleteSiteNotice(context, args);
            return mDeleteSiteNotice.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) return;
            if (result) {
                mDeleteSiteNotice.parserJSON();
                if (mDeleteSiteNotice.getResultCode().equals("OK")) {
                    Toast.makeText(context, mDeleteSiteNotice.getResultReason(), Toast.LENGTH_LONG).show();

                    //성공후 전 페이지로......
                    onBack();
                } else if (mDeleteSiteNotice.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mDeleteSiteNotice.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * AsyncTask-like helper. execute stores the arguments, calls onPreExecute on the calling
     * thread and starts a new thread. run calls doInBackground there and then sends an empty
     * message to a main-looper Handler, whose handleMessage passes the stored result to
     * onPostExecute. Arguments and result live in fields, so a second execute on one instance
     * overwrites them.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        final public int WORK_DONE = 0;
        Handler mResultHandler;
        T1[] mArgument;
        T2 mResult;

        //초기화 작업 onPreExcute() 실행 끝난 후 호출
        abstract protected T2 doInBackground(T1... mParam);

        //화면에 결과 표시
        abstract protected void onPostExecute(T2 mResult); //Input Parameter T2 Result

        //백그라운드 작업을 위한 초기화 작업
        abstract protected void onPreExecute();

        private ThreadTask() {
            // The Handler is bound to the main looper, so onPostExecute always runs on the UI
            // thread, whichever thread calls execute.
            mResultHandler =
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            onPostExecute(mResult);
                        }
                    };
        }

        @SafeVarargs
        public final void execute(T1... mParam) {
            mArgument = mParam;
            onPreExecute(); //먼저 초기화를 하고

            Thread mThread = new Thread(this);
            mThread.start(); //런어블 객체를 실행
        }

        public void run() {
            // mResult is set before the message is sent, so handleMessage reads the finished
            // result.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

    /**
     * Checks all three required fields without stopping at the first empty one. It shows a dialog
     * for each empty field, all under the same tag, and returns false if any is empty; desc may be
     * empty. Example: power filled but over and flow blank gives two dialogs and false.
     */
    private boolean validationCheck() {
        boolean bRet = true;
        if (mItem.getPower().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_site_notice_title, R.string.sitenoticedetailviewfragment_str1).show(requireActivity().getSupportFragmentManager(), "dialog");
            bRet = false;
        }

        if (mItem.getOver().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_site_notice_title, R.string.sitenoticedetailviewfragment_str2).show(requireActivity().getSupportFragmentManager(), "dialog");
            bRet = false;
        }

        if (mItem.getFlow().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_site_notice_title, R.string.sitenoticedetailviewfragment_str3).show(requireActivity().getSupportFragmentManager(), "dialog");
            bRet = false;
        }

        return bRet;
    }
}
