/*
 * Lists the site notices for one date and opens the detail editor for a tapped row. onCreateView
 * loads the user from preferences, shows today's date as yyyy-MM-dd, keeps the same date as
 * yyyyMMdd in mNoticeDT and calls doSearch. Picking a date in the DatePickerDialog updates both
 * forms and searches again. doSearch empties the shared adapter and starts SiteNoticeListTask,
 * whose onPostExecute refills the adapter on the main thread and sets it on the ListView. A row
 * tap passes the item's fields to SiteNoticeDetailViewFragment, and the CSV button builds an
 * encoded download link shown in a dialog that can copy it to the clipboard.
 */
package kr.co.melnozo.biner.sewageapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.SiteNoticeAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiSiteNoticeList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class SiteNoticeFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Set from getActivity() in onCreateView and used by the list task, the date picker and the
     * CSV dialog; because it is static, it holds whichever activity last created a view of this
     * class.
     */
    private static Context context;

    private EditText editNoticeDT; //문서일자
    private ImageButton btnSearchDT; //달력
    private ImageButton btnCsvDownload;//csv다운로드
    private ListView mListView;

    /**
     * Created once by doSearch and reused across searches; row taps read their item from it by
     * position.
     */
    private SiteNoticeAdapter mSiteNoticeAdapter = null;
    private UserInfoItem userInfo = null;

    /**
     * Selected date as eight digits (year, month, day) with no separators. It is sent as the
     * search date, copied into every listed item as its notice date, and passed through
     * ObjectUtils.getDateFormat for the CSV link.
     */
    private String mNoticeDT;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        // Registers this screen as the activity's back listener; the cast assumes a MenuActivity
        // host.
        MenuActivity activity = (MenuActivity) context;
        activity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_site_notice, container, false);
        context = getActivity();

        // Loads user info only while the field is still empty; the fresh UserInfoItem is replaced
        // at once by the copy from preferences.
        if(ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        // Captured once when the view is created, so the date picker always opens on this day, not
        // on the last picked date.
        Calendar mCal = Calendar.getInstance() ;

        mListView = view.findViewById(R.id.listView);
        // Copies the tapped row's fields under the keys that SiteNoticeDetailViewFragment reads
        // back. Because this uses replace rather than add with a back stack, the detail screen
        // returns by creating a new list fragment.
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putString("noticeID", mSiteNoticeAdapter.getItem(position).getID());
            bundle.putString("noticeDT", mSiteNoticeAdapter.getItem(position).getNoticeDT());
            bundle.putString("siteID", mSiteNoticeAdapter.getItem(position).getSiteID());
            bundle.putString("siteName", mSiteNoticeAdapter.getItem(position).getSiteName());
            bundle.putString("power", mSiteNoticeAdapter.getItem(position).getPower());
            bundle.putString("over", mSiteNoticeAdapter.getItem(position).getOver());
            bundle.putString("flow", mSiteNoticeAdapter.getItem(position).getFlow());
            bundle.putString("desc", mSiteNoticeAdapter.getItem(position).getDesc());

            Fragment viewDetailFragment = new SiteNoticeDetailViewFragment();
            viewDetailFragment.setArguments(bundle);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_fragment_layout, viewDetailFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        });

        editNoticeDT = view.findViewById(R.id.editNoticeDT);
        editNoticeDT.setOnClickListener(v -> {
            DatePickerDialog dpd = new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
                // DatePicker months are zero-based, hence month+1; month 0 with day 5 becomes
                // "01-05" in the field and "0105" at the end of mNoticeDT.
                editNoticeDT.setText(String.format(Locale.KOREA,"%04d-%02d-%02d",year,month+1, dayOfMonth));
                mNoticeDT = String.format(Locale.KOREA, "%04d%02d%02d", year, month + 1, dayOfMonth);
                doSearch();
            }, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        });

        btnCsvDownload = view.findViewById(R.id.imgCsvDownload);
        // Builds the CSV link from the company ID, office code and selected date; the query string
        // is joined by plain concatenation, so only the encoded values keep it well formed.
        btnCsvDownload.setOnClickListener(v -> {
            String company = null;
            try {
                // Each query value is URL-encoded, Base64-encoded on one line (NO_WRAP) and then
                // URL-encoded again, so '+', '/' and '=' survive in the link. UTF-8 is always
                // supported, so the catch is not reached in practice.
                company = URLEncoder.encode(userInfo.getCompanyID(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // getBytes() uses the default charset, but the value is already URL-encoded ASCII at
            // this point.
            String qryCompany = Uri.encode(Base64.encodeToString(company.getBytes(), Base64.NO_WRAP));

            String office = null;
            try {
                office = URLEncoder.encode(userInfo.getOfficeCode(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String qryOffice = Uri.encode(Base64.encodeToString(office.getBytes(), Base64.NO_WRAP));

            String date = null;
            try {
                // Runs mNoticeDT through ObjectUtils.getDateFormat before applying the same
                // two-step encoding as the other values.
                date = URLEncoder.encode(ObjectUtils.getDateFormat(mNoticeDT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String selDate = Uri.encode(Base64.encodeToString(date.getBytes(), Base64.NO_WRAP));

            // The server base and path both come from string resources; the three encoded values
            // follow as companyID, officeCode and workDT.
            String url = getResources().getString(R.string.apiServerURL) +
                    getResources().getString(R.string.officeNoticeURL) +
                    "?companyID=" + qryCompany +
                    "&officeCode=" + qryOffice +
                    "&workDT=" + selDate;

            // Wraps the EditText in a LinearLayout so the dialog_margine margins apply inside the
            // dialog; select-all on focus makes the whole link easy to pick.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            int marginX = getResources().getDimensionPixelSize(R.dimen.dialog_margine);
            params.leftMargin = marginX;
            params.rightMargin = marginX;

            EditText editText = new EditText(getActivity());
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextSize(15);
            editText.setGravity(Gravity.CENTER);
            editText.setLayoutParams(params);
            editText.setSelectAllOnFocus(true);
            editText.setText(url);
            linearLayout.addView(editText);

            // The positive button copies the field's current text, so any edit the user made to
            // the link is what reaches the clipboard; the negative button only cancels.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.sitenotice_str2))
                    .setView(linearLayout)
                    .setPositiveButton(getString(R.string.sitenotice_str3), (dialogInterface, i) -> {
                        setClipboard(context, editText.getText().toString());
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(getString(R.string.sitenotice_str4), (dialogInterface, i) -> dialogInterface.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        // The first search date is today; the display form keeps the dashes and mNoticeDT drops
        // them, turning yyyy-MM-dd into yyyyMMdd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA) ;
        Date d = new Date(System.currentTimeMillis());

        editNoticeDT.setText(sdf.format(d));
        mNoticeDT = sdf.format(d).replace("-","");

        // Searches at once, so opening this screen, or returning to it from the detail view, shows
        // today's notices.
        doSearch();
        return view;
    }

    /**
     * Fetches the notice list for the arguments given by doSearch and, on the main thread,
     * rebuilds the adapter rows from the response maps.
     */
    public class SiteNoticeListTask extends ThreadTask<String, Boolean> {
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute on the main
         * thread, after the handler message.
         */
        private apiSiteNoticeList mSiteNoticeList; // this task's own request

        @Override
        protected void onPreExecute() {

        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... args) {
            mSiteNoticeList = new apiSiteNoticeList(context, args);
            return mSiteNoticeList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips all UI work if the fragment was removed while the request ran.
            if (!isAdded()) return;
            if (result) {
                // The adapter is cleared before the result code is checked, so a "NOK" response
                // also leaves an empty list.
                mSiteNoticeAdapter.clearItem();
                mSiteNoticeList.parserJSON();

                if(mSiteNoticeList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> mVoList = mSiteNoticeList.getListItem();
                    // Every key is read through requireNonNull, so a row missing any of them
                    // throws NullPointerException and ends the loop. Each row's notice date is the
                    // searched date, not a value from the response.
                    for (int i = 0; i < mVoList.size(); i++){
                        //ID, NOTICEDT, SITEID, SITENAME, POWER, OVER, FLOW, DESCRIPTION
                        String noticeID = Objects.requireNonNull(mVoList.get(i).get("idSWG_SITE_NOTICE")).toString();//ID
                        String noticeDT = mNoticeDT;//NoticeDT
                        String siteID = Objects.requireNonNull(mVoList.get(i).get("idSWG_SITEMST")).toString();//SiteID
                        String siteName = String.valueOf(Objects.requireNonNull(mVoList.get(i).get("ST_SITE_NM")));//SiteName
                        String tone = String.valueOf(Objects.requireNonNull(mVoList.get(i).get("ST_TONE")));
                        Object method = Objects.requireNonNull(mVoList.get(i).get("ST_METHOD"));
                        // Adds tone and method to the display name; site "A" with tone 3 and
                        // method "B" becomes "A(3/B)", and the detail screen shows this combined
                        // name.
                        siteName += "(" + tone + "/" + method + ")";
                        String power = Objects.requireNonNull(mVoList.get(i).get("ELECTRIC_POWER")).toString();//Power
                        String over = Objects.requireNonNull(mVoList.get(i).get("DISCHARGE_WATER")).toString();//over
                        String flow = Objects.requireNonNull(mVoList.get(i).get("FLOW_RATE")).toString();//Flow
                        String desc = Objects.requireNonNull(mVoList.get(i).get("SITE_DESC")).toString();//Desc
                        mSiteNoticeAdapter.addItem(noticeID, noticeDT, siteID, siteName, power, over, flow, desc);
                    }

                    Toast.makeText(context, mSiteNoticeList.getResultReason(), Toast.LENGTH_LONG).show();
                } else if(mSiteNoticeList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mSiteNoticeList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // A failed request shows the not-found message; the list stays empty from the
                // clear in doSearch.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }
            // Set on every completion, including failure, so the ListView always shows the
            // adapter's current contents.
            mListView.setAdapter(mSiteNoticeAdapter);
        }
    }

    /**
     * Same helper as in SiteNoticeDetailViewFragment. execute stores the arguments, calls
     * onPreExecute on the caller's thread and runs doInBackground on a new thread. An empty
     * message to a main-looper Handler then hands the stored result to onPostExecute. Fields hold
     * one call's arguments and result, so each task object serves one execute.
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
            // Bound to the main looper, so onPostExecute always runs on the UI thread.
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
            // mResult is assigned before the message is sent, so handleMessage sees the finished
            // value.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

    /**
     * Creates the adapter on the first search and empties it on each one. It passes the company
     * ID, office code and mNoticeDT to SiteNoticeListTask in that order; a date change in the
     * picker calls this again with the new mNoticeDT.
     */
    private void doSearch() {
        if(ObjectUtils.isEmpty(mSiteNoticeAdapter)){
            mSiteNoticeAdapter = new SiteNoticeAdapter();
        }
        mSiteNoticeAdapter.clearItem();
        new SiteNoticeListTask().execute(userInfo.getCompanyID(), userInfo.getOfficeCode(), mNoticeDT);
    }

    /**
     * Below HONEYCOMB it uses the text-package ClipboardManager and sets plain text; from
     * HONEYCOMB on it sets a plain-text ClipData labelled "Copied Text" as the primary clip.
     */
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
