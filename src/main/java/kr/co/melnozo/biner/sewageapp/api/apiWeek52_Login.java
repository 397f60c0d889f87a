/*
 * Sends a login form (userID, userPasswd, appVersion, androidVersion, uuid) as a UTF-8 URL-encoded
 * POST. It then turns the JSON reply into user, company, office and device fields. Callers
 * construct it with the five values in order, call httpRequest, call parserJSON only if that
 * returned true, and then read the getters. httpRequest fills the mJsonResult buffer and
 * parserJSON reads it. Until parserJSON succeeds, the result code stays "NOK" with the default
 * reason and the profile getters return null.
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

public class apiWeek52_Login {

	private final Context context;
	private final String userID;
	private final String userPasswd;
	private final String appVersion;
	private final String androidVersion;
	private final String uuid;
	
	/**
	 * The constructor sets these to NOK and a default failure reason, so a caller that skips or
	 * fails parsing still sees a failure result.
	 */
	private String mResultCode;
	private String mResultReason;
	private String mJsonResult;
	
	private String mUserName;
	private String mUserHP;
	private String mCompanyName;
	private String mCompanyID;
	private String mOfficeName;
	private String mOfficeCode;
	private String mAuthGu;
	private String mScheduleGu;
	
	private String mDeviceType;
	private String mIsPushToken;
	private String mDeviceAuthToken;
	
	private String mPrivateGubun;
	
	/**
	 * Values are taken by position: userID, userPasswd, appVersion, androidVersion, uuid. Fewer
	 * than five throws ArrayIndexOutOfBoundsException, and extra values are ignored.
	 */
	public apiWeek52_Login( Context _context, String ... _paramSet ) {
		this.context 			= _context;
		mResultCode 			= "NOK";
		mResultReason 			= "요청한 서비스를 처리할 수 없습니다.";
		mJsonResult 			= "";
		
		this.userID				= _paramSet[0];
		this.userPasswd			= _paramSet[1];
		this.appVersion			= _paramSet[2];
		this.androidVersion		= _paramSet[3];
		this.uuid				= _paramSet[4];
	}

	public Boolean httpRequest() {
		try {
			// The endpoint is two string resources joined together: the server base URL followed
			// by the login path.
			HttpPost httpPost = new HttpPost( 
					context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiWeek52_Login) );
			
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("userID",			this.userID 			));
			nameValuePairs.add( new BasicNameValuePair("userPasswd",		this.userPasswd 		));
			nameValuePairs.add( new BasicNameValuePair("appVersion",		this.appVersion 		));
			nameValuePairs.add( new BasicNameValuePair("androidVersion", 	this.androidVersion 	));
			nameValuePairs.add( new BasicNameValuePair("uuid", 				this.uuid	 			));

			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			
			// This call blocks until the server answers, so httpRequest runs off the main thread;
			// that is why the error toasts below are posted through a main-looper Handler.
			HttpResponse response = (new DefaultHttpClient()).execute( httpPost );
			
			// Any status other than 200 skips reading, so mJsonResult stays empty and the method
			// still returns true; parserJSON then fails on the empty text.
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

		// A body of exactly two quote characters (a JSON empty string) counts as a failed request.
		// Any other body, including an empty one, returns true.
		if(mJsonResult.equals("\"\"") == true)
			return false;

		return true;
	}
	
	/**
	 * Each getString throws JSONException when its key is missing. Fields read before that key
	 * keep their new values and the rest stay as they were (null on a first parse). For example, a
	 * reply without UserHP still sets ResultCode, ResultReason and UserName. The toast here is
	 * made on the calling thread, not posted to the main looper.
	 */
	public Boolean parserJSON() {
		try{
            JSONObject jsonObject = new JSONObject( mJsonResult );
 
            mResultCode = jsonObject.getString( "ResultCode" );
            mResultReason = jsonObject.getString( "ResultReason" );
            
            mUserName = jsonObject.getString( "UserName" );
            mUserHP = jsonObject.getString( "UserHP" );
            
            mCompanyName = jsonObject.getString( "CompanyName" );
            mCompanyID = jsonObject.getString( "CompanyID" );
        	
            mOfficeName = jsonObject.getString( "OfficeName" );
            mOfficeCode = jsonObject.getString( "OfficeCode" );
 
            mAuthGu = jsonObject.getString( "AuthGu" );
            mScheduleGu = jsonObject.getString ( "ScheduleGu" );
            
            mDeviceType = jsonObject.getString( "DeviceType" );
            mIsPushToken = jsonObject.getString( "IsPushToken" );
            mDeviceAuthToken = jsonObject.getString( "DeviceAuthToken" );
            
            mPrivateGubun = jsonObject.getString( "PrivateGu" );
        }
		catch (JSONException e) {  e.printStackTrace(); Toast.makeText(context, "응답결과 파싱오류", Toast.LENGTH_LONG).show();		return false;}
		
		return true;
	}

	public String getResultCode() { return mResultCode; }
	public String getResultReason() { return mResultReason; }
	
	public String getUserName() {		return mUserName;	}
	public String getUserHP() {		return mUserHP;		}
	public String getCompanyName() {	return mCompanyName;	}
	public String getCompanyID() {		return mCompanyID;	}
	
	public String getOfficeName() {	return mOfficeName;	}
	public String getOfficeCode() {	return mOfficeCode;	}

	public String getAuthGu() {		return mAuthGu;	}
	public String getScheduleGu() {	return mScheduleGu;	}
	
	public String getDeviceType() {		return mDeviceType;	}
	/**
	 * Returns true only for exactly "Y", case-sensitive; "y", "N" or anything else gives false. If
	 * called before parserJSON has stored this field, the null value throws NullPointerException.
	 */
	public boolean getIsPushToken() {
		if (mIsPushToken.equals("Y")) 	return true;
		else							return false;
	}
	
	public String getDeviceAuthToken() {		return mDeviceAuthToken;	}
	
	public String getPrivateGubun() {		return mPrivateGubun;	}
}
