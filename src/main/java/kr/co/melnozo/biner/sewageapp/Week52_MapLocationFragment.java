/*
 * Shows a map screen where a user records clocking in or out, or asks for consider-work hours, for
 * the work day given in the fragment arguments. Location fixes from MyLocationManager move a user
 * marker on the map. The first fix after the map is ready also loads the company's commute sites
 * in the background. Each later fix measures the nearest site, and that distance decides whether
 * the commute button is enabled. Confirming the dialog sends a commute record or a consider-work
 * approval request through ThreadTask subclasses, whose results come back on the main thread and
 * can lead back to Week52_MainTabFragment.
 */
package kr.co.melnozo.biner.sewageapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_OfficeCommuteSiteItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthConsiderWork;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_AuthReqPushMessage;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_Commute;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_OfficeCommuteSiteList;
import kr.co.melnozo.biner.sewageapp.utils.MyLocationManager;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

public class Week52_MapLocationFragment extends Fragment
        implements OnMapReadyCallback, MenuActivity.OnBackPressedListener, MyLocationManager.OnLocationResultListener  {

    /**
     * Created again on every onResume and stopped in onPause, so location callbacks only arrive
     * while the fragment is resumed.
     */
    private MyLocationManager locationManager;
    /**
     * These four API holders are assigned on a task's background thread and then read by the same
     * task's onPostExecute on the main thread; each new task run replaces the previous holder.
     */
    private apiWeek52_Commute mCommuteAction;
    private apiWeek52_OfficeCommuteSiteList mOfficeCommuteSiteList;
    private apiWeek52_AuthConsiderWork mAuthConsiderWork;
    private apiWeek52_AuthReqPushMessage mAuthReqPushMessage;

    /**
     * Static, so it is shared by every instance of this fragment and by the inner tasks;
     * onCreateView sets it to the current activity.
     */
    private static Context context;

    private GoogleMap mGoogleMap;
    /**
     * Stays false until onMapReady runs; until then onLocationResult only stores the position and
     * draws nothing.
     */
    private Boolean mInitMapReady = false;
    private LatLng mUserLatLng;
    /**
     * Null until the first fix is drawn; that null check is what makes the map clear, camera zoom
     * and site-list request happen once per fragment instance.
     */
    private Marker mPositionMarker;
    private Button btnInOutDuty;
    private EditText editConsiderWorkStartTimeHour;
    private EditText editConsiderWorkStartTimeMin;
    private EditText editConsiderWorkEndTimeHour;
    private EditText editConsiderWorkEndTimeMin;
    private CheckBox chkConsiderWork;
    private TextView txtAreaDesc;

    private MapView mapView = null;
    private String mCommuteID;
    private String mWorkDT;
    private String mWorkTime;
    private String mDutyGubun;
    private String mWorkTypeCode;
    private String mWorkStateCode;
    private String mPlanStartTime;
    private String mPlanEndTime;
    private UserInfoItem userInfo = null;
    /**
     * Filled only by OfficeCommuteSiteListTask, which appends to it; it stays empty until that
     * request succeeds, and checkCommuteSite does nothing while it is empty.
     */
    private final ArrayList<Week52_OfficeCommuteSiteItem> mCommuteSiteItems = new ArrayList<>();

    private final float enableAlpha  = 1.0f;
    private final float disableAlpha = 0.3f;
    /**
     * Set by checkCommuteSite to the nearest site and its distance, then read by the commute
     * button's dialog text and request parameters.
     */
    private int   mSelectSiteIndex   = 0;
    private float mMinDistance       = 0;

    public Week52_MapLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        // Removes the back listener registered in onAttach before this fragment is replaced, so
        // the activity stops routing back presses here.
        MenuActivity mainActivity = (MenuActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setOnBackPressedListener(null);
        }

        Week52_MainTabFragment fragment = new Week52_MainTabFragment();
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.content_fragment_layout, fragment).commit();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_week52_location_mapview, container, false);
        context = getActivity();

        // The arguments Bundle must be present and must contain these keys; planStartTime and
        // planEndTime are later cut as "HHmm", so each must hold at least four characters.
        mCommuteID      = getArguments().getString("commuteID");
        mWorkDT         = getArguments().getString("workDT");
        mWorkTime       = getArguments().getString("workTime");
        mDutyGubun      = getArguments().getString("dutyGubun");
        mWorkTypeCode   = getArguments().getString("workTypeCode");
        mWorkStateCode  = getArguments().getString("workStateCode");
        mPlanStartTime  = getArguments().getString("planStartTime");
        mPlanEndTime    = getArguments().getString("planEndTime");

        // userInfo starts as null, so the first onCreateView always loads the user from
        // preferences; the new UserInfoItem is replaced straight away by the stored one.
        if ( ObjectUtils.isEmpty(userInfo) ) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        btnInOutDuty = view.findViewById(R.id.btnInOutDuty);
        // Builds a confirmation dialog whose text depends on three cases: consider-work checked,
        // an ordinary user with a selected site, or privateGubun "1", which has no site.
        btnInOutDuty.setOnClickListener(v -> {

            String alertTitle = userInfo.getUserName() + "\n" + userInfo.getCompanyName() + "(" + userInfo.getOfficeName() + ")";
            String alertMessage;

            // The message shows the four picker fields exactly as typed, for example
            // "09:00~18:30".
            if (chkConsiderWork.isChecked()){
                alertMessage = "\n간주근로 (" +
                          editConsiderWorkStartTimeHour.getText() + ":" + editConsiderWorkStartTimeMin.getText() + "~" +
                          editConsiderWorkEndTimeHour.getText() + ":" + editConsiderWorkEndTimeMin.getText() +
                          ") 출퇴근 신청";
            } else {
                // In the shown code the button can only be enabled with the box unchecked for a
                // user whose privateGubun is not "1" after checkCommuteSite finds a site in range,
                // so mCommuteSiteItems is non-empty here.
                if ( !userInfo.getPrivateGubun().equals("1") ) {
                    // 가장 가까운 출퇴근 장소까지의 거리 표시
                    float distance = mMinDistance;
                    String unit = "M";
                    String strValue = String.format(Locale.KOREA, "%.1f" + unit, distance);

                    // Values over 1000 switch to kilometres; for example, 1534.2 is shown as
                    // "1.5KM" and 850 as "850.0M".
                    if (distance > 1000.0F) {
                        unit = "KM";
                        distance = distance / 1000.0F;
                        strValue = String.format(Locale.KOREA, "%.1f" + unit, distance);
                    }

                    if (mDutyGubun.equals("DUTY_IN")) {
                        alertMessage = "\n" + mCommuteSiteItems.get(mSelectSiteIndex).getCommuteSiteName() + " [" + strValue + " 진입] 출근 기록";
                    } else {
                        alertMessage = "\n" + mCommuteSiteItems.get(mSelectSiteIndex).getCommuteSiteName() + " [" + strValue + " 진입] 퇴근 기록";
                    }
                } else {
                    if (mDutyGubun.equals("DUTY_IN")) {
                        alertMessage = "\n 출근 기록";
                    } else {
                        alertMessage = "\n 퇴근 기록";
                    }
                }
            }

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setIcon(R.mipmap.icons8_male_user_40)
                    .setTitle(alertTitle)
                    .setMessage(alertMessage)
                    .setPositiveButton(getString(mDutyGubun.equals("DUTY_IN") ? R.string.timecarddetailviewfragment_str8 : R.string.timecarddetailviewfragment_str9), (dialogInterface, which) -> {
                        // 확인시 처리 로직
                        if (chkConsiderWork.isChecked()){
                            // Joins hour and minute text into "HHmm" form, for example "09" and
                            // "00" give "0900", which is the form sent to the server.
                            String planStartTime = editConsiderWorkStartTimeHour.getText().toString() + editConsiderWorkStartTimeMin.getText().toString();
                            String planEndTime = editConsiderWorkEndTimeHour.getText().toString() + editConsiderWorkEndTimeMin.getText().toString();
                            int intervalTime = ObjectUtils.getParseIntTimeDiff(mWorkDT, planStartTime, planEndTime);

                            // If getParseIntTimeDiff returns minutes, as the comment below says,
                            // then 0900 to 1830 gives 570, which is refused, and 0900 to 1800
                            // gives 540, which is accepted.
                            if (intervalTime > 540) {
                                // 간주근로 시간은 최대 9시간(540분)까지 신청 가능
                                ShowDialog.newInstance(context, R.string.frag_timecard_title, R.string.maplocationfragment_str1).show(requireActivity().getSupportFragmentManager(), "dialog");
                            } else {
                                String[] params = new String[] {userInfo.getUserHP(), mWorkDT, planStartTime, planEndTime, "간주근로 승인요청",  mCommuteID};
                                new OnAuthConsiderWorkTask().execute(params);
                            }
                        } else {
                            // Order: phone, duty type, work type, work state, site ID, latitude,
                            // longitude, work date, work time. An ordinary user sends the nearest
                            // site's ID and dashes for the coordinates; a user with privateGubun
                            // "1" sends a dash for the site and the current latitude and
                            // longitude.
                            String[] params = new String[]{
                                    userInfo.getUserHP(), mDutyGubun, mWorkTypeCode, mWorkStateCode, !userInfo.getPrivateGubun().equals("1") ? mCommuteSiteItems.get(mSelectSiteIndex).getCommuteSiteID() : "-",
                                    !userInfo.getPrivateGubun().equals("1") ? "-" : Double.toString(mUserLatLng.latitude), userInfo.getPrivateGubun().equals("1") ? Double.toString(mUserLatLng.longitude) : "-", mWorkDT, mWorkTime
                            };
                            new OnCommuteActionTask().execute(params);
                        }

                        dialogInterface.dismiss();
                    })
                    .setNegativeButton("닫기", (dialogInterface, which) -> {
                        // 취소시 처리 로직입니다
                        dialogInterface.cancel();
                    })
                    .create();
            dialog.show();
        });

        chkConsiderWork = view.findViewById(R.id.chkConsiderWork);
        // Toggling the box enables or disables the four time fields, and with them the button;
        // checking it enables the button whatever the distance.
        chkConsiderWork.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setEnabledConsiderWork(isChecked);
            setEnabledCommuteButton(isChecked);
        });

        editConsiderWorkEndTimeHour = view.findViewById(R.id.editConsiderWorkEndTimeHour);
        // Shows the hour part of the planned end time, for example "18" from "1830".
        editConsiderWorkEndTimeHour.setText(mPlanEndTime.substring(0, 2));
        editConsiderWorkEndTimeHour.setOnClickListener(v -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(23);
            // Each picker opens at the hour from the fragment argument, not at the value picked
            // last time; confirming writes the choice back with two digits, for example 7 becomes
            // "07".
            picker.setValue(Integer.parseInt(mPlanEndTime.substring(0, 2)));

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setView(layout)
                                        .setMessage(getString(R.string.maplocationfragment_str2))
                                        .setPositiveButton(R.string.alert_dialog_ok,
                                                // 확인시 처리 로직
                                                (dialogInterface, which) -> editConsiderWorkEndTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue())))
                                        .setNegativeButton(R.string.alert_dialog_cancel,
                                                // 취소시 처리 로직
                                                (dialogInterface, which) -> { })
                                        .create();

            dialog.show();

        });

        editConsiderWorkEndTimeMin = view.findViewById(R.id.editConsiderWorkEndTimeMin);
        editConsiderWorkEndTimeMin.setText(mPlanEndTime.substring(2, 4));
        editConsiderWorkEndTimeMin.setOnClickListener(v -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            // The minute picker covers 0 to 59 and opens at characters 2 to 4 of the planned end
            // time.
            picker.setValue(Integer.parseInt(mPlanEndTime.substring(2, 4)));

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.maplocationfragment_str3))
                    .setPositiveButton(R.string.alert_dialog_ok,
                            // 확인시 처리 로직
                            (dialogInterface, which) -> editConsiderWorkEndTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue())))
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            // 취소시 처리 로직
                            (dialogInterface, which) -> { })
                    .create();

            dialog.show();
        });

        editConsiderWorkStartTimeHour = view.findViewById(R.id.editConsiderWorkStartTimeHour);
        editConsiderWorkStartTimeHour.setText(mPlanStartTime.substring(0, 2));
        editConsiderWorkStartTimeHour.setOnClickListener(v -> {
            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(23);
            // Works the same way as the end-hour picker, but starts from and writes to the planned
            // start hour.
            picker.setValue(Integer.parseInt(mPlanStartTime.substring(0, 2)));

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.maplocationfragment_str2))
                    .setPositiveButton(R.string.alert_dialog_ok,
                        // 확인시 처리 로직
                        (dialogInterface, which) -> editConsiderWorkStartTimeHour.setText(String.format(Locale.KOREA, "%02d", picker.getValue())))
                    .setNegativeButton(R.string.alert_dialog_cancel,
                        // 취소시 처리 로직
                        (dialogInterface, which) -> { })
                    .create();

            dialog.show();
        });

        editConsiderWorkStartTimeMin = view.findViewById(R.id.editConsiderWorkStartTimeMin);
        editConsiderWorkStartTimeMin.setText(mPlanStartTime.substring(2, 4));
        editConsiderWorkStartTimeMin.setOnClickListener(v -> {

            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            // Works the same way as the end-minute picker, but for the start minute.
            picker.setValue(Integer.parseInt(mPlanStartTime.substring(2, 4)));

            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(layout)
                    .setMessage(getString(R.string.maplocationfragment_str3))
                    .setPositiveButton(R.string.alert_dialog_ok,
                            // 확인시 처리 로직
                            (dialogInterface, which) -> editConsiderWorkStartTimeMin.setText(String.format(Locale.KOREA, "%02d", picker.getValue())))
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            // 취소시 처리 로직
                            (dialogInterface, which) -> { })
                    .create();

            dialog.show();
        });

        txtAreaDesc = view.findViewById(R.id.txtAreaDesc );

        txtAreaDesc.setText("현재 " + userInfo.getUserName() + "님의 위치를 검색중입니다...");
        txtAreaDesc.setTextColor(Color.DKGRAY);

        mapView = view.findViewById(R.id.map);
        // The map arrives later through onMapReady; onCreate is still forwarded to the MapView
        // here because MapView needs its lifecycle calls in step with the fragment.
        mapView.getMapAsync(this);

        if ( mapView != null ) {
            mapView.onCreate(bundle);
        }

        // These calls must come after all the findViewById assignments above, because
        // setEnabledConsiderWork uses the four time fields and setEnabledCommuteButton uses the
        // checkbox and the button.
        setEnabledConsiderWork(false);
        setEnabledCommuteButton(false);

        return view;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A null result is logged and ignored, so mUserLatLng keeps its last value.
        if (locationResult == null) {
            System.out.println("onLocationResult :: NO location data.");
            return;
        }

        // The position is stored even before the map is ready, so the button handler can send the
        // latest coordinates.
        mUserLatLng = new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());

        if (mInitMapReady) {
            //----------------------------------------
            // 사용자 위치에 마커 생성
            //----------------------------------------
            if ( mPositionMarker == null ) {
                // Runs only on the first fix after the map is ready: it clears the map, adds the
                // user marker, zooms to level 17 and starts the one request for the site list.
                mGoogleMap.clear();
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icons8_male_user_40));

                markerOptions.position(mUserLatLng);
                markerOptions.flat(true);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.alpha(1.0f);
                markerOptions.title(userInfo.getUserName());
                markerOptions.snippet(userInfo.getCompanyName() + "(" + userInfo.getOfficeName() + ")");

                mPositionMarker = mGoogleMap.addMarker(markerOptions);
                mPositionMarker.showInfoWindow();
                mGoogleMap.moveCamera( CameraUpdateFactory.newLatLngZoom(mUserLatLng, 17.0F) );

                new OfficeCommuteSiteListTask().execute(userInfo.getCompanyID(), userInfo.getOfficeCode());
            }

            // On the first fix the marker is already at mUserLatLng, so the animation has no
            // distance to cover; later fixes slide it from its old spot.
            animateMarker(mPositionMarker, mUserLatLng); // 마커 이동 애니메이션 적용
            mGoogleMap.animateCamera( CameraUpdateFactory.newLatLng(mUserLatLng) );

            // Users with privateGubun "1" may always commute; everyone else is checked against the
            // sites, which have no effect until the site list has loaded.
            if ( !userInfo.getPrivateGubun().equals("1") ) {
                checkCommuteSite();
            } else {
                setEnabledCommuteButton(true);
            }
        }
    }

    // 마커 이동 애니메이션 메소드
    private void animateMarker(final Marker marker, final LatLng toPosition) {
        // Handler() binds to the calling thread's looper, so each frame runs on the thread that
        // delivered the location callback.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final LatLng startLatLng = marker.getPosition();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the share of the 500 ms that has passed; at 250 ms, t is 0.5 and the marker
                // sits halfway between its old and new position.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Posts another frame about every 16 ms until t reaches 1, which ends the
                // animation.
                if (t < 1.0) {
                    // Post again in a 16ms (about 60fps)
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    private void checkCommuteSite() {
        // The results are reset on every call; with no sites the index stays 0 and the distance
        // stays 0, and the label and button are left as they were.
        mSelectSiteIndex = 0;
        mMinDistance = 0;
        float distance;

        //----------------------------------------
        //  현재위치에서 회사 출퇴근 가능한 장소 중 최단거리 계산하기
        //----------------------------------------
        for (int ii = 0; ii < mCommuteSiteItems.size(); ii++) {
            LatLng to = new LatLng(mCommuteSiteItems.get(ii).getCommuteSiteLatitude(), mCommuteSiteItems.get(ii).getCommuteSiteLongitude());
            distance = ObjectUtils.getDistance(mUserLatLng, to);

            // The first site seeds the minimum, and a later site replaces it only when strictly
            // closer, so on a tie the earlier site is kept.
            if ((ii == 0) || (distance < mMinDistance)) {
                mMinDistance = distance;
                mSelectSiteIndex = ii;
            }
        }

        if (mCommuteSiteItems.size() > 0) {
            distance = mMinDistance;
            String strUnit = "M";
            String strValue = String.format(Locale.KOREA, "%.1f " + strUnit, distance);
            if (distance > 1000.0F) {
                strUnit = "KM";
                distance = distance / 1000.0F;
                strValue = String.format(Locale.KOREA, "%.1f " + strUnit, distance);
            }

            // The radius test is strict: a site with radius 100 and a distance of exactly 100
            // counts as outside.
            if(  (mCommuteSiteItems.get(mSelectSiteIndex).getCommuteSiteRadius() > mMinDistance) ) {
                txtAreaDesc.setText(mCommuteSiteItems.get(mSelectSiteIndex).getCommuteSiteName() + " (" + strValue + ") 출퇴근 반경 진입");
                txtAreaDesc.setTextColor(Color.BLUE);

                setEnabledCommuteButton(true);
            } else {
                txtAreaDesc.setText(mCommuteSiteItems.get(mSelectSiteIndex).getCommuteSiteName() + " (" + strValue + ") 출퇴근 반경 이탈");
                txtAreaDesc.setTextColor(Color.RED);

                //---------------------------------------------------------------------
                // 회사에서 결정한 출퇴근 장소 여부는 반경으로 결정됨
                // 반경 밖에서 출퇴근 활동을 하려면 간주근로를 승인요청하기 바랍니다.
                //---------------------------------------------------------------------
                setEnabledCommuteButton(false);
            }
        }
    }

    /**
     * The parameter only matters when consider-work is unchecked. When it is checked the button is
     * always enabled, and the label follows mDutyGubun in both cases.
     */
    private void setEnabledCommuteButton(boolean isChecked) {
        if( chkConsiderWork.isChecked() ){
            btnInOutDuty.setText(
                            mDutyGubun.equals("DUTY_IN") ?
                            getString(R.string.timecarddetailviewfragment_str18)
                            :
                            getString(R.string.timecarddetailviewfragment_str19)
            );

            btnInOutDuty.setClickable(true);
            btnInOutDuty.setEnabled(true);
            btnInOutDuty.setAlpha(enableAlpha);
        } else {
             btnInOutDuty.setText(
                            mDutyGubun.equals("DUTY_IN") ?
                            getString(R.string.timecarddetailviewfragment_str18)
                            :
                            getString(R.string.timecarddetailviewfragment_str19)
             );

             btnInOutDuty.setClickable(isChecked);
             btnInOutDuty.setEnabled(isChecked);
             // A disabled button is dimmed to 0.3 alpha and is neither clickable nor enabled.
             btnInOutDuty.setAlpha(isChecked ? enableAlpha : disableAlpha);
        }
    }

    private void setEnabledConsiderWork(boolean isChecked) {
        editConsiderWorkStartTimeHour.setEnabled(isChecked);
        editConsiderWorkStartTimeMin.setEnabled(isChecked);
        editConsiderWorkEndTimeHour.setEnabled(isChecked);
        editConsiderWorkEndTimeMin.setEnabled(isChecked);
    }

    /**
     * Circle radius is in metres, as in the Maps API; the fill is a translucent red ARGB colour.
     */
    private CircleOptions drawCircleMarker(LatLng draw_latlng, Double draw_radius) {
        CircleOptions circleOptions = new CircleOptions();

        circleOptions.center(draw_latlng);                  // 원점
        circleOptions.radius(draw_radius);                  // 반지름 단위 : m
        circleOptions.strokeColor(Color.DKGRAY);            // 선색
        circleOptions.fillColor(0x30ff0000);                // 채우기 색상
        circleOptions.strokeWidth(1.0F);                    // 선 너비

        return circleOptions;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These overrides pass each fragment lifecycle event on to the MapView.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();

        // A new manager is created on each resume and begins sending fixes to onLocationResult.
        locationManager = new MyLocationManager(context, this);
        locationManager.startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        mapView.onPause();

        // The null check covers a pause before any resume has created the manager.
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    //----------------------------------------
    //  Google Map 처리
    //----------------------------------------
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // 비동기 메소드이므로 구글 지도가 준비되었을때 자동 반환
        mGoogleMap = googleMap;

        // 줌 컨트롤 버튼 표시
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        // 내 위치 버튼 활성화
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // From this point onLocationResult can draw; fixes that came earlier only updated
        // mUserLatLng.
        mInitMapReady = true;
    }

    @SuppressLint("StaticFieldLeak")
    public class OnCommuteActionTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... args) {
            mCommuteAction = new apiWeek52_Commute(context, args);
            return mCommuteAction.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // If the request fails, or the code is neither "OK" nor "NOK", nothing is shown.
            if(ret)
            {
                mCommuteAction.parserJSON();
                // On "OK" the server's reason is shown, and the screen goes back only while the
                // fragment is still attached.
                if (mCommuteAction.getResultCode().equals("OK")) {
                    Toast.makeText(context, mCommuteAction.getResultReason(), Toast.LENGTH_LONG).show();

                    // The user may have left the map already; the clock-in is still confirmed.
                    if (isAdded()) onBack();
                } else if (mCommuteAction.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mCommuteAction.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class OfficeCommuteSiteListTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... args) {
            mOfficeCommuteSiteList = new apiWeek52_OfficeCommuteSiteList(context, args);
            return mOfficeCommuteSiteList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // If the fragment has been detached, the result is dropped without parsing, touching
            // the map, or calling getString.
            if (!isAdded()) return;
            if(ret)
            {
                mOfficeCommuteSiteList.parserJSON();
                if (mOfficeCommuteSiteList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> listItem = mOfficeCommuteSiteList.getListItem();

                    // get Data
                    Week52_OfficeCommuteSiteItem item;
                    LatLng latLng;
                    // Each row becomes a site item, a radius circle and a company marker, in
                    // server order, and that order sets the indexes checkCommuteSite uses.
                    for (int ii = 0; ii < listItem.size(); ii++) {
                        item = new Week52_OfficeCommuteSiteItem();

                        // A missing key makes requireNonNull throw NullPointerException, and a
                        // non-numeric coordinate or radius makes parseDouble throw
                        // NumberFormatException, on the main thread.
                        item.setCommuteSiteID( Objects.requireNonNull(listItem.get(ii).get("idSWG_COMMUTE_SITE")).toString());
                        item.setCommuteSiteName( Objects.requireNonNull(listItem.get(ii).get("SITE_NM")).toString());
                        item.setCommuteSiteLatitude( Double.parseDouble( Objects.requireNonNull(listItem.get(ii).get("LATITUDE")).toString()));
                        item.setCommuteSiteLongitude( Double.parseDouble( Objects.requireNonNull(listItem.get(ii).get("LONGITUDE")).toString()));
                        item.setCommuteSiteAddr( Objects.requireNonNull(listItem.get(ii).get("SITE_ADDR")).toString());
                        item.setCommuteSiteRadius( Double.parseDouble( Objects.requireNonNull(listItem.get(ii).get("RADIUS")).toString()));

                        //---------------------------
                        // 회사 출퇴근 가능한 지점 표시
                        //---------------------------
                        latLng = new LatLng( item.getCommuteSiteLatitude(), item.getCommuteSiteLongitude() );
                        mGoogleMap.addCircle(drawCircleMarker(latLng, item.getCommuteSiteRadius()));

                        MarkerOptions markerOptions = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icons8_company_64));
                        markerOptions.position(latLng);
                        markerOptions.flat(true);
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.alpha(1.0f);
                        markerOptions.title(item.getCommuteSiteName());
                        markerOptions.snippet(item.getCommuteSiteAddr());

                        mGoogleMap.addMarker(markerOptions);
                        mCommuteSiteItems.add(item);
                    }

                } else if (mOfficeCommuteSiteList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mOfficeCommuteSiteList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            } else {
                // A failed request shows a short not-found message, and the site list stays empty.
                Toast.makeText(context, getString(R.string.alert_not_found_str), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class OnAuthConsiderWorkTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... args) {
            mAuthConsiderWork = new apiWeek52_AuthConsiderWork(context, args);
            return mAuthConsiderWork.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            if(ret)
            {
                mAuthConsiderWork.parserJSON();
                // Only an "OK" approval request goes on to send the push message; a "NOK" shows
                // the reason and stays on this screen.
                if (mAuthConsiderWork.getResultCode().equals("OK")) {
                    Toast.makeText(context, mAuthConsiderWork.getResultReason(), Toast.LENGTH_LONG).show();

                    // 승인요청 푸시 메시지 전송
                    new OnAuthReqPushMessageTask().execute(userInfo.getUserHP(), "간주근로");
                } else if (mAuthConsiderWork.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mAuthConsiderWork.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class OnAuthReqPushMessageTask extends ThreadTask<String, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... args) {
            mAuthReqPushMessage = new apiWeek52_AuthReqPushMessage(context, args);
            return mAuthReqPushMessage.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // Leaves early if the fragment is detached, because onBack needs the activity.
            if (!isAdded()) return;
            if(ret)
            {
                mAuthReqPushMessage.parserJSON();

                // 결과와 관계없이 이전 화면으로 이동
                if (mAuthReqPushMessage.getResultCode().equals("OK")) {
                } else if (mAuthReqPushMessage.getResultCode().equals("NOK")) {
                }

                // After a successful request the screen goes back whatever the server's result
                // code; a failed request stays here with no message.
                onBack();
            }
        }
    }


    // 백그라운드 작업 처리를 위한 추상 클래스
    private static abstract class ThreadTask<T1, T2> implements Runnable {
        T1 mArgument[];
        T2 mResult;
        final public int WORK_DONE = 0;
        @SuppressLint("HandlerLeak")
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(mResult);
            }
        };

        @SafeVarargs
        public final void execute(T1 ... args) {
            mArgument = args;
            onPreExecute();
            new Thread(this).start();
        }

        @Override
        public void run() {
            mResult = doInBackground(mArgument);
            // The result is stored before the message is sent, so handleMessage reads the value
            // doInBackground returned.
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1 ... args);
        protected abstract void onPostExecute(T2 res);
    }
}
