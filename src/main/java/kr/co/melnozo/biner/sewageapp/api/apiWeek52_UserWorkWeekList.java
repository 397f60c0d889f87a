/*
 * Looks up one worker's daily hour rows for a given year, month and week number. httpRequest posts
 * the four constructor arguments as a form and buffers the reply. parserJSON then turns the
 * reply's top-level JSON array into mListItem, one string-valued map per element. The result code
 * starts at "NOK" and becomes "OK" only after parserJSON finishes, so both calls must run, in that
 * order, on one instance.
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

/**
 * 주52시간제 근로계약자 주단위 근무리스트 조회 기능
 */

public class apiWeek52_UserWorkWeekList
{

    private final Context mContext;

    /**
     * Positional parameters args[0] to args[3]: worker id, year, month and week number.
     */
    private final String  mEmpHP;
    private final String  mYear;
    private final String  mMonth;
    private final String  mWeekNum;

    private String mResultCode;
    private String mResultReason;
    /**
     * httpRequest appends to it and only the constructor resets it.
     */
    private String mJsonResult;

    private List<Map<String, Object>> mListItem;                  // JSON 결과값을 받기 위한 ArrayList

    /**
     * Needs at least four arguments, and fewer throw ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_UserWorkWeekList(Context paramContext, String... args) {    // 생성자
        mContext    = paramContext;
        mEmpHP      = args[0];
        mYear       = args[1];
        mMonth      = args[2];
        mWeekNum    = args[3];

        mListItem = new ArrayList<Map<String,Object>>();

        mResultCode     = "NOK";
        mResultReason   = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult     = "";

    }

    public String getResultCode() {
        return mResultCode;
    }
    public String getResultReason() {
        return mResultReason;
    }
    /**
     * Returns the live list that parserJSON clears and refills.
     */
    public List<Map<String, Object>> getListItem() { return mListItem; }

    /**
    *      ***** 서버로부터 데이터를 수신하는 부분 *****
     */
    public Boolean httpRequest() {                                                            // 원격접속
        try {
            HttpPost httpPost;

            String server = mContext.getResources().getString(R.string.apiServerURL);
            server += mContext.getResources().getString(R.string.apiWeek52_UserWorkWeekList);

            httpPost = new HttpPost(server);                        // 원격접속 경로

            // 원격접속 경로로 전송할 파라미터(사용자핸드폰번호, 조회연도, 조회월, 주차)를 지정한다.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The worker id goes out under the form name empID.
            nameValuePairs.add(new BasicNameValuePair("empID",      mEmpHP));
            nameValuePairs.add(new BasicNameValuePair("year",       mYear));
            nameValuePairs.add(new BasicNameValuePair("month",      mMonth));
            nameValuePairs.add(new BasicNameValuePair("weekNum",    mWeekNum));

            HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(httpEntity);                         // 파라미터 전송

            HttpClient httpClient = new DefaultHttpClient();        // 전송

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Other statuses leave the buffer unchanged, and parserJSON later rejects it if it is
            // empty.
            if(httpResponse.getStatusLine().getStatusCode() == 200) // 수신상태 확인
            {
                InputStream input  = httpResponse.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));

                String s;
                while((s = bufferedReader.readLine()) != null)      // 문자열로 변환하여 수신 데어터 획득
                {
                    mJsonResult += s;                               // JSON 타입의 수신 데이터를 문자열로 저장
                }
            }

        }catch(ClientProtocolException e)
        {
            // Posted to the main looper so the toast can show from a background thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }catch (IOException e)
        {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }
        // Returns false only for the exact reply "", the JSON empty string.
        if(mJsonResult.equals("\"\""))
            return false;
        else
            return true;
    }

    /**
     *    ***** 데이터가 JSON 타입인 경우 문자열 데이터를 파싱하는 부분  *****
     */
    public Boolean parserJSON() {

        try {
            // The reply must be a top-level array. A parse failure here keeps the previous rows,
            // because the clear comes after it.
            JSONArray jsonArray = new JSONArray(mJsonResult);
            mListItem.clear();

            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                // getString throws on a missing key, so one absent field in any element aborts the
                // parse, leaving a partial list and "NOK".
                item.put("workDate",            jsonObject.getString("workDate"));              // 근태일자
                item.put("weekDay",             jsonObject.getString("weekDay"));               // 요일
                item.put("weekDayName",         jsonObject.getString("weekDayName"));           // 요일명
                item.put("workTimeHour",        jsonObject.getString("workTimeHour"));          // 근무시간(시)
                item.put("workTimeMin",         jsonObject.getString("workTimeMin"));           // 근무시간(분)
                item.put("overTimeHour",        jsonObject.getString("overTimeHour"));          // 총연장근무시간(시)
                item.put("overTimeMin",         jsonObject.getString("overTimeMin"));           // 총연장근무시간(분)
                // Night-shift values here use the keys nightShiftTimeHour and nightShiftTimeMin,
                // unlike the nightShiftHour and nightShiftMin rows of the other week-52 calls, so
                // views must read these names.
                item.put("nightShiftTimeHour",  jsonObject.getString("nightShiftTimeHour"));    // 야간근무시간(시)
                item.put("nightShiftTimeMin",   jsonObject.getString("nightShiftTimeMin"));     // 야간근무시간(분)
                item.put("realWorkTimeHour",    jsonObject.getString("realWorkTimeHour"));      // 실제근무시간(시)
                item.put("realWorkTimeMin",     jsonObject.getString("realWorkTimeMin"));       // 실제근무시간(분)

                // 결과 저장
                mListItem.add(item);
            }

        }catch(JSONException e)
        {
            e.printStackTrace();
            // The toast is shown without the handler, so this method must run on a thread with a
            // Looper.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached only when every element was copied.
        mResultCode     = "OK";
        mResultReason   = "정상적으로 처리하였습니다.";

        return true;
    }

}
