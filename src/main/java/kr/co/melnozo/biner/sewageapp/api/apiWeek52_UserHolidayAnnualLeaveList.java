/*
 * Fetches one employee's annual leave summary for a company and year, plus a per-month list of
 * leave counts. httpRequest POSTs the three request values and buffers the raw body in
 * mJsonResult. parserJSON then copies ten summary fields from one JSON object and, when ROW_CNT is
 * not "0", rebuilds mListItem from the DATA array. Until parserJSON succeeds, the summary getters
 * return null and the result code stays NOK with its default message.
 */
package kr.co.melnozo.biner.sewageapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserHolidayAnnualLeaveList {
    // Net
    private String mJsonResult;

    // 수신변수
    private String mResultCode;             // 결과코드 OK/NOK
    private String mResultReason;           // 결과메시지
    /**
     * Holds one map per month, with an Integer IDX and string TM_YYMM and ANNUAL_CNT values.
     * getListItem returns this same object, so later parses change what callers hold.
     */
    private List<Map<String, Object>> mListItem;
    private final Context mContext;

    /**
     * Summary values are kept as the text the server sent; nothing here converts or checks them as
     * numbers or dates.
     */
    private String mEmpJoinDT;
    private String mWorkDay;
    private String mWorkYear;
    private String mAnnualOverYear;
    private String mAnnualUnderYear;
    private String mAdjustDay;
    private String mTotalAnnualCnt;
    private String mAvailAnnualCnt;
    private String mUsedAnnualCnt;
    /**
     * Only compared with "0" to decide whether DATA is read; the list length comes from the DATA
     * array itself.
     */
    private String mRowCnt;

    //Request : 항목
    private final String mCompanyID;
    private final String mEmpID;
    private final String mYear;

    /**
     * paramValues must hold at least three values in this order: company ID, year, employee ID.
     */
    public apiWeek52_UserHolidayAnnualLeaveList( Context context, String... paramValues ) {
        // The constructor takes the year before the employee ID, and the form below sends the
        // three values in that same order.
        this.mContext = context;
        //Request 항목
        this.mCompanyID = paramValues[0];
        this.mYear = paramValues[1];
        this.mEmpID = paramValues[2];

        mListItem = new ArrayList<Map<String, Object>>(); // 연차 List
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Returns false on a transport exception or a body of exactly "", and true otherwise. A
     * non-200 status reads nothing and leaves the empty buffer for parserJSON to fail on.
     */
    public Boolean httpRequest() {

        try {
            // The endpoint is the base server string resource joined directly with this API's path
            // resource.
            String apiServerURL = this.mContext.getResources().getString(R.string.apiServerURL);
            String apiWeek52_UserHolidayAnnualLeaveList = this.mContext.getResources().getString(R.string.apiWeek52_UserHolidayAnnualLeaveList);

            String apiURL = apiServerURL + apiWeek52_UserHolidayAnnualLeaveList;
            HttpPost httpPost = new HttpPost(apiURL);

            List<NameValuePair> httpParams = new ArrayList<>();
            httpParams.add(new BasicNameValuePair("companyID", mCompanyID));
            httpParams.add(new BasicNameValuePair("year", mYear));
            httpParams.add(new BasicNameValuePair("empID", this.mEmpID));
            httpPost.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                // Lines are concatenated without their line breaks and decoded with the platform
                // default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException clientProtocolException) {
            // Posted to the main looper so the Toast can show when this runs on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException ioException) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }
        if (mJsonResult.equals("\"\"")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * All ten summary keys are required and are read before the list is cleared. A missing key
     * returns false and leaves the previous list intact, while summary fields read before it are
     * already replaced.
     */
    public Boolean parserJSON() {
        try {

            JSONObject jsonObject = new JSONObject(mJsonResult);
            mEmpJoinDT = jsonObject.getString("EMP_JOINDT");
            mWorkDay = jsonObject.getString("WORK_DAY");
            mWorkYear = jsonObject.getString("WORK_YEAR");
            mAnnualOverYear = jsonObject.getString("ANNUAL_OVER_YEAR");
            mAnnualUnderYear = jsonObject.getString("ANNUAL_UNDER_YEAR");
            mAdjustDay = jsonObject.getString("ADJUST_DAY");
            mTotalAnnualCnt = jsonObject.getString("TOT_ANNUAL_CNT");
            mAvailAnnualCnt = jsonObject.getString("AVAIL_ANNUAL_CNT");
            mUsedAnnualCnt = jsonObject.getString("USE_ANNUAL_CNT");
            mRowCnt = jsonObject.getString("ROW_CNT");

            // Cleared even when ROW_CNT is "0", so a year with no rows yields an empty list rather
            // than the previous request's rows.
            mListItem.clear();               // List 초기화
            // For example, ROW_CNT "0" skips DATA entirely. Any other text, such as "12", requires
            // a DATA key, and the items follow the array length whatever the count says.
            if (!mRowCnt.equals("0")) {
                // getString yields the array's JSON text, which is parsed again into a JSONArray.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("DATA"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObject = jsonArray.getJSONObject(i);
                    Map<String, Object> item = new HashMap<>();
                    // IDX is TM_YYMM (yyyyMM) as an integer, for example "202403" gives 202403.
                    // It is stored as an Integer while the other values are strings. A
                    // TM_YYMM that is not a plain integer throws NumberFormatException, which the
                    // JSONException catch does not handle.
                    item.put("IDX", Integer.parseInt(dataObject.getString("TM_YYMM")));
                    // The month is also kept as its original string beside the numeric IDX.
                    item.put("TM_YYMM", dataObject.getString("TM_YYMM"));
                    item.put("ANNUAL_CNT", dataObject.getString("ANNUAL_CNT"));
                    mListItem.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        // OK is set locally; no result code is read from this response.
        mResultCode = "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultReason() {
        return mResultReason;
    }

    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }

    /**
     * Each summary getter returns null until parserJSON has read its key.
     */
    public String getEmpJoinDT(){return mEmpJoinDT; }
    public String getWorkDay(){return mWorkDay;    }
    public String getWorkYear(){return mWorkYear; }
    public String getAnnualOverYear(){return mAnnualOverYear;}
    public String getAnnualUnderYear(){return mAnnualUnderYear; }
    public String getAdjustDay(){return mAdjustDay;  }
    public String getTotalAnnualCnt(){return mTotalAnnualCnt; }
    public String getAvailAnnualCnt(){return mAvailAnnualCnt;  }
    public String getUsedAnnualCnt(){return  mUsedAnnualCnt ;   }
    public String getRowCnt(){return mRowCnt ;  }
}
