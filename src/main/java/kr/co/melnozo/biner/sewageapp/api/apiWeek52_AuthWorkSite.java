/*
 * Submits a work-site authorization request for one employee and reads back a result code and
 * reason. The request carries site name, coordinates, area, address and a reason. The constructor
 * stores eight positional strings, httpRequest posts them as a UTF-8 form and keeps the reply
 * text, and parserJSON turns that text into the code and reason the getters return. Calls must go
 * in that order, since parserJSON only reads what httpRequest stored.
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

public class apiWeek52_AuthWorkSite
{
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    private final String mEmpHP;
    private final String mSiteName;
    /**
     * Coordinates are kept and sent as the caller's strings, with no parsing or range check.
     */
    private final String mSiteLatitude;
    private final String mSiteLongitude;
    private final String mSiteArea;
    private final String mSiteAddr;
    private final String mAuthReqReason;
    private final String mIdCommuteSite;

    /**
     * The order of arg is empHP, siteName, siteLatitude, siteLongitude, siteArea, siteAddr,
     * authReqReason, idCommuteSite. Passing fewer than eight throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_AuthWorkSite(Context context,
                                    String... arg) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.mEmpHP = arg[0];
        this.mSiteName = arg[1];
        this.mSiteLatitude = arg[2];
        this.mSiteLongitude = arg[3];
        this.mSiteArea = arg[4];
        this.mSiteAddr = arg[5];
        this.mAuthReqReason = arg[6];
        this.mIdCommuteSite = arg[7];
    }


    public Boolean httpRequest() {
        try {
            HttpPost request = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_AuthWorkSite));

            // These names are the form keys sent in the body. Each value goes out as stored, in
            // this order.
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("empHP", mEmpHP));
            postParams.add(new BasicNameValuePair("siteName", mSiteName));
            postParams.add(new BasicNameValuePair("siteLatitude", mSiteLatitude));
            postParams.add(new BasicNameValuePair("siteLongitude", mSiteLongitude));
            postParams.add(new BasicNameValuePair("siteArea", mSiteArea));
            postParams.add(new BasicNameValuePair("siteAddr", mSiteAddr));
            postParams.add(new BasicNameValuePair("authReqReason", mAuthReqReason));
            postParams.add(new BasicNameValuePair("idCommuteSite", mIdCommuteSite));

            request.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));

            // A new client is made on each call, and execute blocks the calling thread until the
            // server answers or an IOException is thrown.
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

                // Appends rather than assigns, so reusing an instance for a second request joins
                // two bodies into text that no longer parses.
                mJsonResult += resultStr;
            }

        } catch(ClientProtocolException e) {
            // Toasts are posted to the main looper because this method may be running on a
            // background thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());

            return false;
        } catch(IOException e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());

            return false;
        }

        // A non-200 reply leaves the text empty and passes this check, returning true. Only a body
        // of exactly two double-quote characters is rejected here.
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
            // An empty or malformed body, or a missing ResultCode or ResultReason, raises
            // JSONException and returns false. A failure on the second key leaves the first
            // already updated.
            JSONObject root = new JSONObject(mJsonResult);
            this.mResultCode = root.getString("ResultCode");
            this.mResultReason = root.getString("ResultReason");
        }
        catch (JSONException e){
            e.printStackTrace();

            // The toast is shown without a Handler, so this needs a Looper thread such as the main
            // thread.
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
