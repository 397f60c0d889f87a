/*
 * Asks the server for the current app version and download URL for a device type and company,
 * along with a result code and reason. The constructor stores the two inputs, and httpRequest
 * posts them as a UTF-8 form and keeps the reply text. parserJSON then reads ResultCode,
 * ResultReason, AppVersion and DownloadURL from it. The version and URL getters return null until
 * parserJSON gets that far.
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

public class apiWeek52_CheckAppVersion {
    private final Context context;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    private final String mDeviceType;
    private final String mCompanyID;

    /**
     * Filled only by parserJSON. It is null before parserJSON runs or if an earlier key is
     * missing.
     */
    private String mAppVersion;
    private String mDownloadURL;

    /**
     * arg[0] is the device type and arg[1] the company ID. Fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiWeek52_CheckAppVersion(Context context,
                                             String... arg) {
        this.context = context;
        this.mResultCode = "NOK";
        this.mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        this.mJsonResult = "";

        this.mDeviceType = arg[0];
        this.mCompanyID = arg[1];
    }


    public Boolean httpRequest() {
        try {
            HttpPost request = new HttpPost(context.getResources().getString(R.string.apiServerURL) +
                    context.getResources().getString(R.string.apiWeek52_CheckAppVersion));

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("deviceType", mDeviceType));
            postParams.add(new BasicNameValuePair("companyID", mCompanyID));

            request.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));

            // The call blocks until the server replies. Exceptions from it jump to the catch
            // blocks, which return false.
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
                // readLine strips line endings, so the body is stitched back together without
                // them.
                BufferedReader r=new BufferedReader(new InputStreamReader(instream));
                StringBuilder total=new StringBuilder();
                String line;

                /** ▶▶▶ StringBuilder total로 String 만듬 **/
                while((line=r.readLine())!=null){
                    total.append(line);
                }
                resultStr = total.toString();

                // Appending means a second httpRequest on the same object joins two bodies. A
                // non-200 status appends nothing and the method still returns true.
                mJsonResult += resultStr;
            }

        } catch(ClientProtocolException e) {
            // Posted through a main-looper Handler so the toast can be shown when this runs off
            // the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());

            return false;
        } catch(IOException e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());

            return false;
        }

        // Only a body of exactly two double quotes, a JSON empty string, is rejected here.
        if( mJsonResult.equals("\"\"") ) {
            return false;
        }

        System.out.println( "httpRequest =====> " + mJsonResult);

        return true;
    }

    //
    //  JSON 응답데이터 분석 ( Parser )
    //
    public Boolean parserJSON() {
        try{
            // Keys are read in order and the first missing one throws, so fields read before it
            // keep their new values while false is returned. For example, a first reply with
            // ResultCode and ResultReason but no AppVersion sets those two and leaves the version
            // and URL null.
            JSONObject root = new JSONObject(mJsonResult);
            this.mResultCode = root.getString("ResultCode");
            this.mResultReason = root.getString("ResultReason");
            this.mAppVersion = root.getString("AppVersion");
            this.mDownloadURL = root.getString("DownloadURL");
        }
        catch (JSONException e){
            e.printStackTrace();

            Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public String getResultCode() {
        return this.mResultCode;
    }
    public String getResultReason() { return  this.mResultReason; }
    public String getAppVersion() { return  this.mAppVersion; }
    public String getDownloadURL() { return  this.mDownloadURL; }
}
