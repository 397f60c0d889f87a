/*
 * Renders one request's details as title/value rows, and lets the viewer approve, reject or delete
 * that request from the row titled "요청사항". setUserDutyAuthItem stores the request's identifiers in
 * adapter fields, so the buttons on any row act on that same request; each row supplies only its
 * own title and value. A button click starts a ThreadTask subclass, which runs an API call on a
 * new thread and reports back on the main thread. There a toast is shown and, on success, the
 * owning fragment's onBack is called; after an approve or reject this can happen only once a push
 * message has gone to the requester.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;
import kr.co.melnozo.biner.sewageapp.Week52_UserDutyAuthDetailViewFragment;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_RegPushMessage;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserDutyAuthAction;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserDutyAuthDelete;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class Week52_UserDutyAuthDetailAdapter extends BaseAdapter {

    /**
     * Refreshed from the parent on every getView call. The background tasks build their API
     * objects and toasts with it, and a task can only start from a button that getView has already
     * drawn.
     */
    private Context context;
    /**
     * Each field holds the API object of the latest task of its kind, so onPostExecute can read
     * the parsed result of the object that doInBackground created on the worker thread.
     */
    private apiWeek52_UserDutyAuthAction mUserDutyAuthAction = null;
    private apiWeek52_UserDutyAuthDelete mUserDutyAuthDelete = null;
    /**
     * Logged-in user's info, loaded lazily on the first getView. After an approve or reject, its
     * phone is compared with mEmpHP to decide whether a push is sent.
     */
    private UserInfoItem userInfo = null;
    private apiWeek52_RegPushMessage mRegPushMessage;

    private final Fragment mFragment;

    private final ArrayList<Week52_UserDutyAuthDetailItem> mItems = new ArrayList<Week52_UserDutyAuthDetailItem>();

    /**
     * Identifiers of the single request on screen. They are set together by setUserDutyAuthItem
     * and read by the button handlers and the visibility rules, never by the row items.
     */
    private String mCompanyID;
    private String mAuthID;
    private String mAuthType;
    private String mIdSWG;
    private String mAuthGu;
    private String mAuthState;
    /**
     * Y for approve, N for reject. The clicked button sets it just before starting the action
     * task, and that task's onPostExecute reads it again to word the push message.
     */
    private String mAuthActionGu;
    private String mEmpHP;
    private String mEmpName;

    /**
     * Stored as a plain Fragment and cast back to Week52_UserDutyAuthDetailViewFragment wherever
     * onBack is called.
     */
    public Week52_UserDutyAuthDetailAdapter(Week52_UserDutyAuthDetailViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Week52_UserDutyAuthDetailItem getItem(final int position) {
        return mItems.get(position);
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept in a field because the click handlers and tasks below have no parent to ask.
        this.context = parent.getContext();

        // 로그인자 정보 가져오기
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(this.context);
        }

        // A recycled row may be passed in, so each property set below is set on both branches of
        // every choice, which wipes the previous row's state.
        if(convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_userdutyauth_detailview_listview, parent, false);
        }

        TextView title = convertView.findViewById(R.id.tv_userDutyAuthDetailTitle);
        TextView value = convertView.findViewById(R.id.tv_userDutyAuthDetailValue);
        LinearLayout layoutButton = convertView.findViewById(R.id.layout_button);
        Button okButton = convertView.findViewById(R.id.btnUserDutyAuthOk);
        // Listeners are attached again on each call because the view may be recycled. They read
        // the adapter fields at click time rather than this row's item.
        okButton.setTag(position);
        okButton.setOnClickListener(v -> {
            System.out.println("> Ok ==> companyID : " + mCompanyID + ", authID : " + mAuthID + ", authType : " + mAuthType + ", idSWG : " + mIdSWG);

            // Arguments reach apiWeek52_UserDutyAuthAction in this order: company, auth ID, type,
            // idSWG, action flag.
            mAuthActionGu = "Y";
            new Week52_UserDutyAuthDetailAdapter.OnUserDutyAuthActionTask().execute(mCompanyID, mAuthID, mAuthType, mIdSWG, mAuthActionGu);
        });

        Button noButton = convertView.findViewById(R.id.btnUserDutyAuthNo);
        noButton.setTag(position);
        noButton.setOnClickListener(v -> {
            System.out.println("> No ==> companyID : " + mCompanyID + ", authID : " + mAuthID + ", authType : " + mAuthType + ", idSWG : " + mIdSWG);

            mAuthActionGu = "N";
            new Week52_UserDutyAuthDetailAdapter.OnUserDutyAuthActionTask().execute(mCompanyID, mAuthID, mAuthType, mIdSWG, mAuthActionGu);
        });

        Button deleteButton = convertView.findViewById(R.id.btnUserDutyAuthDelete);
        deleteButton.setTag(position);
        deleteButton.setOnClickListener(v -> {
            System.out.println("> Delete ==> authID : " + mAuthID);
            // Only the auth ID is sent for a delete.
            new OnUserDutyAuthDeleteTask().execute(mAuthID);
        });

        final Week52_UserDutyAuthDetailItem item = getItem(position);
        title.setText(item.getUserDutyAuthDetailTitle());
        value.setText(item.getUserDutyAuthDetailValue());

        // Row 0 gets a translucent green background with white value text. Other rows get coral
        // text, plus a light gray background if titled "구분" or a fully transparent one otherwise,
        // which clears any color left on a recycled view.
        if(position == 0) {
            convertView.setBackgroundColor(Color.argb(128, 0, 160, 64));
            value.setTextColor(Color.rgb(255, 255, 255));
        } else {
            if (item.getUserDutyAuthDetailTitle().equals("구분")) {
                convertView.setBackgroundColor(Color.argb(66, 211, 211, 211));
            } else {
                convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            value.setTextColor(Color.rgb(255, 127, 80));
        }

        if(item.getUserDutyAuthDetailTitle().equals("요청사항")) {
            System.out.println("> button ==> mAuthState : " + mAuthState + ", mAuthGu : " + mAuthGu);

            // The bar appears only when mAuthGu is Y or mAuthState is 24001, and both fields must
            // be non-null here or equals throws. Example: gu N with state 24001 shows only Delete;
            // Y with 24001 shows all three buttons; Y with any other state shows the bar with
            // every button hidden.
            if (mAuthGu.equals("Y") || mAuthState.equals("24001")) {
                layoutButton.setVisibility(View.VISIBLE);

                if (mAuthGu.equals("Y") && mAuthState.equals("24001")) {
                    okButton.setVisibility(View.VISIBLE);
                    noButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                    noButton.setVisibility(View.GONE);
                }

                if (mAuthState.equals("24001")) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            } else {
                layoutButton.setVisibility(View.GONE);
            }
        } else {
            layoutButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs change when items are cleared and added again.
        return position;
    }

    /**
     * Must be called before the "요청사항" row is drawn, since the visibility checks dereference
     * mAuthGu and mAuthState.
     */
    public void setUserDutyAuthItem(String mCompanyID, String mAuthID, String mAuthType, String mIdSWG, String mAuthGu, String mAuthState, String mEmpHP, String mEmpName) {
        this.mCompanyID = mCompanyID;
        this.mAuthID = mAuthID;
        this.mAuthType = mAuthType;
        this.mIdSWG = mIdSWG;
        this.mAuthGu = mAuthGu;
        this.mAuthState = mAuthState;
        this.mEmpHP = mEmpHP;
        this.mEmpName = mEmpName;
    }

    /**
     * Items are appended in display order, and position 0 is styled as the header row. No
     * notifyDataSetChanged call is made here.
     */
    public void addItem(final String title, final String value) {
        final Week52_UserDutyAuthDetailItem item = new Week52_UserDutyAuthDetailItem();
        item.setUserDutyAuthDetailTitle(title);
        item.setUserDutyAuthDetailValue(value);

        mItems.add(item);
    }

    /**
     * Runs the approve/reject call. If httpRequest returns false, nothing is shown and the screen
     * stays.
     */
    public class OnUserDutyAuthActionTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... param) {
            mUserDutyAuthAction = new apiWeek52_UserDutyAuthAction(context, param);
            return mUserDutyAuthAction.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean resultCheck) {
            if (resultCheck) {
                mUserDutyAuthAction.parserJSON();

                // On OK, a push is sent first when the logged-in user's phone differs from the
                // requester's, and that push task calls onBack. When the request is the user's
                // own, onBack is called directly. NOK only shows the reason and keeps the screen.
                if (mUserDutyAuthAction.getResultCode().equals("OK")) {
                    Toast.makeText(context, mUserDutyAuthAction.getResultReason(), Toast.LENGTH_LONG).show();

                    if(!userInfo.getUserHP().equals(mEmpHP)) {
                        // The message text uses 처리 for action Y and 반려 otherwise.
                        new Week52_UserDutyAuthDetailAdapter.OnRegPushMessageTask().execute(mEmpHP, mEmpName + "님 승인요청 내역이 " + (mAuthActionGu.equals("Y") ? "처리" : "반려") + " 되었습니다.");
                    } else {
                        ((Week52_UserDutyAuthDetailViewFragment) mFragment).onBack();
                    }
                } else if (mUserDutyAuthAction.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserDutyAuthAction.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Deletes by auth ID. On OK the reason is toasted and the fragment goes back; on NOK only the
     * reason is shown.
     */
    public class OnUserDutyAuthDeleteTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... param) {
            mUserDutyAuthDelete = new apiWeek52_UserDutyAuthDelete(context, param);
            return mUserDutyAuthDelete.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean resultCheck) {
            if(resultCheck) {
                mUserDutyAuthDelete.parserJSON();

                if (mUserDutyAuthDelete.getResultCode().equals("OK")) {
                    Toast.makeText(context, mUserDutyAuthDelete.getResultReason(), Toast.LENGTH_LONG).show();
                    ((Week52_UserDutyAuthDetailViewFragment) mFragment).onBack();
                } else if (mUserDutyAuthDelete.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mUserDutyAuthDelete.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends a push to the requester. Whenever httpRequest returns true the fragment goes back,
     * whatever the result code; when it returns false the screen stays.
     */
    public class OnRegPushMessageTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... param) {
            mRegPushMessage = new apiWeek52_RegPushMessage(context, param);
            return mRegPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean resultCheck) {
            if(resultCheck) {
                mRegPushMessage.parserJSON();

                if (mRegPushMessage.getResultCode().equals("OK")) {

                } else if(mRegPushMessage.getResultCode().equals("NOK")) {

                }

                ((Week52_UserDutyAuthDetailViewFragment)mFragment).onBack();
            }
        }
    }

    /**
     * Small background-task helper. execute runs onPreExecute on the calling thread, then starts a
     * new Thread whose run calls doInBackground and posts to a main-looper Handler, which calls
     * onPostExecute with the stored result. Each click creates a new instance, so mArgument and
     * mResult belong to one call.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... args);
        protected abstract void onPostExecute(T2 result);

        /**
         * Message code posted on completion; handleMessage does not check it.
         */
        public final int WORK_DONE = 0;

        T1[] mArgument;
        T2 mResult;

        @SafeVarargs
        public final void execute(T1... args) {
            mArgument = args;
            onPreExecute();	// UI Thread

            // A fresh thread is started per execute; nothing waits for it or cancels it.
            Thread doItParallelThread = new Thread(this);
            doItParallelThread.start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        /**
         * Bound to the main looper at construction, so onPostExecute runs on the UI thread even
         * though run executes on the worker thread. That is what allows the Toast and onBack calls
         * there.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                onPostExecute(mResult);
            }
        };
    };
}
