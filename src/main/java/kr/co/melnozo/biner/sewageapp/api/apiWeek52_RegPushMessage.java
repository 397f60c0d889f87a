/*
 * Asks the server to register a push message for one employee. It posts empID and pushMessage as a
 * UTF-8 form and reads back ResultCode and ResultReason. Callers run httpRequest, then parserJSON
 * if that returned true, then the getters. The getters report "NOK" and the default reason until
 * parsing succeeds.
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

public class apiWeek52_RegPushMessage {

	private final Context context;
	private final String empID;
	private final String pushMessage;
	
	private String mResultCode;
	private String mResultReason;
	private String mJsonResult;
	
	/**
	 * Index 0 is empID and index 1 is the message text; fewer than two values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public apiWeek52_RegPushMessage( Context _context, String ... _paramSet ) {
		this.context 			= _context;
		this.mResultCode 		= "NOK";
		this.mResultReason 		= "요청한 서비스를 처리할 수 없습니다.";
		this.mJsonResult 		= "";
		
		this.empID				= _paramSet[0];
		this.pushMessage		= _paramSet[1];
	}

	public Boolean httpRequest() {
		try {
			HttpPost httpPost = new HttpPost( 
					context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_RegPushMessage) );
			
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			
			nameValuePairs.add( new BasicNameValuePair("empID",				this.empID 				));
			nameValuePairs.add( new BasicNameValuePair("pushMessage",		this.pushMessage 		));

			// UTF-8 form encoding lets message text with non-ASCII characters reach the server
			// intact.
			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			
			// This call blocks until the server replies, so the failure toasts are posted to the
			// main looper.
			HttpResponse response = (new DefaultHttpClient()).execute( httpPost );
			
			// A non-200 status returns true with an empty body, which parserJSON then rejects.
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

		// Only a body of exactly two quote characters is treated as failure here.
		if(mJsonResult.equals("\"\"") == true)
			return false;

		return true;
	}
	
	/**
	 * Only ResultCode and ResultReason are read; any other keys in the reply are ignored. A
	 * missing key returns false after a toast made on the calling thread.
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
