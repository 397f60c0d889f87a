/*
 * Posts a company ID, user ID, date and time as a UTF-8 form to a server endpoint and reads back a
 * JSON reply carrying ResultCode and ResultReason. Callers construct it with the four values and
 * then call httpRequest, which does blocking network I/O and fills mJsonResult. When that returns
 * true they call parserJSON and read the outcome through the two getters. The result fields start
 * as "NOK" and a default message, so the getters report failure unless parsing succeeded.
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

public class apiWeek52_CheckCommuteTime {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    /**
     * Collects the raw response body. httpRequest only appends to it and nothing clears it, so an
     * instance serves one request; a second call would concatenate two bodies into unparseable
     * text.
     */
    private String mJsonResult;

    private final String mCompanyID;                   // 직장 ID
    private final String mUserID;                 // 사용자 ID
    private final String mCurrDate;                    // 현재날짜
    private final String mCurrTime;                    // 현재시간

    /**
     * params must hold at least four values, in the order company ID, user ID, date, time; fewer
     * throws ArrayIndexOutOfBoundsException here.
     */
    public apiWeek52_CheckCommuteTime(Context context, String... params) {
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        this.mCompanyID = params[0];                   // 직장 ID
        this.mUserID = params[1];                 // 사용자 ID
        this.mCurrDate = params[2];                    // 현재날짜
        this.mCurrTime = params[3];                    // 현재시간
    }


    public Boolean httpRequest() {
        HttpResponse response;

        try {
            //This is the URI where you will be sending the data.
            HttpPost httpPost;
            // The URL is the server base string resource with the endpoint string resource
            // appended as-is, with nothing inserted between them.
            httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL)
                    + context.getResources().getString(R.string.apiWeek52_CheckCommuteTime));
            List listParams = new ArrayList();

            listParams.add(new BasicNameValuePair("companyID", mCompanyID));
            listParams.add(new BasicNameValuePair("userID", mUserID));
            listParams.add(new BasicNameValuePair("currDate", mCurrDate));
            listParams.add(new BasicNameValuePair("currTime", mCurrTime));

            // Encodes the post data in UTF-8 charset
            httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            response = httpClient.execute(httpPost);

            // Only status 200 fills the buffer. Any other status leaves it empty and still falls
            // through to return true, so that case surfaces later as a JSONException in
            // parserJSON.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String readline = null;
                while ((readline = reader.readLine()) != null) {
                    mJsonResult += readline;
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so its catch must come first. The toast
            // is posted to the main Looper because this method may run on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        //Json 수신 내용이 비어 있으면 인터넷 및 서버 접속 문제 있음.
        if (mJsonResult.equals("\"\"")) {
            // Taken only when the whole body is exactly two double-quote characters; an empty body
            // does not match and returns true.
            return false;
        }

        return true;
    }


    /**
     * Throws JSONException for an empty buffer or non-object text. If ResultCode is found but
     * ResultReason is missing, the code is already overwritten, the reason keeps its default and
     * false is returned.
     */
    public Boolean parserJSON() {
        try {
            JSONObject jsonObject = new JSONObject(mJsonResult);

            mResultCode = jsonObject.getString("ResultCode");
            mResultReason = jsonObject.getString("ResultReason");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultReason() {
        return mResultReason;
    }
}
