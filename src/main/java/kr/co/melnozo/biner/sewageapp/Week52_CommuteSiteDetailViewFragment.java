/*
 * Shows and edits one commute site, either a new site built from incoming arguments or an existing
 * one, and sends add, update or on/off requests for it to the server. onCreateView binds the views
 * and buttons, then doSetting copies the arguments into mItem, picks the new or existing layout
 * and starts CommonCodeListTask to fill the area spinner. Save and Update start OnSaveTask; when
 * it succeeds, OnAuthReqPushMessageTask runs and then returns to the site list. ThreadTask runs
 * each request on a new thread and delivers the result to the main thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_CommuteSiteItem;
import kr.co.melnozo.biner.sewageapp.api.apiCommonCodeList;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthWorkSite;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_CommuteSiteAction;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

/**
 * Registers itself as the activity's back handler, so a back press returns to
 * Week52_CommuteSiteFragment through onBack instead of the default behaviour.
 */
public class Week52_CommuteSiteDetailViewFragment extends Fragment implements AdapterView.OnItemSelectedListener, MenuActivity.OnBackPressedListener {

    // For Login
    private UserInfoItem userInfo           = null;
    /**
     * Static, so every instance of this fragment shares one context; each onCreateView overwrites
     * it with the current activity.
     */
    private static Context      context;

    private EditText editCommuteSiteName;
    private EditText editCommuteSiteAddr;
    private Button    btnCommuteSiteLocation;
    private TextView txtCommuteSiteLocation;
    private Spinner   spinnerCommuteSiteArea;
    /**
     * Parallel lists shared by all instances: the code at index i belongs to the name at index i,
     * and index 0 is the blank "선택안함" entry that CommonCodeListTask adds.
     */
    private static final List<String> spinnerSiteAreaCode = new ArrayList<>();
    private static final List<String> spinnerSiteAreaName = new ArrayList<>();
    private EditText editAuthReqReason;
    private Button btnSetting;
    private Button btnSave;
    private Button btnUpdate;

    /**
     * Working copy of the site, created in doSetting and filled in from the edit fields, the
     * spinner and the arguments; every button reads from it.
     */
    private Week52_CommuteSiteItem mItem;

    /**
     * Each task stores its api object here so that onPostExecute, on the main thread, parses the
     * same instance that doInBackground filled.
     */
    private apiCommonCodeList mCommonCodeList;
    private apiWeek52_AuthWorkSite mAuthWorkSite;
    private apiWeek52_CommuteSiteAction mCommuteSiteAction;
    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage;

    /**
     * Also called from the task callbacks after a successful request, not only on a back press.
     */
    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        // The listener is cleared before the replace so the activity stops routing back presses to
        // this fragment once it is gone.
        MenuActivity mActivity = (MenuActivity) getActivity();
        if (mActivity != null)
            mActivity.setOnBackPressedListener(null);

