/*
 * Sends a delete request for one QA entry identified by qaID and hands back the server's
 * ResultCode and ResultReason. httpRequest must run first: it posts the id as a UTF-8 form and
 * gathers the body of a 200 reply. parserJSON then parses that body as a JSON object and stores
 * the two values the getters return. Until parserJSON reads them, the getters report NOK and the
 * default reason from the constructor.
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
import java.util.List;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class apiDeleteQA {
    private final Context context;
    private final String qaID;

    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    public apiDeleteQA(Context _context, String... strings) {
        // 생성자를 이용해서 입력된 매개변수 값을 멤버필드에 설정
        context = _context;
        // qaID comes from the first vararg and is posted unchanged under the key qaID. An empty
        // vararg list throws ArrayIndexOutOfBoundsException.
        qaID = strings[0];

        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        // Starts empty because every response line is appended to it, so one instance handles one
        // request.
        mJsonResult = "";
    }
    // API 서버에게 Data 요청
    public Boolean httpRequest() {
        try{
            // The URL joins the apiServerURL and apiDeleteQA string resources, and each call
            // builds a new DefaultHttpClient for this POST.
            HttpPost httpPostRequest = new HttpPost(context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiDeleteQA));

            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("qaID", qaID));

            httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = null;
            response = new DefaultHttpClient().execute(httpPostRequest);

            // A reply with any other status is not read, leaving the body empty. That still
            // returns true below and then fails in parserJSON.
            if ( response.getStatusLine().getStatusCode() == 200 ) {
                InputStream ins = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));

                String line;

                while ((line = reader.readLine()) != null) {
                    mJsonResult += line;
                }
            }
        } catch (ClientProtocolException e) {
            // Toasts from this method are posted to the main looper, so it can be called from a
            // worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Failure here means the body was exactly an empty JSON string, two double-quote
        // characters.
        if ( mJsonResult.equals("\"\"") ) { // mJsonResult==""
            return false;
        } else {
            // The raw body is printed to standard output before returning true.
            System.out.println("httpRequest =====> " + mJsonResult);
            return true;
        }
    }
    // 요청한 결과를 파싱하는 부분
    public Boolean parserJSON() {
        try {
            // A missing key or a non-object body throws JSONException. A Toast is then shown
            // directly, so this call needs a thread with a Looper.
            JSONObject jsonData = new JSONObject(mJsonResult);
            mResultCode = jsonData.getString("ResultCode");
            mResultReason = jsonData.getString("ResultReason");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }
        // Returns true whenever both keys were read. It does not check that ResultCode is OK, so
        // callers compare getResultCode themselves.
        return true;
    }
    // 최종적으로 리턴되는 결과값
    public String getResultCode() {
        return mResultCode;
    }
    public String getResultReason() {
        return mResultReason;
    }
}
