/*
 * Looks up one employee by phone number and exposes the name, office code and company id the
 * server returns. httpRequest POSTs the number as userHP and stores the raw reply. parserJSON then
 * reads four values from that JSON object into fields. Unlike the other APIs there is no default
 * result code, so getResultCode returns null until parserJSON has read it.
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

public class apiWeek52_GetEMP {

    private final Context context;
    private String mResultCode;
    private String mJsonResult;
    private final String mUserHP;

    private String mEmpName;
    private String mOfficeCode;
    private String mCompanyID;

    /**
     * params[0] is the phone number; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_GetEMP(Context context, String... params) {
        this.context = context;
        mJsonResult = "";

        mUserHP = params[0];
    }

    public Boolean httpRequest() {
        try {
            HttpClient httpClient;
            HttpPost httpPost;
            String url = context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_GetEMP);
            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userHP", mUserHP));    // 사원 휴대폰번호
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 reply is skipped, which leaves an empty body that parserJSON cannot parse.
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

        // A reply of exactly two double quotes, a JSON empty string, counts as no data and returns
        // false.
        if (mJsonResult.equals("\"\"")) return false;
        return true;
    }

    /**
     * Fields are assigned in the order ResultCode, empName, officeCode, companyID. If a later key
     * is missing, the earlier fields keep their new values while the method returns false. A true
     * return means only that all four keys existed, so the caller still checks the result code's
     * value. The toast here is not posted through a Handler, so call this on the main thread.
     */
    public Boolean parserJSON() {
        try {
            JSONObject jObject = new JSONObject(mJsonResult);

            mResultCode = jObject.getString("ResultCode");
            mEmpName = jObject.getString("empName");
            mOfficeCode = jObject.getString("officeCode");
            mCompanyID = jObject.getString("companyID");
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

    /**
     * This getter and the two below return null until parserJSON assigns their fields.
     */
    public String getEmpName() {
        return mEmpName;
    }

    public String getOfficeCode() {
        return mOfficeCode;
    }

    public String getCompanyID() {
        return mCompanyID;
    }
}
