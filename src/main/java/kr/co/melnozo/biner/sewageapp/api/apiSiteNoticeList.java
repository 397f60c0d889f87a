/*
 * Fetches the notices for a company, office and date. httpRequest posts companyID, officeCode and
 * noticeDT and keeps the raw reply. parserJSON reads that reply as a JSON array and rebuilds
 * mListItem with one map per notice, holding its ID, site fields and the readings ELECTRIC_POWER,
 * DISCHARGE_WATER, FLOW_RATE and SITE_DESC as strings. httpRequest blocks on the network and
 * belongs off the main thread. parserJSON shows its toast directly, so it needs a Looper thread,
 * and it only has text to parse after httpRequest has run.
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

public class apiSiteNoticeList {
    private final String mOfficeCode;
    private final String mNoticeDT;
    private final String mCompanyID;
    private String mJsonResult;
    private final Context mContext;
    private String mResultCode;
    private String mResultReason;
    private List<Map<String,Object>> mListItem;

    /**
     * The params order is company ID, office code, notice date, which differs from the field
     * declaration order; fewer than three values throws ArrayIndexOutOfBoundsException.
     */
    public apiSiteNoticeList(Context c, String... params) {
        mContext = c;
        mCompanyID = params[0];
        mOfficeCode = params[1];
        mNoticeDT = params[2];
        mListItem = new ArrayList<>();

        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    public Boolean httpRequest() {
        try {
            HttpPost httppost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) +
                    mContext.getResources().getString(R.string.apiSiteNoticeList));
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("companyID",mCompanyID));
            nameValuePairs.add(new BasicNameValuePair("officeCode",mOfficeCode));
            nameValuePairs.add(new BasicNameValuePair("noticeDT",mNoticeDT));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);

            // Only status 200 is read. Otherwise mJsonResult stays empty on a first call, true is
            // returned, and parserJSON's JSONArray constructor then throws.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result;
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

                // Lines join with no separator and add onto any earlier reply held by this object.
                while ((result = reader.readLine()) != null) {
                    mJsonResult += result;
                }
            }

        } catch (ClientProtocolException e) {
            // Posted through the main Looper because this method may run on a thread without one,
            // and Toast.makeText needs a Looper thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext,"httpRequest::ClientProtocolException error",Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext,"httpRequest::IOException error",Toast.LENGTH_LONG).show());
            return false;
        }
        // A body that is just two quote characters, a JSON empty string, is treated as no result.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    public Boolean parserJSON() {
        try {
            JSONArray jsonRoot = new JSONArray(mJsonResult);

            // The list is emptied before the loop, so callers holding it from getListItem see it
            // change. A failure on element i leaves the first i maps.
            mListItem.clear();

            for(int i = 0; i < jsonRoot.length(); i++) {
                JSONObject jArrObj = jsonRoot.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                // getString turns numeric JSON values into their text, so every map value is a
                // String. A missing key throws JSONException and ends the loop.
                item.put("idSWG_SITE_NOTICE",jArrObj.getString("idSWG_SITE_NOTICE"));
                item.put("idSWG_SITEMST",jArrObj.getString("idSWG_SITEMST"));
                item.put("ST_SITE_NM",jArrObj.getString("ST_SITE_NM"));
                item.put("ST_TONE",jArrObj.getString("ST_TONE"));
                item.put("ST_METHOD",jArrObj.getString("ST_METHOD"));

                item.put("ELECTRIC_POWER",jArrObj.getString("ELECTRIC_POWER"));
                item.put("DISCHARGE_WATER",jArrObj.getString("DISCHARGE_WATER"));
                item.put("FLOW_RATE",jArrObj.getString("FLOW_RATE"));
                item.put("SITE_DESC",jArrObj.getString("SITE_DESC"));

                mListItem.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Reached only when all notices parse; an empty array gives an empty list with OK.
        mResultCode = "OK";
        mResultReason = "정상적으로 처리하였습니다.";

        return true;
    }

    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultReason() {
        return mResultReason;
    }
}
