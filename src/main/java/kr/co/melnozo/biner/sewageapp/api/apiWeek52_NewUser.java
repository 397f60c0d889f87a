/*
 * Registers a new user by posting eleven positional values as a UTF-8 form to the new-user
 * endpoint, then reads back a result code and reason. The order is: constructor, httpRequest, then
 * parserJSON when httpRequest returned true. getResultCode and getResultReason report "NOK" and
 * the default reason until parserJSON succeeds.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_NewUser {

	private final Context context;
	private final String userID;
	private final String userPasswd;
	private final String companyID;
	private final String officeCode;
	private final String userName;
	private final String userDeviceType;
	private final String userPhoneProvider;
	private final String userHP;
	private final String appVersion;
	private final String androidVersion;
	private final String uuid;
	
	private String mResultCode;
	private String mResultReason;
	private String mJsonResult;
	
	/**
	 * Indexes 0 to 10 are userID, userPasswd, companyID, officeCode, userName, userDeviceType,
	 * userPhoneProvider, userHP, appVersion, androidVersion and uuid. Fewer than eleven values
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public apiWeek52_NewUser( Context _context, String ... _paramSet ) {
		this.context 			= _context;
		this.mResultCode 		= "NOK";
		this.mResultReason 		= "요청한 서비스를 처리할 수 없습니다.";
		this.mJsonResult 		= "";
		
		this.userID				= _paramSet[0];
		this.userPasswd			= _paramSet[1];
		this.companyID			= _paramSet[2];
		this.officeCode			= _paramSet[3];
		this.userName			= _paramSet[4];
		this.userDeviceType		= _paramSet[5];
		this.userPhoneProvider	= _paramSet[6];
		this.userHP				= _paramSet[7];
		this.appVersion			= _paramSet[8];
		this.androidVersion		= _paramSet[9];
		this.uuid				= _paramSet[10];
	}

	public Boolean httpRequest() {
		try {
			HttpPost httpPost = new HttpPost( 
					context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_NewUser) );
			
			// Each form key is the name the server reads, so changing a key string here changes
			// the request the server sees.
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("userID",				this.userID 			));
			nameValuePairs.add( new BasicNameValuePair("userPasswd",			this.userPasswd 		));
			nameValuePairs.add( new BasicNameValuePair("companyID", 			this.companyID 			));
			nameValuePairs.add( new BasicNameValuePair("officeCode", 			this.officeCode 		));
			nameValuePairs.add( new BasicNameValuePair("userName",				this.userName 			));
			nameValuePairs.add( new BasicNameValuePair("userDeviceType", 		this.userDeviceType 	));
			nameValuePairs.add( new BasicNameValuePair("userPhoneProvider", 	this.userPhoneProvider 	));
			nameValuePairs.add( new BasicNameValuePair("userHP", 				this.userHP 			));
			nameValuePairs.add( new BasicNameValuePair("appVersion", 			this.appVersion 		));
			nameValuePairs.add( new BasicNameValuePair("androidVersion", 		this.androidVersion 	));
			nameValuePairs.add( new BasicNameValuePair("uuid", 					this.uuid	 			));

			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			
			// This call blocks until the server replies, so the failure toasts are posted to the
			// main looper rather than shown from the calling thread.
			HttpResponse response = (new DefaultHttpClient()).execute( httpPost );
			
			// A non-200 status leaves mJsonResult empty while httpRequest returns true; the
			// failure shows up later as a parse error in parserJSON.
			if ( response.getStatusLine().getStatusCode() == 200 ) {
				String line = "";
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
				
				while ( ( line = reader.readLine()) != null ){
					mJsonResult += line;
				}
			}
				
		} 
		catch (ClientProtocolException e) { 	new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());		return false; }
		catch (IOException e) {					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error", Toast.LENGTH_LONG).show());					return false;	}

		// Only a body of exactly two quote characters is rejected here; an empty body passes
		// through.
		if(mJsonResult.equals("\"\"") == true)
			return false;

		// Prints the raw reply to standard output, which Android routes to the system log.
		System.out.println("httpRequest =====> " + mJsonResult);
		return true;
	}
	
	/**
	 * If ResultCode parses but ResultReason is missing, the new code is kept while the method
	 * returns false and the reason keeps its default.
	 */
	public Boolean parserJSON() {
		try{
            JSONObject jsonObject = new JSONObject( mJsonResult );
 
            mResultCode = jsonObject.getString( "ResultCode" );
            mResultReason = jsonObject.getString( "ResultReason" );
        }
		catch (JSONException e) {  e.printStackTrace(); Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();		return false;}
		
		return true;
	}

	public String getResultCode() { return mResultCode; }
	public String getResultReason() { return mResultReason; }
}
