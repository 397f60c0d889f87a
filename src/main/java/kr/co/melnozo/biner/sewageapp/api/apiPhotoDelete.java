/*
 * Asks the server to delete one photo record and reads back the server's result code and reason. A
 * caller builds it with the photo ID and calls httpRequest, which POSTs photoInfoID and stores the
 * raw reply. The caller then calls parserJSON, which reads that reply as a single JSON object.
 * getResultCode and getResultReason return "NOK" and the preset reason until parserJSON succeeds.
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

public class apiPhotoDelete {

    private final Context context;
    private final String mPhotoInfoID;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    /**
     * Only args[0] is read, as the photo ID; an empty args array throws
     * ArrayIndexOutOfBoundsException. The NOK default stands if parsing is skipped or fails.
     */
    public apiPhotoDelete(Context context, String... args) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.mPhotoInfoID = args[0];
    }

    /**
     * Returns false on a protocol or I/O error, or when the body is exactly two quote characters,
     * and true otherwise. A non-200 status stores no text, so parserJSON then fails.
     */
    public Boolean httpRequest() {
        try {
            HttpPost httpPost = new HttpPost(context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiPhotoDelete));

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("photoInfoID", mPhotoInfoID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // The lines are concatenated with no separator, and the text accumulates across
                // calls on one instance.
                while ((line = reader.readLine()) != null)
                    mJsonResult = mJsonResult + line;
            }
        }
        catch(ClientProtocolException e) {
            // The Handler moves the toast onto the main thread so it can be raised from a worker
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }
        catch(IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        if (mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    /**
     * Reads resultCode and resultReason, with lowercase keys, from one JSON object. Text that is
     * not an object, or a missing key, throws JSONException and returns false. If the code was
     * already read when the reason turns out missing, the code stays updated.
     */
    public Boolean parserJSON() {
        try {
            JSONObject json = new JSONObject(mJsonResult);
            mResultCode = json.getString("resultCode");
            mResultReason = json.getString("resultReason");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            // This toast is made directly, so the calling thread needs a Looper.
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
