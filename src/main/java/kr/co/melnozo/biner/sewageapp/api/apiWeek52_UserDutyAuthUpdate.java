/*
 * Sends one duty authorization update (auth ID, work date, holiday code and requested auth state)
 * to the API server and reads back the server's own result code and message. httpRequest POSTs the
 * form and buffers the raw body in mJsonResult. parserJSON must run afterwards to copy ResultCode
 * and ResultReason from that buffer into the fields the getters return. Until then the getters
 * report NOK with the default failure message.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserDutyAuthUpdate {
    // Getter Field //
    private final Context context;
    private String mResultCode;             // 결과코드 OK/NOK
    private String mResultReason;           // 결과메시지

    // Net JAVA 변수
    private String mJsonResult;
    //parameter field //
    private final String mAuthID;
    private final String mHolidayCode;
    private final String mAuthReq;
    private final String mWorkDT;



    /**
     * paramValues must hold at least four values in this order: auth ID, work date, holiday code,
     * requested auth state.
     */
    public apiWeek52_UserDutyAuthUpdate(Context context, String... paramValues)
    {
        // These defaults hold until parserJSON overwrites them with the server's values.
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult = "";

        // The second value is the work date, sent below as tmDate, so callers must pass the date
        // before the holiday code.
        mAuthID = paramValues[0];
        mWorkDT = paramValues[1];
        mHolidayCode = paramValues[2];
        mAuthReq = paramValues[3];

    }

    /**
     * Follows the same flow as the list requests. A transport exception or a body of exactly ""
     * returns false. Any other outcome, a non-200 status included, returns true with whatever body
     * was read.
     */
    public Boolean httpRequest() {

        try {
            String apiServerURL = this.context.getResources().getString(R.string.apiServerURL);
            String apiWeek52_UserDutyAuthUpdate = this.context.getResources().getString(R.string.apiWeek52_UserDutyAuthUpdate);
            String apiURL = apiServerURL + apiWeek52_UserDutyAuthUpdate;
            HttpPost httpPost = new HttpPost(apiURL);

            List<NameValuePair> httpParams = new ArrayList<>();
            httpParams.add(new BasicNameValuePair("authID", this.mAuthID));             //신청ID
            // The work date goes out under the field name tmDate, not workDT.
            httpParams.add(new BasicNameValuePair("tmDate", this.mWorkDT));              //날짜
            httpParams.add(new BasicNameValuePair("holidayCode", this.mHolidayCode));    //근무
            httpParams.add(new BasicNameValuePair("authReq", this.mAuthReq));            //인증상태 요청
            httpPost.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException clientProtocolException) {
            // Posted to the main looper so the Toast can be shown when this runs on a worker
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException ioException) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        if (mJsonResult.equals("\"\"")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike the list requests, the result code and message here come from the server response
     * rather than being set to OK locally.
     */
    public Boolean parserJSON() {
        try {
            JSONObject jsonObject = new JSONObject(mJsonResult);
            // ResultCode is stored before ResultReason is read. A response missing only
            // ResultReason therefore returns false, yet leaves the server's code in mResultCode
            // beside the default failure message.
            mResultCode = jsonObject.getString("ResultCode");
            mResultReason = jsonObject.getString("ResultReason");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        // True only means the body parsed and held both keys; callers still have to check
        // getResultCode for the server's verdict.
        return true;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultReason() {
        return mResultReason;
    }

}
