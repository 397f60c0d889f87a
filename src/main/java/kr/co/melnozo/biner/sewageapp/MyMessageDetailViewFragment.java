/*
 * Shows one message's date and body, given as HTML in the fragment arguments, and reports the
 * message as confirmed to the server in the background. onAttach makes this fragment the
 * MenuActivity's back listener; onBack clears that and puts MyMessageFragment back in the content
 * container. onCreateView fills the text views and starts OnMessageConfirmTask with the "msgID"
 * argument. ThreadTask returns the result on the main thread, where only a "NOK" reply reaches the
 * user, as a toast.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.api.apiConfirmMessage;

/**
 * 내 메세지 보기내용 출력
 */
public class MyMessageDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    private apiConfirmMessage mConfirmMessage;

    private static Context context;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
        MenuActivity activity = (MenuActivity)getActivity();
        Objects.requireNonNull(activity);
        // Clears this fragment as back listener before it is replaced; the MyMessageFragment added
        // next registers itself in its own onAttach.
        activity.setOnBackPressedListener(null);
        MyMessageFragment fragment = new MyMessageFragment();
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment_layout, fragment).commit();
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
        View view=  inflater.inflate(R.layout.fragment_mymessage_detailview, container, false);
        context = getActivity();

        TextView txtMsgContents = view.findViewById(R.id.txtMsgContents);
        txtMsgContents.setMovementMethod(new ScrollingMovementMethod());

        TextView txtMsgDT = view.findViewById(R.id.txtMsgDT);

        if (getArguments() != null) {
            txtMsgDT.setText(Html.fromHtml(getArguments().getString("msgdt")));
            txtMsgContents.setText(Html.fromHtml(getArguments().getString("contents")));
        }
        // Runs each time the view is created, so the confirm request is sent again whenever the
        // view is rebuilt.
        new OnMessageConfirmTask().execute(getArguments().getString("msgID"));

        return view;
    }

    /**
     * Class 명 : OnMessageConfirmTask 클래스
     * 설  명 : 메세지 확인 처리 - 비동기
     */
    public class OnMessageConfirmTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(String... param) {
            mConfirmMessage = new apiConfirmMessage(context, param);
            return mConfirmMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The reply can arrive after the fragment was removed; this stops the result from
            // being handled once the fragment is no longer attached.
            if (!isAdded()) return;
            // A false result means the HTTP request failed and is ignored; after parsing, only
            // result code "NOK" shows the server's reason.
            if (result) {
                mConfirmMessage.parserJSON();
                if (mConfirmMessage.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mConfirmMessage.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * AsyncTask-style runner: execute stores the arguments, calls onPreExecute on the caller's
     * thread and starts a new Thread. run computes mResult and posts WORK_DONE to a Handler on the
     * main looper, whose handleMessage passes mResult to onPostExecute on the UI thread. Arguments
     * and result are instance fields, so each request uses a new instance.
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
