/*
 * Updates the planned start and end times for the given swgID. It posts the three values as a
 * UTF-8 form and reads back ResultCode and ResultReason. The order is httpRequest, then parserJSON
 * when it returned true, then the getters. Both result fields stay "NOK" and the default reason
 * until parsing succeeds.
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

public class apiWeek52_UpdatePlanTime {

	private final Context context;
	private final String swgID;
	private final String planStartTime;
	private final String planEndTime;
	
	private String mResultCode;
	private String mResultReason;
	private String mJsonResult;
	
	/**
	 * Values by index are swgID, planStartTime and planEndTime. The times are sent exactly as
	 * given, with no format check here, and fewer than three values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public apiWeek52_UpdatePlanTime( Context _context, String ... _paramSet ) {
		this.context 			= _context;
		this.mResultCode 		= "NOK";
		this.mResultReason 		= "요청한 서비스를 처리할 수 없습니다.";
		this.mJsonResult 		= "";
		
		this.swgID				= _paramSet[0];
		this.planStartTime		= _paramSet[1];
		this.planEndTime		= _paramSet[2];
	}

	public Boolean httpRequest() {
		try {
			HttpPost httpPost = new HttpPost( 
					context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_UpdatePlanTime) );
			
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("swgID",				this.swgID 				));
			nameValuePairs.add( new BasicNameValuePair("planStartTime",		this.planStartTime 		));
			nameValuePairs.add( new BasicNameValuePair("planEndTime",		this.planEndTime 		));

			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			
			// This call blocks until the server replies, which is why failures are toasted through
			// a main-looper Handler.
			HttpResponse response = (new DefaultHttpClient()).execute( httpPost );
			
			// A non-200 status leaves the body empty while still returning true, and parserJSON
			// then fails on the empty text.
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

		// A body of exactly two quote characters counts as a failed request.
		if(mJsonResult.equals("\"\"") == true)
			return false;

		// Writes the raw reply to standard output, which Android sends to the system log.
		System.out.println("httpRequest =====> " + mJsonResult);
		return true;
	}
	
	/**
	 * If ResultReason is missing after ResultCode has parsed, the new code stays while false is
	 * returned.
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
