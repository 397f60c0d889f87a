/*
 * Loads the sites tied to a phone number. httpRequest posts phoneNum and keeps the raw reply.
 * parserJSON reads that reply as a JSON object: OFFICE_NM, COMPANY_ID and OFFICE_ID feed the
 * office getters, and the DATA array becomes mListItem, one string map per site. httpRequest
 * blocks on the network and must run off the main thread; parserJSON shows a toast itself and
 * needs a Looper thread. The result code stays NOK until a parse completes, then becomes OK.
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

public class apiSiteList {
    private final String mPhoneNumber;
    private String mJsonResult;
    private final Context mContext;
    private String mResultCode;
    private String mResultReason;
    private String mOfficeCode;
    private String mOfficeName;
    private String mCompanyID;
    private List<Map<String,Object>> mListItem;

    /**
     * Only params[0], the phone number, is read. The office fields stay null until parserJSON
     * reaches them.
     */
    public apiSiteList(Context c, String... params) {
        mContext = c;
        mPhoneNumber = params[0];
        mListItem = new ArrayList<>();

        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult = "";
    }

    public Boolean httpRequest() {
        try {
            HttpPost httppost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) +
                    mContext.getResources().getString(R.string.apiSiteList));
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("phoneNum",mPhoneNumber));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);

            // A non-200 reply is not read. mJsonResult stays empty on a first call, httpRequest
            // returns true, and parserJSON then fails.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result;
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

                // Line breaks are dropped, and each call appends to the same mJsonResult.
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
        // Exactly two quote characters, a JSON empty string, count as no data.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    public Boolean parserJSON() {
        try {
            JSONObject jsonRoot = new JSONObject(mJsonResult);

            // These three are stored before DATA is read, so a reply with good office fields but a
            // bad DATA still updates them while returning false.
            mOfficeName = jsonRoot.getString("OFFICE_NM");
            mCompanyID = jsonRoot.getString("COMPANY_ID");
            mOfficeCode = jsonRoot.getString("OFFICE_ID");

            // getString yields the JSON text of DATA whether it arrives as a nested array or as a
            // string holding one, and JSONArray parses that text either way.
            JSONArray jsonArray = new JSONArray(jsonRoot.getString("DATA"));

            // The list is cleared only after the office fields parse. An error inside the loop
            // leaves the sites read so far; for example, a DATA of four sites with ST_TONE missing
            // on the third keeps two.
            mListItem.clear();

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jArrObj = jsonArray.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                item.put("idSWG_SITEMST",jArrObj.getString("idSWG_SITEMST"));
                item.put("ST_SITE_NM",jArrObj.getString("ST_SITE_NM"));
                item.put("ST_TONE",jArrObj.getString("ST_TONE"));
                item.put("ST_METHOD",jArrObj.getString("ST_METHOD"));

                mListItem.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Set only when every site parses; on failure the code keeps whatever value it had.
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

    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }

    public String getOfficeName() {
        return mOfficeName;
    }

    public String getOfficeCode() {
        return mOfficeCode;
    }

    public String getCompanyID() {
        return mCompanyID;
    }
}
