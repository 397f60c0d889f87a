/*
 * Fetches the photo list for one site and upload date from the server and turns the JSON reply
 * into a list of maps. A caller builds the object with the upload date and site id, calls
 * httpRequest, and on true calls parserJSON; the raw reply text waits in mJsonResult between the
 * two calls. httpRequest does network I/O and posts its error toasts to the main looper, while
 * parserJSON shows its toast directly and so must run on a thread that has a Looper. The result
 * code stays "NOK" until a parse succeeds.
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

public class apiPhotoList
{
	private final Context mContext;
	private final String mUploadDate;
	private final String mSiteID;

	/**
	 * Each constructor call makes it empty, and each successful parse refills it.
	 */
	private List<Map<String, Object>> mListItem;

	private String mResultCode;
	private String mResultReason;

	/**
	 * Holds the reply body with its line breaks dropped. httpRequest appends to it and only the
	 * constructor empties it, so a second request on the same object adds to the earlier text.
	 */
	private String mJsonResult;

	// =====================================================
	// Constructor apiPhotoList
	// =====================================================
	public apiPhotoList(Context mContext,  String... params)
	{
		this.mContext = mContext;
		this.mUploadDate = params[0];
		this.mSiteID = params[1];

		mListItem = new ArrayList<Map<String, Object>>();

		// These defaults report failure, so a caller that reads the result before a successful
		// parse sees "NOK" and this failure-reason text.
		mResultCode =  "NOK";
		mResultReason = "요청한 서비스를 처리할 수 없습니다.";

		mJsonResult = "";
	}
	// =====================================================
	// HTTP Requester
	// =====================================================
	public Boolean httpRequest()
	{
		try {
			// The URL is the server base string resource followed by the photo-list path resource.
			String strPostUrl = mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiPhotoList);

			// push it out
			HttpPost httpPost = new HttpPost(strPostUrl);
			List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();
			httpNameValuePairs.add(new BasicNameValuePair("siteID",   mSiteID));
			httpNameValuePairs.add(new BasicNameValuePair("uploadDate", mUploadDate));

			// Form fields are URL-encoded as UTF-8, so non-ASCII values keep their characters.
			httpPost.setEntity(new UrlEncodedFormEntity(httpNameValuePairs, HTTP.UTF_8));

			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// Any status other than 200 leaves mJsonResult empty. Empty text is not the "\"\""
			// check below, so the method still returns true, and the failure surfaces when
			// parserJSON cannot read an empty array.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;

				while ((line = reader.readLine()) != null)
				{
					mJsonResult += line;
				}
			}
		}
		catch(ClientProtocolException e)
		{
			// Toasts must be shown on the main thread, so the error is posted to the main looper
			// rather than shown from the calling thread.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error" , Toast.LENGTH_LONG).show());
			return false;
		}
		catch(IOException e)
		{
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error" , Toast.LENGTH_LONG).show());
			return false;
		}

		System.out.println("httpRequest =====> " + mJsonResult + "uploadDT = " + mUploadDate + ", siteID =" + mSiteID);

		// Only a reply that is exactly two double-quote characters, a JSON empty string, counts as
		// no data; anything else, including empty text, returns true.
		if( mJsonResult.equals("\"\"") )
		{
			return false;
		} else
		{
			return true;
		}
	}

	// =====================================================
	// JSON Parser
	// =====================================================
	public Boolean parserJSON()
	{
		JSONArray   jsonArray = null;

		try
		{
			// Parsing comes before clear, so a reply that isn't a JSON array leaves the previous
			// items in place.
			jsonArray = new JSONArray( mJsonResult );

			mListItem.clear();
			for( int i = 0; i < jsonArray.length(); i++ )
			{
				JSONObject item = jsonArray.getJSONObject( i );

				Map<String, Object> mapItem = new HashMap<String, Object> ();

				// getString throws JSONException when a key is missing. That ends the loop with
				// the items added so far still in the list and the result code left at "NOK".
				mapItem.put("PHOTO_ID", item.getString("PHOTO_ID"));
				mapItem.put("PHOTO_PATH", item.getString("PHOTO_PATH"));
				mapItem.put("PHOTO_NM", item.getString("PHOTO_NM"));
				mapItem.put("PHOTO_TH", item.getString("PHOTO_TH"));
				mapItem.put("PHOTO_ORDER", item.getString("PHOTO_ORDER"));

				mListItem.add( mapItem );
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// This toast is shown directly, without the Handler that httpRequest uses.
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

	public String getResultCode()
	{
		return mResultCode;
	}

	public String getResultReason()
	{
		return mResultReason;
	}
	/**
	 * Returns the field itself, so a later parse changes the list a caller already holds.
	 */
	public List<Map<String, Object>> getListItem()
	{
		return mListItem;
	}
	// =====================================================
};
