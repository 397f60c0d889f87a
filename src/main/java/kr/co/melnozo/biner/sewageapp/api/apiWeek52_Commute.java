/*
 * Reports a commute event to the server as a UTF-8 form POST and reduces the JSON reply to a
 * result code and reason. The nine constructor values cover empHP, a duty type, the verification
 * method and result, a site ID, latitude, longitude, date and time. httpRequest performs the
 * blocking exchange and fills the body buffer, and parserJSON must follow it. Until parsing
 * succeeds, the getters return the "NOK" default code and the default message.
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

public class apiWeek52_Commute {
    private Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    //Json 메시지 만들기 위한 파라미터
    private String mEmpHP;
    private String mDutyGubun;          // 출퇴근 구분
    private String mWorkType;           // 출퇴근 인증방법
    private String mWorkState;          // 출퇴근 인증결과
    private String mWorkSite;           // 출퇴근 성공 커뮤트 사이트 ID
    private String mWorkLatitude;       // 출퇴근위치 위도
    private String mWorkLongitude;      // 출퇴근위치 경도
    private String mWorkDate; // 업무날짜
    private String mWorkTime; // 출퇴근 시간


    /**
     * params must hold at least nine values in exactly the order read below. Each is sent
     * unchanged, so latitude and longitude travel as the caller formatted them.
     */
    public apiWeek52_Commute(Context context, String... params){
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
        this.mEmpHP = params[0];
        this.mDutyGubun = params[1];          // 출퇴근 구분
        this.mWorkType = params[2];           // 출퇴근 인증방법
        this.mWorkState = params[3];           // 출퇴근 인증결과
        this.mWorkSite = params[4];              // 출퇴근 성공 커뮤트 사이트 ID
        this.mWorkLatitude = params[5];       // 출퇴근위치 위도
        this.mWorkLongitude = params[6];      // 출퇴근위치 경도
        this.mWorkDate = params[7];// 업무날짜
        this.mWorkTime = params[8];// 출퇴근 시간
    }


    public Boolean httpRequest() {
        HttpResponse response;

        try {
            //This is the URI where you will be sending the data.
            HttpPost httpPost;
            httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL)
                    + context.getResources().getString(R.string.apiWeek52_Commute));

            List listParams = new ArrayList();

            // These pair names are what the server receives; they match the field names without
            // the m prefix.
            listParams.add(new BasicNameValuePair("empHP", mEmpHP));
            listParams.add(new BasicNameValuePair("dutyGubun", mDutyGubun));
            listParams.add(new BasicNameValuePair("workType", mWorkType));
            listParams.add(new BasicNameValuePair("workState", mWorkState));
            listParams.add(new BasicNameValuePair("workSite", mWorkSite));
            listParams.add(new BasicNameValuePair("workLatitude", mWorkLatitude));
            listParams.add(new BasicNameValuePair("workLongitude", mWorkLongitude));
            listParams.add(new BasicNameValuePair("workDate", mWorkDate));
            listParams.add(new BasicNameValuePair("workTime", mWorkTime));

            // Writes the whole parameter list, including the location values, to standard output
            // before sending.
            System.out.println("listParams =====> " + listParams);

            // Encodes the post data in UTF-8 charset
            httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            response = httpClient.execute(httpPost);

            // Only status 200 fills the buffer. Otherwise it stays empty, the method returns true
            // and parserJSON later fails.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String readline = null;
                while ((readline = reader.readLine()) != null) {
                    mJsonResult += readline;
                }
            }
        } catch (ClientProtocolException e) {
            // Either exception returns false with the result fields untouched, so getResultCode
            // still yields "NOK" if called.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Rejects only a body consisting of exactly two double-quote characters.
        if (mJsonResult.equals("\"\"")) {
            return false;
        }
        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }


    public Boolean parserJSON(){
        try {
            // Fails with JSONException on an empty buffer or a reply missing either key. A missing
            // ResultReason leaves ResultCode already overwritten.
            JSONObject jsonObject = new JSONObject(mJsonResult);
            mResultCode = jsonObject.getString("ResultCode");
            mResultReason = jsonObject.getString("ResultReason");
        } catch (JSONException e) {
            e.printStackTrace();
            // Shown directly rather than posted, so this call needs a thread with a Looper,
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
}
