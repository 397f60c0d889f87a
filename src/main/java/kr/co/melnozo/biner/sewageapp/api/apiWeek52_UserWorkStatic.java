/*
 * Requests a work-hours summary for a company and period and turns the reply into a list of row
 * maps, each carrying an empID and empName. The constructor fixes seven positional parameters.
 * httpRequest posts them as a form and buffers the raw reply in mJsonResult, and parserJSON
 * converts that reply, a top-level JSON array, into mListItem. The result code changes from "NOK"
 * to "OK" only when parserJSON completes, so callers run httpRequest, then parserJSON, then read
 * getResultCode and getListItem.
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
 * 주52시간제 근로계약자 근무 집계 기능
 */

public class apiWeek52_UserWorkStatic {

    private final Context  mContext;

    /**
     * Query parameters fixed at construction, in the order args[0] to args[6]: company id, worker
     * id, search type, year, month, from date and to date.
     */
    private final String  mCompanyID;
    /**
     * Sent under the form name empID, not under a name matching this field.
     */
    private final String  mEmpHP;
    private final String  mSearchType;
    private final String  mYear;
    private final String  mMonth;
    private final String  mFromDate;
    private final String  mToDate;

    private String mResultCode;
    private String mResultReason;
    /**
     * Raw reply text. httpRequest appends to it and only the constructor clears it, so one
     * instance handles one request.
     */
    private String mJsonResult;

    /**
     * One map per element of the reply array, keyed by the server's field names and holding string
     * values.
     */
    private List<Map<String, Object>> mListItem;                  // JSON 결과값을 받기 위한 ArrayList

    /**
     * Fewer than seven arguments throw ArrayIndexOutOfBoundsException, and the arguments are
     * stored by position only.
     */
    public apiWeek52_UserWorkStatic(Context paramContext, String... args) {    // 생성자
        mContext     = paramContext;

        mCompanyID   = args[0];
        mEmpHP       = args[1];
        mSearchType  = args[2];
        mYear        = args[3];
        mMonth       = args[4];
        mFromDate    = args[5];
        mToDate      = args[6];

        mListItem       = new ArrayList<Map<String,Object>>();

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
            // The base server URL and this call's path resource are concatenated directly.
            server += mContext.getResources().getString(R.string.apiWeek52_UserWorkStatic);

            httpPost = new HttpPost(server);                        // 원격접속 경로

            // 원격접속 경로와 전송할 파라미터(회사식별번호, 근로계약자식별번호, 조회구분, 연도, 월, 시작일자, 종료일자)를 지정한다.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // All seven pairs are added on every call, in the listed order.
            nameValuePairs.add(new BasicNameValuePair("companyID",   mCompanyID));
            nameValuePairs.add(new BasicNameValuePair("empID",       mEmpHP));
            nameValuePairs.add(new BasicNameValuePair("searchType",  mSearchType));
            nameValuePairs.add(new BasicNameValuePair("year",        mYear));
            nameValuePairs.add(new BasicNameValuePair("month",       mMonth));
            nameValuePairs.add(new BasicNameValuePair("fromDate",    mFromDate));
            nameValuePairs.add(new BasicNameValuePair("toDate",      mToDate));

            HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(httpEntity);                         // 파라미터 전송

            HttpClient httpClient = new DefaultHttpClient();        // 전송

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // A non-200 reply skips reading, which leaves the buffer empty on a first call.
            if(httpResponse.getStatusLine().getStatusCode() == 200) // 수신상태 확인
            {
                InputStream input  = httpResponse.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));

