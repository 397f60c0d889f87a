/*
 * Posts one site notice record, nine form fields, to the server and reads back a JSON object whose
 * ResultCode and ResultReason become the getters' values. A caller builds it with the nine strings
 * in field order and calls httpRequest off the main thread, because it blocks on the network. Only
 * if that returns true does the caller go on to parserJSON, on a thread with a Looper, since
 * parserJSON shows its error toast directly. httpRequest fills mJsonResult and parserJSON reads
 * it. Until parserJSON succeeds, the getters return the constructor's NOK code and default reason.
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

public class apiRegSiteNotice {
    private final String noticeID;
    private final String companyID;
    private final String empID;
    private final String siteID;
    private final String noticeDT;
    private final String electricPower;
    private final String dischargeWater;
    private final String flowRate;
    private final String siteDesc;

    private String mJsonResult;
    private final Context context;
    private String mResultCode;
    private String mResultReason;

    /**
     * params must hold at least nine values, in the order noticeID, companyID, empID, siteID,
     * noticeDT, electricPower, dischargeWater, flowRate, siteDesc; fewer throws
     * ArrayIndexOutOfBoundsException. NOK and the default reason stand until parserJSON overwrites
     * them.
     */
    public apiRegSiteNotice(Context c, String... params) {
        context = c;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        noticeID = params[0];
        companyID = params[1];
        empID = params[2];
        siteID = params[3];
        noticeDT = params[4];
        electricPower = params[5];
        dischargeWater = params[6];
        flowRate = params[7];
        siteDesc = params[8];
    }

    public Boolean httpRequest() {
        try {
            HttpPost httppost = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiRegSiteNotice));
            // These form field names are what the server reads; noticeID goes out under
            // siteNoticeID rather than its own name.
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("siteNoticeID",noticeID));
            nameValuePairs.add(new BasicNameValuePair("companyID",companyID));
            nameValuePairs.add(new BasicNameValuePair("empID",empID));
            nameValuePairs.add(new BasicNameValuePair("siteID",siteID));
            nameValuePairs.add(new BasicNameValuePair("noticeDT",noticeDT));
            nameValuePairs.add(new BasicNameValuePair("electricPower",electricPower));
            nameValuePairs.add(new BasicNameValuePair("dischargeWater",dischargeWater));
            nameValuePairs.add(new BasicNameValuePair("flowRate",flowRate));
            nameValuePairs.add(new BasicNameValuePair("siteDesc",siteDesc));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);

            // Only a 200 reply is read. Any other status leaves mJsonResult as it was (empty on a
            // first call) and the method still returns true, so parserJSON then fails on the empty
            // text.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result;
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

                // readLine drops line breaks, so a multi-line body is joined with no separator.
                // Because the text is appended, calling httpRequest again on the same object adds
                // to the earlier body.
                while ((result = reader.readLine()) != null) {
                    mJsonResult += result;
                }
            }

        } catch (ClientProtocolException e) {
            // Toast.makeText needs a thread with a Looper, so the error toast is shown on the main one.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,"httpRequest::ClientProtocolException error",Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,"httpRequest::IOException error",Toast.LENGTH_LONG).show());
            return false;
        }

        // A body of exactly two quote characters, a JSON empty string, counts as no result.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }
        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    public Boolean parserJSON() {
        try {
            JSONObject jsonRoot = new JSONObject(mJsonResult);

            // ResultCode is stored before ResultReason is read. A reply lacking only ResultReason
            // therefore leaves the new code beside the old default reason and returns false.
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
