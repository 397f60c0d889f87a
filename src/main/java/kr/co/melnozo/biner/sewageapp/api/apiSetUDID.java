/*
 * Registers a device token for a phone number with the server. httpRequest posts phoneNum, token
 * and gubun and keeps the raw reply, and parserJSON reads ResultCode and ResultReason from it as a
 * JSON object. Call httpRequest off the main thread, as it blocks on the network. Call parserJSON
 * only after httpRequest returns true, and on a Looper thread, since it shows a toast directly.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class apiSetUDID {
    private final String mPhoneNum;
    private final String mToken;
    private final String mGubun;

    private String mJsonResult;
    private final Context context;
    private String mResultCode;
    private String mResultReason;

    /**
     * params needs at least three values, in the order phone number, token, gubun; fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiSetUDID(Context c, String... params) {
        context = c;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        mPhoneNum = params[0];
        mToken = params[1];
        mGubun = params[2];
    }

    public Boolean httpRequest() {
        try {
            HttpPost httppost = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiSetUDID));
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("phoneNum",mPhoneNum));
            nameValuePairs.add(new BasicNameValuePair("token",mToken));
            nameValuePairs.add(new BasicNameValuePair("gubun",mGubun));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            // Any status other than 200 skips the read, leaving mJsonResult empty on a first call
            // while httpRequest still returns true.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result;
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

                // Line breaks are dropped, and a repeat call appends to the body kept from the
                // previous one.
                while ((result = reader.readLine()) != null) {
                    mJsonResult += result;
                }
            }

        } catch (ClientProtocolException e) {
            // Posted through the main Looper because this method may run on a thread without one,
            // and Toast.makeText needs a Looper thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,"httpRequest::ClientProtocolException error",Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,"httpRequest::IOException error",Toast.LENGTH_LONG).show());
            return false;
        }
        // The check is exact: only the two-quote body, a JSON empty string, gives false.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    public Boolean parserJSON() {
        try {
            JSONObject jsonRoot = new JSONObject(mJsonResult);

            // If ResultReason is missing, ResultCode has already been replaced while the reason
            // keeps its earlier value, and false is returned.
            mResultCode = jsonRoot.getString("ResultCode");
            mResultReason = jsonRoot.getString("ResultReason");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context,"응답결과 파싱오류",Toast.LENGTH_LONG).show();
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
