/*
 * A form screen for one contract entry: it creates a new entry, or edits or deletes an existing
 * one, and sends each change to the server. The "contractID" argument picks the mode. An empty ID
 * shows only Save. Any other ID fills the fields from the other arguments and shows Update and
 * Delete. Save and Update copy the fields into mItem, validate them and run OnSaveTask. Delete
 * runs OnDeleteTask with the ID. Both tasks do the HTTP work on a ThreadTask worker thread and
 * handle the reply on the main thread. An "OK" reply returns to ContractFragment through onBack,
 * which also removes this fragment as MenuActivity's back listener, set in onAttach.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.ContractItem;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiDeleteContract;
import kr.co.melnozo.biner.sewageapp.api.apiRegContract;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

/**
 * 작성총 상세
 */
public class ContractDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    private Button btnSave, btnUpdate, btnDelete;
    private EditText region, name, position, tel, desc;


    /**
     * Static, so it is shared by every instance of this fragment and by the tasks. It is set in
     * onCreateView, and the tasks use it both on the worker thread and for their toasts.
     */
    private static Context context;

    /**
     * Loaded from preferences on the first view creation only, so it keeps its value if the view
     * is created again.
     */
    private UserInfoItem userInfo = null;
    /**
     * Created by doSetting, it holds the ID plus the last text copied from the form, which
     * validationCheck and the tasks read.
     */
    private ContractItem mItem;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
        // The listener is removed before the fragment is replaced, so later back presses no longer
        // reach this fragment.
        MenuActivity activity = (MenuActivity) getActivity();
        if (activity != null) {
            activity.setOnBackPressedListener(null);//인터페이스 해제
        }

        // If the fragment has no activity, this throws NullPointerException and no transaction is
        // made.
        Objects.requireNonNull(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = new ContractFragment();
        transaction.replace(R.id.content_fragment_layout, fragment).commit();//목록 프래그먼트로 대체
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        // This cast assumes the host is a MenuActivity; any other host throws ClassCastException
        // here.
        MenuActivity activity = (MenuActivity) context;
        activity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_detailview, container, false);
        context = getActivity();
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }
        // ADJUST_PAN pans the window so the focused EditText stays visible above the keyboard,
        // instead of resizing the layout.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        region = view.findViewById(R.id.editRegion);
        region.setHint(getString(R.string.contractdetailviewfragment_str1));
        name = view.findViewById(R.id.editContractName);
        name.setHint(getString(R.string.contractdetailviewfragment_str2));
        position = view.findViewById(R.id.editContractPosition);
        position.setHint(getString(R.string.contractdetailviewfragment_str3));
        tel = view.findViewById(R.id.editContractTel);
        tel.setHint(getString(R.string.contractdetailviewfragment_str4));
        desc = view.findViewById(R.id.editContractDesc);
        desc.setHint(getString(R.string.contractdetailviewfragment_str5));
        btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // All five fields are copied before validation, because validationCheck reads mItem,
            // not the EditTexts.
            mItem.setRegion(region.getText().toString());
            mItem.setContractName(name.getText().toString());
            mItem.setContractPosition(position.getText().toString());
            mItem.setContractTel(tel.getText().toString());
            mItem.setContractDesc(desc.getText().toString());

            // 유효성 체크 후 서버 전송
            if (validationCheck()) {
                // The ID "0" marks a new entry. The nine strings are positional: ID, company,
                // office code, user phone, region, name, position, tel, desc.
                new ContractDetailViewFragment.OnSaveTask().execute("0"
                        , userInfo.getCompanyID()
                        , userInfo.getOfficeCode()
                        , userInfo.getUserHP()
                        , mItem.getRegion()
                        , mItem.getContractName()
                        , mItem.getContractPosition()
                        , mItem.getContractTel()
                        , mItem.getContractDesc());
            }
        });
        btnUpdate = view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(v -> {
            mItem.setRegion(region.getText().toString());
            mItem.setContractName(name.getText().toString());
            mItem.setContractPosition(position.getText().toString());
            mItem.setContractTel(tel.getText().toString());
            mItem.setContractDesc(desc.getText().toString());

            // 유효성 체크 후 서버 전송
            if (validationCheck()) {
                // Sends the same nine strings as Save, but with the existing ID in first place.
                new ContractDetailViewFragment.OnSaveTask().execute(mItem.getID()
                        , userInfo.getCompanyID()
                        , userInfo.getOfficeCode()
                        , userInfo.getUserHP()
                        , mItem.getRegion()
                        , mItem.getContractName()
                        , mItem.getContractPosition()
                        , mItem.getContractTel()
                        , mItem.getContractDesc());
            }
        });
        btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(v -> {
            // Deletion sends only the ID, with no validation or confirmation before the request.
            new ContractDetailViewFragment.OnDeleteTask().execute(mItem.getID());
        });
        // Runs last because it changes the button visibility and field text, which must already be
        // found.
        doSetting();
        return view;
    }

    /**
     * Region, name, position and tel are required; desc is not. Each empty field opens its own
     * dialog under the same "dialog" tag. For example, an empty region and an empty tel give two
     * dialogs and a result of false.
     */
    private boolean validationCheck() {
        boolean isFlag = true;
        if (mItem.getRegion().equals("")) {
            ShowDialog.newInstance(context, R.string.alert_dialog_contract_title, R.string.contractdetailviewfragment_str1)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
            isFlag = false;
        }
        if (mItem.getContractName().equals("")) {
            ShowDialog.newInstance(context, R.string.alert_dialog_contract_title, R.string.contractdetailviewfragment_str2)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
            isFlag = false;
        }
        if (mItem.getContractPosition().equals("")) {
            ShowDialog.newInstance(context, R.string.alert_dialog_contract_title, R.string.contractdetailviewfragment_str3)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
            isFlag = false;
        }
        if (mItem.getContractTel().equals("")) {
            ShowDialog.newInstance(context, R.string.alert_dialog_contract_title, R.string.contractdetailviewfragment_str4)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
            isFlag = false;
        }
        return isFlag;
    }


    private void doSetting() {

        mItem = new ContractItem();
        // An empty string here selects new-entry mode. Any other value is treated as an existing
        // record.
        mItem.setID(requireArguments().getString("contractID"));
        if (mItem.getID().equals("")) {
            //new
            btnSave.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        } else {
            //view
            if (getArguments() != null) {
                mItem.setRegion(getArguments().getString("region"));
                mItem.setContractName(getArguments().getString("name"));
                mItem.setContractPosition(getArguments().getString("position"));
                mItem.setContractTel(getArguments().getString("tel"));
                mItem.setContractDesc(getArguments().getString("desc"));
            }
            btnSave.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);

            // The fields are filled only in view mode. In new mode they stay empty and show their
            // hints.
            region.setText(mItem.getRegion());
            name.setText(mItem.getContractName());
            position.setText(mItem.getContractPosition());
            tel.setText(mItem.getContractTel());
            desc.setText(mItem.getContractDesc());
        }

    }

    /************************************************************************************
     *
     *  삭제
     *
     ************************************************************************************/
    public class OnDeleteTask extends ThreadTask<String, Boolean> {
        /**
         * Assigned on the worker thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        private apiDeleteContract mDeleteContract; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            mDeleteContract = new apiDeleteContract(context, strings);
            // The result only tells whether the HTTP exchange succeeded. A false result leaves the
            // screen as it is and shows nothing.
            return mDeleteContract.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The request may finish after the fragment is detached. This check then skips the
            // toast and the fragment transaction.
            if (!isAdded()) return;
            if (aBoolean) {
                mDeleteContract.parserJSON();
                //Json 내의 답변 성공 여부
                if (mDeleteContract.getResultCode().equals("OK")) {
                    Toast.makeText(context, mDeleteContract.getResultReason(), Toast.LENGTH_LONG).show();
                    // After a successful delete, onBack returns to the list screen.
                    onBack();
                } else if (mDeleteContract.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mDeleteContract.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /************************************************************************************
     *
     *  저장
     *
     ************************************************************************************/
    public class OnSaveTask extends ThreadTask<String, Boolean> {
        private apiRegContract mRegContract; // this task's own request

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The arguments come from execute in the order listed at the Save and Update buttons.
            mRegContract = new apiRegContract(context, strings);
            return mRegContract.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!isAdded()) return;
            if (aBoolean) {
                mRegContract.parserJSON();
                //Json 내의 답변 성공 여부
                if (mRegContract.getResultCode().equals("OK")) {
                    Toast.makeText(context, mRegContract.getResultReason(), Toast.LENGTH_LONG).show();
                    // After a successful save, onBack returns to the list screen and drops this
                    // form.
                    onBack();
                } else if (mRegContract.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mRegContract.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A small background-task helper. execute runs onPreExecute on the calling thread and starts a
     * new Thread. That thread runs doInBackground and stores the result in mResult. A message to a
     * main-looper handler then calls onPostExecute. Since mArgument and mResult are instance
     * fields, each object holds the state of a single run.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        public final int WORK_DONE = 0;

        abstract protected T2 doInBackground(T1... arg0);

        abstract protected void onPostExecute(T2 result);

        abstract protected void onPreExecute();

        T1[] mArgument;
        T2 mResult;

        /**
         * Bound to the main looper, so onPostExecute always runs on the UI thread, whichever
         * thread called execute.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        @SafeVarargs
        public final void execute(T1... arg) {
            // Stored before the thread starts, so run sees these arguments.
            mArgument = arg;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // mResult is written before the message is sent, so handleMessage reads the finished
            // result. The WORK_DONE value is never checked by the handler.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }
}
