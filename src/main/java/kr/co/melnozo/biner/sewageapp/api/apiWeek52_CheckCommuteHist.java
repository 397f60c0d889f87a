/*
 * Asks the server for an employee's commute status at a given date and time and exposes the reply
 * through getters. The constructor stores the user ID, date and time, and httpRequest posts them
 * as a UTF-8 form and keeps the reply text. parserJSON then reads the result code, reason and
 * eight work fields from it: EmpHP, work type and state codes, WorkDT, end time, outside-site ID,
 * latitude and longitude. The work-field getters return null until parserJSON sets them.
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

public class apiWeek52_CheckCommuteHist {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    private final String mUserID;
    private final String mCurrDate;
    private final String mCurrTime;

    /**
     * Set only by parserJSON. They stay null when it fails before reaching them.
     */
    private String mEmpHP;
    private String mWorkType;
    private String mWorkState;
    private String mWorkDT;
    private String mWorkEndTime;
    private String mWorkOutSiteID;
    private String mWorkLatitude;
    private String mWorkLongitude;

    /**
     * arg[0] is the user ID, arg[1] the current date and arg[2] the current time, all sent as
     * given. Fewer than three throws ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_CheckCommuteHist(Context context, String... arg) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.mUserID = arg[0];
        this.mCurrDate = arg[1];
        this.mCurrTime = arg[2];
    }


    public Boolean httpRequest() {
        try {
            HttpPost request = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_CheckCommuteHist));

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("userID", mUserID));
            postParams.add(new BasicNameValuePair("currDate", mCurrDate));
            postParams.add(new BasicNameValuePair("currTime", mCurrTime));

            request.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));

            // A fresh client is made on each call. execute blocks the calling thread until a reply
            // arrives or an IOException is thrown.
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
                // The platform default charset decodes the stream, and readLine drops line breaks
                // as the lines are joined.
                BufferedReader r=new BufferedReader(new InputStreamReader(instream));
                StringBuilder total=new StringBuilder();
                String line;

                /** ▶▶▶ StringBuilder total로 String 만듬 **/
                while((line=r.readLine())!=null){
                    total.append(line);
                }
                resultStr = total.toString();

                // mJsonResult accumulates, so one instance serves one request. A non-200 status
                // appends nothing and true is still returned, leaving parserJSON to fail on empty
                // text.
                mJsonResult += resultStr;
            }

        } catch(ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());

            return false;
        } catch(IOException e){
            // Posted to the main looper so the toast can appear when this runs on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());

            return false;
        }

        // Rejects only a body that is exactly a JSON empty string, two double quotes.
        if( mJsonResult.equals("\"\"") ) {
            return false;
        }

        // Writes the full reply to standard output.
        System.out.println( "httpRequest =====> " + mJsonResult);

        return true;
    }

    //
    //  JSON 응답데이터 분석 ( Parser )
    //
    public Boolean parserJSON() {
        try{
            JSONObject root = new JSONObject(mJsonResult);
            this.mResultCode = root.getString("ResultCode");
            this.mResultReason = root.getString("ResultReason");

            // The ten keys are read in order and the first missing one throws. For example, a
            // first reply lacking WorkDT has already set ResultCode, ResultReason, EmpHP, WorkType
            // and WorkState, leaves the later fields null, and returns false.
            this.mEmpHP = root.getString("EmpHP");
            // The reply keys are WorkTypeCode and WorkStateCode, while the fields and getters drop
            // the Code suffix.
            this.mWorkType = root.getString("WorkTypeCode");
            this.mWorkState = root.getString("WorkStateCode");
            this.mWorkDT = root.getString("WorkDT");
            this.mWorkEndTime = root.getString("WorkEndTime");
            this.mWorkOutSiteID = root.getString("WorkOutSiteID");
            this.mWorkLatitude = root.getString("WorkLatitude");
            this.mWorkLongitude = root.getString("WorkLongitude");
        }
        catch (JSONException e){
            e.printStackTrace();

            // The toast is shown directly, so parserJSON must be called on a thread with a Looper.
            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public String getResultCode() {
        return this.mResultCode;
    }
    public String getResultReason() { return  this.mResultReason; }

    public String getEmpHP() { return  this.mEmpHP; }
    public String getWorkType() { return  this.mWorkType; }
    public String getWorkState() { return  this.mWorkState; }
    public String getWorkDT() { return  this.mWorkDT; }
    public String getWorkEndTime() { return  this.mWorkEndTime; }
    public String getWorkOutSiteID() { return  this.mWorkOutSiteID; }
    public String getWorkLatitude() { return  this.mWorkLatitude; }
    public String getWorkLongitude() { return  this.mWorkLongitude; }
}
