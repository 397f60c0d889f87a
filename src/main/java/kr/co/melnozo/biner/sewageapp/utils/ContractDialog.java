/*
 * A dialog that cannot be cancelled. It shows a server-hosted contract page in a WebView and a
 * checkbox for the user's saved consent flag, where checked means "1" and unchecked means "2".
 * Closing with a changed flag runs OnCheckPrivateTask, which sends the user's phone number and the
 * new flag on a worker thread and saves the flag to preferences when the server returns "OK".
 * ThreadTask runs onPreExecute on the caller's thread and doInBackground on a new thread, then
 * posts back to the main looper for onPostExecute. The static context, userInfo and privateGubun
 * are shared between the dialog and its task.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;

import kr.co.melnozo.biner.sewageapp.R;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CheckPrivate;

public class ContractDialog extends Dialog {

    /**
     * Static, and overwritten by each new dialog; the task sends it to the API and to preferences.
     */
    private static Context context;

    private UserInfoItem userInfo = null;

    /**
     * Holds "1" or "2" once onCreate has run; "N" is only the initial value.
     */
    private String privateGubun = "N";
    /**
     * Used as the window dim amount behind the dialog, from 0 (no dim) to 1 (opaque).
     */
    private final float dimAlpha;
    private WebView webView;
    private CheckBox chkContract;
    private ImageButton imgClose;

    public ContractDialog(@NonNull Context context, float dimAmount) {
        super(context);
        this.dimAlpha = dimAmount;

        this.context = context;

        // userInfo is always null here, so every dialog loads the saved user info from
        // preferences.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key cannot close it; only the close button does.
        this.setCancelable(false);
        setContentView(R.layout.popup_contract);

        // The dim flag is cleared, the parameters including dimAmount are set, then the flag is
        // added again, so the dim uses dimAlpha.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = dimAlpha;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        transparentStatusAndNavigation();

        this.webView = this.findViewById(R.id.webView);
        this.webView.setNetworkAvailable(true);

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // No caching plus clearCache means the contract page is fetched fresh each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        webView.loadUrl(this.context.getResources().getString(R.string.apiServerURL) + this.context.getResources().getString(R.string.hbrContract));

        // Any saved value other than "1" maps to "2", so the checkbox starts unchecked.
        privateGubun = userInfo.getPrivateGubun().equals("1") ? "1" : "2";
        chkContract = this.findViewById(R.id.chkContract);
        chkContract.setChecked(privateGubun.equals("1"));
        // Keeps privateGubun in step with the checkbox, so the close button compares it with the
        // saved value.
        chkContract.setOnCheckedChangeListener((buttonView, isChecked) -> privateGubun = isChecked ? "1" : "2");

        imgClose = this.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(view -> {
            // An unchanged flag closes the dialog with no network call.
            if (!userInfo.getPrivateGubun().equals(privateGubun)) {
                // The argument order, phone then flag, becomes the param array passed to
                // apiWeek52_CheckPrivate.
                new OnCheckPrivateTask().execute(userInfo.getUserHP(), privateGubun);
            } else {
                dismiss();
            }
        });
    }

    /**
     * 상태바는 투명하게 하며 Activity 전체화면으로 화면구성 가능하도록 플래그 지정
     */
    private void transparentStatusAndNavigation() {
        // API 19 and 20 get translucent bars through window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//19
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    , true);
        }
        // Lays the content out behind the status and navigation bars from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        // From API 21 the translucent flags are cleared and the bar colours are set to transparent
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    , false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears the given bits in the window flags; for example, on=false with bits 0b0110
     * turns flags 0b1111 into 0b1001.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 서버 API Execute
     *
     */
    public class OnCheckPrivateTask extends ThreadTask<String, Boolean> {
        private apiWeek52_CheckPrivate mCheckPrivate; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // Runs on the worker thread; its boolean is handed to onPostExecute.
            mCheckPrivate = new apiWeek52_CheckPrivate(context, param);
            return mCheckPrivate.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // If the request fails, nothing is parsed and the dialog stays open. Otherwise the
            // result code read after parsing decides between saving and a toast, and the dialog
            // closes either way.
            if (result) {
                mCheckPrivate.parserJSON();
                if (mCheckPrivate.getResultCode().equals("OK")) {

                    userInfo.setPrivateGubun(privateGubun);
                    ObjectUtils.setUserInfoItemPref(context, userInfo);

                } else if (mCheckPrivate.getResultCode().equals("NOK")) {

                    Toast.makeText(context, mCheckPrivate.getResultReason(), Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        }
    }
    /**
     * A small replacement for AsyncTask. Each execute starts a new Thread, and results come back
     * through one main-looper Handler.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {

        public final int WORK_DONE = 0;

        T1[] mArgument;
        T2   mResult;

        /**
         * The Handler is bound to the main looper, so onPostExecute always runs on the UI thread.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        // 백그라운드 작업을 구현하세요
        protected abstract T2 doInBackground(T1... params);

        // 백그라운드 작업 전에 리소스를 준비하세요 (UI 쓰레드)
        protected abstract void onPreExecute();

        // 리턴할 쓰레드의 결과를 다루세요 (UI 쓰레드)
        protected abstract void onPostExecute(T2 result);

        @SafeVarargs
        public final void execute(T1... arg) {
            // Stored before the thread starts, so run reads the arguments given to execute.
            mArgument = arg;
            onPreExecute();      // 작업 전 처리
            new Thread(this).start();
        }

        @Override
        public void run() {
            // mResult is written before the message is sent, so the handler's onPostExecute sees
            // the finished result.
            mResult = doInBackground(mArgument); // 백그라운드 작업
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
