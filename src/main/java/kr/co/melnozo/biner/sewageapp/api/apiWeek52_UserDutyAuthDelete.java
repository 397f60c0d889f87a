/*
 * Sends one authorization ID as a form POST to the duty-authorization delete endpoint, then reads
 * the server's result code and reason from a JSON object reply. httpRequest runs on a background
 * thread and leaves the raw body in mJsonResult. parserJSON then runs on a thread with a Looper
 * and copies the two values out of that body.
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

public class apiWeek52_UserDutyAuthDelete {

    private final Context context;
    private final String  mAuthID;

    /**
     * Stays "NOK" unless the server reply supplies a ResultCode.
     */
    private         String  mResultCode;        //OK, NOK
    private         String  mResultReason;
    private         String  mJsonResult;

    /**
     * Only args[0], the authorization ID, is read; any further arguments are ignored.
     */
    public apiWeek52_UserDutyAuthDelete(Context context, String... args) {
        this.context   = context;

        mResultCode   = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult   = "";

        mAuthID       = args[0];
    }

    public Boolean httpRequest() {
        try {
            HttpPost       post   = new HttpPost(context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_UserDutyAuthDelete));
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("authID", mAuthID));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = new DefaultHttpClient().execute(post);
            // A non-200 status leaves the body empty but still returns true, so parserJSON reports
            // the failure.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream contentStream = response.getEntity().getContent();
                BufferedReader br =  new BufferedReader(new InputStreamReader(contentStream));
                String line;
                while ((line = br.readLine()) != null) mJsonResult += line;
            }
        } catch (ClientProtocolException e) {
            // Posted to the main looper because this runs off the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Rejects only a body that is exactly a JSON empty string.
        if (mJsonResult.equals("\"\"")) return false;
        else                            return true;
    }

    public Boolean parserJSON() {
        try {
            JSONObject root = new JSONObject(mJsonResult);
            // Both keys are required; if the second is missing, the code is already updated while
            // the reason stays at its default.
            mResultCode   = root.getString("ResultCode");
            mResultReason = root.getString("ResultReason");
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // A true return only confirms parsing; callers still check getResultCode.
        return true;
    }

    public String getResultCode() {
        return  mResultCode;
    }
    public String getResultReason() { return mResultReason; }
}
