/*
 * Asks the API server to delete one commute history record, identified by a record id, an employee
 * phone number and a work date, and reports the server's own verdict. httpRequest POSTs the three
 * values and keeps the raw reply. parserJSON then copies ResultCode and ResultReason from that
 * reply into the fields the getters return. Until parserJSON succeeds, the getters report NOK with
 * a default failure message.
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

import org.apache.http.HttpEntity;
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

public class apiWeek52_DeleteCommuteHist {

    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;


    private final String mSwgID;
    private final String mEmpHP;
    private final String mWorkDT;

    /**
     * params must hold at least three values, in the order record id, phone number, work date;
     * fewer throws ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_DeleteCommuteHist(Context context, String... params) {
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        mSwgID = params[0];
        mEmpHP = params[1];
        mWorkDT = params[2];
    }

    public Boolean httpRequest() {
        try {
            HttpClient httpClient;
            HttpPost httpPost;
            String url = context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_DeleteCommuteHist);
            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("swgID", mSwgID));    // 출퇴근이력 고유값
            nameValuePairs.add(new BasicNameValuePair("empHP", mEmpHP));    // 사원 휴대폰번호
            // The work date is sent under the form key tmDate.
            nameValuePairs.add(new BasicNameValuePair("tmDate", mWorkDT));    // 근무일시

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Non-200 replies are not read, so the method returns true with an empty body and
            // parserJSON reports the failure.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();

                BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error",
                    Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Besides the two network exceptions, a reply of exactly two double quotes is the only
        // case that returns false.
        if (mJsonResult.equals("\"\"")) return false;
        return true;
    }

    /**
     * Expects a JSON object. ResultCode is assigned before ResultReason is read, so a reply
     * lacking only ResultReason leaves the server's code paired with the default reason while this
     * method returns false. A true return means only that the reply parsed, so the caller still
     * checks getResultCode to learn whether the deletion went through.
     */
    public Boolean parserJSON() {
        try {
            JSONObject jObject = new JSONObject(mJsonResult);
            mResultCode = jObject.getString("ResultCode");
            mResultReason = jObject.getString("ResultReason");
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
