/*
 * Asks the server to delete one site notice and reads back the server's result code and reason. A
 * caller builds it with the notice ID and calls httpRequest, which POSTs the ID and stores the raw
 * reply text. The caller then calls parserJSON, which reads that text as one JSON object. Until
 * parserJSON succeeds, getResultCode and getResultReason return "NOK" and the preset reason.
 * httpRequest posts its error toasts through the main looper, but parserJSON shows its toast on
 * the calling thread, which therefore needs a Looper.
 */
package kr.co.melnozo.biner.sewageapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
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

public class apiDeleteSiteNotice {

    private final Context context;
    private final String siteNoticeID;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    /**
     * Only args[0] is read, as the notice ID, and an empty args array throws
     * ArrayIndexOutOfBoundsException. The result starts as NOK with the preset reason, so a caller
     * that skips parsing, or whose parse fails, still sees a failure.
     */
    public apiDeleteSiteNotice(Context context, String... args) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.siteNoticeID = args[0];
    }

    /**
     * Returns false on a protocol or I/O error, or when the whole body is exactly two double-quote
     * characters, and true otherwise. A non-200 status reads nothing and still returns true with
     * the text left empty, so parserJSON then returns false.
     */
    public Boolean httpRequest() {
        try {
            // The endpoint is the base URL resource with the delete path resource appended
            // directly, so any separating slash has to be in one of the two strings.
            HttpPost httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiDeleteSiteNotice));

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("siteNoticeID", siteNoticeID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // readLine strips line endings and the lines are joined with no separator. The
                // text is appended to and never reset, so a second call on one instance adds onto
                // the earlier body.
                while ((line = reader.readLine()) != null)
                    mJsonResult = mJsonResult + line;
            }
        }
        catch(ClientProtocolException e) {
            // Posting through a main-looper Handler lets the toast show even when this method runs
            // on a thread without a Looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }
        catch(IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A reply of just "" (an empty JSON string) counts as no result.
        if (mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    /**
     * Reads ResultCode and ResultReason, with capitalised keys, from a single JSON object. Text
     * that is not an object, or a missing key, throws JSONException and returns false. If the
     * first key is read and the second is missing, the code is updated and the reason is not.
     */
    public Boolean parserJSON() {
        try {
            JSONObject json = new JSONObject(mJsonResult);
            mResultCode = json.getString("ResultCode");
            mResultReason = json.getString("ResultReason");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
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
