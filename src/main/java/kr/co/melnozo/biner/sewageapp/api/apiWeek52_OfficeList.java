/*
 * Looks up offices for a device. It posts one deviceAuthID and expects a JSON object with
 * ResultCode, ResultReason, CompanyID and an OfficeList array of CODE_ID/CODE_NM pairs.
 * httpRequest fills mJsonResult; parserJSON splits it into the result fields, mCompanyID and
 * mListItem, which the getters expose. Before a successful parse the code is "NOK", the company ID
 * is an empty string and the list is empty.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_OfficeList {

	/**
	 * parserJSON clears it in place.
	 */
	private List<Map<String, Object>> mListItem;
	private final Context mContext;
	private final String mDeviceAuthID;
	
	private String mResultCode;
	private String mResultReason;
	private String mCompanyID;
	private String mJsonResult;
	
	/**
	 * Only index 0 is read, as the device auth ID; an empty argument list throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public apiWeek52_OfficeList( Context mContext, String ... _paramSet ) {
		this.mContext 		= mContext;
		this.mDeviceAuthID	= _paramSet[0];
		this.mListItem		= new ArrayList<Map<String, Object>>();
		mResultCode			= "NOK";
		mResultReason 		= "요청한 서비스를 처리할 수 없습니다.";
		mCompanyID			= "";		
		mJsonResult 		= "";
	}

	public Boolean httpRequest() {
		try {
			HttpPost httpPost = new HttpPost( 
					mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiWeek52_OfficeList) );
			
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("deviceAuthID", 			this.mDeviceAuthID 							));
			
			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			
			HttpResponse response = (new DefaultHttpClient()).execute( httpPost );
			
			// A non-200 status skips reading, so mJsonResult stays empty and parserJSON later
			// fails on it.
			if ( response.getStatusLine().getStatusCode() == 200 ) {
				String line = "";
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
				
				while ( ( line = reader.readLine()) != null ){
					mJsonResult += line;
				}
			}
				
		} 
		catch (ClientProtocolException e) { 	new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());		return false; }
		catch (IOException e) {					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());					return false;	}

		// A body of exactly two quote characters counts as failure.
		if(mJsonResult.equals("\"\"") == true)
			return false;

		return true;
	}
	
	public Boolean parserJSON() {
		try{
            JSONObject jsonObject = new JSONObject( mJsonResult );
        	
            mResultCode = jsonObject.getString( "ResultCode" );
            mResultReason = jsonObject.getString( "ResultReason" );
            mCompanyID = jsonObject.getString( "CompanyID" );
            
            // OfficeList is read as text and then parsed again as an array. If it is absent or is
            // not array text, JSONException is thrown after the three header fields have already
            // been updated.
            JSONArray jsonOfficeArray = new JSONArray( jsonObject.getString( "OfficeList" ) );

            // The list is emptied only after the header fields and the array text have parsed, so
            // those failures keep the old list. A bad element leaves only the offices before it.
            mListItem.clear();
            
            for(int i = 0; i < jsonOfficeArray.length(); i++){
               JSONObject officeObject = jsonOfficeArray.getJSONObject(i);
                 
               Map<String,Object> item = new HashMap<String, Object>();
               // Each map holds just CODE_ID and CODE_NM, both as String.
               item.put( "CODE_ID", officeObject.getString("CODE_ID") );
               item.put( "CODE_NM", officeObject.getString("CODE_NM") );

               mListItem.add(item);
            }
            
        }
		catch (JSONException e) {  e.printStackTrace(); Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();		return false;}
		
		return true;
	}

	public String getResultCode() { return mResultCode; }
	public String getResultReason() { return mResultReason; }
	public List<Map<String, Object>> getListItem() { return mListItem; }
	public String getCompanyID() { return mCompanyID; }
}
