/*
 * Fetches one employee's holiday records for a year-month from the API server and turns the JSON
 * reply into a list of maps. Callers build it with a context and two strings, call httpRequest to
 * post the form and keep the raw body, then call parserJSON to fill the list, and read the outcome
 * through the getters. The result code and reason stay at their failure defaults unless parsing
 * succeeds. Network errors and parse errors are both reported as toasts and a false return.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserHolidayList {
    private final Context mContext;
    private final String mEmpHP;
    private final String  mYearMonth;

    /**
     * These start as "NOK" with a failure message and switch to "OK" only when parserJSON
     * finishes, so they stay at failure after any earlier step fails.
     */
    private String mResultCode;
    private String mResultReason;
    private List<Map<String, Object>> mListItem;
    /**
     * Raw response body that httpRequest appends to and parserJSON reads; nothing resets it, so a
     * second httpRequest on the same instance appends to the earlier text.
     */
    private String mJsonResult;

    public apiWeek52_UserHolidayList (Context context, String... params) {
        this.mContext = context;

        // params must hold at least two values (employee value, then year-month such as "202405"),
        // otherwise this throws ArrayIndexOutOfBoundsException.
        this.mEmpHP = params[0];
        this.mYearMonth = params[1];

        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }


    public Boolean httpRequest() {
        try {
            // The endpoint is the server base string resource followed directly by the endpoint
            // resource, with no separator added between them.
            HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL)
                                            + mContext.getResources().getString(R.string.apiWeek52_UserHolidayList) );

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("empID", mEmpHP));
                params.add(new BasicNameValuePair("yyyyMM", mYearMonth));

            // UTL 인코딩
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
                httpPost.setEntity(ent);

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse    httpResponse = httpClient.execute(httpPost);

            // On any status other than 200 the body is not read, mJsonResult stays empty and the
            // method still returns true; parserJSON then fails on the empty text and returns
            // false.
            if( httpResponse.getStatusLine().getStatusCode() == 200) {
                // 수신 문자열
                InputStream inputStream = httpResponse.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String resultLine = "";

                // readLine drops line terminators, so the lines are joined with nothing between
                // them.
                while ( (resultLine = bufferedReader.readLine()) != null ) {
                    mJsonResult += resultLine;
                }
            }
        } catch (ClientProtocolException clientProtocolException) {
            // The toast is posted to the main Looper because Toast must run on the UI thread,
            // whichever thread runs this request.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;

        } catch (IOException iOException) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A body that is exactly two double quotes, a JSON empty string, is treated as no data.
        if ( mJsonResult.equals("\"\"") ) {
            return false;
        }

        return true;
    }


    public Boolean parserJSON () {
        try {

            // The array is parsed before clear, so a body that is not a JSON array leaves the
            // previous list untouched.
            JSONArray jsonArrayWorks = new JSONArray (mJsonResult);
            mListItem.clear();
            for (int i=0; i<jsonArrayWorks.length(); i++) {
                // getString throws JSONException for a missing key, which aborts the loop and
                // leaves the list holding only the earlier elements.
                JSONObject jsonObject = jsonArrayWorks.getJSONObject(i);

                Map<String, Object> mapWorks = new HashMap<String, Object>();
                    mapWorks.put("swgID", jsonObject.getString("swgID"));
                    mapWorks.put("companyID", jsonObject.getString("companyID"));
                    mapWorks.put("tmDate", jsonObject.getString("tmDate"));
                    mapWorks.put("workTypeCode", jsonObject.getString("workTypeCode"));
                    mapWorks.put("workStateCode", jsonObject.getString("workStateCode"));
                    mapWorks.put("holidayCode", jsonObject.getString("holidayCode"));
                    mapWorks.put("holidayName", jsonObject.getString("holidayName"));
                    mapWorks.put("authID", jsonObject.getString("authID"));
                    mapWorks.put("authHolidayCode", jsonObject.getString("authHolidayCode"));
                    mapWorks.put("authHolidayName", jsonObject.getString("authHolidayName"));
                    mapWorks.put("authHolidayDesc", jsonObject.getString("authHolidayDesc"));
                    mapWorks.put("weekNum", jsonObject.getString("weekNum"));
                    mapWorks.put("weekDay", jsonObject.getString("weekDay"));
                mListItem.add(mapWorks);
            }


        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // Unlike httpRequest, this toast is shown directly on the calling thread.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // An empty array "[]" also reaches here, giving an empty list with result "OK".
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
     * Returns the internal list itself, so caller changes show up here and a later parserJSON
     * clears what the caller holds.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
