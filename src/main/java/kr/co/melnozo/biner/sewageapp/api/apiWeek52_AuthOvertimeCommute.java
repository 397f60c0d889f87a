/*
 * Sends an overtime-commute authorization request to the server and reads back a result code and
 * reason. The constructor takes six positional strings. httpRequest then posts them as a UTF-8
 * form and keeps the raw reply in mJsonResult. parserJSON reads ResultCode and ResultReason from
 * that reply into the fields the getters return. Until parserJSON succeeds, the getters return the
 * constructor's "NOK" code and fallback message.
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

public class apiWeek52_AuthOvertimeCommute {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    /**
     * Raw reply text. It starts empty and each httpRequest call appends to it, so one instance
     * should send only one request; otherwise the two bodies run together and no longer parse.
     */
    private String mJsonResult;

    private final String mEmpHP;
    private final String mWorkDate;
    private final String mStartTime;
    private final String mEndTime;
    private final String mAuthReqReason;
    private final String mIdCommuteHist;

    /**
     * Arguments are positional: empHP, workDate, startTime, endTime, authReqReason, idCommuteHist.
     * Fewer than six throws ArrayIndexOutOfBoundsException, and extras are ignored.
     */
    public apiWeek52_AuthOvertimeCommute(Context context,
                                             String... arg) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.mEmpHP = arg[0];
        this.mWorkDate = arg[1];
        this.mStartTime = arg[2];
        this.mEndTime = arg[3];
        this.mAuthReqReason = arg[4];
        this.mIdCommuteHist = arg[5];
    }


    public Boolean httpRequest() {
        try {
            HttpPost request = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_AuthOvertimeCommute));

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("empHP", mEmpHP));
            postParams.add(new BasicNameValuePair("workDate", mWorkDate));
            postParams.add(new BasicNameValuePair("startTime", mStartTime));
            postParams.add(new BasicNameValuePair("endTime", mEndTime));
            postParams.add(new BasicNameValuePair("authReqReason", mAuthReqReason));
            postParams.add(new BasicNameValuePair("idCommuteHist", mIdCommuteHist));

            request.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));

            // execute blocks until the reply arrives. Failures post their toasts to the main
            // looper, so this method can run on a worker thread.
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
                BufferedReader r=new BufferedReader(new InputStreamReader(instream));
                StringBuilder total=new StringBuilder();
                String line;

                /** ▶▶▶ StringBuilder total로 String 만듬 **/
                while((line=r.readLine())!=null){
                    total.append(line);
                }
                resultStr = total.toString();

                // A non-200 status skips this block and leaves mJsonResult empty. The method then
                // still returns true, and the empty text fails later in parserJSON.
                mJsonResult += resultStr;
            }

        } catch(ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());

            return false;
        } catch(IOException e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());

            return false;
        }

        // A reply that is exactly two double-quote characters, a JSON empty string, counts as
        // failure.
        if( mJsonResult.equals("\"\"") ) {
            return false;
        }

        // Logs the whole reply to standard output.
        System.out.println( "httpRequest =====> " + mJsonResult);

        return true;
    }

    //
    //  JSON 응답데이터 분석 ( Parser )
    //
    public Boolean parserJSON() {
        try{
            // Throws JSONException for an empty or non-object body or for a missing key. If
            // ResultCode is read but ResultReason is missing, the code field keeps the new value
            // while false is returned.
            JSONObject root = new JSONObject(mJsonResult);
            this.mResultCode = root.getString("ResultCode");
            this.mResultReason = root.getString("ResultReason");
        }
        catch (JSONException e){
            e.printStackTrace();

            // The toast is shown directly rather than posted, so parserJSON has to be called on a
            // thread with a Looper, such as the main thread.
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
