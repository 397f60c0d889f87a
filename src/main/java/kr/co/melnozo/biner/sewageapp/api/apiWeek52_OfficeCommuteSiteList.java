/*
 * Fetches the commute sites of one company office. It posts companyID and officeCode, expects a
 * top-level JSON array, and turns each element into a map of six string values. httpRequest fills
 * mJsonResult, parserJSON rebuilds mListItem from it, and getListItem returns that same list. The
 * reply carries no result code, so parserJSON sets "OK" and a success reason itself once every
 * element has parsed.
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

public class apiWeek52_OfficeCommuteSiteList {

	/**
	 * parserJSON clears it in place, so a list obtained earlier from getListItem can change or become empty.
	 */
	private List<Map<String,Object>> mListItem;
	
	private final Context mContext;
	private final String mCompanyID;
	private final String mOfficeCode;
	
	private String mResultCode;
	private String mResultReason;
	private String mJsonResult;
	
	/**
	 * Index 0 is the company ID and index 1 is the office code; fewer than two values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public apiWeek52_OfficeCommuteSiteList( Context mContext, String ... _paramSet ) {
		this.mContext 		= mContext;
		
		this.mCompanyID		= _paramSet[0];
		this.mOfficeCode		= _paramSet[1];
		
		this.mListItem		= new ArrayList<Map<String,Object>>();
		
		mResultCode	 		= "NOK";
		mResultReason 		= "요청한 서비스를 처리할 수 없습니다.";
		mJsonResult 		= "";
	}

	public Boolean httpRequest() {
		try {
			HttpPost httpPost = new HttpPost( 
					mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiWeek52_OfficeCommuteSiteList) );
			
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("companyID",		this.mCompanyID 			));
			nameValuePairs.add( new BasicNameValuePair("officeCode",	this.mOfficeCode 			));

			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			
			HttpResponse response = (new DefaultHttpClient()).execute( httpPost );
			
			// A non-200 status leaves mJsonResult empty, and parserJSON then fails on it. Body
			// lines are appended with their line breaks dropped.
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

		// A body of exactly two quote characters counts as failure; an empty body still returns
		// true.
		if(mJsonResult.equals("\"\"") == true)
			return false;

		return true;
	}
	
	public Boolean parserJSON() {
		try{
            // The body must be an array. An object reply, even one holding ResultCode, throws
            // JSONException here before the list is touched.
            JSONArray jsonArray = new JSONArray( mJsonResult );
 
            // The list is cleared only after the array text has parsed, so a malformed body keeps
            // the previous list. A bad element at index i leaves items 0 to i-1 in the list.
            mListItem.clear();
            
            for(int i=0; i < jsonArray.length(); i++){
               JSONObject jsonObject = jsonArray.getJSONObject(i);
                 
               Map<String,Object> item = new HashMap<String, Object>();
               // Values are stored as String although the map type is Object, so LATITUDE,
               // LONGITUDE and RADIUS reach callers as text.
               item.put( "idSWG_COMMUTE_SITE", jsonObject.getString("idSWG_COMMUTE_SITE") );
               item.put( "SITE_NM", 	jsonObject.getString("SITE_NM") );
               item.put( "LATITUDE", 	jsonObject.getString("LATITUDE") );
               item.put( "LONGITUDE", 	jsonObject.getString("LONGITUDE") );
               item.put( "SITE_ADDR", 	jsonObject.getString("SITE_ADDR") );
               item.put( "RADIUS", 		jsonObject.getString("RADIUS") );
               
               mListItem.add(item);
            }
        }
		catch (JSONException e) {  e.printStackTrace(); Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();		return false;}
		
		// Reached only when every element parsed. An empty array gives an empty list and still
		// reports OK.
		mResultCode = "OK";
		mResultReason = "정상적으로 처리하였습니다.";
		return true;
	}

	public String getResultCode() { return mResultCode; }
	public String getResultReason() { return mResultReason; }
	public List<Map<String, Object>> getListItem() { return mListItem; }
}
