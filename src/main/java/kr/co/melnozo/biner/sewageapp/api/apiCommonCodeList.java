/*
 * Fetches a list of common codes from the API server for one company and code group, then turns
 * the JSON reply into rows. Callers run httpRequest, then parserJSON, then read getResultCode,
 * getResultReason and getListItem, and the getters return what the first two calls left in the
 * fields. httpRequest posts companyID and codeDiv as a UTF-8 form and collects the body of a 200
 * reply into mJsonResult. parserJSON reads that body as a JSON array and keeps CODE_NM and CODE_ID
 * from each element. Only after that does it set the result to OK.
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

public class apiCommonCodeList {
    private final Context mContext;
    private final String mCompanyID;
    private final String mCodeDiv;

    /**
     * Each map holds the two keys CODE_NM and CODE_ID. The same list object is cleared and
     * refilled, never replaced.
     */
    private List<Map<String, Object>> mListItem;

    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    public apiCommonCodeList(Context _context, String... strings) {
        // 생성자를 이용해서 입력된 매개변수 값을 멤버필드에 설정
        mContext = _context;
        // strings needs at least two elements, the company id first and the code group second.
        // With fewer, the constructor throws ArrayIndexOutOfBoundsException.
        mCompanyID = strings[0];
        mCodeDiv = strings[1];

        mListItem = new ArrayList<>();

        // The result stays NOK with the default failure reason unless parserJSON succeeds.
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        // Must start empty because httpRequest appends every response line here and never resets
        // it, so one instance serves one request.
        mJsonResult = "";
    }
    // API 서버에게 Data 요청
    public Boolean httpRequest() {
        try{
            HttpPost httpPostRequest = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiCodeList));

            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("companyID", mCompanyID));
            nameValuePairs.add(new BasicNameValuePair("codeDiv", mCodeDiv));

            httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = null;
            response = new DefaultHttpClient().execute(httpPostRequest);

            // Any status other than 200 leaves mJsonResult empty. The final check then still
            // returns true, and parserJSON fails on the empty text instead.
            if ( response.getStatusLine().getStatusCode() == 200 ) {
                InputStream ins = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));

                String line;

                // readLine drops line breaks, so the lines are joined directly. Whitespace between
                // JSON tokens does not matter to the parser.
                while ((line = reader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException e) {
            // A Toast must be shown on the main thread, so it is posted through a Handler on the
            // main looper. This lets httpRequest run on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Only a body of exactly two double-quote characters, a JSON empty string, counts as no
        // data. An empty body passes this check.
        if ( mJsonResult.equals("\"\"") ) { // mJsonResult==""
            return false;
        } else {
            return true;
        }
    }
    // 요청한 결과를 파싱하는 부분
    public Boolean parserJSON() {
        try {
            // Throws JSONException when the body is empty or not an array, or when an element
            // lacks either key. The Toast below is shown directly, so this call needs a thread
            // with a Looper.
            JSONArray jsonArray = new JSONArray(mJsonResult);

            mListItem.clear();

            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);

                Map<String, Object> map = new HashMap<>();

                map.put("CODE_NM", jsonData.getString("CODE_NM"));
                map.put("CODE_ID", jsonData.getString("CODE_ID"));

                mListItem.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        mResultCode = "OK";
        mResultReason = "정상적으로 처리하였습니다.";

        return true;
    }
    // 최종적으로 리턴되는 결과값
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
