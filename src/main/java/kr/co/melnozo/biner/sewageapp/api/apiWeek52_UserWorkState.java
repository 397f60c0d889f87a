/*
 * Fetches one worker's current attendance and week-hour summary from the server and unpacks it for
 * display. The caller builds an instance with the worker id and calls httpRequest, which posts the
 * id and buffers the raw reply in mJsonResult. It then calls parserJSON, which copies the
 * top-level fields into the string fields behind the getters and the per-day rows into mListItem.
 * mResultCode and mResultReason start as a failure pair and switch to success only when parserJSON
 * finishes, so they show whether both steps went through. httpRequest does network I/O, so on
 * Android it belongs on a worker thread, and its error toasts are posted to the main looper.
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
 * 주52시간제 근로계약자 근무 상태 조회 기능
 */

public class apiWeek52_UserWorkState {

    /**
     * Used to read the server address resources and to show toasts, and held for the life of the
     * object.
     */
    private final Context mContext;

    /**
     * Worker id sent as the empID form field and fixed at construction.
     */
    private final String  mEmpID;

    /**
     * Either "OK" or "NOK". It stays "NOK" until parserJSON completes without a JSON error, so a
     * failed or skipped parse reads as failure.
     */
    private String mResultCode;
    private String mResultReason;
    /**
     * Raw reply text that httpRequest builds up line by line. Only the constructor resets it to
     * empty, so each instance serves a single request.
     */
    private String mJsonResult;

    /**
     * Per-day rows from the reply's Data array, each a map from the server's key names to string
     * values. It is empty when rowCnt is "0".
     */
    private List<Map<String, Object>> mListItem;                  // JSON 결과값을 받기 위한 ArrayList

    /**
     * Top-level reply fields. Each is null until parserJSON runs and afterwards holds the server's
     * value as text, since getString turns numbers into their string form.
     */
    private String mWorkYYMM;
    private String mWeekNum;
    private String mWorkPeriod;
    private String mWorkDate;
    private String mWorkType;
    private String mWorkState;
    private String mWorkTypeName;
    private String mWorkStateName;
    private String mHolidayName;
    private String mWeekDay;
    private String mWeekDayName;
    private String mPlanStartTime;
    private String mPlanEndTime;
    private String mWorkStartTime;
    private String mWorkEndTime;
    private String mOverTimeStartDate;
    private String mOverTimeStartTime;
    private String mOverTimeEndDate;
    private String mOverTimeEndTime;
    private String mOverTimeHour;
    private String mNightShiftStartDate;
    private String mNightShiftStartTime;
    private String mNightShiftEndDate;
    private String mNightShiftEndTime;
    private String mNightShiftHour;
    private String mAvailOverTime;
    private String mAvailWorkTime;
    private String mAvgWorkTime;
    private String mFlexPlanID;
    private String mAvgWorkTimeHour;
    private String mAvgWorkTimeMin;
    private String mWeekWorkTimeHour;
    private String mWeekWorkTimeMin;
    private String mWeekWorkTime;
    private String mWeekOverTimeHour;
    private String mWeekOverTimeMin;
    private String mWeekOverTime;
    private String mIdCommuteHist;
    /**
     * Row count as text. parserJSON compares it with the exact string "0" to decide whether a Data
     * array is expected.
     */
    private String mRowCnt;

    /**
     * Takes its parameters by position: args[0] must be the worker id, and a call with no extra
     * argument throws ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_UserWorkState(Context paramContext, String... args) {    // 생성자
        mContext    = paramContext;
        mEmpID      = args[0];

        mListItem       = new ArrayList<Map<String,Object>>();

        // Default failure result, so callers who check getResultCode before parsing or after a
        // failed parse see "NOK".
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
     * Returns the live list, not a copy, so a later parserJSON call clears and refills the same
     * object the caller holds.
     */
    public List<Map<String, Object>> getListItem() { return mListItem; }

