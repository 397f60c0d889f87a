/*
 * Shows the signed-in user's profile, read from preferences through ObjectUtils, as twelve
 * label/value rows in a ListView, and turns taps on three rows into actions. Row 5 opens a
 * password-change dialog, row 9 re-registers the Firebase push token, and row 10 opens a
 * ContractDialog and reloads the profile when it closes. Server calls run through the nested
 * ThreadTask, which calls doInBackground on a new thread and hands the result to onPostExecute on
 * the main looper. The profile object, the static context and the last API object are fields
 * shared by the click handlers, doSearch and the tasks.
 */
package kr.co.melnozo.biner.sewageapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserProfileDetailAdapter;
import kr.co.melnozo.biner.sewageapp.api.apiSetUDID;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_ChangePasswd;
import kr.co.melnozo.biner.sewageapp.utils.ContractDialog;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class Week52_UserProfileDetailViewFragment
        extends Fragment implements MenuActivity.OnBackPressedListener {
    /**
     * Set to the host activity in onCreateView and used afterwards by the click handlers and both
     * tasks for dialogs, toasts, API objects and preference access, so those paths rely on the
     * view having been created.
     */
    private static Context context;
    /**
     * Created on the worker thread in OnChangePasswd.doInBackground and read on the main thread in
     * onPostExecute once the handler message arrives, carrying the response between the two steps.
     */
    private apiWeek52_ChangePasswd mChangePasswd;
    /**
     * Same handoff as mChangePasswd, for the push token registration in OnSetPushToken.
     */
    private apiSetUDID mPushToken;
    private ListView mListView;
    /**
     * Created on the first doSearch, then cleared and refilled on every later call.
     */
    private Week52_UserProfileDetailAdapter mUserProfileDetailAdapter = null;
    /**
     * In-memory copy of the profile; the tasks update it and write it back to preferences, and
     * closing the contract dialog replaces it with a fresh preference read.
     */
    private UserInfoItem userInfo = null;

    @Override
    public void onBack() { Log.e("Other", "onBack()"); }
    /**
     * The cast means the fragment must be hosted by MenuActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_week52_user_profile_list, container, false);
        // Stored in the static field so the task classes and lambdas can reach it after this
        // method returns.
        context = getActivity();

        // The profile is loaded from preferences only when no copy is held yet, so an instance
        // that already has one keeps its in-memory state when the view is rebuilt.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        mListView = view.findViewById(R.id.listView);
        // Indices follow the order rows are added in doSearch: 5 is the masked password row, 9 the
        // push-token row and 10 the consent row, so reordering the addItem calls changes which row
        // triggers which action.
        mListView.setOnItemClickListener((av, v, index, resId) -> {
            if (index == 5) {   // 변경
                LinearLayout layoutDialog = new LinearLayout(context);
                layoutDialog.setOrientation(LinearLayout.VERTICAL);

                // One LayoutParams object with the dialog margin on both sides is shared by all
                // three password fields.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margine);
                lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margine);

                EditText editNewPasswd = new EditText(getActivity());
                editNewPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_CLASS_TEXT);
                // The transformation method masks the typed characters even though the input type
                // is the visible-password variation.
                editNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editNewPasswd.setTextSize(15);
                editNewPasswd.setGravity(Gravity.CENTER);
                editNewPasswd.setHint(getString(R.string.userprofiledetailviewfragment_str1));
                editNewPasswd.setLayoutParams(lp);

                EditText editNewPasswdConfirm = new EditText(getActivity());
                editNewPasswdConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_CLASS_TEXT);
                editNewPasswdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editNewPasswdConfirm.setTextSize(15);
                editNewPasswdConfirm.setGravity(Gravity.CENTER);
                editNewPasswdConfirm.setHint(getString(R.string.userprofiledetailviewfragment_str2));
                editNewPasswdConfirm.setLayoutParams(lp);

                EditText editCurrentPasswd = new EditText(getActivity());
                editCurrentPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_CLASS_TEXT);
                editCurrentPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editCurrentPasswd.setTextSize(15);
                editCurrentPasswd.setGravity(Gravity.CENTER);
                editCurrentPasswd.setHint(getString(R.string.userprofiledetailviewfragment_str3));
                editCurrentPasswd.setLayoutParams(lp);

                // Fields appear in the order current, new, confirm, which differs from the order
                // they were built in above.
                layoutDialog.addView(editCurrentPasswd);
                layoutDialog.addView(editNewPasswd);
                layoutDialog.addView(editNewPasswdConfirm);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.mipmap.icons8_forgot_password_30);
                builder.setTitle(getString(R.string.userprofiledetailviewfragment_str4));
                builder.setMessage(getString(R.string.userprofiledetailviewfragment_str5))
                        .setView(layoutDialog)
                        .setPositiveButton(getString(R.string.userprofiledetailviewfragment_str6),
                        (dialog, which) -> {
                            // Read at click time, so a password saved by an earlier successful
                            // change is the one compared against.
                            String userId = userInfo.getUserID();
                            String passwd = userInfo.getUserPasswd();

                            // The current password is compared with the stored one first; only if
                            // it matches is the new/confirm pair compared, and only if that also
                            // matches is the request sent with the user id and new password as
                            // arguments 0 and 1.
                            if (!editCurrentPasswd.getText().toString().equals(passwd)) {
                                Toast.makeText(context,
                                        getString(R.string.userprofiledetailviewfragment_str7),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (!editNewPasswd.getText().toString().equals(editNewPasswdConfirm.getText().toString())) {
                                    Toast.makeText(context,
                                            getString(R.string.userprofiledetailviewfragment_str8),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    new OnChangePasswd().execute(userId, editNewPasswd.getText().toString());
                                }
                            }
                            // Runs in every outcome, so after a mismatch toast the dialog still
                            // closes and the user must tap the row again.
                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(R.string.userprofiledetailviewfragment_str9),
                                (dialog, which) -> dialog.cancel());
                builder.create().show();
            } else if (index == 9) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.menuactivity_str5));
                // Not cancelable, so only the two buttons can close this confirmation.
                builder.setMessage(getString(R.string.menuactivity_str6)).setCancelable(false)
                        .setPositiveButton(getString(R.string.menuactivity_str3),
                                (dialog, which) -> {
                                    // Fetches the current Firebase instance ID token
                                    // asynchronously; the success listener is bound to the
                                    // activity's lifecycle.
                                    FirebaseInstanceId.getInstance().getInstanceId()
                                            .addOnSuccessListener(getActivity(), instanceIdResult -> {
                                                String newToken = instanceIdResult.getToken();
                                                // Stored on the profile before sending, and the task
                                                // reads it back from userInfo as its second
                                                // argument.
                                                userInfo.setPushToken(newToken);
                                                Log.d("NEW_TOKEN->Click", "push token received");

                                                // Arguments are the phone number, the token and the
                                                // literal "R", passed to apiSetUDID in that order.
                                                new OnSetPushToken().execute(
                                                        userInfo.getUserHP(),
                                                        userInfo.getPushToken(),
                                                        "R");
                                            });
                                })
                        .setNegativeButton(getString(R.string.menuactivity_str4),
                                (dialog, id) -> {
                                    dialog.cancel();
                                });

                AlertDialog alert = builder.create();
                alert.show();
            } else if (index == 10) {
                // The consent row does nothing when the flag is "D", the case doSearch shows with
                // the deactivated label and no icon.
                if (!userInfo.getPrivateGubun().equals("D")) {
                    final ContractDialog dlg = new ContractDialog(context, 0);
                    // On close the profile is re-read from preferences and the list rebuilt, so
                    // whatever the dialog stored becomes visible.
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            userInfo = ObjectUtils.getUserInfoItemPref(context);
                            doSearch();
                        }
                    });
                    dlg.show();
                }
            }
        });

        // First fill of the list happens here, after the click listener is attached.
        doSearch();

        return view;
    }
    /**
     * Rebuilds all twelve rows from userInfo in a fixed order and re-sets the adapter on the list;
     * that order defines the indices the click listener checks.
     */
    private void doSearch() {
        if (ObjectUtils.isEmpty(mUserProfileDetailAdapter))
            mUserProfileDetailAdapter = new Week52_UserProfileDetailAdapter();

        mUserProfileDetailAdapter.clearItem();
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str10),
                userInfo.getUserName(), null);
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str11),
                userInfo.getCompanyName(), null);
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str12),
                userInfo.getOfficeName(), null);
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str13),
                userInfo.getUserHP(), null);
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str14),
                userInfo.getUserID(), null);
        // The password value is always shown as a fixed mask, never the stored password.
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str15),
                "*************", ResourcesCompat.getDrawable(getResources(),
                        R.mipmap.icons8_forgot_password_30, null));
        // Device type "11001" shows Android; any other value shows iPhone.
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str16),
                (userInfo.getDeviceType().equals("11001") ? "Android" : "iPhone"),
                null);
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str17),
                userInfo.getDeviceAuthToken(), null);
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str18),
                userInfo.getAuthGu(), null);
        // The status label comes from the isPushToken flag, which OnSetPushToken sets true after
        // an OK response.
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str19),
                (userInfo.getIsPushToken() ? "등록" : "미등록"),
                ResourcesCompat.getDrawable(getResources(), R.mipmap.icons8_bell_64, null));
        // "D" yields the deactivated label with no icon, "1" the agreed label, and any other value
        // the not-agreed label; the checked icon appears whenever the flag is not "D".
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str21),
                (userInfo.getPrivateGubun().equals("D") ? "비활성화"
                        : (userInfo.getPrivateGubun().equals("1")
                            ? "동의"
                            : "미동의")),
                (!userInfo.getPrivateGubun().equals("D") ?
                        ResourcesCompat.getDrawable(getResources(), R.mipmap.icons8_checked_40, null)
                        : null));
        // App version followed by Android version in parentheses, e.g. app "1.0.3" and Android
        // "29" give "1.0.3(29)".
        mUserProfileDetailAdapter.addItem(getString(R.string.userprofiledetailviewfragment_str20),
                userInfo.getAppVersion() + "(" + userInfo.getAndroidVersion() + ")",
                null);
        // Setting the adapter again after refilling makes the ListView redraw the new rows.
        mListView.setAdapter(mUserProfileDetailAdapter);
    }

    /**
     * execute stores the arguments, runs onPreExecute on the calling thread, then starts a new
     * Thread whose run calls doInBackground and signals the main-looper handler, which calls
     * onPostExecute with the stored result.
     */
    private static abstract class ThreadTask<T1, T2> implements Runnable{
        /**
         * Code sent when doInBackground finishes; handleMessage does not check it and reacts to
         * any message.
         */
        final public int WORK_DONE = 0;
        // Delivers the background result to onPostExecute on the main thread
        Handler mResultHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        /**
         * Kept after execute so onPostExecute can read the original arguments, as OnChangePasswd
         * does for the new password.
         */
        T1 mArgument[];

        /**
         * Written on the worker thread before the message is sent and read on the main thread when
         * it is handled.
         */
        T2 mResult;

        @SafeVarargs
        public final void execute(T1... argument) {

            mArgument = argument;
            // Runs on the caller's thread before the worker starts; both subclasses leave it
            // empty.
            onPreExecute();
            (new Thread(this)).start();

        }

        @Override
        public void run() {

            mResult = doInBackground(mArgument);
            // Sent only after mResult is assigned, so onPostExecute receives the finished result.
            mResultHandler.sendEmptyMessage(WORK_DONE);

        }

        protected abstract void onPreExecute();

        protected abstract T2 doInBackground(T1... args);

        protected abstract void onPostExecute(T2 result);
    }
    /**
     * Sends the user id and new password through apiWeek52_ChangePasswd and, on an OK result,
     * stores the new password in the profile and preferences.
     */
    public class OnChangePasswd extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String...args) {

            mChangePasswd = new apiWeek52_ChangePasswd(context, args);
            // The boolean from httpRequest decides whether the response is parsed at all; false
            // leads to no message for the user.
            return mChangePasswd.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mChangePasswd.parserJSON();

                // Only "OK" and "NOK" produce a toast with the server's reason; any other code
                // shows nothing.
                if (mChangePasswd.getResultCode().equals("OK")) {
                    // mArgument[1] is the new password passed by the dialog's execute call.
                    userInfo.setUserPasswd(mArgument[1]);
                    ObjectUtils.setUserInfoItemPref(context, userInfo);
                    Toast.makeText(context, mChangePasswd.getResultReason(),
                            Toast.LENGTH_LONG).show();
                } else if (mChangePasswd.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mChangePasswd.getResultReason(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Registers the push token through apiSetUDID with the phone number, token and "R" given by
     * the row 9 handler.
     */
    public class OnSetPushToken extends ThreadTask<String, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... args) {

            mPushToken = new apiSetUDID(context, args);
            return mPushToken.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When httpRequest returns false, the response is not parsed and no toast is shown.
            if (result) {
                mPushToken.parserJSON();

                if (mPushToken.getResultCode().equals("OK")) {
                    Toast.makeText(context, mPushToken.getResultReason(),
                        Toast.LENGTH_LONG).show();

                    // Only on OK is the registered flag set and the profile saved to preferences.
                    userInfo.setIsPushToken(true);
                    ObjectUtils.setUserInfoItemPref(context, userInfo);
                } else if (mPushToken.getResultCode().equals("NOK")) {

                    Toast.makeText(context, mPushToken.getResultReason(),
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
