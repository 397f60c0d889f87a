/*
 * Fetches the notice list for one company. httpRequest posts companyID and stores the raw reply;
 * parserJSON then reads it as a JSON array and rebuilds mListItem with one map per element,
 * holding NT_DESC, START_DATE and END_DATE as strings. httpRequest blocks on the network and
 * reports errors by posting toasts to the main thread. parserJSON shows its toast directly, so it
 * belongs on a thread with a Looper. The result code turns OK only when every element parses.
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

public class apiServiceNotice {
    private final String mCompanyID;
    private String mJsonResult;
    private final Context mContext;
    private String mResultCode;
    private String mResultReason;
    private List<Map<String,Object>> mListItem;

    /**
     * Only params[0], the company ID, is used; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public apiServiceNotice(Context c, String... params) {
        mContext = c;
        mCompanyID = params[0];
        mListItem = new ArrayList<>();

        mResultCode = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";
        mJsonResult = "";
    }

    public Boolean httpRequest() {
        try {
            HttpPost httppost = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) +
                    mContext.getResources().getString(R.string.apiServiceNotice));
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("companyID",mCompanyID));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);

            // A non-200 status leaves mJsonResult empty on a first call yet still returns true,
            // and parserJSON then fails on that empty text.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result;
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

                // Lines are joined without separators and appended to any body left from an
                // earlier call on this object.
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
        // Two quote characters alone, a JSON empty string, mean no data and give false.
        if(mJsonResult.equals("\"\"")) {
            return false;
        }

        System.out.println("httpRequest =====> " + mJsonResult);
        return true;
    }

    public Boolean parserJSON() {
        try {
            JSONArray jsonRoot = new JSONArray(mJsonResult);

            // The list is cleared before the loop, so a JSONException on element i leaves elements
            // 0 to i-1 in it. For example, with three elements and END_DATE missing from the
            // second, one map remains and false is returned.
            mListItem.clear();

            for(int i = 0; i < jsonRoot.length(); i++) {
                JSONObject jOBJ = jsonRoot.getJSONObject(i);

                Map<String, Object> item = new HashMap<String, Object>();

                item.put("NT_DESC",jOBJ.getString("NT_DESC"));
                item.put("START_DATE",jOBJ.getString("START_DATE"));
                item.put("END_DATE",jOBJ.getString("END_DATE"));

                mListItem.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Reached only after all elements parse; an empty array [] gives an empty list and still
        // sets OK. On failure the code keeps its earlier value.
        mResultCode = "OK";
        mResultReason = "정상적으로 처리하였습니다.";

        return true;
    }

    /**
     * Returns the list itself, so later parses change what callers already hold.
     */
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
