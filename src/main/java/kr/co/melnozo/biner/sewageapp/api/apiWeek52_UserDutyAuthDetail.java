/*
 * Requests the detail rows of one duty authorization by company, auth ID, auth type and SWG ID as
 * a form POST. It then parses the JSON array reply into one string map per element, and which keys
 * are read depends on the auth type. httpRequest performs the network call on a background thread
 * and leaves the raw text in mJsonResult. parserJSON must follow it, and it sets "OK" only when
 * every element parses. The auth type given to the constructor both goes into the request and
 * chooses the parse branch, so the two calls always agree on the row shape.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiWeek52_UserDutyAuthDetail {

    private final Context mContext;
    private final String  mCompanyID;
    private final String  mAuthID;
    private final String  mAuthType;
    private final String  mSWGID;

    /**
     * Keeps "NOK" and the default reason unless parserJSON finishes without error.
     */
    private         String  mResultCode;        //OK, NOK
    private         String  mResultReason;
    /**
     * Raw reply text; starts empty and is only appended to.
     */
    private         String  mJsonResult;
    /**
     * One map per array element, with keys that depend on mAuthType.
     */
    private List<Map<String, Object>> mListItem;

    /**
     * args order is company ID, auth ID, auth type, then SWG ID; at least four entries are
     * required.
     */
    public apiWeek52_UserDutyAuthDetail(Context context, String... args) {
        mContext   = context;
        mCompanyID = args[0];
        mAuthID    = args[1];
        mAuthType  = args[2];
        // mAuthType must not be null, because parserJSON calls equals on it for every element.
        mSWGID     = args[3];

        mListItem  = new ArrayList<>();

        mResultCode   = "NOK";
        mResultReason = "요청한 서비스를 처리할 수 없습니다.";

        mJsonResult   = "";
    }

    public Boolean httpRequest() {
        try {
            // Endpoint is the base-URL resource followed by this detail path resource.
            HttpPost post = new HttpPost(mContext.getResources().getString(R.string.apiServerURL) + mContext.getResources().getString(R.string.apiWeek52_UserDutyAuthDetail));
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("companyID", mCompanyID));
            params.add(new BasicNameValuePair("authID",    mAuthID));
            params.add(new BasicNameValuePair("authType",  mAuthType));
            params.add(new BasicNameValuePair("swgID",     mSWGID));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = new DefaultHttpClient().execute(post);
            // A non-200 reply is not read, so the method returns true with an empty body, and
            // parserJSON then fails on it.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream contentStream = response.getEntity().getContent();
                BufferedReader br =  new BufferedReader(new InputStreamReader(contentStream));
                // Lines are concatenated without separators into mJsonResult.
                String line;
                while ((line = br.readLine()) != null) mJsonResult += line;
            }
        } catch (ClientProtocolException e) {
            // The toast is posted to the main looper because this method runs off the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::ClientProtocolException error", Toast.LENGTH_LONG).show());
            return false;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "httpRequest::IOException error", Toast.LENGTH_LONG).show());
            return false;
        }

        // Only a body that is exactly a JSON empty string is treated as no data.
        if (mJsonResult.equals("\"\"")) return false;
        else                            return true;
    }

    public Boolean parserJSON() {
        try {
            JSONArray root = new JSONArray(mJsonResult);
            // Cleared before filling; if an element throws part-way through, the rows parsed
            // before it remain.
            mListItem.clear();
            for (int i = 0; i < root.length(); i++) {
                JSONObject object = root.getJSONObject(i);
                // A fresh map per element, filled by whichever branch matches the auth type.
                Map<String, Object> map = new HashMap<>();
                // Each branch reads GUBUN and AUTH_REQ; the other keys vary, and any missing key
                // throws JSONException and aborts the whole parse.
                if (mAuthType.equals("26001")) {
                    map.put("GUBUN",          object.getString("GUBUN"));
                    map.put("TM_DATE",        object.getString("TM_DATE"));
                    // This branch reads planned start time, end time, hours and minutes per date.
                    map.put("PLAN_ST_TIME",   object.getString("PLAN_ST_TIME"));
                    map.put("PLAN_ED_TIME",   object.getString("PLAN_ED_TIME"));
                    map.put("PLAN_TIME_HOUR", object.getString("PLAN_TIME_HOUR"));
                    map.put("PLAN_TIME_MIN",  object.getString("PLAN_TIME_MIN"));
                    map.put("AUTH_REQ",       object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26002") || mAuthType.equals("26003")) {
                    map.put("GUBUN",          object.getString("GUBUN"));
                    map.put("TM_DATE",        object.getString("TM_DATE"));
                    map.put("WORK_ST_TIME",   object.getString("WORK_ST_TIME"));
                    map.put("WORK_ED_TIME",   object.getString("WORK_ED_TIME"));
                    map.put("WORK_TIME_HOUR", object.getString("WORK_TIME_HOUR"));
                    map.put("WORK_TIME_MIN",  object.getString("WORK_TIME_MIN"));
                    map.put("AUTH_REQ",       object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26004")) {
                    map.put("GUBUN",             object.getString("GUBUN"));
                    map.put("TM_DATE",           object.getString("TM_DATE"));
                    // Same shape as the work branch, with the keys prefixed OVERTIME_.
                    map.put("OVERTIME_ST_TIME",  object.getString("OVERTIME_ST_TIME"));
                    map.put("OVERTIME_ED_TIME",  object.getString("OVERTIME_ED_TIME"));
                    map.put("OVERTIME_TIME_HOUR",object.getString("OVERTIME_TIME_HOUR"));
                    map.put("OVERTIME_TIME_MIN", object.getString("OVERTIME_TIME_MIN"));
                    map.put("AUTH_REQ",          object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26009")) {
                    map.put("GUBUN",               object.getString("GUBUN"));
                    // This branch has separate start and end dates instead of a single TM_DATE, so
                    // a row can cover two days.
                    map.put("NIGHT_SHIFT_ST_DATE", object.getString("NIGHT_SHIFT_ST_DATE"));
                    map.put("NIGHT_SHIFT_ST_TIME", object.getString("NIGHT_SHIFT_ST_TIME"));
                    map.put("NIGHT_SHIFT_ED_DATE", object.getString("NIGHT_SHIFT_ED_DATE"));
                    map.put("NIGHT_SHIFT_ED_TIME", object.getString("NIGHT_SHIFT_ED_TIME"));
                    map.put("NIGHT_SHIFT_HOUR",    object.getString("NIGHT_SHIFT_HOUR"));
                    map.put("NIGHT_SHIFT_MIN",     object.getString("NIGHT_SHIFT_MIN"));
                    map.put("AUTH_REQ",            object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26005")) {
                    // Only the date and holiday name are read besides the common keys.
                    map.put("GUBUN",        object.getString("GUBUN"));
                    map.put("TM_DATE",      object.getString("TM_DATE"));
                    map.put("HOLIDAY_NM",   object.getString("HOLIDAY_NM"));
                    map.put("AUTH_REQ",     object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26006")) {
                    map.put("GUBUN",          object.getString("GUBUN"));
                    // Uses REST_DT instead of TM_DATE for the row date.
                    map.put("REST_DT",        object.getString("REST_DT"));
                    map.put("REST_TIME_FROM", object.getString("REST_TIME_FROM"));
                    map.put("REST_TIME_TO",   object.getString("REST_TIME_TO"));
                    map.put("REST_TIME_HOUR", object.getString("REST_TIME_HOUR"));
                    map.put("REST_TIME_MIN",  object.getString("REST_TIME_MIN"));
                    map.put("AUTH_REQ",       object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26007")) {
                    map.put("GUBUN",        object.getString("GUBUN"));
                    map.put("SITE_NM",      object.getString("SITE_NM"));
                    // Coordinates are kept as strings, in the same form getString returns.
                    map.put("LATITUDE",     object.getString("LATITUDE"));
                    map.put("LONGITUDE",    object.getString("LONGITUDE"));
                    map.put("AREA_NM",      object.getString("AREA_NM"));
                    map.put("SITE_ADDR",    object.getString("SITE_ADDR"));
                    map.put("AUTH_REQ",     object.getString("AUTH_REQ"));
                }
                else if (mAuthType.equals("26008")) {
                    // Only the two common keys are read in this branch.
                    map.put("GUBUN",        object.getString("GUBUN"));
                    map.put("AUTH_REQ",     object.getString("AUTH_REQ"));
                }
                // An auth type matching no branch still adds an empty map for each element, so the
                // list length always equals the array length.
                mListItem.add(map);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // The toast is created directly, so this method must run on a thread with a Looper,
            // such as the main thread.
            Toast.makeText(mContext, "응답결과 파싱오류", Toast.LENGTH_LONG).show();
            return false;
        }

        // Success is set only after every element has been parsed.
        mResultCode   = "OK";
        mResultReason = "정상적으로 처리하였습니다.";
        return true;
    }

    public String getResultCode() {
        return  mResultCode;
    }
    public String getResultReason() { return mResultReason; }
    /**
     * Returns the internal list, which a later parserJSON clears and refills in place.
     */
    public List<Map<String, Object>> getListItem() {
        return mListItem;
    }
}
