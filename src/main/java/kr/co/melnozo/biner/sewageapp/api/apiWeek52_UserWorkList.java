/*
 * Asks the API server for one employee's work and commute records, selected by a search type and
 * by year, month and from/to date values, and turns the JSON reply into a list of maps. The
 * constructor stores six request strings, httpRequest posts them as a UTF-8 form and keeps the raw
 * body, and parserJSON converts each array element into a map with a fixed set of keys. Callers
 * then read the result code, reason and list through the getters. The code and reason start as
 * failure values and become "OK" only after a full parse. Request failures are reported as toasts
 * from the main Looper, and parse failures as a direct toast, each with a false return.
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

public class apiWeek52_UserWorkList {
    private final Context mContext;
    private final String mEmpHP;
    private final String mSearchType;
    private final String mYear;
    private final String mMonth;
    private final String mFromDate;
    private final String mToDate;

    /**
     * These are set to "OK" and a success message only at the end of parserJSON; any earlier
     * failure leaves "NOK" and the default message.
     */
    private String mResultCode;
    private String mResultReason;
    private List<Map<String, Object>> mListItem;
    /**
     * Response text collected by httpRequest for parserJSON; it is only ever appended to, so each
     * instance serves a single request.
     */
    private String mJsonResult;

    public apiWeek52_UserWorkList (Context context, String... params) {
        this.mContext = context;

        // params needs six entries in this order: employee value, search type, year, month, from
        // date, to date. For example ("010…", "M", "2024", "05", "", "") is sent as empID,
        // searchType=M, year=2024, month=05, with empty fromDate and toDate.
        this.mEmpHP = params[0];
        this.mSearchType = params[1];
        this.mYear = params[2];
        this.mMonth = params[3];
        this.mFromDate = params[4];
        this.mToDate = params[5];

        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }


    public Boolean httpRequest() {
        try {
            // The URL is the base server resource concatenated directly with this endpoint's
            // resource.
            HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL)
                                            + mContext.getResources().getString(R.string.apiWeek52_UserWorkList) );

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("empID", mEmpHP));	            // 유저 HP
                params.add(new BasicNameValuePair("searchType", mSearchType));
                params.add(new BasicNameValuePair("year", mYear));
                params.add(new BasicNameValuePair("month", mMonth));
                params.add(new BasicNameValuePair("fromDate", mFromDate));
                params.add(new BasicNameValuePair("toDate", mToDate));

            // UTL 인코딩
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
                httpPost.setEntity(ent);

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // A non-200 reply skips reading, so mJsonResult stays "" and true is still returned;
            // parserJSON then throws on the empty text and returns false.
            if( httpResponse.getStatusLine().getStatusCode() == 200) {
                // 수신 문자열
                InputStream inputStream = httpResponse.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String resultLine = "";

                // readLine strips line endings, so multi-line JSON is concatenated without breaks.
                // The reader uses the platform default charset.
                while ( (resultLine = bufferedReader.readLine()) != null ) {
                    mJsonResult += resultLine;
                }
            }
        } catch (ClientProtocolException clientProtocolException) {
            // Posting through a Handler on the main Looper puts the toast on the UI thread even
            // when this runs on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;

        } catch (IOException iOException) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A reply of exactly "" in quotes, a JSON empty string, is reported as failure even though
        // it arrived.
        if ( mJsonResult.equals("\"\"") ) {
            return false;
        }

        return true;
    }


    public Boolean parserJSON () {
        try {

            // Parsing happens before clear, so a non-array reply keeps the previous list contents.
            JSONArray jsonArrayWorks = new JSONArray (mJsonResult);
            mListItem.clear();
            for (int i=0; i<jsonArrayWorks.length(); i++) {
                // getJSONObject throws if an element is not an object, and getString below throws
                // if any listed key is absent; either ends the loop with a partly rebuilt list.
                JSONObject jsonObject = jsonArrayWorks.getJSONObject(i);

                // Each map copies the server's keys under the same names. Times come as separate
                // hour and minute strings for plan, actual work, meal, rest, overtime, rest
                // overtime, night shift, rest night shift and real work. Overtime and night shift
                // also carry their own start and end values. All values are stored as Strings even
                // though the map is typed Object.
                Map<String, Object> mapWorks = new HashMap<String, Object>();
                    mapWorks.put("commuteID", jsonObject.getString("commuteID"));
                    mapWorks.put("workYYMM", jsonObject.getString("workYYMM"));
                    mapWorks.put("weekNum", jsonObject.getString("weekNum"));
                    mapWorks.put("weekDay", jsonObject.getString("weekDay"));
                    mapWorks.put("weekDayName", jsonObject.getString("weekDayName"));
                    mapWorks.put("workDate", jsonObject.getString("workDate"));
                    mapWorks.put("workState", jsonObject.getString("workState"));

                    mapWorks.put("holidayCode", jsonObject.getString("holidayCode"));
                    mapWorks.put("workTypeName", jsonObject.getString("workTypeName"));
                    mapWorks.put("workStateName", jsonObject.getString("workStateName"));

                    mapWorks.put("holidayName", jsonObject.getString("holidayName"));

                    mapWorks.put("planStartTime", jsonObject.getString("planStartTime"));
                    mapWorks.put("planEndTime", jsonObject.getString("planEndTime"));
                    mapWorks.put("planTimeHour", jsonObject.getString("planTimeHour"));
                    mapWorks.put("planTimeMin", jsonObject.getString("planTimeMin"));

                    mapWorks.put("workStartTime", jsonObject.getString("workStartTime"));
                    mapWorks.put("workEndTime", jsonObject.getString("workEndTime"));
                    mapWorks.put("workTimeHour", jsonObject.getString("workTimeHour"));
                    mapWorks.put("workTimeMin", jsonObject.getString("workTimeMin"));

                    mapWorks.put("mealTimeHour", jsonObject.getString("mealTimeHour"));
                    mapWorks.put("mealTimeMin", jsonObject.getString("mealTimeMin"));

                    mapWorks.put("restTimeHour", jsonObject.getString("restTimeHour"));
                    mapWorks.put("restTimeMin", jsonObject.getString("restTimeMin"));

                    mapWorks.put("overStartDT", jsonObject.getString("overStartDT"));
                    mapWorks.put("overStartTime", jsonObject.getString("overStartTime"));
                    mapWorks.put("overEndDT", jsonObject.getString("overEndDT"));
                    mapWorks.put("overEndTime", jsonObject.getString("overEndTime"));
                    mapWorks.put("overTimeHour", jsonObject.getString("overTimeHour"));
                    mapWorks.put("overTimeMin", jsonObject.getString("overTimeMin"));

                    mapWorks.put("restOverTimeHour", jsonObject.getString("restOverTimeHour"));
                    mapWorks.put("restOverTimeMin", jsonObject.getString("restOverTimeMin"));

                    mapWorks.put("nightShiftStartDT", jsonObject.getString("nightShiftStartDT"));
                    mapWorks.put("nightShiftStartTime", jsonObject.getString("nightShiftStartTime"));
                    mapWorks.put("nightShiftEndDT", jsonObject.getString("nightShiftEndDT"));
                    mapWorks.put("nightShiftEndTime", jsonObject.getString("nightShiftEndTime"));
                    mapWorks.put("nightShiftTimeHour", jsonObject.getString("nightShiftTimeHour"));
                    mapWorks.put("nightShiftTimeMin", jsonObject.getString("nightShiftTimeMin"));

                    mapWorks.put("restNightShiftTimeHour", jsonObject.getString("restNightShiftTimeHour"));
                    mapWorks.put("restNightShiftTimeMin", jsonObject.getString("restNightShiftTimeMin"));

                    mapWorks.put("realWorkTimeHour", jsonObject.getString("realWorkTimeHour"));
                    mapWorks.put("realWorkTimeMin", jsonObject.getString("realWorkTimeMin"));

                mListItem.add(mapWorks);
            }


        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // This toast is made on the calling thread rather than posted to the main Looper.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // An empty array reaches this point too, giving result "OK" with an empty list.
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
     * The internal list is returned directly, not copied, and a later parserJSON clears and
     * refills this same object.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
