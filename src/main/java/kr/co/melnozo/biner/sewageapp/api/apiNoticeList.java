/*
 * Fetches the notices of one company filtered by a notice type and turns each into a map of title,
 * description and start and end values. The caller runs httpRequest, which POSTs companyID and
 * noticeType and keeps the raw reply. The caller then runs parserJSON, which reads the reply as a
 * JSON array and rebuilds the list. getListItem, getResultCode and getResultReason expose the
 * outcome. The code stays NOK with the preset reason until every element parses.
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

public class apiNoticeList {

    private final Context mContext;
    /**
     * Holds one map per notice with four string fields; the same list object is cleared and
     * refilled on each parse.
     */
    private List<Map<String, Object>> mListItem;
    private final String mCompanyID;
    private final String mNoticeType;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    /**
     * args[0] is the company ID and args[1] the notice type; passing fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiNoticeList(Context context, String... args) {
        mContext = context;
        mCompanyID = args[0];
        mNoticeType = args[1];

        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Returns false on a protocol or I/O error or on a body of exactly two double-quote
     * characters, and true otherwise. A non-200 status therefore returns true with no text stored.
     */
    public Boolean httpRequest() {
        try {
            // The request URL is the base server resource directly followed by the notice-list
            // path resource.
            HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiNoticeList));

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("companyID", mCompanyID));
            nameValuePairs.add(new BasicNameValuePair("noticeType", mNoticeType));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Lines are joined without newlines onto any text kept from an earlier call on
                // this instance.
                while ((line = reader.readLine()) != null)
                    mJsonResult = mJsonResult + line;
            }
        }
        catch(ClientProtocolException e) {
            // Posting to the main looper lets the error toast appear even though this method may
            // run off the main thread.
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
     * There are no result fields in the array reply, so success is recorded locally as OK with a
     * fixed reason. An empty array gives an empty list and OK.
     */
    public Boolean parserJSON() {
        try {
            JSONArray json = new JSONArray(mJsonResult);

            // The clear keeps a second parse from duplicating entries. If an element fails, the
            // entries before it remain and the result code is not changed.
            mListItem.clear();
            for(int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();
                // The values are copied verbatim with no date formatting, and a missing key throws
                // JSONException.
                item.put("NT_TITLE" , jsonObject.getString("NT_TITLE"));
                item.put("NT_DESC"  , jsonObject.getString("NT_DESC"));
                item.put("START_DATE" , jsonObject.getString("START_DATE"));
                item.put("END_DATE"  , jsonObject.getString("END_DATE"));

                mListItem.add(item);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            // Made on the calling thread, so parserJSON needs a Looper there.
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
     * Returns the internal list itself, which the next parse will clear.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
