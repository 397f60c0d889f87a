/*
 * Sends a phone number and a rest date as a form POST to the rest-time list endpoint, then parses
 * the JSON array it gets back into one map per rest period. The work is split into two steps, and
 * the raw reply waits in mJsonResult between them. httpRequest does the network call, so it runs
 * on a background thread and posts its error toasts to the main looper. parserJSON fills the list
 * and sets the "OK" result, and the getters expose the outcome.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserAuthRestTimeList {

    private final Context mContext;
    private final String  mEmpHP;
    private final String  mRestDT;

    /**
     * Holds "NOK" and its default reason until parserJSON succeeds.
     */
    private         String  mResultCode;        //OK, NOK
    private         String  mResultReason;
    /**
     * Accumulates the raw body across reads; it starts empty.
     */
    private         String  mJsonResult;
    private List<Map<String, Object>> mListItem;

    /**
     * args must supply the phone number first and the rest date second.
     */
    public apiWeek52_UserAuthRestTimeList(Context context, String... args) {
        mContext = context;
        mEmpHP   = args[0];
        mRestDT  = args[1];

        mListItem = new ArrayList<>();

        mResultCode   = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult   = "";
    }

    /**
     * 52시간 관련 근로 휴게시간 내역 요청
     */
    public Boolean httpRequest() {
        try {
            // The URL is the base-URL resource joined with this endpoint's path resource.
            HttpPost post = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiWeek52_UserAuthRestTimeList));
            List<NameValuePair> params = new ArrayList<>();
            // The phone-number argument goes out under the form key empID, not empHP.
            params.add(new BasicNameValuePair("empID",  mEmpHP));
            params.add(new BasicNameValuePair("restDT", mRestDT));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = new DefaultHttpClient().execute(post);
            // For a non-200 status nothing is read, so the method returns true with an empty body,
            // and parserJSON then rejects it.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream contentStream = response.getEntity().getContent();
                BufferedReader br =  new BufferedReader(new InputStreamReader(contentStream));
                // The reader concatenates lines without separators into mJsonResult.
                String line;
                while ((line = br.readLine()) != null) mJsonResult += line;
            }
        } catch (ClientProtocolException e) {
            // Posted to the main looper because this method runs on a background thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Only a body that is exactly a JSON empty string literal counts as failure here.
        if (mJsonResult.equals("\"\"")) return false;
        else                            return true;
    }

    /**
     * Json 결과값 파싱
     */
    public Boolean parserJSON() {
        try {
            JSONArray root = new JSONArray(mJsonResult);
            // If a later element throws, the list keeps the rows parsed before it.
            mListItem.clear();
            for (int i = 0; i < root.length(); i++) {
                JSONObject object = root.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                // Each of the five keys is required; a missing one aborts the parse with a
                // JSONException.
                map.put("REST_TIME_FROM", object.getString("REST_TIME_FROM"));
                map.put("REST_TIME_TO", object.getString("REST_TIME_TO"));
                map.put("REST_TIME_HOUR", object.getString("REST_TIME_HOUR"));
                map.put("REST_TIME_MIN", object.getString("REST_TIME_MIN"));
                map.put("AUTH_STATE", object.getString("AUTH_STATE"));
                mListItem.add(map);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Built on the calling thread, which therefore needs a Looper.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        mResultCode   = "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() { return mResultCode; }
    public String getResultReason() { return mResultReason; }
    /**
     * Returns the internal list itself, so a later parse changes it in place.
     */
    public List<Map<String, Object>> getListItem() { return mListItem; }
}
