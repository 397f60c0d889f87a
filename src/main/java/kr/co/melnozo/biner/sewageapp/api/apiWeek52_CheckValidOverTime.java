/*
 * Asks the server to validate an overtime entry by posting company ID, empHP, overDT and the start
 * and end times. The JSON reply holds a result code and reason plus an overtime total and a daily
 * maximum, each as a combined string and as separate hour and minute strings. A sixth constructor
 * value is kept locally and only handed back by getIsUsedOverTime; it is never sent. Use it in
 * this order: construct, httpRequest, parserJSON when that returned true, then the getters.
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
import java.util.List;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_CheckValidOverTime {

    /**
     * These six overtime fields have no initial value, so their getters return null until
     * parserJSON reaches them.
     */
    private String mOverWorkTime;              // 입력한 연장근로 시간 [시:분] 형태
    private String mOverWorkTimeHour;          // 입력한 연장근로 시간 [시]
    private String mOverWorkTimeMin;           // 입력한 연장근로 시간 [분]
    private String mDayOfMaxOverTime;          // 하루 최대 연장근로 시간[시:분]
    private String mDayOfMaxOverTimeHour;      // 하루 최대 연장근로 시간[시]
    private String mDayOfMaxOverTimeMin;       // 하루 최대 연장근로 시간[분]

    /**
     * Stored from params[5] and returned as given; the request does not include it.
     */
    private final String isUsedOverTime;               // 주간 최대 연장근로 시간 사용 유무

    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;


    //Json 메시지 만들기 위한 파라미터
    private final String companyID;                   // 직장 ID
    private final String empHP;
    private final String overDT;
    private final String overStartTime;                   // 연장근로 시작 시간
    private final String overEndTime;                   // 연장근로 종료 시간


    /**
     * params must hold at least six values: company ID, empHP, overDT, start time, end time, then
     * the flag. Fewer throws ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_CheckValidOverTime(Context context, String... params){
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        this.companyID = params[0];         // 직장 ID
        this.empHP = params[1];
        this.overDT = params[2];
        this.overStartTime = params[3];     // 연장근로 시작 시간
        this.overEndTime = params[4];       // 연장근로 종료 시간
        this.isUsedOverTime = params[5];    // 주간 최대 연장근로 시간 체크 사용 유무
    }


    public Boolean httpRequest() {
        HttpResponse response;

        try {
            //This is the URI where you will be sending the data.
            HttpPost httpPost;
            httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL)
                    + context.getResources().getString(R.string.apiWeek52_CheckValidOverTime));

            List listParams = new ArrayList();

            listParams.add(new BasicNameValuePair("companyID", companyID));
            listParams.add(new BasicNameValuePair("empHP", empHP));
            listParams.add(new BasicNameValuePair("overDT", overDT));
            listParams.add(new BasicNameValuePair("overStartTime", overStartTime));
            listParams.add(new BasicNameValuePair("overEndTime", overEndTime));

            // Encodes the post data in UTF-8 charset
            httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            response = httpClient.execute(httpPost);

            // A non-200 status leaves mJsonResult empty and the method still returns true; the
            // empty text then fails in parserJSON.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String readline = null;
                while ((readline = reader.readLine()) != null) {
                    mJsonResult += readline;
                }
            }
        } catch (ClientProtocolException e) {
            // Both catches return false before the body check. The toast is posted to the main
            // Looper so it can appear even when the request runs on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        if (mJsonResult.equals("\"\"")) {
            return false;
        }
        // Prints the raw body to standard output, and only on the true path.
        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }


    /**
     * Must run after httpRequest returned true. Keys are read in order and getString throws on the
     * first one missing. For example, a reply lacking DayOfMaxOverTime still sets the result code,
     * the reason and the three OverWorkTime fields, while the three DayOfMaxOverTime fields stay
     * null and false is returned.
     */
    public Boolean parserJSON(){
        try {
            JSONObject jsonObject = new JSONObject(mJsonResult);

            mResultCode = jsonObject.getString("ResultCode");
            mResultReason = jsonObject.getString("ResultReason");

            mOverWorkTime = jsonObject.getString("OverWorkTime");
            mOverWorkTimeHour = jsonObject.getString("OverWorkTimeHour");
            mOverWorkTimeMin = jsonObject.getString("OverWorkTimeMin");
            mDayOfMaxOverTime = jsonObject.getString("DayOfMaxOverTime");
            mDayOfMaxOverTimeHour = jsonObject.getString("DayOfMaxOverTimeHour");
            mDayOfMaxOverTimeMin = jsonObject.getString("DayOfMaxOverTimeMin");

        } catch (JSONException e) {
            e.printStackTrace();
            // This toast is shown directly, so the method must run on a thread with a Looper,
            // normally the main thread.
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public String getResultCode() {
        return  mResultCode;
    }
    public String getResultReason() {
        return  mResultReason;
    }

    /**
     * Returned exactly as the server sent it; no conversion between the combined string and the
     * hour and minute parts happens here.
     */
    public String getOverWorkTime() {
        return  mOverWorkTime;
    }
    public String getOverWorkTimeHour() {
        return  mOverWorkTimeHour;
    }
    public String getOverWorkTimeMin() {
        return  mOverWorkTimeMin;
    }
    public String getDayOfMaxOverTime() {
        return  mDayOfMaxOverTime;
    }
    public String getDayOfMaxOverTimeHour() {
        return  mDayOfMaxOverTimeHour;
    }
    public String getDayOfMaxOverTimeMin() {
        return  mDayOfMaxOverTimeMin;
    }
    public String getIsUsedOverTime() {
        return  isUsedOverTime;
    }
}
