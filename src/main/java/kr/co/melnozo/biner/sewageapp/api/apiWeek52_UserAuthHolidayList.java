/*
 * Sends a phone number and a year as a form POST to the holiday-authorization list endpoint, then
 * turns the JSON array it gets back into a list of string maps. Callers run httpRequest first, on
 * a background thread because it does network I/O. They then call parserJSON and read the code,
 * the reason and the list. The raw reply waits in mJsonResult between the two calls. The result
 * code stays "NOK" with its default reason unless parsing succeeds.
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

public class apiWeek52_UserAuthHolidayList {

    private final Context mContext;
    private final String  mEmpHP;
    private final String  mYear;

    /**
     * Starts as "NOK" and only a successful parserJSON sets it to "OK", so a failed request or
     * parse leaves the default.
     */
    private         String  mResultCode;        //OK, NOK
    private         String  mResultReason;
    /**
     * Raw response body; it starts empty and httpRequest only ever appends to it.
     */
    private         String  mJsonResult;
    private List<Map<String, Object>> mListItem;

    /**
     * args needs at least two entries, the phone number and then the year; fewer throws
     * ArrayIndexOutOfBoundsException here.
     */
    public apiWeek52_UserAuthHolidayList(Context context, String... args) {
        mContext = context;
        mEmpHP   = args[0];
        mYear    = args[1];

        mListItem  = new ArrayList<>();

        mResultCode   = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult   = "";
    }

    public Boolean httpRequest() {
        try {
            // The endpoint is the server base-URL string resource joined with this call's path
            // resource.
            HttpPost post = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiWeek52_UserAuthHolidayList));
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("empHP", mEmpHP));
            params.add(new BasicNameValuePair("year",  mYear));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = new DefaultHttpClient().execute(post);
            // Any status other than 200 leaves mJsonResult empty, yet the method still returns
            // true; parserJSON then fails on the empty text and returns false.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream contentStream = response.getEntity().getContent();
                BufferedReader br =  new BufferedReader(new InputStreamReader(contentStream));
                // Lines are joined with no separator, which JSON parsing tolerates because line
                // breaks are only whitespace there.
                String line;
                while ((line = br.readLine()) != null) mJsonResult += line;
            }
        } catch (ClientProtocolException e) {
            // This method runs off the main thread, so the toast is posted to the main looper
            // instead of being shown here.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A body of exactly two double-quote characters, a JSON empty string, is treated as no
        // data.
        if (mJsonResult.equals("\"\"")) return false;
        else                            return true;
    }

    public Boolean parserJSON() {
        try {
            JSONArray root = new JSONArray(mJsonResult);
            // Cleared first so that a second parse does not duplicate rows; if a later element
            // fails, the rows added before it stay in the list.
            mListItem.clear();
            for (int i = 0; i < root.length(); i++) {
                JSONObject object = root.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                // getString throws JSONException when a key is absent, so every element must carry
                // all eight keys or the whole parse returns false.
                map.put("authID",        object.getString("authID"));
                map.put("authReqDT",     object.getString("authReqDT"));
                map.put("authReqTime",   object.getString("authReqTime"));
                map.put("holidayDT",     object.getString("holidayDT"));
                map.put("holidayName",   object.getString("holidayName"));
                map.put("idSWG",         object.getString("idSWG"));
                map.put("authState",     object.getString("authState"));
                map.put("authStateName", object.getString("authStateName"));
                mListItem.add(map);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // The toast is shown directly rather than posted, so this method needs a thread with a
            // Looper, such as the main thread.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        mResultCode   = "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() {
        return  mResultCode;
    }

    public String getResultReason() { return mResultReason; }
    /**
     * Returns the same list object that parserJSON clears and refills, not a snapshot.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
