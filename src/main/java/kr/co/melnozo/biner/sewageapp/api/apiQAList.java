/*
 * Fetches question-and-answer entries filtered by the five values given to the constructor and
 * turns the JSON reply into a list of maps, rewriting QA_Date into a separated form. A caller
 * constructs it with the five values in order, calls httpRequest to fill mJsonResult, then calls
 * parserJSON to rebuild mListItem and set the result to "OK". Network errors are toasted through
 * the main looper. Parse errors are toasted on the calling thread, which needs a Looper.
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

public class apiQAList {
	private final Context mContext;
	private final String mCompanyID;
	private final String mEmpID;
	private final String mQAType;
	private final String mSearchYear;
	private final String mQAAnswer;

	private List<Map<String, Object>> mListItem;

	private String mResultCode;
	private String mResultReason;

	/**
	 * Reply text with line breaks removed. It is appended to on each request and reset only by the
	 * constructor.
	 */
	private String mJsonResult;
	// =====================================================
	// Constructor apiQAList
	// =====================================================
	public apiQAList(Context mContext, String... params)
	{
		this.mContext = mContext;
		this.mCompanyID = params[0];
		this.mEmpID = params[1];

		this.mQAType = params[2];
		this.mSearchYear = params[3];
		this.mQAAnswer = params[4];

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
			// The URL is the server base string resource plus the QA-list path resource.
			String strPostUrl = mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiQAList);
			// push it out
			HttpPost httpPost = new HttpPost(strPostUrl);
			List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();
			// Every filter is added whatever its value, so an empty string reaches the server as
			// an empty field.
			httpNameValuePairs.add(new BasicNameValuePair("companyID",   mCompanyID));
			httpNameValuePairs.add(new BasicNameValuePair("empID",   mEmpID));
			httpNameValuePairs.add(new BasicNameValuePair("qaType",   mQAType));
			httpNameValuePairs.add(new BasicNameValuePair("searchYear",   mSearchYear));
			httpNameValuePairs.add(new BasicNameValuePair("qaAnswer",   mQAAnswer));

			httpPost.setEntity(new UrlEncodedFormEntity(httpNameValuePairs, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// A non-200 status leaves mJsonResult empty, and the method still returns true.
			// parserJSON then fails, because an empty string is not a JSON array.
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
		// Only the exact reply "" (two double-quote characters) returns false.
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
	public Boolean parserJSON()
	{
		JSONArray   jsonArray = null;
		try {
			// Parsing precedes clear, so text that isn't an array keeps the previous items.
			jsonArray = new JSONArray( mJsonResult );
			mListItem.clear();
			for( int i = 0; i < jsonArray.length(); i++ )
			{
				JSONObject item = jsonArray.getJSONObject( i );
				Map<String, Object> mapItem = new HashMap<String, Object> ();
				// QA_Date comes as yyyyMMddHHmmss, or "-" / "null" when absent
				String qaDate = item.getString("QA_Date");
				// org.json's getString returns the text "null" for a JSON null, so both that and
				// "-" become a plain "-".
				if( qaDate.equals("-") || qaDate.equals("null") )
					mapItem.put("QA_Date", "-");
				else
					mapItem.put("QA_Date", qaDate.substring(0, 4) + "-" + qaDate.substring(4,6) + "-" + qaDate.substring(6,8) +
							" " + qaDate.substring(8,10) + "-" + qaDate.substring(10,12) + "-" + qaDate.substring(12,14) );
				// The remaining fields are copied as raw strings. A missing key throws
				// JSONException and leaves the list partly filled.
				mapItem.put("idSWG_QA", item.getString("idSWG_QA"));
				mapItem.put("QA_Type", item.getString("QA_Type"));
				mapItem.put("QA_NM", item.getString("QA_NM"));
				mapItem.put("QA_Title", item.getString("QA_Title"));
				mapItem.put("QA_Desc", item.getString("QA_Desc"));
				// Answer_Date is copied as received, without the reshaping applied to QA_Date.
				mapItem.put("Answer_Date", item.getString("Answer_Date"));
				mapItem.put("Answer_Desc", item.getString("Answer_Desc"));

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
	 * Returns the live list that parserJSON clears and refills.
	 */
	public List<Map<String, Object>> getListItem() {
		return mListItem;
	}
	// =====================================================
};
