/*
 * Looks up the user registered for a device id and exposes that user's account, company, office,
 * permission and device settings. httpRequest POSTs the id as udid and stores the raw reply.
 * parserJSON copies sixteen string values from the JSON object into fields, and the getters read
 * them afterwards. The result code and reason start as NOK and a default failure message and are
 * replaced by the server's values once parsing reaches them.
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

public class apiWeek52_GetUserInfoByUDID {

    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    /**
     * Taken from params[0] and sent as the form field udid.
     */
    private final String udid;

    /**
     * Each of these stays null until parserJSON reads its key, so a getter called before that
     * returns null.
     */
    private String mUserID;
    private String mUserPasswd;
    private String mUserName;
    private String mUserHP;
    private String mCompanyName;
    private String mCompanyID;
    private String mOfficeName;
    private String mOfficeCode;
    private String mAuthGu;
    private String mScheduleGu;
    private String mDeviceType;
    private String mIsPushToken;
    private String mDeviceAuthToken;
    /**
     * Filled from the reply key PrivateGu.
     */
    private String mPrivateGubun;

    /**
     * params[0] is required; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_GetUserInfoByUDID(Context context, String... params) {
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        udid = params[0];
    }

    public Boolean httpRequest() {
        try {
            HttpClient httpClient;
            HttpPost httpPost;
            // The URL is the base server resource followed by this API's path resource.
            String url = context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_GetUserInfoByUDID);
            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("udid", udid));    // 디바이스 아이디
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 reply is read; otherwise the body stays empty and parserJSON fails on it.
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

        // A reply of exactly two double quotes, a JSON empty string, is treated as no data and
        // returns false.
        if (mJsonResult.equals("\"\"")) return false;
        return true;
    }

    /**
     * Keys are read one at a time in the order below. If any key is missing, JSONException stops
     * the run: fields assigned before it keep their new values, the rest keep their old ones, and
     * the method returns false. A true return means all sixteen keys were present, not that
     * ResultCode reports success. The toast here is not posted through a Handler, so call this on
     * the main thread.
     */
    public Boolean parserJSON(){
        try {
            JSONObject jObject = new JSONObject(mJsonResult);

            mResultCode = jObject.getString("ResultCode");
            mResultReason = jObject.getString("ResultReason");
            mUserID = jObject.getString("UserID");
            mUserPasswd = jObject.getString("UserPasswd");
            mUserName = jObject.getString("UserName");
            mUserHP = jObject.getString("UserHP");
            mCompanyName = jObject.getString("CompanyName");
            mCompanyID = jObject.getString("CompanyID");
            mOfficeName = jObject.getString("OfficeName");
            mOfficeCode = jObject.getString("OfficeCode");
            mAuthGu = jObject.getString("AuthGu");
            mScheduleGu = jObject.getString("ScheduleGu");
            mDeviceType = jObject.getString("DeviceType");
            mIsPushToken = jObject.getString("IsPushToken");
            mDeviceAuthToken = jObject.getString("DeviceAuthToken");
            mPrivateGubun = jObject.getString("PrivateGu");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    // ResultCode
    public String getResultCode() {
        return mResultCode;
    }

    // ResultReason
    public String getResultReason() {
        return mResultReason;
    }

    // UserID
    public String getUserID() { return mUserID; }

    // UserPasswd
    public String getUserPasswd() { return mUserPasswd; }

    // UserName
    public String getUserName() { return mUserName; }

    // UserHP
    public String getUserHP() { return mUserHP; }

    // CompanyName
    public String getCompanyName() { return mCompanyName; }

    // CompanyID
    public String getCompanyID() { return mCompanyID; }

    // OfficeName
    public String getOfficeName() { return mOfficeName; }

    // OfficeCode
    public String getOfficeCode() {
        // Holds the value of the reply key OfficeCode once parserJSON has run.
        return mOfficeCode;
    }

    // AuthGu
    public String getAuthGu() { return mAuthGu; }

    // ScheduleGu
    public String getScheduleGu() { return mScheduleGu; }

    // DeviceType
    public String getDeviceType() { return mDeviceType; }

    // IsPushToken이 "Y"인지
    public boolean getIsPushToken() {
        // The equals check is case-sensitive, so "y" or "N" give false. Before parserJSON has
        // assigned this field it is null, and this call throws NullPointerException.
        if (mIsPushToken.equals("Y")){
            return true;
        }else{
            return false;
        }
    }

    // 디바이스인증토큰값
    public String getDeviceAuthToken() {
        // Holds the reply key DeviceAuthToken and is null until parserJSON reads it.
        return mDeviceAuthToken;
    }

    // 개인정보 공개 설정 구분
    public String getPrivateGubun() {
        // Holds the reply key PrivateGu and is null until parserJSON reads it.
        return mPrivateGubun;
    }
}