                String s;
                // Line endings are dropped when the lines are joined, and the JSON still parses
                // because its tokens never need them.
                while((s = bufferedReader.readLine()) != null)      // 문자열로 변환하여 수신 데어터 획득
                {
                    mJsonResult += s;                               // JSON 타입의 수신 데이터를 문자열로 저장
                }
            }

        }catch(ClientProtocolException e)
        {
            // Posted to the main looper so the toast can appear even when this method runs off the
            // UI thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }catch (IOException e)
        {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }
        // Only a reply that is exactly "" (a JSON empty string) returns false. An empty buffer
        // returns true and then fails in parserJSON.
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
            // The reply must be a JSON array at the top level. An object, an empty buffer or the
            // "" reply throws JSONException.
            JSONArray jsonArray = new JSONArray(mJsonResult);                        // 전체
            // The list is cleared only after the array text is accepted, so an unparseable reply
            // keeps the old rows. A bad element partway through leaves a partial list.
            mListItem.clear();

            // An empty array, [], gives an empty list with the result "OK".
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                // Each key is read with getString, so a missing key throws and aborts the whole
                // parse. Numeric values come back as text, so 8 becomes "8".
                item.put("empID",                   jsonObject.getString("empID"));                   // 근로계약자식별번호
                item.put("empName",                 jsonObject.getString("empName"));                 // 근로계약자명
                item.put("planDay",                 jsonObject.getString("planDay"));                 // 계획일수
                item.put("avgPlanDayTimeHour",      jsonObject.getString("avgPlanDayTimeHour"));      // 일평균출퇴근계획시간(시)
                item.put("avgPlanDayTimeMin",       jsonObject.getString("avgPlanDayTimeMin"));       // 일평균출퇴근계획시간(분)
                item.put("avgPlanWeekTimeHour",     jsonObject.getString("avgPlanWeekTimeHour"));     // 주평균출퇴근계획시간(시)
                item.put("avgPlanWeekTimeMin",      jsonObject.getString("avgPlanWeekTimeMin"));       // 주평균출퇴근계획시간(분)
                item.put("planTimeHour",            jsonObject.getString("planTimeHour"));            // 총계획시간(시)
                item.put("planTimeMin",             jsonObject.getString("planTimeMin"));             // 총계획시간(분)
                item.put("workDay",                 jsonObject.getString("workDay"));                 // 근무일수
                item.put("workTimeHour",            jsonObject.getString("workTimeHour"));            // 근무시간(시)
                item.put("workTimeMin",             jsonObject.getString("workTimeMin"));             // 근무시간(분)
                item.put("mealTimeHour",            jsonObject.getString("mealTimeHour"));            // 식사시간(시)
                item.put("mealTimeMin",             jsonObject.getString("mealTimeMin"));             // 식사시간(분)
                item.put("restTimeHour",            jsonObject.getString("restTimeHour"));            // 휴가시간(시)
                item.put("restTimeMin",             jsonObject.getString("restTimeMin"));             // 휴가시간(분)
                item.put("overTimeHour",            jsonObject.getString("overTimeHour"));            // 총연장근무시간(시)
                item.put("overTimeMin",             jsonObject.getString("overTimeMin"));             // 총연장근무시간(분)
                item.put("restOverTimeHour",        jsonObject.getString("restOverTimeHour"));        // 연장휴가시간(시)
                item.put("restOverTimeMin",         jsonObject.getString("restOverTimeMin"));         // 연장휴가시간(분)
                item.put("nightShiftHour",          jsonObject.getString("nightShiftHour"));          // 총야간근무시간(시)
                item.put("nightShiftMin",           jsonObject.getString("nightShiftMin"));           // 총야간근무시간(분)
                item.put("restNightShiftHour",      jsonObject.getString("restNightShiftHour"));      // 야간휴가시간(시)
                item.put("restNightShiftMin",       jsonObject.getString("restNightShiftMin"));       // 야간휴가시간(분)
                item.put("realWorkTimeHour",        jsonObject.getString("realWorkTimeHour"));        // 실제근무시간(시)
                item.put("realWorkTimeMin",         jsonObject.getString("realWorkTimeMin"));         // 실제근무시간(분)
                item.put("avgWorkDayTimeHour",      jsonObject.getString("avgWorkDayTimeHour"));      // 일평균근무시간(시)
                item.put("avgWorkDayTimeMin",       jsonObject.getString("avgWorkDayTimeMin"));       // 일평균근무시간(분)
                item.put("avgWorkWeekTimeHour",     jsonObject.getString("avgWorkWeekTimeHour"));     // 주평균근무시간(시)
                item.put("avgWorkWeekTimeMin",      jsonObject.getString("avgWorkWeekTimeMin"));      // 주평균근무시간(분)
                item.put("deemedWorkDay",           jsonObject.getString("deemedWorkDay"));           // 의제근무일수

                // 결과 저장
                mListItem.add(item);
            }

        }catch(JSONException e)
        {
            e.printStackTrace();
            // The toast is shown directly, so this method needs a thread with a Looper.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        // Set only after every element was copied into the list.
        mResultCode     = "OK";
        mResultReason   = "정상적으로 처리하였습니다.";

        return true;
    }

}
