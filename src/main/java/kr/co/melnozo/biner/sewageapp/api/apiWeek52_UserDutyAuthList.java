/*
 * Fetches a list of duty authorization records for one employee, office, state filter and date
 * range from the app's API server, and turns them into a list of maps. Callers build an instance,
 * call httpRequest to POST the form and buffer the raw body into mJsonResult, call parserJSON to
 * rebuild mListItem from that buffer, and only then read the getters. The result code stays NOK
 * with its default message until parserJSON finishes. A failed request or parse therefore leaves
 * the getters at their constructor values, except that a failed parse may leave the list partly
 * refilled.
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

public class apiWeek52_UserDutyAuthList {

    // Net
    private String mJsonResult;
    // 수신변수
    private String mResultCode;             // 결과코드 OK/NOK
    private String mResultReason;           // 결과메시지
    /**
     * Holds one map per JSON array element, keyed by the response field names. getListItem hands
     * out this same list object, so a later parserJSON clears and refills what callers already
     * hold.
     */
    private List<Map<String, Object>> mListItem;
    private final Context mContext;
    private final String mEmpHP;
    private final String mOfficeCode;
    private final String mAuthState;          //ALL 과 해당하는 인증유형
    private final String mFromDate;
    private final String mToDate;


    /**
     * paramValues must hold at least five values in this order: employee phone, office code, from
     * date, to date, auth state. Fewer values throw ArrayIndexOutOfBoundsException.
     */
    public  apiWeek52_UserDutyAuthList (Context context, String... paramValues) {
        this.mContext = context;
        this.mEmpHP = paramValues[0];
        this.mOfficeCode = paramValues[1];
        this.mFromDate = paramValues[2];
        this.mToDate = paramValues[3];
        this.mAuthState = paramValues[4];
        mListItem = new ArrayList<>();
        // NOK and the default failure message stand until parserJSON completes, so a caller that
        // skips or fails parsing reads a failure result.
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Runs a blocking HTTP POST on the calling thread and appends the body to mJsonResult. Returns
     * false on a transport exception or when the body is exactly the two-character text "".
     * Returns true otherwise, including on a non-200 status, which adds nothing to the buffer.
     */
    public Boolean httpRequest() {

        try {
            // The endpoint is the server base string resource followed directly by this API's path
            // resource, with no separator added between them.
            String apiServerURL = mContext.getResources().getString(R.string.apiServerURL);
            String apiWeek52_UserDutyAuthList = mContext.getResources().getString(R.string.apiWeek52_UserDutyAuthList);
            String apiURL = apiServerURL +  apiWeek52_UserDutyAuthList;
            HttpPost httppost = new HttpPost(apiURL);
            List<NameValuePair> post = new ArrayList<>();
            post.add(new BasicNameValuePair("empHP", this.mEmpHP));
            post.add(new BasicNameValuePair("officeCode", this.mOfficeCode));
            post.add(new BasicNameValuePair("authState", this.mAuthState));
            post.add(new BasicNameValuePair("fromDate", this.mFromDate));
            post.add(new BasicNameValuePair("toDate", this.mToDate));
            // Each value is URL-encoded as UTF-8 under the field name given beside it; the
            // constructor's parameter order does not matter once the values are named here.
            httppost.setEntity(new UrlEncodedFormEntity(post, HTTP.UTF_8));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                // readLine drops line breaks, so the lines are joined into one string without
                // them. The reader decodes with the platform default charset, not the UTF-8 used
                // for the request.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    mJsonResult += line;
                }

            }
        } catch (ClientProtocolException clientProtocolException) {
            // The Toast is posted to the main looper because this method may run on a worker
            // thread, where a Toast cannot be shown without a looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException ioException) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }
        // Only an exact match counts as empty: a body of "" returns false. An empty buffer, where
        // nothing was read, returns true and is then rejected by parserJSON as invalid JSON.
        if (mJsonResult.equals("\"\"")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects mJsonResult to hold a top-level JSON array; an empty array [] gives an empty list
     * and an OK result.
     */
    public Boolean parserJSON()
    {
        try {
            JSONArray jsonArray = new JSONArray(mJsonResult);
            // Cleared only after the array parses, so malformed text keeps the previous list. A
            // missing key inside an element still leaves the list partly refilled with the
            // elements read before it.
            mListItem.clear();               // List 초기화

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject weekAuthObject = jsonArray.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                // Every element must carry all eleven keys read below; one missing key throws
                // JSONException and the whole parse returns false. getString also turns non-string
                // values such as numbers into their text form.
                item.put("authID", weekAuthObject.getString("authID") );          //상신번호
                item.put("authReqDT", weekAuthObject.getString("authReqDT") );    //일자
                item.put("empHP", weekAuthObject.getString("empHP") );            //핸드폰번호
                item.put("empName", weekAuthObject.getString("empName") );        //사용자명

                item.put("authReqTime", weekAuthObject.getString("authReqTime") );    //시간

                item.put("authTypeName",weekAuthObject.getString("authTypeName") );//AUTH_TYPE_NAME
                item.put("authType",weekAuthObject.getString("authType") );      //인증 유형
                item.put("authGu",weekAuthObject.getString("authGu") );          //인증 구분
                item.put("idSWG",weekAuthObject.getString("idSWG") );            //당직번호
                item.put("authState",weekAuthObject.getString("authState") );    //승인상태
                item.put("authStateName",weekAuthObject.getString("authStateName") );    //승인상태명


                mListItem.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Success is set locally here because no result code is read from this response.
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
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
