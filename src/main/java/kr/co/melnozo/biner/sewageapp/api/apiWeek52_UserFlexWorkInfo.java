/*
 * Fetches one flexible-work plan for a plan ID and date: the working start, end and contracted
 * time, plus three lists of rest, core and choice time slots. httpRequest POSTs the two values and
 * buffers the raw body in mJsonResult. parserJSON then reads the scalar fields from one JSON
 * object and, for each slot kind whose count is not "0", rebuilds the matching list. Until
 * parserJSON succeeds, the time getters return null, the lists stay empty and the result code
 * stays NOK with its default message.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserFlexWorkInfo {
    // Net
    private final String workDT;            //Request: 날짜
    /**
     * Both request values are fixed at construction, so a different plan or date needs a new
     * instance.
     */
    private final String flexPlanID;        //Request: Plan ID
    private String mJsonResult;

    // 수신변수
    private String mResultCode;             // 결과코드 OK/NOK
    private String mResultReason;           // 결과메시지
    /**
     * Each instance keeps its own three lists.
     */
    private List<Map<String, Object>> arrRest;
    private List<Map<String, Object>> arrCore;
    private List<Map<String, Object>> arrChoice;

    /**
     * Counts arrive as text and are only compared with "0" to decide whether the matching array is
     * read; the loop length comes from the array itself.
     */
    private String rowRestCnt;              // Rest 객수
    private String rowCoreCnt;              // Core 객수
    private String rowChoiceCnt;            // Choice 개수

    private String flexWorkStartTime;       // 근무시작시간
    private String flexWorkEndTime;         // 근무종료시간
    private String flexWorkTime;            // 소정근무시간

    private final Context mContext;


    /**
     * params must hold at least two values, the plan ID first and then the work date; fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_UserFlexWorkInfo(Context context, String... params) {
        this.mContext = context;
        this.flexPlanID = params[0];
        this.workDT = params[1];
        arrRest = new ArrayList<Map<String, Object>>();
        arrCore = new ArrayList<Map<String, Object>>();
        arrChoice = new ArrayList<Map<String, Object>>();

        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Returns false on a transport exception or when the body is exactly "". Returns true
     * otherwise, including on a non-200 status, which leaves the buffer empty for parserJSON to
     * reject.
     */
    public Boolean httpRequest() {

        try {
            // The endpoint is the base server string resource joined directly with this API's path
            // resource.
            String apiServerURL = mContext.getResources().getString(R.string.apiServerURL);
            String apiWeek52_UserFlexWorkInfo = mContext.getResources().getString(R.string.apiWeek52_UserFlexWorkInfo);
            String apiURL = apiServerURL +  apiWeek52_UserFlexWorkInfo;

            HttpPost httppost = new HttpPost(apiURL);
            List<NameValuePair> post = new ArrayList<NameValuePair>();
            post.add(new BasicNameValuePair("flexPlanID", flexPlanID));
            post.add(new BasicNameValuePair("workDT", workDT));
            httppost.setEntity(new UrlEncodedFormEntity(post, HTTP.UTF_8));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                // Lines are joined with their line breaks dropped and decoded with the platform
                // default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException clientProtocolException) {
            // Posted to the main looper so the Toast can show when this runs off the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException ioException) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        if (mJsonResult.equals("\"\"")) {
            return false;
        }
        else
        {
            // The full raw body is printed to standard output on every read that reaches this
            // branch.
            System.out.println("httpRequest =====> "+mJsonResult);
        }
        return true;
    }

    /**
     * All six scalar keys are required before any list is touched. A missing one returns false
     * with the lists keeping their previous contents, although scalars read before the missing key
     * are already replaced.
     */
    public Boolean parserJSON() {
        try {
            JSONObject jsonObjectFlexWork = new JSONObject(mJsonResult);

            //----------------------
            // 유연근무 정보
            //----------------------
            flexWorkStartTime = jsonObjectFlexWork.getString("flexWorkStartTime");
            flexWorkEndTime = jsonObjectFlexWork.getString("flexWorkEndTime");
            flexWorkTime = jsonObjectFlexWork.getString("flexWorkTime");
            // The counts are read in core, choice, rest order, but the lists below are rebuilt in
            // rest, core, choice order; each list uses only its own count.
            rowCoreCnt = jsonObjectFlexWork.getString("rowCoreCnt");
            rowChoiceCnt = jsonObjectFlexWork.getString("rowChoiceCnt");
            rowRestCnt = jsonObjectFlexWork.getString("rowRestCnt");
            //----------------------
            // 휴게시간 정보 처리
            //----------------------
            arrRest.clear();
            // For example, rowRestCnt "0" skips arrRest entirely, even if it is present. A count
            // of "2" requires arrRest, and an array of three elements still yields three items.
            if ( !this.rowRestCnt.equals("0") ) {
                // getString returns the array's JSON text, which is parsed again here; a string
                // value holding JSON array text works the same way.
                JSONArray jsonArray = new JSONArray(jsonObjectFlexWork.getString("arrRest"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each slot needs all four keys. A missing one throws, leaving this list
                    // partly filled with the slots before it and the later lists still holding
                    // their previous contents.
                    JSONObject restObject = jsonArray.getJSONObject(i);
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("restID", restObject.getString("restID"));
                    item.put("restStartTime", restObject.getString("restStartTime"));
                    item.put("restEndTime", restObject.getString("restEndTime"));
                    item.put("restTime", restObject.getString("restTime"));
                    arrRest.add(item);
                }
            }

            //----------------------
            // 코어타임 처리
            //----------------------
            arrCore.clear();
            if ( !this.rowCoreCnt.equals("0") ) {
                JSONArray jsonArray = new JSONArray(jsonObjectFlexWork.getString("arrCore"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject coreObject = jsonArray.getJSONObject(i);
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("coreID", coreObject.getString("coreID"));
                    item.put("coreStartTime", coreObject.getString("coreStartTime"));
                    item.put("coreEndTime",coreObject.getString("coreEndTime"));
                    item.put("coreTime", coreObject.getString("coreTime"));
                    arrCore.add(item);
                }
            }
            //-----------------------
            // 선택시간 처리
            //-----------------------
            arrChoice.clear();
            if ( !this.rowChoiceCnt.equals("0") ) {
                JSONArray jsonArray = new JSONArray(jsonObjectFlexWork.getString("arrChoice"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject choiceObject = jsonArray.getJSONObject(i);
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("choiceID", choiceObject.getString("choiceID"));
                    item.put("choiceStartTime", choiceObject.getString("choiceStartTime"));
                    item.put("choiceEndTime",choiceObject.getString("choiceEndTime"));
                    item.put("choiceTime", choiceObject.getString("choiceTime"));
                    arrChoice.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // OK is set locally; the response has no result code field read here.
        mResultCode =  "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() {
        return mResultCode;
    }
    public String getResultReason()
    {
        return mResultReason;
    }

    // 휴식시간 계획
    public List<Map<String, Object>> getRestListItem() {
        // Returns the live list, which the next parserJSON clears and refills, as do the other two
        // list getters.
        return arrRest;
    }
    // 선택 시간계획
    public List<Map<String, Object>> getChoiceListItem() {
        return arrChoice;
    }
    // 코어 시간계획
    public List<Map<String, Object>> getCoreListItem() {
        return arrCore;
    }

    // 유연근무 시작시간
    public  String getFlexWorkStartTime() { return flexWorkStartTime; }
    // 유연근무 종료시간
    public  String getFlexWorkEndTime() { return flexWorkEndTime; }
    // 유연근무 소정시간
    public  String getFlexWorkTime() { return flexWorkTime; }

}
