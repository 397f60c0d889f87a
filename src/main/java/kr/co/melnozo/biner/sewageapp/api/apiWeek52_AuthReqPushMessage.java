/*
 * Asks the server to send a push message to one employee and reads back a result code and reason.
 * The constructor takes the employee ID and message text. httpRequest posts them as a UTF-8 form
 * and stores the reply. parserJSON, called after it, extracts ResultCode and ResultReason for the
 * getters.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_AuthReqPushMessage {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    /**
     * Holds the raw reply for parserJSON. It is appended to rather than replaced, so a second
     * httpRequest on the same instance leaves two bodies joined together.
     */
    private String mJsonResult;

    private final String empID;
    private final String pushMessage;

    /**
     * arg[0] is the employee ID and arg[1] the message. Fewer than two arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_AuthReqPushMessage(Context context,
                                            String... arg) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.empID = arg[0];
        this.pushMessage = arg[1];
    }


    public Boolean httpRequest() {
        try {
            // The URL is the server base resource with this request's path resource appended.
            HttpPost request = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_AuthReqPushMessage));

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("empID", empID));
            postParams.add(new BasicNameValuePair("pushMessage", pushMessage));

            // Non-ASCII message text, such as Korean, is percent-encoded from its UTF-8 bytes.
            request.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));

            HttpClient client = new DefaultHttpClient();

            /** ▶▶▶ response 받음 **/
            HttpResponse response=client.execute(request);


            /** ▶▶▶ Status 200 : 서버와 정상 통신한 경우 **/
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                /** ▶▶▶ response 내부 컨텐츠 받음 **/
                HttpEntity resEntity=response.getEntity();

                String resultStr = null;    /** ▶▶▶ result **/

                /** ▶▶▶ Stream 형태로 되어 있어 아래 방식으로 파싱, BufferedReader는 InputStream을 String 형태로 읽기 위해 사용 **/
                InputStream instream = resEntity.getContent();
                // readLine removes line breaks, so a multi-line JSON body is rejoined into one
                // line, which still parses the same.
                BufferedReader r=new BufferedReader(new InputStreamReader(instream));
                StringBuilder total=new StringBuilder();
                String line;

                /** ▶▶▶ StringBuilder total로 String 만듬 **/
                while((line=r.readLine())!=null){
                    total.append(line);
                }
                resultStr = total.toString();

                // Only a 200 reply is kept. Other statuses leave mJsonResult empty and the method
                // still returns true, so the failure shows up when parserJSON throws on the empty
                // text.
                mJsonResult += resultStr;
            }

        } catch(ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());

            return false;
        } catch(IOException e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());

            return false;
        }

        // Returns false when the reply is exactly two double-quote characters, that is, a JSON
        // empty string.
        if( mJsonResult.equals("\"\"") ) {
            return false;
        }

        return true;
    }

    //
    //  JSON 응답데이터 분석 ( Parser )
    //
    public Boolean parserJSON() {
        try{
            // Any missing key or malformed body lands in the catch below. ResultCode may already
            // be updated when ResultReason is the key that fails.
            JSONObject root = new JSONObject(mJsonResult);
            this.mResultCode = root.getString("ResultCode");
            this.mResultReason = root.getString("ResultReason");
        }
        catch (JSONException e){
            e.printStackTrace();

            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Returns "NOK" until parserJSON reads a ResultCode.
     */
    public String getResultCode() {
        return this.mResultCode;
    }
    public String getResultReason() { return  this.mResultReason; }
}
