/*
 * Fetches the offices of one company as code and name pairs. httpRequest sends the company id
 * given at construction in a POST body and stores the raw reply. parserJSON then builds mListItem
 * from that JSON array, one map per office, and the result turns from NOK to OK only after every
 * element parses. The getters expose this state, and the list getter returns the list object
 * itself.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_GetOfficeList {
    private final Context mContext;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    private String mOfficeCode;

    private final String mCompanyID;

    private List<Map<String, Object>> mListItem;

    /**
     * params[0] must be the company id; any further values are ignored, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_GetOfficeList(Context context, String... params) {
        mContext = context;
        mCompanyID = params[0];

        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    public Boolean httpRequest() {
        try {
            HttpClient httpClient;
            HttpPost httpPost;
            String url = mContext.getResources().getString(R.string.apiServerURL) +
                    mContext.getResources().getString(R.string.apiWeek52_GetOfficeList);
            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // This single field is the whole request body, form-encoded in UTF-8.
            nameValuePairs.add(new BasicNameValuePair("companyID", mCompanyID));  // companyID
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Other statuses leave the body unread; the method still returns true, and parsing
            // fails later on the empty text.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();

                BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException e) {
            // Posted through a main-looper Handler so the message appears even when this runs on a
            // background thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error",
                    Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Only the literal two-character reply of two double quotes counts as empty; every other
        // reply is printed before returning true.
        if (mJsonResult.equals("\"\"")) return false;
        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    /**
     * Needs a JSON array whose elements are objects with CODE_ID and CODE_NM. The list is cleared
     * first, so a JSONException at, say, the third element leaves the first two items in place
     * while the code stays NOK. An empty array gives OK with no items. The toast here is not
     * posted through a Handler, so call this on the main thread.
     */
    public Boolean parserJSON() {
        try {
            JSONArray jsonArray = new JSONArray(mJsonResult);
            mListItem.clear();

            for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
                JSONObject jObj = jsonArray.getJSONObject(cnt);

                Map<String, Object> item = new HashMap<String, Object>();

                item.put("CODE_ID",jObj.getString("CODE_ID"));    // 지사코드
                item.put("CODE_NM",jObj.getString("CODE_NM"));    // 지사명

                mListItem.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Set only after the loop finishes, so OK always means every element was read.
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

    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }

}
