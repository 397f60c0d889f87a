/*
 * Sends a user ID and password to the server's password-change endpoint and reads back a result
 * code and reason. httpRequest posts the two values as a UTF-8 form and keeps the reply.
 * parserJSON then pulls ResultCode and ResultReason from it for the getters, which return "NOK"
 * and a fallback message until that succeeds.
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

public class apiWeek52_ChangePasswd {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    private final String mUserID;
    private final String mUserPasswd;

    /**
     * arg[0] is the user ID and arg[1] the password. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_ChangePasswd(Context context,
                                String... arg) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.mUserID = arg[0];
        this.mUserPasswd = arg[1];
    }


    public Boolean httpRequest() {
        try {
            HttpPost request = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_ChangePasswd));

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("userID", mUserID));
            postParams.add(new BasicNameValuePair("userPasswd", mUserPasswd));

            request.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));

            // execute runs synchronously on the calling thread. A network failure surfaces as
            // IOException and is caught below.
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
                // With no charset given, the reader decodes using the platform default, and
                // readLine drops line breaks before the lines are appended.
                BufferedReader r=new BufferedReader(new InputStreamReader(instream));
                StringBuilder total=new StringBuilder();
                String line;

                /** ▶▶▶ StringBuilder total로 String 만듬 **/
                while((line=r.readLine())!=null){
                    total.append(line);
                }
                resultStr = total.toString();

                // On any non-200 status nothing is appended, so mJsonResult stays empty and true
                // is returned. parserJSON then fails on the empty text.
                mJsonResult += resultStr;
            }

        } catch(ClientProtocolException e) {
            // Posted to the main looper so the toast can be shown from a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());

            return false;
        } catch(IOException e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());

            return false;
        }

        // Compares the whole body with a two-character JSON empty string. Anything else, including
        // an empty body, passes.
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
            // Missing keys or a non-object body throw JSONException. ResultCode is assigned first,
            // so it can change even when false is returned.
            JSONObject root = new JSONObject(mJsonResult);
            this.mResultCode = root.getString("ResultCode");
            this.mResultReason = root.getString("ResultReason");
        }
        catch (JSONException e){
            e.printStackTrace();

            // The toast is displayed directly, so this method needs a Looper thread.
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public String getResultCode() {
        return this.mResultCode;
    }
    public String getResultReason() { return  this.mResultReason; }
}
