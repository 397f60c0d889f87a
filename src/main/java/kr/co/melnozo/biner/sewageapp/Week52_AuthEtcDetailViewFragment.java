/*
 * A screen where the user types a free-text reason and saves it. The save button checks that the
 * text is not empty, turns newlines into literal escape text and runs OnSaveTask on a worker
 * thread, passing the user's phone value from stored preferences. When the server answers "OK",
 * the server's reason is shown and OnAuthReqPushMessageTask is chained; when that request
 * succeeds, onBack swaps in the duty-auth list fragment. The fragment registers itself as
 * MenuActivity's back listener in onAttach and clears that registration in onBack.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthEtc;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class Week52_AuthEtcDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * This is static, so it holds the activity most recently set by any instance's onCreateView;
     * the toasts and both API objects read it.
     */
    private static Context context = null;
    private UserInfoItem userInfo = null;

    private apiWeek52_AuthEtc mAuthEtc = null;
    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage = null;

    private EditText editReqReason;
    private Button btnSave;

    @Override
    public void onBack() {

        Log.e("Other", "onBack()");

        // Unregister the listener so this fragment is not kept alive by the activity
        MenuActivity mainActivity = (MenuActivity)getActivity();
        if (mainActivity != null) {
            mainActivity.setOnBackPressedListener(null);
        }

        // Back works by replacing the content container, and this transaction adds no back stack
        // entry.
        Fragment fragment = new Week52_UserDutyAuthListFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout, fragment).commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be MenuActivity; this registration is what routes back
        // presses to onBack.
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_week52_auth_etc_detailview, container, false);

        context = getActivity();

        // Shows the keyboard on entry and pans the window instead of resizing it.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The user info is loaded only while empty; the fresh UserInfoItem is replaced at once by
        // the preferences copy.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        editReqReason = view.findViewById(R.id.editReqReason);

        btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener((v) -> {
            if (validationCheck()) {
                // For example, "a⏎b" becomes a\r\nb, where the backslashes are plain characters,
                // so the line breaks travel as escape text.
                String reqReason = editReqReason.getText().toString().replace("\n","\\r\\n");
                // The argument order is phone first, then reason, and both go to the
                // apiWeek52_AuthEtc constructor.
                new OnSaveTask().execute(new String[]{userInfo.getUserHP(), reqReason});
            }
        });

        return view;
    }

    private boolean validationCheck() {

        boolean isResult = false;

        // Only an exactly empty string fails, so whitespace-only text passes.
        if (editReqReason.getText().toString().equals("")) {
            Toast.makeText(context, getString(R.string.authetcdetailviewfragment_str1), Toast.LENGTH_SHORT).show();
        } else {
            isResult = true;
        }

        return isResult;
    }

    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... values) {

            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage(context, values);
            return mAuthReqPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The fragment may be detached by the time the reply arrives, and onBack's
            // requireActivity would then throw.
            if (!isAdded()) return;
            // Any result code after a successful request leads back to the list; a false result
            // leaves the user here.
            if (result) {
                mAuthReqPushMessage.parserJSON();
                if (mAuthReqPushMessage.getResultCode().equals("OK")) {
                } else if (mAuthReqPushMessage.getResultCode().equals("NOK")) {
                }

                onBack();
            }
        }

    }

    public class OnSaveTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... values) {

            mAuthEtc = new apiWeek52_AuthEtc(context, values);
            return mAuthEtc.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A failed request, or a code other than OK or NOK, shows nothing.
            if (result) {
                mAuthEtc.parserJSON();
                if (mAuthEtc.getResultCode().equals("OK")) {
                    Toast.makeText(context, mAuthEtc.getResultReason(), Toast.LENGTH_LONG).show();

                    // The push request is sent only after an OK save, with a fixed label as its
                    // second value.
                    new OnAuthReqPushMessageTask().execute(new String[]{ userInfo.getUserHP(), "기타 문의" });
                } else if (mAuthEtc.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mAuthEtc.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Each execute starts a new thread; mResult is written on that thread and read on the main
     * thread when the handler's message arrives.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {

        public final int WORK_DONE = 0;

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... args);
        protected abstract void onPostExecute(T2 result);

        T1[] mArgument;
        T2 mResult;
        /**
         * The handler is bound to the main looper, so onPostExecute always runs on the UI thread.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        @SafeVarargs
        public final void execute(T1... argument){
            mArgument = argument;
            onPreExecute();
            // onPreExecute runs on the caller's thread before the worker starts.
            new Thread(this).start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // The message carries no data; the handler reads mResult, which is assigned just
            // before sending.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

    }

}
