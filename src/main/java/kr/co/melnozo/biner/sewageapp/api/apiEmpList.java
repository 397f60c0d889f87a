/*
 * Fetches the employees of one company and office code and turns them into a list of
 * name-and-phone maps. The caller runs httpRequest, which POSTs companyID and officeCode and keeps
 * the raw reply. The caller then runs parserJSON, which reads that reply as a JSON array and
 * rebuilds the list. getListItem, getResultCode and getResultReason expose the outcome, and the
 * code changes to OK only after every element has parsed.
 */
package kr.co.melnozo.biner.sewageapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiEmpList {

    private final Context mContext;
    /**
     * Each map holds EMP_NM and EMP_HP as strings. The same list object is kept for the instance's
     * life, cleared and refilled by each parse.
     */
    private List<Map<String, Object>> mListItem;
    private final String mCompanyID;
    private final String mOfficeCode;
    private String mResultCode;
    private String mResultReason;
    private String mJsonResult;

    /**
     * args[0] is the company ID and args[1] the office code; passing fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiEmpList(Context context, String... args) {
        mContext = context;
        mCompanyID = args[0];
        mOfficeCode = args[1];

        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Returns false on a protocol or I/O error, or on a body of exactly two quote characters. It
     * returns true otherwise, including on a non-200 status, which leaves the reply text empty.
     */
    public Boolean httpRequest() {
        try {
            HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiEmpList));

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("companyID", mCompanyID));
            nameValuePairs.add(new BasicNameValuePair("officeCode", mOfficeCode));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Lines are joined without separators onto whatever text an earlier call on this
                // instance already stored.
                while ((line = reader.readLine()) != null)
                    mJsonResult = mJsonResult + line;
            }
        }
        catch(ClientProtocolException e) {
            // The error toast goes through the main looper so it can be raised from a thread that
            // has no Looper of its own.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        }
        catch(IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        if (mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    /**
     * The reply is a bare JSON array with no result fields, so OK and a fixed reason are set
     * locally after the loop rather than read from the server. An empty array gives an empty list
     * and still sets OK.
     */
    public Boolean parserJSON() {
        try {
            JSONArray json = new JSONArray(mJsonResult);

            // Clearing first keeps a repeated parse from doubling entries. If an element throws
            // part-way, the list keeps the entries added before it and the result code is left
            // unchanged.
            mListItem.clear();
            for(int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();
                // Only the name and phone fields are copied; any other field in an element is
                // dropped, and a missing one throws JSONException.
                item.put("EMP_NM"       , jsonObject.getString("EMP_NM"));
                item.put("EMP_HP"       , jsonObject.getString("EMP_HP"));

                mListItem.add(item);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            // This toast is shown directly on the calling thread, unlike the posted ones in
            // httpRequest, so parserJSON needs a thread with a Looper.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        mResultCode = "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultReason() {
        return mResultReason;
    }

    /**
     * Returns the internal list itself, so a later parse changes what an earlier caller is
     * holding.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
