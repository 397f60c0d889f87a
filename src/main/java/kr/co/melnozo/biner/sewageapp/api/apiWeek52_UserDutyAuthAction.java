/*
 * Sends five identifiers as a form POST to the duty-authorization action endpoint, then reads back
 * a JSON object carrying the server's own result code and reason. Callers use httpRequest on a
 * background thread, then parserJSON, then the two getters. Here the result code comes from the
 * server reply, not from a local success value.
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
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserDutyAuthAction {

    private final Context context;
    private final String  mCompanyID;
    private final String  mAuthID;
    private final String  mAuthType;
    private final String  mSWGID;
    private final String  mAuthFlag;

    /**
     * Starts as "NOK" and is replaced by the server's ResultCode once parserJSON reads it.
     */
    private         String  mResultCode;        //OK, NOK
    private         String  mResultReason;
    private         String  mJsonResult;

    /**
     * args order is company ID, auth ID, auth type, SWG ID, then the flag; at least five entries
     * are needed.
     */
    public apiWeek52_UserDutyAuthAction(Context context, String... args) {
        this.context   = context;

        mResultCode   = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult   = "";

        mCompanyID    = args[0];
        mAuthID       = args[1];
        mAuthType     = args[2];
        mSWGID        = args[3];
        mAuthFlag     = args[4];
    }

    public Boolean httpRequest() {
        try {
            // The URL is the base-URL resource joined with this action's path resource.
            HttpPost post = new HttpPost(context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_UserDutyAuthAction));
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("companyID",   mCompanyID));
            params.add(new BasicNameValuePair("authID",      mAuthID));
            params.add(new BasicNameValuePair("authType",    mAuthType));
            params.add(new BasicNameValuePair("swgID",       mSWGID));
            params.add(new BasicNameValuePair("authFlag",    mAuthFlag));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = new DefaultHttpClient().execute(post);
            // With a status other than 200 the body stays empty, and the method returns true; the
            // later JSONObject parse then fails.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream contentStream = response.getEntity().getContent();
                BufferedReader br =  new BufferedReader(new InputStreamReader(contentStream));
                String line;
                while ((line = br.readLine()) != null) mJsonResult += line;
            }
        } catch (ClientProtocolException e) {
            // Posted to the main looper because the caller is a background thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A body of exactly "" in JSON form counts as failure.
        if (mJsonResult.equals("\"\"")) return false;
        else                            return true;
    }

    public Boolean parserJSON() {
        try {
            // Expects a JSON object, not an array.
            JSONObject root = new JSONObject(mJsonResult);
            mResultCode   = root.getString("ResultCode");
            // If ResultCode is present but ResultReason is missing, the code is already
            // overwritten while the reason keeps its default, and the method returns false.
            mResultReason = root.getString("ResultReason");
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // true only means the reply parsed; the server's verdict is in getResultCode.
        return true;
    }

    public String getResultCode()   { return  mResultCode;    }
    public String getResultReason() { return mResultReason; }
}