        Fragment mFrag = new Week52_CommuteSiteFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment_layout, mFrag).commit();
    }

    /**
     * Casts the context to MenuActivity, so this fragment can only be attached to that activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Other","onAttach()");

        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    /**
     * doSetting must run after every view and button is bound, because it sets their text and
     * visibility.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week52_commute_site_detailview, container, false);
        context = getActivity();

        // Pans the window instead of resizing it and opens the keyboard when the screen appears.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // 사용자 정보
        if (ObjectUtils.isEmpty(userInfo)) {
            // Loaded from preferences only when no user is held yet, so a recreated view reuses
            // the existing value.
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        editCommuteSiteName = view.findViewById(R.id.editAvailOverTime);
        editCommuteSiteAddr = view.findViewById(R.id.editWorkStartTimeHour);
        spinnerCommuteSiteArea = view.findViewById(R.id.spinnerCommuteSiteArea);
        spinnerCommuteSiteArea.setOnItemSelectedListener(this);
        txtCommuteSiteLocation = view.findViewById(R.id.txtCommuteSiteLocation);
        editAuthReqReason = view.findViewById(R.id.editAuthReqReason);
        btnSave = view.findViewById(R.id.btnCommuteSiteSave);
        btnSave.setOnClickListener(v -> {
            mItem.setCommuteSiteName(editCommuteSiteName.getText().toString());
            mItem.setCommuteSiteAddr(editCommuteSiteAddr.getText().toString());
            // Copies the edit fields into mItem first, because validationCheck and the request
            // read from mItem, not from the views. The last argument "0" marks a new site.
            if (validationCheck()) {
                new Week52_CommuteSiteDetailViewFragment.OnSaveTask().execute(userInfo.getUserHP(), mItem.getCommuteSiteName(), mItem.getCommuteSiteLatitude(), mItem.getCommuteSiteLongitude(), mItem.getCommuteSiteAreaCode(), mItem.getCommuteSiteAddr(), editAuthReqReason.getText().toString(), "0");
            }
        });

        btnUpdate = view.findViewById(R.id.btnCommuteSiteUpdate);
        btnUpdate.setOnClickListener(v -> {
            mItem.setCommuteSiteName(editCommuteSiteName.getText().toString());
            mItem.setCommuteSiteAddr(editCommuteSiteAddr.getText().toString());
            // Same eight arguments as Save, in this order: phone, name, latitude, longitude, area
            // code, address, reason and site ID. Here the last one is the existing site ID instead
            // of "0".
            if (validationCheck()) {
                new Week52_CommuteSiteDetailViewFragment.OnSaveTask().execute(userInfo.getUserHP(), mItem.getCommuteSiteName(), mItem.getCommuteSiteLatitude(), mItem.getCommuteSiteLongitude(), mItem.getCommuteSiteAreaCode(), mItem.getCommuteSiteAddr(), editAuthReqReason.getText().toString(), mItem.getCommuteSiteID());
            }
        });

        btnSetting = view.findViewById(R.id.btnCommuteSiteCheck);
        btnSetting.setOnClickListener(v -> {
            // deleteYn follows the label chosen in doSetting: "Y" when officeCommuteID is "-" or
            // empty (label "설정"), otherwise "N" (label "해제").
            String deleteYn = "N";
            if (mItem.getOfficeCommuteID().equals("-") || ObjectUtils.isEmpty(mItem.getOfficeCommuteID()))
                deleteYn = "Y";
            new Week52_CommuteSiteDetailViewFragment.OnSettingTask().execute(userInfo.getOfficeCode(), deleteYn, mItem.getCommuteSiteID());
        });

        btnCommuteSiteLocation = view.findViewById(R.id.btnCommuteSiteLocation);
        btnCommuteSiteLocation.setOnClickListener(v -> {
            // Unsaved text is copied into mItem so that the location screen receives, through its
            // arguments, the name and address as currently typed.
            mItem.setCommuteSiteName(editCommuteSiteName.getText().toString());
            mItem.setCommuteSiteAddr(editCommuteSiteAddr.getText().toString());
            Bundle locationArgs = new Bundle();
            locationArgs.putString("commuteSiteID", mItem.getCommuteSiteID());
            locationArgs.putString("commuteSiteName", mItem.getCommuteSiteName());
            locationArgs.putString("commuteSiteLatitude", mItem.getCommuteSiteLatitude());
            locationArgs.putString("commuteSiteLongitude", mItem.getCommuteSiteLongitude());
            locationArgs.putString("commuteSiteAddr", mItem.getCommuteSiteAddr());
            locationArgs.putString("commuteSiteAreaCode", mItem.getCommuteSiteAreaCode());
            locationArgs.putString("officeCommuteID", mItem.getOfficeCommuteID());
            Fragment mFrag = new Week52_CommuteSiteLocationFragment();
            mFrag.setArguments(locationArgs);
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_fragment_layout, mFrag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });

        doSetting();
        
        return view;
    }

    /**
     * validationCheck()
     * @return  true if all required fields are filled
     */
    private boolean validationCheck() {
        // Checks the fields in a fixed order and shows a dialog for the first failure only, for
        // example a blank address with a valid name shows only the str2 dialog, and returns false.
        boolean rtn = false;
        if (ObjectUtils.isEmpty(mItem.getCommuteSiteName()) || mItem.getCommuteSiteName().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitedetailviewfragment_str1).show(requireActivity().getSupportFragmentManager(),"dialog");
        } else if (ObjectUtils.isEmpty(mItem.getCommuteSiteAddr()) || mItem.getCommuteSiteAddr().equals("")){
            ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitedetailviewfragment_str2).show(requireActivity().getSupportFragmentManager(),"dialog");
        } else if (ObjectUtils.isEmpty(mItem.getCommuteSiteLatitude()) || mItem.getCommuteSiteLatitude().equals("") || mItem.getCommuteSiteLongitude().equals("")){
            ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitedetailviewfragment_str3).show(requireActivity().getSupportFragmentManager(),"dialog");
        } else if (ObjectUtils.isEmpty(mItem.getCommuteSiteAreaCode()) || mItem.getCommuteSiteAreaCode().equals("")){
            ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitedetailviewfragment_str4).show(requireActivity().getSupportFragmentManager(),"dialog");
        } else if (editAuthReqReason.getText().toString().equals("")) {
            ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitedetailviewfragment_str5).show(requireActivity().getSupportFragmentManager(),"dialog");
        } else rtn = true;
        return rtn;
    }

    /**
     * Expects the arguments to hold a non-null "commuteSiteID"; an empty string means a new site,
     * any other value an existing one.
     */
    @SuppressLint("SetTextI18n")
    private void doSetting() {
        mItem = new Week52_CommuteSiteItem();
        mItem.setCommuteSiteID(getArguments().getString("commuteSiteID"));

        // New mode shows only Save and reads neither the area code nor officeCommuteID, so
        // CommonCodeListTask leaves the spinner on the blank entry.
        if (mItem.getCommuteSiteID().equals("")) {
            btnSave.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
            btnSetting.setVisibility(View.GONE);
            mItem.setCommuteSiteName(getArguments().getString("commuteSiteName"));
            mItem.setCommuteSiteLatitude(getArguments().getString("commuteSiteLatitude"));
            mItem.setCommuteSiteLongitude(getArguments().getString("commuteSiteLongitude"));
            mItem.setCommuteSiteAddr(getArguments().getString("commuteSiteAddr"));
            editCommuteSiteName.setText(mItem.getCommuteSiteName());
            editCommuteSiteAddr.setText(mItem.getCommuteSiteAddr());
            editCommuteSiteAddr.setHint(getString(R.string.commutesitedetailviewfragment_str6));
            // The address comes only from the arguments and cannot be typed here.
            editCommuteSiteAddr.setEnabled(false);
            // Both coordinates are formatted to six decimals, so "37.5" and "127" show as
            // "(37.500000/127.000000)". In new mode this line is skipped when no longitude was
            // passed.
            if (!ObjectUtils.isEmpty(mItem.getCommuteSiteLongitude()))
                txtCommuteSiteLocation.setText("(" + String.format(Locale.KOREA,"%.6f", Double.parseDouble(mItem.getCommuteSiteLatitude())) + "/" + String.format(Locale.KOREA,"%.6f", Double.parseDouble(mItem.getCommuteSiteLongitude())) + ")");
            editAuthReqReason.setText(getString(R.string.commutesitedetailviewfragment_str7));
        } else {
            btnSave.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.VISIBLE);
            mItem.setCommuteSiteName(getArguments().getString("commuteSiteName"));
            mItem.setCommuteSiteLatitude(getArguments().getString("commuteSiteLatitude"));
            mItem.setCommuteSiteLongitude(getArguments().getString("commuteSiteLongitude"));
            mItem.setCommuteSiteAddr(getArguments().getString("commuteSiteAddr"));
            mItem.setCommuteSiteAreaCode(getArguments().getString("commuteSiteAreaCode"));
            mItem.setOfficeCommuteID(getArguments().getString("officeCommuteID"));
            editCommuteSiteName.setText(mItem.getCommuteSiteName());
            editCommuteSiteAddr.setText(mItem.getCommuteSiteAddr());
            editCommuteSiteAddr.setEnabled(false);
            // Existing mode always parses both coordinates, so both arguments must be numeric
            // strings.
            txtCommuteSiteLocation.setText("(" + String.format(Locale.KOREA,"%.6f", Double.parseDouble(mItem.getCommuteSiteLatitude())) + "/" + String.format(Locale.KOREA,"%.6f", Double.parseDouble(mItem.getCommuteSiteLongitude())) + ")");
            // The button label shows which action OnSettingTask will request, and uses the same
            // test as the click handler.
            if (mItem.getOfficeCommuteID().equals("-") || ObjectUtils.isEmpty(mItem.getOfficeCommuteID()))
                btnSetting.setText("설정");
            else btnSetting.setText("해제");
            editAuthReqReason.setText(getString(R.string.commutesitedetailviewfragment_str8));
        }

        // The spinner is loaded last because its callback reads mItem's site ID and area code,
        // which are set above.
        new CommonCodeListTask().execute(userInfo.getCompanyID(), "21000");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinnerCommuteSiteArea) {
            // Keeps mItem's area code and name in step with the spinner, using the same index into
            // both parallel lists.
            mItem.setCommuteSiteAreaCode(spinnerSiteAreaCode.get(position));
            mItem.setCommuteSiteAreaName(spinnerSiteAreaName.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fetches the area codes and rebuilds the spinner, preselecting the saved area of an existing
     * site.
     */
    public class CommonCodeListTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... strings) {
            mCommonCodeList = new apiCommonCodeList(context, strings);
            return mCommonCodeList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The response can arrive after the fragment has left its activity; returning here
            // avoids using its views and resources.
            if (!isAdded()) return;
            if (result) {
                // The lists are static and may still hold an earlier load, so they are emptied
                // before they are refilled.
                spinnerSiteAreaCode.clear();
                spinnerSiteAreaName.clear();
                mCommonCodeList.parserJSON();
                if (mCommonCodeList.getResultCode().equals("OK")) {
                    spinnerSiteAreaCode.add("");
                    spinnerSiteAreaName.add("선택안함");
                    // Offset by one for the blank entry: with codes "A","B" and a saved code "B",
                    // the match is at i=1, so defSel=2. With no match it stays 0 and the area
                    // becomes "".
                    Integer defSel = 0;
                    List<Map<String, Object>> mList = mCommonCodeList.getListItem();
                    for (int i=0; i<mList.size(); i++) {
                        // A new site has no saved area, so matching is skipped and the blank entry
                        // stays selected.
                        if (!mItem.getCommuteSiteID().equals("")) {
                            if (mItem.getCommuteSiteAreaCode().equals(Objects.requireNonNull(mList.get(i).get("CODE_ID")).toString())) {
                                defSel = i+1;
                            }
                        }
                        spinnerSiteAreaCode.add(Objects.requireNonNull(mList.get(i).get("CODE_ID")).toString());
                        spinnerSiteAreaName.add(Objects.requireNonNull(mList.get(i).get("CODE_NM")).toString());
                    }

                    ArrayAdapter<String> spinnerSiteAreaAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerSiteAreaName);
                    spinnerSiteAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCommuteSiteArea.setAdapter(spinnerSiteAreaAdapter);
                    // mItem is also set directly below, so it holds the selection even before the
                    // spinner calls onItemSelected.
                    spinnerCommuteSiteArea.setSelection(defSel);
                    mItem.setCommuteSiteAreaCode(spinnerSiteAreaCode.get(defSel));
                    mItem.setCommuteSiteAreaName(spinnerSiteAreaName.get(defSel));
                } else if (mCommonCodeList.getResultCode().equals("NOK"))
                    Toast.makeText(context, mCommonCodeList.getResultReason(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * OnAuthReqPushMessageTask
     */
    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        /**
         * Sends the push request started after a successful save, with the user's phone and the
         * screen title as arguments.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage(context, strings);
            return mAuthReqPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) return;
            if (result) {
                mAuthReqPushMessage.parserJSON();
                if (mAuthReqPushMessage.getResultCode().equals("OK")) {
                } else if (mAuthReqPushMessage.getResultCode().equals("NOK")) {
                }
                // Returns to the list on either OK or NOK; if the request itself fails, the screen
                // stays open.
                onBack();
            }
        }
    }

    /**
     * Sends the office code, deleteYn and site ID to switch the site on or off; on OK it shows the
     * server's reason and goes back, and on NOK it only shows the reason.
     */
    public class OnSettingTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... strings) {
            mCommuteSiteAction = new apiWeek52_CommuteSiteAction(context, strings);
            return mCommuteSiteAction.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) return;
            if (result) {
                mCommuteSiteAction.parserJSON();
                if (mCommuteSiteAction.getResultCode().equals("OK")) {
                    Toast.makeText(context, mCommuteSiteAction.getResultReason(), Toast.LENGTH_LONG).show();
                    onBack();
                } else if (mCommuteSiteAction.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mCommuteSiteAction.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Adds or updates the site, depending on the last argument, and shows the server's reason. On
     * OK it starts the push request, and that task's completion is what leaves this screen.
     */
    public class OnSaveTask extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... strings) {
            mAuthWorkSite = new apiWeek52_AuthWorkSite(context, strings);
            return mAuthWorkSite.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result, a failed request, shows nothing and leaves the form as it was.
            if (result) {
                mAuthWorkSite.parserJSON();
                if (mAuthWorkSite.getResultCode().equals("OK")) {
                    Toast.makeText(context, mAuthWorkSite.getResultReason(), Toast.LENGTH_LONG).show();

                    // Push
                    // The activity's context, so the approver is told even after the user has left.
                    new OnAuthReqPushMessageTask().execute(userInfo.getUserHP(), context.getString(R.string.frag_week52_commute_site_title));
                } else if (mAuthWorkSite.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mAuthWorkSite.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A small background-task helper: execute runs onPreExecute on the calling thread, starts a
     * new thread for doInBackground, then posts back to the main thread for onPostExecute.
     */
    private static abstract class ThreadTask<T1,T2> implements Runnable {
        /**
         * Sent as the message code, but handleMessage ignores it and treats every message as
         * completion.
         */
        public final int   WORK_DONE   = 0;    // workThread completed flag

        T1[]    mArgument;                    // argument
        T2      mResult;                      // result

        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread whichever thread called
         * execute.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {  // create handler
            @Override                                                   // handler processing
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);                                 // after doInBackground() Method
            }
        };

        /**
         * Stores the arguments before the thread starts, so run always sees them.
         */
        @SafeVarargs
        public final void execute(T1... args) {                           // Thread exec
            mArgument = args;
            onPreExecute();                                             // before doInBackground() Method
            new Thread(this).start();                                   // exec
        }
        @Override
        public void run() {                                             // override run() method
            // mResult is written on the worker thread before the message is sent, so the handler
            // reads the finished value.
            mResult = doInBackground(mArgument);                    // call doInBackground() Method
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();                         // pre
        protected abstract T2 doInBackground(T1...arg);  // background
        protected abstract void onPostExecute(T2 result);               // post
    }
}