    /**
     * Getters for the parsed top-level fields, and all of them return null before a successful
     * parserJSON.
     */
    public String getIdCommuteHist() {return mIdCommuteHist;}
    public String getWorkYYMM() {return mWorkYYMM;}
    public String getWeekNum() {return mWeekNum;}
    public String getWorkPeriod() {return mWorkPeriod;}
    public String getWorkDate() {return mWorkDate;}
    public String getWorkType() {return mWorkType;}
    public String getWorkState() {return mWorkState;}
    public String getWorkTypeName() {return mWorkTypeName;}
    public String getWorkStateName() {return mWorkStateName;}
    public String getHolidayName() {return mHolidayName;}
    public String getWeekDay() {return mWeekDay;}
    public String getWeekDayName() {return mWeekDayName;}
    public String getPlanStartTime() {return mPlanStartTime;}
    public String getPlanEndTime() {return mPlanEndTime;}
    public String getWorkStartTime() {return mWorkStartTime;}
    public String getWorkEndTime() {return mWorkEndTime;}
    public String getOverTimeStartDate() {return mOverTimeStartDate;}
    public String getOverTimeStartTime() {return mOverTimeStartTime;}
    public String getOverTimeEndDate() {return mOverTimeEndDate;}
    public String getOverTimeEndTime() {return mOverTimeEndTime;}
    public String getOverTimeHour() {return mOverTimeHour;}
    public String getNightShiftStartDate() {return mNightShiftStartDate;}
    public String getNightShiftStartTime() {return mNightShiftStartTime;}
    public String getNightShiftEndDate() {return mNightShiftEndDate;}
    public String getNightShiftEndTime() {return mNightShiftEndTime;}
    public String getNightShiftHour() {return mNightShiftHour;}
    public String getAvailOverTime() {return mAvailOverTime;}
    public String getAvailWorkTime() {return mAvailWorkTime;}
    public String getAvgWorkTime() {return mAvgWorkTime;}
    public String getFlexPlanID() {return mFlexPlanID;}
    public String getAvgWorkTimeHour() {return mAvgWorkTimeHour;}
    public String getAvgWorkTimeMin() {return mAvgWorkTimeMin;}
    public String getWeekWorkTime() {return mWeekWorkTime;}
    public String getWeekWorkTimeHour() {return mWeekWorkTimeHour;}
    public String getWeekWorkTimeMin() {return mWeekWorkTimeMin;}
    public String getWeekOverTimeHour() {return mWeekOverTimeHour;}
    public String getWeekOverTimeMin() {return mWeekOverTimeMin;}
    public String getWeekOverTime() {return mWeekOverTime;}
    public String getRowCnt() {return mRowCnt;}

