/*
 * Asks the server's code-list endpoint for one company's codes in a fixed code group and turns the
 * JSON reply into a list of name/id maps. A caller constructs it with the company id, calls
 * httpRequest to fill mJsonResult, then calls parserJSON to fill the list and set the result to
 * "OK". httpRequest posts its error toasts to the main looper. parserJSON shows its toast on the
 * calling thread, which must have a Looper.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiPhotoTypeList {
	private final Context mContext;
	private final String mCompanyID;
	/**
	 * Empty after construction, and cleared at the start of each parse that finds a valid array.
	 */
	private List<Map<String, Object>> mListItem;
	private String mResultCode;
	private String mResultReason;
	/**
	 * Reply text with line breaks removed. Only the constructor resets it, so repeated requests
	 * concatenate.
	 */
	private String mJsonResult;
	// =====================================================
	// Constructor apiPhotoTypeList
	// =====================================================
	public apiPhotoTypeList(Context mContext,  String... params) {
		this.mContext = mContext;
		this.mCompanyID = params[0];
		mListItem = new ArrayList<Map<String, Object>>();
		mResultCode =  "NOK";
		mResultReason = "요청한 서비스를 처리할 수 없습니다.";
		mJsonResult = "";
	}
	// =====================================================
	// HTTP Requester
	// =====================================================
	public Boolean httpRequest() {
		try {
			// Uses the shared code-list path resource. The codeDiv field below selects which group
			// of codes comes back.
			String strPostUrl = mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiCodeList);
			// push it out
			HttpPost httpPost = new HttpPost(strPostUrl);
			List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();
			httpNameValuePairs.add(new BasicNameValuePair("companyID",   mCompanyID));
			// The code group is fixed here, so every request from this class asks for the same
			// group whatever the caller passes.
			httpNameValuePairs.add(new BasicNameValuePair("codeDiv",   "18000"));
			httpPost.setEntity(new UrlEncodedFormEntity(httpNameValuePairs, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// A non-200 status skips reading and leaves mJsonResult empty, yet still reaches the
			// return-true branch, because only "\"\"" counts as no data.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = reader.readLine()) != null) {
					mJsonResult += line;
				}
			}
		} catch(ClientProtocolException e) {
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error" , Toast.LENGTH_LONG).show());
			return false;
		} catch(IOException e) {
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error" , Toast.LENGTH_LONG).show());
			return false;
		}
		// Only the exact two-character reply "" is treated as empty. The log line runs only on the
		// success branch.
		if( mJsonResult.equals("\"\"") ) {
			return false;
		} else {
			System.out.println("httpRequest =====> " + mJsonResult);
			return true;
		}
	}
	// =====================================================
	// JSON Parser
	// =====================================================
	public Boolean parserJSON() {
		JSONArray   jsonArray = null;
		try {
			// new JSONArray throws JSONException on empty or non-array text, before the list is
			// cleared, so old items survive.
			jsonArray = new JSONArray( mJsonResult );
			mListItem.clear();
			for( int i = 0; i < jsonArray.length(); i++ ) {
				JSONObject item = jsonArray.getJSONObject( i );
				Map<String, Object> mapItem = new HashMap<String, Object> ();
				// Each item must have both CODE_NM and CODE_ID. A missing key stops the loop with
				// a partial list and returns false.
				mapItem.put("CODE_NM", item.getString("CODE_NM"));
				mapItem.put("CODE_ID", item.getString("CODE_ID"));
				mListItem.add( mapItem );
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText( mContext, "응답결과 파싱오류" , Toast.LENGTH_LONG).show();
			return false;
		}
		// 성공시 처리 작업
		mResultCode = "OK";
		mResultReason = "정상적으로 처리하였습니다.";
		return true;
	}
	// =====================================================
	// 결과 값 return
	// =====================================================
	public String getResultCode() {
		return mResultCode;
	}
	public String getResultReason() {
		return mResultReason;
	}
	/**
	 * Hands back the internal list itself, which the next parse clears and refills.
	 */
	public List<Map<String, Object>> getListItem() {
		return mListItem;
	}
	// =====================================================
}
