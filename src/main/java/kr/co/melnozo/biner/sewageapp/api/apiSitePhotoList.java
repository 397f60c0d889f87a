/*
 * Fetches site photo records for one upload date, site and company from the API server and turns
 * the JSON array it returns into a list of maps. Callers build it with three strings, call
 * httpRequest() to fill mJsonResult, then call parserJSON() to fill mListItem and set the result
 * code to OK, and read the outcome through the getters. Android rejects network calls on the main
 * thread, so httpRequest() must run on a worker thread, and it posts its error toasts back through
 * a main-looper Handler. mJsonResult is the only hand-off between the two calls, so calling
 * parserJSON() first parses an empty string and fails.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiSitePhotoList {
    private final Context mContext;
    /**
     * Filled by parserJSON(). getListItem() returns this same object, so a later parse clears and
     * refills a list that callers already hold.
     */
    private List<Map<String, Object>> mListItem; //jsonObject list
    /**
     * Stays "NOK" with the default reason until parserJSON() succeeds, because no response field
     * sets it in this class.
     */
    private String mResultCode;
    private String mResultReason;

    /**
     * Raw reply body, built line by line. It starts empty, so a request that reads nothing leaves
     * it as the empty string.
     */
    private String mJsonResult;

    private final String mSearchDT;
    private final String mSiteID;
    private final String mCompanyID;

    /**
     * Expects at least three params in this order: search date, site ID, company ID. Fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiSitePhotoList(Context context, String... params) {
        mContext = context;
        mSearchDT = params[0];
        mSiteID = params[1];
        mCompanyID = params[2];
        mListItem = new ArrayList<Map<String, Object>>();
        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    /**
     * Returns false on a protocol or I/O failure, or when the whole body is a JSON empty string. A
     * non-200 status skips the read but still returns true with an empty body, and parserJSON()
     * then fails on that body.
     */
    public Boolean httpRequest() {
        try {
            // The endpoint is the base server string resource with the endpoint resource appended,
            // so any path separator must be part of one of the two strings.
            HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiSitePhotoList));
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            // The search date goes out under the form key uploadDT, which does not match the field
            // name.
            listParams.add(new BasicNameValuePair("uploadDT", mSearchDT));
            listParams.add(new BasicNameValuePair("siteID", mSiteID));
            listParams.add(new BasicNameValuePair("companyID", mCompanyID));

            System.out.println("listParams =====> " + listParams);

            httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String line;
                InputStream inputStream = response.getEntity().getContent();
                // readLine() drops line breaks, so a multi-line reply becomes one string. The
                // reader uses the platform default charset.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = bufferedReader.readLine()) != null) {
                    mJsonResult = mJsonResult + line;
                }
            }
        } catch (ClientProtocolException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // A reply that is exactly two double quotes, a JSON empty string, counts as no data.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    /**
     * Needs a JSON array of objects that each carry all five keys. The list is cleared only after
     * the array parses, so a body that is not an array keeps the previous rows. An element that
     * fails partway through the loop leaves a partial list, and the result code stays NOK.
     */
    public Boolean parserJSON() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(mJsonResult);
            mListItem.clear();
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> mapItem = new HashMap<String, Object>();
                mapItem.put("SWG_SITEMST_idSWG_SITEMST", jsonObject.getString("SWG_SITEMST_idSWG_SITEMST"));
                mapItem.put("ST_SITE_NM", jsonObject.getString("ST_SITE_NM"));
                mapItem.put("ST_TONE", jsonObject.getString("ST_TONE"));
                mapItem.put("ST_METHOD", jsonObject.getString("ST_METHOD"));
                mapItem.put("SP_DATE", jsonObject.getString("SP_DATE"));
                mListItem.add(mapItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This toast is shown directly, not through a Handler, so parserJSON() must run on a
            // thread with a Looper.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Reached for any well-formed array. An empty array "[]" gives OK with no rows.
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
     * Returns the live list, not a copy. Each map holds the five values as Strings under their
     * JSON key names.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
