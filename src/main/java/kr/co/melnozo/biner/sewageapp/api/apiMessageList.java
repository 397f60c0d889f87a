/*
 * Fetches the message list for one company and employee and reshapes each entry into a map for
 * display. The caller runs httpRequest, which POSTs companyID and empID and keeps the raw reply
 * text. The caller then runs parserJSON, which reads that text as a JSON array and rebuilds the
 * list. While rebuilding, it rewrites the registration timestamp into a readable form and copies
 * the ID, title, body and confirmation flag. The result code turns OK only once every element has
 * parsed; until then it holds NOK and the preset reason.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiMessageList {

    private final Context mContext;
    private List<Map<String, Object>> mListItem;
    private final String mCompanyID;
    private final String mEmpID;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    /**
     * args[0] is the company ID and args[1] the employee ID; passing fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiMessageList(Context context, String... args) {
        mContext = context;
        mCompanyID = args[0];
        mEmpID = args[1];

        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Returns false on a protocol or I/O error or on a body of exactly two quote characters. It
     * returns true otherwise, even after a non-200 status, which leaves the text empty for
     * parserJSON to reject.
     */
    public Boolean httpRequest() {
        try {
            HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiMessageList));

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("companyID", mCompanyID));
            nameValuePairs.add(new BasicNameValuePair("empID", mEmpID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Lines are concatenated without newlines and onto any text a previous call left
                // in the field.
                while ((line = reader.readLine()) != null)
                    mJsonResult = mJsonResult + line;
            }
        }
        catch(ClientProtocolException e) {
            // The Handler hands the toast to the main thread so this method can report errors from
            // a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }
        catch(IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        if (mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    /**
     * The server sends a bare array, so success is declared locally with OK and a fixed reason. An
     * empty array yields an empty list and OK.
     */
    public Boolean parserJSON() {
        try {
            JSONArray json = new JSONArray(mJsonResult);

            // The list is cleared before refilling; a failure part-way leaves the earlier elements
            // in it while the result code stays unchanged.
            mListItem.clear();
            for(int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                // The registration time arrives as a single run of digits, or as a placeholder.
                String regDate = jsonObject.getString("USER_REGDT");
                // Both the literal text "-" and the text "null" become "-", so the list never
                // shows a raw null marker.
                if (regDate.equals("-") || regDate.equals("null")) {
                    item.put("USER_REGDT", "-");
                }
                else {
                    // Any other value is cut as 14 characters into a date joined by hyphens and a
                    // time also joined by hyphens. For example, 12345678901234 becomes 1234-56-78
                    // 90-12-34. A value shorter than 14 throws StringIndexOutOfBoundsException,
                    // which this catch does not handle, so it leaves parserJSON.
                    item.put("USER_REGDT", regDate.substring(0, 4) + "-" + regDate.substring(4, 6) + "-" + regDate.substring(6, 8) + " " + regDate.substring(8, 10) + "-" + regDate.substring(10, 12) + "-" + regDate.substring(12, 14));
                }
                // The remaining four fields are copied as raw strings, and a missing one throws
                // JSONException.
                item.put("MSGQ_ID", jsonObject.getString("MSGQ_ID"));
                item.put("MSG_TITLE", jsonObject.getString("MSG_TITLE"));
                item.put("PUSH_MSG", jsonObject.getString("PUSH_MSG"));
                item.put("CONFIRM_YN", jsonObject.getString("CONFIRM_YN"));

                mListItem.add(item);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            // Shown on the calling thread, so parserJSON must run where a Looper exists.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        mResultCode = "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultReason() {
        return mResultReason;
    }

    /**
     * Hands out the internal list itself, which the next parse clears and refills.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
