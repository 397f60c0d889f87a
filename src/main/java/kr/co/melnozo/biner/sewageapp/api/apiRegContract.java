/*
 * Sends one contract record to the server's register-contract endpoint and reads back the server's
 * own result code and reason. A caller constructs it with nine values in a fixed order, calls
 * httpRequest to post them and keep the reply in mJsonResult, then calls parserJSON to copy
 * ResultCode and ResultReason out of the reply. Until parserJSON succeeds, the getters return the
 * "NOK" default and its failure text. Network errors are toasted via the main looper, and parse
 * errors on the calling thread.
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

public class apiRegContract
{
	private final Context context;

	private String mResultCode;
	private String mResultReason;

	/**
	 * Reply text with line breaks removed. It is appended to by httpRequest and reset only by the
	 * constructor.
	 */
	private String mJsonResult;

	private final String contractID;
	private final String companyID;
	private final String officeCode;
	private final String empID;
	private final String regionName;
	private final String contractName;
	private final String positionName;
	private final String contractTel;
	private final String contractDesc;

	// =====================================================
	// Constructor apiRegContract
	// =====================================================
	public apiRegContract(Context context,  String... params)
	{
		this.context = context;

		// Failure defaults that remain if the request or parse never succeeds.
		mResultCode =  "NOK";
		mResultReason = "요청한 서비스를 처리할 수 없습니다.";

		mJsonResult = "";

		this.contractID = params[0];
		this.companyID = params[1];
		this.officeCode = params[2];
		this.empID = params[3];
		this.regionName = params[4];
		this.contractName = params[5];
		this.positionName = params[6];
		this.contractTel = params[7];
		this.contractDesc = params[8];
	}
	// =====================================================
	// HTTP Requester
	// =====================================================
	public Boolean httpRequest()
	{
		try {
			// The URL is the server base string resource plus the register-contract path resource.
			String strPostUrl = context.getResources().getString(R.string.apiServerURL) + context.getResources().getString(R.string.apiRegContract);

			// push it out
			HttpPost httpPost = new HttpPost(strPostUrl);
			List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();

			// An empty or "0" contract id leaves the contractID field out of the form entirely.
			// Any other value, for example "12", is sent. A null id throws NullPointerException
			// here, which neither catch handles.
			if( !this.contractID.equals("") && !this.contractID.equals("0") )
			{
				httpNameValuePairs.add(new BasicNameValuePair("contractID", this.contractID));
			}

			// The other eight fields are always sent, empty or not.
			httpNameValuePairs.add(new BasicNameValuePair("companyID",   this.companyID));
			httpNameValuePairs.add(new BasicNameValuePair("officeCode",   this.officeCode));
			httpNameValuePairs.add(new BasicNameValuePair("empID",   this.empID));
			httpNameValuePairs.add(new BasicNameValuePair("regionName",   this.regionName));
			httpNameValuePairs.add(new BasicNameValuePair("contractName",   this.contractName));
			httpNameValuePairs.add(new BasicNameValuePair("positionName",   this.positionName));
			httpNameValuePairs.add(new BasicNameValuePair("contractTel",   this.contractTel));
			httpNameValuePairs.add(new BasicNameValuePair("contractDesc",   this.contractDesc));

			httpPost.setEntity(new UrlEncodedFormEntity(httpNameValuePairs, HTTP.UTF_8));

			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// A non-200 status leaves mJsonResult empty and still returns true. parserJSON then
			// fails, since new JSONObject("") throws.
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

		// Only the exact two-character reply "" returns false.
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
			// The reply must be a single JSON object. The outcome comes from the server, so
			// getResultCode returns whatever code the server sent.
			jsonObject = new JSONObject(mJsonResult);

			// Both keys are required. If ResultReason is missing, mResultCode has already been
			// overwritten while the method returns false.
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
