/*
 * Sends one question entry to the server's register-QA endpoint and reads back the server's result
 * code and reason. A caller constructs it with six values in a fixed order, calls httpRequest to
 * post them and store the reply in mJsonResult, then calls parserJSON to copy ResultCode and
 * ResultReason from that reply. The getters report the "NOK" default until a parse succeeds.
 * Network errors are toasted through the main looper, and parse errors on the calling thread,
 * which needs a Looper.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class apiRegQA
{
	private final Context context;

	private String mResultCode;
	private String mResultReason;

	/**
	 * Reply text with line breaks removed. It is appended per request and emptied only by the
	 * constructor.
	 */
	private String mJsonResult;

	private final String qaID;
	private final String companyID;
	private final String empID;
	private final String qaType;
	private final String qaTitle;
	private final String qaDesc;

	// =====================================================
	// Constructor apiRegQA
	// =====================================================
	public apiRegQA(Context context,  String... params)
	{
		this.context = context;

		mResultCode =  "NOK";
		mResultReason = "요청한 서비스를 처리할 수 없습니다.";

		mJsonResult = "";

		this.qaID = params[0];
		this.companyID = params[1];
		this.empID = params[2];
		this.qaType = params[3];
		this.qaTitle = params[4];
		this.qaDesc = params[5];
	}
	// =====================================================
	// HTTP Requester
	// =====================================================
	public Boolean httpRequest()
	{
		try {
			// The URL is the server base string resource plus the register-QA path resource.
			String strPostUrl = context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiRegQA);

			// push it out
			HttpPost httpPost = new HttpPost(strPostUrl);
			List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();

			// An empty or "0" id omits the qaID field from the form. Any other value, such as "7",
			// is sent. A null id throws NullPointerException, which is not caught.
			if( !this.qaID.equals("") && !this.qaID.equals("0") )
			{
				httpNameValuePairs.add(new BasicNameValuePair("qaID", this.qaID));
			}

			// The remaining five fields are always included.
			httpNameValuePairs.add(new BasicNameValuePair("companyID",   this.companyID));
			httpNameValuePairs.add(new BasicNameValuePair("empID",   this.empID));
			httpNameValuePairs.add(new BasicNameValuePair("qaType",   this.qaType));
			httpNameValuePairs.add(new BasicNameValuePair("qaTitle",   this.qaTitle));
			httpNameValuePairs.add(new BasicNameValuePair("qaDesc",   this.qaDesc));

			httpPost.setEntity(new UrlEncodedFormEntity(httpNameValuePairs, HTTP.UTF_8));

			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// A non-200 status skips reading and returns true with empty text, which parserJSON
			// then rejects.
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
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::ClientProtocolException error" , Toast.LENGTH_LONG).show());
			return false;
		}
		catch(IOException e)
		{
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "httpRequest::IOException error" , Toast.LENGTH_LONG).show());
			return false;
		}

		// Only the exact reply "" counts as no data. The log line runs on the other branch.
		if( mJsonResult.equals("\"\"") )
		{
			return false;
		} else
		{
			System.out.println("httpRequest =====> " + mJsonResult);
			return true;
		}
	}

	// =====================================================
	// JSON Parser
	// =====================================================
	public Boolean parserJSON()
	{
		JSONObject jsonObject  = null;
		try
		{
			// The reply must be one JSON object, not an array.
			jsonObject = new JSONObject(mJsonResult);

			// If ResultReason is absent, the code is already replaced by the server's value while
			// the method returns false.
			mResultCode = jsonObject.getString("ResultCode");
			mResultReason = jsonObject.getString("ResultReason");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText( context, "응답결과 파싱오류" , Toast.LENGTH_LONG).show();
			return false;
		}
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
	// =====================================================
};
