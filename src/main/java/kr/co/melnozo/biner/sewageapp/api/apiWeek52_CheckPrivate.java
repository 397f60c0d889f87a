/*
 * Submits two form fields, empHP and privateGubun, by POST to an endpoint whose URL comes from
 * string resources, and extracts ResultCode and ResultReason from the JSON reply. httpRequest does
 * the blocking exchange and stores the raw body. parserJSON must follow it to replace the "NOK"
 * default code and the default message that the getters otherwise return.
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

public class apiWeek52_CheckPrivate {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    private final String mEmpHP;
    private final String mPrivateGubun;


    /**
     * Expects params[0] for empHP and params[1] for privateGubun. The existing comment labels the
     * first a user ID, but it is sent under the name empHP.
     */
    public apiWeek52_CheckPrivate(Context context, String... params){
        this.context = context;
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";

        this.mEmpHP  = params[0];  // 사용자 ID
        this.mPrivateGubun  = params[1];  //개인정형/비정형 근로자 구분
    }


    public Boolean httpRequest() {
        HttpResponse response;

        try {
            //This is the URI where you will be sending the data.
            HttpPost httpPost;
            httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL)
                    + context.getResources().getString(R.string.apiWeek52_CheckPrivate));

            // The order of the list sets the order of the encoded pairs in the body, as
            // empHP=...&privateGubun=..., with each value percent-encoded as UTF-8.
            List listParams = new ArrayList();

            listParams.add(new BasicNameValuePair("empHP", mEmpHP));
            listParams.add(new BasicNameValuePair("privateGubun", mPrivateGubun));

            // Encodes the post data in UTF-8 charset
            httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            response = httpClient.execute(httpPost);

            // Any status other than 200 skips reading, so the buffer stays empty and the method
            // returns true.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String readline = null;
                while ((readline = reader.readLine()) != null) {
                    mJsonResult += readline;
                }
            }
        } catch (ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            // Returning false here leaves mResultCode at "NOK", so callers that skip parserJSON
            // still see a failure code.
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Matches only a body that is exactly two double-quote characters, the one reply this
        // method rejects after a 200.
        if (mJsonResult.equals("\"\"")) {
            return false;
        }
        return true;
    }


    public Boolean parserJSON(){
        try {
            // The JSONObject constructor throws on an empty or non-object buffer; this is how a
            // non-200 reply ends up as a parse failure.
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
        return  mResultCode;
    }
    public String getResultReason() {
        return  mResultReason;
    }
}
