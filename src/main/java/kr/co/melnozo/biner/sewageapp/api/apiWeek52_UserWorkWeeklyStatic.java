/*
 * Fetches one user's weekly work-time figures for a given year and month from the server and turns
 * the JSON reply into a list of maps. Callers build an instance with a context and three strings,
 * call httpRequest, and call parserJSON only if httpRequest returned true. They then read the
 * result code, the reason and the list. The response body is kept in mJsonResult, which both calls
 * share. The result code stays "NOK" until parserJSON finishes every element without error.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserWorkWeeklyStatic {

    private final Context mContext;
    private final String mEmpHP;
    private final String mYear;
    private final String mMonth;

    /**
     * Starts as "NOK" with a failure reason and becomes "OK" only at the end of a successful
     * parserJSON.
     */
    private String mResultCode;
    private String mResultReason;

    /**
     * Raw response body, built by appending lines in httpRequest and read by parserJSON.
     */
    private String mJsonResult;
    private List<Map<String, Object>> mListItem;

    /**
     * param needs at least three elements in the order employee value, year, month; fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_UserWorkWeeklyStatic(Context context, String... param) {
        this.mContext = context;
        this.mEmpHP = param[0];
        this.mYear = param[1];
        this.mMonth = param[2];

        mListItem = new ArrayList<Map<String, Object>>();

        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        this.mJsonResult = "";
    }

    /**
     * Posts empID, year and month as a UTF-8 form to the resource-built URL and buffers the body;
     * toasts are posted to the main looper, so this can run on a worker thread.
     */
    public Boolean httpRequest() {

        try {
            String uri = this.mContext.getResources().getString(R.string.apiServerURL) + this.mContext.getResources().getString(R.string.apiWeek52_UserWorkWeeklyStatic);
            HttpPost httppost = new HttpPost(uri);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("empID", this.mEmpHP));
            nameValuePairs.add(new BasicNameValuePair("year", this.mYear));
            nameValuePairs.add(new BasicNameValuePair("month", this.mMonth));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = new DefaultHttpClient().execute(httppost);
            int status = response.getStatusLine().getStatusCode();

            // Any status other than 200 skips reading the body, so mJsonResult keeps its previous
            // value, which is empty on a fresh instance.
            if (status == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String strLine = null;
                while ((strLine = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, and the field is never reset, so a
                    // second call on the same instance appends a second body to the first.
                    mJsonResult += strLine;
                }
            }

        } catch (ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A body made only of two quote characters, a JSON empty string, counts as no data; an
        // empty body still returns true.
        if (this.mJsonResult.equals("\"\"")) {
            return false;
        }
        else  {
            return true;
        }
    }


    /**
     * Shows a Toast directly, so call it on the UI thread; expects a top-level array of objects
     * that each have all eight keys.
     */
    public Boolean parserJSON() {

        try {
            JSONArray jsonarray = new JSONArray(this.mJsonResult);

            // Clearing first stops a repeated parse from duplicating items.
            mListItem.clear();

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject jsonObject = jsonarray.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();

                // getString turns numeric values into strings, and a missing key throws, ending
                // the parse with the items read so far still in the list.
                item.put("empID", jsonObject.getString("empID"));
                item.put("empName", jsonObject.getString("empName"));
                item.put("weekCnt", jsonObject.getString("weekCnt"));
                item.put("weekNum", jsonObject.getString("weekNum"));
                item.put("workTimeHour", jsonObject.getString("workTimeHour"));
                item.put("workTimeMin", jsonObject.getString("workTimeMin"));
                item.put("overTimeHour", jsonObject.getString("overTimeHour"));
                item.put("overTimeMin", jsonObject.getString("overTimeMin"));

                mListItem.add(item);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            Toast.makeText(this.mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();

            return false;
        }

        // Only reached after every element is parsed; an empty array "[]" also ends here with zero
        // items.
        this.mResultCode = "OK";
        this.mResultReason = "정상적으로 처리하였습니다.";

        return true;
    }

    public String getResultCode() {
        return this.mResultCode;
    }
    public String getResultReason() {
        return this.mResultReason;
    }
    /**
     * Returns the live list, which a later parserJSON clears and refills.
     */
    public List<Map<String, Object>> getListItem() { return mListItem; }
}
