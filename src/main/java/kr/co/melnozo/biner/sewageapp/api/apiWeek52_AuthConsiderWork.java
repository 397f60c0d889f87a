/*
 * Sends a work date, start and end times, a reason and a commute history ID to its endpoint, then
 * reports the server's result code and reason. Six constructor strings become form fields in
 * httpRequest(). The reply body lands in mJsonResult, and parserJSON() moves it into mResultCode
 * and mResultReason. The calls must run in that order: the first on a worker thread because it
 * blocks on the network, the second on a Looper thread because it may show a toast directly.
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
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_AuthConsiderWork {
    /**
     * Hold NOK and the fixed reason until a reply is parsed. A failed request leaves them
     * untouched.
     */
    private String mResultCode;
    private String mResultReason;
    /**
     * Empty until httpRequest() reads a 200 body. Only parserJSON() consumes it.
     */
    private String mJsonResult;

    private final Context context;
    private final String mEmpHP;
    private final String mWorkDate;
    private final String mStartTime;
    private final String mEndTime;
    private final String mAuthReqReason;
    private final String mIdCommuteHist;


    /**
     * Six params in order: mEmpHP, mWorkDate, mStartTime, mEndTime, mAuthReqReason,
     * mIdCommuteHist. Extra entries are ignored, and fewer throw ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_AuthConsiderWork(Context mContext, String... params) {
        context = mContext;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
        mEmpHP = params[0];
        mWorkDate = params[1];
        mStartTime = params[2];
        mEndTime = params[3];
        mAuthReqReason = params[4];
        mIdCommuteHist = params[5];
    }

    public Boolean httpRequest() {
        try {
            // Two string resources joined together. Changing either one moves the endpoint.
            HttpPost httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_AuthConsiderWork));
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("empHP", mEmpHP));
            listParams.add(new BasicNameValuePair("workDate", mWorkDate));
            listParams.add(new BasicNameValuePair("startTime", mStartTime));
            listParams.add(new BasicNameValuePair("endTime", mEndTime));
            listParams.add(new BasicNameValuePair("authReqReason", mAuthReqReason));
            listParams.add(new BasicNameValuePair("idCommuteHist", mIdCommuteHist));

            // UTF-8 form encoding keeps non-ASCII text, such as the reason, intact.
            httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpPost);

            // A status other than 200 is not treated as an error here. The read is skipped, and
            // the empty body fails later in parserJSON().
            if (response.getStatusLine().getStatusCode() == 200) {
                String line;
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Line breaks are lost in the join. JSON needs none between tokens, and raw
                // newlines cannot appear inside JSON strings, so parsing still works.
                while ((line = bufferedReader.readLine()) != null) {
                    mJsonResult = mJsonResult + line;
                }
            }
        } catch (ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A body of exactly two double quotes is the only reply this method rejects after a
        // successful exchange.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }

        return true;
    }

    public Boolean parserJSON() {
        JSONObject jsonObject = null;
        try {
            // Throws for an empty body or one that is not an object, so a skipped non-200 read
            // ends in the catch below.
            jsonObject = new JSONObject(mJsonResult);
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