    /**
     *      ***** 서버로부터 데이터를 수신하는 부분 *****
     */
    public Boolean httpRequest() {                                                            // 원격접속
        try {
            HttpPost httpPost;

            // The endpoint URL is the shared server base resource followed by this call's path
            // resource, joined with no separator added, so any needed slash must be inside one of
            // the two strings.
            String server = mContext.getResources().getString(R.string.apiServerURL);
            server += mContext.getResources().getString(R.string.apiWeek52_UserWorkState);

            httpPost = new HttpPost(server);                        // 원격접속 경로

            // 원격접속 경로로 전송할 파라미터(근로계약자식별번호)를 지정한다.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("empID", mEmpID));

            // The body is sent as application/x-www-form-urlencoded in UTF-8, carrying the single
            // empID pair.
            HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(httpEntity);                         // 파라미터 전송

            // A fresh client is built on each call, so nothing is shared between requests.
            HttpClient httpClient = new DefaultHttpClient();        // 전송

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body is read only on status 200. Any other status leaves mJsonResult as it was
            // and falls through to the final check.
            if(httpResponse.getStatusLine().getStatusCode() == 200) // 수신상태 확인
            {
                InputStream input  = httpResponse.getEntity().getContent();
                // Decodes with the platform default charset, which is UTF-8 on Android.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));

                String s;
                // readLine strips line endings, so the lines are joined with nothing between them.
                // JSON never needs those line breaks to parse, so the structure survives.
                while((s = bufferedReader.readLine()) != null)      // 문자열로 변환하여 수신 데어터 획득
                {
                    mJsonResult += s;                               // JSON 타입의 수신 데이터를 문자열로 저장
                }
            }

        }catch(ClientProtocolException e)
        {
            // The toast is posted to the main looper because this method may run on a background
            // thread, where Toast cannot be shown directly.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }catch (IOException e)
        {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }
        // The only reply treated as empty is the two-character JSON empty string "". An empty
        // buffer left by a non-200 status still returns true here and fails later in parserJSON.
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
            // The whole reply must be one JSON object. Anything else, including an empty buffer,
            // throws JSONException and ends in the catch.
            JSONObject root = new JSONObject(mJsonResult);                  // 전체

            // Every key is read with getString, which throws if the key is absent. One missing
            // field therefore aborts the parse, leaving the fields read so far assigned and the
            // result code at "NOK".
            mIdCommuteHist   = root.getString("idCommuteHist");             // 근태생성일련번호
            mWorkYYMM        = root.getString("workYYMM");                  // 근태년월
            mWeekNum         = root.getString("weekNum");                   // 주차
            mWorkPeriod      = root.getString("workPeriod");                // 근무기간
            mWorkDate        = root.getString("workDate");                  // 근태일자
            mWorkType        = root.getString("workType");                  // 근태유형
            mWorkState       = root.getString("workState");                 // 근태상태
            mWorkTypeName    = root.getString("workTypeName");              // 근태유형명
            mWorkStateName   = root.getString("workStateName");             // 근태상태명
            mHolidayName     = root.getString("holidayName");               // 휴일명
            mWeekDay         = root.getString("weekDay");                   // 요일
            mWeekDayName     = root.getString("weekDayName");               // 요일명
            mPlanStartTime   = root.getString("planStartTime");             // 계획출근시간
            mPlanEndTime     = root.getString("planEndTime");               // 계획퇴근시간
            mWorkStartTime   = root.getString("workStartTime");             // 실제출근시간
            mWorkEndTime     = root.getString("workEndTime");               // 실제퇴근시간
            mOverTimeStartDate    = root.getString("overTimeStartDate");    // 연장시작일자
            mOverTimeStartTime    = root.getString("overTimeStartTime");    // 연장시작시간
            mOverTimeEndDate      = root.getString("overTimeEndDate");      // 연장종료일자
            mOverTimeEndTime      = root.getString("overTimeEndTime");      // 연장종료시간
            mOverTimeHour         = root.getString("overTimeHour");         // 연장 시간
            mNightShiftStartDate  = root.getString("nightShiftStartDate");  // 야간시작일자
            mNightShiftStartTime  = root.getString("nightShiftStartTime");  // 야간시작시간
            mNightShiftEndDate    = root.getString("nightShiftEndDate");    // 야간종료일자
            mNightShiftEndTime    = root.getString("nightShiftEndTime");    // 야간종료시간
            mNightShiftHour       = root.getString("nightShiftHour");       // 야간 시간
            mAvailOverTime  = root.getString("availOverTime");              // 추가연장가능시간
            mAvailWorkTime  = root.getString("availWorkTime");              // 추가근무가능시간
            mAvgWorkTime    = root.getString("avgWorkTime");                // 주평균근무시간
            mFlexPlanID     = root.getString("flexPlanID");                 // 유연출퇴근계획ID
            mAvgWorkTimeHour    = root.getString("avgWorkTimeHour");        // 평균근무시간 시
            mAvgWorkTimeMin     = root.getString("avgWorkTimeMin");         // 평균근무시간 분
            mWeekWorkTimeHour   = root.getString("weekWorkTimeHour");       // 주 근무시간 시
            mWeekWorkTimeMin    = root.getString("weekWorkTimeMin");        // 주 근무시간 분
            mWeekWorkTime       = root.getString("weekWorkTime");           // 주 근무시간
            mWeekOverTimeHour   = root.getString("weekOverTimeHour");       // 주 연장근무 시
            mWeekOverTimeMin    = root.getString("weekOverTimeMin");        // 주 연장근무 분
            mWeekOverTime       = root.getString("weekOverTime");           // 주 연장근무 시간
            // The list is cleared only after all top-level fields are read, so a failure above
            // keeps the previous rows. The exact-text test below means "0" skips Data and leaves
            // the list empty, while any other value, such as "3", requires a Data key.
            mRowCnt             = root.getString("rowCnt");

            // 실제 배열로 돼있는 데이터만 추출
            mListItem.clear();

            // 주단위로 일한 리스트
            if(!mRowCnt.equals("0")) {
                // getString returns an array value as its JSON text, which is then parsed again.
                // Data therefore works whether the server sends a real array or a string holding
                // array JSON.
                JSONArray jsonArray = new JSONArray(root.getString("Data"));
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Each row gets a new map. All values are strings even though the map type
                    // allows any object.
                    Map<String, Object> item = new HashMap<String, Object>();

                    // Keys are stored under the same names the server uses, and list views must
                    // look them up by these names.
                    item.put("workDate",             jsonObject.getString("workDate"));             // 근태일자
                    item.put("weekDayName",          jsonObject.getString("weekDayName"));          // 요일명
                    item.put("workStartTime",        jsonObject.getString("workStartTime"));        // 출근시간
                    item.put("workEndTime",          jsonObject.getString("workEndTime"));          // 퇴근시간
                    item.put("workTimeHour",         jsonObject.getString("workTimeHour"));         // 근무시간 시간
                    item.put("workTimeMin",          jsonObject.getString("workTimeMin"));          // 근무 분
                    item.put("overTimeStartDate",    jsonObject.getString("overTimeStartDate"));    // 연장근무시작일자
                    item.put("overTimeStartTime",    jsonObject.getString("overTimeStartTime"));    // 연장근무시작시간
                    item.put("overTimeEndDate",      jsonObject.getString("overTimeEndDate"));      // 연장근무종료일자
                    item.put("overTimeEndTime",      jsonObject.getString("overTimeEndTime"));      // 연장근무종료시간
                    item.put("overTimeHour",         jsonObject.getString("overTimeHour"));         // 연장근무시간
                    item.put("overTimeMin",          jsonObject.getString("overTimeMin"));          // 연장근무 분
                    item.put("nightShiftStartDate",  jsonObject.getString("nightShiftStartDate"));  // 야간근무시작일자
                    item.put("nightShiftStartTime",  jsonObject.getString("nightShiftStartTime"));  // 야간근무시작시간
                    item.put("nightShiftEndDate",    jsonObject.getString("nightShiftEndDate"));    // 야간근무종료일자
                    item.put("nightShiftEndTime",    jsonObject.getString("nightShiftEndTime"));    // 야간근무종료시간
                    item.put("nightShiftHour",       jsonObject.getString("nightShiftHour"));       // 야간근무시간
                    item.put("nightShiftMin",        jsonObject.getString("nightShiftMin"));        // 야간근무 분
                    item.put("realWorkTimeHour",     jsonObject.getString("realWorkTimeHour"));     // 실근무시간
                    item.put("realWorkTimeMin",      jsonObject.getString("realWorkTimeMin"));      // 실근무시간

                    // 결과 저장
                    mListItem.add(item);
                }
            }

        }catch(JSONException e)
        {
            // A parse failure leaves mResultCode at "NOK". mListItem may be partly filled if the
            // error came in the middle of the array.
            e.printStackTrace();
            // The toast is shown directly, not through the main-looper handler, so parserJSON must
            // be called on a thread with a Looper, such as the UI thread.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached only when every read above succeeded.
        mResultCode     = "OK";
        mResultReason   = "정상적으로 처리하였습니다.";

        return true;
    }

}
