/*
 * Creates, edits or deletes one of the user's Q&A entries. doSetting reads the "qaID" argument. An
 * empty ID means a new entry, with only Save shown and type 13001. Otherwise the other arguments
 * fill the form, and Update and Delete are offered only while the answer date is "-" or empty; an
 * answered entry shows its answer and no buttons. The switch toggles the type between 13001 and
 * 13002. Save and Update validate, copy the fields into mItem and send them through OnSaveTask,
 * Delete sends the ID through OnDeleteTask, and an "OK" reply from either returns to MyQAFragment
 * through onBack.
 */
package kr.co.melnozo.biner.sewageapp;

import android.annotation.SuppressLint;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kr.co.melnozo.biner.sewageapp.adapter.MyQAItem;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiDeleteQA;
import kr.co.melnozo.biner.sewageapp.api.apiRegQA;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * 내 민원 Q&A 등록 및 수정, 삭제
 */
public class MyQADetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    private TextView qaAnswerTitle;
    private EditText qaTitle;
    private EditText qaQuestion;
    private EditText qaAnswer;
    private Button btnSave;
    private Button btnUpdate;
    private Button btnDelete;
    private Switch switchQA;


    /**
     * Recreated at the start of doSetting. The switch listener writes its QA type, and the save,
     * update and delete listeners read from it.
     */
    private MyQAItem mItem;
    private UserInfoItem userInfo = null;

    private static Context context;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
        // Clears this fragment as back listener, then MyQAFragment replaces it. OnSaveTask and
        // OnDeleteTask also call onBack after an "OK" reply.
        MenuActivity activity = (MenuActivity)getActivity();
        if (activity != null) {
            activity.setOnBackPressedListener(null);
        }

        MyQAFragment fragment = new MyQAFragment();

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
        View view=  inflater.inflate(R.layout.fragment_myqa_detailview, container, false);
        context = getActivity();

        // 소프트 키패드를 열때 액티비티 화면을 조정함
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // userInfo stays in this instance across view recreation, so preferences are read only
        // while it is empty.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        switchQA = view.findViewById(R.id.switchQA);
        // Checked means type "13002" and unchecked means "13001". The label is set from string
        // resources, so it can differ from the qaTypeName shown in edit mode.
        switchQA.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mItem.setQAType("13002");
                switchQA.setText(getString(R.string.myqadetailviewfragment_str1));
            }
            else {
                mItem.setQAType("13001");
                switchQA.setText(getString(R.string.myqadetailviewfragment_str2));
            }
        });

        qaTitle = view.findViewById(R.id.editMinwonType);
        qaQuestion = view.findViewById(R.id.editQADesc);
        qaAnswerTitle = view.findViewById(R.id.txtAnswer);
        qaAnswer = view.findViewById(R.id.editAnswer);

        btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            if (validationCheck()) {
                mItem.setQATitle(qaTitle.getText().toString());
                mItem.setQuestion(qaQuestion.getText().toString());
                // Create sends six values, with "0" as the ID and no answer. Update below sends
                // the real ID plus the answer as a seventh value, so apiRegQA receives both
                // shapes.
                new OnSaveTask().execute("0", userInfo.getCompanyID(), userInfo.getUserHP(), mItem.getQAType(), mItem.getQATitle(), mItem.getQuestion());
            }
        });

        btnUpdate = view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(v -> {
            if (validationCheck()) {
                mItem.setQATitle(qaTitle.getText().toString());
                mItem.setQuestion(qaQuestion.getText().toString());
                mItem.setAnswer(qaAnswer.getText().toString());
                new OnSaveTask().execute(mItem.getID(), userInfo.getCompanyID(), userInfo.getUserHP(), mItem.getQAType(), mItem.getQATitle(), mItem.getQuestion(), mItem.getAnswer());
            }
        });

        btnDelete = view.findViewById(R.id.btnDelete);
        // Delete skips validationCheck and sends only the entry ID.
        btnDelete.setOnClickListener(v -> new OnDeleteTask().execute(mItem.getID()));

        // Called after all views are bound, because doSetting sets their text and visibility.
        doSetting();

        return view;
    }

    /**
     * 메소드명   : validationCheck
     * 설  명    : 입력데이터 체크
     * 매개변수  : 없음
     * 반환값    : boolean
     */
    private boolean validationCheck() {
        // Both checks always run, so an empty title and an empty question each show a toast. Only
        // an exact empty string fails, so text made only of spaces passes.
        boolean isOK = true;
        if (qaTitle.getText().toString().equals("")) {
            Toast.makeText(context, getString(R.string.myqadetailviewfragment_str3), Toast.LENGTH_SHORT).show();
            isOK = false;
        }
        if (qaQuestion.getText().toString().equals("")) {
            Toast.makeText(context, getString(R.string.myqadetailviewfragment_str4), Toast.LENGTH_SHORT).show();
            isOK = false;
        }
        return isOK;
    }
    /**
     * 메소드명   : doSetting
     * 설  명    : 변수 초기화 및 데이터 적용
     * 매개변수  : 없음
     * 반환값    : 없음
     */
    private void doSetting() {
        mItem = new MyQAItem();

        if (getArguments() != null) {
            mItem.setID(getArguments().getString("qaID"));
        }

        // An empty ID selects create mode; any other ID loads the rest of the entry from the
        // arguments.
        if (mItem.getID().equals("")) {
            // 등록모드
            btnSave.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);

            qaAnswerTitle.setVisibility(View.GONE);
            qaAnswer.setVisibility(View.GONE);

            mItem.setQAType("13001");
        } else {
            // Edit mode expects the caller to supply every key read here, from "qaType" through
            // "qaAnswerDT".
            mItem.setQAType(getArguments().getString("qaType"));
            mItem.setQATypeName(getArguments().getString("qaTypeName"));
            mItem.setQATitle(getArguments().getString("qaTitle"));
            mItem.setAnswer(getArguments().getString("qaAnswer"));
            mItem.setQuestion(getArguments().getString("qaQuestion"));
            mItem.setQADT(getArguments().getString("qaDT"));
            mItem.setAnswerDT(getArguments().getString("qaAnswerDT"));

            // Any type other than "13001" turns the switch on.
            if (mItem.getQAType().equals("13001")) {
                switchQA.setText(mItem.getQATypeName());
                switchQA.setChecked(false);
            } else {
                switchQA.setText(mItem.getQATypeName());
                switchQA.setChecked(true);
            }

            // The answer views start hidden and are made visible below only for an answered entry.
            qaAnswerTitle.setVisibility(View.GONE);
            qaAnswer.setVisibility(View.GONE);

            // An answer date of "-" or empty means the entry is not yet answered, so Update and
            // Delete stay available. Any other value, such as a real date, hides all three buttons
            // and shows the answer.
            if (mItem.getAnswerDT().equals("-") || ObjectUtils.isEmpty(mItem.getAnswerDT())) {
                btnSave.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnSave.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);

                qaAnswerTitle.setVisibility(View.VISIBLE);
                qaAnswer.setVisibility(View.VISIBLE);
            }
            qaTitle.setText(mItem.getQATitle());
            qaQuestion.setText(mItem.getQuestion());
            qaAnswer.setText(mItem.getAnswer());
        }
    }

    /**
     * Class 명 : OnSaveTask 클래스
     * 설  명 : 등록 및 수정 - 비동기
     */
    public class OnSaveTask extends ThreadTask<String, Boolean> {
        private apiRegQA mRegQA; // this task's own request

        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(String... param) {
            // Created and used on the worker thread. onPostExecute reads it on the main thread
            // only after the handler message posted at the end of run.
            mRegQA = new apiRegQA(context, param);
            return mRegQA.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) return;
            if (result) {
                mRegQA.parserJSON();
                // Only "OK" goes back to the list through onBack. "NOK" keeps the form open and
                // shows the server's reason, and a false HTTP result shows nothing.
                if (mRegQA.getResultCode().equals("OK")) {
                    Toast.makeText(context, mRegQA.getResultReason(), Toast.LENGTH_LONG).show();
                    onBack();
                } else if (mRegQA.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mRegQA.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Class 명 : OnDeleteTask 클래스
     * 설  명 : 삭제 처리 - 비동기
     */
    public class OnDeleteTask extends ThreadTask<String, Boolean> {
        private apiDeleteQA mDeleteQA; // this task's own request

        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(String... param) {
            mDeleteQA = new apiDeleteQA(context, param);
            return mDeleteQA.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips handling once the fragment is detached, since onBack and the toasts need the
            // attached activity.
            if (!isAdded()) return;
            if (result) {
                mDeleteQA.parserJSON();
                if (mDeleteQA.getResultCode().equals("OK")) {
                    Toast.makeText(context, mDeleteQA.getResultReason(), Toast.LENGTH_LONG).show();
                    onBack();
                } else if (mDeleteQA.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mDeleteQA.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same runner as in the other fragments. mResult and mArgument are fields, so each save or
     * delete creates a new task, and the main-looper Handler runs onPostExecute on the UI thread.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable{
        public final int WORK_DONE = 0;

        @SuppressLint("HandlerLeak")
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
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
